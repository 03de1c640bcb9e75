package com.alvozo.mediator.exceptions;

import java.io.Serializable;

/**
 * Exception to inform client that another client already has been registered on requested mediator
 */
public final class ClientAlreadyBoundException extends MediatorException implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by MediatorFactory.getMediator when the clientId is already registered on that
	 * mediatorId.
	 */
	public ClientAlreadyBoundException() {
		super("client already bound to mediator");
	}

	public ClientAlreadyBoundException(final String message) {
		super(message);
	}

	public ClientAlreadyBoundException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
