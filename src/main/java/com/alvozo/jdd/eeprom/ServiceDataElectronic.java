package com.alvozo.jdd.eeprom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Holds the ServiceDataElectronic data: the loop counts of the
 *  ICT, BST and FT tests.
*/
public class ServiceDataElectronic implements Serializable {

	private static final long serialVersionUID = 200910051900L;

	/** Field to keep loops of different tests */
	private transient int ictLoops;
	private transient int bstLoops;
	private transient int ftLoops;

	/** Creates a new instance. Holds zero as any loop number. */
	public ServiceDataElectronic() {
		this.ictLoops = 0;
		this.bstLoops = 0;
		this.ftLoops = 0;
	}

	/** Creates a new instance with given values.
	 * Valid range is 0-255. Passed negative values
	 * silently set to zero,
	 *  each in respective fields. */
	public ServiceDataElectronic(int ict, int bst, int ft) {
		// Negative values become 0, and others keep only the low 8 bits, e.g. 300 becomes 44 and
		// 256 becomes 0.
		this.ictLoops = (ict >= 0) ? (ict & 0xFF) : 0;
		this.bstLoops = (bst >= 0) ? (bst & 0xFF) : 0;
		this.ftLoops = (ft >= 0) ? (ft & 0xFF) : 0;
	}

	/** Returns data for ICT */
	public int getIctLoops() {
		return this.ictLoops;
	}

	/** Returns data for BST */
	public int getbstLoops() {
		return this.bstLoops;
	}

	/** Returns data for FT */
	public int getFtLoops() {
		return this.ftLoops;
	}

	/** Converts this ServiceDataElectronic class to a byte array ( to be written to eeprom).
	 * <table border="1">
	 * <tr>
	 * <td width="10%">offset</td>
	 * <td>content</td>
	 * </tr>
	 * <tr>
	 * <td width="10%">0</td>
	 * <td>'1' = valid/defined, 0xFF = invalid/undefined</td>
	 * </tr>
	 * <tr>
	 * <td width="10%">1</td>
	 * <td>ICT loops</td>
	 * </tr>
	 * <tr>
	 * <td width="10%">2</td>
	 * <td>'1' = valid/defined, 0xFF = invalid/undefined</td>
	 * </tr>
	 * <tr>
	 * <td width="10%">3</td>
	 * <td>BST loops</td>
	 * </tr>
	 * <tr>
	 * <td width="10%">4</td>
	 * <td>'1' = valid/defined, 0xFF = invalid/undefined</td>
	 * </tr>
	 * <tr>
	 * <td width="10%">5</td>
	 * <td>FT loops</td>
	 * </tr>
	 * </table>
	 */
	public byte[] toBytes() {
		// Every pair starts as 0xFF (undefined). A count of 0 stays undefined, and fromBytes reads
		// undefined back as 0, so zero round-trips.
		byte[] result = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF, (byte) 0xFF };
		if (ictLoops > 0) {
			result[0] = '1';
			result[1] = (byte) ictLoops;
		}
		if (bstLoops > 0) {
			result[2] = '1';
			result[3] = (byte) bstLoops;
		}
		if (ftLoops > 0) {
			result[4] = '1';
			result[5] = (byte) ftLoops;
		}
		return result;
	}

	/** Reconstructs ServiceDataElectronic from byte array. */
	public static ServiceDataElectronic fromBytes(byte[] bytes) {
		ServiceDataElectronic sde = new ServiceDataElectronic();
		// Any flag other than '1' leaves the count at 0. The array needs at least 6 bytes.
		if (bytes[0] == '1') {
			// Masking turns a stored byte such as 0xC8 into 200 instead of -56.
			sde.ictLoops = bytes[1] & 0xFF;
		}
		if (bytes[2] == '1') {
			sde.bstLoops = bytes[3] & 0xFF;
		}
		if (bytes[4] == '1') {
			sde.ftLoops = bytes[5] & 0xFF;
		}
		return sde;
	}

	
	private void readObject(ObjectInputStream oin)
			throws IOException, ClassNotFoundException {
		oin.defaultReadObject();
		// Read in the order writeObject writes, and masked to 0..255 as the constructor does.
		this.ictLoops = oin.readInt() & 0xFF;
		this.bstLoops = oin.readInt() & 0xFF;
		this.ftLoops = oin.readInt() & 0xFF;
	}

	private void writeObject(ObjectOutputStream oout)
			throws IOException {
		oout.defaultWriteObject();
		// The counts are transient, so they are written here as three ints in the order readObject
		// expects.
		oout.writeInt(this.ictLoops);
		oout.writeInt(this.bstLoops);
		oout.writeInt(this.ftLoops);
	}

	/**
	 * Overridden to be consistent with equals() method.
	 * 
	 * @return The hash code of this instance.<br>
	 */
	public int hashCode() {

		int result;
		result = this.ictLoops;
		result = 31 * result + this.bstLoops;
		result = 31 * result + this.ftLoops;
		return result;
	}

	/** Checks if given object is equal to this object. */
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// Compares exact classes, so a subclass instance is never equal to this one.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final ServiceDataElectronic that = (ServiceDataElectronic) o;

		return (this.bstLoops == that.bstLoops)
				&& (this.ftLoops == that.ftLoops)
				&& (this.ictLoops == that.ictLoops);
	}

	/** Creates a string representation (all data, 1 line). */
	public String toString() {

		final StringBuffer sb = new StringBuffer(32);
		sb.append("ServiceDataElectronic[");
		sb.append("ict=").append(this.ictLoops).append(',');
		sb.append("bst=").append(this.bstLoops).append(',');
		sb.append("ft=").append(this.ftLoops);
		sb.append(']');
		return sb.toString();
	}

}
