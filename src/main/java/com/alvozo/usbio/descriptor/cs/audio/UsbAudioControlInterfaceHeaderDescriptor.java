package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Audio class-specific AC interface header descriptor.
 * 
 * @see UsbAudioDescriptor
 */
public class UsbAudioControlInterfaceHeaderDescriptor extends UsbAudioControlDescriptor {
	/** {@inheritDoc} */
	public UsbAudioControlInterfaceHeaderDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}

	/** Returns the adc text book field in a BCD string representation. */
	public String getADC() {
		// The BCD version starts at offset 3, right after the 3-byte common header. totalLength
		// occupies offsets 5 and 6.
		return getBCD(3);
	}

	/** Returns the totalLength text book field. */
	public int getTotalLength() {
		return getUnsignedShort(5);
	}

	/** Returns the number of interfaces in this collection. */
	public int getInCollection() {
		// The count at offset 7 is followed directly by that many one-byte interface numbers.
		return getUnsignedByte(7);
	}

	/** Returns the interface number at position parm (1-based) of the collection. */
	public int getaInterfaceNr(int parm) {
		// parm is 1-based, so the first interface number is at offset 8. Out-of-range values
		// return 0 instead of throwing.
		if (parm <= 0 || parm > getInCollection()) {
			return 0;
		}

		return getUnsignedByte(7 + parm);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		String s = new String();

		s = "Audio ClassSpecific AC Interface Header Descriptor:" + "\n";
		s = s + "  Length:            " + getLength();
		s = s + "\n";
		s = s + "  Type:              0x" + Integer.toHexString(getDescriptorType());
		s = s + "\n";
		s = s + "  DescriptorSubtype: " + getDescriptorSubtype() + " (" + getDescriptorSubtypeString() + ")";
		s = s + "\n";
		s = s + "  ADC:               " + getADC();
		s = s + "\n";
		s = s + "  TotalLength:       " + getTotalLength();
		s = s + "\n";
		s = s + "  InCollection:      " + getInCollection();
		s = s + "\n";

		// Starts at 1 to match the 1-based indexing of getaInterfaceNr.
		for (int i = 1; i <= getInCollection(); i++) {
			s = s + "  InterfaceNr(" + i + "):    " + getaInterfaceNr(i);
			s = s + "\n";
		}

		return s;
	}
}
