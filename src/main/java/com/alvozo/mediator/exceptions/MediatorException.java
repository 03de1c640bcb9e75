package com.alvozo.mediator.exceptions;

import java.io.Serializable;

/**
 * Defines common base of all exceptions for this library
 */
public class MediatorException extends RuntimeException implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Extends RuntimeException, so none of these exceptions must be declared or caught.
	 */
	public MediatorException(final String message) {
		super(message);
	}

	public MediatorException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
