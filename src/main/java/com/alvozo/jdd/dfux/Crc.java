package com.alvozo.jdd.dfux;

/**
 * CRC of the DFU file suffix: the reflected CRC-32 (polynomial 0xEDB88320), fed one byte at a time,
 * without a final inversion.
 */
final class Crc {

	private static final int[] TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
			}
			TABLE[n] = c;
		}
	}

	private Crc() {
	}

	/**
	 * @return the CRC after feeding b into crc
	 */
	static int getCRC(int crc, byte b) {
		return TABLE[(crc ^ b) & 0xFF] ^ (crc >>> 8);
	}
}
