package com.alvozo.jdd.dfux;

/**
 * Represents exceptions from the dfux library.
 * 
 */
public class DfuxException extends Exception {

	/**
	 * Keep this fixed, so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = 200712061300L;

	/**
	 * Constructors that take only a message or a cause keep this default.
	 */
	private DfuxError error = DfuxError.GENERAL_ERROR;

	/**
	 * Constructs a DfuxException with the specified detail message.
	 * 
	 * @param message
	 */
	DfuxException(final String message) {
		super(message);
	}

	/**
	 * Constructor that handles a DfuxError and a message
	 * 
	 * @param errorPar
	 *            the error that occurred
	 * @param message
	 *            the description, must not be null
	 */
	DfuxException(final DfuxError errorPar, final String message) {
		super(message);
		error = errorPar;
	}

	/**
	 * Constructor that handled a DfuxError and throwable cause.
	 * 
	 * @param errorPar
	 * @param cause
	 */
	DfuxException(final DfuxError errorPar, final Throwable cause) {
		super(cause);
		error = errorPar;
	}

	/**
	 * Constructor that handles an error
	 * 
	 * @param errorPar
	 *            the DfuxError that this represents
	 */
	DfuxException(final DfuxError errorPar) {
		super(errorPar.name());
		error = errorPar;
	}

	/**
	 * Constructs an DfuxException with the specified Exception as the cause.
	 * This constructor takes over the message of that exception.
	 * 
	 * @param e
	 *            The Exception to be used as the cause of the error
	 * @return DfuxException with exceptions cause
	 */
	static DfuxException toDfuxException(final Exception e) {
		// The message is taken from the cause and may be null.
		return (toDfuxException(e, e.getMessage()));
	}

	/**
	 * Takes over an exception. If that exception is in fact a DfuxException,
	 * then return the casted exception.
	 * 
	 * @param e
	 *            exception
	 * @param message
	 *            detail message
	 * 
	 * @return DfuxException containing given exception
	 */
	static DfuxException toDfuxException(final Exception e, final String message) {
		// An existing DfuxException is returned unwrapped, so its error code is kept. Any other
		// exception gets GENERAL_ERROR.
		if (e instanceof DfuxException) {
			return (DfuxException) e;
		}
		final DfuxException result = new DfuxException(message);
		result.initCause(e);
		return result;
	}

	/**
	 * Takes over DfuxStatus and maps to corresponding DfuxError.
	 * 
	 * @param dfuxStatus
	 * @return A DfuxException.
	 */
	static DfuxException toDfuxException(final DfuxStatus dfuxStatus) {
		final DfuxError error;
		// Status codes 0x01 to 0x0f map in order to the STATUS_ERR constants. 0x00 and any
		// unlisted code give GENERAL_ERROR.
		switch (dfuxStatus.bStatus()) {
		case 0x01:
			error = DfuxError.STATUS_ERR_TARGET;
			break;
		case 0x02:
			error = DfuxError.STATUS_ERR_FILE;
			break;
		case 0x03:
			error = DfuxError.STATUS_ERR_WRITE;
			break;
		case 0x04:
			error = DfuxError.STATUS_ERR_ERASE;
			break;
		case 0x05:
			error = DfuxError.STATUS_ERR_CHECK_ERASED;
			break;
		case 0x06:
			error = DfuxError.STATUS_ERR_PROG;
			break;
		case 0x07:
			error = DfuxError.STATUS_ERR_VERIFY;
			break;
		case 0x08:
			error = DfuxError.STATUS_ERR_ADDRESS;
			break;
		case 0x09:
			error = DfuxError.STATUS_ERR_NOTDONE;
			break;
		case 0x0a:
			error = DfuxError.STATUS_ERR_FIRMWARE;
			break;
		case 0x0b:
			error = DfuxError.STATUS_ERR_VENDOR;
			break;
		case 0x0c:
			error = DfuxError.STATUS_ERR_USBR;
			break;
		case 0x0d:
			error = DfuxError.STATUS_ERR_POR;
			break;
		case 0x0e:
			error = DfuxError.STATUS_ERR_UNKNOWN;
			break;
		case 0x0f:
			error = DfuxError.STATUS_ERR_STALLEDPKT;
			break;
		// (byte) 0x80 is -128, so a status of 0x80 matches here only as a signed byte value.
		case (byte) 0x80:
			error = DfuxError.STATUS_ERR_NOTPROOFED;
			break;
		default:
			error = DfuxError.GENERAL_ERROR;
			break;
		}
		return (new DfuxException(error));
	}

	/**
	 * Gets the DfuxError of this exception.
	 * 
	 * @return the error.
	 */
	public DfuxError getError() {
		return (error);
	}

	/**
	 * Gets the message key of the exception for language translation.
	 * 
	 * @return the errors message key.
	 */
	public String getMessageKey() {
		// For example, DEVICE_NOT_FOUND gives
		// "com.alvozo.jdd.dfux.DfuxException.DEVICE_NOT_FOUND".
		return DfuxException.class.getName() + "." + error.name();
	}

	/**
	 * Gets extended error information.
	 * 
	 * @return always 0.
	 */
	public int getExtendedError() {
		final int extendedError = 0;
		return (extendedError);
	}
}
