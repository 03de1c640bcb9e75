package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an audio control processing unit descriptor.
 */
public class UsbAudioControlProcessingUnitDescriptor extends UsbAudioControlUnitDescriptor {
	
	/**
	 * Creates object from UsbDescriptor
	 * <p>
	 * @param descriptor
	 */
	public UsbAudioControlProcessingUnitDescriptor(UsbDescriptor descriptor) {
		// This class defines no accessors of its own; the unit ID comes from the unit base class.
		super(descriptor);
	}
	

	/**
	 * Returns a String describing this {@link UsbAudioControlProcessingUnitDescriptor} object
	 * @return a String describing this {@link UsbAudioControlProcessingUnitDescriptor} object
	 */
	public String toString() {
		// Only the three header fields are printed; the unit ID and the remaining bytes are not
		// shown.
		String result = new String();
		result  = "Audio ClassSpecific AC Processing Unit Descriptor:";
		result += "\n";
		result += "  Length:               "+getLength();
		result += "\n";
		result += "  Type:                 0x"+Integer.toHexString(getDescriptorType());
		result += "\n";
		result += "  DescriptorSubtype:    "+getDescriptorSubtype()+" ("+getDescriptorSubtypeString()+")";
		result += "\n";
		return result;
	}

}
