package com.alvozo.jdd.exceptions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class indicating an illegal use or an illegal device context.
 */
public class JddIllegalException extends JddException {
	
	private static final long serialVersionUID = 1163745656602467114L;

	/**
	 * Kept in step with deviceError by the constructors and setIllegalError.
	 */
	private IJddIllegalError illegalError;
	
	/**
	 * Exception constructor
	 * 
	 * @param illegalError illegal error code
	 * @param message description
	 * @param initCause cause of the exception
	 * @param logger or null to suppress logging
	 */
	public JddIllegalException(final IJddIllegalError illegalError, final Exception initCause, final String message
			, final Logger logger) {
		this(illegalError, initCause, message, logger, false);
	}
	
	/**
	 * Exception constructor
	 * 
	 * @param illegalError illegal error code
	 * @param message description
	 * @param initCause cause of the exception
	 * @param logger or null to suppress logging
	 * @param dontLog set true to suppress logging of the exception in the error level.
	 */
	public JddIllegalException(final IJddIllegalError illegalError, final Exception initCause, final String message
			, final Logger logger, boolean dontLog) {
		// illegalError must not be null; its code, e.g. 2000, is read before the field is set.
		// super does not log, so the single log entry below includes illegalError.
		super(message, null, initCause, illegalError.getDeviceError(), logger, true);
		this.illegalError = illegalError;
		if(!dontLog) {
			if(logger != null) {
				logger.log(Level.SEVERE, "", this);
			}
		}
	}
	
	/**
	 * Exception constructor for the generic illegal error code.
	 * @param initCause cause of the exception
	 * @param message description
	 * @param logger or null to suppress logging
	 */
	public JddIllegalException(final Exception initCause, final String message, final Logger logger) {
		// set GENERAL_ILLEGAL_ERROR by default
		this(EJddIllegalError.GENERAL_ILLEGAL_ERROR, initCause, message, logger);
	}
	
	
	/**
	 * Exception constructor for the generic illegal error code.
	 * @param message description
	 * @param logger or null to suppress logging
	 */
	public JddIllegalException(final String message, final Logger logger) {
		// A null cause and GENERAL_ILLEGAL_ERROR, giving code 2000.
		this(null, message, logger);
	}
	
	/**
	 * @return jdd illegal error enum object carried by the jdd exception is the
	 *         error code
	 */
	public IJddIllegalError getIllegalError() {
		return this.illegalError;
	}
	
	/**
	 * Allows setting jdd illegal error afterwards to construction of an jdd
	 * exception. Assigns the enumerated device error of the jdd exception
	 * together with the illegal error.
	 * 
	 * @param newIllegalError
	 *            new jdd illegal error
	 */
	public void setIllegalError(final IJddIllegalError newIllegalError) {
		// A null error is stored but leaves deviceError unchanged.
		this.illegalError = newIllegalError;
		// update exception error code
		if(illegalError != null) {
			this.deviceError = illegalError.getDeviceError();
		}
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Class literal, so subclasses print this name unless they override toString.
		buffer.append(JddIllegalException.class.getSimpleName()).append("[");
		buffer.append("illegalError = ").append(illegalError);
		buffer.append(" message = ").append(getMessage());
		buffer.append(" data = ").append(data);
		buffer.append(" deviceError = ").append(this.deviceError);
		buffer.append(" deviceErrorMessage = ").append(this.deviceErrorMessage);
		buffer.append("]");
		return buffer.toString();
	}
}
