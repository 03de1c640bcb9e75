/*
 * Gives every message id a distinct int constant and turns an id back into its constant's name for
 * readable output. The value's hex digits above the low three pick a family, and the low digits
 * pick the member within it. The constants are compile-time ints, so callers and the switch in
 * toString can use them as case labels. toString is the only behaviour and uses no other code
 * here; an id without a matching case comes back as a hex text instead of a name.
 */
package com.alvozo.jdd.wndscon.dsconkernel;

/**
 * Being final with only static members, it acts as a namespace: callers write MessageId.RM2_DOOR
 * or MessageId.toString(id).
 */
final public class MessageId {  // no public constructor

  /**
   * Every value declared here is distinct. If a new constant reused a value and both got a case in
   * toString, that switch would not compile, because Java rejects duplicate case labels.
   */
  public final static int RM2_TRANSACTION_CASH_OUT_START = 0x0001;
  public final static int RM2_TRANSACTION_CASH_OUT_END = 0x0002;
  public final static int RM2_TRANSACTION_CASH_IN_START = 0x0003;
  public final static int RM2_TRANSACTION_CASH_IN_STORING = 0x0004;
  public final static int RM2_TRANSACTION_CASH_IN_END = 0x0005;
  public final static int RM2_OPERATING_EVENT = 0x0006;
  public final static int RM2_MTC = 0x0007;
  public final static int RM2_SCANNED_NOTES = 0x0008;
  public final static int RM2_DOOR = 0x0009;
  public final static int RM2_OPERATING_END = 0x000a;
  public final static int RM2_TRANSACTION_RETRACT = 0x000b;
  public final static int RM2_TRANSACTION_REJECT = 0x000c;
  public final static int RM2_RESET = 0x000d;
  public final static int RM2_SHUTTER_OPEN = 0x000e;
  public final static int RM2_SHUTTER_CLOSE = 0x000f;
  public final static int RM2_MTC_STRING = 0x0023;
  public final static int RM2_EBH_COMPLETE_STATE = 0x0034;
  /**
   * CRS ids run from 0x1000 to 0x100e, with 0x1004 and 0x100a left unassigned. toString matches
   * exact values, so those two print as unknown.
   */
  public final static int CRS_TRANSCATION_CASH_IN_DISPENSE = 0x1000;
  public final static int CRS_TRANSCATION_CASH_IN_TRANSPORT = 0x1001;
  public final static int CRS_TRANSCATION_CASH_IN_CANCEL = 0x1002;
  public final static int CRS_TRANSCATION_CASH_OUT_DISPENSE = 0x1003;
  public final static int CRS_TRANSCATION_CASH_OUT_TRANSPORT = 0x1005;
  public final static int CRS_STATUS_TER = 0x1006;
  public final static int CRS_STATUS_CIN = 0x1007;
  public final static int CRS_STATUS_SCOE = 0x1008;
  public final static int CRS_STATUS_DOOR = 0x1009;
  public final static int CRS_CASSETTE_NDV = 0x100b;
  public final static int CRS_BOX_NDV_SUM = 0x100c;
  public final static int CRS_SHUTTER_OPEN = 0x100d;
  public final static int CRS_SHUTTER_CLOSE = 0x100e;
  public final static int CCDM_SCANNED_NOTE = 0x2000;
  public final static int CCDM_SCANNED_CHEQUE = 0x2001;
  public final static int CCDM_ECOD = 0x2002;
  public final static int CCDM_DLOC = 0x2003;
  public final static int CCDM_S_SW_OPEN = 0x2004;
  public final static int CCDM_BOX_ACT = 0x2005;
  public final static int CCDM_TRANSACTION = 0x2006;
  public final static int CCDM_SCOD = 0x2007;
  public final static int CCDM_CAS = 0x2008;
  public final static int CCDM_RSTA = 0x2009;
  public final static int CCDM_B1STA = 0x2010;
  public final static int CCDM_B2STA = 0x2011;
  public final static int CCDM_SW1_OPEN = 0x2012;
  public final static int CCDM_SW2_OPEN = 0x2013;
  public final static int SE_DOOR_OPEN = 0x4000;
  public final static int SE_SOP_SWITCH_PRESSED = 0x4001;
  public final static int SE_NEW_STATUS = 0x4002;
  public final static int SE_COINTRANSPORT_NEW_STATUS = 0x4003;
  public final static int CIN_TRANSACTION = 0x5000;
  public final static int CIN_COIN = 0x5001;
  public final static int CIN_EC = 0x5002;
  public final static int COUT_COIN = 0x6000;
  /**
   * Hopper ids put the hopper number in the low byte: 0x61nn is coin, 0x62nn is switches and
   * 0x63nn is event code, with nn from 01 to 09. For example, hopper 3's event code is 0x6300 + 3
   * = 0x6303.
   */
  public final static int COUT_COIN_HOPPER_1 = 0x6101;
  public final static int COUT_COIN_HOPPER_2 = 0x6102;
  public final static int COUT_COIN_HOPPER_3 = 0x6103;
  public final static int COUT_COIN_HOPPER_4 = 0x6104;
  public final static int COUT_COIN_HOPPER_5 = 0x6105;
  public final static int COUT_COIN_HOPPER_6 = 0x6106;
  public final static int COUT_COIN_HOPPER_7 = 0x6107;
  public final static int COUT_COIN_HOPPER_8 = 0x6108;
  public final static int COUT_COIN_HOPPER_9 = 0x6109;
  public final static int COUT_SWITCHES_HOPPER_1 = 0x6201;
  public final static int COUT_SWITCHES_HOPPER_2 = 0x6202;
  public final static int COUT_SWITCHES_HOPPER_3 = 0x6203;
  public final static int COUT_SWITCHES_HOPPER_4 = 0x6204;
  public final static int COUT_SWITCHES_HOPPER_5 = 0x6205;
  public final static int COUT_SWITCHES_HOPPER_6 = 0x6206;
  public final static int COUT_SWITCHES_HOPPER_7 = 0x6207;
  public final static int COUT_SWITCHES_HOPPER_8 = 0x6208;
  public final static int COUT_SWITCHES_HOPPER_9 = 0x6209;
  public final static int COUT_EVENTCODE_HOPPER_1 = 0x6301;
  public final static int COUT_EVENTCODE_HOPPER_2 = 0x6302;
  public final static int COUT_EVENTCODE_HOPPER_3 = 0x6303;
  public final static int COUT_EVENTCODE_HOPPER_4 = 0x6304;
  public final static int COUT_EVENTCODE_HOPPER_5 = 0x6305;
  public final static int COUT_EVENTCODE_HOPPER_6 = 0x6306;
  public final static int COUT_EVENTCODE_HOPPER_7 = 0x6307;
  public final static int COUT_EVENTCODE_HOPPER_8 = 0x6308;
  public final static int COUT_EVENTCODE_HOPPER_9 = 0x6309;
  /**
   * Declared after the hopper blocks but valued 0x6001, so it sits in the 0x60xx range with
   * COUT_COIN, apart from the hopper-numbered 0x61xx to 0x63xx ids.
   */
  public final static int COUT_EVENT = 0x6001;
  public final static int CMDV4_TRANSACTION_CASH_OUT_DISPENSE = 0x7000;
  public final static int CMDV4_TRANSACTION_CASH_OUT_TRANSPORT = 0x7001;
  public final static int CMDV4_STATUS_SCOD = 0x7002;
  public final static int CMDV4_STATUS_SHUT_ALARM = 0x7003;
  public final static int CMDV4_STATUS_SHUT_FORCED_OPEN_ALARM = 0x7004;
  /**
   * From here each family takes its own 0x1000 block and counts its members up from the block
   * start, so TP06_SENSOR_CODE is 0x9000 + 1 = 0x9001.
   */
  public final static int TP05_ERROR_CODE = 0x8000;
  public final static int TP06_ERROR_CODE = 0x9000;
  public final static int TP06_SENSOR_CODE = 0x9001;
  public final static int NP06_ERROR_CODE = 0xa000;
  public final static int NP06_SENSOR_CODE = 0xa001;
  public final static int TP07_ERROR_CODE = 0xb000;
  public final static int TP07_SENSOR_CODE = 0xb001;
  public final static int NP07_ERROR_CODE = 0xc000;
  public final static int NP07_SENSOR_CODE = 0xc001;
  /**
   * START and STOP statuses take consecutive values, for example entry 0xd001/0xd002 and eject
   * 0xd003/0xd004.
   */
  public final static int CHD_STATUS_TRANSPORT = 0xd000;
  public final static int CHD_ENTRY_START_STATUS = 0xd001;
  public final static int CHD_ENTRY_STOP_STATUS = 0xd002;
  public final static int CHD_EJECT_START_STATUS = 0xd003;
  public final static int CHD_EJECT_STOP_STATUS = 0xd004;
  public final static int CHD_RETRIEVE_START_STATUS = 0xd005;
  public final static int CHD_RETRIEVE_STOP_STATUS = 0xd006;
  public final static int CHD_REJECT_START_STATUS = 0xd007;
  public final static int CHD_REJECT_STOP_STATUS = 0xd008;
  public final static int CHD_REMOVE_START_STATUS = 0xd009;
  public final static int CHD_REMOVE_STOP_STATUS = 0xd00a;
  public final static int CHD_UNIT_STATUS = 0xd00b;
  public final static int CHD_SENSOR_STATUS = 0xd00c;
  public final static int CHD_INIT_START_STATUS = 0xd00d;
  public final static int CHD_INIT_STOP_STATUS = 0xd00e;
  public final static int CHD_TYPE = 0xd00f;
  public final static int CHD_STATUS_ERROR = 0xd010;
  public final static int PMXX_ERROR_CODE = 0xe000;
  public final static int PMXX_TYPE = 0xe001;
  public final static int WNDSCON_ERROR_CODE = 0xf000;
  /**
   * From here ids exceed 0xffff, so they no longer fit in 16 bits. The largest, 0x26001, needs 18
   * bits, which an int holds.
   */
  public final static int EPP_ERROR_CODE = 0x10000;
  public final static int PIN_KEY_EVENTS = 0x10001;
  public final static int EDM_PIN_START_STATUS = 0x10002;
  public final static int EDM_PIN_CANCEL_STATUS = 0x10003;
  public final static int EDM_PIN_END_STATUS = 0x10004;
  public final static int EDM_SECURE_ALARM_STATUS = 0x10005;
  public final static int EDM_REMOVAL_SWITCH_STATUS = 0x10006;
  public final static int EPP_SERIAL_STATUS = 0x10007;
  public final static int R89X_STERROR_CODE = 0x11000;
  public final static int ASKIM_2_PARAMETERSET = 0x12000;
  public final static int ASKIM_2_OP_MODE = 0x12001;
  public final static int ASKIM_2_PROTECT_MODE = 0x12002;
  public final static int ASKIM_2_ALARM_DELAY = 0x12003;
  public final static int ASKIM_2_ALARM_START_TIME = 0x12004;
  public final static int ASKIM_2_ALARM_CONDITION = 0x12005;
  public final static int ASKIM_2_ALARM_OUTPUT_STORE = 0x12006;
  public final static int ASKIM_2_CONNECTED = 0x12007;
  public final static int ASKIM_2_ENABLE = 0x12008;
  public final static int ASKIM_2_ALARM = 0x12009;
  public final static int ASKIM_2_ERROR_CODE = 0x12010;
  public final static int TP13_ERROR_CODE = 0x13000;
  public final static int TP20_ERROR_CODE = 0x14000;
  public final static int MS954_ERROR_CODE = 0x15000;
  public final static int MS954_READ = 0x15001;
  public final static int MS804_ERROR_CODE = 0x16000;
  public final static int MS804_READ = 0x16001;
  public final static int EDU_ERROR_CODE = 0x17000;
  public final static int DEU_ERROR_CODE = 0x18000;
  public final static int BSC_ERROR_CODE = 0x19000;
  public final static int BSC_IMAGE_SCAN = 0x19001;
  public final static int PUXX_ERROR_CODE = 0x20000;
  public final static int TP24_ERROR_CODE = 0x21001;
  public final static int IS4920_ERROR_CODE = 0x22000;
  public final static int IS4920_READ = 0x22001;
  public final static int DS_DSC_STATUS_DEVICE = 0x24000;
  public final static int DS_DSC_STATUS_ULTRASONIC_SENSOR = 0x24001;
  public final static int RM3_SHUTTER_OPENED = 0x25000;
  public final static int RM3_SHUTTER_CLOSED = 0x25001;
  public final static int RM3_SHUTTER_FORCED_OPEN = 0x25002;
  public final static int ED40_ERROR_CODE = 0x26000;
  public final static int ED40_READ = 0x26001;

