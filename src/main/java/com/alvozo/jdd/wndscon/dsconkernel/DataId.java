/*
 * Gives integer data identifiers names as int constants, plus four char constants, and turns an
 * identifier back into the name of its constant as text. Most ids fall into blocks spaced 0x1000
 * apart: the high bits pick a group sharing a name prefix, and the low bits count up inside the
 * group from 0 or 1. Some blocks hold smaller sub-blocks stepped by 0x100. The class keeps no
 * state and cannot be instantiated, so callers use the constants and the static toString directly.
 * Every toString result is a string literal or a concatenation, so it never returns null.
 */
package com.alvozo.jdd.wndscon.dsconkernel;

/**
 * Declared final and given only a private constructor, so the class cannot be subclassed or
 * instantiated from outside and serves only as a holder for its static members.
 */
public final class DataId {

    /**
     * These four are char values '0' to '3', not ids in the int numbering. Passed to toString(int)
     * they widen to their character codes 48 to 51, so DS_CHD_TYPE_V2X comes back as "Unknown
     * dataId (30)".
     */
    public static final char DS_CHD_TYPE_V2X = '0';
    public static final char DS_CHD_TYPE_V2XU = '1';
    public static final char DS_CHD_TYPE_V2CU = '2';
    public static final char DS_CHD_TYPE_ICT3S5 = '3';
    /**
     * The first group runs without gaps from 0 to 14 (0x0 to 0xE). Zero is therefore a real id,
     * and toString(0) returns "DS_CNG_DISP_CASH_IN", not the unknown text.
     */
    public static final int DS_CNG_DISP_CASH_IN = 0;
    public static final int DS_CNG_TRANSPORT_CASH_IN = 1;
    public static final int DS_CNG_TRANSPORT_CANCEL = 2;
    public static final int DS_CNG_DISP_STANDARD = 3;
    public static final int DS_CNG_DISP_COLL_TRAY = 4;
    public static final int DS_CNG_TRANSPORT_CASH_OUT = 5;
    public static final int DS_CNG_DEVICE_STATUS = 6;
    public static final int DS_CNG_ESCROW_STATUS = 7;
    public static final int DS_CNG_HARDWARE_STATUS = 8;
    public static final int DS_CNG_RECOVER_STATUS = 9;
    public static final int DS_CNG_HARDWARE_STATUS_OLD = 10;
    public static final int DS_CNG_COMPONENT_STATUS = 11;
    public static final int DS_CNG_FIRMWARE_STATUS = 12;
    public static final int DS_CNG_SHUTTER_OPEN = 13;
    public static final int DS_CNG_SHUTTER_CLOSE = 14;
    /**
     * Block 0x1000 runs from 4096 to 4111, that is 0x1000 to 0x100F. A new id in a group should
     * stay below the next block's base, here 0x2000, or it would collide with that group.
     */
    public static final int DS_EBH_CASH_OUT_START = 4096;
    public static final int DS_EBH_CASH_OUT_END = 4097;
    public static final int DS_EBH_CASH_IN_START = 4098;
    public static final int DS_EBH_CASH_IN_END = 4099;
    public static final int DS_EBH_TRANSPORT_CASH_IN = 4100;
    public static final int DS_EBH_OPERATING_START = 4101;
    public static final int DS_EBH_OPERATING_END = 4102;
    public static final int DS_EBH_OPERATOR_EVENT = 4103;
    public static final int DS_EBH_SCAN_RESULT = 4104;
    public static final int DS_EBH_DEVICE_STATUS = 4105;
    public static final int DS_EBH_COMPLETE_STATUS = 4106;
    public static final int DS_EBH_TRANSPORT_RETRACT = 4107;
    public static final int DS_EBH_TRANSPORT_REJECT = 4108;
    public static final int DS_EBH_RESET = 4109;
    public static final int DS_EBH_SHUTTER_OPEN = 4110;
    public static final int DS_EBH_SHUTTER_CLOSE = 4111;
    /**
     * This group starts at 0x2001 (8193), not at its base 0x2000, and runs up to 0x2006.
     */
    public static final int DS_CCDM_SCAN_RESULT = 8193;
    public static final int DS_CCDM_DEVICE_STATUS = 8194;
    public static final int DS_CCDM_COMPONENT_STATUS = 8195;
    public static final int DS_CCDM_TRANSPORT = 8196;
    public static final int DS_CCDM_SCAN_START = 8197;
    public static final int DS_CCDM_SCAN_END = 8198;
    /**
     * Block 0x3000 runs from 12288 to 12293 (0x3000 to 0x3005). Block 0x4000 that follows holds a
     * single id.
     */
    public static final int DS_SEL_DEVICE_STATUS = 12288;
    public static final int DS_SEL_FRONT_DOOR_STATUS = 12289;
    public static final int DS_SEL_COINTRANSPORT_STATUS_DEVICE = 12290;
    public static final int DS_SEL_GAS_SENSOR_STATUS = 12291;
    public static final int DS_SEL_IDCU_TRAY_STATUS = 12292;
    public static final int DS_SEL_PRT_TRAY_STATUS = 12293;
    public static final int DS_SEV4_DEVICE_STATUS = 16384;
    /**
     * Block 0x5000 holds offsets 0 to 4 and block 0x6000 holds offsets 0 and 1.
     */
    public static final int DS_CIN_PAY = 20480;
    public static final int DS_CIN_RESULT = 20481;
    public static final int DS_CIN_STORE = 20482;
    public static final int DS_CIN_DEVICE_STATUS = 20483;
    public static final int DS_CIN_RESULT_REJECT = 20484;
    public static final int DS_COUT_PAY = 24576;
    public static final int DS_COUT_DEVICE_STATUS = 24577;
    /**
     * Block 0x7000 runs from 28672 to 28677 (0x7000 to 0x7005).
     */
    public static final int DS_V4_DISP_STANDARD = 28672;
    public static final int DS_V4_DISP_COLL_TRAY = 28673;
    public static final int DS_V4_TRANSPORT_CASH_OUT = 28674;
    public static final int DS_V4_DEVICE_STATUS = 28675;
    public static final int DS_V4_COMPONENT_STATUS = 28676;
    public static final int DS_V4_FIRMWARE_STATUS = 28677;
    /**
     * Four blocks, 0x8000, 0x9000, 0xA000 and 0xB000, share one layout: device status at offset 0,
     * sensor status at offset 1 and error at offset 2. For example 0xA000 + 2 = 40962.
     */
    public static final int DS_TP06_STATUS_DEVICE = 32768;
    public static final int DS_TP06_STATUS_SENSOR = 32769;
    public static final int DS_TP06_STATUS_ERROR = 32770;
    public static final int DS_TP07_STATUS_DEVICE = 36864;
    public static final int DS_TP07_STATUS_SENSOR = 36865;
    public static final int DS_TP07_STATUS_ERROR = 36866;
    public static final int DS_NP06_STATUS_DEVICE = 40960;
    public static final int DS_NP06_STATUS_SENSOR = 40961;
    public static final int DS_NP06_STATUS_ERROR = 40962;
    public static final int DS_NP07_STATUS_DEVICE = 45056;
    public static final int DS_NP07_STATUS_SENSOR = 45057;
    public static final int DS_NP07_STATUS_ERROR = 45058;
    /**
     * Block 0xC000 is split into sub-blocks stepped by 0x100: 49152 = 0xC000, 49408 = 0xC100 and
     * 49664 = 0xC200. Each sub-block holds one id.
     */
    public static final int DS_TP05_STATUS_DEVICE = 49152;
    public static final int DS_TP20_STATUS_DEVICE = 49408;
    public static final int DS_TP13_STATUS_DEVICE = 49664;
    /**
     * Block 0xD000 mixes DS_ and SEC_ names in one unbroken run from 0xD000 to 0xD010. The prefix
     * does not change the numbering, so a new id must take a value not already used by either
     * prefix.
     */
    public static final int DS_CHD_STATUS_TRANSPORT = 53248;
    public static final int SEC_CHD_ENTRY_START_STATUS = 53249;
    public static final int SEC_CHD_ENTRY_STOP_STATUS = 53250;
    public static final int SEC_CHD_EJECT_START_STATUS = 53251;
    public static final int SEC_CHD_EJECT_STOP_STATUS = 53252;
    public static final int SEC_CHD_RETRIEVE_START_STATUS = 53253;
    public static final int SEC_CHD_RETRIEVE_STOP_STATUS = 53254;
    public static final int SEC_CHD_REJECT_START_STATUS = 53255;
    public static final int SEC_CHD_REJECT_STOP_STATUS = 53256;
    public static final int SEC_CHD_REMOVE_START_STATUS = 53257;
    public static final int SEC_CHD_REMOVE_STOP_STATUS = 53258;
    public static final int SEC_CHD_UNIT_STATUS = 53259;
    public static final int SEC_CHD_SENSOR_STATUS = 53260;
    public static final int SEC_CHD_INIT_START_STATUS = 53261;
    public static final int SEC_CHD_INIT_STOP_STATUS = 53262;
    public static final int SEC_CHD_ENTRY_STOP_TIMEOUT_STATUS = 53263;
    /**
     * 53264 is 0xD010, the next value after the timeout id 0xD00F.
     */
    public static final int DS_CHD_STATUS_ERROR = 53264;
    /**
     * Block 0xE000 runs from 57344 to 57346 (0xE000 to 0xE002).
     */
    public static final int DS_PMXX_STATUS = 57344;
    public static final int DS_PMXX_PBM_STATUS = 57345;
    public static final int DS_PMXX_TYPE = 57346;
    /**
     * Block 0xF000 holds one error id and seven SEC_ event ids, 0xF000 to 0xF007. Its sub-block at
     * 0xF100 (61696) holds one more id.
     */
    public static final int DS_PIN_ERROR_CODE = 61440;
    public static final int SEC_PIN_KEY_EVENTS = 61441;
    public static final int SEC_EDM_PIN_START_STATUS = 61442;
    public static final int SEC_EDM_PIN_CANCEL_STATUS = 61443;
    public static final int SEC_EDM_PIN_END_STATUS = 61444;
    public static final int SEC_EDM_SECURE_ALARM_STATUS = 61445;
    public static final int SEC_EDM_REMOVAL_SWITCH_STATUS = 61446;
    public static final int SEC_EDM_SERIAL_STATUS = 61447;
    public static final int DS_PINJ_EPP_STATUS = 61696;
    /**
     * From here on values pass 65535, so these ids do not fit in a char or a 16-bit short. That is
     * why ids are handled as int. 65536 is 0x10000 and 65792 is 0x10100, a 0x100 sub-block.
     */
    public static final int DS_JAVA_CIN_TRANSACTION = 65536;
    public static final int DS_JAVA_COUT_TRANSACTION = 65792;
    /**
     * Block 0x11000 follows the same split: 69632 = 0x11000 and 69888 = 0x11100.
     */
    public static final int DS_R89X_STERROR_CODE = 69632;
    public static final int DS_R89X_STATUS_DEVICE = 69888;
    /**
     * Blocks 0x12000 through 0x15000 each use offsets 0 and 1. For example 81920 = 0x14000 and
     * 81921 = 0x14001.
     */
    public static final int DS_ASKIM_2_STATUS = 73728;
    public static final int DS_ASKIM_2_ERROR = 73729;
    public static final int DS_MS954_STATUS = 77824;
    public static final int DS_MS954_READ = 77825;
    public static final int DS_IS4920_STATUS = 81920;
    public static final int DS_IS4920_READ = 81921;
    public static final int DS_MS804_STATUS = 86016;
    public static final int DS_MS804_READ = 86017;
    /**
     * Block 0x16000 holds offsets 0 to 2. Blocks 0x17000, 0x18000 and 0x19000 that follow hold
     * one, three and two ids.
     */
    public static final int DS_PUXX_STATUS = 90112;
    public static final int DS_PUXX_PBM_STATUS = 90113;
    public static final int DS_PUXX_PUH_STATUS = 90114;
    public static final int DS_EDU281_STATUS = 94208;
    public static final int DS_BSC_STERROR_CODE = 98304;
    public static final int DS_BSC_STATUS_DEVICE = 98305;
    public static final int DS_BSC_IMAGE_SCAN = 98306;
    public static final int DS_OSI_DIAG_START = 102400;
    public static final int DS_OSI_DIAG_STOP = 102401;
    /**
     * The numbering jumps from 0x19000 (102400) to 0x20000 (131072). No constant here uses the
     * blocks 0x1A000 to 0x1F000 between them.
     */
    public static final int DS_DEU_STATUS = 131072;
    public static final int DS_DEU_STATUS_EX = 131073;
    /**
     * Block 0x21000 holds three shutter ids at offsets 0 to 2.
     */
    public static final int DS_RM3_SHUTTER_OPENED = 135168;
    public static final int DS_RM3_SHUTTER_CLOSED = 135169;
    public static final int DS_RM3_SHUTTER_FORCED_OPEN = 135170;
    /**
     * Blocks 0x22000 to 0x27000 each start at offset 0. Block 0x25000 holds offsets 0 to 2 and
     * block 0x26000 holds offsets 0 and 1.
     */
    public static final int DS_TP24_STATUS_DEVICE = 139264;
    public static final int DS_TH21_STATUS_DEVICE = 143360;
    public static final int DS_DSC_STATUS = 147456;
    public static final int DS_CCR_DEVICE_STATUS = 151552;
    public static final int DS_CCR_PAYIN = 151553;
    public static final int DS_CCR_PAYOUT = 151554;
    public static final int DS_ED40_STATUS = 155648;
    public static final int DS_ED40_READ = 155649;
    public static final int DS_TP27_STATUS_DEVICE = 159744;
    /**
     * 1048575 is 0xFFFFF, the largest value that fits in 20 bits, and 1048574 is 0xFFFFE. They sit
     * far above the highest device block, 0x27000, leaving 0x28000 to 0xFE000 free for new groups.
     * They are declared in descending order.
     */
    public static final int DS_CONTROL_MESSAGE_KERNEL_SHUTDOWN = 1048575;
    public static final int DS_CONTROL_MESSAGE_RESET_HISTORY = 1048574;

