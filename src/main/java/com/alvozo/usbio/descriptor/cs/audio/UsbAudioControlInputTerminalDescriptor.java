package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.descriptor.UsbDescriptor;
import com.alvozo.usbio.descriptor.UsbStringDescriptor;

/**
 * Audio class-specific input terminal descriptor.
 * 
 * @see UsbAudioDescriptor
 */
public class UsbAudioControlInputTerminalDescriptor extends UsbAudioControlTerminalDescriptor {
	/** Size constant of this descriptor. */
	public static final int SIZE = 12;

	/** {@inheritDoc} */
	public UsbAudioControlInputTerminalDescriptor(UsbDescriptor descriptor) {
		super(descriptor);
	}

	/** Returns the nrChannels text book field. */
	public int getNrChannels() {
		// Offsets 7 to 11 follow the terminal fields read by the parent class. channelConfig is
		// the 16-bit field at offsets 8 and 9.
		return getUnsignedByte(7);
	}

	/** Returns the channelConfig text book field. */
	public int getChannelConfig() {
		return getUnsignedShort(8);
	}

	/** Returns the descriptor string id for the channel description. */
	public int getChannelNamesStringId() {
		return getUnsignedByte(10);
	}

	/**
	 * Converts the channel name string id to a string. Language id describes
	 * the language id of the string to return.
	 * 
	 * @param languageId
	 *            The language id of the string to return.
	 */
	public String getChannelNamesString(int languageId) throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// An id of 0 means no channel names string, so null is returned without a device request.
		id = getChannelNamesStringId();
		if (id > 0) {
			// Each lookup builds a new device-info helper from this descriptor's device handle.
			// Lookup failures propagate as UsbException.
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id, languageId);

			return descriptor.toString();
		}

		return null;
	}

	/**
	 * Converts the channel name string id to a string in the device's default
	 * language.
	 */
	public String getDefaultChannelNamesString() throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// Same rule as the language-specific variant: id 0 returns null.
		id = getChannelNamesStringId();
		if (id > 0) {
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id);

			return descriptor.toString();
		}

		return null;
	}

	/** Returns the descriptor string id for the terminal description. */
	public int getTerminalStringId() {
		return getUnsignedByte(11);
	}

	/**
	 * Converts the terminal string id to a string. Language id describes the
	 * language id of the string to return.
	 * 
	 * @param languageId
	 *            The language id of the string to return.
	 */
	public String getTerminalString(int languageId) throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// An id of 0 means no terminal string, so null is returned without a device request.
		id = getTerminalStringId();
		if (id > 0) {
			usbInfo = new UsbDeviceInfo(this.mDevice);
			descriptor = usbInfo.getStringDescriptor(id, languageId);

			return descriptor.toString();
		}

		return null;
	}

	/**
	 * Converts the terminal string id to a string in the device's default
	 * language.
	 */
	public String getDefaultTerminalString() throws UsbException {
		int id;
		UsbStringDescriptor descriptor;
		UsbDeviceInfo usbInfo;

		// Same rule as the language-specific variant: id 0 returns null.
		id = getTerminalStringId();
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

		s = "Audio ClassSpecific AC Input Terminal Descriptor:" + "\n";
		s = s + "  Length:               " + getLength();
		s = s + "\n";
		s = s + "  Type:                 0x" + Integer.toHexString(getDescriptorType());
		s = s + "\n";
		s = s + "  DescriptorSubtype:    " + getDescriptorSubtype() + " (" + getDescriptorSubtypeString() + ")";
		s = s + "\n";
		s = s + "  TerminalID:           " + getTerminalID();
		s = s + "\n";
		s = s + "  TerminalType:         0x" + Integer.toHexString(getTerminalType()) + " ("
				+ getTerminalTypeString() + ")";
		s = s + "\n";
		s = s + "  AssocTerminal:        " + getAssocTerminal();
		s = s + "\n";
		s = s + "  NrChannels:           " + getNrChannels();
		s = s + "\n";
		s = s + "  ChannelConfig:        0x" + Integer.toHexString(getChannelConfig());
		s = s + "\n";
		s = s + "  ChannelNamesStringId: " + getChannelNamesStringId();
		s = s + "\n";

		// Each string lookup has its own try block, so a failure on the channel names still lets
		// the terminal string be printed. A failed line is omitted whole.
		try {
			s = s + "  ChannelNamesString:   " + getDefaultChannelNamesString();
			s = s + "\n";
		} catch (UsbException e) {
			// do nothing here
		}

		s = s + "  TerminalStringId:     " + getTerminalStringId();
		s = s + "\n";

		try {
			s = s + "  TerminalString:       " + getDefaultTerminalString();
			s = s + "\n";
		} catch (UsbException e) {
			// do nothing here
		}

		return s;
	}
}
