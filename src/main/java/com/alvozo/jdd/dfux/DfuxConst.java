/*
 * Numeric constants for the DFU and DFU-Xtended protocol: request codes, device states, status
 * error codes, descriptor and class values, and limits that Dfux uses when polling.
 */
package com.alvozo.jdd.dfux;

/**
 * The {@code DfuxConst} defines all constants needed in the DFU-Xtended-Api.
 * 
 *
 */
public final class DfuxConst
{

    /**
     * A private constructor, so the class only holds constants.
     */
    private DfuxConst()
    {}

    public static final int INVALID_VID = 0xFFFF;

    public static final int DFU_SPEC_VERSION = 0x0100;
    public static final int OFFSET_PRODUCT_ID_DFU = 0x8000;
    public static final int DFU_DETACH_TIMEOUT = 100;
    public static final int MAX_MANIFESTATION_RETRY = 50;
    /**
     * Scaled in Dfux.downloadFile by factorBwPollTimeout to give the maximum number of busy polls.
     */
    public static final byte BUSY_COUNT = 50;

    // ---------------------------------------------------------

    public static final byte DESCRIPTOR_TYPE_DFU_FUNCTIONAL = 0x21;
    /**
     * Stored as signed bytes, so -2 and -1 are the byte values 0xFE and 0xFF.
     */
    public static final byte DEVICE_CLASS_DFU = -2; //0xFE;
    public static final byte DEVICE_CLASS_DFUX = -1; //0xFF;
    public static final byte DEVICE_SUBCLASS_DFUX = 0x01;

    // ---------------------------------------------------------

    public static final byte DFU_DETACH = 0;
    public static final byte DFU_DNLOAD = 1;
    public static final byte DFU_UPLOAD = 2;
    public static final byte DFU_GETSTATUS = 3;
    public static final byte DFU_CLRSTATUS = 4;
    public static final byte DFU_GETSTATE = 5;
    public static final byte DFU_ABORT = 6;
    /**
     * DFUX request codes reuse the values 0 to 2 of the DFU request codes above.
     */
    public static final byte DFUX_GETMODHDR = 0;
    public static final byte DFUX_START = 1;
    public static final byte DFUX_STOP = 2;

    // ---------------------------------------------------------

    public static final int APP_IDLE = 0;
    public static final int APP_DETACH = 1;
    public static final int DFU_IDLE = 2;
    public static final int DFU_DNLOAD_SYNC = 3;
    public static final int DFU_DN_BUSY = 4;
    public static final int DFU_DNLOAD_IDLE = 5;
    public static final int DFU_MANIFEST_SYNC = 6;
    public static final int DFU_MANIFEST = 7;
    public static final int DFU_MANIFEST_WAIT_RESET = 8;
    public static final int DFU_UPLOAD_IDLE = 9;
    public static final int DFU_ERROR = 10;
    /**
     * A vendor state outside the 0 to 10 range; downloadFile treats it as a request to reset the
     * device after the file.
     */
    public static final int DFUX_MANIFEST_WAIT_RESET = 100;

    // ---------------------------------------------------------

    public static final byte DFU_STATUS_ERR_TARGET = 1;
    public static final byte DFU_STATUS_ERR_FILE = 2;
    public static final byte DFU_STATUS_ERR_WRITE = 3;
    public static final byte DFU_STATUS_ERR_ERASE = 4;
    public static final byte DFU_STATUS_ERR_CHECK_ERASED = 5;
    public static final byte DFU_STATUS_ERR_PROG = 6;
    public static final byte DFU_STATUS_ERR_VERIFY = 7;
    public static final byte DFU_STATUS_ERR_ADDRESS = 8;
    public static final byte DFU_STATUS_ERR_NOTDONE = 9;
    public static final byte DFU_STATUS_ERR_FIRMWARE = 10;
    public static final byte DFU_STATUS_ERR_VENDOR = 11;
    public static final byte DFU_STATUS_ERR_USBR = 12;
    public static final byte DFU_STATUS_ERR_POR = 13;
    public static final byte DFU_STATUS_ERR_UNKNOWN = 14;
    public static final byte DFU_STATUS_ERR_STALLEDPKT = 15;

    /**
     * Casting 0x80 to a byte gives -128.
     */
    public static final byte DFU_STATUS_ERR_NOTPROOFED = (byte)0x80;
}