    /**
     * Private constructor with an empty body. Its only effect is to stop code outside the class
     * from creating instances.
     */
    private DataId() {}

    /**
     * Looks up the id in a switch whose case labels are the int constants above and returns the
     * matching constant's name as a literal. The literal is typed separately from the constant, so
     * renaming a constant leaves the old text here until the case is edited too. Each result is a
     * string literal or a concatenation, so the method never returns null.
     */
    public static String toString(int dataId) {
        // Case labels must be compile-time constants with distinct values. If a new constant
        // shares a value with an existing one, adding it as a case stops the switch from
        // compiling. The order of the cases has no effect on which one matches.
        switch (dataId) {
            case DataId.DS_CNG_DISP_CASH_IN:
                return "DS_CNG_DISP_CASH_IN";
            case DataId.DS_CNG_TRANSPORT_CASH_IN:
                return "DS_CNG_TRANSPORT_CASH_IN";
            case DataId.DS_CNG_TRANSPORT_CANCEL:
                return "DS_CNG_TRANSPORT_CANCEL";
            case DataId.DS_CNG_DISP_STANDARD:
                return "DS_CNG_DISP_STANDARD";
            case DataId.DS_CNG_DISP_COLL_TRAY:
                return "DS_CNG_DISP_COLL_TRAY";
            case DataId.DS_CNG_TRANSPORT_CASH_OUT:
                return "DS_CNG_TRANSPORT_CASH_OUT";
            case DataId.DS_CNG_DEVICE_STATUS:
                return "DS_CNG_DEVICE_STATUS";
            case DataId.DS_CNG_ESCROW_STATUS:
                return "DS_CNG_ESCROW_STATUS";
            case DataId.DS_CNG_HARDWARE_STATUS:
                return "DS_CNG_HARDWARE_STATUS";
            case DataId.DS_CNG_RECOVER_STATUS:
                return "DS_CNG_RECOVER_STATUS";
            case DataId.DS_CNG_HARDWARE_STATUS_OLD:
                return "DS_CNG_HARDWARE_STATUS_OLD";
            case DataId.DS_CNG_COMPONENT_STATUS:
                return "DS_CNG_COMPONENT_STATUS";
            case DataId.DS_CNG_FIRMWARE_STATUS:
                return "DS_CNG_FIRMWARE_STATUS";
            case DataId.DS_CNG_SHUTTER_OPEN:
                return "DS_CNG_SHUTTER_OPEN";
            case DataId.DS_CNG_SHUTTER_CLOSE:
                return "DS_CNG_SHUTTER_CLOSE";
            // The cases broadly follow the declaration blocks, starting here with block 0x1000. A
            // new constant needs its own case here, or it is reported through the default branch.
            case DataId.DS_EBH_CASH_OUT_START:
                return "DS_EBH_CASH_OUT_START";
            case DataId.DS_EBH_CASH_OUT_END:
                return "DS_EBH_CASH_OUT_END";
            case DataId.DS_EBH_CASH_IN_START:
                return "DS_EBH_CASH_IN_START";
            case DataId.DS_EBH_CASH_IN_END:
                return "DS_EBH_CASH_IN_END";
            case DataId.DS_EBH_TRANSPORT_CASH_IN:
                return "DS_EBH_TRANSPORT_CASH_IN";
            case DataId.DS_EBH_OPERATING_START:
                return "DS_EBH_OPERATING_START";
            case DataId.DS_EBH_OPERATING_END:
                return "DS_EBH_OPERATING_END";
            case DataId.DS_EBH_OPERATOR_EVENT:
                return "DS_EBH_OPERATOR_EVENT";
            case DataId.DS_EBH_SCAN_RESULT:
                return "DS_EBH_SCAN_RESULT";
            case DataId.DS_EBH_DEVICE_STATUS:
                return "DS_EBH_DEVICE_STATUS";
            case DataId.DS_EBH_COMPLETE_STATUS:
                return "DS_EBH_COMPLETE_STATUS";
            case DataId.DS_EBH_TRANSPORT_RETRACT:
                return "DS_EBH_TRANSPORT_RETRACT";
            case DataId.DS_EBH_TRANSPORT_REJECT:
                return "DS_EBH_TRANSPORT_REJECT";
            case DataId.DS_EBH_RESET:
                return "DS_EBH_RESET";
            case DataId.DS_EBH_SHUTTER_OPEN:
                return "DS_EBH_SHUTTER_OPEN";
            case DataId.DS_EBH_SHUTTER_CLOSE:
                return "DS_EBH_SHUTTER_CLOSE";
            case DataId.DS_CCDM_SCAN_RESULT:
                return "DS_CCDM_SCAN_RESULT";
            case DataId.DS_CCDM_DEVICE_STATUS:
                return "DS_CCDM_DEVICE_STATUS";
            case DataId.DS_CCDM_COMPONENT_STATUS:
                return "DS_CCDM_COMPONENT_STATUS";
            case DataId.DS_CCDM_TRANSPORT:
                return "DS_CCDM_TRANSPORT";
            case DataId.DS_CCDM_SCAN_START:
                return "DS_CCDM_SCAN_START";
            case DataId.DS_CCDM_SCAN_END:
                return "DS_CCDM_SCAN_END";
            case DataId.DS_SEL_DEVICE_STATUS:
                return "DS_SEL_DEVICE_STATUS";
            case DataId.DS_SEL_FRONT_DOOR_STATUS:
                return "DS_SEL_FRONT_DOOR_STATUS";
            case DataId.DS_SEV4_DEVICE_STATUS:
                return "DS_SEV4_DEVICE_STATUS";
            case DataId.DS_CIN_PAY:
                return "DS_CIN_PAY";
            case DataId.DS_CIN_RESULT:
                return "DS_CIN_RESULT";
            case DataId.DS_CIN_STORE:
                return "DS_CIN_STORE";
            case DataId.DS_CIN_DEVICE_STATUS:
                return "DS_CIN_DEVICE_STATUS";
            case DataId.DS_CIN_RESULT_REJECT:
                return "DS_CIN_RESULT_REJECT";
            case DataId.DS_COUT_PAY:
                return "DS_COUT_PAY";
            case DataId.DS_COUT_DEVICE_STATUS:
                return "DS_COUT_DEVICE_STATUS";
            case DataId.DS_V4_DISP_STANDARD:
                return "DS_V4_DISP_STANDARD";
            case DataId.DS_V4_DISP_COLL_TRAY:
                return "DS_V4_DISP_COLL_TRAY";
            case DataId.DS_V4_TRANSPORT_CASH_OUT:
                return "DS_V4_TRANSPORT_CASH_OUT";
            case DataId.DS_V4_DEVICE_STATUS:
                return "DS_V4_DEVICE_STATUS";
            case DataId.DS_V4_COMPONENT_STATUS:
                return "DS_V4_COMPONENT_STATUS";
            case DataId.DS_V4_FIRMWARE_STATUS:
                return "DS_V4_FIRMWARE_STATUS";
            // The three-id layout of blocks 0x8000 to 0xB000 repeats in these cases, device,
            // sensor and error for each.
            case DataId.DS_TP06_STATUS_DEVICE:
                return "DS_TP06_STATUS_DEVICE";
            case DataId.DS_TP06_STATUS_SENSOR:
                return "DS_TP06_STATUS_SENSOR";
            case DataId.DS_TP06_STATUS_ERROR:
                return "DS_TP06_STATUS_ERROR";
            case DataId.DS_TP07_STATUS_DEVICE:
                return "DS_TP07_STATUS_DEVICE";
            case DataId.DS_TP07_STATUS_SENSOR:
                return "DS_TP07_STATUS_SENSOR";
            case DataId.DS_TP07_STATUS_ERROR:
                return "DS_TP07_STATUS_ERROR";
            case DataId.DS_NP06_STATUS_DEVICE:
                return "DS_NP06_STATUS_DEVICE";
            case DataId.DS_NP06_STATUS_SENSOR:
                return "DS_NP06_STATUS_SENSOR";
            case DataId.DS_NP06_STATUS_ERROR:
                return "DS_NP06_STATUS_ERROR";
            case DataId.DS_NP07_STATUS_DEVICE:
                return "DS_NP07_STATUS_DEVICE";
            case DataId.DS_NP07_STATUS_SENSOR:
                return "DS_NP07_STATUS_SENSOR";
            case DataId.DS_NP07_STATUS_ERROR:
                return "DS_NP07_STATUS_ERROR";
            case DataId.DS_TP05_STATUS_DEVICE:
                return "DS_TP05_STATUS_DEVICE";
            case DataId.DS_TP20_STATUS_DEVICE:
                return "DS_TP20_STATUS_DEVICE";
            case DataId.DS_TP13_STATUS_DEVICE:
                return "DS_TP13_STATUS_DEVICE";
            // Both DS_ and SEC_ names of block 0xD000 are matched in this run. Each case returns
            // the name with its own prefix.
            case DataId.DS_CHD_STATUS_TRANSPORT:
                return "DS_CHD_STATUS_TRANSPORT";
            case DataId.SEC_CHD_ENTRY_START_STATUS:
                return "SEC_CHD_ENTRY_START_STATUS";
            case DataId.SEC_CHD_ENTRY_STOP_STATUS:
                return "SEC_CHD_ENTRY_STOP_STATUS";
            case DataId.SEC_CHD_EJECT_START_STATUS:
                return "SEC_CHD_EJECT_START_STATUS";
            case DataId.SEC_CHD_EJECT_STOP_STATUS:
                return "SEC_CHD_EJECT_STOP_STATUS";
            case DataId.SEC_CHD_RETRIEVE_START_STATUS:
                return "SEC_CHD_RETRIEVE_START_STATUS";
            case DataId.SEC_CHD_RETRIEVE_STOP_STATUS:
                return "SEC_CHD_RETRIEVE_STOP_STATUS";
            case DataId.SEC_CHD_REJECT_START_STATUS:
                return "SEC_CHD_REJECT_START_STATUS";
            case DataId.SEC_CHD_REJECT_STOP_STATUS:
                return "SEC_CHD_REJECT_STOP_STATUS";
            case DataId.SEC_CHD_REMOVE_START_STATUS:
                return "SEC_CHD_REMOVE_START_STATUS";
            case DataId.SEC_CHD_REMOVE_STOP_STATUS:
                return "SEC_CHD_REMOVE_STOP_STATUS";
            case DataId.SEC_CHD_UNIT_STATUS:
                return "SEC_CHD_UNIT_STATUS";
            case DataId.SEC_CHD_SENSOR_STATUS:
                return "SEC_CHD_SENSOR_STATUS";
            case DataId.SEC_CHD_INIT_START_STATUS:
                return "SEC_CHD_INIT_START_STATUS";
            case DataId.SEC_CHD_INIT_STOP_STATUS:
                return "SEC_CHD_INIT_STOP_STATUS";
            case DataId.SEC_CHD_ENTRY_STOP_TIMEOUT_STATUS:
                return "SEC_CHD_ENTRY_STOP_TIMEOUT_STATUS";
            case DataId.DS_PMXX_STATUS:
                return "DS_PMXX_STATUS";
            case DataId.DS_PMXX_PBM_STATUS:
                return "DS_PMXX_PBM_STATUS";
            case DataId.DS_PMXX_TYPE:
                return "DS_PMXX_TYPE";
            case DataId.DS_PIN_ERROR_CODE:
                return "DS_PIN_ERROR_CODE";
            case DataId.SEC_PIN_KEY_EVENTS:
                return "SEC_PIN_KEY_EVENTS";
            case DataId.SEC_EDM_PIN_START_STATUS:
                return "SEC_EDM_PIN_START_STATUS";
            case DataId.SEC_EDM_PIN_CANCEL_STATUS:
                return "SEC_EDM_PIN_CANCEL_STATUS";
            case DataId.SEC_EDM_PIN_END_STATUS:
                return "SEC_EDM_PIN_END_STATUS";
            case DataId.SEC_EDM_SECURE_ALARM_STATUS:
                return "SEC_EDM_SECURE_ALARM_STATUS";
            case DataId.SEC_EDM_REMOVAL_SWITCH_STATUS:
                return "SEC_EDM_REMOVAL_SWITCH_STATUS";
            case DataId.SEC_EDM_SERIAL_STATUS:
                return "SEC_EDM_SERIAL_STATUS";
            case DataId.DS_PINJ_EPP_STATUS:
                return "DS_PINJ_EPP_STATUS";
            // The ids above 0xFFFF are matched like the smaller ones. The switch works on the full
            // int value, with no masking of high bits.
            case DataId.DS_JAVA_CIN_TRANSACTION:
                return "DS_JAVA_CIN_TRANSACTION";
            case DataId.DS_JAVA_COUT_TRANSACTION:
                return "DS_JAVA_COUT_TRANSACTION";
            case DataId.DS_R89X_STERROR_CODE:
                return "DS_R89X_STERROR_CODE";
            case DataId.DS_R89X_STATUS_DEVICE:
                return "DS_R89X_STATUS_DEVICE";
            case DataId.DS_ASKIM_2_STATUS:
                return "DS_ASKIM_2_STATUS";
            case DataId.DS_MS954_STATUS:
                return "DS_MS954_STATUS";
            case DataId.DS_MS954_READ:
                return "DS_MS954_READ";
            case DataId.DS_IS4920_STATUS:
                return "DS_IS4920_STATUS";
            case DataId.DS_IS4920_READ:
                return "DS_IS4920_READ";
            case DataId.DS_MS804_STATUS:
                return "DS_MS804_STATUS";
            case DataId.DS_MS804_READ:
                return "DS_MS804_READ";
            case DataId.DS_PUXX_STATUS:
                return "DS_PUXX_STATUS";
            case DataId.DS_PUXX_PBM_STATUS:
                return "DS_PUXX_PBM_STATUS";
            case DataId.DS_PUXX_PUH_STATUS:
                return "DS_PUXX_PUH_STATUS";
            case DataId.DS_EDU281_STATUS:
                return "DS_EDU281_STATUS";
            case DataId.DS_BSC_STERROR_CODE:
                return "DS_BSC_STERROR_CODE";
            case DataId.DS_BSC_STATUS_DEVICE:
                return "DS_BSC_STATUS_DEVICE";
            case DataId.DS_BSC_IMAGE_SCAN:
                return "DS_BSC_IMAGE_SCAN";
            case DataId.DS_OSI_DIAG_START:
                return "DS_OSI_DIAG_START";
            case DataId.DS_OSI_DIAG_STOP:
                return "DS_OSI_DIAG_STOP";
            case DataId.DS_RM3_SHUTTER_OPENED:
                return "DS_RM3_SHUTTER_OPENED";
            case DataId.DS_RM3_SHUTTER_CLOSED:
                return "DS_RM3_SHUTTER_CLOSED";
            case DataId.DS_RM3_SHUTTER_FORCED_OPEN:
                return "DS_RM3_SHUTTER_FORCED_OPEN";
            // This control-message case sits between two device blocks. Because each label has its
            // own value, its position does not change what toString returns for it.
            case DataId.DS_CONTROL_MESSAGE_RESET_HISTORY:
                return "DS_CONTROL_MESSAGE_RESET_HISTORY";
            case DataId.DS_CCR_DEVICE_STATUS:
                return "DS_CCR_DEVICE_STATUS";
            case DataId.DS_CCR_PAYIN:
                return "DS_CCR_PAYIN";
            case DataId.DS_CCR_PAYOUT:
                return "DS_CCR_PAYOUT";
            case DataId.DS_ED40_STATUS:
                return "DS_ED40_STATUS";
            case DataId.DS_ED40_READ:
                return "DS_ED40_READ";
            case DataId.DS_TP27_STATUS_DEVICE:
                return "DS_TP27_STATUS_DEVICE";
            // 1048575 (0xFFFFF) gets its name here, like any other id with a case.
            case DataId.DS_CONTROL_MESSAGE_KERNEL_SHUTDOWN:
                return "DS_CONTROL_MESSAGE_KERNEL_SHUTDOWN";
            // Any int without a matching case lands here, including negative values.
            default:
                // Integer.toHexString gives lowercase digits with no 0x prefix and no zero
                // padding, and writes a negative value as its 32-bit two's complement. For example
                // 65537 gives "Unknown dataId (10001)", 255 gives "Unknown dataId (ff)" and -1
                // gives "Unknown dataId (ffffffff)".
                return "Unknown dataId (" + Integer.toHexString(dataId) + ")";
        }
    }
}
