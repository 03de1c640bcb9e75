package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an streaming iso data endpoint descriptor.
 */
public class UsbAudioStreamingIsoDataEndpointDescriptor extends UsbAudioDescriptor {
	
	/**
	 * Creates UsbAudioStreamingIsoDataEndpointDescriptor object from UsbDescriptor
	 * @param descriptor
	 */
	public UsbAudioStreamingIsoDataEndpointDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}
	
	/**
	 * Returns this endpoints attributes
	 * <p>
	 * @return this endpoints attributes
	 */
	public int getAttributes() {
		// The attributes are bit flags, which is why toString prints them in hex.
		return getUnsignedByte(3);
	}
	
	/**
	 * This endpoints LockDelayUnits
	 *
	 * @return this endpoints LockDelayUnits
	 */
	public int getLockDelayUnits() {
		// This byte gives the unit in which getLockDelay is counted; the delay value has no
		// meaning without it.
		return getUnsignedByte(4);
	}

	/**
	 * This endpoints LockDelay
	 *
	 * @return this endpoints LockDelay
	 */
	public int getLockDelay() {
		// The delay is two bytes at offsets 5 and 6, ranging from 0 to 65535.
		return getUnsignedShort(5);
	}


	
	/**
	 * Returns a String describing this {@link UsbAudioStreamingIsoDataEndpointDescriptor} object
	 * @return a String describing this {@link UsbAudioStreamingIsoDataEndpointDescriptor} object
	 */
	public String toString() {
		String result = new String();
		result  = "Audio ClassSpecific AS Iso Data Endpoint Descriptor:";
		result += "\n";
		result += "  Length:               "+getLength();
		result += "\n";
		result += "  Type:                 0x"+Integer.toHexString(getDescriptorType());
		result += "\n";
		result += "  DescriptorSubtype:    "+getDescriptorSubtype();
		result += "\n";
		result += "  Attributes:           0x"+Integer.toHexString(getAttributes());
		result += "\n";
		result += "  LockDelayUnits:       0x"+Integer.toHexString(getLockDelayUnits());
		result += "\n";
		result += "  LockDelay:            "+getLockDelay();
		result += "\n";
		return result;
	}


}
