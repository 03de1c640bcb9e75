package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an format type 3 descriptor.
 */
public class UsbAudioStreamingFormatType3Descriptor extends UsbAudioStreamingFormatTypeDescriptor {
	
	/**
	 * This is a constant value referring to the Audio Data Format IEC1937 AC-3
	 */
	public static final int AUDIO_DATA_FORMAT_IEC1937_AC3 = 0x2001;
	
	/**
	 * This is a constant value referring to the Audio Data Format IEC1937 MPEG-1 Layer-1
	 */
	public static final int AUDIO_DATA_FORMAT_IEC1937_MPEG1_LAYER1 = 0x2002;

	/**
	 * This is a constant value referring to the Audio Data Format IEC1937 MPEG-1 Layer-2/3 or	
	 * 	MPEG-2 without extensions (MPEG-2 BC) to lower sampling frequencies
	 */
	public static final int AUDIO_DATA_FORMAT_IEC1937_MPEG1_LAYER23 = 0x2003;

	/**
	 * This is a constant value referring to the Audio Data Format IEC1937 MPEG-2 extensions
	 */
	public static final int AUDIO_DATA_FORMAT_IEC1937_MPEG2_EXT = 0x2004;

	/**
	 * This is a constant value referring to the Audio Data Format IEC1937 MPEG-2, Layer-1 Low Sampling Frequency
	 */
	public static final int AUDIO_DATA_FORMAT_IEC1937_MPEG2_LAYER1_LS = 0x2005;
	
	/**
	 * Creates UsbAudioStreamingFormatType3Descriptor object from UsbDescriptor
	 * @param descriptor
	 */
	public UsbAudioStreamingFormatType3Descriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}



}
