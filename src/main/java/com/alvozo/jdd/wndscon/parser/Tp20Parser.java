package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * TP20 Parser
 */
public class Tp20Parser extends AParser {
	private static final Logger logger = Logger.getLogger(Tp20Parser.class.getName());

	/**
	 * {@inheritDoc}
	 */
	public int getHighId() {
		// High and low id are equal, so only 0xc100 is routed here.
		return 0xc100;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getLowId() {
		return 0xc100;
	}

	static final int TP20_STATUS_DEVICE_LENGTH = 22;

	/**
	 * handles TP20 device status messages
	 * 
	 * @param retList
	 *            the List to put the message objects in
	 * @param timestamp
	 *            - the timestamp from the execute-message
	 * @param data
	 *            - message payload
	 */
	private void parseTp20StatusDevice(ArrayList<Message> retList, Date timestamp, String data) {
		// Same 22-character rule as TP05; any other length yields no message.
		if (data.length() == TP20_STATUS_DEVICE_LENGTH) {
			// get status and error state
			int receivedPrinterStatus = getBytesFromString(data, 2, 2);

			// Negative results are dropped, while 0 is still reported under id 0x00014000.
			if (receivedPrinterStatus > -1) {
				NumericMessage numericMessage = new NumericMessage(timestamp, 0x00014000, receivedPrinterStatus);
				retList.add(numericMessage);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	public ArrayList<Message> parseData(Date timestamp, int dataId, String data) {
		// Recorded before the switch, so unknown ids also refresh the last-data time.
		lastDataMillis = timestamp.getTime();
		ArrayList<Message> retList = new ArrayList<Message>();

		switch (dataId) {
			case 0xc100:
				parseTp20StatusDevice(retList, timestamp, data);
				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
		}

		return retList;
	}
}
