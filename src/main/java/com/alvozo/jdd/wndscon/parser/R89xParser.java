/*
 * Maps R89x state ids 0x11000 and 0x11100 onto one numeric message id, 0x11000. The state id
 * carries a value from getDwordFromString at offset 4. Other ids inside the 0x11000 to 0x11100
 * range fall to the default branch, which logs a warning.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device R89x: Pin Pad Controller
 *
 */
public class R89xParser extends AParser {
	private static final Logger logger = Logger.getLogger(R89xParser.class.getName());

	@Override
	public int getHighId() {
		return 0x11100;
	}

	@Override
	public int getLowId() {
		return 0x11000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage;

		switch (dataId) {
			case 0x11000:
				// data= device state
				numericMessage = new NumericMessage(dateTime, 0x11000, getDwordFromString(data, 4));
				resultList.add(numericMessage);
				break;
			// This emits only when getBytesFromString at offset 12 with length 1 returns zero, and
			// the value sent is that 0. Any non-zero reading yields an empty list.
			case 0x11100:
				// data= device status
				int byteAt12 = getBytesFromString(data, 12, 1);
				if (byteAt12 == 0) {
					numericMessage = new NumericMessage(dateTime, 0x11000, byteAt12);
					resultList.add(numericMessage);
				}
				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
