package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an audio class specific descriptor.
 */
public class UsbAudioDescriptor extends UsbDescriptor {
	
	/**
	 * Creates UsbAudioDescriptor object from UsbDescriptor
	 * @param descriptor
	 */
	public UsbAudioDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}
	


	/**
	 * Returns this bcdDescriptorSubtype
	 * <p>
	 * @return this bcdDescriptorSubtype
	 */
	public int getDescriptorSubtype() {
		// Offset 2 follows the two bytes every USB descriptor starts with: length and type.
		return getUnsignedByte(2);
	}

}
