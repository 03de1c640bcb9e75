package com.alvozo.usbio;

/**
 * Thrown if readSync or writeSync has no more usb endpoint buffer.
 * @see UsbPipe#read 
 * @see UsbPipe#write
 */
public class UsbNoMoreBufferException extends Exception {

	/** The serial version UID 
	 *
	 */
	private static final long serialVersionUID = 929979932799437356L;

}
