/*
 * Reads the fixed 18-byte device descriptor by offset, using UsbDescriptor's readers for numeric
 * fields and its BCD formatter for version numbers. The manufacturer, product and serial getters
 * take a string index from bytes 14 to 16. When that index is nonzero, they build a UsbDeviceInfo
 * for the same device to fetch and convert the string descriptor. toString collects the fields
 * into a text block.
 */
package com.alvozo.usbio.descriptor;

import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;

public class UsbDeviceDescriptor extends UsbDescriptor
{
    public static final int SIZE = 18;

    public UsbDeviceDescriptor(UsbDescriptor desc)
    {
        super(desc);
    }

    /**
     * A string index of 0 yields null with no device query. A nonzero index creates a fresh
     * UsbDeviceInfo on each call, and a failed lookup throws UsbException.
     */
    public String getManufacturer(int languageID)
        throws UsbException
    {
        String mfg = null;
        int strID = getManufacturerStringId();
        if (strID > 0)
        {
            UsbDeviceInfo devInfo = new UsbDeviceInfo(mDevice);
            UsbStringDescriptor strDesc = devInfo.getStringDescriptor(strID, languageID);
            mfg = strDesc.toString();
        }
        return mfg;
    }

    /**
     * Same as the language variant, but calls UsbDeviceInfo's lookup without a language argument.
     */
    public String getDefaultManufacturer()
        throws UsbException
    {
        String mfg = null;
        int strID = getManufacturerStringId();
        if (strID > 0)
        {
            UsbDeviceInfo devInfo = new UsbDeviceInfo(mDevice);
            UsbStringDescriptor strDesc = devInfo.getStringDescriptor(strID);
            mfg = strDesc.toString();
        }
        return mfg;
    }

    public String getProduct(int languageID)
        throws UsbException
    {
        String product = null;
        int strID = getProductStringId();
        if (strID > 0)
        {
            UsbDeviceInfo devInfo = new UsbDeviceInfo(mDevice);
            UsbStringDescriptor strDesc = devInfo.getStringDescriptor(strID, languageID);
            product = strDesc.toString();
        }
        return product;
    }

    public String getDefaultProduct()
        throws UsbException
    {
        String product = null;
        int strID = getProductStringId();
        if (strID > 0)
        {
            UsbDeviceInfo devInfo = new UsbDeviceInfo(mDevice);
            UsbStringDescriptor strDesc = devInfo.getStringDescriptor(strID);
            product = strDesc.toString();
        }
        return product;
    }

    /**
     * Looks up the serial string in the requested language, and returns null when byte 16 is 0.
     */
    public String getDefaultSerial(int languageID)
        throws UsbException
    {
        String serial = null;
        int strID = getSerialStringId();
        if (strID > 0)
        {
            UsbDeviceInfo devInfo = new UsbDeviceInfo(mDevice);
            UsbStringDescriptor strDesc = devInfo.getStringDescriptor(strID, languageID);
            serial = strDesc.toString();
        }
        return serial;
    }

    /**
     * Bytes 2 and 3 are read as BCD, so stored bytes 0x00, 0x02 read back as "2.0".
     */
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

    /**
     * A little-endian 16-bit value: bytes 0x34, 0x12 give 0x1234.
     */
    public int getVendorID()
    {
        return getUnsignedShort(8);
    }

    public int getProductID()
    {
        return getUnsignedShort(10);
    }

    /**
     * The device release number from bytes 12 and 13, formatted by getBCD like the USB version.
     */
    public String getDeviceId()
    {
        return getBCD(12);
    }

    public int getManufacturerStringId()
    {
        return getUnsignedByte(14);
    }

    public int getProductStringId()
    {
        return getUnsignedByte(15);
    }

    public int getSerialStringId()
    {
        return getUnsignedByte(16);
    }

    public int getNumConfigurations()
    {
        return getUnsignedByte(17);
    }

    public String toString()
    {
        String s = new String();

        s += "DeviceDescriptor:" + "\n";

        s += "  Length:               " + getLength(); s += "\n";
        s += "  Type:                 0x" + Integer.toHexString(getDescriptorType()); s += "\n";
        s += "  UsbVersion:           " + getUSBVersion(); s += "\n";
        s += "  DeviceClass:          " + getDeviceClass(); s += "\n";
        s += "  DeviceSubClass:       " + getDeviceSubClass(); s += "\n";
        s += "  DeviceProtocol:       " + getDeviceProtocol(); s += "\n";
        s += "  MaxPacketSize0:       " + getMaxPacketSize0(); s += "\n";
        s += "  VendorID:             0x" + Integer.toHexString(getVendorID()); s += "\n";
        s += "  ProductID:            0x" + Integer.toHexString(getProductID()); s += "\n";
        s += "  bcdDevice:            " + getDeviceId(); s += "\n";
        s += "  ManufacturerStringID: " + getManufacturerStringId(); s += "\n";
        // A UsbException while fetching the manufacturer or product string drops that line from
        // the output. An index of 0 prints null instead.
        try
        {
            String mfg = getDefaultManufacturer();
            s += "  ManufacturerString:   " + mfg;
            s += "\n";
        }
        catch (UsbException ex)
        {
            // nothing
        }
        s += "  ProductStringID:      " + getProductStringId(); s += "\n";
        try
        {
            String product = getDefaultProduct();
            s += "  ProductString:        " + product;
            s += "\n";
        }
        catch (UsbException ex)
        {
            // nothing
        }
        // Only the serial index is printed; the serial string itself is never fetched here.
        s += "  SerialNumberStringID: " + getSerialStringId(); s += "\n";
        s += "  NumConfigurations:    " + getNumConfigurations(); s += "\n";

        return s;
    }
}
