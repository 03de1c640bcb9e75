/*
 * Holds the numeric protocol identifiers as compile-time constants: top-level message type codes
 * and static-object method ids, then one nested holder per device class with its object ids
 * (OID_), method ids (MID_) and status or mode values, and finally type and result codes. Nothing
 * here has state or behaviour. Every holder is final with a private constructor, so its values are
 * only reached statically. Because each value is a constant expression, javac copies it into the
 * calling classes, so a changed value reaches callers only after they are recompiled.
 */
package com.alvozo.jdd.selv5.transport;

public final class Constants {

	/**
	 * Message types 1, 2 and 3 all lie below bit 7, so ANDing any of them with MORE_DATA_FLAG
	 * gives 0.
	 */
	public static final int MSG_TYPE_COMMAND = 1;
	public static final int MSG_TYPE_RESPONSE = 2;
	/**
	 * A single bit, bit 7. (b & MORE_DATA_FLAG) != 0 works on a signed byte too, because sign
	 * extension keeps bit 7 set. Comparing b == MORE_DATA_FLAG fails, since (byte) 0x80 is -128
	 * while the constant is 128.
	 */
	public static final int MORE_DATA_FLAG = 0x80;
	public static final int MSG_TYPE_EVENT = 3;
	/**
	 * Both are plain ints. MAX_DATA_LENGTH of 128 is one above Byte.MAX_VALUE, so a length of 128
	 * stored in a byte reads back as -128 unless it is masked with 0xFF.
	 */
	public static final int HEADER_LENGTH = 5;
	public static final int MAX_DATA_LENGTH = 128;
	/**
	 * Declared as byte, unlike the int class ids in Classes, so these go into a byte array without
	 * a cast.
	 */
	public static final byte CLASS_0 = 0;
	public static final byte OID_STATIC = 0;
	public static final byte STATIC_MID_SET_EVENT_STATUS = 0;
    public static final byte STATIC_MID_GET_OBJECTS = 1;
    public static final byte STATIC_MID_GET_NEXT_OBJECTS = 2;
	public static final byte STATIC_MID_LOOPBACK = 2;
	public static final byte STATIC_MID_RESET_COUNTER = 3;
	/**
	 * After 3 the static method ids jump to 10 and 11; values 4 to 9 have no name here.
	 */
	public static final byte STATIC_MID_GET_MAJOR_INTERFACE_VERSION = 10;
	public static final byte STATIC_MID_GET_MINOR_INTERFACE_VERSION = 11;

	/**
	 * Private so the holder can't be instantiated; each nested holder below repeats the same
	 * pattern.
	 */
	private Constants() {
	}

	/**
	 * Class ids are ints, so writing one into a byte buffer needs an explicit (byte) cast. Every
	 * value here is at most 0x63 (99), so the cast keeps the number unchanged.
	 */
	public static final class Classes {
		public static final int AUDIO = 0x01;
		public static final int DIGITAL_INPUT = 0x02;
		public static final int DIGITAL_OUTPUT = 0x03;
		public static final int DISPLAY = 0x04;
		public static final int EEPROM = 0x05;
		public static final int FAN = 0x06;
		@Deprecated
		public static final int LCD_LIGHT = 0x07;
		public static final int SHUTTER = 0x08;
		public static final int SYSTEM = 0x09;
		public static final int ALARM = 0x0A;
		public static final int EXCEPTION = 0x0B;
		public static final int ANALOG_INPUT = 0x0C;
		public static final int BOARD_INTERFACE = 0x0D;
		public static final int KEYBOARD_INTERFACE = 0x0E;
		public static final int TRANSPORT_INTERFACE = 0x0F;
		public static final int KEY_ACCESS = 0x11;
		public static final int COIN_TRANSPORT_INTERFACE = 0x12;
		public static final int MLC32 = 0x13;
		/**
		 * 0x63 is 99, far from the run 0x01 to 0x13, in which only 0x10 has no name.
		 */
		public static final int CONNECTIONBOX = 0x63;

		private Classes() {
		}
	}

