/*
 * Turns a TP24 device status payload into a single StringMessage. parseData records the receipt
 * time in lastDataMillis and sends dataId 0x22000 to parseTp24StatusDevice; any other id is logged
 * and yields an empty list. The status method reads single bytes at fixed offsets, tests bits and
 * feeder values, and joins the names of the matching conditions into a comma-separated code
 * string.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.StringMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * TP24 Parser
 */
public class Tp24Parser extends AParser {
	private static final Logger logger = Logger.getLogger(Tp24Parser.class.getName());

	/**
	 * {@inheritDoc}
	 */
	public int getHighId() {
		return 0x22000;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getLowId() {
		return 0x22000;
	}

	/**
	 * handles TP24 device status messages
	 * 
	 * @param retList
	 *            the List to put the message objects in
	 * @param timestamp
	 *            - the timestamp from the execute-message
	 * @param data
	 *            - message payload
	 */
	private void parseTp24StatusDevice(ArrayList<Message> retList, Date timestamp, String data) {

		// The byte cast keeps only the low 8 bits of each value read, and offset 4 is skipped.
		byte state = (byte) getBytesFromString(data, 1, 1);
		byte errorsWarnings1 = (byte) getBytesFromString(data, 2, 1);
		byte covers = (byte) getBytesFromString(data, 3, 1);

		byte heightgauge = (byte) getBytesFromString(data, 5, 1);
		byte statFeederBottom = (byte) getBytesFromString(data, 6, 1);

		// The top feeder byte is read only when the payload is longer than 7 characters. Otherwise
		// it stays 0, so it cannot trigger the jam codes below.
		byte statFeederTop = 0;
		if (data.length() > 7) {
			statFeederTop = (byte) getBytesFromString(data, 7, 1);
		}

		StringBuffer returnCodeStringBuffer = new StringBuffer();

		if (isBitSet(state, 1)) {
			returnCodeStringBuffer.append("TP24_COVER_OPEN,");
		}
		if (isBitSet(covers, 1)) {
			returnCodeStringBuffer.append("TP24_FRONT_COVER_OPEN,");
		}
		if (isBitSet(errorsWarnings1, 6) || statFeederTop == 1) {
			returnCodeStringBuffer.append("TP24_PAPER_JAM_1,TP24_PAPER_JAM_2,TP24_PAPER_JAM_3,TP24_PAPER_JAM_4,");
		}
		// A value of 0 or 7 in either feeder byte counts as paper end for that feeder.
		if (heightgauge == 7 || heightgauge == 0) {
			returnCodeStringBuffer.append("TP24_PAPER_END_FEEDER_1,");
		}
		if (statFeederBottom == 7 || statFeederBottom == 0) {
			returnCodeStringBuffer.append("TP24_PAPER_END_FEEDER_2,");
		}

		// Every appended name ends in a comma, so a non-empty result drops its last one:
		// "TP24_COVER_OPEN,TP24_FRONT_COVER_OPEN," becomes
		// "TP24_COVER_OPEN,TP24_FRONT_COVER_OPEN". An empty result becomes "0".
		String returnCodeString = returnCodeStringBuffer.toString();
		if (returnCodeString.endsWith(",")) {
			returnCodeString = returnCodeString.substring(0, returnCodeString.length() - 1);
		} else if (returnCodeString.length() == 0) {
			returnCodeString = "0";
		}

		// A message is added on every call, even when no condition matched.
		retList.add(new StringMessage(timestamp, 0x00021001, returnCodeString));

	}

	/**
	 * {@inheritDoc}
	 */
	public ArrayList<Message> parseData(Date timestamp, int dataId, String data) {
		lastDataMillis = timestamp.getTime();
		ArrayList<Message> retList = new ArrayList<Message>();

		switch (dataId) {
			case 0x22000:
				parseTp24StatusDevice(retList, timestamp, data);
				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
		}

		return retList;
	}

	/**
	 * Returns true only when the given bit is set. firstBitSet holds the highest set bit seen so
	 * far and is compared after each step: btVal 0x03 with bit 1 sets 0, then 1, and returns true.
	 * A bit outside 0-7 gives false.
	 */
	private static boolean isBitSet(byte btVal, int bit) {

		// checks whether the given bit (0-7) is set in 'btVal'
		int firstBitSet = -1;

		if ((btVal & 0x01) == 0x001)
			firstBitSet = 0;
		if (firstBitSet == bit)
			return true;

		if ((btVal & 0x02) == 0x002)
			firstBitSet = 1;
		if (firstBitSet == bit)
			return true;

		if ((btVal & 0x04) == 0x004)
			firstBitSet = 2;
		if (firstBitSet == bit)
			return true;

		if ((btVal & 0x08) == 0x008)
			firstBitSet = 3;
		if (firstBitSet == bit)
			return true;

		if ((btVal & 0x10) == 0x010)
			firstBitSet = 4;
		if (firstBitSet == bit)
			return true;

		if ((btVal & 0x20) == 0x020)
			firstBitSet = 5;
		if (firstBitSet == bit)
			return true;

		if ((btVal & 0x40) == 0x040)
			firstBitSet = 6;
		if (firstBitSet == bit)
			return true;

		if ((btVal & 0x80) == 0x080)
			firstBitSet = 7;
		if (firstBitSet == bit)
			return true;

		return false;
	}
}
