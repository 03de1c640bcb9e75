package com.alvozo.jdd.eeprom;

/**
* This enumeration specifies some target systems of the electronics.
* 
*
*/
public enum EOemTargetSystem {
	
	/** unkown system, eeprom not configured */
	UNKOWN(0xFF),
	
	/** Electronic for WINCOR device */
	WINCOR(0xF0),
	
	/** Electronic for DIEBOLD device */
	DIEBOLD(0xEF),
	
	/** Electronics is misconfigured */
	MISSCONFIGURED(0xEE);

	/** This is the identifier */
	private final int identifier;
	
	/**
	 * Creates an EOemTargetSystem enumeration object with the given identifier.
	 * @param identifier
	 */
	private EOemTargetSystem(int identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * Getter for the identifier.
	 * @return the identifier
	 */
	public int getIdentifier() {
		// Identifiers are distinct one-byte values from 0xEE to 0xFF, so each maps back to one
		// constant.
		return identifier;
	}
}
