/*
 * Wraps a generic descriptor as an audio-control associated unit descriptor and renders it as
 * text, showing only the header fields common to every such descriptor.
 */
package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Audio class-specific associated unit descriptor.
 * 
 * @see UsbAudioDescriptor
 */
public class UsbAudioControlAssociatedUnitDescriptor extends UsbAudioControlUnitDescriptor {
	/** {@inheritDoc} */
	public UsbAudioControlAssociatedUnitDescriptor(UsbDescriptor descriptor) {
		// Only hands the descriptor up the class chain; this class reads no bytes beyond the
		// shared header.
		super(descriptor);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		String s = new String();

		s = "Audio ClassSpecific AC Associated Unit Descriptor:" + "\n";
		s = s + "  Length:               " + getLength();
		s = s + "\n";
		s = s + "  Type:                 0x" + Integer.toHexString(getDescriptorType());
		s = s + "\n";
		// The subtype is shown both as its number and as the name from getDescriptorSubtypeString.
		s = s + "  DescriptorSubtype:    " + getDescriptorSubtype() + " (" + getDescriptorSubtypeString() + ")";
		s = s + "\n";

		return s;
	}
}
