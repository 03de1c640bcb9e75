package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;

/**
 * Interface to status of SELV5 peripheral.
 */
public interface IPortStatus
{
   /**
 * Details of the events from SELV5 peripherals are received in objects related 
 * to one peripheral. The application needs to be able to differentiate 
 * between events of SELV4 and SELV5 peripherals in the application.
 */
   ESelType getSelType(); 	//Returns which SELv version. This is TYPE_SELV5

	/**
	 * Gets the logical peripheral name
	 */
	String getLogicalPortName();

	/**
	 * Gets the physical peripheral name
	 */
	String getPhysicalPortName();

	/**
	 * Gets the peripheral device number
	 */
	int getDeviceNumber();
	
	/**
	 * Gets the port class type
	 */
	ESelPortClass getPortClass();
	
	/**
	 * Gets the port type
	 */
	ESelPortType getPortType();
	
};
