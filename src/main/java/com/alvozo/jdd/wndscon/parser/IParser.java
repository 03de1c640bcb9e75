package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;

import java.util.ArrayList;
import java.util.Date;

/**
 * Representation of a data parser.
 *
 */
public interface IParser {

	/**
	 * Return higher bound of statedata Id.
	 *
	 * @return high id
	 */
	int getHighId();

	/**
	 * Return lower bound of statedata Id.
	 *
	 * @return low id
	 */
	int getLowId();

	/**
	 * Parses data specific for implementing device
	 *
	 * @param dateTime
	 *            timestamp
	 * @param dataId
	 *            dataId
	 * @param data
	 *            device specific string
	 *
	 * @return collection of messages that have been parsed
	 */
	ArrayList<Message> parseData(Date dateTime, int dataId, String data);

	/**
	 * Gets the timestamp of last data
	 *
	 * @return timestamp of last data in milliseconds
	 */
	long getLastDataMillis();

}
