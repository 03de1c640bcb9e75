/*
 * Reads a configuration descriptor from its raw byte array, exposing header fields by byte offset
 * through UsbDescriptor's unsigned readers. String fields are resolved by building a UsbDeviceInfo
 * for the owning device and asking it for a string descriptor. getSubDescriptors splits the bytes
 * after the header into separate UsbDescriptor objects, each trimmed to its own length byte.
 * toString gathers the fields into a text block.
 */
package com.alvozo.usbio.descriptor;

import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;

public class UsbConfigurationDescriptor extends UsbDescriptor
{
    public static final int SIZE = 9;

    public UsbConfigurationDescriptor(UsbDescriptor desc)
    {
        super(desc);
    }

    /**
     * Bytes 2 and 3 are read little-endian, so 0x20 followed by 0x00 gives 32.
     */
    public int getTotalLength()
    {
        return getUnsignedShort(2);
    }

    public int getNumInterfaces()
    {
        return getUnsignedByte(4);
    }

    public int getConfigurationValue()
    {
        return getUnsignedByte(5);
    }

    public int getConfigurationStringID()
    {
        return getUnsignedByte(6);
    }

    /**
     * Returns null when the string index is 0, without querying the device. Otherwise a
     * UsbException from the lookup propagates to the caller.
     */
    public String getConfigurationString(int languageID)
        throws UsbException
    {
        String cfgStr = null;
        int strID = getConfigurationStringID();
        if (strID > 0)
        {
            UsbDeviceInfo devInfo = new UsbDeviceInfo(mDevice);
            UsbStringDescriptor strDesc = devInfo.getStringDescriptor(strID, languageID);
            cfgStr = strDesc.toString();
        }
        return cfgStr;
    }

    public String getDefaultConfigurationString()
        throws UsbException
    {
        String cfgStr = null;
        int strID = getConfigurationStringID();
        if (strID > 0)
        {
            UsbDeviceInfo devInfo = new UsbDeviceInfo(mDevice);
            UsbStringDescriptor strDesc = devInfo.getStringDescriptor(strID);
            cfgStr = strDesc.toString();
        }
        return cfgStr;
    }

    public int getAttributes()
    {
        return getUnsignedByte(7);
    }

    public int getMaxPower()
    {
        return getUnsignedByte(8);
    }

    /**
     * Walks the bytes after the header, starting at offset getLength(). Example: 25 bytes with a
     * 9-byte header leave 16. A 9-byte entry moves start to 18 and remaining to 7, then a 7-byte
     * entry ends the loop with two results. Returns null, not an empty array, when nothing follows
     * the header.
     */
    public UsbDescriptor[] getSubDescriptors()
    {
        int      remaining = mData.length - getLength();
        int      start = getLength();
        UsbDescriptor desc;
        UsbDescriptor[] descArr = new UsbDescriptor[0];
        UsbDescriptor[] subDescArr;
        byte[] destB;
        byte[] trimmedB;
        int      dimOfDesc = 0;

        subDescArr = new UsbDescriptor[0];
        while (remaining > 0)
        {
            // stop at a descriptor whose length does not fit the remaining data
            int descLength = getUnsignedByte(start);
            // A length below 2 would stop start from advancing and loop forever, and one past
            // remaining would read beyond the array. Either case ends the walk and keeps what was
            // found so far.
            if (descLength < MIN_SIZE || descLength > remaining)
            {
                break;
            }

            // create new array to store all descriptors
            subDescArr = new UsbDescriptor[++dimOfDesc];

            // copy descriptors from the old array to the new one
            System.arraycopy(descArr, 0, subDescArr, 0, (dimOfDesc - 1));

            // get the next descriptor and trimm to right size
            destB = new byte[remaining];
            // The whole tail is copied first only so its leading length byte can be read through a
            // descriptor; the copy is then cut down to exactly that length.
            System.arraycopy(mData, start, destB, 0, remaining);
            UsbDescriptor tempDesc = new UsbDescriptor(mDevice, destB);

            trimmedB = new byte[tempDesc.getLength()];
            System.arraycopy(destB, 0, trimmedB, 0, tempDesc.getLength());
            desc = new UsbDescriptor(mDevice, trimmedB);
            // calculate next start position
            start += desc.getLength();
            remaining -= desc.getLength();
            // and append it to the current descriptor
            subDescArr[dimOfDesc - 1] = desc;

            descArr = new UsbDescriptor[dimOfDesc];
            System.arraycopy(subDescArr, 0, descArr, 0, dimOfDesc);
        }
        if (dimOfDesc > 0)
        {

            return descArr;
        }
        else
        {
            return null;
        }
    }

    public String toString()
    {
        String s = new String();

        s += "ConfigurationDescriptor:" + "\n";

        s += "  Length:                " + getLength(); s += "\n";
        s += "  Type:                  0x" + Integer.toHexString(getDescriptorType()); s += "\n";
        s += "  TotalLength:           " + getTotalLength(); s += "\n";
        s += "  NumInterfaces:         " + getNumInterfaces(); s += "\n";
        s += "  ConfigurationValue:    " + getConfigurationValue(); s += "\n";
        s += "  ConfigurationStringID: " + getConfigurationStringID(); s += "\n";
        // If the string lookup throws, the ConfigurationString line is left out entirely. When the
        // index is 0, the line reads null.
        try
        {
            String cfgStr = getDefaultConfigurationString();
            s += "  ConfigurationString:   " + cfgStr;
            s += "\n";
        }
        catch (UsbException ex)
        {
            // nothing
        }

        s += "  Attributes:            " + getAttributes(); s += "\n";
        s += "  MaxPower:              " + getMaxPower(); s += "\n";

        return s;
    }
}
