/*
 * Stand-in for JNIWrapper (see Parameter): unsigned 8-bit integer.
 */
package com.jniwrapper;

public class UInt8 extends IntegerParameter {

	public UInt8() {
		this((short) 0);
	}

	public UInt8(short value) {
		super(1, false, value);
	}
}
