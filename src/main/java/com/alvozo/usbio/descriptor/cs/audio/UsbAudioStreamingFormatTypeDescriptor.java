package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an audio format type descriptor.
 */
public class UsbAudioStreamingFormatTypeDescriptor extends UsbAudioDescriptor {
	
	/**
	 * Creates UsbAudioStreamingFormatTypeDescriptor object from UsbDescriptor
	 * @param descriptor
	 */
	public UsbAudioStreamingFormatTypeDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}

	/**
	 * Returns this formats type
	 * <p>
	 * @return this formats type
	 */
	public int getFormatType() {
		// Offset 3 comes right after the subtype byte; subclasses read their own fields from
		// offset 4 on.
		return getUnsignedByte(3);
	}

}
