/*
 * Stand-in for JNIWrapper (see Parameter): an array of bytes, laid out as they are.
 */
package com.jniwrapper;

public class PrimitiveArray extends Parameter {

	byte[] bytes;

	public PrimitiveArray(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public PrimitiveArray(Parameter elementType, int count) {
		this.bytes = new byte[elementType.getLength() * count];
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	@Override
	public int getLength() {
		return bytes.length;
	}

	@Override
	void write(com.sun.jna.Pointer memory, long offset) {
		memory.write(offset, bytes, 0, bytes.length);
	}

	@Override
	void read(com.sun.jna.Pointer memory, long offset) {
		memory.read(offset, bytes, 0, bytes.length);
	}
}
