package com.alvozo.jdd.usb.connection;

/**
 * Interface for the active USB connection which maintains the USB connection and automatically
 * updates the {@link UsbStatus}.
 * 
 */
public interface IActiveUsbConnection extends IUsbConnection {

    /**
     * Switches the worker who is responsible for updating {@link UsbStatus} to active mode.
     */
    void setActive();

    /**
     * Switches the worker who is responsible for updating {@link UsbStatus} to passive mode.
     */
    void setPassive();

    /**
     * Shuts the worker down. Afterwards the connection cannot be set active or passive again.
     */
    void shutdown();

    /**
     * Registers a listener to be informed about changes of the USB connection.
     * 
     * @param usbConnectionListener
     *            object to notify in case of USB status change
     */
    void addConnectionListener(IUsbConnectionListener usbConnectionListener);

    /**
     * Removes a listener so it is no longer informed about changes of the USB connection.
     *
     * @param usbConnectionListener
     *            object to remove
     **/

    void removeConnectionListener(IUsbConnectionListener usbConnectionListener);
}
