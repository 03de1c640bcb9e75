/*
 * Maps IS4920 data ids 0x14000 and 0x14001 to output ids 0x22000 and 0x22001. The timestamp is
 * stored in lastDataMillis before the id is checked, so an unknown id also updates it. An unknown
 * id is only logged and returns an empty list.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device IS4920: Note validator in safe
 *
 */
public class Is4920Parser extends AParser {
	private static final Logger logger = Logger.getLogger(Is4920Parser.class.getName());

	@Override
	public int getHighId() {
		return 0x14001;
	}

	@Override
	public int getLowId() {
		return 0x14000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage;

		switch (dataId) {
			case 0x14000:
				// data = DATA=<note aggregation string>;<note
				// aggregation-tail>
				int value = getBytesFromString(data, 28, 4);
				// The numeric value comes from getBytesFromString with offset 28 and length 4.
				numericMessage = new NumericMessage(dateTime, 0x22000, value);
				resultList.add(numericMessage);

				break;
			case 0x14001:
				// A non-empty DATA value puts a numeric 0 under 0x22000 in front of the plain
				// 0x22001 message. An empty DATA value yields just that one message.
				if (getValueFromKeyEqValueLineWithoutSemicolon("DATA", data).length() > 0) {
					Message message = new NumericMessage(dateTime, 0x22000, 0x00);
					resultList.add(message);
				}
				Message message = new Message(dateTime, 0x22001);
				resultList.add(message);

				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
