/*
 * Holds USB-related numeric constants as static finals: transfer flag bits, standard and
 * class-specific descriptor type codes, device class, subclass and protocol codes, and audio
 * class-specific descriptor types and subtypes. The descriptor classes read these values to name
 * type codes. Nothing here holds state, and the class cannot be instantiated.
 */
package com.alvozo.usbio;

public class UsbSpec
{
    /**
     * Each flag is a single distinct bit above the low 16 bits, so the two can be combined with |
     * into one int without overlapping.
     */
    public static final int USBIO_SHORT_TRANSFER_OK     = 0x00010000;
    public static final int USBIO_START_TRANSFER_ASAP   = 0x00020000;

    /**
     * Standard descriptor type codes, compared with the unsigned byte at offset 1 of a descriptor.
     * All are below 0x80, so they read the same as a byte or as an int.
     */
    public static final byte USB_DEVICE_DESCRIPTOR_TYPE = 0x01;
    public static final byte USB_CONFIGURATION_DESCRIPTOR_TYPE = 0x02;
    public static final byte USB_STRING_DESCRIPTOR_TYPE = 0x03;
    public static final byte USB_INTERFACE_DESCRIPTOR_TYPE = 0x04;
    public static final byte USB_ENDPOINT_DESCRIPTOR_TYPE = 0x05;
    public static final byte USB_DEVICE_QUALIFIER_DESCRIPTOR_TYPE = 0x06;
    public static final byte USB_OTHER_SPEED_CONFIGURATION_DESCRIPTOR_TYPE = 0x07;
    public static final byte USB_INTERFACE_POWER_DESCRIPTOR_TYPE = 0x08;
    public static final byte USB_INTERFACE_ASSOCIATION_DESCRIPTOR = 0x0B;

    /**
     * Class-specific descriptor type codes for HID and hub devices, in the same numbering space as
     * the standard types above.
     */
    public static final byte USB_HID_DESCRIPTOR_TYPE = 0x21;
    public static final byte USB_REPORT_DESCRIPTOR_TYPE = 0x22;
    public static final byte USB_PHYSICAL_DESCRIPTOR_TYPE = 0x23;
    public static final byte USB_HUB_DESCRIPTOR_TYPE = 0x29;

    public static final byte USB_CLASS_AUDIO = 0x01;
    public static final byte USB_SUBCLASS_AUDIO_UNDEFINED = 0x00;
    public static final byte USB_SUBCLASS_AUDIO_CONTROL = 0x01;
    public static final byte USB_SUBCLASS_AUDIO_STREAMING = 0x02;
    public static final byte USB_SUBCLASS_AUDIO_MIDI_STREAMING = 0x03;
    public static final byte USB_PROTOCOL_AUDIO_UNDEFINED = 0x00;

    public static final byte USB_CLASS_COMM = 0x02;
    public static final byte USB_SUBCLASS_COMM_RESERVED = 0x00;
    public static final byte USB_SUBCLASS_COMM_DIRECT_LINE = 0x01;
    public static final byte USB_SUBCLASS_COMM_ABSTRACT = 0x02;
    public static final byte USB_SUBCLASS_COMM_TELEPHONE = 0x03;
    public static final byte USB_SUBCLASS_COMM_MULTI_CHANNEL = 0x04;
    public static final byte USB_SUBCLASS_COMM_CAPI = 0x05;
    public static final byte USB_SUBCLASS_COMM_ETHERNET = 0x06;
    public static final byte USB_SUBCLASS_COMM_ATM = 0x07;

    public static final byte USB_CLASS_HID = 0x03;
    public static final byte USB_SUBCLASS_HID_NO = 0x00;
    public static final byte USB_SUBCLASS_HID_BOOT = 0x01;
    public static final byte USB_PROTOCOL_HID_NONE = 0x00;
    public static final byte USB_PROTOCOL_HID_KEYBOARD = 0x01;
    public static final byte USB_PROTOCOL_HID_MOUSE = 0x02;

    public static final byte USB_CLASS_PHYSICAL = 0x05;
    public static final byte USB_CLASS_IMAGE = 0x06;

    public static final byte USB_CLASS_PRINTER = 0x07;
    public static final byte USB_SUBCLASS_PRINTER = 0x01;

    public static final byte USB_CLASS_MASS_STORAGE = 0x08;
    public static final byte USB_CLASS_HUB = 0x09;
    public static final byte USB_CLASS_DATA = 0x0A;

    public static final byte USB_CLASS_SMART_CARD = 0x0B;
    /**
     * Values above 0x7F need the byte cast and are stored as negative bytes (0xFF becomes -1).
     * Mask them with 0xFF before comparing them with a value from getUnsignedByte.
     */
    public static final byte USB_CLASS_APP_SPECIFIC = (byte) 0xFE;
    public static final byte USB_CLASS_VENDOR_SPECIFIC = (byte) 0xFF;

    /**
     * The values 0x21 to 0x23 are also used by the HID, report and physical types above, so a type
     * code alone cannot tell these constants apart.
     */
    public static final byte AUDIO_CS_UNDEFINED = 0x20;
    public static final byte AUDIO_CS_DEVICE = 0x21;
    public static final byte AUDIO_CS_CONFIGURATION = 0x22;
    public static final byte AUDIO_CS_STRING = 0x23;
    public static final byte AUDIO_CS_INTERFACE_TYPE = 0x24;
    public static final byte AUDIO_CS_ENDPOINT_TYPE = 0x25;

    public static final byte AUDIO_CS_AC_SUBTYPE_HEADER = 0x01;
    public static final byte AUDIO_CS_AC_SUBTYPE_INPUT_TERMINAL = 0x02;
    public static final byte AUDIO_CS_AC_SUBTYPE_OUTPUT_TERMINAL = 0x03;
    public static final byte AUDIO_CS_AC_SUBTYPE_MIXER_UNIT = 0x04;
    public static final byte AUDIO_CS_AC_SUBTYPE_SELECTOR_UNIT = 0x05;
    public static final byte AUDIO_CS_AC_SUBTYPE_FEATURE_UNIT = 0x06;
    public static final byte AUDIO_CS_AC_SUBTYPE_PROCESSING_UNIT = 0x07;
    public static final byte AUDIO_CS_AC_SUBTYPE_EXTENSION_UNIT = 0x08;

    public static final byte AUDIO_CS_AS_SUBTYPE_GENERAL = 0x01;
    public static final byte AUDIO_CS_AS_SUBTYPE_FORMAT_TYPE = 0x02;
    /**
     * Format type codes 1 to 3 reuse the numbers of the subtype codes around them, and
     * FORMAT_SPECIFIC equals FORMAT_TYPE_3, so a bare value cannot tell these constants apart.
     */
    public static final byte AUDIO_CS_AS_SUBTYPE_FORMAT_TYPE_1 = 0x01;
    public static final byte AUDIO_CS_AS_SUBTYPE_FORMAT_TYPE_2 = 0x02;
    public static final byte AUDIO_CS_AS_SUBTYPE_FORMAT_TYPE_3 = 0x03;
    public static final byte AUDIO_CS_AS_SUBTYPE_FORMAT_SPECIFIC = 0x03;

    public static final byte AUDIO_CS_AS_SUBTYPE_EP_GENERAL = 0x01;

    /**
     * Private so the class serves only as a constant holder.
     */
    private UsbSpec()
    {
        // nothing
    }
}
