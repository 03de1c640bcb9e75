package com.alvozo.jdd.eeprom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

/** This class holds the production information as write into the system eeprom.
 *  It contains date, signature and country code.
 *  For backward compatibility, older formats are also considered and can be
 *  saved as well.
 *  <p>
 *  Example:
 *  <p>
 *  <code>
 *  ProductionInfo pi = ProductionInfo.fromBytes(<i>byte[]</i>); <br>
 *  Calendar c = pi.getDate(); // get date of production<br>
 *  String signature= pi.getSignature(); <br>
 *  String country = pi.getCountry();<br>
 *  <p>
 * </code>
 */
public class ProductionInfo implements Serializable {

	private static final long serialVersionUID = 200910051015L;

	/** Holds production date */
	private transient Calendar date;

	/** Holds signature */
	private transient String signature;

	/** Holds country code */
	private transient String country;

	
	/** Creates a new instance. Holds actual date, "00" as signature 
	 * and two blanks as country code.
	 */
	public ProductionInfo() {
		date = Calendar.getInstance();
		date.setTimeInMillis(System.currentTimeMillis());
		// set unknown signature and default country code
		signature = "00";
		country = "  ";
	}

	/** Creates a new instance with given data.
	 * @param date Date of production. Must between 2000/01/01 and 2099/12/31.
	 *		If <code>null</code> used default date as defined for created with
	 *      default constructor.
	 * @param signature Signature, must consist of 2 chars.
	 * @param country Country code (e.g. UK, IT, GR, HU)
	 * Must consist of 2 chars.
	 * @throws IllegalArgumentException In case  paramter is invalid.
	 */
	public ProductionInfo(Calendar date, String signature, String country) {
		// Defaults are set first, so any null argument keeps its default value.
		this();
		if (date != null) {
			if (date.get(Calendar.YEAR) < 2000 || date.get(Calendar.YEAR) > 2099)
				throw new IllegalArgumentException("invalid date " + date);
			// Copied so that later changes by the caller do not affect this instance.
			this.date = (Calendar) date.clone();
		}
		if (signature != null) {
			if (signature.length() != 2)
				throw new IllegalArgumentException("invalid signature code -"
						+ signature);
			this.signature = signature;
		}
		if (country != null) {
			if (country.length() != 2)
				throw new IllegalArgumentException("invalid country code -"
						+ country);
			this.country = country;
		}
	}

	/** Returns the date where system has be produced
	* @return System production date
	*/
	public Calendar getDate() {
		// A copy is returned so the stored date cannot be changed from outside.
		return (Calendar) date.clone();
	}

	/** Returns signature 
	* @return The signature
	*/
	public String getSignature() {
		return signature;
	}

	/** Returns country code as set to eeprom 
	* @return The country code
	*/
	public String getCountry() {
		return country;
	}

	/** Converts this ProductionInfo to a byte array ( to be written to eeprom).  */
	public byte[] toBytes() {
		byte[] result = new byte[8];
		// y m d
		result[0] = packBcd2(date.get(Calendar.YEAR) - 2000);
		result[1] = packBcd2(date.get(Calendar.MONTH) + 1);
		result[2] = packBcd2(date.get(Calendar.DAY_OF_MONTH));
		int checksum = 0x30; // unused - write '0' for compatibility
		result[3] = (byte) checksum;
		// signature
		result[4] = (byte) signature.charAt(0);
		result[5] = (byte) signature.charAt(1);
		// country code
		result[6] = (byte) country.charAt(0);
		result[7] = (byte) country.charAt(1);
		return result;
	}

	/** utility to create bcd byte out of a 0-99 value  */
	private static byte packBcd2(int val) {
		if (val < 0)
			val = 0; // silently enforces 0..99
		if (val > 99)
			val = 99;
		// Example: 47 becomes 0x47. Values outside 0..99 are clamped first.
		return (byte) (((val / 10) << 4) | (val % 10));
	}

