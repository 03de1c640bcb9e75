package com.alvozo.jdd.eeprom;

/**
 * The EepromConstants class is only used
 * in this context
 * 
 *
 */
final class EepromConstants {

	/** max version of this implementation of the eeprom access */
	public static final byte EEPROM_ORG_VERSION = 3;

	/** offset to get the address translated from the given address */
	public static final int ADDR_BASE_OFFSET = 48;

	/**
	 * Offsets ascend, and the space between two of them is the room left for a field, e.g. 12
	 * bytes from ADDR_TCN_ELECTRONIC (8) to ADDR_SNO_ELECTRONIC (20); ADDR_HOUR_COUNTER (76) sits
	 * 4 bytes below INDIVIDUAL_DATA (80).
	 */
	public static final int ADDR_VERSION = 0;
	public static final int ADDR_HW_OPTIONS = 1;
	public static final int ADDR_OEM_TARGET_SYSTEM = 2;
	public static final int ADDR_OEM_CUSTOMER_DATA = 3;
	public static final int ADDR_TCN_ELECTRONIC = 8;
	public static final int ADDR_SNO_ELECTRONIC = 20;
	public static final int ADDR_PRODINFO_ELECTRONIC = 28;
	public static final int ADDR_TCN_FRU = 36;
	public static final int ADDR_BAUZ = 48;
	public static final int ADDR_PRODINFO_FRU = 54;
	public static final int ADDR_SERVICE_DATA = 62;
	public static final int ADDR_REPAIR_DATE_ELECTRONICS = 68;
	public static final int ADDR_REPAIR_DATE_FRU = 72;
	public static final int ADDR_HOUR_COUNTER = 76;
	
	/** Start of the individual data area */
	public static final int INDIVIDUAL_DATA = 0x50; //80 dec

	/**
	 * Private constructor, to prevent the instantiation
	 */
	private EepromConstants() {
	}
}
