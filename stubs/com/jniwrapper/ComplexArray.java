/*
 * Stand-in for JNIWrapper (see Parameter): an array of parameters (structures), laid out as a C
 * array of its elements.
 */
package com.jniwrapper;

public class ComplexArray extends Structure {

	public ComplexArray(Parameter[] elements) {
		init(elements);
	}
}
