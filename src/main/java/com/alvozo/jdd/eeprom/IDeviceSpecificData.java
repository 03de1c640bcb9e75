package com.alvozo.jdd.eeprom;

/**
 * This is the interface for any kind of device specific data, that is 
 * stored in the individual data section of an EEPROM.
 * The implementation shall provide the content as an byte array and can therefore be reused for
 * storage.
 * To preserve sorting order, the identifier shall be given as unsigned int 
 * values ranging from 0x0000 to 0xFFFF.
 * 
 *
 */
public interface IDeviceSpecificData {
	
	/**
	 * The identifer of this specific data
	 * 
	 * @return the identifer
	 */
	short getIdentifier();
	
	/** 
	 * The data of this specific data
	 * 
	 * @return the data
	 */
	public byte [] getRawBytes();
}
