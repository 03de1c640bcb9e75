package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.usb.IUSBDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implementation of {@link IUsbDeviceChooser}, which takes all connected USB device
 * into consideration.
 *
 */
public class DefaultUsbDeviceChooser implements IUsbDeviceChooser {

    @Override
    public List<IUSBDevice> chooseDevices(final List<IUSBDevice> devices) {
        // Do nothing, but return a copy of the list
        final List<IUSBDevice> choosenDevices = new ArrayList<IUSBDevice>();
        // A new list is returned, as IUsbDeviceChooser requires. The order of the devices is kept,
        // and a null input throws NullPointerException.
        choosenDevices.addAll(devices);
        return choosenDevices;
    }
}
