/*
 * Decodes a 7-byte endpoint descriptor, reading address, attributes, packet size and interval by
 * offset. The transfer type comes from the low two attribute bits and the direction from bit 7 of
 * the address. Each is offered as text and as an enum, and direction also as booleans; toString
 * uses the text forms.
 */
package com.alvozo.usbio.descriptor;

import com.alvozo.usbio.enumtype.UsbDirection;
import com.alvozo.usbio.enumtype.UsbPipeType;

public class UsbEndpointDescriptor extends UsbDescriptor
{
    public static final int SIZE = 7;

    public UsbEndpointDescriptor(UsbDescriptor desc)
    {
        super(desc);
    }

    public int getEndpointAddress()
    {
        return getUnsignedByte(2);
    }

    public int getAttributes()
    {
        return getUnsignedByte(3);
    }

    /**
     * Bytes 4 and 5 are read little-endian and returned whole, without splitting off any upper
     * bits.
     */
    public int getMaxPacketSize()
    {
        return getUnsignedShort(4);
    }

    public int getInterval()
    {
        return getUnsignedByte(6);
    }

    public String getTypeString()
    {
        // Masking with 3 leaves only 0 to 3, each with a case, so the null default is never
        // reached. Attributes 0x02 give "bulk".
        switch (getAttributes() & 3)
        {
            case 0:
                return "control";

            case 1:
                return "iso";

            case 2:
                return "bulk";

            case 3:
                return "interrupt";

            default:
                return null;
        }
    }

    public UsbPipeType getType()
    {
        switch (getAttributes() & 3)
        {
            case 0:
                return UsbPipeType.CONTROL_PIPE;

            case 1:
                return UsbPipeType.ISOCHRONOUS_PIPE;

            case 2:
                return UsbPipeType.BULK_PIPE;

            case 3:
                return UsbPipeType.INTERRUPT_PIPE;

            default:
                return null;
        }
    }

    public String getDirectionString()
    {
        // The 0x80 mask leaves only 128 or 0, so address 0x81 is "in" and 0x02 is "out", and the
        // default branch cannot be hit.
        switch (getEndpointAddress() & 0x00000080)
        {
            case 128:
                return "in";

            case 0:
                return "out";

            default:
                return null;
        }
    }

    public UsbDirection getDirection()
    {
        switch (getEndpointAddress() & 0x00000080)
        {
            case 128:
                return UsbDirection.IN_DIRECTION;

            case 0:
                return UsbDirection.OUT_DIRECTION;

            default:
                return null;
        }
    }

    public boolean isIn()
    {
        // isIn and isOut are exact opposites for every address, since the mask leaves just the two
        // cased values.
        switch (getEndpointAddress() & 0x00000080)
        {
            case 128:
                return true;

            case 0:
                return false;

            default:
                return false;
        }
    }

    public boolean isOut()
    {
        switch (getEndpointAddress() & 0x00000080)
        {
            case 128:
                return false;

            case 0:
                return true;

            default:
                return false;
        }
    }

    public String toString()
    {
        String s = new String();

        s += "EndpointDescriptor:" + "\n";

        s += "  Length:          " + getLength();
        s += "\n";

        s += "  Type:            0x" + Integer.toHexString(getDescriptorType());
        s += "\n";

        // Shows the address in hex, followed by the decoded direction in brackets.
        s += "  EndpointAddress: 0x" + Integer.toHexString(getEndpointAddress()) + " (" + getDirectionString() + ") ";
        s += "\n";

        s += "  Attributes:      " + getAttributes() + " (" + getTypeString() + ") ";
        s += "\n";

        s += "  MaxPacketSize:   " + getMaxPacketSize();
        s += "\n";

        s += "  Interval:        " + getInterval();
        s += "\n";

        return s;
    }
}
