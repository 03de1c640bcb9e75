/*
 * Base for audio-control class-specific descriptors that turns the subtype byte into a readable
 * name, which the subclasses' text dumps print in brackets after the number.
 */
package com.alvozo.usbio.descriptor.cs.audio;

import com.alvozo.usbio.descriptor.UsbDescriptor;

public class UsbAudioControlDescriptor extends UsbAudioDescriptor {

    public UsbAudioControlDescriptor(UsbDescriptor descriptor) {
        super(descriptor);
    }

    /** Returns the textual representation of the descriptor subtype. */
    public String getDescriptorSubtypeString() {
        int subtype = getDescriptorSubtype();
        String s = "";

        // Codes 0x01 to 0x08 each map to one name; any other code, such as 0x00 or 0x09, falls to
        // the default.
        switch (subtype) {
            case 0x01:
                s = "header";
                break;

            case 0x02:
                s = "input terminal";
                break;

            case 0x03:
                s = "output terminal";
                break;

            case 0x04:
                s = "mixer unit";
                break;

            case 0x05:
                s = "selector unit";
                break;

            case 0x06:
                s = "feature unit";
                break;

            case 0x07:
                s = "processing unit";
                break;

            case 0x08:
                s = "extension unit";
                break;

            // Because of this branch the method never returns an empty string or null.
            default:
                s = "unknown";
                break;
        }

        return s;
    }

}
