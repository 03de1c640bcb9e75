package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * contains a parser for TP05 messages
 */
public class Tp05Parser extends AParser {
	private static final Logger logger = Logger.getLogger(Tp05Parser.class.getName());

	/**
	 * {@inheritDoc}
	 */
	public int getHighId() {
		// Same value as getLowId, so this parser covers the single id 0xc000.
		return 0xc000;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getLowId() {
		return 0xc000;
	}

	static final int TP05_STATUS_DEVICE_LENGTH = 22;

	/**
	 * handles TP05 device status messages
	 * 
	 * @param retList
	 *            the List to put the message objects in
	 * @param timestamp
	 *            - the timestamp from the execute-message
	 * @param data
	 *            - message payload
	 */
	private void parseTp05StatusDevice(ArrayList<Message> retList, Date timestamp, String data) {
		// Payloads of any other length add nothing, so the returned list stays empty.
		if (data.length() == TP05_STATUS_DEVICE_LENGTH) {
			// get status and error state
			int receivedPrinterStatus = getBytesFromString(data, 2, 2);

			// Only negative results are dropped; a status of 0 is still reported.
			if (receivedPrinterStatus > -1) {
				NumericMessage numericMessage = new NumericMessage(timestamp, 0x00008000, receivedPrinterStatus);
				retList.add(numericMessage);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ArrayList<Message> parseData(Date timestamp, int dataId, String data) {
		// Updated before the id is checked, so an unknown dataId still counts as received data.
		lastDataMillis = timestamp.getTime();
		ArrayList<Message> retList = new ArrayList<Message>();

		switch (dataId) {
			case 0xc000:
				parseTp05StatusDevice(retList, timestamp, data);
				break;

			default:
				logger.warning("Unknown dataId: " + dataId);
		}

		return retList;
	}
}
