package com.alvozo.jdd.eeprom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serial number representation.<br>
 * The serial number consists of 10 chars, each in the range '0'..'o';
 * in strict form only digits '0'-'9' and upper-case letters 'A'-'Z'.
 * <p>
 * The serial number can be stored to (from) a byte array of size 8.
 * Each char is packed into 6 bits (its lower 6 bits), the first char
 * taking the highest bits, giving 60 bits in total. The 4 leading bits
 * are 0. The bytes are stored big endian (MSB first).
 */
public final class SerialNumber implements Serializable {

	private static final long serialVersionUID = 200910041415L;

	/** Defines serial number string length */
	private static final int SERIAL_NO_STRING_LENGTH = 10;

	/** Defines reserved bits combination for fill-in */
	private static final long RESERVED_FIELD_WITH_FILLED_BITMAP = 0x1000000000000000l;

	/** Keeps serial no as chars */
	private transient String serialNumberString;

	/** Creates a new instance holding "??????????" as serial number. */
	public SerialNumber() {
		// '?' passes the non-strict check but not the strict one. A default instance therefore
		// survives serialization, while the String constructor would reject this value. Packed, it
		// gives ten 0x3F parts.
		this.serialNumberString = "??????????";
	}

	/** Creates a new instance out of given string.
	* @param serNum The serial number string
	* @throws IllegalArgumentException In case paramter is invalid.
	* @see #checkSerialNumber(String, boolean)	*/
	public SerialNumber(final String serNum) {
		if (checkSerialNumber(serNum, true)) {
			this.serialNumberString = serNum;
		} else {
			throw new IllegalArgumentException(
					"Invalid serialnumber received" + serNum);
		}
	}

	/**
	 * Creates a new instance out of the given byte array.
	 * @param bytes 8 byte input, conversion assumes 6 bit for each char
	 *	below the 4 leading bits, which are ignored.
	 * @return SerialNumber with serial number string
	*/
	public static SerialNumber fromBytes(final byte[] bytes) {

		/*
		 * Procedure being applied in this conversion: 
		 * 	- The first 8 bytes are read into a long, the 4 leading bits
		 *    being cleared.
		 * 	- The remaining 60 bits are split into 10 parts of 6 bits,
		 *    the highest part giving the first char.
		 * 	- Parts with bits 0x30 set are taken as chars '0'..'?',
		 *    the others get bit 0x40 added.
		 */
		
		// get a 8-byte array
		final byte[] sno = new byte[8];
		// Only the first 8 bytes are used, and a shorter array throws IndexOutOfBoundsException.
		System.arraycopy(bytes, 0, sno, 0, sno.length);

		// clear the 4 leading bits
		sno[0] = (byte) (sno[0] & 0x0F);

		SerialNumber sDest = new SerialNumber();

		// get a 8-byte long
		long ll = bytesToLong(sno);

		// expand 8-byte to 10-char long
		// processed from leftmost to rightmost
		// extract six bits per char
		byte[] bb = new byte[SERIAL_NO_STRING_LENGTH];
		// Reverses packToLong: part i comes from bits (9-i)*6 up to (9-i)*6+5.
		bb[0] = (byte) ((ll >> 54) & 0x3f);
		bb[1] = (byte) ((ll >> 48) & 0x3f);
		bb[2] = (byte) ((ll >> 42) & 0x3f);
		bb[3] = (byte) ((ll >> 36) & 0x3f);
		bb[4] = (byte) ((ll >> 30) & 0x3f);
		bb[5] = (byte) ((ll >> 24) & 0x3f);
		bb[6] = (byte) ((ll >> 18) & 0x3f);
		bb[7] = (byte) ((ll >> 12) & 0x3f);
		bb[8] = (byte) ((ll >> 6) & 0x3f);
		bb[9] = (byte) ((ll >> 0) & 0x3f);

		// generate serial number string
		StringBuffer sb = new StringBuffer(SERIAL_NO_STRING_LENGTH);
		for (int i = 0; i < SERIAL_NO_STRING_LENGTH; i++) {
			// Every char in '0'..'o' round-trips. Codes 0x30..0x3F ('0'..'?') keep their value,
			// while 0x40..0x6F lost bit 0x40 when packed and get it back here, e.g. 'A' is packed
			// as 0x01 and 0x01 becomes 'A'.
			if ((bb[i] & 0x30) == 0x30) // Digits 0..9? (0x30..0x39)
			{
				sb.append((char)bb[i]);
			} 
			else // must be A..Z (0x41..0x5A)
			{
				sb.append((char) (bb[i] | 0x40));
			}
		}

		sDest.serialNumberString = sb.toString();
		return sDest;
	}

