package com.alvozo.jdd.eeprom;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * This interface provides a unified access to the available EEPROMs.
 * Note: Due to 2 different access types (for electronics and
 * mechanics) the mechanics must be created by the corresponding electronics.
 * 
 *
 */
public interface IEepromAccess {
	
	/**
	 * Read counterpart of setElectronicsRelease; IWnInventory spells it getElectronicRelease, so a
	 * class implementing both needs both names.
	 */
	public ReleaseInfo getElectronicsRelease() throws JddIoException;
	
	/**
	 * @param release
	 * @throws JddIoException
	 */
	public void setElectronicsRelease(ReleaseInfo release) throws JddIoException;
	
	/**
	 * should return the mechanic release. If only an electronic exists the electronic
	 * release should be returned.
	 * 
	 * @throws JddIoException
	 */
	public ReleaseInfo getMechanicsRelease() throws JddIoException;
	
	/**
	 * should set the mechanic release. If only an electronic exists the electronic
	 * release should be set.
	 * 
	 * @param release
	 * @throws JddIoException
	 */
	public void setMechanicsRelease(ReleaseInfo release) throws JddIoException;

	/**
	 * Serial number of the field-replaceable unit, kept apart from the system serial number.
	 */
	public SerialNumber getSerialNumberFru() throws JddIoException;

	/**
	 * @param serialNumber
	 * @throws JddIoException
	 */
	public void setSerialNumberFru(SerialNumber serialNumber) throws JddIoException;
	
	/**
	 * Returns the system serial number.
	 * @return the system serial number
	 * @throws JddIoException
	 */
	public SerialNumber getSystemSerialNumber() throws JddIoException;
	public void setSystemSerialNumber( SerialNumber systemSerialNumber) throws JddIoException;

	
	/**
	 * The position code is a plain int, read back by getPositionCode; no range is enforced at this
	 * level.
	 */
	public void setPositionCode(int positionCode) throws JddIoException;
	
	public int getPositionCode() throws JddIoException;
	
	/**
	 * Read a range from the storage. Depending on the implementation, the area
	 * will be cached.
	 */
	byte[] readStorage(int address, int length) throws JddIoException;

	/**
	 * Write a range to the storage. Depending on the implementation, the drivers
	 * data area will be updated, as well.
	 */
	public void writeStorage(int address, byte[] data) throws JddIoException;

}
