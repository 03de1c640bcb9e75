package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.descriptor.UsbDescriptor;
import com.alvozo.usbio.descriptor.UsbStringDescriptor;

/**
 * Audio class-specific mixer unit descriptor.
 * 
 * @see UsbAudioDescriptor
 */
public class UsbAudioControlMixerUnitDescriptor extends UsbAudioControlUnitDescriptor {
	/** {@inheritDoc} */
	public UsbAudioControlMixerUnitDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}

	/** Returns the text book nrInPins value. */
	public int getNrInPins() {
		// Every field after the source list shifts by nrInPins. Example: 2 pins put the sources at
		// offsets 5 and 6, nrChannels at 7, channelConfig at 8 and 9, and channelNames at 10.
		return getUnsignedByte(4);
	}

	/** Returns the text book sourceID value of a specific pin (parm). */
	public int getSourceID(int parm) {
		// parm is 1-based, so pin 1 is at offset 5. Out-of-range values return 0 instead of
		// throwing.
		if (parm <= 0 || parm > getNrInPins()) {
			return 0;
		}

		return getUnsignedByte(4 + parm);
	}

	/** Returns the text book nrChannels value. */
	public int getNrChannels() {
		return getUnsignedByte(5 + getNrInPins());
	}

	/** Returns the text book channelConfig value. */
	public int getChannelConfig() {
		// Reads 2 bytes starting right after nrChannels.
		return getUnsignedShort(6 + getNrInPins());
	}

	/** Returns the text book channelNamesID value. */
	public int getChannelNamesStringID() {
		return getUnsignedByte(8 + getNrInPins());
	}

	/** Converts the channel names string ID to a string. */
	public String getChannelNamesString(int languageId) throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// An id of 0 means no channel names string, so null is returned without querying the
		// device.
		id = getChannelNamesStringID();
		if (id > 0) {
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id, languageId);

			return descriptor.toString();
		}

		return null;
	}

	/** Converts the channel names string ID to a string. */
	public String getDefaultChannelNamesString() throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// Same rule as the language-specific variant: id 0 returns null.
		id = getChannelNamesStringID();
		if (id > 0) {
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id);

			return descriptor.toString();
		}

		return null;
	}

	/** Returns the last field value, which is the mixerID value. */
	public int getMixerStringID() {
		// Read from the end because the mixer controls bitmap before it has a variable size.
		return getUnsignedByte(getLength() - 1);
	}

	/** Converts the mixer name ID to a string. */
	public String getMixerString(int languageId) throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// An id of 0 means the mixer has no name string, so null is returned.
		id = getMixerStringID();
		if (id > 0) {
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id, languageId);

			return descriptor.toString();
		}

		return null;
	}

	/** Converts the mixer name ID to a string. */
	public String getDefaultMixerString() throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// Same rule as the language-specific variant: id 0 returns null.
		id = getMixerStringID();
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

		s = "Audio ClassSpecific AC Mixer Unit Descriptor:" + "\n";
		s = s + "  Length:               " + getLength();
		s = s + "\n";
		s = s + "  Type:                 0x" + Integer.toHexString(getDescriptorType());
		s = s + "\n";
		s = s + "  DescriptorSubtype:    " + getDescriptorSubtype() + " (" + getDescriptorSubtypeString() + ")";
		s = s + "\n";
		s = s + "  UnitID:               " + getUnitID();
		s = s + "\n";
		s = s + "  Number of Input Pins: " + getNrInPins();
		s = s + "\n";
		for (int i = 1; i <= getNrInPins(); i++) {
			s = s + "  SourceID(" + i + "):          " + getSourceID(i);
			s = s + "\n";
		}
		s = s + "  NrChannels:           " + getNrChannels();
		s = s + "\n";
		s = s + "  ChannelConfig:        0x" + Integer.toHexString(getChannelConfig());
		s = s + "\n";
		s = s + "  ChannelNamesStringID: " + getChannelNamesStringID();
		s = s + "\n";
		// A failed lookup omits only its own line, since s is reassigned only after the call
		// returns. The mixer string is still attempted.
		try {
			s = s + "  ChannelNamesString:   " + getDefaultChannelNamesString();
			s = s + "\n";
		} catch (UsbException e) {
			// do nothing here
		}
		s = s + "  MixerStringID:        " + getMixerStringID();
		s = s + "\n";
		try {
			s = s + "  MixerString:          " + getDefaultMixerString();
			s = s + "\n";
		} catch (UsbException e) {
			// do nothing here
		}

		return s;
	}
}
