package com.alvozo.jdd.usb;

/**
 * USB device disconnection listener interface.
 * @see IUSBDevice#addUSBDeviceDisconnectedListener(IUSBDeviceDisconnectedListener)
 * @see IUSBDevice#removeUSBDeviceDisconnectedListener(IUSBDeviceDisconnectedListener)
 */
public interface IUSBDeviceDisconnectedListener {
	/**
	 * When called it can be assumed that the USB device has been disconnected. 
	 */
	public void disconnected();
}
