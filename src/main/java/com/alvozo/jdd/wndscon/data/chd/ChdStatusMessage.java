/*
 * Wraps a ChdStatusData in a Message with its timestamp and feed number; toString joins the base
 * text and the status with a semicolon.
 */
package com.alvozo.jdd.wndscon.data.chd;

import com.alvozo.jdd.wndscon.message.Message;

import java.util.Date;

public class ChdStatusMessage extends Message {

	private final ChdStatusData status;
    
	public ChdStatusMessage(Date dateTime, int feedNr, ChdStatusData status) {
		super(dateTime, feedNr);
		this.status = status;
	}

	public ChdStatusData getStatus(){
		return status;
	}

	@Override
	public String toString() {
		return super.toString() + ";" + status.toString();		
	}
	
}
