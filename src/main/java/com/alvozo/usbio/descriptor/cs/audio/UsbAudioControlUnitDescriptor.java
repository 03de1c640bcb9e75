package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an audio control unit descriptor.
 */
public class UsbAudioControlUnitDescriptor extends UsbAudioControlDescriptor {
	
	/**
	 * Creates object from UsbDescriptor
	 * <p>
	 * @param descriptor
	 */
	public UsbAudioControlUnitDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}
	
	/**
	 * Returns this units id
	 * <p>
	 * @return this units id
	 */
	public int getUnitID() {
		// Offset 3 holds the unit ID, the same position that terminals use for their terminal ID.
		return getUnsignedByte(3);
	}

	

}
