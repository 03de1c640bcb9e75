/*
 * Drives one feature unit of a USB audio control interface, turning typed mute, volume, bass, mid
 * and treble calls into class-specific control transfers. Each setter packs its value into a byte
 * buffer and passes it to setFeatureUnitControlRequest. Each getter passes an empty buffer and a
 * GET_CUR, GET_MIN or GET_MAX code to getFeatureUnitControlRequest, then decodes the bytes. Both
 * helpers build wValue from the control selector and channel, and wIndex from the unit ID and
 * interface number. They send the request through the device given at construction. The three
 * references are set once and never checked, so a null one fails on the first request.
 */
package com.alvozo.usbio.descriptor.cs.audio.control;

import com.alvozo.usbio.UsbDevice;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.descriptor.UsbInterfaceDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlFeatureUnitDescriptor;
import com.alvozo.usbio.enumtype.UsbDirection;
import com.alvozo.usbio.enumtype.UsbRecipient;
import com.alvozo.usbio.enumtype.UsbRequestType;

public class UsbAudioControlFeatureUnit extends UsbAudioControl {
  /**
   * Each selector goes into the high byte of wValue. Its enable bit in the descriptor's control
   * bitmap is 1 << (selector - 1), so bass (3) is bit 0x4.
   */
  public final static int CONTROL_SELECTOR_MUTE               = 0x1;
  public final static int CONTROL_SELECTOR_VOLUME             = 0x2;
  public final static int CONTROL_SELECTOR_BASS               = 0x3;
  public final static int CONTROL_SELECTOR_MID                = 0x4;
  public final static int CONTROL_SELECTOR_TREBLE             = 0x5;
  public final static int CONTROL_SELECTOR_GRAPHIC_EQUALIZER  = 0x6;
  public final static int CONTROL_SELECTOR_AUTOMATIC_GAIN     = 0x7;
  public final static int CONTROL_SELECTOR_DELAY              = 0x8;
  public final static int CONTROL_SELECTOR_BASS_BOOST         = 0x9;
  public final static int CONTROL_SELECTOR_LOUDNESS           = 0xa;
  
  protected UsbAudioControlFeatureUnitDescriptor mFeatureUnitDesc = null;
  protected UsbInterfaceDescriptor mIntfDesc = null;
  protected UsbDevice mDevice = null;
  
  public UsbAudioControlFeatureUnit(UsbDevice device, UsbInterfaceDescriptor intfDesc, UsbAudioControlFeatureUnitDescriptor featureUnitDesc) {
    mDevice = device;
    mIntfDesc = intfDesc;
    mFeatureUnitDesc = featureUnitDesc;
  }
  
  public UsbAudioControlFeatureUnitDescriptor getFeatureUnitDescriptor() {
    return mFeatureUnitDesc;
  }

  public UsbInterfaceDescriptor getInterfaceDescriptor() {
    return mIntfDesc;
  }

  public void setFeatureUnitControlRequest(int request, int controlSelector, int channelNum, byte data[]) throws UsbException {
    // Selector in the high byte and channel in the low byte, so volume (0x2) on channel 1 gives
    // 0x0201. A channel above 0xff would spill into the selector bits.
    int w_value = (controlSelector << 8) | channelNum;
    // Unit ID in the high byte and interface number in the low byte, so unit 5 on interface 0
    // gives 0x0500.
    int w_index = (mFeatureUnitDesc.getUnitID() << 8) | mIntfDesc.getInterfaceNumber();
    
    // Host-to-device class request to the interface recipient; the caller's buffer carries the
    // payload, and its length is the control's width.
    mDevice.classOrVendorRequest(data, UsbDirection.HOST_TO_DEVICE_DIRECTION, true, UsbRequestType.CLASS_REQUEST, UsbRecipient.INTERFACE_RECIPIENT, 0, request, w_value, w_index);
  }

  public void getFeatureUnitControlRequest(int request, int controlSelector, int channelNum, byte data[]) throws UsbException {
    int w_value = (controlSelector << 8) | channelNum;
    int w_index = (mFeatureUnitDesc.getUnitID() << 8) | mIntfDesc.getInterfaceNumber();
    
    // Device-to-host transfer: the device writes the reply into the caller's buffer, which the
    // caller sizes to the control's width (one byte, or two for volume).
    mDevice.classOrVendorRequest(data, UsbDirection.DEVICE_TO_HOST_DIRECTION, true, UsbRequestType.CLASS_REQUEST, UsbRecipient.INTERFACE_RECIPIENT, 0, request, w_value, w_index);
  }

  // Mute Control
  // ************
  public void setMute(boolean mute, int channelNum) throws UsbException {
    byte[] data = new byte[1];
    
    if (mute)
      data[0] = 1;
    else 
      data[0] = 0;
    
    setFeatureUnitControlRequest(SET_CUR, CONTROL_SELECTOR_MUTE, channelNum, data);
  }
 
