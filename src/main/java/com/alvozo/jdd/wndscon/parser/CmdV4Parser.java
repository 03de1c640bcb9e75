/*
 * Converts records with ids 0x7000 to 0x7003 into messages. Dispense records made of 11-character
 * cassette entries are summed into one note count. One id gives a bare cash-out event. A key=value
 * status record yields a numeric status code and two letter-coded shutter values. Apart from
 * lastDataMillis, no state is kept between calls.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class CmdV4Parser extends AParser {

	private static final Logger logger = Logger
			.getLogger(CmdV4Parser.class.getName());

	@Override
	public int getHighId() {
		return 0x7003;
	}

	@Override
	public int getLowId() {
		return 0x7000;
	}

	/**
	 * Adds at most one message. The whole record is dropped if its length is not a positive
	 * multiple of 11, or if any field in any entry is not numeric.
	 */
	private void parseCngDisp(ArrayList<Message> resultList, Date dateTime,
			String data) {
		// Length of one cassette entry
		final int CASSETTE_ENTRY_LEN = 11;

		/*
		 * Position of the various fields within an entry.
		 */
		final int COLL_TRAY_START_POS = 2;
		// Substring ends are exclusive, so each entry's tray count is in columns 2 and 3 (two
		// digits) and its reject count in columns 5 to 7 (three digits).
		final int COLL_TRAY_END_POS = 4;

		final int REJECT_CASS_START_POS = 5;
		final int REJECT_CASS_END_POS = 8;

		if (data.length() < CASSETTE_ENTRY_LEN
				|| data.length() % CASSETTE_ENTRY_LEN != 0) {
			// can't be true;
			// CNG-DISP has to have a least one entry (CASSETTE_ENTRY_LEN) or
			// multipliers of that
			return;
		}

		try {
			int dispensedNotes = 0;

			// For example, 22 characters make 2 entries. The second starts at 11, so its tray
			// field is characters 13 to 14 and its reject field 16 to 18. Both fields of every
			// entry go into the total.
			for (int i = 0; (data.length() / CASSETTE_ENTRY_LEN) > i; i++) {
				int numberOfBanknotesInTheCollectingTray = Integer
						.parseInt(data.substring(i
								* CASSETTE_ENTRY_LEN
								+ COLL_TRAY_START_POS, i * CASSETTE_ENTRY_LEN
								+ COLL_TRAY_END_POS));

				int numberOfBanknotesInTheRejectCassette = Integer
						.parseInt(data.substring(i
								* CASSETTE_ENTRY_LEN
								+ REJECT_CASS_START_POS, i * CASSETTE_ENTRY_LEN
								+ REJECT_CASS_END_POS));

				dispensedNotes = dispensedNotes
						+ numberOfBanknotesInTheCollectingTray
						+ numberOfBanknotesInTheRejectCassette;
			}

			Message message = new NumericMessage(
					dateTime,
					0x7000,
					dispensedNotes);
			resultList.add(message);
		} catch (NumberFormatException e) {
			// Don't report the Cassette Status update
		}

	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();

		String s = "";
		switch (dataId) {

		case 0x7000:
		case 0x7001:
			// Both ids are summed the same way and reported under 0x7000.
			parseCngDisp(resultList, dateTime, data);
			break;

		case 0x7002:
			Message cashOutMessage = new Message(dateTime,
					0x7001);
			resultList.add(cashOutMessage);
			break;

		case 0x7003:
			s = getValueFromKeyEqValueLine("SCOD", data);
			// A missing or non-numeric SCOD adds nothing and does not stop the keys read after it.
			if (!s.equals("")) {
				try {
					Message deviceStatusMessage = new NumericMessage(
							dateTime,
							0x7002,
							Integer.parseInt(s));
					resultList.add(deviceStatusMessage);
				} catch (NumberFormatException e) {
				}
			}

			s = getValueFromKeyEqValueLine("SHUT_PROTECT", data);
			if (!s.equals("")) {
				try {
					int result = 0;
					// Case-insensitive mapping: O gives 0, M gives 1, K gives 2 and D gives 3. Any
					// other non-empty value also gives 0, so it cannot be told apart from O.
					if (s.equalsIgnoreCase("O")) {
						result = 0;
					} else if (s.equalsIgnoreCase("K")) {
						result = 2;
					} else if (s.equalsIgnoreCase("M")) {
						result = 1;
					} else if (s.equalsIgnoreCase("D")) {
						result = 3;
					}

					logger.fine("Shut_PROTECT is " + s);
					Message shutAlarmStatusMessage = new NumericMessage(
							dateTime,
							0x7003, result);
					resultList.add(shutAlarmStatusMessage);
				} catch (NumberFormatException e) {
				}
			}

			s = getValueFromKeyEqValueLine("SHUT", data);
			if (!s.equals("")) {
				try {
					int result = 0;

					// C gives 1, O gives 2 and U gives 3; any other non-empty value is reported as
					// 0.
					if (s.equalsIgnoreCase("C")) {
						result = 1;
					} else if (s.equalsIgnoreCase("O")) {
						result = 2;
					} else if (s.equalsIgnoreCase("U")) {
						result = 3;
					}

					logger.fine("SHUTTER FORCED OPEN PROTECT is " + s);
					Message shutForcedOpenAlarmStatusMessage = new NumericMessage(
							dateTime,
							0x7004,
							result);
					resultList.add(shutForcedOpenAlarmStatusMessage);
				} catch (NumberFormatException e) {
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
