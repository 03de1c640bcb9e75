package com.alvozo.jdd.usb;

/**
 * Counterpart of IUSBDeviceDisconnectedListener, notified when a device is attached.
 */
public interface IUSBDeviceConnectedListener 
{
	/** Called when a USB device is attached to the host. */
	public void deviceAttached(IUSBDevice usbDevice);
}