  public boolean getMute(int channelNum) throws UsbException {
    byte[] data = new byte[1];
    
    getFeatureUnitControlRequest(GET_CUR, CONTROL_SELECTOR_MUTE, channelNum, data);

    // The byte is signed, so only 1 to 127 read as muted; 0 and any byte from 0x80 up read as not
    // muted.
    return (data[0] > 0);
  }

  // Volume Control
  // **************
  public void setVolume(short volume, int channelNum) throws UsbException {
    byte[] data = new byte[2];
    
    // Little-endian, low byte first; for example, -256 (0xff00) is sent as {0x00, 0xff}.
    data[0] = (byte) (volume & 0x00ff);
    data[1] = (byte) ((volume >> 8) & 0x00ff);
    
    setFeatureUnitControlRequest(SET_CUR, CONTROL_SELECTOR_VOLUME, channelNum, data);
  }

  /**
   * The request picks the current, minimum or maximum value, and the three public getters below
   * supply GET_CUR, GET_MIN and GET_MAX.
   */
  public short getVolume(int channelNum, int request) throws UsbException {
    byte[] data = new byte[2];
    short tmp = 0;
    
    getFeatureUnitControlRequest(request, CONTROL_SELECTOR_VOLUME, channelNum, data);

    // The low byte is masked so its sign bit does not spread into the high byte. {0x00, 0xff}
    // rebuilds 0xff00, which the short cast turns back into -256.
    tmp = (short) (((0x00ff & data[0])) | ((0x00ff & (short)data[1]) << 8));
    return (tmp);
  }

  public short getVolume(int channelNum) throws UsbException {
    return getVolume(channelNum, GET_CUR);
  }

  public short getMinVolume(int channelNum) throws UsbException {
    return getVolume(channelNum, GET_MIN);
  }

  public short getMaxVolume(int channelNum) throws UsbException {
    return getVolume(channelNum, GET_MAX);
  }

  // Bass Control
  // ************
  public void setBass(byte bass, int channelNum) throws UsbException {
    byte[] data = new byte[1];
    // Sent as one raw signed byte; no range check against the unit's minimum or maximum.
    data[0] = bass;

    setFeatureUnitControlRequest(SET_CUR, CONTROL_SELECTOR_BASS, channelNum, data);
  }

  public short getBass(int channelNum, int request) throws UsbException {
    byte[] data = new byte[1];
    short tmp = 0;
    
    getFeatureUnitControlRequest(request, CONTROL_SELECTOR_BASS, channelNum, data);
    // The signed byte is sign-extended, so a reply of 0xf4 becomes -12.
    tmp = (short) data[0];
    return (tmp);
  }

  public short getBass(int channelNum) throws UsbException {
    return getBass(channelNum, GET_CUR);
  }

  public short getMinBass(int channelNum) throws UsbException {
    return getBass(channelNum, GET_MIN);
  }

  public short getMaxBass(int channelNum) throws UsbException {
    return getBass(channelNum, GET_MAX);
  }

  // Mid Control
  // ***********
  public void setMid(byte mid, int channelNum) throws UsbException {
    byte[] data = new byte[1];
    data[0] = mid;

    setFeatureUnitControlRequest(SET_CUR, CONTROL_SELECTOR_MID, channelNum, data);
  }

  public short getMid(int channelNum, int request) throws UsbException {
    byte[] data = new byte[1];
    short tmp = 0;
    
    getFeatureUnitControlRequest(request, CONTROL_SELECTOR_MID, channelNum, data);
    // Same one-byte sign-extended decoding as bass; the value is widened to short only for the
    // return type.
    tmp = (short) data[0];
    return (tmp);
  }

  public short getMid(int channelNum) throws UsbException {
    return getMid(channelNum, GET_CUR);
  }

  public short getMinMid(int channelNum) throws UsbException {
    return getMid(channelNum, GET_MIN);
  }

  public short getMaxMid(int channelNum) throws UsbException {
    return getMid(channelNum, GET_MAX);
  }

  // Treble Control
  // **************
  public void setTreble(byte treble, int channelNum) throws UsbException {
    byte[] data = new byte[1];
    data[0] = treble;

    setFeatureUnitControlRequest(SET_CUR, CONTROL_SELECTOR_TREBLE, channelNum, data);
  }

  public short getTreble(int channelNum, int request) throws UsbException {
    byte[] data = new byte[1];
    short tmp = 0;
    
    getFeatureUnitControlRequest(request, CONTROL_SELECTOR_TREBLE, channelNum, data);
    // Same one-byte sign-extended decoding as bass and mid.
    tmp = (short) data[0];
    return (tmp);
  }

  public short getTreble(int channelNum) throws UsbException {
    return getTreble(channelNum, GET_CUR);
  }

  public short getMinTreble(int channelNum) throws UsbException {
    return getTreble(channelNum, GET_MIN);
  }

  public short getMaxTreble(int channelNum) throws UsbException {
    return getTreble(channelNum, GET_MAX);
  }

}
