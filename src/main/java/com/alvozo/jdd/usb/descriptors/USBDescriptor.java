package com.alvozo.jdd.usb.descriptors;

/**
 * Base of the USB descriptors: the two header fields every descriptor starts with.
 */
public class USBDescriptor {

    private final byte bLength;
    private final byte bDescriptorType;

    public USBDescriptor(byte bLength, byte bDescriptorType) {
        this.bLength = bLength;
        this.bDescriptorType = bDescriptorType;
    }

    /**
     * One "name : value" line per field; subclasses append their own lines.
     */
    @Override
    public String toString() {
        return "bLength : " + (0xFF & this.bLength) + "\n"
                + "bDescriptorType : 0x" + Integer.toHexString(0xFF & this.bDescriptorType) + "\n";
    }
}
