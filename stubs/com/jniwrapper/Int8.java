/*
 * Stand-in for JNIWrapper (see Parameter): signed 8-bit integer.
 */
package com.jniwrapper;

public class Int8 extends IntegerParameter {

	public Int8() {
		super(1, true, 0);
	}
}
