/*
 * Handles the single JavaCOut data id 0x10100 and turns a decimal amount into one numeric message
 * with id 0x6000. Low and high ids coincide, so every other id is only logged.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device JavaCOut: JavaC's JOutModule class
 *
 */
public class JavaCOutParser extends AParser {
	private static final Logger logger = Logger.getLogger(JavaCOutParser.class.getName());

	@Override
	public int getHighId() {
		return 0x10100;
	}

	@Override
	public int getLowId() {
		return 0x10100;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage;

		switch (dataId) {
			case 0x10100:
				// "500" yields a 0x6000 message carrying 500. An empty string, null, "abc" or a
				// number outside int range is dropped silently, and the list comes back empty.
				try {
					// data = valueToDispense
					int valueToDispense = Integer.parseInt(data);
					numericMessage = new NumericMessage(dateTime, 0x6000, valueToDispense);
					resultList.add(numericMessage);
				}
				catch (NumberFormatException nfe) {
					// ignore data
				}
				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
