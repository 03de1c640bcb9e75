package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an audio control selector unit descriptor.
 */
public class UsbAudioControlSelectorUnitDescriptor extends UsbAudioControlUnitDescriptor {
	
	/**
	 * Creates object from UsbDescriptor
	 * <p>
	 * @param descriptor
	 */
	public UsbAudioControlSelectorUnitDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}
	
	/**
	 * Returns this selector units number of input pins
	 * <p>
	 * @return this selector units number of input pins
	 */
	public int getNrInPins() {
		// Byte 4 holds the pin count p. Every later offset in this descriptor depends on p.
		return getUnsignedByte(4);
	}
	
	/**
	 * Returns this selector units sourceID
	 * <p>
	 * @param pin
	 * @return this selector units sourceID
	 */
	public int getSourceID(int pin) {
		// Pins are numbered from 1. Pin 0, or a pin above the count, returns 0 instead of reading
		// beyond the source list.
		if ((pin>0)&&(pin<=getNrInPins())) {
			// Pin k sits at offset 4+k; with p = 3 the source IDs are at offsets 5, 6 and 7.
			return getUnsignedByte(4+pin);
		}
		return 0;
	}


    /**
     * Returns selector StringID
     * <p>
     * @return selector StringID
     */
    public int getSelectorStringID() {
        // The string index follows the last source byte, at offset 5+p. With p = 3 it is at offset
        // 8.
        return getUnsignedByte(5+getNrInPins());
    }



    /**
     * Returns this selectors selector string
     * <p>
     * @return this selectors selector string
     */
    public String getSelectorString(int languageId) throws UsbException{
        int id=getSelectorStringID();
        // Index 0 means the selector has no name, so null is returned without a device request.
        if (id> 0) {

            UsbDeviceInfo ui = new UsbDeviceInfo(mDevice);
            return ui.getStringDescriptor(id, languageId).toString();
        }
        return null;
    }



    /**
     * Returns this selectors default selector string
     * <p>
     * @return this selectors default selector string
     */
    public String getDefaultSelectorString() throws UsbException{
        int id=getSelectorStringID();
        if (id> 0) {

            UsbDeviceInfo ui = new UsbDeviceInfo(mDevice);
            return ui.getStringDescriptor(id).toString();
        }
        return null;
    }





	/**
	 * Returns a String describing this {@link UsbAudioControlSelectorUnitDescriptor} object
	 * @return a String describing this {@link UsbAudioControlSelectorUnitDescriptor} object
	 */
	public String toString() {
		String result = new String();
		result  = "Audio ClassSpecific AC Selector Unit Descriptor:";
		result += "\n";
		result += "  Length:               "+getLength();
		result += "\n";
		result += "  Type:                 0x"+Integer.toHexString(getDescriptorType());
		result += "\n";
		result += "  DescriptorSubtype:    "+getDescriptorSubtype()+" ("+getDescriptorSubtypeString()+")";
		result += "\n";
		result += "  UnitID:               "+getUnitID();
		result += "\n";
		result += "  Number of Input Pins: "+getNrInPins();
		result += "\n";
		for (int i=1;i<=getNrInPins();i++) {
			result += "  SourceID("+i+"):          "+getSourceID(i);
			result += "\n";
		}
        result += "  SelectorStringID:     "+getSelectorStringID();
        result += "\n";
        // A UsbException drops only the SelectorString line; the rest of the text is kept.
        try {
            String defSelectorString= getDefaultSelectorString();
            result += "  SelectorString:       "+defSelectorString;
            result += "\n";
        }
        catch (UsbException ex) {
        }
		return result;
	}


}
