package com.alvozo.jdd.exceptions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class of the Jdd exceptions. Carries a device error code of one of the
 * jdd error groups, an optional device error message and optional data.
 */
public class JddException extends Exception {
	private static final long serialVersionUID = -9185252167548465311L;

	/**
	 * Every constructor overwrites this: the ones without a code set GENERAL_ERROR (1), the others
	 * the given code.
	 */
	protected int deviceError = EJddGeneralError.NO_ERROR.getDeviceError();
	
	protected String deviceErrorMessage = "";

	/**
	 * additional, not persistent data attached to the exception
	 */
	protected transient Object data = null;
	
	/**
	 * Transient like data: after deserialization it is null, so setDeviceError and setData stop
	 * logging.
	 */
	protected transient Logger logger;

	
	/**
	 * Constructs a Jdd exception with the general error code.
	 * @param message
	 * @param logger
	 */
	public JddException(final String message, final Logger logger){
		// Code is GENERAL_ERROR (1); logs at SEVERE when logger is non-null.
		this(message, null, null, logger);
	}
	
	/**
	 * Constructs a Jdd exception with the general error code.
	 * @param message
	 * @param data
	 * @param initCause
	 * @param logger
	 */
	public JddException(final String message, final Object data, final Throwable initCause, final Logger logger) {
		this(message, data, initCause, logger, false);
	}
	
	/**
	 * Constructs a Jdd exception with the general error code.
	 * @param message
	 * @param data
	 * @param initCause
	 * @param logger
	 * @param dontLog
	 */
	public JddException(final String message, final Object data, final Throwable initCause, final Logger logger, boolean dontLog) {
		super(message, initCause);
		this.data = data;
		// Code 1; subclasses that call this constructor overwrite it afterwards.
		this.deviceError = EJddGeneralError.GENERAL_ERROR.getDeviceError();
		
		this.logger = logger;
		// Subclasses pass dontLog true and log themselves once their own fields are set, so
		// toString in the log record is complete.
		if(!dontLog) {
			if(logger != null) {
				logger.log(Level.SEVERE, "", this);
			}
		}
	}

	/**
	 * Constructs a Jdd exception with the given error code.
	 * @param message
	 * @param data
	 * @param initCause
	 * @param initialDeviceError
	 * @param logger
	 * @param dontLog
	 */
	public JddException(final String message, final Object data, final Throwable initCause, final int initialDeviceError, final Logger logger, boolean dontLog) {
		super(message, initCause);
		this.data = data;
		this.deviceError = initialDeviceError;
		
		this.logger = logger;
		if(!dontLog) {
			if(logger != null) {
				logger.log(Level.SEVERE, "", this);
			}
		}
	}
	
	/**
	 * @return the device error code of the exception
	 */
	public int getDeviceError() {
		return this.deviceError;
	}
	
	public void setDeviceErrorMessage(final String deviceErrorMessage) {
		this.deviceErrorMessage = deviceErrorMessage;
	}

	public String getDeviceErrorMessage() {
		return this.deviceErrorMessage;
	}
	
	/**
	 * Assigns the enumerated device error of the jdd exception.
	 * 
	 * @param deviceError new jdd device error
	 */
	public void setDeviceError(int deviceError) {
		this.deviceError = deviceError;
		// Only positive codes are logged; setting NO_ERROR (0) is silent.
		if(deviceError > 0) {
			if(logger != null) {
				logger.severe("added extended error: " + deviceError);
			}
		}
	}
	
	/**
	 * @return Data associated with the exception, not persistent.
	 */
	public Object getData() {
		return this.data;
	}

	/**
	 * Sets data associated with the exception, not persistent.
	 */
	public void setData(Object data) {
		this.data = data;
		// Clearing the data with null is not logged.
		if(data != null) {
			if(logger != null) {
				logger.severe("attaching data to exception: " + data);
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(JddException.class.getSimpleName()).append("[");
		buffer.append("message = ").append(getMessage());
		buffer.append(" data = ").append(data);
		buffer.append(" deviceError = ").append(this.deviceError);
		buffer.append(" deviceErrorMessage = ").append(this.deviceErrorMessage);
		buffer.append("]");
		return buffer.toString();
	}
}