	/**
	 * The object id is an int while the method ids are bytes. Method ids 0x01 and 0x06 have no
	 * name, so the set runs 0x00, 0x02 to 0x05, and 0x07 to 0x0E.
	 */
	public static final class Eeprom {
		public static final int OID_EEPROM = 0x01;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_GET_SERIAL_NUMBER = 0x02;
		public static final byte MID_GET_SYSTEM_SERIAL_NUMBER = 0x03;
		public static final byte MID_GET_ELECTRONIC_KEY = 0x04;
		public static final byte MID_GET_MECHANIC_KEY = 0x05;
		public static final byte MID_SET_SERIAL_NUMBER = 0x07;
		public static final byte MID_SET_SYSTEM_SERIAL_NUMBER = 0x08;
		public static final byte MID_SET_ELECTRONIC_KEY = 0x09;
		public static final byte MID_SET_MECHANIC_KEY = 0x0A;
		public static final byte MID_READ_GENERIC_DATA = 0x0B;
		public static final byte MID_WRITE_GENERIC_DATA = 0x0C;
		public static final byte MID_GET_SYSTEM_ALLOCATION_NR = 0x0D;
		public static final byte MID_SET_SYSTEM_ALLOCATION_NR = 0x0E;

		private Eeprom() {
		}
	}

	/**
	 * Inside Constants the simple name Exception now means this holder, so code in this file that
	 * needs the JDK type must write java.lang.Exception.
	 */
	public static final class Exception {
		/**
		 * Object ids run 0x01 to 0x0B and then jump to 0x10 to 0x15; 0x0C to 0x0F are unnamed.
		 */
		public static final int OID_SUPPLY_OUT_OF_SPEC = 0x01;
		public static final int OID_EVENT_QUEUE_FULL = 0x02;
		public static final int OID_RESPONSE_QUEUE_FULL = 0x03;
		public static final int OID_UNEXPECTED_COMMAND_COUNTER = 0x04;
		public static final int OID_EEPROM_WRITE_FAULT = 0x05;
		public static final int OID_EEPROM_READ_FAULT = 0x06;
		public static final int OID_POWERFAIL = 0x07;
		public static final int OID_UPS_ACTIVE = 0x08;
		public static final int OID_UPS_LOW = 0x09;
		public static final int OID_OVERTEMP_OR_FAN_FAULT = 0x0A;
		public static final int OID_OVER_VOLTAGE_OR_CURRENT = 0x0B;
		public static final int OID_FCT_INTERNAL_VOLTAGES_OUT_OF_RANGE = 0x10;
		public static final int OID_FCT_EXTERNAL_VOLTAGES_OUT_OF_RANGE = 0x11;
		public static final int OID_FCT_EEPROM_ACCESS_ERROR = 0x12;
		public static final int OID_FCT_USB_HUB_ACCESS_ERROR = 0x13;
		public static final int OID_FCT_DISPLAY_ACCESS_ERROR = 0x14;
		public static final int OID_FCT_GENERAL_ERROR = 0x15;
		/**
		 * Every holder that names MID_SET_EVENT_STATUS gives it 0x00, the same value as
		 * STATIC_MID_SET_EVENT_STATUS.
		 */
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_IS_EXCEPTION = 0x01;
		public static final byte MID_RESET_EXCEPTION = 0x02;

		private Exception() {
		}
	}

	public static final class Alarm {
		/**
		 * Declared as byte, while most other holders declare object ids as int.
		 */
		public static final byte OID_ALARM_BOX_1 = 0x01;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_GET_ALARM_BOX_CONNECTED = 0x01;
		public static final byte MID_SET_ALARM = 0x02;
		public static final byte MID_RESET_ALARM = 0x03;
		public static final byte MID_RESET_TEST_ALARM = 0x04;
		public static final byte MID_GET_ALARM = 0x05;
		public static final byte MID_GET_TEST_ALARM = 0x06;
		public static final byte MID_GET_EMA_ACTIVE_STATUS = 0x07;
		public static final byte MID_GET_SYSTEM_LOCK_STATUS = 0x08;

		private Alarm() {
		}
	}

