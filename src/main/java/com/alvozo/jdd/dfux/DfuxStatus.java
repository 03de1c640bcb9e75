/*
 * Holds the six-byte reply to a DFU GetStatus request and decodes it. The caller fills the array
 * from getStatusBuf, whose size bufLength reports, and the accessors then read status code, a
 * three-byte poll timeout, state and string index from fixed offsets. The two ToString methods map
 * status and state codes to names for toString.
 */
package com.alvozo.jdd.dfux;

/**
 * DFU GetStatus() response.
 */
public class DfuxStatus {

    private static final int OFFSET_BSTATUS = 0;
    private static final int OFFSET_BWPOLLTIMEOUT_HI = 1;
    private static final int OFFSET_BWPOLLTIMEOUT_MI = 2;
    private static final int OFFSET_BWPOLLTIMEOUT_LO = 3;
    private static final int OFFSET_BSTATE = 4;
    private static final int OFFSET_ISTRING = 5;
    private static final int DFU_SIZE_OF_STATUS = 6;

    private final byte[] status;

    DfuxStatus() {
        this.status = new byte[DFU_SIZE_OF_STATUS];
    }

    byte[] getStatusBuf() {
        // Returns the backing array itself, so bytes written into it are what the accessors read.
        return status;
    }

    int bufLength() {
        return DFU_SIZE_OF_STATUS;
    }

    /**
     * @return DFU_OK or error code reported in device status
     */
    byte bStatus() {
        return status[OFFSET_BSTATUS];
    }

    /**
     * @return device specific poll timeout
     */
    int bwPollTimeout() {
        // Offset 3 is the most significant byte and offset 1 the least: bytes 1..3 = 0x10, 0x27,
        // 0x00 give 0x002710 = 10000. The top byte is fixed at zero, so the result is never
        // negative.
        int bwPollTimeout = DfuxUtil.toInt(
                (byte) 0,
                status[OFFSET_BWPOLLTIMEOUT_LO],
                status[OFFSET_BWPOLLTIMEOUT_MI],
                status[OFFSET_BWPOLLTIMEOUT_HI]);

        return bwPollTimeout;
    }

    /**
     * @return DFU state
     */
    byte bState() {
        return status[OFFSET_BSTATE];
    }

    /**
     * @return index of the status description
     */
    byte iString() {
        return status[OFFSET_ISTRING];
    }

    /**
     * @return string representation of this status
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("bStatus :       ").append(0xFF & bStatus()).append(" - ").append(bStatusToString()).append("\n")
                .append("bwPollTimeout : ").append(bwPollTimeout()).append("\n")
                .append("bState :        ").append(0xFF & bState()).append(" - ").append(bStateToString()).append("\n")
                .append("iString :       ").append(0xFF & iString()).append("\n")
                .toString();
    }

    String bStatusToString() {
        // The switch is on the signed byte, so values from 0x80 up arrive negative.
        switch (bStatus()) {
            case 0x00:
                return "ok";
            case 0x01:
                return "DFU_STATUS_ERR_TARGET";
            case 0x02:
                return "DFU_STATUS_ERR_FILE";
            case 0x03:
                return "DFU_STATUS_ERR_WRITE";
            case 0x04:
                return "DFU_STATUS_ERR_ERASE";
            case 0x05:
                return "DFU_STATUS_ERR_CHECK_ERASED";
            case 0x06:
                return "DFU_STATUS_ERR_PROG";
            case 0x07:
                return "DFU_STATUS_ERR_VERIFY";
            case 0x08:
                return "DFU_STATUS_ERR_ADDRESS";
            case 0x09:
                return "DFU_STATUS_ERR_NOTDONE";
            case 0x0A:
                return "DFU_STATUS_ERR_FIRMWARE";
            case 0x0B:
                return "DFU_STATUS_ERR_VENDOR";
            case 0x0C:
                return "DFU_STATUS_ERR_USER";
            case 0x0D:
                return "DFU_STATUS_ERR_POR";
            case 0x0E:
                return "DFU_STATUS_ERR_UNKNOWN";
            case 0x0F:
                return "DFU_STATUS_ERR_STALLEDPKT";
            // The cast is needed because 128 is not a valid byte case label; (byte) 0x80 is -128,
            // matching the signed value.
            case (byte) 0x80:
                return "DFU_STATUS_ERR_NOTPROFED";
            default:
                return "unknown";
        }
    }

    String bStateToString() {
        // All labels are small positive ints; any byte from 0x80 up is negative here and falls to
        // unknown.
        switch (bState()) {
            case 0:
                return "APP_IDLE";
            case 1:
                return "APP_DETACH";
            case 2:
                return "DFU_IDLE";
            case 3:
                return "DFU_DNLOAD_SYNC";
            case 4:
                return "DFU_DN_BUSY";
            case 5:
                return "DFU_DNLOAD_IDLE";
            case 6:
                return "DFU_MANIFEST_SYNC";
            case 7:
                return "DFU_MANIFEST";
            case 8:
                return "DFU_MANIFEST_WAIT_RESET";
            case 9:
                return "DFU_UPLOAD_IDLE";
            case 10:
                return "DFU_ERROR";
            case 100:
                return "DFUX_MANIFEST_WAIT_RESET";
            default:
                return "unknown";
        }
    }
}
