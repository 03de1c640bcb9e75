/*
 * Holds the class-request codes that the audio unit control classes send as the request byte. Each
 * GET code is its SET code with bit 7 (0x80) set, as in 0x01 and 0x81 for the current value.
 */
package com.alvozo.usbio.descriptor.cs.audio.control;

public class UsbAudioControl {

  public final static int REQUEST_CODE_UNDEFINED = 0x0000;
  public final static int SET_CUR                = 0x0001;
  public final static int GET_CUR                = 0x0081;
  public final static int SET_MIN                = 0x0002;
  public final static int GET_MIN                = 0x0082;
  public final static int SET_MAX                = 0x0003;
  public final static int GET_MAX                = 0x0083;
  public final static int SET_RES                = 0x0004;
  public final static int GET_RES                = 0x0084;
  public final static int SET_MEM                = 0x0005;
  public final static int GET_MEM                = 0x0085;
  public final static int GET_STAT               = 0x00ff;

  /**
   * Protected because the class holds only constants and serves as the base of the unit control
   * classes.
   */
  protected UsbAudioControl() {
  }

}
