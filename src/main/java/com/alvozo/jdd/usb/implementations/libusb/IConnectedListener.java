/*
 * Callback interface that receives an array of USB devices on connection.
 */
package com.alvozo.jdd.usb.implementations.libusb;

import com.alvozo.jdd.usb.IUSBDevice;

public interface IConnectedListener {
    
    void deviceConnected(IUSBDevice[] usbDevices);

}
