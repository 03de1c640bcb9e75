/*
 * Contract for a concrete USB backend: reporting its version, checking that it can be used,
 * finding devices and registering connect listeners. The getUSBDevices overloads take vendor and
 * product id, with optional identification attributes and then a class string added on top.
 * Listeners are added and removed through a matching pair of methods.
 */
package com.alvozo.jdd.usb.implementations;

import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceConnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;

import java.io.IOException;
import java.util.List;

/**
 * Access to a concrete USB implementation: device lookup and connection
 * listeners.
 */
public interface IUSBImplementation {
    public abstract String getVersionInformation();

    public abstract void checkUsbImplementation() throws IOException;

    public abstract List<IUSBDevice> getUSBDevices(int vendorId, int productId);

    public abstract List<IUSBDevice> getUSBDevices(int vendorId, int productId,
            USBDeviceIdentificationAttributes identificationValues);

    public abstract List<IUSBDevice> getUSBDevices(int vendorId, int productId,
            String clazz, USBDeviceIdentificationAttributes identificationValues);

    public abstract void addUSBDeviceListener(
            IUSBDeviceConnectedListener listener);

    public abstract void removeUSBDeviceListener(
            IUSBDeviceConnectedListener listener);

    public abstract String getModSeg();
}
