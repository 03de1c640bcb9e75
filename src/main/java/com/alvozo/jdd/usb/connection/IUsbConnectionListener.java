package com.alvozo.jdd.usb.connection;

/**
 * A class wishing to be informed about the change of the {@link UsbStatus} must implement this
 * interface and register itself at the connection.
 * 
 * 
 */
public interface IUsbConnectionListener {

    /**
     * Listener to all USB status changes
     */
    void usbStatusChanged();
}
