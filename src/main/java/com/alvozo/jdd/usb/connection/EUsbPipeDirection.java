package com.alvozo.jdd.usb.connection;

/**
 * Defines the direction of the data flow of a USB pipe.
 * 
 * 
 */
public enum EUsbPipeDirection {
    /**
     * This means that data flow comes into the software process.
     */
    IN,
    /**
     * This means that data flow goes out of the software process.
     */
    OUT
}
