/*
 * Maps ED40 data ids 0x26000 and 0x26001 to messages. Each call first stores the data timestamp in
 * lastDataMillis, so an unknown id still updates it even though it is only logged and yields an
 * empty list. A null dateTime would throw at that step.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device ED40: Electronic Deposit Slot
 *
 */
public class Ed40Parser extends AParser {
	private static final Logger logger = Logger.getLogger(Ed40Parser.class.getName());

	@Override
	public int getHighId() {
		return 0x26001;
	}

	@Override
	public int getLowId() {
		return 0x26000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage;

		switch (dataId) {
			case 0x26000:
				// data = DATA=<note aggregation string>;<note
				// aggregation-tail>
				int value = getBytesFromString(data, 28, 4);
				// The value comes from getBytesFromString with offset 28 and length 4, and goes
				// out under the same id 0x26000 that came in.
				numericMessage = new NumericMessage(dateTime, 0x26000, value);
				resultList.add(numericMessage);

				break;
			case 0x26001:
				// A non-empty DATA value adds a numeric 0 under 0x26000 ahead of the plain 0x26001
				// message. An empty one returns only the 0x26001 message.
				if (getValueFromKeyEqValueLineWithoutSemicolon("DATA", data).length() > 0) {
					Message message = new NumericMessage(dateTime, 0x26000, 0x00);
					resultList.add(message);
				}
				Message message = new Message(dateTime, 0x26001);
				resultList.add(message);

				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
