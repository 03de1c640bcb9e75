/*
 * Callback that receives outgoing data slices, tagged with their endpoint address.
 */
package com.alvozo.jdd.usb.implementations.test.simulation;

public interface IDataReceiver {
	void handleOutgoingData(byte endpointAddress, byte[] buffer, int offset, int length);
}
