package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.descriptor.UsbDescriptor;

/**
 * Describes an output terminal descriptor.
 */
public class UsbAudioControlOutputTerminalDescriptor extends UsbAudioControlTerminalDescriptor {

    /**
     * Creates UsbAudioControlOutputTerminalDescriptor object from UsbDescriptor
     * @param descriptor
     */
    public UsbAudioControlOutputTerminalDescriptor(UsbDescriptor descriptor) {
        // Offsets 3 to 6 (terminal ID, terminal type, associated terminal) are read by the
        // terminal base class; this class reads only the bytes that follow them.
        super(descriptor);
    }

    /**
     * Returns this output terminals sourceID
     * <p>
     * @return this output terminals sourceID
     */
    public int getSourceID() {
        // Byte 7 holds the ID of the unit or terminal that feeds this output terminal.
        return getUnsignedByte(7);
    }


    /**
     * Returns this output terminals TerminalStringID
     * <p>
     * @return this output terminals TerminalStringID
     */
    public int getTerminalStringId() {
        return getUnsignedByte(8);
    }


    /**
     * Returns this output terminals name in the given language
     * <p>
     * @return this output terminals name in the given language
     */
    public String getTerminalString(int languageId) throws UsbException{
        int id=getTerminalStringId();
        // A string index of 0 means the terminal has no name, so null is returned without asking
        // the device.
        if (id> 0) {

                // Each call builds a new UsbDeviceInfo on mDevice and fetches the string from the
                // device again; nothing is cached here.
                UsbDeviceInfo ui = new UsbDeviceInfo(mDevice);
                return ui.getStringDescriptor(id, languageId).toString();
        }
        return null;
    }


    /**
     * Returns this output terminals default name
     * <p>
     * @return this output terminals default name
     */
    public String getDefaultTerminalString() throws UsbException{
        int id=getTerminalStringId();
        // Same rule as getTerminalString: index 0 yields null. Here no language ID is passed to
        // the string lookup.
        if (id> 0) {

                UsbDeviceInfo ui = new UsbDeviceInfo(mDevice);
                return ui.getStringDescriptor(id).toString();
        }
        return null;

    }


    /**
     * Returns a String describing this {@link UsbAudioControlOutputTerminalDescriptor} object.
     * @return a String describing this {@link UsbAudioControlOutputTerminalDescriptor} object
     */
    public String toString() {
        String result = new String();
        result  = "Audio ClassSpecific AC Output Terminal Descriptor:";
        result += "\n";
        result += "  Length:               "+getLength();
        result += "\n";
        result += "  Type:                 0x"+Integer.toHexString(getDescriptorType());
        result += "\n";
        result += "  DescriptorSubtype:    "+getDescriptorSubtype()+" ("+getDescriptorSubtypeString()+")";
        result += "\n";
        result += "  TerminalID:           "+getTerminalID();
        result += "\n";
        result += "  TerminalType:         0x"+Integer.toHexString(getTerminalType())+" ("+getTerminalTypeString()+")";
        result += "\n";
        result += "  AssocTerminal:        "+getAssocTerminal();
        result += "\n";
        result += "  SourceID:             "+getSourceID();
        result += "\n";
        result += "  TerminalStringId:     "+getTerminalStringId();
        result += "\n";
        // If the string lookup throws, only the TerminalString line is left out and the rest of
        // the text is still returned; with index 0 that line reads "null".
        try {
            String defaultTerminalString = getDefaultTerminalString();
            result += "  TerminalString:       "+defaultTerminalString;
            result += "\n";
        }
        catch (UsbException ex) {
        }
        return result;
    }

}
