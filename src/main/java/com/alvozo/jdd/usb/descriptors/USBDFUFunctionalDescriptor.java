/*
 * Holds the attribute byte, detach timeout and transfer size of a DFU functional descriptor, while
 * the length and descriptor type go to the USBDescriptor base. The offset constants give where
 * each field sits in the raw descriptor bytes, with both 16-bit values stored low byte first. All
 * three fields are final and are returned exactly as passed to the constructor.
 */
package com.alvozo.jdd.usb.descriptors;

public class USBDFUFunctionalDescriptor extends USBDescriptor {

    public static final int OFFSET_BLENGTH = 0;
    public static final int OFFSET_BDESCRIPTOR_TYPE = 1;
    public static final int OFFSET_BMATTRIBUTES = 2;
    public static final int OFFSET_WDETACH_TIMEOUT_LO = 3;
    public static final int OFFSET_WDETACH_TIMEOUT_HI = 4;
    public static final int OFFSET_WTRANSFER_SIZE_LO = 5;
    public static final int OFFSET_WTRANSFER_SIZE_HI = 6;

    /**
     * Mask value 4 selects bit 2 of bmAttributes and is meant to be tested with getBmAttributes()
     * & this constant.
     */
    public static final byte BIT_MANIFESTATION_TOLERANT = 4;
    public static final int MAX_TRANSFER_SIZE = 4096;

    private final byte bmAttributes;
    private final int wTransferSize;
    private final int wDetachTimeOut;

    public USBDFUFunctionalDescriptor(byte bLength, byte bDescriptorType,
            byte bmAttributes, int wDetachTimeOut, int wTransferSize) {
        super(bLength, bDescriptorType);
        this.bmAttributes = bmAttributes;
        this.wDetachTimeOut = wDetachTimeOut;
        this.wTransferSize = wTransferSize;
    }

    @Override
    public String toString() {
        return super.toString() + "bmAttributes : 0x"
                + Integer.toHexString(this.bmAttributes) + "\n"
                + "wDetachTimeOut : " + this.wDetachTimeOut + "\n"
                + "wTransferSize : " + this.wTransferSize + "\n";
    }

    public byte getBmAttributes() {
        return this.bmAttributes;
    }

    public int getDetachTimeOut() {
        return this.wDetachTimeOut;
    }

    public int getTransferSize() {
        return this.wTransferSize;
    }
}
