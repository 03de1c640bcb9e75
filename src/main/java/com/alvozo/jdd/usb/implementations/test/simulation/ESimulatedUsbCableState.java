package com.alvozo.jdd.usb.implementations.test.simulation;

/**
 * Attachment state as reported by ISimulatedUsbDevice.getSimulatedUsbCableState.
 */
public enum ESimulatedUsbCableState {
	DETACHED, /* USB cable not connected. */
	ATTACHED /* USB cable connected. */
}
