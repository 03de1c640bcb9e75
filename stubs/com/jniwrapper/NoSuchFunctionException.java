/*
 * Stand-in for JNIWrapper (see Parameter): unchecked, as in the library it stands for.
 */
package com.jniwrapper;

public class NoSuchFunctionException extends FunctionExecutionException {

	private static final long serialVersionUID = 1L;

	public NoSuchFunctionException(String message) {
		super(message);
	}
}
