/*
 * Handles the single JavaCIn data id 0x10000. Low and high ids are equal, so the range covers
 * exactly one id, and any other id is only logged.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device JavaCIn: Complex recycling system of Java C
 *
 */
public class JavaCInParser extends AParser {
	private static final Logger logger = Logger.getLogger(JavaCInParser.class.getName());

	@Override
	public int getHighId() {
		return 0x10000;
	}

	@Override
	public int getLowId() {
		return 0x10000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage;

		switch (dataId) {
			case 0x10000:
				// data = valueDeposited
				Message message = new Message(dateTime, 0x5000);
				resultList.add(message);

				// The plain 0x5000 message is added before parsing, so it is returned even when
				// the data is not a decimal int. For example, "250" adds a 0x5001 message with
				// value 250. Text like "12.5", an empty string, null or a number past int range
				// leaves only the 0x5000 message.
				try {
					int valueDeposited = Integer.parseInt(data);
					numericMessage = new NumericMessage(dateTime, 0x5001, valueDeposited);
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