	/**
	 * Creates an instance out of the packed serial number in hex form.
	 * No NumberFormatException is thrown; for an invalid hex string
	 * a default instance is returned.
	 * @param hexString Representation of a serial number in hex form.
	 * @return The serial number
	 */
	public static SerialNumber fromHexString(final String hexString) {

		try {
			String s = hexString;
			// A 16-digit string has its leading digit dropped, since that digit holds the 4
			// leading bits. This keeps the value within a signed long. Shorter strings are read as
			// if padded with leading zeros. A null string is not caught here.
			if (s.length() == 16) {
				s = s.substring(1);
			}

			long val;
			val = Long.parseLong(s, 16);
			return fromBytes(longToBytes(val));
		} catch (NumberFormatException nfe) {
			return new SerialNumber();
		}
	}

	/**
	 * Checks given serial number string.
	 * Rules for serial number string: One string consists 10 bytes, where each
	 * of them is in '0' to 'o' in ASCII code order.
	 *
	 * @param  serNum Serial number string
	 * @param  strict If <code>true</code>, only digits and upper-case
	 *     letters are allowed.
	 * @return <code>true</code> in case string is valid, <code>false</code>
	 *         otherwise.
	 *
	 */
	private static boolean checkSerialNumber(final String serNum, boolean strict) {
		if ((serNum == null) || serNum.length() != SERIAL_NO_STRING_LENGTH) {
			return false;
		}
		for (int i = 0; i < serNum.length(); i++) {
			final int ch = serNum.charAt(i);
			// Applies in both modes, allowing only chars 0x30..0x6F.
			if (ch < '0' || ch > 'o') {
				return false;
			}
			if (strict) {
				// alphabet contains only numbers 0-9 and letters A-Z
				if (!Character.isDigit((char) ch)
						&& !Character.isUpperCase((char) ch)) {
					return false;
				}
			}
		}

		return true;
	}

	/** Packs the 10 char serial number string to 8 byte long.
	 * The lower 6 bits of each char are used, the first char taking the
	 * highest bits. The 4 leading bits of the result are cleared.
	 * @param serNum	Serial number string
	 * @return Equivalent number containing the serial number
	 */
	private long packToLong(final String serNum) {
		// For a valid string in an ASCII-compatible default charset this gives 10 bytes, one per
		// char.
		byte[] bSource = serNum.getBytes();
		int len = bSource.length;

		long lDest = RESERVED_FIELD_WITH_FILLED_BITMAP;
		// Long will be made out of 60 bits (10 times 6 bits)
		int shft;
		for (int i = 0; i < len; i++) {
			// The first char goes to bits 54..59 and the last to bits 0..5.
			shft = (len - i - 1) * 6;

			byte b = (byte) (bSource[i] & 0x3f);
			long lTmp = (long) (b & 0xff) << shft;
			lDest = lDest | lTmp;
		}
		// clean up unused bits
		lDest &= 0x0fffffffffffffffl;
		return lDest;
	}

	/**
	 * Writes the long value as 8 bytes in big endian order.
	 * @param sequenceNo Value to be written.
	 * @return Equivalent number in byte array.
	 */
	private static byte[] longToBytes(final long sequenceNo) {
		final byte[] result = new byte[8];

		// big endian prepositioned (MSB first)
		result[0] = (byte) (sequenceNo >> 56);
		result[1] = (byte) (sequenceNo >> 48);
		result[2] = (byte) (sequenceNo >> 40);
		result[3] = (byte) (sequenceNo >> 32);

		result[4] = (byte) (sequenceNo >> 24);
		result[5] = (byte) (sequenceNo >> 16);
		result[6] = (byte) (sequenceNo >> 8);
		result[7] = (byte) sequenceNo;

		return result;
	}

