/*
 * Interprets a generic UsbDescriptor's bytes as a HID class descriptor and formats them as text.
 * Fixed fields sit at set offsets, then from offset 6 comes a run of three-byte entries,
 * getNumDescriptors() of them, each a type byte followed by a length read as an unsigned short.
 * The indexed getters compute their offsets from that layout, and toString walks every entry.
 */
package com.alvozo.usbio.descriptor.cs.hid;

import com.alvozo.usbio.descriptor.UsbDescriptor;

public class UsbHIDDescriptor extends UsbDescriptor
{ 
   /**
    * Nine bytes covers the fixed fields plus the first type/length entry at offsets 6 to 8.
    */
   static public final int SIZE = 0x09;


  public UsbHIDDescriptor(UsbDescriptor descriptor)
  {
    super(descriptor);
  }


  public String getHIDVersion()
  {
    return getBCD(0x02);
  }


  public int getCountryCode()
  {
    return getUnsignedByte(0x04);
  }


  public int getNumDescriptors()
  {
    return getUnsignedByte(0x05);
  }


  public int getDescriptorType1()
  {
    return getUnsignedByte(0x06);
  }


  public int getDescriptorLength1()
  {
    return getUnsignedShort(0x07);
  }


  /**
   * Index is one-based: index 1 reads offset 6 and index 2 reads offset 9. Zero, or anything past
   * getNumDescriptors(), returns 0.
   */
  public int getDescriptorType(int index)
  {
    if((index > 0) && (index <= getNumDescriptors()))
    {
      return getUnsignedByte(0x06 + (index - 0x01) * 0x03);
    }
    return 0;
  }


  public int getDescriptorLength(int index)
  {
    if((index > 0) && (index <= getNumDescriptors()))
    {
      return getUnsignedShort(0x07 + (index - 0x01) * 0x03);
    }
    return 0;
  }


  public String toString()
  {
    String desc = new String();
    desc += "HIDDescriptor:" + "\n";
    desc += "  Length:              " + getLength();
    desc += "\n";
    desc += "  Type:                0x" + Integer.toHexString(getDescriptorType());
    desc += "\n";
    desc += "  HIDVersion:          " + getHIDVersion();
    desc += "\n";
    desc += "  CountryCode:         0x" + Integer.toHexString(getCountryCode());
    desc += "\n";
    desc += "  NumDescriptors:      " + getNumDescriptors();
    desc += "\n";

    for(int i=1; i<=getNumDescriptors(); i++)
    {
      desc += "  DescriptorType(" + i + "):   0x" + Integer.toHexString(getDescriptorType(i));
      switch(getDescriptorType(i))
      { 
        case 0x22:
          desc += " (report descriptor)";
          break;
        case 0x23:
          desc += " (physical descriptor)";
          break;
      }
      desc += "\n";
      desc += "  DescriptorLength(" + i + "): " + getDescriptorLength(i);
      desc += "\n";
    }
    return desc;
  }
}
