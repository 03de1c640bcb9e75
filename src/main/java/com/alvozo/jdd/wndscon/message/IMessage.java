/*
 * Read-only view of a message: its timestamp and integer id.
 */
package com.alvozo.jdd.wndscon.message;

import java.util.Date;

public interface IMessage
{
	public Date getDateTime();
	public int getId();
}
