/*
 * Stand-in for JNIWrapper (see Parameter): C char, one byte.
 */
package com.jniwrapper;

public class Char extends IntegerParameter {

	public Char(char value) {
		super(1, false, value);
	}

	public char getValue() {
		return (char) value;
	}
}
