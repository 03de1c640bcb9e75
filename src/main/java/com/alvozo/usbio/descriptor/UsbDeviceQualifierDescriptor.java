/*
 * Reads a 10-byte device qualifier descriptor by offset. Bytes 2 to 7 match the device descriptor
 * layout, byte 8 is the configuration count, and byte 9 is returned raw as reserved.
 */
package com.alvozo.usbio.descriptor;

public class UsbDeviceQualifierDescriptor extends UsbDescriptor
{
    public static final int SIZE = 10;

    public UsbDeviceQualifierDescriptor(UsbDescriptor desc)
    {
        super(desc);
    }

    public String getUSBVersion()
    {
        return getBCD(2);
    }

    public int getDeviceClass()
    {
        return getUnsignedByte(4);
    }

    public int getDeviceSubClass()
    {
        return getUnsignedByte(5);
    }

    public int getDeviceProtocol()
    {
        return getUnsignedByte(6);
    }

    public int getMaxPacketSize0()
    {
        return getUnsignedByte(7);
    }

    public int getNumConfigurations()
    {
        return getUnsignedByte(8);
    }

    public int getReserved()
    {
        return getUnsignedByte(9);
    }
}