	public static final class Audio {
		public static final int OID_STANDARD_AUDIO_INTERFACE = 0x01;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_BEEP = 0x01;
		public static final byte MID_DOUBLE_BEEP = 0x02;
		public static final byte MID_CANCEL_BEEP = 0x03;
		public static final byte MID_DISABLE_SPEAKER = 0x04;
		public static final byte MID_ENABLE_SPEAKER = 0x05;
		/**
		 * Method ids 0x06 and 0x0B have no name in this holder.
		 */
		public static final byte MID_GET_MODE = 0x07;
		public static final byte MID_IS_AUDIO_ENABLED = 0x08;
		public static final byte MID_IS_SPEAKER_ENABLED = 0x09;
		public static final byte MID_IS_HEADPHONE_PLUGGED = 0x0A;
		public static final byte MID_SET_MODE = 0x0C;
		public static final byte MID_SET_VOLUME_HEADPHONE = 0x0D;
		public static final byte MID_SET_VOLUME_SPEAKER = 0x0E;
		public static final byte MID_ENABLE_AUDIO = 0x0F;
		public static final byte MID_DISABLE_AUDIO = 0x10;
		@Deprecated
		public static final byte MID_IS_BEEPING = 0x11;
		public static final byte MID_GET_VOLUME_HEADPHONE = 0x12;
		public static final byte MID_GET_VOLUME_SPEAKER = 0x13;
		public static final byte MID_SAVE_VOLUME_HEADPHONE = 0x14;
		public static final byte MID_SAVE_VOLUME_SPEAKER = 0x15;
		/**
		 * Mode values 0, 1 and 2 are the same numbers as some MID_ values in this holder, so keep
		 * them apart from the method ids in any switch.
		 */
		public static final byte AUDIO_MODE_AUTOMATIC = 0;
		public static final byte AUDIO_MODE_SEMIAUTOMATIC = 1;
		public static final byte AUDIO_MODE_MANUAL = 2;

		private Audio() {
		}
	}

	public static final class AnalogInput {
		public static final int OID_FAN_1_NTC = 0x01;
		public static final int OID_FAN_2_NTC = 0x02;
		/**
		 * The seven voltage objects run without gaps from 0x33 to 0x39.
		 */
		public static final int OID_VOLTAGE_CONTROL_VREF_INT = 0x33;
		public static final int OID_VOLTAGE_CONTROL_5V_STANDBY = 0x34;
		public static final int OID_VOLTAGE_CONTROL_5V_NEN = 0x35;
		public static final int OID_VOLTAGE_CONTROL_5V_VBUS = 0x36;
		public static final int OID_VOLTAGE_CONTROL_12V_NEN = 0x37;
		public static final int OID_VOLTAGE_CONTROL_12V_SERVICE = 0x38;
		public static final int OID_VOLTAGE_CONTROL_24V_SERVICE = 0x39;
		/**
		 * 0x7F is 127, which is Byte.MAX_VALUE. MAX_ANALOG_INPUT, 0xFF, is 255 and turns into -1
		 * if cast to byte, so compare it with an unsigned value such as b & 0xFF.
		 */
		public static final int OID_GENERIC_OFFSET = 0x7F;
		public static final int MAX_ANALOG_INPUT = 0xFF;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_GET_ADC_VALUE = 0x01;

		private AnalogInput() {
		}
	}

	public static final class BoardInterface {
		public static final int OID_STANDARD_BOARD_INTERFACE = 0x01;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_RESET_USB_HUB = 0x05;
		public static final byte MID_CANCEL_RESET_USB_HUB = 0x06;
		public static final byte MID_RESET_CONTROLLER = 0x0A;
		/**
		 * 0xC8 is 200, above Byte.MAX_VALUE, so the cast is required and stores -56. A received
		 * byte therefore matches this constant directly, but an int holding 200 only matches after
		 * the constant is masked with 0xFF.
		 */
		public static final byte MID_SEND_I2C2_REGISTER = (byte) 0xC8;

		private BoardInterface() {
		}
	}

