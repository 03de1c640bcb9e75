/*
 * Unchecked MediatorException that a decision maker throws from setNewState for an unknown client;
 * the mediator rethrows it to the publishing client when it is the first failure, and ignores it
 * while replaying history.
 */
package com.alvozo.mediator.exceptions;

import java.io.Serializable;

/**
 * Exception to inform that a client is unknown or unsupported
 */
public final class ClientNotSupportedException extends MediatorException implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientNotSupportedException() {
		super("client unknown or unsupported");
	}

	public ClientNotSupportedException(final String message) {
		super(message);
	}

	public ClientNotSupportedException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
