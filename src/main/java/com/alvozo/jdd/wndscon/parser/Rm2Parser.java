/*
 * Translates RM2 data ids 0x1000 to 0x100f into messages with small ids. Most ids yield one plain
 * Message and ignore the data. 0x1008 counts notes from the data length, 0x100e and 0x100f send a
 * fixed numeric 1, and 0x1009 and 0x100a split a state string into several messages. Both 0x1005
 * and 0x1007 map to id 6, while 0x1003 maps to 5 and 0x1004 maps to 4.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;
import com.alvozo.jdd.wndscon.message.StringMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class Rm2Parser extends AParser {
	private static final Logger logger = Logger.getLogger(Rm2Parser.class.getName());

	@Override
	public int getHighId() {
		return 0x100f;
	}

	@Override
	public int getLowId() {
		return 0x1000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();

		// This fixed record width is used only by 0x1008 to turn data length into a note count.
		int BYTES_PER_NOTE = 28;

		ArrayList<Message> resultList = new ArrayList<Message>();

		NumericMessage numericMessage;
		StringMessage stringMessage;
		Message message;

		switch (dataId) {
			case 0x1000:
				// data = DATA=
				message = new Message(dateTime, 1);
				resultList.add(message);

				break;

			case 0x1001:
				// data = DATA=
				message = new Message(dateTime, 2);
				resultList.add(message);

				break;

			case 0x1002:
				// data = DATA=
				message = new Message(dateTime, 3);
				resultList.add(message);

				break;

			case 0x1003:
				// data = DATA=
				message = new Message(dateTime, 5);
				resultList.add(message);

				break;

			case 0x1004:
				// data = DATA=
				message = new Message(dateTime, 4);
				resultList.add(message);

				break;

			case 0x1005:
				// data = DATA=<aggregated notes>
				message = new Message(dateTime, 6);
				resultList.add(message);

				break;

			case 0x1006:
				// data = DATA=<MTC>
				message = new Message(dateTime, 10);
				resultList.add(message);

				break;

			case 0x1007:
				// data = DATA=
				message = new Message(dateTime, 6);
				resultList.add(message);

				break;

			// Integer division drops a partial record. For example, 85 characters give 85 / 28 = 3
			// notes, and an empty string gives 0.
			case 0x1008:
				// data = DATA=<aggregated options>
				int numberOfNotes = data.length() / BYTES_PER_NOTE;
				numericMessage = new NumericMessage(dateTime, 8, numberOfNotes);
				resultList.add(numericMessage);

				break;

			// Both state ids run the same code below.
			case 0x1009:
				// fall through to 0x100a

			case 0x100a:
				// data may contain several STATE values which have to be routed
				// to the respective receivers: hw_errors is always generated,
				// door and MTC only when they are present.
				stringMessage = new StringMessage(dateTime, 52, data);
				resultList.add(stringMessage);

				// The whole data string always goes out first as id 52. A non-empty DOOR value
				// then follows as a string message with id 9.
				String s = getValueFromKeyEqValueLine("DOOR", data);
				if (!s.equals("")) {
					stringMessage = new StringMessage(dateTime, 9, s);
					resultList.add(stringMessage);
				}

				// A non-empty MTC value goes out as text under id 35. When it also parses as
				// hexadecimal it goes out as a number under id 7, so "1A" gives 26. A non-hex
				// value logs a warning and leaves only the text message.
				s = getValueFromKeyEqValueLine("MTC", data);
				String mtcString = s;
				if (!s.equals("")) {
					stringMessage = new StringMessage(dateTime, 35, mtcString);
					resultList.add(stringMessage);
					try {
						numericMessage = new NumericMessage(dateTime, 7, Integer.parseInt(s, 16));
						resultList.add(numericMessage);
					}
					catch (NumberFormatException e) {
						logger.warning("mtc format: " + e.toString());
					}
				}

				break;
			// Ids 0x100b to 0x100d map to 11 to 13 and do not read the data.
			case 0x100b:
				message = new Message(dateTime, 11);
				resultList.add(message);

				break;

			case 0x100c:
				message = new Message(dateTime, 12);
				resultList.add(message);

				break;

			case 0x100d:
				message = new Message(dateTime, 13);
				resultList.add(message);

				break;

			case 0x100e:
				// data = DATA=1
				numericMessage = new NumericMessage(dateTime, 14, 1);
				resultList.add(numericMessage);

				break;

			case 0x100f:
				// data = DATA=1
				numericMessage = new NumericMessage(dateTime, 15, 1);
				resultList.add(numericMessage);

				break;

			// An unknown id logs a warning, and an empty list is returned.
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}
		return resultList;
	}
}
