/*
 * Converts data records with ids 0x2001 to 0x2004 into lists of messages. A line listing is turned
 * into note and cheque counts. Key=value text is turned into switch flags, codes and per-box
 * values. Id 0x2004 yields a bare event. Apart from the inherited lastDataMillis, nothing is kept
 * between calls, so records can be parsed in any order.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;
import com.alvozo.jdd.wndscon.message.NumericPropertyMessage;
import com.alvozo.jdd.wndscon.message.StringMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class CcdmParser extends AParser {

	private static final Logger logger = Logger.getLogger(CcdmParser.class
			.getName());
	/**
	 * Sets how far the B<i>ACT loop in case 0x2003 runs: with 2, it reads keys B1ACT and B2ACT.
	 */
	public static final int CCDM_MAX_BOXES = 2;

	/**
	 * Upper end of the declared id range, matching the last case handled in parseData.
	 */
	public int getHighId() {
		return 0x2004;
	}

	public int getLowId() {
		return 0x2001;
	}

	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {

		// Stored before the switch, so the timestamp is recorded even for an unknown id or a
		// record that yields no messages.
		lastDataMillis = dateTime.getTime();

		ArrayList<Message> resultList = new ArrayList<Message>();
		// Zero-based column of the scan type character, so a body line must have at least 10
		// characters to be counted.
		int SCAN_TYPE_POS = 9;

		switch (dataId) {
		case 0x2001:
			// count the scanned notes and cheques, one per line
			StringTokenizer dataTokenizer = new StringTokenizer(data, "\n");
			int numberOfNotes = 0;
			int numberOfCheques = 0;
			// skip the header line
			if (dataTokenizer.hasMoreTokens()) {
				// The first line is consumed unread, so a listing with only one line counts
				// nothing.
				dataTokenizer.nextToken();
			}

			while (dataTokenizer.hasMoreTokens()) {
				String line = dataTokenizer.nextToken();
				// Shorter lines, and characters other than C, E, S and N, add to neither count.
				// For example, "123456789N" has 'N' at index 9 and adds one note.
				if (line.length() > SCAN_TYPE_POS) {
					switch (line.charAt(SCAN_TYPE_POS)) {
					case 'C':
					case 'E':
					case 'S':
						numberOfCheques++;
						break;
					case 'N':
						numberOfNotes++;
						break;
					}
				}
			}
			// A zero count produces no message, so an empty listing returns an empty list.
			if (numberOfNotes > 0) {
				resultList.add(new NumericMessage(dateTime,
						0x2000,
						numberOfNotes));
			}
			if (numberOfCheques > 0) {
				resultList.add(new NumericMessage(dateTime,
						0x2001,
						numberOfCheques));
			}
			break;
		case 0x2002:
			String s = getValueFromKeyEqValueLine("SW1", data);

			// Anything other than exactly "Y" gives 0, so SW1 produces a message whatever its
			// value; SW2 works the same way.
			if (s.equals("Y")) {
				resultList.add(new NumericMessage(dateTime,
						0x2012, 1));
			} else {
				resultList.add(new NumericMessage(dateTime,
						0x2012, 0));
			}

			s = getValueFromKeyEqValueLine("SW2", data);

			if (s.equals("Y")) {
				resultList.add(new NumericMessage(dateTime,
						0x2013, 1));
			} else {
				resultList.add(new NumericMessage(dateTime,
						0x2013, 0));
			}

			s = getValueFromKeyEqValueLine("DLOC", data);
			if (!s.equals("")) {
				resultList.add(new StringMessage(dateTime,
						0x2003, s));
			}

			s = getValueFromKeyEqValueLine("ECOD", data);
			if (!s.equals("")) {
				// A non-numeric ECOD is dropped silently and does not stop the keys read after it;
				// SCOD is handled the same way.
				try {
					resultList.add(new NumericMessage(dateTime,
							0x2002, Integer
									.parseInt(s)));
				} catch (NumberFormatException e) {
				}
			}

			s = getValueFromKeyEqValueLine("SCOD", data);
			if (!s.equals("")) {
				try {
					resultList.add(new NumericMessage(dateTime,
							0x2007,
							Integer.parseInt(s)));

				} catch (NumberFormatException e) {
				}
			}

			s = getValueFromKeyEqValueLine("CAS", data);
			if (!s.equals("")) {
				resultList.add(new StringMessage(dateTime,
						0x2008, s));
			}

			break;
		case 0x2003:
			// Each numeric B<i>ACT value is reported with the box number i as its property, so the
			// box can be told apart under the shared id.
			for (int i = 1; i <= CCDM_MAX_BOXES; i++) {

				s = getValueFromKeyEqValueLine("B" + i + "ACT", data);
				if (!s.equals("")) {
					try {
						resultList.add(new NumericPropertyMessage(dateTime,
								0x2005, Integer
										.parseInt(s), i));
					} catch (NumberFormatException e) {
					}
				}
			}

			s = getValueFromKeyEqValueLine("RSTA", data);
			if (!s.equals("")) {
				resultList.add(new StringMessage(dateTime,
						0x2009, s));
			}

			// B1STA and B2STA use fixed key names outside the box loop, so raising CCDM_MAX_BOXES
			// adds no further status keys.
			s = getValueFromKeyEqValueLine("B1STA", data);
			if (!s.equals("")) {
				resultList.add(new StringMessage(dateTime,
						0x2010, s));
			}

			s = getValueFromKeyEqValueLine("B2STA", data);
			if (!s.equals("")) {
				resultList.add(new StringMessage(dateTime,
						0x2011, s));
			}

			break;
		case 0x2004:
			// The payload is ignored; only the timestamp and id are reported.
			resultList.add(new Message(dateTime,
					0x2006));
			break;
		default:
			// Unknown ids are logged and return an empty list.
			logger.warning("Unknown dataId: " + dataId);
			break;
		}

		return resultList;

	}
}
