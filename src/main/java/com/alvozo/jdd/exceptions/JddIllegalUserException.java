package com.alvozo.jdd.exceptions;

import java.util.logging.Logger;

/**
 * Class indicating an illegal use by a client, e.g. an action on an object
 * that the client has not claimed.
 */
public class JddIllegalUserException extends JddException {
	
	private static final long serialVersionUID = -1399025342556761688L;
	
	/**
	 * Exception constructor
	 * 
	 * @param message description
	 * @param logger or null to suppress logging
	 */
	public JddIllegalUserException(final String message, final Logger logger) {
	  this(message, null, logger);
   }
	
	/**
	 * Exception constructor
	 * 
	 * @param message description
	 * @param thr cause of the exception
	 * @param logger or null to suppress logging
	 */
	public JddIllegalUserException(final String message, final Throwable thr, final Logger logger) {
		// Uses the general constructor, so deviceError is always GENERAL_ERROR (1) and super logs
		// at SEVERE when logger is non-null.
		super(message, null, thr, logger);
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// Class literal; JddNotClaimedException overrides toString to print its own name.
		buffer.append(JddIllegalUserException.class.getSimpleName()).append("[");
		buffer.append("message = ").append(getMessage());
		buffer.append(" data = ").append(data);
		buffer.append(" deviceError = ").append(this.deviceError);
		buffer.append(" deviceErrorMessage = ").append(this.deviceErrorMessage);
		buffer.append("]");
		return buffer.toString();
	}
}
