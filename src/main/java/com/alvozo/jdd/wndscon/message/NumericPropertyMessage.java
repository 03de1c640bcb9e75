/*
 * Adds an int property to a numeric message, and appends it after a semicolon to the parent's text
 * form.
 */
package com.alvozo.jdd.wndscon.message;

import java.util.Date;

public class NumericPropertyMessage extends NumericMessage
{
	private final int property;

	public NumericPropertyMessage(Date dateTime, int id, int value, int property)
	{
		super(dateTime, id, value);
		this.property = property;
	}

	public int getProperty()
	{
		return property;
	}

	public String toString()
	{
		return super.toString() + ";" + property;
	}
}
