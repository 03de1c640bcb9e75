/*
 * Turns Puxx device data into messages that all use id 0x20000. Id 0x16000 is keyed on a status
 * code at the first position, and 0x16002 reads an ERR_CODE entry. Id 0x16001 and any other id
 * match neither branch and return an empty list without a log entry.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;

/**
 * Data parser for device Puxx: Pin Pad Controller in EPP
 *
 */
public class PuxxParser extends AParser {
	@Override
	public int getHighId() {
		return 0x16002;
	}

	@Override
	public int getLowId() {
		return 0x16000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		NumericMessage numericMessage = null;
		int errCode = 0;

		if (0x16000 == dataId) {
			switch (getByteFromString(data, 0)) {
				// device status
				case 0:
					numericMessage = new NumericMessage(dateTime, 0x20000, 0);
					resultList.add(numericMessage);
					break;
				// Status code 2 carries the error code at the second position. A negative value is
				// skipped.
				case 2:
					errCode = getByteFromString(data, 1);
					if (errCode > -1) {
						numericMessage = new NumericMessage(dateTime, 0x20000, errCode);
						resultList.add(numericMessage);
					}
					break;
				default:
					// unknown status, ignore
			}
		}
		else if (0x16002 == dataId) {
			String errCodeString = getValueFromKeyEqValueLine("ERR_CODE", data);
			// ERR_CODE is parsed as decimal. A null or empty value produces nothing. A non-numeric
			// value lets the NumberFormatException from parseInt reach the caller.
			if (errCodeString != null && !errCodeString.equals("")) {
				errCode = Integer.parseInt(errCodeString);
				numericMessage = new NumericMessage(dateTime, 0x20000, errCode);
				resultList.add(numericMessage);
			}
		}

		return resultList;
	}
}
