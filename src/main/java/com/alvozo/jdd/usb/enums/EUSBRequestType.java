package com.alvozo.jdd.usb.enums;

/**
 * Constants defined in the USB Specification for definitions of Control
 * Transfer Setup Packet
 */
public enum EUSBRequestType {

    /**
     * The type field of bmRequestType. The reserved fourth value has no constant.
     */
    REQUESTTYPE_TYPE_STANDARD, REQUESTTYPE_TYPE_CLASS, REQUESTTYPE_TYPE_VENDOR

}
