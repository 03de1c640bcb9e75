package com.alvozo.jdd.usb.enums;

/**
 * Constants defined in the USB Specification for definitions of Control
 * Transfer Setup Packet
 */
public enum EUSBRequestRecipient {
    /**
     * The recipient field of a setup packet's bmRequestType.
     */
    REQUESTTYPE_RECIPIENT_DEVICE, REQUESTTYPE_RECIPIENT_INTERFACE, REQUESTTYPE_RECIPIENT_ENDPOINT, REQUESTTYPE_RECIPIENT_OTHER

}
