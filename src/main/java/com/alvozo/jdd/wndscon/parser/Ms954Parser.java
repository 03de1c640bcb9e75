/*
 * Maps MS954 data ids 0x13000 and 0x13001 to output ids 0x15000 and 0x15001. lastDataMillis is set
 * from the timestamp on every call, before the id is examined. An id outside the two cases is
 * logged and yields an empty list.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device MS954: Note validator in safe
 *
 */
public class Ms954Parser extends AParser {
	private static final Logger logger = Logger.getLogger(Ms954Parser.class.getName());

	@Override
	public int getHighId() {
		return 0x13001;
	}

	@Override
	public int getLowId() {
		return 0x13000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage;

		switch (dataId) {
			case 0x13000:
				// data = DATA=<note aggregation string>;<note
				// aggregation-tail>
				int value = getBytesFromString(data, 28, 4);
				// The numeric value comes from getBytesFromString with offset 28 and length 4.
				numericMessage = new NumericMessage(dateTime, 0x15000, value);
				resultList.add(numericMessage);

				break;
			case 0x13001:
				// data = DATA=
				if (getValueFromKeyEqValueLineWithoutSemicolon("DATA", data).length() > 0) {
					Message message = new NumericMessage(dateTime, 0x15000, 0x00);
					resultList.add(message);
				}
				Message message = new Message(dateTime, 0x15001);
				resultList.add(message);

				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
