/*
 * Converts a 108-char record into per-hopper coin counts, switch counts and event codes, plus an
 * overall coin total. Both dataIds, 0x6000 and 0x6001, go through the same fillData. It reads nine
 * 12-char blocks of three little-endian dwords each and returns 28 numeric messages: coins
 * 0x6101..0x6109, switches 0x6201..0x6209, event codes 0x6301..0x6309, then the total 0x6000. A
 * record of any other length makes parseData return null, while an unknown dataId returns an empty
 * list after a warning.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class COutParser extends AParser
{
	private static final Logger logger = Logger.getLogger(COutParser.class.getName());

	@Override
	public int getHighId()
	{
		return 0x6001;
	}

	@Override
	public int getLowId()
	{
		return 0x6000;
	}
	
	/**
	 * The empty list made first reaches only unknown dataIds. For the two known ids it is replaced
	 * by fillData's result, which is null when the record length is not 108.
	 */
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data)
	{
		this.lastDataMillis = dateTime.getTime();
		
		ArrayList<Message> resultList = new ArrayList<Message>();
		
		switch (dataId)
		{
			case 0x6000:
				// Both cases are identical, so the two dataIds share one layout and produce the
				// same message ids.
				resultList = this.fillData(dateTime, data);
				break;
	
			case 0x6001:
				resultList = this.fillData(dateTime, data);
				break;
	
			default:
			{
				logger.warning("Unknown dataId: " + dataId);
			}
		}
		
		return resultList;
	}
	
	private ArrayList<Message> fillData(Date dateTime, String data)
	{
		// Nine blocks × 12 chars = 108, so this check guarantees that every charAt below is in
		// range. The last dword, hopper 9's event code, ends at char 107. Any other length returns
		// null rather than a list.
		if (data.length() != 108)
		{
			return null;
		}
		
		ArrayList<Message> resultList = new ArrayList<Message>();
		
		int coins = 0;
		
		int coinsHopper1 = 0;
		int coinsHopper2 = 0;
		int coinsHopper3 = 0;
		int coinsHopper4 = 0;
		int coinsHopper5 = 0;
		int coinsHopper6 = 0;
		int coinsHopper7 = 0;
		int coinsHopper8 = 0;
		int coinsHopper9 = 0;
		
		int switchesHopper1 = 0;
		int switchesHopper2 = 0;
		int switchesHopper3 = 0;
		int switchesHopper4 = 0;
		int switchesHopper5 = 0;
		int switchesHopper6 = 0;
		int switchesHopper7 = 0;
		int switchesHopper8 = 0;
		int switchesHopper9 = 0;

		int eventCodeHopper1 = 0;
		int eventCodeHopper2 = 0;
		int eventCodeHopper3 = 0;
		int eventCodeHopper4 = 0;
		int eventCodeHopper5 = 0;
		int eventCodeHopper6 = 0;
		int eventCodeHopper7 = 0;
		int eventCodeHopper8 = 0;
		int eventCodeHopper9 = 0;
		
		// The total adds only non-negative dwords. A coin field whose top byte is 0x80 or more
		// reads as a negative int and is skipped. For example, coin counts 5, 3 and -1 with the
		// rest 0 total 8. The int sum wraps on overflow.
		for (int i = 0; i < 9; i++)
		{
			int coinsValue = this.getDwordFromString(data, i * 12);
			
			if (coinsValue > -1)
			{
				coins += coinsValue;
			}
		}
		
		// Block h (1..9) starts at (h-1)*12, with coins at +0, switches at +4 and the event code
		// at +8; hopper 3, for example, uses 24, 28 and 32. These per-hopper values are sent as
		// read, negative ones included, unlike the filtered total.
		coinsHopper1 = this.getDwordFromString(data, 0 * 12);
		switchesHopper1 = this.getDwordFromString(data, 0 * 12 + 4);
		eventCodeHopper1 = this.getDwordFromString(data, 0 * 12 + 8);

		coinsHopper2 = this.getDwordFromString(data, 1 * 12);
		switchesHopper2 = this.getDwordFromString(data, 1 * 12 + 4);
		eventCodeHopper2 = this.getDwordFromString(data, 1 * 12 + 8);
		
		coinsHopper3 = this.getDwordFromString(data, 2 * 12);
		switchesHopper3 = this.getDwordFromString(data, 2 * 12 + 4);
		eventCodeHopper3 = this.getDwordFromString(data, 2 * 12 + 8);
		
		coinsHopper4 = this.getDwordFromString(data, 3 * 12);
		switchesHopper4 = this.getDwordFromString(data, 3 * 12 + 4);
		eventCodeHopper4 = this.getDwordFromString(data, 3 * 12 + 8);

		coinsHopper5 = this.getDwordFromString(data, 4 * 12);
		switchesHopper5 = this.getDwordFromString(data, 4 * 12 + 4);
		eventCodeHopper5 = this.getDwordFromString(data, 4 * 12 + 8);

		coinsHopper6 = this.getDwordFromString(data, 5 * 12);
		switchesHopper6 = this.getDwordFromString(data, 5 * 12 + 4);
		eventCodeHopper6 = this.getDwordFromString(data, 5 * 12 + 8);

		coinsHopper7 = this.getDwordFromString(data, 6 * 12);
		switchesHopper7 = this.getDwordFromString(data, 6 * 12 + 4);
		eventCodeHopper7 = this.getDwordFromString(data, 6 * 12 + 8);

		coinsHopper8 = this.getDwordFromString(data, 7 * 12);
		switchesHopper8 = this.getDwordFromString(data, 7 * 12 + 4);
		eventCodeHopper8 = this.getDwordFromString(data, 7 * 12 + 8);

		coinsHopper9 = this.getDwordFromString(data, 8 * 12);
		switchesHopper9 = this.getDwordFromString(data, 8 * 12 + 4);
		eventCodeHopper9 = this.getDwordFromString(data, 8 * 12 + 8);
		
		// The message order is fixed: nine coin messages, then nine switch messages, then nine
		// event code messages. Each id is 0x6100, 0x6200 or 0x6300 plus the hopper number.
		NumericMessage numericMessageHopper1Coin = new NumericMessage(dateTime, 0x6101, coinsHopper1);
		resultList.add(numericMessageHopper1Coin);

		NumericMessage numericMessageHopper2Coin = new NumericMessage(dateTime, 0x6102, coinsHopper2);
		resultList.add(numericMessageHopper2Coin);

		NumericMessage numericMessageHopper3Coin = new NumericMessage(dateTime, 0x6103, coinsHopper3);
		resultList.add(numericMessageHopper3Coin);

		NumericMessage numericMessageHopper4Coin = new NumericMessage(dateTime, 0x6104, coinsHopper4);
		resultList.add(numericMessageHopper4Coin);

		NumericMessage numericMessageHopper5Coin = new NumericMessage(dateTime, 0x6105, coinsHopper5);
		resultList.add(numericMessageHopper5Coin);

		NumericMessage numericMessageHopper6Coin = new NumericMessage(dateTime, 0x6106, coinsHopper6);
		resultList.add(numericMessageHopper6Coin);

		NumericMessage numericMessageHopper7Coin = new NumericMessage(dateTime, 0x6107, coinsHopper7);
		resultList.add(numericMessageHopper7Coin);

		NumericMessage numericMessageHopper8Coin = new NumericMessage(dateTime, 0x6108, coinsHopper8);
		resultList.add(numericMessageHopper8Coin);

		NumericMessage numericMessageHopper9Coin = new NumericMessage(dateTime, 0x6109, coinsHopper9);
		resultList.add(numericMessageHopper9Coin);
		
		// Switch counts for hoppers 1 to 9, with ids 0x6201 to 0x6209, follow all the coin
		// messages.
		NumericMessage numericMessageHopper1Switches = new NumericMessage(dateTime, 0x6201, switchesHopper1);
		resultList.add(numericMessageHopper1Switches);

		NumericMessage numericMessageHopper2Switches = new NumericMessage(dateTime, 0x6202, switchesHopper2);
		resultList.add(numericMessageHopper2Switches);

		NumericMessage numericMessageHopper3Switches = new NumericMessage(dateTime, 0x6203, switchesHopper3);
		resultList.add(numericMessageHopper3Switches);

		NumericMessage numericMessageHopper4Switches = new NumericMessage(dateTime, 0x6204, switchesHopper4);
		resultList.add(numericMessageHopper4Switches);

		NumericMessage numericMessageHopper5Switches = new NumericMessage(dateTime, 0x6205, switchesHopper5);
		resultList.add(numericMessageHopper5Switches);

		NumericMessage numericMessageHopper6Switches = new NumericMessage(dateTime, 0x6206, switchesHopper6);
		resultList.add(numericMessageHopper6Switches);

		NumericMessage numericMessageHopper7Switches = new NumericMessage(dateTime, 0x6207, switchesHopper7);
		resultList.add(numericMessageHopper7Switches);

		NumericMessage numericMessageHopper8Switches = new NumericMessage(dateTime, 0x6208, switchesHopper8);
		resultList.add(numericMessageHopper8Switches);

		NumericMessage numericMessageHopper9Switches = new NumericMessage(dateTime, 0x6209, switchesHopper9);
		resultList.add(numericMessageHopper9Switches);

		// Event code dwords are passed on as raw numbers, with no hex parsing or filtering, unlike
		// the EC text field handled by the coin-in parser.
		NumericMessage numericMessageHopper1EventCode = new NumericMessage(dateTime, 0x6301, eventCodeHopper1);
		resultList.add(numericMessageHopper1EventCode);

		NumericMessage numericMessageHopper2EventCode = new NumericMessage(dateTime, 0x6302, eventCodeHopper2);
		resultList.add(numericMessageHopper2EventCode);

		NumericMessage numericMessageHopper3EventCode = new NumericMessage(dateTime, 0x6303, eventCodeHopper3);
		resultList.add(numericMessageHopper3EventCode);

		NumericMessage numericMessageHopper4EventCode = new NumericMessage(dateTime, 0x6304, eventCodeHopper4);
		resultList.add(numericMessageHopper4EventCode);

		NumericMessage numericMessageHopper5EventCode = new NumericMessage(dateTime, 0x6305, eventCodeHopper5);
		resultList.add(numericMessageHopper5EventCode);

		NumericMessage numericMessageHopper6EventCode = new NumericMessage(dateTime, 0x6306, eventCodeHopper6);
		resultList.add(numericMessageHopper6EventCode);

		NumericMessage numericMessageHopper7EventCode = new NumericMessage(dateTime, 0x6307, eventCodeHopper7);
		resultList.add(numericMessageHopper7EventCode);

		NumericMessage numericMessageHopper8EventCode = new NumericMessage(dateTime, 0x6308, eventCodeHopper8);
		resultList.add(numericMessageHopper8EventCode);

		NumericMessage numericMessageHopper9EventCode = new NumericMessage(dateTime, 0x6309, eventCodeHopper9);
		resultList.add(numericMessageHopper9EventCode);
		
		// Sum of the coin counts of all hoppers
		
		NumericMessage numericMessage = new NumericMessage(dateTime, 0x6000, coins);
		// The total is added last, so it is the 28th and final entry, and its id carries no hopper
		// number.
		resultList.add(numericMessage);
		
		return resultList;
	}
}
