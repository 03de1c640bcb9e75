package com.alvozo.jdd.selv5.data;

/**
 * This enumeration identifies the different port types of the SEL. Each type is flagged whether it
 * is generic.
 */
public enum ESelPortType {

	/**
	 * Generic input
	 */
	GENERIC_INPUT(true),

	/**
	 * Generic output
	 */
	GENERIC_OUTPUT(true),

	/**
	 * Current source
	 */
	CURRENT_SOURCE(true),

	/**
	 * Power output
	 */
	POWER_OUTPUT(true),

	/**
	 * Key switch
	 */
	KEY_SWITCH(true),

	/**
	 * Button
	 */
	BUTTON(false),

	/**
	 * Shutter control
	 */
	SHUTTER_CONTROL(false),

	/**
	 * System control
	 */
	SYSTEM_CONTROL(true),

	/**
	 * Digital out control
	 */
	DIGIOUT_CONTROL(true),

	/**
	 * Customer connection box
	 */
	CUSTOMER_CONNECTION_BOX(false),

	/**
	 * MULTILIGHT_CONTROLLER
	 */
	MULTILIGHT_CONTROLLER(false),

	/**
	 * INTERNAL: events from the SEL internal controller
	 */
	INTERNAL(false);

	/**
	 * Flag if the port type is generic.
	 */
	private final boolean generic;

	/**
	 * Constructor for object initialization.
	 * 
	 * @param generic
	 *            The flag if the port type is generic
	 */
	ESelPortType(final boolean generic) {
		// Generic are the inputs, outputs, current source, power output, key switch, and system
		// and digital-out control. BUTTON, SHUTTER_CONTROL, the connection box, the multilight
		// controller and INTERNAL are not.
		this.generic = generic;
	}

	/** Get status if port type is generic. */
	public boolean isGeneric() {
		return this.generic;
	}
}
