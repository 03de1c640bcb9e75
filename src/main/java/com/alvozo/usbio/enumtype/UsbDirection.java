/*
 * Type-safe enum for transfer direction: a private constructor limits instances to the constants
 * declared here, each exposing its raw int code.
 */
package com.alvozo.usbio.enumtype;

public class UsbDirection
{
   static public final int HOST_TO_DEVICE = 0x00;
   static public final int DEVICE_TO_HOST = 0x01;

  // use UsbDirection like an enum
   static public final UsbDirection HOST_TO_DEVICE_DIRECTION = new UsbDirection(HOST_TO_DEVICE);
   static public final UsbDirection DEVICE_TO_HOST_DIRECTION = new UsbDirection(DEVICE_TO_HOST);

   /**
    * These aliases share the same instances, so IN_DIRECTION == DEVICE_TO_HOST_DIRECTION holds.
    */
   static public final UsbDirection IN_DIRECTION = DEVICE_TO_HOST_DIRECTION;
   static public final UsbDirection OUT_DIRECTION = HOST_TO_DEVICE_DIRECTION;

  private UsbDirection(int direction)
  {
    mValue = direction;
  }


  public int getValue()
  {
    return mValue;
  }

  private int mValue;
}
