/*
 * Lets a test inject or clear errors on a simulated out endpoint and register a data receiver.
 */
package com.alvozo.jdd.usb.implementations.test.simulation;

import com.alvozo.jdd.usb.connection.EUsbError;

public interface ISimulatedOutEndpoint {

	void setError(EUsbError usbError, String errorString);

	void resetError();

	void registerDataReceiver(IDataReceiver dataReceiver);

}
