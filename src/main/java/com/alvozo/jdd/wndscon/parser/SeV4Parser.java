/*
 * Decodes a SeV4 drawer status string in which each character holds one byte. Position 1 is the
 * SOP switch and positions 3 to 6 are four dispenser doors. One 0x4001 message is added when the
 * switch byte is 1, and one 0x4000 message is added for each door byte equal to 0.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device SeV4: Dispenser cash drawer
 *
 */
public class SeV4Parser extends AParser {
	private static final Logger logger = Logger.getLogger(SeV4Parser.class.getName());

	private static final int SEV4_OPEN = 0x00;
	private static final int SEV4_ON = 0x01;

	private static final int SOP_SWITCH_POSITION = 1;

	/**
	 * Door n is read at DOOR1_POSITION + n, so doors 0 to 3 map to indexes 3 to 6.
	 */
	private static final int DOOR1_POSITION = 3;

	private static final int MAX_DOORS = 4;

	@Override
	public int getHighId() {
		return 0x4000;
	}

	@Override
	public int getLowId() {
		return 0x4000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		Message message;

		switch (dataId) {
			// Data shorter than 8 characters yields an empty list. In the sample below, the switch
			// byte at index 1 is 0x1C, which is not 1, so no SOP message is added. Index 3 is 00,
			// so exactly one door message is added.
			case 0x4000:
				// data = 01 1C 00 00 32 32 32 32 00
				if (data.length() >= 8) {
					// SOP switch
					if (data.charAt(SOP_SWITCH_POSITION) == SEV4_ON) {
						message = new Message(dateTime, 0x4001);
						resultList.add(message);
					}

					// Dispenser doors
					for (int door = 0; door < MAX_DOORS; door++) {
						// Several open doors give several identical 0x4000 messages, and none of
						// them says which door it was.
						if (data.charAt(DOOR1_POSITION + door) == SEV4_OPEN) {
							message = new Message(dateTime, 0x4000);
							resultList.add(message);
						}
					}
				}
				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
