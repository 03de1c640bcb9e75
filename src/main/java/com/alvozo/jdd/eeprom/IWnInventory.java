package com.alvozo.jdd.eeprom;

import com.alvozo.jdd.exceptions.JddIoException;

import java.util.Hashtable;

/**
 * This interface provides a unified access to the available EEPROMs.
 * Note: Due to 2 different access types (for electronics and mechanics) the
 * mechanics must be created by the corresponding electronics.
 * 
 * This interface shall only implement the get TCN methods.
 * 
 *
 */
public interface IWnInventory {

	public String getEepromName();

	/**
	 * Returns the express EEprom version of the WNEeprom.
	 */
	public int getVersion() throws JddIoException;

	/**
	 * Function checks the compatibility of the eeprom content with its programming
	 * firmware version.
	 * 
	 * @return true if eeprom content is compatible
	 */
	public boolean checkEepromVersion() throws JddIoException;

	/**
	 * Named getElectronicRelease, unlike getElectronicsRelease in IEepromAccess; the two do not
	 * override each other.
	 */
	public ReleaseInfo getElectronicRelease() throws JddIoException;

	public ReleaseInfo getMechanicRelease() throws JddIoException;

	/**
	 * FRU serial number; getSystemSerialNumber below returns the serial number of the system.
	 */
	public SerialNumber getSerialNumberFru() throws JddIoException;

	public SerialNumber getSystemSerialNumber() throws JddIoException;

	public int getPositionCode() throws JddIoException;

	/** teamcenter data */

	public EOemTargetSystem getOemTargetSystem() throws JddIoException;

	/**
	 * Returns an int; setOemSpecificData in IWnEeprom writes the same value.
	 */
	public int getOemSpecificData() throws JddIoException;

	/**
	 * TCN for electronic.
	 * 
	 * @return the TCN of the electronic
	 */
	public TeamCenterNumber getTeamCenterNumberElectronic() throws JddIoException;

	public SerialNumber getSerialNumberElectronic() throws JddIoException;

	public ProductionInfo getProductionInfoElectronic() throws JddIoException;

	/**
	 * TCN for FRU.
	 * 
	 * @return the TCN of the FRU
	 */
	public TeamCenterNumber getTeamCenterNumberFRU() throws JddIoException;

	/**
	 * The construction level comes back as a long; setConstructionLevel takes the same type.
	 */
	public long getConstructionLevel() throws JddIoException;

	/**
	 * TCN for the system this is e.g. the TCN used for the marketing model.
	 * 
	 * @return the TCN of the system
	 */
	public TeamCenterNumber getTeamCenterNumberSystem() throws JddIoException;

	public ProductionInfo getProductionInfoFru() throws JddIoException;

	public ServiceDataElectronic getServiceDataElectronic() throws JddIoException;

	public ServiceDate getRepairDateElectronic() throws JddIoException;

	public ServiceDate getRepairDateFru() throws JddIoException;

	/**
	 * Read counterpart of setGenericCounter in IWnEeprom, whose parameter is named hourCounter.
	 */
	public int getGenericCounter() throws JddIoException;

	/**
	 * Returns a Hashtable with generic device properties. Hashtable is a
	 * key->value map whereas key gives meaning to value.
	 * 
	 * @return Hashtable with key -> value pairs
	 * @throws JddIoException
	 */
	public Hashtable<String, String> getGenericDeviceSpecificProperties() throws JddIoException;

}
