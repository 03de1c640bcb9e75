package com.alvozo.jdd.usb.enums;

/**
 * Represents the USB endpoint direction.
 */
public enum EUSBDirection {
    /**
     * messages from the device to the host. USB-IN
     */
    DEVICE_TO_HOST,
    /**
     * messages from the host to the device. USB-OUT
     */
    HOST_TO_DEVICE
}
