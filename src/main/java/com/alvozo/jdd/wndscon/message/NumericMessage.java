package com.alvozo.jdd.wndscon.message;

import java.util.Date;

/**
 * Message carrying one int value.
 */
public class NumericMessage extends Message
{
	private final int value;

	public NumericMessage(Date dateTime, int id, int value)
	{
		super(dateTime, id);
		this.value = value;
	}

	public int getValue()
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