	/**
	 * Reconstructs long out of byte array.
	 * A big endian order is being assumed, the first byte is
	 * taken with the highest bit position.
	 * 
	 * @param serNum Buffered number
	 * @return Equivalent number in long 
	 */
	private static long bytesToLong(final byte[] serNum) {
		byte[] bSource = serNum;
		int len = bSource.length;

		long lDest = 0;

		for (int i = 0; i < len; i++) {
			// With at most 8 bytes nothing wraps around, so the rotation acts as a left shift by
			// 8.
			lDest = Long.rotateLeft(lDest, 8);

			// Masking stops a negative byte from sign-extending over the higher bytes.
			lDest += bSource[i] & 0xff;
		}

		return lDest;
	}

	/**
	 * Creates the byte array which represents the packed
	 * serial number. Every pack of 6 bits defines one char of the string.
	 * 
	 * @return A byte array of 8 bytes storing the packed serial number
	 *         in big endian order.<br>
	 */
	public byte[] toBytes() {
		final long ll = packToLong(this.serialNumberString);
		return longToBytes(ll);
	}

	/**
	 * Creates the string which represents the packed
	 * serial number.
	 *
	 * @return The packed serial number as 16 digit upper-case hex string.
	 * @see #toBytes
	 */
	public String toHexString() {
		final long ll = packToLong(this.serialNumberString);
		// Long.toHexString omits leading zeros, so the result is padded to 16 digits. Its first
		// digit is always '0', because the top 4 bits are cleared.
		String val = Long.toHexString(ll).toUpperCase();
		StringBuffer sb = new StringBuffer(16);
		// fill leading part with zeros
		for (int i = 0; i < 16 - val.length(); i++) {
			sb.append('0');
		}

		sb.append(val);

		return sb.toString();
	}

	/**
	 * Returns the serial number as string.
	 *
	 * @return The serial number as string.<br>
	 */
	public String getSerialNumberAsString() {
		return this.serialNumberString;
	}


	// for persistence
	
	private void readObject(ObjectInputStream oin)
			throws IOException, ClassNotFoundException {
		oin.defaultReadObject();
		// The non-strict check lets the default "??????????" and lower-case chars in range
		// through.
		this.serialNumberString = (String) oin.readObject();
		// non-strict check
		if (!checkSerialNumber(this.serialNumberString, false)) {
			throw new IOException("corrupted input stream returns invalid serial no " + this.serialNumberString);
		}
	}

	private void writeObject(ObjectOutputStream oout)
			throws IOException {
		oout.defaultWriteObject();
		oout.writeObject(this.serialNumberString);
	}

	/** Compares given object with this one. 
	 * "Equality" is given, in case both objects are of 
	 * this class and their serial number strings are equal. 
	 * @param  o object to be compared
	 * @return <code>true</code> in case it is "equal", <code>false</code> otherwise.
 	 */
	public boolean equals(final Object o) {
		if (o instanceof SerialNumber) {
			final SerialNumber sn = (SerialNumber) o;
			// Equality depends only on the serial number string, as does hashCode.
			return this.serialNumberString.equals(sn.getSerialNumberAsString());
		}
		return false;
	}

	/**
	 * Overridden to be consistent with the equals() method.
	 * @return The hash code of this instance.
	 */
	public int hashCode() {
		return this.serialNumberString.hashCode();
	}

	/** Returns string representation of this instance. 
	 * @return Serial number string enclosed in "SerialNo[...]"
	 * */
	public String toString() {
		final StringBuffer sb = new StringBuffer(32);
		sb.append("SerialNo[");
		sb.append(this.serialNumberString);
		sb.append(']');
		return sb.toString();
	}

}
