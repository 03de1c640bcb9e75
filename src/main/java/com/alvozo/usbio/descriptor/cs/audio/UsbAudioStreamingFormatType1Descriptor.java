package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an format type 1 descriptor.
 */
public class UsbAudioStreamingFormatType1Descriptor extends UsbAudioStreamingFormatTypeDescriptor {

	/**
	 * This is a constant value referring to the Audio Data Format PCM
	 */
	public static final int AUDIO_DATA_FORMAT_PCM   = 0x0001;

	/**
	 * This is a constant value referring to the Audio Data Format PCM8
	 */
	public static final int AUDIO_DATA_FORMAT_PCM8  = 0x0002;
	
	/**
	 * This is a constant value referring to the Audio Data Format IEEE_FLOAT
	 */
	public static final int AUDIO_DATA_FORMAT_IEEE_FLOAT = 0x0003;
	
	/**
	 * This is a constant value referring to the Audio Data Format A-LAW
	 */
	public static final int AUDIO_DATA_FORMAT_ALAW = 0x0004;
	
	/**
	 * This is a constant value referring to the Audio Data Format MU_LAW
	 */
	public static final int AUDIO_DATA_FORMAT_MULAW = 0x0005;
	
	
	/**
	 * Creates UsbAudioStreamingFormatType1Descriptor object from UsbDescriptor
	 * @param descriptor
	 */
	public UsbAudioStreamingFormatType1Descriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}

	/**
	 * Returns this format types NrChannels
	 * <p>
	 * @return this format types NrChannels
	 */
	public int getNrChannels() {
		return getUnsignedByte(4);
	}

	/**
	 * Returns this format types SubframeSize
	 * <p>
	 * @return this format types SubframeSize
	 */
	public int getSubframeSize() {
		return getUnsignedByte(5);
	}

	/**
	 * Returns this format types BitResolution
	 * <p>
	 * @return this format types BitResolution
	 */
	public int getBitResolution() {
		return getUnsignedByte(6);
	}

	/**
	 * Returns this format types SamFreqType
	 * <p>
	 * @return this format types SamFreqType
	 */
	public int getSamFreqType() {
		// A value of 0 means a continuous range given by a lower and an upper bound. A value n > 0
		// means n discrete frequencies follow from offset 8.
		return getUnsignedByte(7);
	}

	/**
	 * Returns this format types LowerSamFreq
	 * <p>
	 * @return this format types LowerSamFreq
	 */
	public int getLowerSamFreq() {
		// Only a continuous range has bounds; with discrete frequencies both bound getters return
		// 0.
		if (getSamFreqType() == 0) {
			// Each frequency is a 3-byte value, from 0 to 16,777,215 Hz. The upper bound follows
			// at offset 11.
			return getUnsignedInt24(8);
		}
		return 0;
	}

	/**
	 * Returns this format types UpperSamFreq
	 * <p>
	 * @return this format types UpperSamFreq
	 */
	public int getUpperSamFreq() {
		if (getSamFreqType() == 0) {
			return getUnsignedInt24(11);
		}
		return 0;
	}

	/**
	 * Returns this format types SamFreq
	 * <p>
	 * @param SamFreqNr
	 * @return this format types SamFreq
	 */
	public int getSamFreq(int SamFreqNr) {
		// Indexes are 1-based. An index out of range, or any index on a continuous-range
		// descriptor, yields 0. Example: SamFreq(3) reads offset 8 + 2*3 = 14.
		if ((SamFreqNr>0)&&(SamFreqNr<=getSamFreqType())) {
			// discrete frequencies are 3-byte values starting at offset 8
			return getUnsignedInt24(8+(SamFreqNr-1)*3);
		}
		return 0;
	}


	
	/**
	 * Returns a String describing this {@link UsbAudioStreamingFormatType1Descriptor} object
	 * @return a String describing this {@link UsbAudioStreamingFormatType1Descriptor} object
	 */
	public String toString() {
		int i;
		String result = new String();
		result  = "Audio ClassSpecific AS Format Type 1 Descriptor:";
		result += "\n";
		result += "  Length:               "+getLength();
		result += "\n";
		result += "  Type:                 0x"+Integer.toHexString(getDescriptorType());
		result += "\n";
		result += "  DescriptorSubtype:    "+getDescriptorSubtype();
		result += "\n";
		result += "  FormatType:           "+getFormatType();
		result += "\n";
		result += "  NrChannels:           "+getNrChannels();
		result += "\n";
		result += "  SubframeSize:         "+getSubframeSize();
		result += "\n";
		result += "  BitResolution:        "+getBitResolution();
		result += "\n";
		result += "  SamFreqType:          "+getSamFreqType();
		result += "\n";
		// The same SamFreqType rule decides whether the bounds or the discrete list is printed.
		if (getSamFreqType()==0) {	
			result += "  LowerSamFreq:         "+getLowerSamFreq()+" Hz";
			result += "\n";
			result += "  UpperSamFreq:         "+getUpperSamFreq()+" Hz";
			result += "\n";
		}
		else {
			for (i=1;i<=getSamFreqType();i++) {
				result += "  SamFreq("+i+"):           "+getSamFreq(i)+" Hz";
				result += "\n";			
			}
		}
		return result;
	}

}
