/*
 * Turns two record types into messages. For 0x12000 it emits the first 72 chars as a string
 * message, followed by nine little-endian dwords as numeric messages 0x12001 to 0x12009. For
 * 0x12001 it emits one property message, 0x12010, that pairs two dwords. Other dataIds log a
 * warning and return an empty list.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;
import com.alvozo.jdd.wndscon.message.NumericPropertyMessage;
import com.alvozo.jdd.wndscon.message.StringMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class AskimParser extends AParser
{
	private static final Logger logger = Logger.getLogger(AskimParser.class.getName());

	@Override
	public int getHighId()
	{
		return 0x12001;
	}

	@Override
	public int getLowId()
	{
		return 0x12000;
	}

	public ArrayList<Message> parseData(Date dateTime, int dataId, String data)
	{
		this.lastDataMillis = dateTime.getTime();
		
		ArrayList<Message> resultList = new ArrayList<Message>();

		switch (dataId)
		{
			case 0x12000:
			{
				// Layout: text at 0..71, dwords at 72, 76, 80 and 84, an unread gap at 88..99,
				// then dwords at 100, 104, 108, 112 and 116. The record needs at least 120 chars,
				// or charAt throws.
				resultList.add(new StringMessage(dateTime, 0x12000, data.substring(0, 72)));
				
				resultList.add(new NumericMessage(dateTime, 0x12001, this.getBytesFromString(data, 72, 4)));
				
				resultList.add(new NumericMessage(dateTime, 0x12002, this.getBytesFromString(data, 72 + 4, 4)));
				resultList.add(new NumericMessage(dateTime, 0x12003, this.getBytesFromString(data, 72 + 4 + 4, 4)));
				resultList.add(new NumericMessage(dateTime, 0x12004, this.getBytesFromString(data, 72 + 4 + 4 + 4, 4)));
				resultList.add(new NumericMessage(dateTime, 0x12005, this.getBytesFromString(data, 72 + 4 + 4 + 4 + 16, 4)));
				resultList.add(new NumericMessage(dateTime, 0x12006, this.getBytesFromString(data, 72 + 4 + 4 + 4 + 16 + 4, 4)));
				resultList.add(new NumericMessage(dateTime, 0x12007, this.getBytesFromString(data, 72 + 4 +
						4 + 4 + 16 + 4 + 4, 4)));
				resultList.add(new NumericMessage(dateTime, 0x12008, this.getBytesFromString(data, 72 + 4 + 4 + 4 +
						16 + 4 + 4 + 4, 4)));
				resultList.add(new NumericMessage(dateTime, 0x12009, this.getBytesFromString(data, 72 + 4 + 4 + 4 +
						16 + 4 + 4 + 4 + 4, 4)));
				break;
			}
	
			case 0x12001:
			{
				// The value is the dword at offset 24 and the property is the dword at 28, so the
				// record needs at least 32 chars.
				resultList.add(new NumericPropertyMessage(dateTime, 0x12010, this.getDwordFromString(data, 0 + 24),
						this.getDwordFromString(data, 0 + 28)));
				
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
