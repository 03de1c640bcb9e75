/*
 * Turns RM3 door events into numeric messages: ids 0x21000, 0x21001 and 0x21002 map to 0x25000,
 * 0x25001 and 0x25002. Each message carries a fixed door code from the constants below. The data
 * string is never read, so the id alone decides the result.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device RM3.
 *
 */
public class Rm3Parser extends AParser {
	private static final Logger logger = Logger.getLogger(Rm3Parser.class.getName());

	/**
	 * Door codes 1 to 3 follow the order of the input ids. Each event already has its own output
	 * id, so the value repeats what the id tells.
	 */
	private static final int RM3_OPENED = 0x01;
	private static final int RM3_CLOSED = 0x02;
	private static final int RM3_FORCED_OPENED = 0x03;

	@Override
	public int getHighId() {
		return 0x21002;
	}

	@Override
	public int getLowId() {
		return 0x21000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage;

		switch (dataId) {
			case 0x21000:
				// data = the door is opened
				numericMessage = new NumericMessage(dateTime, 0x25000, RM3_OPENED);
				resultList.add(numericMessage);

				break;
			case 0x21001:
				// data = the door is closed
				numericMessage = new NumericMessage(dateTime, 0x25001, RM3_CLOSED);
				resultList.add(numericMessage);

				break;
			case 0x21002:
				// data = the door is forced opened
				numericMessage = new NumericMessage(dateTime, 0x25002, RM3_FORCED_OPENED);
				resultList.add(numericMessage);

				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
