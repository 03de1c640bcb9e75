package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.usb.IUSBDevice;

import java.util.List;

/**
 * Interface to filter the devices when interesting about only one (VID, PID) tuple.
 *
 */
public interface IUsbDeviceChooser {

    /**
     * Filters a list of found devices and create a new one with the ones wanted for a certain context.
     *
     * @param deviceList
     *            List of found devices which have set VID and PID specified by {@link UsbConnectionSpecification}.
     *
     * @return List of devices to use. The list must be a new one.
     */
    List<IUSBDevice> chooseDevices(List<IUSBDevice> deviceList);
}
