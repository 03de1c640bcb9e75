package com.alvozo.jdd.wndscon.message;

import java.util.Date;

/**
 * Message carrying one String value.
 */
public class StringMessage extends Message
{
	private final String value;

	public StringMessage(Date dateTime, int id, String value)
	{
		super(dateTime, id);
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * The value is appended as the last semicolon-separated field.
	 */
	public String toString()
	{
		return super.toString() + ";" + value;
	}
}
