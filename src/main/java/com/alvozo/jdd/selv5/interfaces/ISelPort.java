package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;

/**
 * Interface to port of SELV5 peripheral.
 */
public interface ISelPort
{
	/**
	 * Set the logical peripheral name
	 */
	void setLogicalPortName(String lPortName);

	/**
	 * Gets the logical peripheral name
	 */
	String getLogicalPortName();

	/**
	 * Gets the physical peripheral name
	 */
	String getPhysicalPortName();

	/**
     * Gets name of type of device
     */
	ESelType getSelType();	
	
	/**
	 * Gets the port class type
	 */
	ESelPortClass getPortClass();
	
	/**
     * Gets the port type
     */
    ESelPortType getPortType();

	/**
	 * Gets the peripheral device number
	 */
	int getDeviceNumber();

	/***
	 * Gets the sub-SEL module name, i.e. SEL1, SEL2 or SEL3
	 */
	String getSubSelName(); 

	/**
	 * Gives you the possibility to register a Port listener.
	 * @param listener to add
	 */
	void addEventListener(IPortChangedListener listener);

	/**
	 * Removes the registered Port listener.
	 * @param listener to remove
	 */
	void removeEventListener(IPortChangedListener listener);

	/**
	 * This method checks the actual Port.
	 *  @throws JddIoException
	 */
	  void refreshStatus() throws JddIoException;

	 /**
	 * This method checks if the Port exists in the current configuration of the device.
	 * This means if the device is present -  can be configured with 1 - 3 SEL modules.
	 * @return presence of peripheral
	 */
	boolean isConfigured() ;
	
};
