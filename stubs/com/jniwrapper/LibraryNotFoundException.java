/*
 * Stand-in for JNIWrapper (see Parameter): unchecked, as in the library it stands for.
 */
package com.jniwrapper;

public class LibraryNotFoundException extends FunctionExecutionException {

	private static final long serialVersionUID = 1L;

	public LibraryNotFoundException(String message) {
		super(message);
	}
}
