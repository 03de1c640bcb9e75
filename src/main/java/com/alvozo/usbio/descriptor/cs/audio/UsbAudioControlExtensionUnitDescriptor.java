/*
 * Wraps a generic descriptor as an audio-control extension unit descriptor and renders it as text.
 */
package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Audio class-specific extension unit descriptor.
 *
 * @see UsbAudioDescriptor
 */
public class UsbAudioControlExtensionUnitDescriptor extends UsbAudioControlUnitDescriptor {
	/**
	 * {@inheritDoc}
	 */
	public UsbAudioControlExtensionUnitDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	public String toString() {
		String s = new String();

		s = "Audio ClassSpecific AC Extension Unit Descriptor:" + "\n";
		s = s + "  Length:               " + getLength();
		s = s + "\n";
		s = s + "  Type:                 0x" + Integer.toHexString(getDescriptorType());
		s = s + "\n";
		// Prints the number first and its name in brackets, so both stay visible when the name
		// falls back to "unknown".
		s = s + "  DescriptorSubtype:    " + getDescriptorSubtype() + " (" + getDescriptorSubtypeString() + ")";
		s = s + "\n";

		// The dump ends after the subtype line; no unit-specific fields are read.
		return s;
	}
}
