package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an format type 2 descriptor.
 */

public class UsbAudioStreamingFormatType2Descriptor extends UsbAudioStreamingFormatTypeDescriptor {
	/**
	 * This is a constant value referring to the Audio Data Format MPEG
	 */
	public static final int AUDIO_DATA_FORMAT_MPEG = 0x1001;

	/**
	 * This is a constant value referring to the Audio Data Format AC-3
	 */
	public static final int AUDIO_DATA_FORMAT_AC3 = 0x1002;
	

	/**
	 * Creates UsbAudioStreamingFormatType2Descriptor object from UsbDescriptor
	 * @param descriptor
	 */
	public UsbAudioStreamingFormatType2Descriptor(UsbDescriptor descriptor) {
		// Only the format type byte is decoded for this class. The constants are format tag values
		// in the 0x1000 range.
		super(descriptor);
	}



}
