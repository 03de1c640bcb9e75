/*
 * Reads fields and text segments out of a raw mod-string buffer kept as passed in. The first two
 * bytes give the total length wLength, byte 2 the size of each segment, and segments follow back
 * to back from byte 3. getModSeg walks them by index and returns a cleaned-up string, logging the
 * whole buffer if decoding throws.
 */
package com.alvozo.jdd.dfux;

import com.alvozo.jdd.usb.DefaultLogDataFormatter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DFUX mod string.
 */
public class DfuxModStr {
    private static final int LOWEST_PRINTABLE_CHARACTER = 0x20;

    /**
     * Offset of the high byte of the wLength field.
     */
    public static final int OFFSET_WLENGTH_HI = 0;

    /**
     * Offset of the low byte of the wLength field.
     */
    public static final int OFFSET_WLENGTH_LO = 1;

    private static final int OFFSET_BHDRLENGTH = 2;
    private static final int OFFSET_BMODSTRING = 3;

    private static final Logger LOGGER =
            Logger.getLogger("com.alvozo.jdd.static.dfux.DfuxModStr");


    private final byte[] modString;

    public DfuxModStr(final byte[] modString) {
        this.modString = modString;
    }

    private int wLength() {
        // Offset 1 becomes the high byte and offset 0 the low byte: bytes 0x20, 0x00 give
        // toInt(0x00, 0x20) = 32.
        return DfuxUtil.toInt(modString[OFFSET_WLENGTH_LO], modString[OFFSET_WLENGTH_HI]);
    }

    private byte bHdrLength() {
        return modString[OFFSET_BHDRLENGTH];
    }

    byte[] bModString() {
        // The array is wLength long but only wLength - 3 bytes are copied, so the last three stay
        // zero.
        byte[] bModString = new byte[wLength()];
        System.arraycopy(modString, OFFSET_BMODSTRING, bModString, 0, wLength() - OFFSET_BMODSTRING);
        return bModString;
    }

    public String getModSeg(final int index) {
        try {
            int len = 0xFF & bHdrLength();
            // Segment j starts at i + 1 = 3 + j * bHdrLength, with the length byte read unsigned;
            // for bHdrLength 16, index 1 starts at byte 19.
            for (int i = OFFSET_BMODSTRING - 1, j = 0; i < wLength() - OFFSET_BMODSTRING; i += 0xFF & bHdrLength(), j++) {
                if (j == index) {
                    // shorten the segment to the buffer end and strip trailing zero bytes
                    while (i + 1 + len > modString.length || modString[i + 1 + len - 1] == 0) {
                        len--;
                    }
                    if (len > 0) {
                        // Decoded with the platform default charset, then cut at the first control
                        // character or ';' and trimmed, so "AB;C" gives "AB".
                        String modSeg = new String(modString, i + 1, len);

                        for (int ind = 0; ind < modSeg.length(); ind++) {
                            if (((modSeg.charAt(ind) < LOWEST_PRINTABLE_CHARACTER) || (modSeg.charAt(ind) == ';'))) {
                                modSeg = modSeg.substring(0, ind);
                                break;
                            }
                        }
                        return modSeg.trim();
                    } else {
                        // Null for a segment that held only zero bytes.
                        return null;
                    }
                }
            }
            return null;

        } catch (RuntimeException re) {
            StringBuffer sb = new StringBuffer();
            DefaultLogDataFormatter dlf = new DefaultLogDataFormatter(100);
            dlf.appendData(modString, 0, modString.length, sb);
            // Logs a dump of the whole buffer so the bytes behind the failure appear in the log;
            // the caller still receives the original exception.
            LOGGER.log(Level.SEVERE, "PROGRAMMING ERRROR\n" + sb.toString() + "\n", re);
            throw re;
        }
    }
}