	/** Reconstructs ProductionInfo from byte array. 
	 *	The array may be unexpected due to old eeproms written with earlier formats. 
	 */
	public static ProductionInfo fromBytes(byte[] bytes) {
		ProductionInfo pi = new ProductionInfo();
		int y = unpackBcd2(bytes[0]);
		int m = unpackBcd2(bytes[1]);
		int d = unpackBcd2(bytes[2]);
		// unpackBcd2 returns -1 for a non-decimal nibble, and any bad field resets the whole date
		// to 2000-01-01. The year is at most 99, so dates stay within 2000..2099.
		if (y < 0 || m < 1 || m > 12 || d < 1 || d > 31) {
			y = 0;
			m = 1;
			d = 1; // invalid default date
		}
		pi.date.setLenient(true);
		// The calendar is lenient, so a day past the month's end rolls over, e.g. 2009-02-31
		// becomes 2009-03-03.
		pi.date.set(y + 2000, m - 1, d, 0, 0, 0); // date normalization

		StringBuffer sb = new StringBuffer(3);
		// byte 3 not used for checksum, but for compatibility
		if (bytes[4] < 0x20 && bytes[5] < 0x20)	pi.signature = "00"; // default (old version)
		else {
			// Only the low 7 bits of each byte are kept.
			sb.append((char) (bytes[4] & 0x7f));
			sb.append((char) (bytes[5] & 0x7f));
			pi.signature = sb.toString();
			// Empties the buffer so the country code starts fresh.
			sb.setLength(0);
		}
		if (bytes[6] < 0x20 && bytes[7] < 0x20)	pi.country = "  "; // default (old version)
		else {
			sb.append((char) (bytes[6] & 0x7f));
			sb.append((char) (bytes[7] & 0x7f));
			pi.country = sb.toString();
		}
		return pi;
	}

	/** utility to reconstruct byte out of a bcd byte. */
	private static int unpackBcd2(byte val) {
		// The mask removes the sign extension of the shift. 0x47 gives 47, and 0x4A gives -1.
		int z1 = (val >> 4) & 0xF;
		if (z1 > 9)	return -1;
		int z2 = val & 0xF;
		if (z2 > 9)	return -1;
		return z1 * 10 + z2;
	}

	// for serialization
	
	private void readObject(ObjectInputStream oin) throws IOException, ClassNotFoundException {
		oin.defaultReadObject();
		date = (Calendar) oin.readObject();
		signature = (String) oin.readObject();
		country = (String) oin.readObject();
		// Reads in the order writeObject writes. A null field, a year before 2000 or a code not of
		// 2 chars rejects the stream.
		if (date == null || signature == null || country == null)
			throw new IOException("stream corrupted");
		if (date.get(Calendar.YEAR) < 2000 || signature.length() != 2 || country.length() != 2)
			throw new IOException("stream corrupted");
	}

	private void writeObject(ObjectOutputStream oout) throws IOException {
		oout.defaultWriteObject();
		// The fields are transient, so they are written here explicitly, and the order must match
		// readObject.
		oout.writeObject(date);
		oout.writeObject(signature);
		oout.writeObject(country);
	}

	/** Checks if given object is equal to this object.	*/
	public boolean equals(Object o) {
		if (o instanceof ProductionInfo) {
			ProductionInfo pi = (ProductionInfo) o;
			// Only year, month and day are compared and the time of day is ignored, matching
			// hashCode.
			return 	  signature.equals(pi.signature)
					&& country.equals(pi.country)
					&& date.get(Calendar.YEAR) == pi.date.get(Calendar.YEAR)
					&& date.get(Calendar.MONTH) == pi.date.get(Calendar.MONTH)
					&& date.get(Calendar.DAY_OF_MONTH)== pi.date.get(Calendar.DAY_OF_MONTH); 
		}
		return false;
	}

	/** Overridden to be consistent with the equals() method.	*/
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + date.get(Calendar.YEAR);
		result = prime * result + date.get(Calendar.MONTH);
		result = prime * result + date.get(Calendar.DAY_OF_MONTH);
		result = prime * result + signature.hashCode();
		result = prime * result + country.hashCode();
		return result;
	}

	/** Creates a string representation (all data, 1 line).	*/
	public String toString() {
		StringBuffer sb = new StringBuffer(32);
		sb.append("ProductionInfo[");
		sb.append(date.get(Calendar.YEAR)).append('-');
		// Calendar months count from 0.
		sb.append(date.get(Calendar.MONTH) + 1).append('-');
		sb.append(date.get(Calendar.DAY_OF_MONTH)).append(' ');
		sb.append(signature).append(' ');
		sb.append(country);
		sb.append(']');
		return sb.toString();
	}

}
