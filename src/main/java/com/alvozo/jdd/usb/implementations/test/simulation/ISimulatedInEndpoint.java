package com.alvozo.jdd.usb.implementations.test.simulation;

import com.alvozo.jdd.usb.connection.EUsbError;

/**
 * Test-side handle for feeding data and errors into a simulated IN endpoint.
 */
public interface ISimulatedInEndpoint {
	
	/**
	 * Put data, simulated by the simulation application (tests), into the
	 * simulated endpoint, so it can be read by the application under test.
	 * 
	 * @param buffer
	 *            Data to provide on the simulated in endpoint.
	 */
	void put(byte[] buffer);

	void setError(EUsbError usbError, String errorString);

	void resetError();

}
