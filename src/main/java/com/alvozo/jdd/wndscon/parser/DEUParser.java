/*
 * Handles a single record id, 0x00020001: it reads an error code from the data and reports it as a
 * numeric message under 0x00018000. 0x00020000, though inside the declared range, is logged as
 * unknown. No state is kept apart from lastDataMillis.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class DEUParser extends AParser {

	private static final Logger logger = Logger.getLogger(DEUParser.class.getName());	
	
	@Override
	public int getHighId() {
		return 0x00020001;
	}

	@Override
	public int getLowId() {
		return 0x00020000;
	}
	
	private void parseDEUStatusDevice(ArrayList<Message> resultList, Date dateTime, String data) {		
		// get the error code
		int errorCode = getBytesFromString(data,4,1) ;
		NumericMessage numericMessage = new NumericMessage(dateTime,0x00018000,errorCode);
		resultList.add(numericMessage);		
	}
	

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();
		
		switch (dataId) {
		case 0x00020001:
			parseDEUStatusDevice(resultList,dateTime,data);
			break;
		default:
			logger.warning("Unknown dataId: " + dataId);
			break;
		}
		return resultList;

	}
}
