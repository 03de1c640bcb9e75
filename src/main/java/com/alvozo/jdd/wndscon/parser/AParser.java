/*
 * Base for parsers that turn a raw record, identified by an int dataId, into a list of messages.
 * Subclasses report an id range through getLowId and getHighId. Each shown subclass's parseData
 * stores the record's time in lastDataMillis, which getLastDataMillis reads back. Static helpers
 * pull values from comma-separated key=value text or read little-endian integers from the low byte
 * of each char. NULL_PARSER is a do-nothing instance with the range 0..0.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;

import java.util.ArrayList;
import java.util.Date;

public abstract class AParser implements IParser
{
	/**
	 * Returns an empty list for any input and never sets lastDataMillis, so its getLastDataMillis
	 * stays 0.
	 */
	public static final AParser NULL_PARSER = new AParser()
	{
		@Override
		public int getHighId()
		{
			return 0;
		}

		@Override
		public int getLowId()
		{
			return 0;
		}

		@Override
		public ArrayList<Message> parseData(Date dateTime, int dataId, String data)
		{
			return new ArrayList<Message>();
		}
		
		public String toString()
		{
			return "NULL_PARSER";
		}
	};

	/**
	 * Milliseconds of the last record passed to parseData; 0 until one arrives.
	 */
	protected long lastDataMillis = 0L;
	
	/**
	 * Same lookup as getValueFromKeyEqValueLine, except that a last entry with no trailing ';'
	 * runs to the end of the line instead of yielding "".
	 */
	protected static String getValueFromKeyEqValueLineWithoutSemicolon(String key, String keyEqValueLine)
	{
		// A ',key=' match is tried first so that a key which is the tail of a longer key is not
		// hit. The +1 skips the comma, and a miss turns -1 into 0, which triggers the plain
		// search.
		int keyStartIndex = keyEqValueLine.indexOf("," + key + "=") + 1;

		if (keyStartIndex == 0)
		{
			keyStartIndex = keyEqValueLine.indexOf(key + "=");
			
			if (keyStartIndex < 0)
			{
				return "";
			}
		}
		
		int valueStartIndex = keyStartIndex + key.length() + 1;
		
		int valueEndIndex = keyEqValueLine.indexOf(",", valueStartIndex);
		
		if (valueEndIndex == -1)
		{
			valueEndIndex = keyEqValueLine.length();
		}
		
		return keyEqValueLine.substring(valueStartIndex, valueEndIndex);
	}
	
	/**
	 * For key EC in "A=1,EC=1F;" the ',EC=' match gives 4, so the value starts at 7 and ends at
	 * the ';' at 9, giving "1F". A last value with no ';' yields "".
	 */
	protected static String getValueFromKeyEqValueLine(String key, String keyEqValueLine)
	{
		int keyStartIndex = keyEqValueLine.indexOf("," + key + "=") + 1;

		if (keyStartIndex == 0)
		{
			keyStartIndex = keyEqValueLine.indexOf(key + "=");
			
			if (keyStartIndex < 0)
			{
				return "";
			}
		}
		
		int valueStartIndex = keyStartIndex + key.length() + 1;
		
		int valueEndIndex = keyEqValueLine.indexOf(",", valueStartIndex);
		
		if (valueEndIndex == -1)
		{
			valueEndIndex = keyEqValueLine.indexOf(";", valueStartIndex);

			if (valueEndIndex == -1)
			{
				return "";
			}
		}
		
		return keyEqValueLine.substring(valueStartIndex, valueEndIndex);
	}
	
	/**
	 * Looks for ',subKey' or subKey from around firstIndex, then takes the text after the next '='
	 * up to the next ',' or ';'. Any characters between subKey and '=' are skipped, and a missing
	 * '=' or terminator yields "".
	 */
	protected static String getValueFromSubKeyEqValueLine(String subKey, int firstIndex, String keyEqValueLine)
	{
		int keyStartIndex = keyEqValueLine.indexOf("," + subKey, firstIndex - 1) + 1;

		if (keyStartIndex == 0)
		{
			keyStartIndex = keyEqValueLine.indexOf(subKey, firstIndex) + 1;
			
			if (keyStartIndex == 0)
			{
				return "";
			}
		}
		
		int valueStartIndex = keyEqValueLine.indexOf("=", keyStartIndex) + 1;
		
		if (valueStartIndex == 0)
		{
			return "";
		}
		
		int valueEndIndex = keyEqValueLine.indexOf(",", valueStartIndex);
		
		if (valueEndIndex == -1)
		{
			valueEndIndex = keyEqValueLine.indexOf(";", valueStartIndex);

			if (valueEndIndex == -1)
			{
				return "";
			}
		}
		
		return keyEqValueLine.substring(valueStartIndex, valueEndIndex);
	}
	
	/**
	 * Assembles the value little-endian and keeps only the low 8 bits of each char, so chars 0x01
	 * and 0x02 with bytes = 2 give 0x0201 = 513. With 4 bytes, a top byte of 0x80 or more gives a
	 * negative int, which the callers' n > -1 checks leave out. Reading past the end of the string
	 * throws StringIndexOutOfBoundsException.
	 */
	protected static int getBytesFromString(String data, int index, int bytes)
	{
		int result = 0;
		int shiftBy = 0;
		int i = 0;
		
		while (shiftBy < (bytes * 8))
		{
			int nextChar = data.charAt(index + i);
			
			if (nextChar == -1)
			{
				return -1;
			}
			
			result |= (nextChar & 0xff) << shiftBy;
			shiftBy += 8;
		    i++;
		}
		
		return result;
	}
	
	protected static int getDwordFromString(String data, int index)
	{
		final int DWORD_SIZE = 4;
		
		return getBytesFromString(data, index, DWORD_SIZE);
	}

	protected static int getUShortFromString(String data, int index)
	{
		final int USHORT_SIZE = 2;
		
		return getBytesFromString(data, index, USHORT_SIZE);
	}
	
	protected static int getByteFromString(String data, int index)
	{
		return getBytesFromString(data, index, 1);
	}

	public long getLastDataMillis()
	{
		return lastDataMillis;
	}
}
