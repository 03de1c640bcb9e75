/*
 * Stand-in for JNIWrapper (see Parameter): C int, signed 32 bits.
 */
package com.jniwrapper;

public class Int extends IntegerParameter {

	public Int() {
		this(0);
	}

	public Int(long value) {
		super(4, true, value);
	}

	public long getValue() {
		return value;
	}
}
