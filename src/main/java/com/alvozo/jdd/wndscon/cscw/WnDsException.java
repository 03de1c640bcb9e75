/*
 * Carries a connector failure as an enum code; getMessage builds its text from the code's name,
 * for example "WnDsException::NOT_REGISTERED".
 */
package com.alvozo.jdd.wndscon.cscw;

public class WnDsException extends Exception {

	private static final long serialVersionUID = 3676015004261230596L;
	
	/**
	 * The order of these constants matters, because setCode(int) maps by ordinal.
	 */
	public enum Code {
		NO_ERROR,
		ILLEGAL_ARGUMENTS,
		TOO_MANY_USERS,
		ALREADY_REGISTERED,
		NOT_REGISTERED,
		CLIENT_ALREADY_IN_USE,
		ATTACH_FAILED,
		NOT_ATTACHED,
		OPEN_MUTEX,
		LOCK_MUTEX
	}
	
	private Code code = Code.NO_ERROR;
	
	public void setCode(Code error) {
		code = error;
	}

	public void setCode(int error) {
		// For example 0 gives NO_ERROR and 3 gives ALREADY_REGISTERED; a negative or too large
		// value throws ArrayIndexOutOfBoundsException.
		code = Code.values()[error];
	}
	
	public Code getCode() {
		return code;
	}

	
	public String getMessage() {
		return "WnDsException::" + code.name();
	}

	
}// class WnDsException
