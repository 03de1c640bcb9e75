/*
 * Stand-in for JNIWrapper (see Parameter): base of the integer values, held as a long and
 * written with their C size in the machine's byte order.
 */
package com.jniwrapper;

abstract class IntegerParameter extends Parameter {

	private final int size;
	private final boolean signed;
	long value;

	IntegerParameter(int size, boolean signed, long value) {
		this.size = size;
		this.signed = signed;
		setRaw(value);
	}

	final void setRaw(long v) {
		int bits = size * 8;
		if (bits < 64) {
			v &= (1L << bits) - 1;
			if (signed && (v & (1L << (bits - 1))) != 0) {
				v -= (1L << bits);
			}
		}
		value = v;
	}

	@Override
	public int getLength() {
		return size;
	}

	@Override
	int getAlignment() {
		return size;
	}

	@Override
	void write(com.sun.jna.Pointer memory, long offset) {
		switch (size) {
		case 1: memory.setByte(offset, (byte) value); break;
		case 2: memory.setShort(offset, (short) value); break;
		case 4: memory.setInt(offset, (int) value); break;
		default: memory.setLong(offset, value);
		}
	}

	@Override
	void read(com.sun.jna.Pointer memory, long offset) {
		switch (size) {
		case 1: setRaw(memory.getByte(offset)); break;
		case 2: setRaw(memory.getShort(offset)); break;
		case 4: setRaw(memory.getInt(offset)); break;
		default: setRaw(memory.getLong(offset));
		}
	}

	@Override
	Object toArgument() {
		switch (size) {
		case 1: return Byte.valueOf((byte) value);
		case 2: return Short.valueOf((short) value);
		case 4: return Integer.valueOf((int) value);
		default: return Long.valueOf(value);
		}
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
