/*
 * Forwards the raw data of id 0xFFFFE unchanged, as a string message under the same id. Every
 * other id, including 0xFFFFF at the top of the declared range, is only logged and yields an empty
 * list.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.StringMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class ControlMessageParser extends AParser {

	private static final Logger logger = Logger
			.getLogger(ControlMessageParser.class.getName());

	@Override
	public int getHighId() {
		return 0xFFFFF;
	}

	@Override
	public int getLowId() {
		return 0xFFFFE;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		switch (dataId) {
		case 0xFFFFE:
			resultList.add(new StringMessage(dateTime,
					0xFFFFE, data));
			break;
		default:
			logger.warning("Unknown dataId: " + dataId);
			break;
		}
		return resultList;

	}
}