	public static final class DigitalInput {
		public static final int OID_ON_OFF_STATUS = 0x01;
		@Deprecated
		public static final int OID_ON_OFF_LED_STATUS = 0x01;
		public static final int OID_LCD_LIGHT_STATUS = 0x02;
		@Deprecated
		public static final int OID_LCD_LED_STATUS = 0x02;
		public static final int OID_SOP_STATUS = 0x03;
		@Deprecated
		public static final int OID_SOP_LED_STATUS = 0x03;
		public static final int OID_SPEAKER_STATUS = 0x04;
		@Deprecated
		public static final int OID_SPEAKER_LED_STATUS = 0x04;
		public static final int OID_LCD_RESPONSE = 0x05;
		public static final int OID_SUPPLY_POWER_FAIL = 0x09;
		public static final int OID_SUPPLY_OVER_VOLTAGE_CURRENT = 0x0A;
		public static final int OID_SUPPLY_OVERTEMP_FAN_FAULT = 0x0B;
		public static final int OID_UPS_ACCU_LOW = 0x0C;
		public static final int OID_UPS_POWER_FAIL = 0x0D;
		/**
		 * Buttons are consecutive: OID_BUTTON_n is 0x0D + n, so button 5 is 0x12.
		 */
		public static final int OID_BUTTON_1 = 0x0E;
		public static final int OID_BUTTON_2 = 0x0F;
		public static final int OID_BUTTON_3 = 0x10;
		public static final int OID_BUTTON_4 = 0x11;
		public static final int OID_BUTTON_5 = 0x12;
		public static final int OID_BUTTON_6 = 0x13;
		public static final int OID_BUTTON_7 = 0x14;
		public static final int OID_BUTTON_8 = 0x15;
		/**
		 * Photo sensor n is 0x15 + n, so sensor 4 is 0x19.
		 */
		public static final int OID_SHUTTER_PHOTO_SENSOR_1 = 0x16;
		public static final int OID_SHUTTER_PHOTO_SENSOR_2 = 0x17;
		public static final int OID_SHUTTER_PHOTO_SENSOR_3 = 0x18;
		public static final int OID_SHUTTER_PHOTO_SENSOR_4 = 0x19;
		public static final int OID_KEYSWITCH_0 = 0x1A;
		public static final int OID_KEYSWITCH_1 = 0x1B;
		/**
		 * These are numbered from 5: power out n is 0x1A + n, so 5 gives 0x1F.
		 */
		public static final int OID_RESPONSE_POWER_OUT_5 = 0x1F;
		public static final int OID_RESPONSE_POWER_OUT_6 = 0x20;
		public static final int OID_RESPONSE_POWER_OUT_7 = 0x21;
		public static final int OID_FAN_PWM_OFF = 0x28;
		public static final int OID_SPEAKER_BUTTON = 0x5F;
		public static final int OID_SOP_BUTTON = 0x60;
		public static final int OID_ON_OFF_BUTTON = 0x61;
		public static final int OID_LCD_BUTTON = 0x62;
		public static final int OID_HEADPHONE_BUTTON = 0x63;
		public static final int OID_DEBOUNCED_POWER_FAIL_NOT = 0x65;
		public static final int OID_DEBOUNCED_OVER_VOLTAGE_CURRENT_NOT = 0x66;
		public static final int OID_DEBOUNCED_OVERTEMP_FAN_FAULT_NOT = 0x67;
		/**
		 * Same 0x7F value as in AnalogInput.
		 */
		public static final int OID_GENERIC_OFFSET = 0x7F;
		public static final int MAX_DIGITAL_INPUT = 0xFF;
		/**
		 * Input status codes skip 2, which DigitalOutput uses for its tri-state.
		 */
		public static final byte STATUS_LOW = 0;
		public static final byte STATUS_HIGH = 1;
		public static final byte STATUS_DEFECTIVE = 3;
		public static final byte MID_IS_HIGH = 0x01;
		public static final byte MID_GET_DEBOUNCE_TIME_LOW = 0x02;
		public static final byte MID_SET_DEBOUNCE_TIME_LOW = 0x03;
		public static final byte MID_GET_DEBOUNCE_TIME_HIGH = 0x04;
		public static final byte MID_SET_DEBOUNCE_TIME_HIGH = 0x05;
		/**
		 * Declared last but valued 0x00; the declaration order here does not follow the numbers.
		 */
		public static final byte MID_SET_EVENT_STATUS = 0x00;

		private DigitalInput() {
		}
	}

