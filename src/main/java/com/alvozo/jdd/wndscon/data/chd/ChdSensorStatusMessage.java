/*
 * Pairs a sensor snapshot with the timestamp and feed number kept by Message; toString appends the
 * snapshot after the base text, with a semicolon between them.
 */
package com.alvozo.jdd.wndscon.data.chd;

import com.alvozo.jdd.wndscon.message.Message;

import java.util.Date;

public class ChdSensorStatusMessage extends Message {

	private final ChdSensorData sensorData;
    
	public ChdSensorStatusMessage(Date dateTime, int feedNr, ChdSensorData sensorData) {
		super(dateTime, feedNr);
		this.sensorData = sensorData;
	}

	public ChdSensorData getSensorStatus(){
		return sensorData;
	}

	@Override
	public String toString() {
		return super.toString() + ";" + sensorData.toString();		
	}
	
}
