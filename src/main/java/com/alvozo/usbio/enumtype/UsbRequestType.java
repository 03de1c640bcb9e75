/*
 * Type-safe enum for the standard, class and vendor request types. With a private constructor only
 * these three instances exist, each carrying its raw code through getValue().
 */
package com.alvozo.usbio.enumtype;

public class UsbRequestType
{
   static public final int STANDARD = 0x00;
   static public final int CLASS = 0x01;
   static public final int VENDOR = 0x02;

  // use UsbRequestType like an enum
   static public final UsbRequestType STANDARD_REQUEST = new UsbRequestType(STANDARD);
   static public final UsbRequestType CLASS_REQUEST = new UsbRequestType(CLASS);
   static public final UsbRequestType VENDOR_REQUEST = new UsbRequestType(VENDOR);


  private UsbRequestType(int type)
  {
    mValue = type;
  }


  public int getValue()
  {
    return mValue;
  }

  private int mValue;
}
