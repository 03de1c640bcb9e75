package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddIllegalException;
import com.alvozo.jdd.exceptions.JddIoException;

/**
 * This interface is a common root for all JDD devices and simulators.<br>
 * Instances are created by the JddFactory.
 */
public interface IJddDevice {

	/**
	 * Shuts the device down and frees its resources.
	 * After this call the instance is not usable anymore.
	 */
	void shutdown() throws JddIoException, JddIllegalException;

	/**
	 * @return the log origin of the device.
	 */
	String getLogOrigin();

	/**
	 * @return A device descriptor that matches the object 
	 * (i.e. system type and an appropriate device number)
	 */
	JddDeviceDescriptor getDeviceDescriptor();

	/**
	 * @return The firmware loader of this device.
	 */
	IFirmwareLoader getFirmwareLoader();
}
