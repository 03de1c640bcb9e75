/*
 * Converts records into messages: 0x5000 into a bare status message, 0x5001 and 0x5004 into coin
 * total 0x5001, and 0x5003 into event code message 0x5002, read from an EC=hex field. 0x5002 is
 * accepted but yields nothing, and other dataIds log a warning.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class CInParser extends AParser
{
	private static final Logger logger = Logger.getLogger(CInParser.class.getName());

	@Override
	public int getHighId()
	{
		return 0x5004;
	}

	@Override
	public int getLowId()
	{
		return 0x5000;
	}

	public ArrayList<Message> parseData(Date dateTime, int dataId, String data)
	{
		this.lastDataMillis = dateTime.getTime();
		
		ArrayList<Message> resultList = new ArrayList<Message>();
		
		switch (dataId)
		{
			case 0x5000:
			{
				Message status = new Message(dateTime, 0x5000);
				resultList.add(status);
				
				break;
			}
		
			case 0x5001:
			case 0x5004:
			{
				// Only 80-char records count. The sum is the dword at 4 plus nine dwords at 12,
				// 20, ..., 76, the last ending at char 79, and negative dwords are left out. Any
				// other length gives an empty list.
				if (data.length() == 80)
				{
					int coins = 0;
					int n = this.getDwordFromString(data, 4);
					
					if (n > -1)
					{
						coins = n;
					}
					
					for (int i = 0; i < 9; i++)
					{
						n = this.getDwordFromString(data, 12 + (i * 8));
						
						if (n > -1)
						{
							coins += n;
						}
					}
					
					NumericMessage coinMessage = new NumericMessage(dateTime, 0x5001, coins);
					resultList.add(coinMessage);
				}
				
				break;
			}

			case 0x5002:
			{
				break;
			}

			case 0x5003:
			{
				// With "A=1,EC=1F;" this gives "1F", parsed as 0x1F = 31. A missing field, or one
				// not closed by ',' or ';', yields "" and no message.
				String eventCode = this.getValueFromKeyEqValueLine("EC", data);
				
				if (!eventCode.equals(""))
				{
					try
					{
						resultList.add(new NumericMessage(dateTime, 0x5002, Integer.parseInt(eventCode, 16)));
					}
					catch (NumberFormatException e)
					{
						// event codes that are not hexadecimal are ignored
					}
				}
				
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
