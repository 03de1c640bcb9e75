package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddIllegalUserException;
import com.alvozo.jdd.exceptions.JddIoException;

/**
 * Adds a lifecycle to IJddDevice: configureYourself with an IConfigAccess, then open, then claim
 * and release. Listeners added with addClaimReleaseListener take part in claiming.
 */
public interface IJddDevice2 extends IJddDevice {
	/**
	 * Configures the device after it was instantiated.
	 * 
	 * @param configAccess A config access that allows accessing configuration values (i.e. for connection).
	 */
	void configureYourself(IConfigAccess configAccess) throws JddIoException, JddConfigurationException;

	/**
	 * Initializes the device and allows communication.
	 */
	void open() throws JddConfigurationException;
	
	/**
	 * Requests a claim on the device.
	 * 
	 * @return True if a claim was acquired, false otherwise
	 * @throws JddIllegalUserException 
	 */
	boolean claim() throws JddIllegalUserException;

	/**
	 * Releases the claim.
	 */
	void release();
	
	/**
	 * Registers a listener that is involved in claiming and releasing the device.
	 * @param receiver the listener to register
	 */
	void addClaimReleaseListener(IClaimReleaseListener receiver);

}
