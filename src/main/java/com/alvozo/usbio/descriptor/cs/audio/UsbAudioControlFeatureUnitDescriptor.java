package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.descriptor.UsbDescriptor;
import com.alvozo.usbio.descriptor.UsbStringDescriptor;

/**
 * Audio class-specific feature unit descriptor.
 * 
 * @see UsbAudioDescriptor
 */
public class UsbAudioControlFeatureUnitDescriptor extends UsbAudioControlUnitDescriptor {
	/**
	 * Bit positions within the combined 16-bit maControls value. Bits 0 to 7 come from the first
	 * control byte and bits 8 and 9 from the second.
	 */
	public static final int MUTE = 1 << 0;
	public static final int VOLUME = 1 << 1;
	public static final int BASS = 1 << 2;
	public static final int MID = 1 << 3;
	public static final int TREBLE = 1 << 4;
	public static final int GRAPHIC_EQUALIZER = 1 << 5;
	public static final int AUTOMATIC_GAIN = 1 << 6;
	public static final int DELAY = 1 << 7;
	public static final int BASS_BOOST = 1 << 8;
	public static final int LOUDNESS = 1 << 9;

	/** {@inheritDoc} */
	public UsbAudioControlFeatureUnitDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}

	/** Returns the text book sourceID. */
	public int getSourceID() {
		// Offsets 4 and 5 follow the unit id; the per-channel control arrays start at offset 6.
		return getUnsignedByte(4);
	}

	/** Returns the text book controlSize. */
	public int getControlSize() {
		return getUnsignedByte(5);
	}

	/**
	 * Returns the number of channels (0 is master channel). This value is not
	 * part of the descriptor itself, but is calculated from the length of the
	 * descriptor and the control field size.
	 */
	public int getChannels() {
		// The total length is 7 fixed bytes plus (channels + 1) arrays of controlSize bytes; the
		// extra array is master channel 0. Example: length 13, controlSize 2 gives (13 - 7) / 2 -
		// 1 = 2 logical channels plus master. A controlSize of 0 throws ArithmeticException.
		return (getLength() - 7) / getControlSize() - 1;
	}

	/**
	 * Returns the corresponding bitmask field maPosControl. Channel is the log.
	 * channel number. Position is the bitmask field address.
	 */
	public int getmaControls(int channel, int position) {
		// Channel 0 is the master, so valid channels run from 0 to getChannels() inclusive.
		// Out-of-range arguments return 0 instead of throwing, which callers rely on to read
		// absent bytes as "no controls".
		if (position < 0 || position >= getControlSize() || channel < 0 || channel > getChannels()) {
			return 0;
		}

		// Each channel owns controlSize consecutive bytes. Example: controlSize 2, channel 1,
		// position 0 reads offset 6 + 2 + 0 = 8.
		return getUnsignedByte(6 + channel * getControlSize() + position);
	}

	/**
	 * Returns the channel maControl field as a string.
	 * 
	 * @see UsbAudioControlFeatureUnitDescriptor#MUTE
	 * @see UsbAudioControlFeatureUnitDescriptor#VOLUME
	 * @see UsbAudioControlFeatureUnitDescriptor#BASS
	 * @see UsbAudioControlFeatureUnitDescriptor#MID
	 * @see UsbAudioControlFeatureUnitDescriptor#TREBLE
	 * @see UsbAudioControlFeatureUnitDescriptor#GRAPHIC_EQUALIZER
	 * @see UsbAudioControlFeatureUnitDescriptor#AUTOMATIC_GAIN
	 * @see UsbAudioControlFeatureUnitDescriptor#DELAY
	 * @see UsbAudioControlFeatureUnitDescriptor#BASS_BOOST
	 * @see UsbAudioControlFeatureUnitDescriptor#LOUDNESS
	 */
	public String getmaControlsString(int channel) {
		// Byte 0 is the low byte and byte 1 the high byte. When controlSize is 1, position 1 is
		// out of range and reads as 0, so only bits 0 to 7 can be set.
		int value = getmaControls(channel, 0) | (getmaControls(channel, 1) << 8);
		String s = "";
		// comma stays true until the first name is appended. After that, each further name is
		// preceded by ", ".
		boolean comma = true;

		if ((value & MUTE) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "mute";
			comma = false;
		}
		if ((value & VOLUME) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "volume";
			comma = false;
		}
		if ((value & BASS) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "bass";
			comma = false;
		}
		if ((value & MID) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "mid";
			comma = false;
		}
		if ((value & TREBLE) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "treble";
			comma = false;
		}
		if ((value & GRAPHIC_EQUALIZER) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "graphic equalizer";
			comma = false;
		}
		if ((value & AUTOMATIC_GAIN) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "autmatic gain";
			comma = false;
		}
		if ((value & DELAY) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "delay";
			comma = false;
		}
		if ((value & BASS_BOOST) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "bass boost";
			comma = false;
		}
		if ((value & LOUDNESS) != 0) {
			if (!comma) {
				s += ", ";
			}
			s += "loudness";
			comma = false;
		}

		// Returns an empty string when no control bit is set.
		return s;
	}

	/** Returns the string descriptor ID for the feature unit description. */
	public int getFeatureStringID() {
		// The string id is always the last byte, so its offset depends on the variable-length
		// control arrays.
		return getUnsignedByte(getLength() - 1);
	}

	/**
	 * Converts the feature unit description to a string. Language id describes
	 * the language id of the string to return.
	 * 
	 * @param languageId
	 *            The language id of the string to return.
	 */
	public String getFeatureString(int languageId) throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// An id of 0 means no description: null is returned without querying the device.
		id = getFeatureStringID();
		if (id > 0) {
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id, languageId);

			return descriptor.toString();
		}

		return null;
	}

	/**
	 * Converts the feature unit description to a string in the device's
	 * default language.
	 */
	public String getDefaultFeatureString() throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// Same rule as the language-specific variant: id 0 returns null.
		id = getFeatureStringID();
		if (id > 0) {
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id);

			return descriptor.toString();
		}

		return null;
	}

	/** {@inheritDoc} */
    @Override
	public String toString() {
		String s = new String();

		s = "Audio ClassSpecific AC Feature Unit Descriptor:" + "\n";
		s = s + "  Length:               " + getLength();
		s = s + "\n";
		s = s + "  Type:                 0x" + Integer.toHexString(getDescriptorType());
		s = s + "\n";
		s = s + "  DescriptorSubtype:    " + getDescriptorSubtype() + " (" + getDescriptorSubtypeString() + ")";
		s = s + "\n";
		s = s + "  UnitID:               " + getUnitID();
		s = s + "\n";
		s = s + "  SourceID:             " + getSourceID();
		s = s + "\n";
		s = s + "  ControlSize:          " + getControlSize();
		s = s + "\n";
		// Uses <= because channel 0 (master) is included in addition to getChannels() logical
		// channels.
		for (int i = 0; i <= getChannels(); i++) {
			s = s + "  Channel(" + i + "):           " + getmaControlsString(i);
			s = s + "\n";
			for (int j = 0; j < getControlSize(); j++) {
				s = s + "    maControls(" + j + "):      0x" + Integer.toHexString(getmaControls(i, j));
				s = s + "\n";
			}
		}
		s = s + "  FeatureStringID:      " + getFeatureStringID();
		s = s + "\n";

		// A failed lookup skips the FeatureString line entirely, since s is reassigned only after
		// the call returns.
		try {
			s = s + "  FeatureString:        " + getDefaultFeatureString();
			s = s + "\n";
		} catch (UsbException e) {
			// do nothing here
		}

		return s;
	}
}
