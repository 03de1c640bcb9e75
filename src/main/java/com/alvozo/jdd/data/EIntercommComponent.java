package com.alvozo.jdd.data;

/**
 * Identifies a component.
 *
 */
public enum EIntercommComponent {
	
	/** Chip that represents the WOSA <-> WNDSCON communication mechanism */
	WN_DS_CON,
	
	/** Represents the USB bus */
	USB,
	
	/** Represents a chip that is important for the firmware */
	FIRMWARE
	
}
