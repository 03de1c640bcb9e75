package com.alvozo.jdd.usb.enums;

/**
 * Represents the USB pipe type.
 */
public enum EUSBPipeType {
    /**
     * The four USB transfer types an endpoint can use.
     */
    CONTROL, ISOCHRONOUS, BULK, INTERRUPT
}
