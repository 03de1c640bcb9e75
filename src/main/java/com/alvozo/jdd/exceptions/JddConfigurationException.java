package com.alvozo.jdd.exceptions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exception for a misconfigured device. Always use a string error description
 * in parallel with the error code in the constructor of a jdd exception. <br/>
 * The deviceError member carries the code of the configuration error.
 */
public class JddConfigurationException extends JddException {
	private static final long serialVersionUID = -7064732473524564859L;

	/**
	 * Kept in step with deviceError by the constructors and setConfigurationError.
	 */
	private IJddConfigurationError configurationError;

	/**
	 * Exception constructor
	 * 
	 * @param configurationError error the device was configured with
	 * @param message description
	 * @param initCause cause to attach to the exception. pass null if none.
	 * @param logger object to log to, or null to avoid logging
	 */
	public JddConfigurationException(final IJddConfigurationError configurationError, final String message,
			final Throwable initCause, final Logger logger) {
		// Logs at SEVERE by default when a logger is given.
		this(configurationError, message, initCause, logger, false);
	}
	
	/**
	 * Exception constructor
	 * 
	 * @param configurationError error the device was configured with
	 * @param message description
	 * @param initCause cause to attach to the exception. pass null if none.
	 * @param logger object to log to, or null to avoid logging
	 * @param dontLog set true to suppress logging of the exception in the error level.
	 */
	public JddConfigurationException(final IJddConfigurationError configurationError, final String message,
			final Throwable initCause, final Logger logger, boolean dontLog) {
		// configurationError must not be null, since its code is read here. Logging is suppressed
		// in super so the exception is logged once, below, after configurationError is set and
		// visible in toString.
		super(message, null, initCause, configurationError.getDeviceError(), logger, true);
		this.configurationError = configurationError;
		if(!dontLog) {
			if(logger != null) {
				// The exception itself is passed as the thrown object of the log record.
				logger.log(Level.SEVERE, "", this);
			}
		}
	}

	/**
	 * Exception constructor
	 * 
	 * @param message description
	 * @param initCause cause to attach to the exception. pass null if none.
	 * @param logger object to log to, or null to avoid logging
	 */
	public JddConfigurationException(final String message, final Throwable initCause, final Logger logger) {
		// set GENERAL_CONFIGURATION_ERROR by default
		this(EJddConfigurationError.GENERAL_CONFIGURATION_ERROR, message, initCause, logger);
	}

	/**
	 * Exception constructor
	 * 
	 * @param message description
	 * @param logger object to log to, or null to avoid logging
	 */
	public JddConfigurationException(final String message, final Logger logger) {
		// No cause; the code defaults to GENERAL_CONFIGURATION_ERROR, 4000.
		this(message, (Throwable) null, logger);
	}

	/**
	 * @return jdd configuration error set via the constructor or
	 *         <code>setConfigurationError</code>.
	 */
	public IJddConfigurationError getConfigurationError() {
		return configurationError;
	}

	/**
	 * Allows setting jdd configuration errors afterwards to construction of an
	 * jdd exception. Assigns the enumerated device error of the jdd exception
	 * together with the given configuration error.
	 * 
	 * @param newConfigurationError new jdd configuration error
	 */
	public void setConfigurationError(final IJddConfigurationError newConfigurationError) {

		// A null error is stored but leaves deviceError at its previous value.
		this.configurationError = newConfigurationError;
		// update exception error code
		if (configurationError != null) {
			this.deviceError = configurationError.getDeviceError();
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Uses the class literal, not getClass(), so subclasses print this name unless they
		// override toString.
		buffer.append(JddConfigurationException.class.getSimpleName()).append("[");
		buffer.append("configurationError = ").append(configurationError);
		buffer.append(" message = ").append(getMessage());
		buffer.append(" data = ").append(data);
		buffer.append(" deviceError = ").append(this.deviceError);
		buffer.append(" deviceErrorMessage = ").append(this.deviceErrorMessage);
		buffer.append("]");
		return buffer.toString();
	}
}
