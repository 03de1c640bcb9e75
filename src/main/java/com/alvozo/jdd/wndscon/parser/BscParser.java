/*
 * Maps 0x18002 to message 0x19001, which has no payload, and maps 0x18001 to numeric message
 * 0x19000 carrying the dword at chars 12..15. 0x18000 lies inside the reported 0x18000..0x18002
 * range but has no case, so, like any unknown dataId, it only logs a warning and yields an empty
 * list.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class BscParser extends AParser
{
	private static final Logger logger = Logger.getLogger(BscParser.class.getName());

	@Override
	public int getHighId()
	{
		return 0x18002;
	}

	@Override
	public int getLowId()
	{
		return 0x18000;
	}

	public ArrayList<Message> parseData(Date dateTime, int dataId, String data)
	{
		this.lastDataMillis = dateTime.getTime();
		
		ArrayList<Message> resultList = new ArrayList<Message>();
		
		switch (dataId)
		{
			case 0x18002:
			{
				Message message = new Message(dateTime, 0x19001);
				resultList.add(message);

				break;
			}
	
			case 0x18001:
			{
				final int eventCode = this.getDwordFromString(data, 12);
				
				Message message = new NumericMessage(dateTime, 0x19000, eventCode);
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
