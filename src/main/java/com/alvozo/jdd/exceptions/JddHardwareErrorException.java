package com.alvozo.jdd.exceptions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exception for a hardware failure of a device. Always use a string error
 * description in parallel with the error code in the constructor of a jdd
 * exception. <br/>
 * The deviceError member carries the code of the hardware error, or of
 * GENERAL_HARDWARE_ERROR if none is given. <br/>
 * @see EJddHardwareError
 */
public class JddHardwareErrorException extends JddException {
	private static final long serialVersionUID = -1030179939857868460L;

	
	/**
	 * Transient: after deserialization this is null while deviceError keeps the code.
	 */
	private transient volatile IJddHardwareError hardwareError;

	/**
	 * With no hardware error given, deviceError is 3000 but getHardwareError returns null.
	 */
	public JddHardwareErrorException(final String message, final Logger logger) {
		// by default GENERAL_HARDWARE_ERROR is set
		this(message, null, null, null, logger, false);
	}
	
	public JddHardwareErrorException(final String message, final Logger logger, boolean dontLog) {
		// by default GENERAL_HARDWARE_ERROR is set
		this(message, null, null, null, logger, dontLog);
	}

	public JddHardwareErrorException(final String message, final Throwable initCause, final Logger logger) {
		// by default GENERAL_HARDWARE_ERROR is set
		this(message, null, null, initCause, logger, false);
	}

	/**
	 * @param hardwareError the failure of the hardware
	 */
	public JddHardwareErrorException(final String message, final IJddHardwareError hardwareError, final Logger logger) {
		this(message, hardwareError, null, null, logger, false);
	}
	
	public JddHardwareErrorException(final String message, final IJddHardwareError hardwareError, final Throwable initCause,
			final Logger logger) {
		this(message, hardwareError, null, initCause, logger, false);
	}

	public JddHardwareErrorException(final String message, final Object data, final Logger logger) {
		// Attaches data with the fallback code 3000 and no cause.
		this(message, null, data , null, logger, false); 
	}

	/**
	 * Constructor with error code and description.
	 * 
	 * @param message
	 * @param hardwareError
	 * @param data
	 * @param initCause
	 * @param logger or null to suppress logging
	 * @param dontLog
	 */
	public JddHardwareErrorException(final String message, final IJddHardwareError hardwareError, final Object data, 
			final Throwable initCause, final Logger logger, final boolean dontLog) {
		// falls back to GENERAL_HARDWARE_ERROR when no hardware error is given
		super(message, data, initCause, hardwareError == null ? EJddHardwareError.GENERAL_HARDWARE_ERROR.getDeviceError() : hardwareError.getDeviceError(), logger, true);
		this.hardwareError = hardwareError;
		if(hardwareError != null) {
			// Repeats the code already given to super; with a null hardwareError the 3000 fallback
			// stays.
			this.deviceError = hardwareError.getDeviceError();
		}
		// Logged here rather than in super so that hardwareError shows in toString.
		if (!dontLog) {
			if(logger != null) {
				logger.log(Level.SEVERE, "", this);
			}
		}
	}

	/**
	 * Assigns the enumerated device error of the jdd exception together with
	 * the hardware error.
	 * 
	 * @param error new jdd hardware error
	 */
	public void setHardwareError(IJddHardwareError error) {
		// A null error clears hardwareError but leaves deviceError unchanged.
		this.hardwareError = error;
		if(hardwareError != null) {
			this.deviceError = hardwareError.getDeviceError();
		}
	}
	
	/**
	 * @return hardware error associated with the error condition, or null if
	 *         none was given.
	 */
	public IJddHardwareError getHardwareError() {
		return this.hardwareError;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(JddHardwareErrorException.class.getSimpleName()).append("[");
		buffer.append("message = ").append(getMessage());
		buffer.append(" data = ").append(data);
		buffer.append(" hardwareError = ").append(hardwareError);
		buffer.append(" deviceError = ").append(this.deviceError);
		buffer.append(" deviceErrorMessage = ").append(this.deviceErrorMessage);
		buffer.append("]");
		return buffer.toString();
	}
}
