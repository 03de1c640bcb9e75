/*
 * Translates request type, direction and recipient from the library enums into USBIO enums, and
 * pipe type and direction from USBIO back. Each method is a single switch whose default branch
 * takes every unlisted value, so no input is rejected; a null argument throws NullPointerException
 * when switched on or dereferenced.
 */
package com.alvozo.jdd.usb.implementations.usbio;

import com.alvozo.jdd.usb.enums.EUSBDirection;
import com.alvozo.jdd.usb.enums.EUSBPipeType;
import com.alvozo.jdd.usb.enums.EUSBRequestDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;
import com.alvozo.usbio.enumtype.UsbDirection;
import com.alvozo.usbio.enumtype.UsbPipeType;
import com.alvozo.usbio.enumtype.UsbRecipient;
import com.alvozo.usbio.enumtype.UsbRequestType;

final class USBJavaNativeEnumConverter {

	private USBJavaNativeEnumConverter() {

	}

	/**
	 * Only class and vendor are matched; every other request type becomes STANDARD_REQUEST.
	 */
	static UsbRequestType getRequestType(final EUSBRequestType requestType) {
		final UsbRequestType requestTypeIO;
		switch (requestType) {
			case REQUESTTYPE_TYPE_CLASS:
				requestTypeIO = UsbRequestType.CLASS_REQUEST;
				break;
			case REQUESTTYPE_TYPE_VENDOR:
				requestTypeIO = UsbRequestType.VENDOR_REQUEST;
				break;
			default:
				requestTypeIO = UsbRequestType.STANDARD_REQUEST;
				break;
		}
		return requestTypeIO;
	}

	/**
	 * Only the in direction is matched; every other value yields OUT_DIRECTION.
	 */
	static UsbDirection getRequestDirection(final EUSBRequestDirection requestDirection) {
		final UsbDirection requestDirectionIO;
		switch (requestDirection) {
			case REQUESTTYPE_DIRECTION_IN:
				requestDirectionIO = UsbDirection.IN_DIRECTION;
				break;
			default:
				requestDirectionIO = UsbDirection.OUT_DIRECTION;
				break;
		}
		return requestDirectionIO;
	}

	/**
	 * Device, interface and endpoint map one to one; any other recipient becomes OTHER_RECIPIENT.
	 */
	static UsbRecipient getRequestRecipient(final EUSBRequestRecipient requestRecipient) {
		final UsbRecipient usbRecipient;
		switch (requestRecipient) {
			case REQUESTTYPE_RECIPIENT_DEVICE:
				usbRecipient = UsbRecipient.DEVICE_RECIPIENT;
				break;
			case REQUESTTYPE_RECIPIENT_INTERFACE:
				usbRecipient = UsbRecipient.INTERFACE_RECIPIENT;
				break;
			case REQUESTTYPE_RECIPIENT_ENDPOINT:
				usbRecipient = UsbRecipient.ENDPOINT_RECIPIENT;
				break;
			default:
				usbRecipient = UsbRecipient.OTHER_RECIPIENT;
				break;
		}
		return usbRecipient;
	}

	/**
	 * Switches on the raw value: 0 is control, 1 isochronous and 3 interrupt, while 2 and any
	 * unlisted value become BULK.
	 */
	static EUSBPipeType getUSBPipeType(final UsbPipeType pipeType) {
		final EUSBPipeType usbPipeType;
		switch (pipeType.getValue()) {
			case 0:
				usbPipeType = EUSBPipeType.CONTROL;
				break;
			case 1:
				usbPipeType = EUSBPipeType.ISOCHRONOUS;
				break;
			case 3:
				usbPipeType = EUSBPipeType.INTERRUPT;
				break;
			default:
				usbPipeType = EUSBPipeType.BULK;
				break;
		}
		return usbPipeType;
	}

	/**
	 * Raw value 1 maps to DEVICE_TO_HOST; every other value becomes HOST_TO_DEVICE.
	 */
	static EUSBDirection getUSBDirection(final UsbDirection direction) {
		final EUSBDirection usbDirection;
		switch (direction.getValue()) {
			case 1:
				usbDirection = EUSBDirection.DEVICE_TO_HOST;
				break;
			default:
				usbDirection = EUSBDirection.HOST_TO_DEVICE;
				break;
		}
		return usbDirection;
	}

}
