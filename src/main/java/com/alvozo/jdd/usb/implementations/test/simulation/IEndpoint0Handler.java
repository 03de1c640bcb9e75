package com.alvozo.jdd.usb.implementations.test.simulation;

import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.descriptors.USBDFUFunctionalDescriptor;
import com.alvozo.jdd.usb.enums.EUSBRequestDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;

/**
 * For every type of an USB device a separate implementation of the
 * {@link IEndpoint0Handler} simulates the behavior of the real device
 * implementation (for example firmware). These classes shall
 * implement the behavior that is specific for every device type.
 */
public interface IEndpoint0Handler {

	/**
	 * Throwing UsbException from these methods lets a handler simulate a device that rejects the
	 * request.
	 */
	void cyclePort();

	void setConfiguration(int configuration) throws UsbException;

	void setInterface(int interfaceNumber, int alternateSetting) throws UsbException;

	USBDFUFunctionalDescriptor readUSBDfuFunctionalDescriptor() throws UsbException;

	/**
	 * The arguments mirror a USB setup packet: bmRequestType split into direction, type and
	 * recipient, then bRequest, wValue and wIndex.
	 */
	int classOrVendorRequest(byte[] buffer, int offset, EUSBRequestDirection requestDirection,
			EUSBRequestType requestType, EUSBRequestRecipient requestRecipient, byte request, short value, short index)
			throws UsbException;

	/**
	 * index is the USB string descriptor index being requested.
	 */
	String getStringDescriptor(byte index) throws UsbException;

}
