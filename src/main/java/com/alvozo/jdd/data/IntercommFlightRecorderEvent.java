package com.alvozo.jdd.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Value of an intercomm FLIGHT_RECORDER_EVENT: a message text and the data items recorded with it.
 */
public class IntercommFlightRecorderEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String message;
	private final ArrayList<Serializable> data;

	/**
	 * The data list is copied, so later changes of the caller's list do not reach the event.
	 */
	public IntercommFlightRecorderEvent(String message, List<Serializable> data) {
		this.message = message;
		this.data = (data == null) ? new ArrayList<Serializable>() : new ArrayList<Serializable>(data);
	}

	public String getMessage() {
		return message;
	}

	public List<Serializable> getData() {
		return data;
	}

	@Override
	public String toString() {
		return message + " " + data;
	}
}
