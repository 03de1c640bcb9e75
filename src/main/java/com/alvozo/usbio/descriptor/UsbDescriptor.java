/*
 * Wraps a raw USB descriptor byte array together with the device it came from, and decodes fields
 * at given offsets. Byte 0 holds the length and byte 1 the type. The unsigned readers combine
 * bytes little-endian, and the subclasses call them for their fields.
 */
package com.alvozo.usbio.descriptor;

import com.alvozo.usbio.UsbDevice;
import com.alvozo.usbio.UsbSpec;

public class UsbDescriptor
{
    /**
     * The smallest valid descriptor holds just the length and type bytes.
     */
    public static final int MIN_SIZE = 2;

    /** Descriptor type codes, as UsbSpec holds them. */
    public static final int TYPE_DEVICE = UsbSpec.USB_DEVICE_DESCRIPTOR_TYPE;
    public static final int TYPE_CONFIGURATION = UsbSpec.USB_CONFIGURATION_DESCRIPTOR_TYPE;
    public static final int TYPE_STRING = UsbSpec.USB_STRING_DESCRIPTOR_TYPE;
    public static final int TYPE_INTERFACE = UsbSpec.USB_INTERFACE_DESCRIPTOR_TYPE;
    public static final int TYPE_ENDPOINT = UsbSpec.USB_ENDPOINT_DESCRIPTOR_TYPE;
    public static final int TYPE_DEVICE_QUALIFIER = UsbSpec.USB_DEVICE_QUALIFIER_DESCRIPTOR_TYPE;
    public static final int TYPE_OTHER_SPEED_CONFIGURATION = UsbSpec.USB_OTHER_SPEED_CONFIGURATION_DESCRIPTOR_TYPE;

    protected byte[] mData;
    protected UsbDevice mDevice;

    /**
     * Keeps the given array itself, so later changes to it show through. The copy constructor
     * instead takes a clone via getData.
     */
    public UsbDescriptor(UsbDevice device, byte[] data)
    {
        mData = data;
        mDevice = device;
    }

    public UsbDescriptor(UsbDescriptor desc)
    {
        mData = desc.getData();
        mDevice = desc.mDevice;
    }

    public final int getLength()
    {
        return getUnsignedByte(0);
    }

    public final int getDescriptorType()
    {
        return getUnsignedByte(1);
    }

    public byte[] getData()
    {
        return (byte[]) mData.clone();
    }

    public final int getUnsignedByte(int start)
    {
        return (0x000000FF & (int) mData[start]);
    }

    public final int getUnsignedShort(int start)
    {
        // Low byte first: 0x34 then 0x12 gives 0x1234. The mask applies after the shift and drops
        // the sign bits that a byte of 0x80 or more brings in.
        return (0x000000FF & (int) mData[start]) | (0x0000FF00 & ((int) mData[start + 1]) << 8);
    }

    public final int getUnsignedInt24(int start)
    {
        return (0x000000FF & (int) mData[start]) | ((0x000000FF & (int) mData[start + 1]) << 8) | ((0x000000FF & (int) mData[start + 2]) << 16);
    }

    public final int getUnsignedInt(int start)
    {
        // When the last byte is 0x80 or above, bit 31 is set and the result comes back as a
        // negative int.
        return (0x000000FF & (int) mData[start]) | ((0x000000FF & (int) mData[start + 1]) << 8) | ((0x000000FF & (int) mData[start + 2]) << 16) | ((0x000000FF & (int) mData[start + 3]) << 24);
    }

    /**
     * Reads two bytes as BCD, high byte first. Bytes 0x00, 0x02 make "02.00"; then one leading and
     * one trailing zero are dropped to give "2.0". A nibble above 9 yields a character past '9'.
     */
    public String getBCD(int start)
    {
        char[] store = new char[5];
        store[0] = (char) (0x30 + ((0x000000F0 & getUnsignedByte(start + 1)) >> 4));
        store[1] = (char) (0x30 + (0x0000000F & getUnsignedByte(start + 1)));
        store[2] = '.';
        store[3] = (char) (0x30 + ((0x000000F0 & getUnsignedByte(start)) >> 4));
        store[4] = (char) (0x30 + (0x0000000F & getUnsignedByte(start)));

        int begin = 0;
        if (store[0] == '0')
            begin++;
        int end = store.length;
        if (store[4] == '0')
            end--;

        return new String(store, begin, (end - begin));
    }

    public UsbDevice getDevice()
    {
        return mDevice;
    }

    public String toString()
    {
        String s = new String();

        s += "Descriptor:" + "\n";

        s += "  Length: " + getLength(); s += "\n";
        s += "  Type:   0x" + Integer.toHexString(getDescriptorType()); s += "\n";

        return s;
    }
}
