package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Data parser for device Prt: ESC/POS printer in Seycon format
 *
 */
public class PrtParser extends AParser {
	private static final Logger logger = Logger.getLogger(PrtParser.class.getName());

	/**
	 * Parse device specific status data and add a normalised status message
	 * to the list of messages.
	 *
	 * @param resultList
	 *            list of messages
	 * @param dateTime
	 *            timestamp
	 * @param data
	 *            device specific data
	 * @param messageId
	 *            id of the status message to create
	 */
	private void parseStatus(ArrayList<Message> resultList, Date dateTime, String data, int messageId) {
		// create normalised status event/message
		if (data.length() == 1) {
			int code = data.charAt(0);
			if (code > -1) {
				NumericMessage numericMessage = new NumericMessage(dateTime, messageId, code);
				resultList.add(numericMessage);
			}
		}
	}

	@Override
	public int getHighId() {
		return 0xb002;
	}

	@Override
	public int getLowId() {
		// The range 0x8000 to 0xb002 also covers ids with no case, such as 0x8003; those reach the
		// default branch and log a warning.
		return 0x8000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();

		switch (dataId) {
			// The xx000 ids are inside the range and are accepted without output or warning.
			case 0x8000:
			case 0x9000:
			case 0xa000:
			case 0xb000:
				// ignore
				break;
			case 0x8001:
				// Each printer's sensor (xx001) and error (xx002) data go to its own SENSOR_CODE
				// and ERROR_CODE message ids: TP06 0x80xx to 0x900x, TP07 0x90xx to 0xb00x, NP06
				// 0xa0xx to 0xa00x, NP07 0xb0xx to 0xc00x. Outputs reuse values that are also
				// inputs here, such as 0x9001.
				parseStatus(resultList, dateTime, data, 0x9001);
				break;
			case 0x8002:
				parseStatus(resultList, dateTime, data, 0x9000);
				break;
			case 0x9001:
				parseStatus(resultList, dateTime, data, 0xb001);
				break;
			case 0x9002:
				parseStatus(resultList, dateTime, data, 0xb000);
				break;
			case 0xa001:
				// The 0xa0xx pair keeps its prefix, unlike the other pairs.
				parseStatus(resultList, dateTime, data, 0xa001);
				break;
			case 0xa002:
				parseStatus(resultList, dateTime, data, 0xa000);
				break;
			case 0xb001:
				parseStatus(resultList, dateTime, data, 0xc001);
				break;
			case 0xb002:
				parseStatus(resultList, dateTime, data, 0xc000);
				break;
			default:
				logger.warning("Unknown dataId: " + dataId);
				break;
		}

		return resultList;
	}
}
