package com.alvozo.usbio.descriptor;

import java.io.UnsupportedEncodingException;

/**
 * USB string descriptor.
 * 
 * @see UsbDescriptor
 */
public class UsbStringDescriptor extends UsbDescriptor {
	/** {@inheritDoc} */
	public UsbStringDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}

	/**
	 * Converts the descriptor object to a string, decoding the data after the
	 * two header bytes as UTF-16LE.
	 */
	@Override
	public String toString() {
		// Bytes 0 and 1 are length and type, so the text starts at offset 2. A descriptor with no
		// bytes after the header yields null.
		int length = this.mData.length;
		int offset = 2;

		try {
			if (length > offset) {
				return new String(this.mData, offset, length - offset, "UTF-16LE");
			}

			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
