package com.alvozo.jdd.exceptions;

import java.util.logging.Logger;

/**
 * Class indicating that a client performed an action on an object that the
 * client has not claimed.
 */
public class JddNotClaimedException extends JddIllegalUserException {
	private static final long serialVersionUID = 3754957490418585017L;
	
	public JddNotClaimedException(final String message, final Logger logger) {
		this(message, null, logger);
  }
	
	/**
	 * Exception constructor extended with a throwable.
	 * 
	 * @param message description
	 * @param thr init cause of the exception - can refer to another exception
	 */
	public JddNotClaimedException(final String message, final Throwable thr, final Logger logger) {
		// Inherits code GENERAL_ERROR (1) and the SEVERE logging of JddIllegalUserException when
		// logger is non-null.
		super(message, thr, logger);
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// Own class literal; without this override the inherited toString would print
		// JddIllegalUserException.
		buffer.append(JddNotClaimedException.class.getSimpleName()).append("[");
		buffer.append("message = ").append(getMessage());
		buffer.append(" data = ").append(data);
		buffer.append(" deviceError = ").append(this.deviceError);
		buffer.append(" deviceErrorMessage = ").append(this.deviceErrorMessage);
		buffer.append("]");
		return buffer.toString();
	}
}
