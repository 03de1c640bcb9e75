/*
 * Type-safe enum for the four pipe types. The private constructor means only these constants
 * exist, so instances can be compared with ==, and getValue() yields the raw code 0 to 3.
 */
package com.alvozo.usbio.enumtype;

public class UsbPipeType
{

   static public final int CONTROL = 0x00;
   static public final int ISOCHRONOUS = 0x01;
   static public final int BULK = 0x02;
   static public final int INTERRUPT = 0x03;

  // use UsbPipeType like an enum
   static public final UsbPipeType CONTROL_PIPE = new UsbPipeType(CONTROL);
   static public final UsbPipeType ISOCHRONOUS_PIPE = new UsbPipeType(ISOCHRONOUS);
   static public final UsbPipeType BULK_PIPE = new UsbPipeType(BULK);
   static public final UsbPipeType INTERRUPT_PIPE = new UsbPipeType(INTERRUPT);


  private UsbPipeType(int type)
  {
    mValue = type;
  }


  public int getValue()
  {
    return mValue;
  }

  private int mValue;
}
