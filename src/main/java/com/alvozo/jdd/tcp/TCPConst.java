package com.alvozo.jdd.tcp;

/**
 * Constants for endpoint descriptions of the form "tcp:host:port". The POS_ values are token
 * indices after splitting on ':'.
 */
final class TCPConst
{
	/** the transport id of this transport layer plugin */
	static final String TRANSPORT_ID = "tcp";
	/** separator string in all endpoint descriptions */
	static final String TRANSPORT_SEPERATOR = ":";
	/** the position of the transport id within the endpoint description */
	static final int POS_TRANSPORT_ID = 0;
	/** the position of the hostname within the endpoint description */
	static final int POS_HOSTNAME = 1;
	/** the position of the portnumber within the endpoint description */
	static final int POS_PORTNUMBER = 2;
	/** logger prefix */
	static final String LOGGER_PREFIX = "com.alvozo.jdd";
	/** logger postfix of the tcp plugin */
	static final String LOGGER_POSTFIX = "tcp";
	/** the logger within all classes of the tcp plugin */
	static final String LOGGER = LOGGER_PREFIX + "." + LOGGER_POSTFIX;
	
	/** hide implicit supplied default constructor */
	private TCPConst(){}
}
