/*
 * Decodes a 16-byte DFU file suffix that the caller writes into the array from getSuffixBuf.
 * Fields sit at fixed offsets: CRC at 12 to 15, length at 11, signature at 8 to 10, then DFU
 * version, vendor, product and device release down to offset 0. Each multi-byte field takes its
 * higher offset as the most significant byte.
 */
package com.alvozo.jdd.dfux;

public class DfuxSuffix {
    private static final int OFFSET_DWCRC1 = 15;
    private static final int OFFSET_DWCRC2 = 14;
    private static final int OFFSET_DWCRC3 = 13;
    private static final int OFFSET_DWCRC4 = 12;
    private static final int OFFSET_BLENGTH = 11;
    private static final int OFFSET_UCDFUSIGNATURE1 = 10;
    private static final int OFFSET_UCDFUSIGNATURE2 = 9;
    private static final int OFFSET_UCDFUSIGNATURE3 = 8;
    private static final int OFFSET_BCDDFU1 = 7;
    private static final int OFFSET_BCDDFU2 = 6;
    private static final int OFFSET_IDVENDOR1 = 5;
    private static final int OFFSET_IDVENDOR2 = 4;
    private static final int OFFSET_IDPRODUCT1 = 3;
    private static final int OFFSET_IDPRODUCT2 = 2;
    private static final int OFFSET_BCDDEVICE1 = 1;
    private static final int OFFSET_BCDDEVICE2 = 0;
    private static final int SIZE_OF_UCDFUSIGNATURE = 3;
    private static final int SIZE_OF_SUFFIX = 16;

    private final byte[] suffix;

    public DfuxSuffix() {
        this.suffix = new byte[SIZE_OF_SUFFIX];
    }

    public byte[] getSuffixBuf() {
        // Returns the backing array itself, so bytes written into it are what the accessors read.
        return suffix;
    }

    public int bufLength() {
        return SIZE_OF_SUFFIX;
    }

    /**
     * @return CRC of the file
     */
    public int dwCRC() {
        // Offset 15 lands in the top byte: bytes 15..12 = 0x01, 0x02, 0x03, 0x04 give 0x01020304;
        // a top byte from 0x80 up makes the int negative.
        int dwCRC = DfuxUtil.toInt(
                suffix[OFFSET_DWCRC1],
                suffix[OFFSET_DWCRC2],
                suffix[OFFSET_DWCRC3],
                suffix[OFFSET_DWCRC4]);

        return dwCRC;
    }

    /**
     * @return length of the suffix
     */
    public int bLength() {
        // The signed byte is widened as is: 0x10 gives 16, 0xF0 gives -16.
        byte bLength = suffix[OFFSET_BLENGTH];
        return bLength;
    }

    /**
     * @return DFU file signature
     */
    public byte[] ucDfuSignature() {
        byte[] ucDfuSignature = new byte[SIZE_OF_UCDFUSIGNATURE];
        // Signature bytes come out in descending offset order 10, 9, 8.
        ucDfuSignature[0] = suffix[OFFSET_UCDFUSIGNATURE1];
        ucDfuSignature[1] = suffix[OFFSET_UCDFUSIGNATURE2];
        ucDfuSignature[2] = suffix[OFFSET_UCDFUSIGNATURE3];
        return ucDfuSignature;
    }

    /**
     * @return DFU version
     */
    public int bcdDFU() {
        int bcdDFU = DfuxUtil.toInt(suffix[OFFSET_BCDDFU1], suffix[OFFSET_BCDDFU2]);
        return bcdDFU;
    }

    /**
     * @return USB Vendor ID
     */
    public int idVendor() {
        // Offset 5 is the high byte: 0x12 at offset 5 and 0x34 at offset 4 give 0x1234.
        int idVendor = DfuxUtil.toInt(suffix[OFFSET_IDVENDOR1], suffix[OFFSET_IDVENDOR2]);
        return idVendor;
    }

    /**
     * @return USB Product ID
     */
    public int idProduct() {
        int idProduct = DfuxUtil.toInt(suffix[OFFSET_IDPRODUCT1], suffix[OFFSET_IDPRODUCT2]);
        return idProduct;
    }

    /**
     * @return device release number
     */
    public int bcdDevice() {
        int bcdDevice = DfuxUtil.toInt(suffix[OFFSET_BCDDEVICE1], suffix[OFFSET_BCDDEVICE2]);
        return bcdDevice;
    }
}
