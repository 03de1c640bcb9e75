package com.alvozo.jdd.usb.implementations.test.simulation;

/**
 * Test-side handle for a simulated device: switches cable state, installs the endpoint 0 handler
 * and looks up simulated endpoints by address.
 */
public interface ISimulatedUsbDevice {

	ESimulatedUsbCableState getSimulatedUsbCableState();

	void simulateDeviceAttached() throws IllegalStateException;

	void simulateDeviceDetached() throws IllegalStateException;

	void setEndpoint0Handler(IEndpoint0Handler endpoint0Handler);

	ISimulatedInEndpoint getSimulatedInEndpoint(byte endpointAddress);

	ISimulatedOutEndpoint getSimulatedOutEndpoint(byte endpointAddress);

}
