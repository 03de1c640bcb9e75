/*
 * Translates EPP data ids 0xf000 to 0xf007 into messages whose ids are the input id plus 0x1000,
 * so 0xf003 becomes 0x10003. Three ids yield a numeric message built from a field read out of the
 * data. The other five wrap the data string in a string message. Every call stores the timestamp
 * in lastDataMillis first and returns a list with at most one message.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;
import com.alvozo.jdd.wndscon.message.StringMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device Epp: Encrypting Pin Pad
 *
 */
public class EppParser extends AParser {
	private static final Logger logger = Logger.getLogger(EppParser.class.getName());

	@Override
	public int getHighId() {
		return 0xf007;
	}

	@Override
	public int getLowId() {
		return 0xf000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage;
		StringMessage stringMessage;

		switch (dataId) {
			// The numeric value is read with getDwordFromString at offset 0.
			case 0xf000:
				// data = deposit status
				numericMessage = new NumericMessage(dateTime, 0x10000, getDwordFromString(data, 0));
				resultList.add(numericMessage);

				break;
			// Unlike 0xf000, this reads with getByteFromString at offset 0.
			case 0xf001:
				// data = DATA=<transaction ID>
				numericMessage = new NumericMessage(dateTime, 0x10001, getByteFromString(data, 0));
				resultList.add(numericMessage);

				break;
			// The string ids 0xf002 to 0xf005 and 0xf007 do no parsing, so the message text is the
			// data string as it arrived.
			case 0xf002:
				// data = DATA=<login string>
				stringMessage = new StringMessage(dateTime, 0x10002, data);
				resultList.add(stringMessage);
				break;
			case 0xf003:
				// data = DATA=<hash string>
				stringMessage = new StringMessage(dateTime, 0x10003, data);
				resultList.add(stringMessage);
				break;
			case 0xf004:
				// data = DATA=<master key id string>
				stringMessage = new StringMessage(dateTime, 0x10004, data);
				resultList.add(stringMessage);
				break;
			case 0xf005:
				// data = DATA=<application key id string>
				stringMessage = new StringMessage(dateTime, 0x10005, data);
				resultList.add(stringMessage);
				break;
			// This reads getByteFromString at offset 3 rather than 0, unlike 0xf001.
			case 0xf006:
				// data = DATA=<Returning the encryption type used>
				numericMessage = new NumericMessage(dateTime, 0x10006, getByteFromString(data, 3));
				resultList.add(numericMessage);

				break;
			case 0xf007:
				// data = DATA=<device fw version string>
				stringMessage = new StringMessage(dateTime, 0x10007, data);
				resultList.add(stringMessage);
				break;
			// An unknown id only logs a warning, and the caller gets an empty list.
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
