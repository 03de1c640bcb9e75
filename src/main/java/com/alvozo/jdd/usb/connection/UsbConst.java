package com.alvozo.jdd.usb.connection;

/**
 * Container for constant values used by the USB connection classes.
 * 
 * 
 */
public final class UsbConst {

    /**
     * The productId equals the runtime one {@code| 0x8000}.
     */
    public static final int HIGHEST_BIT_OF_PRODUCT_ID = 0x8000;

    /**
     * Mask for interpreting an {@code int} as value of 2 bits only.
     */
    public static final int INTEGER_LOWEST_2_BITS = 0x03;

    /**
     * Mask for interpreting an {@code int} as value of 8 bits only.
     */
    public static final int INTEGER_LOWEST_8_BITS = 0xFF;

    /**
     * Mask for interpreting an {@code int} as value of one single bit: highest bit of 8 bits (byte).
     */
    public static final int INTEGER_HIGHST_BIT_OF_LOWEST_BYTE = 0x80;

    /**
     * Mask for interpreting an {@code int} as value of 4 bits only.
     */
    public static final int INTEGER_LOWEST_4_BITS = 0x0F;

    /**
     * Mask for interpreting an {@code int} as value of 16 bits only.
     */
    public static final int INTEGER_LOWEST_16_BITS = 0xFFFF;

    /**
     * Mask for interpreting an {@code int} as value of 32 bits (all bits).
     */
    public static final int INTEGER_LOWEST_32_BITS = 0xFFFFFFFF;

    /**
     * Shifts by one nibble; for example (0x1234 >> SHIFT_4_BITS) & INTEGER_LOWEST_4_BITS gives
     * 0x3.
     */
    public static final int SHIFT_4_BITS = 4;

    /**
     * Moves the highest bit of a byte down to bit 0: 0x80 >> SHIFT_7_BITS gives 1.
     */
    public static final int SHIFT_7_BITS = 7;

    /**
     * Shifts by one byte; (0x1234 >> SHIFT_8_BITS) & INTEGER_LOWEST_8_BITS gives 0x12.
     */
    public static final int SHIFT_8_BITS = 8;

    /**
     * Brings the top nibble of a 16 bit value down: 0x1234 >> SHIFT_12_BITS gives 0x1.
     */
    public static final int SHIFT_12_BITS = 12;
    
    /**
     * Brings the upper half of an int down: 0x12345678 >>> SHIFT_16_BITS gives 0x1234.
     */
    public static final int SHIFT_16_BITS = 16;
    
    /** Index for text in manufacturer field of the USB device descriptor. */
    public static final byte STANDARD_USB_STRING_DESCRIPTOR_INDEX_FOR_MANUFACTURER = 1;

    /** Index for text in product field of the USB device descriptor. */
    public static final byte STANDARD_USB_STRING_DESCRIPTOR_INDEX_FOR_PRODUCT = 2;

    /** Index for text in serial number field of the USB device descriptor. */
    public static final byte STANDARD_USB_STRING_DESCRIPTOR_INDEX_FOR_SERIAL_NUMBER = 3;

    /**
     * Index of the nonstandard string descriptor containing position code and serial number.
     */
    public static final byte WINCOR_USB_STRING_DESCRIPTOR_INDEX_FOR_POSITION_CODE_AND_SERIAL_NUMBER =
                    (byte) 0x84;

    // private constructor to forbid usage of the class
    private UsbConst() {

    }

}
