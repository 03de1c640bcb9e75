package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an streaming interface descriptor.
 */
public class UsbAudioStreamingInterfaceDescriptor extends UsbAudioDescriptor {
	
	/**
	 * Creates object from UsbDescriptor
	 * @param descriptor
	 */
	public UsbAudioStreamingInterfaceDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}
	
	/**
	 * Returns this streaming interfaces terminal link
	 * <p>
	 * @return this streaming interfaces terminal link
	 */
	public int getTerminalLink() {
		// Byte 3 holds the ID of the terminal this interface is linked to.
		return getUnsignedByte(3);
	}

	/**
	 * Returns this streaming interfaces delay
	 * <p>
	 * @return this streaming interfaces delay
	 */
	public int getDelay() {
		return getUnsignedByte(4);
	}
	
	/**
	 * Returns this streaming interfaces formatTag
	 * <p>
	 * @return this streaming interfaces formatTag
	 */
	public int getFormatTag() {
		// The tag is two bytes at offsets 5 and 6. Its values match the AUDIO_DATA_FORMAT
		// constants of the format type classes, e.g. 0x0001 for PCM.
		return getUnsignedShort(5);
	}

	
	
	/**
	 * Returns a String describing this {@link UsbAudioStreamingInterfaceDescriptor} object
	 * @return a String describing this {@link UsbAudioStreamingInterfaceDescriptor} object
	 */
	public String toString() {
		String result = new String();
		result  = "Audio ClassSpecific Streaming InterfaceDescriptor:";
		result += "\n";
		result += "  Length:            "+getLength();
		result += "\n";
		result += "  Type:              0x"+Integer.toHexString(getDescriptorType());
		result += "\n";
		result += "  DescriptorSubtype: "+getDescriptorSubtype();
		result += "\n";
		result += "  TerminalLink:      "+getTerminalLink();
		result += "\n";
		result += "  Delay:             "+getDelay();
		result += "\n";
		// Printed in hex so it reads the same as those constants.
		result += "  FormatTag:         0x"+Integer.toHexString(getFormatTag());
		result += "\n";
		return result;
	}


}
