/*
 * Static helpers that assemble unsigned integers from bytes, most significant byte first, and
 * format numbers and byte arrays as hex text for the decoders in this package.
 */
package com.alvozo.jdd.dfux;

public final class DfuxUtil {
    private static final int INTEGER_HEX_LENGTH = 4;
    /* Bit mask for the upper 16 bits of an integer. */
    private static final int INTEGER_UPPER_16_BITS = 0xFFFF << 16;
    /* Bit mask for the upper byte of the lower 16 bits of an integer. */
    private static final int INTEGER_UPPER_8_BITS_OF_LOWER_16_BITS = 0xFF << 8;

    private DfuxUtil() {
    }

    public static int toInt(final byte msb, final byte lsb) {
        // Masking each byte with 0xFF stops sign extension: toInt((byte) 0xFF, (byte) 0x01) is
        // 0xFF01 = 65281, not a negative value.
        return 0xFFFF & ((0xFF & (msb)) << 8 | (0xFF & (lsb)));
    }

    public static int toInt(final byte byte3, final byte byte2, final byte byte1, final byte byte0) {
        // byte3 is most significant: toInt(0x12, 0x34, 0x56, 0x78) gives 0x12345678.
        return (toInt(byte3, byte2) << 16) & INTEGER_UPPER_16_BITS | toInt(byte1, byte0);
    }

    public static String toHexString(final int n) {
        // Four lowercase hex digits: 0xAB gives "00ab"; values above 0xFFFF keep their first four
        // digits, so 0x12345 gives "1234".
        return toHexString(n, '0', 4, 4);
    }

    private static String toHexString(final int l, final char c, final int min, final int max) {
        final StringBuffer sb = new StringBuffer(Integer.toHexString(l));
        if (max < min) {
            return sb.toString();
        }
        while (sb.length() < max) {
            sb.insert(0, c);
        }
        return sb.substring(0, min);
    }

    public static String bin2hex(final byte[] bin) {
        if (bin == null) {
            return null;
        }
        return bin2hex(bin, 0, bin.length);
    }

    public static String bin2hex(final byte[] bin, final int pos, final int size) {
        if (bin == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * size);
        for (int i = pos; i < pos + size; i++) {
            // Integer.toHexString sign-extends a negative byte to eight digits, such as
            // "ffffff80", so only the last two are kept, and single digits get a leading 0; {0x0A,
            // (byte) 0x80} gives "0A80".
            final String x = Integer.toHexString(bin[i]);
            if (x.length() > 2) {
                hex.append(x.substring(x.length() - 2));
            } else if (x.length() < 2) {
                hex.append("0").append(x);
            } else {
                hex.append(x);
            }
        }
        return hex.toString().toUpperCase();
    }
}
