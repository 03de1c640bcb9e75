package com.alvozo.jdd.eeprom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

/**
 * Represents a date as stored in a JDD compatible eeprom.
 * 
 * <p>
 * EEPROM stores years in BCD format, so only the years 2000-2099 are
 * supported!
 * </p>
 */
public class ServiceDate implements Serializable {
	private static final long serialVersionUID = 200910051830L;

	/** the date in this object. */
	private transient Calendar date;

	/**
	 * Creates a new date set to today. Note: the time is not set explicitly.
	 */
	public ServiceDate() {
		this.date = Calendar.getInstance();
	}

	/**
	 * Creates a new date set from a {@link Calendar} for years 2000-2099. The
	 * time components of the date are ignored.
	 * @param dateIn
	 *            the date
	 */
	public ServiceDate(final Calendar dateIn) {
		if (dateIn == null) {
			throw new IllegalArgumentException("null not allowed as date"); //$NON-NLS-N$
		}
		final int y = dateIn.get(Calendar.YEAR);
		// The range matches toBytes, which stores the year as two BCD digits after subtracting
		// 2000.
		if ((y < 2000) || (y > 2099)) {
			throw new IllegalArgumentException("invalid date "
					+ dateIn); //$NON-NLS-N$
		}
		// The calendar is cloned so later changes to the caller's Calendar do not alter this date.
		this.date = (Calendar) dateIn.clone();
	}

	/**
	 * Query getDate.
	 * 
	 * @return the date specified in this object as a clone of the internal
	 *         Calendar object.
	 */
	public Calendar getDate() {
		return (Calendar) this.date.clone();
	}

	/**
	 * Returns the service date as a byte array in format which eeprom
	 * understands.
	 * 
	 * @return the bytes in packed BCD order yy mm dd FF
	 */
	public byte[] toBytes() {
		final byte[] result = new byte[4];
		result[0] = packBcd2(date.get(Calendar.YEAR) - 2000);
		// Calendar.MONTH is zero-based, so 1 is added to store 1 to 12.
		result[1] = packBcd2(date.get(Calendar.MONTH) + 1);
		result[2] = packBcd2(date.get(Calendar.DATE));
		result[3] = (byte) 0xFF;
		return result;
	}

	/**
	 * Converts the given int (valid from 0-99) to a two digit BCD in one byte.
	 * The first 4 bits are the tens (0-9), the second 4 bits are the one's
	 * digit.
	 * @param valIn
	 *            a value between 0-99
	 * @return the packed BCD
	 */
	private static byte packBcd2(final int valIn) {
		int val = valIn;
		if (val < 0) {
			val = 0;
		}
		if (val > 99) {
			val = 99;
		}
		// Tens go in the high nibble and ones in the low one; e.g. 47 gives 0x47 (4 << 4 | 7).
		final byte result = (byte) ((val / 10 << 4) | (val % 10));
		return result;
	}

	/**
	 * Convert the given byte array from JDD eeprom format to a
	 * {@link ServiceDate} object.
	 * @param bytes
	 *            4 bytes from JDD eeprom
	 * @return the found service date or a ServiceDate of 2000-01-01
	 *         if bytes cannot be interpreted as date
	 * @throws IllegalArgumentException
	 *             if the byte array is shorter than 4 bytes
	 */
	public static ServiceDate fromBytes(final byte[] bytes) {
		// The instance is created before the length check and gets its current time of day. set()
		// below clears hour, minute and second but not milliseconds.
		final ServiceDate sd = new ServiceDate();
		if (bytes.length < 4) {
			throw new IllegalArgumentException("bytes has invalid length " //$NON-NLS-N$
					+ bytes.length);
		}
		int y = unpackBcd2(bytes[0]);
		int m = unpackBcd2(bytes[1]);
		int d = unpackBcd2(bytes[2]);
		// check if you can set() it, if not, default to 2000-1-1
		if ((y < 0) || (m < 1) || (m > 12) || (d < 1) || (d > 31)) {
			y = 0;
			m = 1;
			d = 1;
		}
		sd.date.setLenient(true);
		sd.date.set(y + 2000, m - 1, d, 0, 0, 0);
		return sd;
	}

	/**
	 * Unpacks the one packed BCD number into 0-99.
	 * @param val
	 *            the packed BCD number
	 * @return the two-digit number, or -1 if unparseable
	 */
	private static int unpackBcd2(final byte val) {
		// A byte shifted right sign-extends; the 0x0F mask keeps just the high nibble. E.g. 0x95
		// gives 9 and 5, so 95.
		final int z1 = (val >> 4) & 0x0F;
		if (z1 > 9) {
			return -1;
		}
		final int z2 = val & 0x0F;
		if (z2 > 9) {
			return -1;
		}
		final int result = (z1 * 10) + z2;
		return result;
	}

	private void readObject(final ObjectInputStream oin) throws IOException,
			ClassNotFoundException {
		oin.defaultReadObject();
		this.date = (Calendar) oin.readObject();
		if (date == null) {
			throw new IOException(
					"obstructed input stream: date cannot be null");
		}
		// This enforces the same 2000 to 2099 range as the Calendar constructor, since toBytes
		// depends on it.
		final int y = date.get(Calendar.YEAR);
		if ((y < 2000) || (y > 2099)) {
			throw new IOException("obstructed input stream: "
					+ date); //$NON-NLS-N$
		}
	}

	private void writeObject(final ObjectOutputStream oout) throws IOException {
		oout.defaultWriteObject();
		oout.writeObject(date);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		final ServiceDate that = (ServiceDate) o;
		// Only year, month and day are compared, so time fields (including the leftover
		// milliseconds from fromBytes) never affect equality. hashCode uses the same three fields.
		return (this.date.get(Calendar.YEAR) == that.date
				.get(Calendar.YEAR))
				&& (this.date.get(Calendar.MONTH) == that.date
						.get(Calendar.MONTH))
				&& (this.date.get(Calendar.DATE) == that.date
						.get(Calendar.DATE));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + this.date.get(Calendar.YEAR);
		result = (prime * result) + this.date.get(Calendar.MONTH);
		result = (prime * result) + this.date.get(Calendar.DATE);
		return result;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer(32);
		sb.append("ServiceDate[");
		sb.append(date.get(Calendar.YEAR)).append('-');
		sb.append(date.get(Calendar.MONTH) + 1).append('-');
		sb.append(date.get(Calendar.DATE));
		sb.append(']');
		return sb.toString();
	}
}
