/*
 * Decodes Sel lock state data, id 0x3000, into door-open, SOP and acknowledge messages. The first
 * character's code is a start position p. The characters after it describe doors p+1 to 3 in
 * order, followed by the SOP button. Every 0x3000 call ends with one 0x4002 message, even for
 * empty data or for p of 4 or more.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device Sel: Electronic lock cash drawer
 *
 */
public class SelParser extends AParser {
	private static final Logger logger = Logger.getLogger(SelParser.class.getName());

	private static final char SEL_DROPEN = 'O';
	private static final char SEL_SOP_PRESSED = 'C';

	private static final int MAX_DOORS = 4;

	@Override
	public int getHighId() {
		return 0x3005;
	}

	@Override
	public int getLowId() {
		return 0x3000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		Message message;

		switch (dataId) {
			case 0x3000:
				// the first character holds the start position of the door states
				if (data.length() > 0) {
					int startPosition = data.charAt(0);
					if (startPosition < MAX_DOORS) {
						// Dispenser doors
						for (int door = startPosition + 1; door < MAX_DOORS; door++) {
							// Door d is read at index d - p after a length check, so short data
							// simply skips the missing doors. For example, with p = 1, doors 2 and
							// 3 sit at indexes 1 and 2 and the SOP flag at index 3.
							if ((data.length() > door - startPosition) && (data.charAt(door - startPosition) == SEL_DROPEN)) {
								message = new Message(dateTime, 0x4000);
								resultList.add(message);
							}
						}

						// SOP
						if ((data.length() > MAX_DOORS - startPosition) && (data.charAt(MAX_DOORS - startPosition) == SEL_SOP_PRESSED)) {
							message = new Message(dateTime, 0x4001);
							resultList.add(message);
						}
					}
				}
				// acknowledge of getState
				message = new Message(dateTime, 0x4002);
				resultList.add(message);

				break;
			default:
				// Unknown ids are logged at finest level only, so they stay hidden under default
				// java.util.logging settings.
				logger.finest("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
