package com.alvozo.usbio.descriptor;

import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;

/**
 * USB interface descriptor.
 * 
 * @see UsbDescriptor
 * @see UsbConfigurationDescriptor
 */
public class UsbInterfaceDescriptor extends UsbDescriptor {
	/** Size of this descriptor. */
	public static final int SIZE = 9;

	/** {@inheritDoc} */
	public UsbInterfaceDescriptor(UsbDescriptor descriptor) {
		// Wraps the data of an already-read descriptor; the field offsets below assume the
		// standard 9-byte interface descriptor layout.
		super(descriptor);
	}

	/** Returns the binary interface number (bInterfaceNumber). */
	public int getInterfaceNumber() {
		return getUnsignedByte(2);
	}

	/** Returns the alternate setting (bAlternateSetting). */
	public int getAlternateSetting() {
		return getUnsignedByte(3);
	}

	/** Returns the number of endpoints (bNumEndpoints). */
	public int getNumEndpoints() {
		return getUnsignedByte(4);
	}

	/** Returns the binary interface class code (bInterfaceClass). */
	public int getInterfaceClass() {
		return getUnsignedByte(5);
	}

	/** Returns the textual representation of the interface class. */
	public String getInterfaceClassString() {
		// Codes not listed here map to "unknown". The result is only a display label, never null.
		int i = getInterfaceClass();
		String s = "";

		switch (i) {
		case 0x01:
			s = "audio";
			break;
		case 0x02:
			s = "comm";
			break;
		case 0x03:
			s = "hid";
			break;
		case 0x07:
			s = "printer";
			break;
		case 0x08:
			s = "mass storage";
			break;
		case 0x09:
			s = "hub";
			break;
		case 0x0a:
			s = "data";
			break;
		case 0xFF:
			s = "vendor specific";
			break;
		default:
			s = "unknown";
			break;
		}

		return s;
	}

	/** Returns the binary interface subclass code (bInterfaceSubClass). */
	public int getInterfaceSubClass() {
		return getUnsignedByte(6);
	}

	/** Returns the binary interface protocol code (bInterfaceProtocol). */
	public int getInterfaceProtocol() {
		return getUnsignedByte(7);
	}

	/** Returns the string id for the interface string (iInterface). */
	public int getInterfaceStringID() {
		return getUnsignedByte(8);
	}

	/**
	 * Converts the interface string id to a string. Language id describes the
	 * language id of the string to return.
	 * 
	 * @param languageId
	 *            The language id of the string to return.
	 */
	public String getInterfaceString(int languageId) throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// An id of 0 means the interface has no string, so the device is not queried and null is
		// returned.
		id = getInterfaceStringID();
		if (id > 0) {
			// A new device-info helper is built for each call from this descriptor's device
			// handle, and a failed lookup surfaces as UsbException.
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id, languageId);

			return descriptor.toString();
		}

		return null;
	}

	/**
	 * Converts the interface string id to a string in the device's default
	 * language.
	 */
	public String getDefaultInterfaceString() throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// Same rule as the language-specific variant: id 0 returns null without touching the
		// device.
		id = getInterfaceStringID();
		if (id > 0) {
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id);

			return descriptor.toString();
		}

		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		String s = new String();

		s = "InterfaceDescriptor:" + "\n";
		s = s + "  Length:            " + getLength();
		s = s + "\n";
		s = s + "  Type:              0x" + Integer.toHexString(getDescriptorType());
		s = s + "\n";
		s = s + "  InterfaceNumber:   " + getInterfaceNumber();
		s = s + "\n";
		s = s + "  AlternateSetting:  " + getAlternateSetting();
		s = s + "\n";
		s = s + "  NumEndpoints:      " + getNumEndpoints();
		s = s + "\n";
		s = s + "  InterfaceClass:    " + getInterfaceClass();
		s = s + "\n";
		s = s + "  InterfaceSubClass: " + getInterfaceSubClass();
		s = s + "\n";
		s = s + "  InterfaceProtocol: " + getInterfaceProtocol();
		s = s + "\n";
		s = s + "  InterfaceStringID: " + getInterfaceStringID();
		s = s + "\n";

		// The assignment only happens if the lookup returns, so a failed lookup drops the whole
		// InterfaceString line rather than printing a partial one. A null string prints as "null".
		try {
			s = s + "  InterfaceString:   " + getDefaultInterfaceString();
			s = s + "\n";
		} catch (UsbException e) {
			// do nothing here
		}

		return s;
	}
}
