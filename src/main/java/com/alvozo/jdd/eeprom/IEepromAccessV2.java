package com.alvozo.jdd.eeprom;

import com.alvozo.jdd.data.GenericDeviceDataElement;
import com.alvozo.jdd.exceptions.JddIoException;

import java.util.Hashtable;
import java.util.List;

/**
 * This interface provides access to the EEPROMs of the BOX. This interface
 * enables the access to the data of additional properties, that can be used
 * within team center
 * 
 *
 */
public interface IEepromAccessV2 extends IEepromAccess {

	/**
	 * Returns a Hashtable with generic device properties. Hashtable is a
	 * key->value map whereas key gives meaning to value.
	 * 
	 * @param individualData
	 * @return Hashtable with key -> value pairs
	 */
	public Hashtable<String, String> getDeviceSpecificGenericProperties(byte[] individualData);
	
	/**
	 * Converts the given properties into their raw data.
	 * 
	 * @param props
	 * @return the raw data of the properties
	 * @throws JddIoException
	 */
	public byte[] getDeviceSpecificGenericPropertyData(Hashtable<String, String> props) throws JddIoException;
	
	/**
	 * Returns the configuration of the generic device specific properties.
	 * 
	 * @return the list of configured elements
	 */
	public List<GenericDeviceDataElement> getGenericDeviceSpecificPropertyConfiguration();
}
