/*
 * Unchecked MediatorException that denies a requested transition; the mediator passes on the first
 * one a decision maker throws and turns any other exception from a decision maker into a new one.
 */
package com.alvozo.mediator.exceptions;

import java.io.Serializable;

/**
 * Defines, that requested new state has been denied!
 */
public final class NewStateDeniedException extends MediatorException implements Serializable {

	private static final long serialVersionUID = 1L;

	private Serializable data = null;

	public NewStateDeniedException() {
		super("requested state transition has been denied");
	}

	public NewStateDeniedException(final String message) {
		super(message);
	}

	public NewStateDeniedException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Returns this, so data can be attached inside a throw expression.
	 */
	public NewStateDeniedException assignData(final Serializable data) {
		this.data = data;
		return this;
	}

	public Serializable getData() {
		return data;
	}

}
