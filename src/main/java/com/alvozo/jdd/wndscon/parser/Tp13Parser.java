package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * contains a parser for TP13 messages
 */
public class Tp13Parser extends AParser {
	private static final Logger logger = Logger.getLogger(Tp13Parser.class.getName());

	/**
	 * {@inheritDoc}
	 */
	public int getHighId() {
		// Equal to getLowId, so only 0xc200 is routed here.
		return 0xc200;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getLowId() {
		return 0xc200;
	}

	/**
	 * handles TP13 device status messages
	 * 
	 * @param retList
	 *            the List to put the message objects in
	 * @param timestamp
	 *            - the timestamp from the execute-message
	 * @param data
	 *            - message payload
	 */
	private void parseTp13StatusDevice(ArrayList<Message> retList, Date timestamp, String data) {
		// No length check here, unlike the TP05 and TP20 parsers; the whole payload goes to the
		// dword read.
		int receivedPrinterStatus = getDwordFromString(data, 3);

		// Only -1 is filtered out; any other negative value is still reported.
		if (receivedPrinterStatus != -1) {
			NumericMessage numericMessage = new NumericMessage(timestamp, 0x00013000, receivedPrinterStatus);
			retList.add(numericMessage);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ArrayList<Message> parseData(Date timestamp, int dataId, String data) {
		// Set even when dataId is unknown and the list comes back empty.
		lastDataMillis = timestamp.getTime();
		ArrayList<Message> retList = new ArrayList<Message>();

		switch (dataId) {
			case 0xc200:
				parseTp13StatusDevice(retList, timestamp, data);
				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
		}

		return retList;
	}
}
