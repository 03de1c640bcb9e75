/*
 * Reads printer data ids 0xe000 to 0xe002. Status data is keyed on a code at its first position: 0
 * sends a zero status, 2 sends an error code taken from the next position, and any other code
 * sends nothing. Cutter data is accepted but produces no message, and paper data goes out under id
 * 0xe001.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device Pmxx: Printer
 *
 */
public class PmxxParser extends AParser {
	private static final Logger logger = Logger.getLogger(PmxxParser.class.getName());

	@Override
	public int getHighId() {
		return 0xe002;
	}

	@Override
	public int getLowId() {
		return 0xe000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage = null;
		int errCode = 0;

		switch (dataId) {
			case 0xe000:
				// The status message keeps the input id 0xe000 as its message id.
				switch (getByteFromString(data, 0)) {
					// printer status
					case 0:
						numericMessage = new NumericMessage(dateTime, dataId, 0);
						resultList.add(numericMessage);
						break;
					case 2:
						errCode = getByteFromString(data, 1);
						// A negative error code is skipped, so only codes of 0 or more become
						// messages.
						if (errCode > -1) {
							numericMessage = new NumericMessage(dateTime, dataId, errCode);
							resultList.add(numericMessage);
						}
						break;
					default:
						// unknown status, ignore
				}
				break;
			case 0xe001:
				// Cutter status
				break;
			// The output id 0xe001 equals the cutter input id, which itself emits nothing. The
			// value is read with getByteFromString at position 0.
			case 0xe002:
				// Paper status
				numericMessage = new NumericMessage(dateTime, 0xe001, getByteFromString(data, 0));
				resultList.add(numericMessage);
				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
