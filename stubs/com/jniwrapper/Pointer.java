/*
 * Stand-in for JNIWrapper (see Parameter): a pointer to a parameter. The referenced value is
 * written to native memory before the call and read back after it.
 */
package com.jniwrapper;

import com.sun.jna.Memory;
import com.sun.jna.Native;

public class Pointer extends Parameter {

	private final Parameter referenced;
	private Memory memory;

	public Pointer(Parameter referenced) {
		this.referenced = referenced;
	}

	@Override
	public int getLength() {
		return Native.POINTER_SIZE;
	}

	@Override
	int getAlignment() {
		return Native.POINTER_SIZE;
	}

	@Override
	Object toArgument() {
		if (referenced == null) {
			return null;
		}
		memory = new Memory(Math.max(1, referenced.getLength()));
		memory.clear();
		referenced.write(memory, 0);
		return memory;
	}

	@Override
	void afterCall() {
		if (memory != null) {
			referenced.read(memory, 0);
			memory = null;
		}
	}

	@Override
	void write(com.sun.jna.Pointer target, long offset) {
		target.setPointer(offset, (com.sun.jna.Pointer) toArgument());
	}

	@Override
	void read(com.sun.jna.Pointer source, long offset) {
		afterCall();
	}

	/**
	 * An untyped pointer; as a return value it stands for a function without result.
	 */
	public static class Void extends Pointer {
		public Void() {
			super(null);
		}
	}
}
