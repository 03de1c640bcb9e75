/*
 * Handles the single id 0x00017000. It extracts ERR_CODE from key=value data and forwards it as a
 * string message under the same id. No state is kept apart from lastDataMillis.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.StringMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class EDUParser extends AParser {

	private static final Logger logger = Logger.getLogger(EDUParser.class.getName());	
	
	@Override
	public int getHighId() {
		return 0x00017000;
	}

	@Override
	public int getLowId() {
		return 0x00017000;
	}
	
	private void parseEDUStatusDevice(ArrayList<Message> resultList, Date dateTime, String data) {
		// Unlike the empty checks elsewhere, the message is added with whatever the lookup
		// returns, including an empty string.
		String errorCode = getValueFromKeyEqValueLine("ERR_CODE",data);
		StringMessage numericMessage = new StringMessage(dateTime,0x00017000,errorCode);
		resultList.add(numericMessage);		
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		
		switch (dataId) {
		case 0x00017000:
			parseEDUStatusDevice(resultList,dateTime,data);
			break;
		default:
			logger.warning("Unknown dataId: " + dataId);
			break;
		}
		return resultList;

	}
}
