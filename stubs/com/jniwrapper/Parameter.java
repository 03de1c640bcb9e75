/*
 * Stand-in for the commercial JNIWrapper library (com.jniwrapper): only the types and members
 * that JDD calls, handing on to JNA. A Parameter is one native value; it knows its C size and
 * alignment and writes itself to and reads itself from native memory.
 */
package com.jniwrapper;

public abstract class Parameter {

	/** @return the native size in bytes */
	public abstract int getLength();

	/** C alignment of the value inside a structure or array. */
	int getAlignment() {
		return 1;
	}

	abstract void write(com.sun.jna.Pointer memory, long offset);

	abstract void read(com.sun.jna.Pointer memory, long offset);

	/** The value handed to a native function when passed by value. */
	Object toArgument() {
		com.sun.jna.Memory memory = new com.sun.jna.Memory(Math.max(1, getLength()));
		write(memory, 0);
		return memory;
	}

	/** Called after the native function returned, for values that the native side may change. */
	void afterCall() {
	}
}
