package com.alvozo.jdd.selv5.data;

/**
 * This enumeration identifies the different port classes of the SEL.
 */
public enum ESelPortClass {

	/**
	 * Alarm
	 */
	ALARM("Alarm"),

	/**
	 * Audio controller
	 */
	AUDIO("Audio"),

	/**
	 * Analog inputs
	 */
	ANALOG_INPUT("AnalogInput"),

	/**
	 * Board Interface
	 */
	BOARD_INTERFACE("BoardInterface"),

	/**
	 * Digital inputs
	 */
	DIGITAL_INPUT("DigitalInput"),

	/**
	 * Digital outputs
	 */
	DIGITAL_OUTPUT("DigitalOutput"),

	/**
	 * Display
	 */
	DISPLAY("Display"),

	/**
	 * Fan controller
	 */
	FAN("Fan"),

	/**
	 * LCD light sources
	 */
	LCD_LIGHT("LcdLight"),

	/**
	 * Shutter controller
	 */
	SHUTTER("Shutter"),

	/**
	 * System
	 */
	SYSTEM("System"),

	/**
	 * Transports controller
	 */
	TRANSPORT("Transport"),

	/**
	 * Coin Transport controller
	 */
	COIN_TRANSPORT("CoinTransport"),

	/**
	 * Multi light controller (MLC32)
	 */
	MLC32("MultilightController32"),

	/**
	 * Customer connection box
	 */
	CONNECTION_BOX("ConnectionBox"),

	/**
	 * Electronic
	 */
	SEL_BOARD("Electronic"),

	/**
	 * Exceptions
	 */
	EXCEPTION("Exception"),


	/**
	 * Key access
	 */
	KEY_ACCESS("KeyAccess");

	/**
	 * The readable name is separate from the constant name. MLC32.name() gives "MLC32", while
	 * getReadableName() gives "MultilightController32".
	 */
	private final String name;

	ESelPortClass(final String name) {
		this.name = name;
	}

	/**
	 * Several readable names differ from the constant, e.g. SEL_BOARD reads "Electronic".
	 */
	public String getReadableName() {
		return name;
	}
}