	public static final class DigitalOutput {
		public static final int OID_SERVICE_1 = 0x01;
		@Deprecated
		public static final int OID_SERVICE_SWITCH_1 = 0x01;
		public static final int OID_SERVICE_2 = 0x02;
		@Deprecated
		public static final int OID_SERVICE_SWITCH_2 = 0x02;
		public static final int OID_POWERDISTRIBUTION_SWITCH_1 = 0x05;
		public static final int OID_POWERDISTRIBUTION_SWITCH_2 = 0x06;
		public static final int OID_SET_LCD_LIGHT_STATUS = 0x09;
		@Deprecated
		public static final int OID_LED_LCD_LIGHT = 0x09;
		public static final int OID_SWITCH_LCD_ON = 0x0B;
		@Deprecated
		public static final int OID_LCD_ONE_TIME_ON = 0x0B;
		public static final int OID_SWITCH_LCD_ALWAYS_ON = 0x0C;
		@Deprecated
		public static final int OID_LCD_ALWAYS_ON = 0x0C;
		/**
		 * 0x0A is declared after 0x0B and 0x0C, so don't rely on the file order to match the
		 * numeric order.
		 */
		public static final int OID_SET_SOP_STATUS = 0x0A;
		@Deprecated
		public static final int OID_LED_SOP = 0x0A;
		/**
		 * Current source n is 0x1E + n, so source 16 is 0x2E.
		 */
		public static final int OID_CURRENT_SOURCE_1 = 0x1F;
		public static final int OID_CURRENT_SOURCE_2 = 0x20;
		public static final int OID_CURRENT_SOURCE_3 = 0x21;
		public static final int OID_CURRENT_SOURCE_4 = 0x22;
		public static final int OID_CURRENT_SOURCE_5 = 0x23;
		public static final int OID_CURRENT_SOURCE_6 = 0x24;
		public static final int OID_CURRENT_SOURCE_7 = 0x25;
		public static final int OID_CURRENT_SOURCE_8 = 0x26;
		public static final int OID_CURRENT_SOURCE_9 = 0x27;
		public static final int OID_CURRENT_SOURCE_10 = 0x28;
		public static final int OID_CURRENT_SOURCE_11 = 0x29;
		public static final int OID_CURRENT_SOURCE_12 = 0x2A;
		public static final int OID_CURRENT_SOURCE_13 = 0x2B;
		public static final int OID_CURRENT_SOURCE_14 = 0x2C;
		public static final int OID_CURRENT_SOURCE_15 = 0x2D;
		public static final int OID_CURRENT_SOURCE_16 = 0x2E;
		public static final int OID_VOLTAGE_12V = 0x32;
		@Deprecated
		public static final int OID_POWER_OUT_12V = 0x32;
		/**
		 * Power out n is 0x3C + n, so output 7 is 0x43.
		 */
		public static final int OID_POWER_OUT_1 = 0x3D;
		public static final int OID_POWER_OUT_2 = 0x3E;
		public static final int OID_POWER_OUT_3 = 0x3F;
		public static final int OID_POWER_OUT_4 = 0x40;
		public static final int OID_POWER_OUT_5 = 0x41;
		public static final int OID_POWER_OUT_6 = 0x42;
		public static final int OID_POWER_OUT_7 = 0x43;
		/**
		 * Illumination n is 0x46 + n.
		 */
		public static final int OID_SHUTTER_ILLUMINATION_1 = 0x47;
		public static final int OID_SHUTTER_ILLUMINATION_2 = 0x48;
		public static final int OID_SHUTTER_ILLUMINATION_3 = 0x49;
		public static final int OID__UEMA_RELAIS = 0x50;
		public static final int OID_GENERIC_OFFSET = 0x7F;
		public static final byte STATUS_LOW = 0;
		public static final byte STATUS_HIGH = 1;
		/**
		 * Unlike DigitalInput, output status uses all four values from 0 to 3.
		 */
		public static final byte STATUS_TRI_STATE = 2;
		public static final byte STATUS_DEFECTIVE = 3;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_IS_HIGH = 0x01;
		public static final byte MID_SET_HIGH = 0x02;
		public static final byte MID_SET_LOW = 0x03;
		public static final byte MID_TOGGLE = 0x04;
		public static final byte MID_IS_TOGGLE = 0x05;
		public static final byte MID_TOGGLE_SYNCHRON = 0x06;

		private DigitalOutput() {
		}
	}

	public static final class Display {
		public static final int OID_POS_DISPLAY = 0x01;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_CLEAR_DISPLAY = 0x01;
		public static final byte MID_GET_CONTRAST = 0x02;
		public static final byte MID_OFF = 0x03;
		public static final byte MID_ON = 0x04;
		public static final byte MID_SET_CONTRAST = 0x05;
		public static final byte MID_RESET_DISPLAY = 0x06;
		public static final byte MID_GET_FRAME_COMPLETE = 0x07;
		public static final byte MID_GET_FRAME_BUFFER_FULL = 0x08;

