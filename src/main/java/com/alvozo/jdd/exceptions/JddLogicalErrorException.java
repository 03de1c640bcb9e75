package com.alvozo.jdd.exceptions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exception for programmatic errors. The deviceError member carries the code
 * of the logical error.
 */
public class JddLogicalErrorException extends JddException {
	private static final long serialVersionUID = -1226741811511818117L;
	
	/**
	 * Transient: after deserialization this is null while deviceError keeps the code.
	 */
	private transient IJddLogicalError logicalError;
	
	/**
	 * Constructor for programmatic errors with the generic logical error code
	 * 
	 * @param message    description
	 */
	public JddLogicalErrorException(final String message, final Logger logger, final boolean dontLog) {
		// The general constructor sets code 1 without logging; 5000 replaces it below before the
		// single log entry.
		super(message, null, null, logger, true);
		this.logicalError = EJddLogicalError.GENERAL_LOGICAL_ERROR; 
		this.deviceError = this.logicalError.getDeviceError();
		if(!dontLog) {
			if(logger != null) {
				logger.log(Level.SEVERE, "", this);
			}
		}
	}
	
	/**
	 * Constructor for programmatic errors
	 * 
	 * @param logicalError logical error code
	 */
	public JddLogicalErrorException(final IJddLogicalError logicalError, final Logger logger) {
		// Empty message, no cause and no data; logs when logger is non-null.
		this(logicalError, "", null, logger);
	}

	
	/**
	 * Constructor for programmatic errors
	 * 
	 * @param logicalError logical error code
	 * @param message    description
	 */
	public JddLogicalErrorException(final IJddLogicalError logicalError, final String message, final Logger logger) {
		this(logicalError, message, null, logger);
	}


	/**
	 * Constructor for programmatic errors
	 * 
	 * @param logicalError logical error code
	 * @param message    description
	 * @param data object reference to illustrate the error
	 */
	public JddLogicalErrorException(final IJddLogicalError logicalError, final String message, final Object data, final Logger logger) {
		// A null cause is inserted before data to match the cause-then-data order of the
		// five-argument constructor.
		this(logicalError, message, null, data, logger);
	}
	
	/**
	 * Exception constructor
	 * 
	 * @param logicalError logical error code
	 * @param message description
	 * @param initCause init cause
	 * @param data additional data referring to this exception
	 */
	public JddLogicalErrorException(final IJddLogicalError logicalError, final String message, final Throwable initCause, final Object data, final Logger logger) {
		this(logicalError, message, initCause, data, logger, false);
	}
	
	/**
	 * Exception constructor
	 * 
	 * @param logicalError logical error code
	 * @param message description
	 * @param initCause init cause
	 * @param data additional data referring to this exception
	 */
	public JddLogicalErrorException(final IJddLogicalError logicalError, final String message, final Throwable initCause, final Object data, final Logger logger, final boolean dontLog) {
		// logicalError must not be null, as its code is read below. super gives code 1 and does
		// not log, so the exception is logged once with the final code.
		super(message, data, initCause, logger, true);
		this.logicalError = logicalError; 
		this.deviceError = this.logicalError.getDeviceError();
		if(!dontLog) {
			if(logger != null) {
				logger.log(Level.SEVERE, "", this);
			}
		}
	}
	
	/**
	 * @return jdd logical error enum object carried by the jdd exception is the error code
	 */
	public IJddLogicalError getLogicalError() {
		return this.logicalError;
	}
	
	/**
	 * Allows setting jdd logical error afterwards to construction of an jdd exception. Assigns the enumerated 
	 * device error of the jdd exception together with the logical error.
	 * @param newLogicalError new jdd logical error
	 */
	public void setLogicalError(final IJddLogicalError newLogicalError) {
		// A null error is stored but leaves deviceError unchanged.
		this.logicalError = newLogicalError;
		// update exception error code
		if(logicalError != null) {
			this.deviceError = logicalError.getDeviceError();
		}
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(JddLogicalErrorException.class.getSimpleName()).append("[");
		buffer.append("logicalError = ").append(logicalError);
		buffer.append(" message = ").append(getMessage());
		buffer.append(" data = ").append(data);
		buffer.append(" deviceError = ").append(this.deviceError);
		buffer.append(" deviceErrorMessage = ").append(this.deviceErrorMessage);
		buffer.append("]");
		return buffer.toString();
	}
}
