/*
 * Drives one selector unit of a USB audio control interface by reading and writing its one-byte
 * current input selection as class requests. setSelector sends SET_CUR and getSelectorRequest
 * sends GET_CUR. Both address the unit through wIndex, with wValue set to 0. Device, interface and
 * unit descriptor are fixed at construction and used unchecked on every call.
 */
package com.alvozo.usbio.descriptor.cs.audio.control;

import com.alvozo.usbio.UsbDevice;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.descriptor.UsbInterfaceDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlSelectorUnitDescriptor;
import com.alvozo.usbio.enumtype.UsbDirection;
import com.alvozo.usbio.enumtype.UsbRecipient;
import com.alvozo.usbio.enumtype.UsbRequestType;

public class UsbAudioControlSelectorUnit extends UsbAudioControl {
  protected UsbAudioControlSelectorUnitDescriptor mSelectorUnitDesc = null;
  protected UsbInterfaceDescriptor mIntfDesc = null;
  protected UsbDevice mDevice = null;

  public UsbAudioControlSelectorUnit(UsbDevice device, UsbInterfaceDescriptor intfDesc, UsbAudioControlSelectorUnitDescriptor selectorUnitDesc) {
    mDevice = device;
    mIntfDesc = intfDesc;
    mSelectorUnitDesc = selectorUnitDesc;
  }
  
  public UsbAudioControlSelectorUnitDescriptor getSelectorDescriptor() {
    return mSelectorUnitDesc;
  }

  public UsbInterfaceDescriptor getInterfaceDescriptor() {
    return mIntfDesc;
  }
  
  /**
   * Writes the raw byte unchanged; the value is not checked against the unit's number of inputs.
   */
  public void setSelector(byte selector) throws UsbException {
    byte[] data = new byte[1];
    int w_index;

    data[0] = selector;
    // Unit ID in the high byte and interface number in the low byte, so unit 3 on interface 1
    // gives 0x0301.
    w_index = (mSelectorUnitDesc.getUnitID() << 8 ) | mIntfDesc.getInterfaceNumber();
    
    mDevice.classOrVendorRequest(data, UsbDirection.HOST_TO_DEVICE_DIRECTION, true, UsbRequestType.CLASS_REQUEST, UsbRecipient.INTERFACE_RECIPIENT, 
                                0, SET_CUR, 0, w_index);
  }
  
  public byte getSelectorRequest() throws UsbException {
    byte[] data = new byte[1];
    int w_index;

    w_index = (mSelectorUnitDesc.getUnitID() << 8 ) | mIntfDesc.getInterfaceNumber();
    
    mDevice.classOrVendorRequest(data, UsbDirection.DEVICE_TO_HOST_DIRECTION, true, UsbRequestType.CLASS_REQUEST, UsbRecipient.INTERFACE_RECIPIENT, 
                                 0, GET_CUR, 0, w_index);
    // Returned as a signed byte, so a selection above 127 comes back negative.
    return data[0];
  }
}