		private Display() {
		}
	}

	public static final class Fan {
		public static final int OID_FAN_1 = 0x01;
		public static final int OID_FAN_2 = 0x02;
		public static final int OID_FAN_3 = 0x03;
		public static final int OID_FAN_4 = 0x04;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_IS_ON = 0x01;
		public static final byte MID_IS_FAN_FAILURE = 0x02;
		public static final byte MID_TURN_ON = 0x03;
		public static final byte MID_TURN_OFF = 0x04;
		public static final byte MID_SET_FIX_SPEED = 0x05;
		public static final byte MID_USE_PWM_TABLE = 0x06;
		public static final byte MID_SET_PWM_OFFSET = 0x07;
		public static final byte MID_SET_PWM_GAIN = 0x08;
		/**
		 * 0x63 (99) stands apart from the run 0x00 to 0x08.
		 */
		public static final byte MID_GET_PWM_PARAMETER = 0x63;

		private Fan() {
		}
	}

	public static final class Mlc {
		/**
		 * This holder has no MID_SET_EVENT_STATUS.
		 */
		public static final int OID_MLC_1 = 0x01;
		public static final int OID_MLC_2 = 0x02;
		public static final byte MID_CREATE_GROUP = 0x01;
		public static final byte MID_SET_PORT_PARAMETER = 0x02;
		public static final byte MID_START_GROUP = 0x03;
		public static final byte MID_STOP_GROUP = 0x03;

		private Mlc() {
		}
	}

	public static final class Shutter {
		/**
		 * OID_STANDARD_SHUTTER_INTERFACE and OID_SHUTTER_1 are both 0x01, so they address the same
		 * object number.
		 */
		public static final int OID_STANDARD_SHUTTER_INTERFACE = 0x01;
		public static final int OID_SHUTTER_1 = 0x01;
		public static final int OID_SHUTTER_2 = 0x02;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_OPEN = 0x01;
		public static final byte MID_GET_POSITION = 0x02;
		public static final byte MID_CLOSE = 0x03;
		public static final byte MID_RESET_WAS_UNLOCKED = 0x04;
		public static final byte MID_WAS_UNLOCKED = 0x05;
		public static final byte MID_OPEN_TEST = 0x06;
		/**
		 * Position values run without gaps from 0x00 to 0x05.
		 */
		public static final byte POSITION_NOTINITIALIZED = 0x00;
		public static final byte POSITION_LOCKED = 0x01;
		public static final byte POSITION_CLOSED = 0x02;
		public static final byte POSITION_UNDEFINED = 0x03;
		public static final byte POSITION_OPENED = 0x04;
		public static final byte POSITION_INVALID = 0x05;

		private Shutter() {
		}
	}

	public static final class Transport {
		/**
		 * As in Shutter, the standard interface id and OID_TRANSPORT_1 share 0x01.
		 */
		public static final int OID_STANDARD_TRANSPORT_INTERFACE = 0x01;
		public static final int OID_TRANSPORT_1 = 0x01;
		public static final int OID_TRANSPORT_2 = 0x02;
		public static final byte MID_MOVE_IN = 0x01;
		public static final byte MID_TRANSPORT_POSITION = 0x02;
		public static final byte MID_MOVE_OUT = 0x03;
		public static final byte MID_CLEAR = 0x04;
		public static final byte MID_SET_ANGLE_DETECTION_ON = 0x05;
		public static final byte MID_SET_ANGLE_DETECTION_THRESHOLD = 0x06;
		/**
		 * Transport states run without gaps from 0x00 to 0x07.
		 */
		public static final byte UNDEFINED = 0x00;
		public static final byte TRANSPORT_START_POSITION = 0x01;
		public static final byte TRANSPORT_MID_POSITION = 0x02;
		public static final byte TRANSPORT_END_POSITION = 0x03;
		public static final byte TRANSPORT_FREE = 0x04;
		public static final byte TRANSPORT_TO_SHORT = 0x05;
		public static final byte TRANSPORT_INVALID = 0x06;
		public static final byte TRANSPORT_BAD_ANGLE = 0x07;

