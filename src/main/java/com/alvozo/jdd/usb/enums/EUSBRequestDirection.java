package com.alvozo.jdd.usb.enums;

/**
 * Constants defined in the USB Specification for definitions of Control
 * Transfer Setup Packet
 */

public enum EUSBRequestDirection {
    /*
     * Setup Request Direction: The following definitions are for direction
     * (bmRequest Type)
     */
    REQUESTTYPE_DIRECTION_IN, REQUESTTYPE_DIRECTION_OUT

}
