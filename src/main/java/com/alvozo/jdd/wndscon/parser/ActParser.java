/*
 * Handles only dataId 0x3002: it reads the char at index 1 as one byte (0..255) and emits it as
 * numeric message 0x4003. Any other dataId only logs a warning and yields an empty list.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class ActParser extends AParser
{
	private static final Logger logger = Logger.getLogger(ActParser.class.getName());

	@Override
	public int getHighId()
	{
		return 0x3002;
	}

	@Override
	public int getLowId()
	{
		return 0x3002;
	}

	public ArrayList<Message> parseData(Date dateTime, int dataId, String data)
	{
		// This is set before the switch, so unknown dataIds also update the last-data time.
		this.lastDataMillis = dateTime.getTime();
		
		ArrayList<Message> resultList = new ArrayList<Message>();

		switch (dataId)
		{
			case 0x3002:
			{
				int eventData = this.getByteFromString(data, 1);
			
				Message message = new NumericMessage(dateTime, 0x4003, eventData);
				resultList.add(message);
				
				break;
			}
	
			default:
			{
				logger.warning("Unknown dataId: " + dataId);
			}
		}
		
		return resultList;
	}
}
