/*
 * Stand-in for JNIWrapper (see Parameter): unsigned 32-bit integer.
 */
package com.jniwrapper;

public class UInt32 extends IntegerParameter {

	public UInt32() {
		this(0);
	}

	public UInt32(long value) {
		super(4, false, value);
	}

	public UInt32(UInt32 other) {
		this(other.getValue());
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		setRaw(value);
	}
}
