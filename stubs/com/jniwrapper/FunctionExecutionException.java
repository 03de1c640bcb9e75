/*
 * Stand-in for JNIWrapper (see Parameter): unchecked, as in the library it stands for.
 */
package com.jniwrapper;

public class FunctionExecutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FunctionExecutionException(String message) {
		super(message);
	}
}
