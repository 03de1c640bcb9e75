package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.IJddDevice;
import com.alvozo.jdd.JddFactory;
import com.alvozo.jdd.data.EIntercommMessage;
import com.alvozo.jdd.data.IntercommFlightRecorderEvent;
import com.alvozo.jdd.eeprom.SerialNumber;

import java.io.Serializable;
import java.util.List;

/**
 * Debug output switch and small helpers of the SEL v5 code.
 */
public final class DbgOut {

	/** Extra debug output when true. */
	public static boolean dbgFlag = false;

	private DbgOut() {
	}

	public static void println(String text) {
		if (dbgFlag) {
			System.out.println(text);
		}
	}

	/**
	 * Decodes a serial number given as hex text (string descriptor 0x80); null or unreadable text
	 * gives an empty serial number.
	 */
	public static SerialNumber decodeHex6(String hex) {
		return (hex == null) ? new SerialNumber() : SerialNumber.fromHexString(hex.trim());
	}

	/**
	 * Publishes a flight recorder event of the sender over the JDD intercomm.
	 */
	public static void writeFlightRecorder(IJddDevice sender, String name, List<Serializable> params) {
		JddFactory.getJddIntercommunicator().publishMessage(sender, EIntercommMessage.FLIGHT_RECORDER_EVENT,
				new IntercommFlightRecorderEvent(name, params));
	}
}