		private Transport() {
		}
	}

	public static final class CoinTransport {
		/**
		 * The standard interface id and OID_MOTOR_CONTROL_1 share 0x01.
		 */
		public static final int OID_STANDARD_INTERFACE = 0x01;
		public static final int OID_MOTOR_CONTROL_1 = 0x01;
		public static final int OID_MOTOR_CONTROL_2 = 0x02;
		public static final byte MID_GET_STATUS = 0x01;
		public static final byte MID_START = 0x02;
		public static final byte MID_STOP = 0x03;
		public static final byte MID_CLEAR = 0x04;
		public static final byte MID_RECOVERY = 0x05;
		/**
		 * Motor states run without gaps from 0x00 to 0x04.
		 */
		public static final byte NOT_INITIALIZED = 0x00;
		public static final byte BLOCKED = 0x01;
		public static final byte ROTATING = 0x02;
		public static final byte STOPPED = 0x03;
		public static final byte INVALID_CLOCK = 0x04;

		private CoinTransport() {
		}
	}

	/**
	 * Inside Constants, System.out or System.currentTimeMillis would resolve against this holder
	 * and fail to compile, so write java.lang.System there.
	 */
	public static final class System {
		public static final int OID_STANDARD_SYSTEM_INTERFACE = 0x01;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_GET_SYSTEM_STATUS = 0x01;
		public static final byte MID_REBOOT_SYSTEM = 0x02;
		public static final byte MID_SHUTDOWN_SYSTEM = 0x03;
		public static final byte MID_CANCEL_REBOOT = 0x04;

		private System() {
		}
	}

	public static final class KeyAccess {
		public static final int OID_IBUTTON_1 = 0x01;
		public static final byte MID_SET_EVENT_STATUS = 0x00;
		public static final byte MID_IS_KEY = 0x01;
		public static final byte MID_GET_KEY = 0x02;

		private KeyAccess() {
		}
	}

	public static final class Ccb {
		/**
		 * Relay and input object ids overlap at 0x01 to 0x04, while each method id from 0x01 to
		 * 0x07 is distinct.
		 */
		public static final int OID_RELAY_1 = 0x01;
		public static final int OID_RELAY_2 = 0x02;
		public static final int OID_RELAY_3 = 0x03;
		public static final int OID_RELAY_4 = 0x04;
		public static final int OID_INPUT_1 = 0x01;
		public static final int OID_INPUT_2 = 0x02;
		public static final int OID_INPUT_3 = 0x03;
		public static final int OID_INPUT_4 = 0x04;
		public static final int OID_LED_RED = 0x0A;
		public static final int OID_LED_YELLOW = 0x0B;
		public static final int OID_LED_GREEN = 0x0C;
		public static final byte MID_RELAY_ON = 0x01;
		public static final byte MID_RELAY_OFF = 0x02;
		public static final byte MID_LED_ON = 0x03;
		public static final byte MID_LED_OFF = 0x04;
		public static final byte MID_IS_RELAY_ON = 0x05;
		public static final byte MID_IS_LED_ON = 0x06;
		public static final byte MID_IS_INPUT_ON = 0x07;

		private Ccb() {
		}
	}

	public static final class TypeCodes {
		/**
		 * Type codes run without gaps from 0x01 to 0x08.
		 */
		public static final byte TC_CHAR = 0x01;
		public static final byte TC_S_CHAR = 0x02;
		public static final byte TC_SHORT = 0x03;
		public static final byte TC_S_SHORT = 0x04;
		public static final byte TC_LONG = 0x05;
		public static final byte TC_S_LONG = 0x06;
		public static final byte TC_BOOLEAN = 0x07;
		public static final byte TC_ACHAR = 0x08;

		/**
		 * The result codes 0x00 to 0x05 share the numbers 0x01 to 0x05 with the type codes above.
		 */
		public static final byte RS_OK = 0x00;
		public static final byte RS_WRONG_CLASS_ID = 0x01;
		public static final byte RS_WRONG_METHOD_ID = 0x02;
		public static final byte RS_WRONG_OBJECT_ID = 0x03;
		public static final byte RS_WRONG_PARAMETER = 0x04;
		public static final byte RS_EXCEPTION = 0x05;

		private TypeCodes() {
		}
	}

}
