/*
 * Checked exception that carries only a message, handed to the superclass.
 */
package com.alvozo.jdd.usb.implementations.libusb;

public class JNIException extends Exception {

	private static final long serialVersionUID = -2769684110014385454L;

	public JNIException(String msg) {
		super(msg);
	}

}
