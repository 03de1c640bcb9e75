package com.alvozo.mediator.exceptions;

import java.io.Serializable;

/**
 * Exception to inform that an invalid argument has been passed
 */
public final class InvalidArgumentException extends MediatorException implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown for null ids, categories or decision makers, and when the same decision maker is
	 * assigned twice.
	 */
	public InvalidArgumentException() {
		super("invalid argument");
	}

	public InvalidArgumentException(final String message) {
		super(message);
	}

	public InvalidArgumentException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