  /**
   * Nothing in the class calls it, so no MessageId object is ever created.
   */
  private MessageId() {
    // empty constructor
  }

  /**
   * Returns the name of the constant whose value equals messageId, found by exact match in a
   * switch. For example, toString(0x0009) returns "RM2_DOOR" and toString(0x10001) returns
   * "PIN_KEY_EVENTS". The result is never null, so callers can concatenate it into log text
   * directly.
   */
  public static String toString(int messageId) {
    // The initial empty text is always overwritten, because every case and the default assign ret
    // before the switch ends.
    String ret = "";

    // Case order has no effect: Java jumps straight to the matching value, and every case ends in
    // break, so no case falls through into the next.
    switch (messageId) {
    case RM2_TRANSACTION_CASH_OUT_START:
      ret = "RM2_TRANSACTION_CASH_OUT_START";
      break;
    case RM2_TRANSACTION_CASH_OUT_END:
      ret = "RM2_TRANSACTION_CASH_OUT_END";
      break;
    case RM2_TRANSACTION_CASH_IN_START:
      ret = "RM2_TRANSACTION_CASH_IN_START";
      break;
    case RM2_TRANSACTION_CASH_IN_STORING:
      ret = "RM2_TRANSACTION_CASH_IN_STORING";
      break;
    case RM2_TRANSACTION_CASH_IN_END:
      ret = "RM2_TRANSACTION_CASH_IN_END";
      break;
    case RM2_OPERATING_EVENT:
      ret = "RM2_OPERATING_EVENT";
      break;
    case RM2_MTC:
      ret = "RM2_MTC";
      break;
    case RM2_SCANNED_NOTES:
      ret = "RM2_SCANNED_NOTES";
      break;
    case RM2_DOOR:
      ret = "RM2_DOOR";
      break;
    case RM2_OPERATING_END:
      ret = "RM2_OPERATING_END";
      break;
    case RM2_TRANSACTION_RETRACT:
      ret = "RM2_TRANSACTION_RETRACT";
      break;
    case RM2_TRANSACTION_REJECT:
      ret = "RM2_TRANSACTION_REJECT";
      break;
    case RM2_RESET:
      ret = "RM2_RESET";
      break;
    case RM2_SHUTTER_OPEN:
      ret = "RM2_SHUTTER_OPEN";
      break;
    case RM2_SHUTTER_CLOSE:
      ret = "RM2_SHUTTER_CLOSE";
      break;
    // RM2_EBH_COMPLETE_STATE (0x0034) has a case, but RM2_MTC_STRING (0x0023), declared beside it,
    // has none and ends up in default.
    case RM2_EBH_COMPLETE_STATE:
      ret = "RM2_EBH_COMPLETE_STATE";
      break;
    case CRS_TRANSCATION_CASH_IN_DISPENSE:
      ret = "CRS_TRANSCATION_CASH_IN_DISPENSE";
      break;
    case CRS_TRANSCATION_CASH_IN_TRANSPORT:
      ret = "CRS_TRANSCATION_CASH_IN_TRANSPORT";
      break;
    case CRS_TRANSCATION_CASH_IN_CANCEL:
      ret = "CRS_TRANSCATION_CASH_IN_CANCEL";
      break;
    case CRS_TRANSCATION_CASH_OUT_DISPENSE:
      ret = "CRS_TRANSCATION_CASH_OUT_DISPENSE";
      break;
    case CRS_TRANSCATION_CASH_OUT_TRANSPORT:
      ret = "CRS_TRANSCATION_CASH_OUT_TRANSPORT";
      break;
    case CRS_STATUS_TER:
      ret = "CRS_STATUS_TER";
      break;
    case CRS_STATUS_CIN:
      ret = "CRS_STATUS_CIN";
      break;
    case CRS_STATUS_SCOE:
      ret = "CRS_STATUS_SCOE";
      break;
    case CRS_STATUS_DOOR:
      ret = "CRS_STATUS_DOOR";
      break;
    case CRS_CASSETTE_NDV:
      ret = "CRS_CASSETTE_NDV";
      break;
    case CRS_BOX_NDV_SUM:
      ret = "CRS_BOX_NDV_SUM";
      break;
    case CRS_SHUTTER_OPEN:
      ret = "CRS_SHUTTER_OPEN";
      break;
    case CRS_SHUTTER_CLOSE:
      ret = "CRS_SHUTTER_CLOSE";
      break;
    case CCDM_SCANNED_NOTE:
      ret = "CCDM_SCANNED_NOTE";
      break;
    case CCDM_SCANNED_CHEQUE:
      ret = "CCDM_SCANNED_CHEQUE";
      break;
    case CCDM_ECOD:
      ret = "CCDM_ECOD";
      break;
    case CCDM_DLOC:
      ret = "CCDM_DLOC";
      break;
    case CCDM_S_SW_OPEN:
      ret = "CCDM_S_SW_OPEN";
      break;
    case CCDM_BOX_ACT:
      ret = "CCDM_BOX_ACT";
      break;
    case CCDM_TRANSACTION:
      ret = "CCDM_TRANSACTION";
      break;
    case CCDM_SCOD:
      ret = "CCDM_SCOD";
      break;
    case SE_DOOR_OPEN:
      ret = "SE_DOOR_OPEN";
      break;
    case SE_SOP_SWITCH_PRESSED:
      ret = "SE_SOP_SWITCH_PRESSED";
      break;
    case SE_NEW_STATUS:
      ret = "SE_NEW_STATUS";
      break;
    case CIN_TRANSACTION:
      ret = "CIN_TRANSACTION";
      break;
    case CIN_COIN:
      ret = "CIN_COIN";
      break;
    case CIN_EC:
      ret = "CIN_EC";
      break;
    case COUT_COIN:
      ret = "COUT_COIN";
      break;
    case COUT_EVENT:
      ret = "COUT_EVENT";
      break;
    case CMDV4_TRANSACTION_CASH_OUT_DISPENSE:
      ret = "CMDV4_TRANSACTION_CASH_OUT_DISPENSE";
      break;
    case CMDV4_TRANSACTION_CASH_OUT_TRANSPORT:
      ret = "CMDV4_TRANSACTION_CASH_OUT_TRANSPORT";
      break;
    case CMDV4_STATUS_SCOD:
      ret = "CMDV4_STATUS_SCOD";
      break;
    case CMDV4_STATUS_SHUT_ALARM:
      ret = "CMDV4_STATUS_SHUT_ALARM";
      break;
    case CMDV4_STATUS_SHUT_FORCED_OPEN_ALARM:
      ret = "CMDV4_STATUS_SHUT_FORCED_OPEN_ALARM";
      break;
    case TP05_ERROR_CODE:
      ret = "TP05_ERROR_CODE";
      break;
    case TP06_ERROR_CODE:
      ret = "TP06_ERROR_CODE";
      break;
    case TP06_SENSOR_CODE:
      ret = "TP06_SENSOR_CODE";
      break;
    case NP06_ERROR_CODE:
      ret = "NP06_ERROR_CODE";
      break;
    case NP06_SENSOR_CODE:
      ret = "NP06_SENSOR_CODE";
      break;
    case TP07_ERROR_CODE:
      ret = "TP07_ERROR_CODE";
      break;
    case TP07_SENSOR_CODE:
      ret = "TP07_SENSOR_CODE";
      break;
    case NP07_ERROR_CODE:
      ret = "NP07_ERROR_CODE";
      break;
    case NP07_SENSOR_CODE:
      ret = "NP07_SENSOR_CODE";
      break;
    case CHD_STATUS_TRANSPORT:
      ret = "CHD_STATUS_TRANSPORT";
      break;
    case CHD_ENTRY_START_STATUS:
      ret = "CHD_ENTRY_START_STATUS";
      break;
    case CHD_ENTRY_STOP_STATUS:
      ret = "CHD_ENTRY_STOP_STATUS";
      break;
    case CHD_EJECT_START_STATUS:
      ret = "CHD_EJECT_START_STATUS";
      break;
    case CHD_EJECT_STOP_STATUS:
      ret = "CHD_EJECT_STOP_STATUS";
      break;
    case CHD_RETRIEVE_START_STATUS:
      ret = "CHD_RETRIEVE_START_STATUS";
      break;
    case CHD_RETRIEVE_STOP_STATUS:
      ret = "CHD_RETRIEVE_STOP_STATUS";
      break;
    case CHD_REJECT_START_STATUS:
      ret = "CHD_REJECT_START_STATUS";
      break;
    case CHD_REJECT_STOP_STATUS:
      ret = "CHD_REJECT_STOP_STATUS";
      break;
    case CHD_REMOVE_START_STATUS:
      ret = "CHD_REMOVE_START_STATUS";
      break;
    case CHD_REMOVE_STOP_STATUS:
      ret = "CHD_REMOVE_STOP_STATUS";
      break;
    case CHD_UNIT_STATUS:
      ret = "CHD_UNIT_STATUS";
      break;
    case CHD_SENSOR_STATUS:
      ret = "CHD_SENSOR_STATUS";
      break;
    case CHD_INIT_START_STATUS:
      ret = "CHD_INIT_START_STATUS";
      break;
    case CHD_INIT_STOP_STATUS:
      ret = "CHD_INIT_STOP_STATUS";
      break;
    case CHD_TYPE:
      ret = "CHD_TYPE";
      break;
    case PMXX_ERROR_CODE:
      ret = "PMXX_ERROR_CODE";
      break;
    case EPP_ERROR_CODE:
      ret = "EPP_ERROR_CODE";
      break;
    case PIN_KEY_EVENTS:
      ret = "PIN_KEY_EVENTS";
      break;
    case EDM_PIN_START_STATUS:
      ret = "EDM_PIN_START_STATUS";
      break;
    case EDM_PIN_CANCEL_STATUS:
      ret = "EDM_PIN_CANCEL_STATUS";
      break;
    case EDM_PIN_END_STATUS:
      ret = "EDM_PIN_END_STATUS";
      break;
    case EDM_SECURE_ALARM_STATUS:
      ret = "EDM_SECURE_ALARM_STATUS";
      break;
    case EDM_REMOVAL_SWITCH_STATUS:
      ret = "EDM_REMOVAL_SWITCH_STATUS";
      break;
    case EPP_SERIAL_STATUS:
      ret = "EPP_SERIAL_STATUS";
      break;
    case ASKIM_2_PARAMETERSET:
      ret = "ASKIM_2_PARAMETERSET";
      break;
    case ASKIM_2_OP_MODE:
      ret = "ASKIM_2_OP_MODE";
      break;
    case ASKIM_2_PROTECT_MODE:
      ret = "ASKIM_2_PROTECT_MODE";
      break;
    case ASKIM_2_ALARM_DELAY:
      ret = "ASKIM_2_ALARM_DELAY";
      break;
    case ASKIM_2_ALARM_START_TIME:
      ret = "ASKIM_2_ALARM_START_TIME";
      break;
    case ASKIM_2_ALARM_CONDITION:
      ret = "ASKIM_2_ALARM_CONDITION";
      break;
    case ASKIM_2_ALARM_OUTPUT_STORE:
      ret = "ASKIM_2_ALARM_OUTPUT_STORE";
      break;
    case ASKIM_2_CONNECTED:
      ret = "ASKIM_2_CONNECTED";
      break;
    case ASKIM_2_ENABLE:
      ret = "ASKIM_2_ENABLE";
      break;
    case ASKIM_2_ALARM:
      ret = "ASKIM_2_ALARM";
      break;
    case TP13_ERROR_CODE:
      ret = "TP13_ERROR_CODE";
      break;
    case TP20_ERROR_CODE:
      ret = "TP20_ERROR_CODE";
      break;
    case MS954_ERROR_CODE:
      ret = "MS954_ERROR_CODE";
      break;
    case MS954_READ:
      ret = "MS954_READ";
      break;
    case MS804_ERROR_CODE:
      ret = "MS804_ERROR_CODE";
      break;
    case MS804_READ:
      ret = "MS804_READ";
      break;
    case EDU_ERROR_CODE:
      ret = "EDU_ERROR_CODE";
      break;
    case DEU_ERROR_CODE:
      ret = "DEU_ERROR_CODE";
      break;
    case BSC_ERROR_CODE:
      ret = "BSC_ERROR_CODE";
      break;
    case BSC_IMAGE_SCAN:
      ret = "BSC_IMAGE_SCAN";
      break;
    case PUXX_ERROR_CODE:
      ret = "PUXX_ERROR_CODE";
      break;
    case TP24_ERROR_CODE:
      ret = "TP24_ERROR_CODE";
      break;
    case IS4920_ERROR_CODE:
      ret = "IS4920_ERROR_CODE";
      break;
    case IS4920_READ:
      ret = "IS4920_READ";
      break;
    case RM3_SHUTTER_OPENED:
      ret = "RM3_SHUTTER_OPENED";
      break;
    case RM3_SHUTTER_CLOSED:
      ret = "RM3_SHUTTER_CLOSED";
      break;
    case RM3_SHUTTER_FORCED_OPEN:
      ret = "RM3_SHUTTER_FORCED_OPEN";
      break;
    case ED40_ERROR_CODE:
      ret = "ED40_ERROR_CODE";
      break;
    case ED40_READ:
      ret = "ED40_READ";
      break;
    // Reached by any value that is no constant, and also by the constants without a case:
    // RM2_MTC_STRING, CCDM_CAS through CCDM_SW2_OPEN, SE_COINTRANSPORT_NEW_STATUS, the 27 COUT
    // hopper ids, CHD_STATUS_ERROR, PMXX_TYPE, WNDSCON_ERROR_CODE, R89X_STERROR_CODE,
    // ASKIM_2_ERROR_CODE and both DS_DSC ids.
    default:
      // Integer.toHexString writes lowercase hex without leading zeros. So 0x0023 gives "Unknown
      // messageId (0x23)" and 0xf000 gives "(0xf000)", while a negative id prints as its 32-bit
      // two's complement, -1 giving "0xffffffff".
      ret = "Unknown messageId (0x" + Integer.toHexString(messageId) + ")";
      break;
    }

    return ret;
  }
}
