package com.alvozo.jdd.exceptions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exception for an io error of a device. Always use a string error
 * description in parallel with the error code in the constructor of a Jdd
 * exception. <br/>
 * The deviceError member carries the code of the io error, or of
 * COMMUNICATION_ERROR if none is given. <br/>
 */
public class JddIoException extends JddException {
	private static final long serialVersionUID = -5509578337575403743L;

	/**
	 * Never null after construction; only setIoError can clear it.
	 */
	private IJddIoError ioError;

	/**
	 * Exception constructor for the communication error code.
	 * 
	 * @param message
	 *            description
	 * @param logger or null to suppress logging
	 */
	public JddIoException(final String message, final Logger logger) {
		// The cast is needed: a bare null would match both the Throwable and the IJddIoError
		// constructor.
		this((Throwable) null, message, logger);
	}
	
	/**
	 * Exception constructor for the communication error code.
	 * 
	 * @param message
	 *            description
	 * @param logger
	 *            or null to suppress logging
	 * @param dontLog
	 *            set true to suppress logging of the exception in the error
	 *            level.
	 */
	public JddIoException(final String message, final Logger logger, final boolean dontLog) {
		// super does not log; the exception is logged below after ioError is set, so toString
		// shows it. The code is 1002.
		super(message, null, null, EJddIoError.COMMUNICATION_ERROR.getDeviceError(), logger, true);
		this.ioError = EJddIoError.COMMUNICATION_ERROR; 
		this.deviceError = this.ioError.getDeviceError(); 
		if(!dontLog) {
			if(logger != null) {
				logger.log(Level.SEVERE, "", this);
			}
		}
	}
	
	/**
	 * Exception constructor for the communication error code.
	 * 
	 * @param thr
	 *            init cause
	 * @param message
	 *            description
	 * @param logger
	 *            or null to suppress logging
	 */
	public JddIoException(final Throwable thr, final String message, final Logger logger) {
		super(message, null, thr, EJddIoError.COMMUNICATION_ERROR.getDeviceError(), logger, false);
		this.ioError = EJddIoError.COMMUNICATION_ERROR; 
		this.deviceError = this.ioError.getDeviceError(); 
	}

	/**
	 * Exception constructor
	 * 
	 * @param ioError
	 *            io error code
	 * @param message
	 *            description
	 * @param logger
	 *            or null to suppress logging
	 */
	public JddIoException(final IJddIoError ioError, final String message, final Logger logger) {
		// ioError must not be null, as it is dereferenced below. The message-only super sets code
		// 1 until it is replaced below.
		super(message, logger);
		this.ioError = ioError;
		this.deviceError = this.ioError.getDeviceError();
	}

	/**
	 * Exception constructor
	 * 
	 * @param ioError
	 *            io error code
	 * @param message
	 *            description
	 * @param thr
	 *            init cause
	 * @param logger
	 *            or null to suppress logging
	 */
	public JddIoException(final IJddIoError ioError, final String message, final Throwable thr, final Logger logger) {
		this(ioError, message, thr, logger, false);
	}
	
	/**
	 * Exception constructor
	 * 
	 * @param ioError
	 *            io error code
	 * @param message
	 *            description
	 * @param thr
	 *            init cause
	 * @param logger
	 *            or null to suppress logging
	 * @param dontLog
	 *            set true to suppress logging of the exception in the error
	 *            level.
	 */
	public JddIoException(final IJddIoError ioError, final String message, final Throwable thr, final Logger logger, final boolean dontLog) {
		// ioError must not be null; CRC_ERROR, for example, gives 1001. super does not log, so the
		// single log entry below shows ioError.
		super(message, null, thr, ioError.getDeviceError(), logger, true);
		this.ioError = ioError;
		this.deviceError = this.ioError.getDeviceError();
		if(!dontLog) {
			if(logger != null) {
				logger.log(Level.SEVERE, "", this);
			}
		}
	}

	/**
	 * @return io error enum object carried by the jdd exception
	 */
	public IJddIoError getIoError() {
		return this.ioError;
	}

	/**
	 * Allows setting jdd io error afterwards to construction of an jdd
	 * exception. Assigns the enumerated device error of the jdd exception
	 * together with the io error.
	 * 
	 * @param newIoError
	 *            new jdd io error
	 */
	public void setIoError(final IJddIoError newIoError) {
		// A null error is stored but leaves deviceError unchanged.
		this.ioError = newIoError;
		// update exception error code
		if(ioError != null) {
			this.deviceError = ioError.getDeviceError();
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(JddIoException.class.getSimpleName()).append("[");
		buffer.append("ioError = " + ioError);
		buffer.append(" message = ").append(getMessage());
		buffer.append(" data = ").append(data);
		buffer.append(" deviceError = ").append(this.deviceError);
		buffer.append(" deviceErrorMessage = ").append(this.deviceErrorMessage);
		buffer.append("]");
		return buffer.toString();
	}
}
