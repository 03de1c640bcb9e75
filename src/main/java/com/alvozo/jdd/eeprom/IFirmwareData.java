package com.alvozo.jdd.eeprom;

import com.alvozo.jdd.exceptions.JddHardwareErrorException;
import com.alvozo.jdd.exceptions.JddIoException;

/**
 * This interface provides a unified access to the available EEPROMs.
 * Note: Due to 2 different access types (for electronics and
 * mechanics) the mechanics must be created by the corresponding electronics.
 *
 * This interface is deprecated, the eeprom information should be read
 * from a single eeprom. 
 *
 * 
 *
 */
@Deprecated
public interface IFirmwareData {
	
	/**
	 * Setters here may also throw JddHardwareErrorException, unlike their IEepromAccess
	 * counterparts.
	 */
	public ReleaseInfo getBoardRelease() throws JddIoException;
	
	/**
	 * @param release
	 * @throws JddIoException
	 * @throws JddHardwareErrorException
	 */
	public void setBoardRelease(ReleaseInfo release) throws JddIoException, JddHardwareErrorException;

	
	public ReleaseInfo getMechanicsRelease() throws JddIoException;
	
	public void setMechanicsRelease(ReleaseInfo release) throws JddIoException, JddHardwareErrorException;

	/**
	 * The serial number is a plain long here, whereas IEepromAccess uses SerialNumber objects.
	 */
	public long getSerialNumber() throws JddIoException;

	public void setSerialNumber(long serialNumber) throws JddIoException, JddHardwareErrorException;

	int getObjectId();	
}
