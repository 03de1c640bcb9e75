/*
 * Type-safe enum for request recipients. The private constructor limits instances to the four
 * constants, so identity comparison works, and getValue() returns the raw code from 0 to 3.
 */
package com.alvozo.usbio.enumtype;

public class UsbRecipient
{

   static public final int DEVICE = 0x00;
   static public final int INTERFACE = 0x01;
   static public final int ENDPOINT = 0x02;
   static public final int OTHER = 0x03;

  // use UsbRecipient like an enum
   static public final UsbRecipient DEVICE_RECIPIENT = new UsbRecipient(DEVICE);
   static public final UsbRecipient INTERFACE_RECIPIENT = new UsbRecipient(INTERFACE);
   static public final UsbRecipient ENDPOINT_RECIPIENT = new UsbRecipient(ENDPOINT);
   static public final UsbRecipient OTHER_RECIPIENT = new UsbRecipient(OTHER);


  private UsbRecipient(int recipient)
  {
    mValue = recipient;
  }


  public int getValue()
  {
    return mValue;
  }

  private int mValue;
}
