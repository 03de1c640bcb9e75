/*
 * Holds a timestamp and a message id in final fields. toString joins the date formatted through
 * DsConKernel.sdf and the id's text from MessageId with a semicolon.
 */
package com.alvozo.jdd.wndscon.message;

import com.alvozo.jdd.wndscon.dsconkernel.DsConKernel;
import com.alvozo.jdd.wndscon.dsconkernel.MessageId;

import java.util.Date;

public class Message implements IMessage
{
	private final Date dateTime;
	private final int id;

	public Message(Date dateTime, int id)
	{
		this.dateTime = dateTime;
		this.id = id;
	}

	public Date getDateTime()
	{
		return dateTime;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String toString()
	{
		return DsConKernel.sdf.format(dateTime) + ";" + MessageId.toString(id);
	}
}
