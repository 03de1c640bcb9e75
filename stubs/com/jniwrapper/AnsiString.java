/*
 * Stand-in for JNIWrapper (see Parameter): a zero-terminated single-byte string.
 */
package com.jniwrapper;

import java.nio.charset.StandardCharsets;

public class AnsiString extends PrimitiveArray {

	public AnsiString(String value) {
		super(terminated(value.getBytes(StandardCharsets.ISO_8859_1)));
	}

	public AnsiString(byte[] value) {
		super(value);
	}

	private static byte[] terminated(byte[] value) {
		byte[] b = new byte[value.length + 1];
		System.arraycopy(value, 0, b, 0, value.length);
		return b;
	}

	/** @return the characters up to the first zero byte */
	@Override
	public String toString() {
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, 0, end, StandardCharsets.ISO_8859_1);
	}
}
