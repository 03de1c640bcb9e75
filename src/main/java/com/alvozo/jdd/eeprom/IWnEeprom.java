package com.alvozo.jdd.eeprom;

import com.alvozo.jdd.data.GenericDeviceDataElement;
import com.alvozo.jdd.exceptions.JddIoException;

import java.util.List;

/**
 *  This interface extends the EEPROM access by protected functions.
 *
 *
 */
public interface IWnEeprom extends IWnInventory {

	/**
	 * Each setter writes the value read back by the matching getter in IWnInventory; this
	 * interface adds the writing side.
	 */
	public void setElectronicRelease(ReleaseInfo electronicRelease) throws JddIoException;
	
	public void setMechanicRelease(ReleaseInfo mechanicRelease) throws JddIoException;
	
	/**
	 * FRU and system serial numbers are separate values with separate setters.
	 */
	public void setSerialNumberFru(SerialNumber serialNumber) throws JddIoException;

	public void setSystemSerialNumber(SerialNumber systemSerialNumber) throws JddIoException;
	
	public void setPositionCode(int positionCode) throws JddIoException;
	
	public void initEepromData(boolean forceFullWrite) throws JddIoException;

	/** teamcenter data */

	public void setOemTargetSystem(EOemTargetSystem oemTargetSystem) throws JddIoException;
	
	public void setOemSpecificData(int oemCustomerData) throws JddIoException;
	
	/** TCN for electronic */
	public void setTeamCenterNumberElectronic(TeamCenterNumber teamcenterNumber) throws JddIoException;
	
	public void setSerialNumberElectronic(SerialNumber serialNumberElectronic) throws JddIoException;
	
	public void setProductionInfoElectronic(ProductionInfo productionInfoElectronic) throws JddIoException;
	
	/** TCN for FRU */
	public void setTeamCenterNumberFRU(TeamCenterNumber teamcenterNumberFru) throws JddIoException;
	
	/**
	 * The construction level is a long, matching getConstructionLevel.
	 */
	public void setConstructionLevel(long bauz) throws JddIoException;
	
	public void setProductionInfoFru(ProductionInfo productionInfo) throws JddIoException;
		
	public void setServiceDataElectronic(ServiceDataElectronic serviceDataElectronic) throws JddIoException;

	public void setRepairDateElectronic(ServiceDate repairDateElectronic) throws JddIoException;

	public void setRepairDateFru(ServiceDate repairDateFru) throws JddIoException;

	/**
	 * The parameter is named hourCounter; the value is read back through getGenericCounter.
	 */
	public void setGenericCounter(int hourCounter) throws JddIoException;
	
	/** device specific data */ 
	public void updateOrAddDeviceSpecificData(IDeviceSpecificData deviceSpecificData) throws JddIoException;
	
	
	public void deleteAllDeviceSpecificData() throws JddIoException;

	/**
	 * Entries are told apart by getIdentifier, e.g. 0x01 for InitialCashUnitConfiguration and 0x02
	 * for GenericDeviceSpecificProperties.
	 */
	public List<IDeviceSpecificData> getDeviceSpecificData() throws JddIoException;
	
	/**
	 * Sets the team center number. Note: it is possible to specify an invalid or
	 * default constructed supply info. In this case the supply info should be
	 * deleted from eeprom.
	 * 
	 * @param supplyInfo
	 * @throws JddIoException
	 */
	public void setTeamCenterNumberSystem(TeamCenterNumber supplyInfo) throws JddIoException;
	
	/**
	 * Returns a list with generic attributes to the teamcenter presented by their
	 * GenericDeviceDataElement. This could be used to determine an order of elements.
	 * 
	 * @return the list of configured elements
	 */
	public List<GenericDeviceDataElement> getGenericDeviceSpecificPropertyConfiguration();
	
	
	/**
	 * Deletes all entries of the individual data section
	 * @throws JddIoException
	 */
	public void clearAllIndividualData() throws JddIoException;
	
}
