package com.alvozo.jdd.eeprom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Descritpes the release information from the application's point of view.<br>
 * The following information is combined within this class:<br>
 * <ul>
 * <li>build: Version of the system build included into this release.</li>
 * <li>release: Interface and platform independent release version information.</li>
 * <li>family: Interface and platform dependent release version information.</li>
 * </ul>
 */
public final class ReleaseInfo implements Serializable {

	private static final long serialVersionUID = 8304032236329843829L;

	/**
	 * The three fields are transient and are written by writeObject as ints.
	 */
	transient private int build;

	transient private int release;

	transient private int family;

	/**
	 * Creates a new instance with specified release information components.
	 * <br>
	 * Note: The values are interpreted as unsigned ints, thus only the lowest
	 * 16 bit for build number and 8 bit for other release information are used
	 * and mapped to the unsigned range.
	 * 
	 * @param build
	 *            The build number of firmware and/or driver.<br>
	 * @param release
	 *            The application level interface release information.<br>
	 * @param family
	 *            The platform/implementation dependent release information.<br>
	 */
	public ReleaseInfo(final int build, final int release, final int family) {
		// Only the low bits are kept, e.g. build 0x12345 becomes 0x2345 and release -1 becomes
		// 255.
		this.build = build & 0xffff;
		this.release = release & 0xff;
		this.family = family & 0xff;
	}

	/**
	 * Returns the build number of the described release.
	 * <br>
	 * Note: The value returned as unsigned 16 bit value. If a value is set
	 * greater than an unsigned 16 bit value, the excess bits are being
	 * truncated.
	 * 
	 * @return The build number of the created build information.<br>
	 */
	public int getBuild() {
		return this.build;
	}

	/**
	 * Returns the application level interface release information.
	 * <br>
	 * Note: The value returned as unsigned 8 bit value. If a value is set
	 * greater than an unsigned 8 bit value, the excess bits are being
	 * truncated.
	 * 
	 * @return The application level interface release information.<br>
	 */
	public int getRelease() {
		return this.release;
	}

	/**
	 * Returns the platform/implementation dependent release information.
	 * <br>
	 * Note: The value returned as unsigned 8 bit value. If a value is set
	 * greater than an unsigned 8 bit value, the excess bits are being
	 * truncated.
	 * 
	 * @return The platform/implementation dependent release information.<br>
	 */
	public int getFamily() {
		return this.family;
	}

	/**
	 * Creates the byte array which represents the created release info.
	 * 
	 * @return The byte representation of this instance.<br>
	 */
	public byte[] toBytes() {
		// Layout is build low byte, build high byte, release, family. Build 0x1234 is written as
		// 0x34, 0x12.
		final byte[] data = new byte[4];
		// build is stored little endian (LSB first)
		data[0] = (byte) this.build;
		// The cast keeps the low 8 bits. Build never exceeds 16 bits after the constructor's mask.
		data[1] = (byte) (this.build >> 8);
		data[2] = (byte) this.release;
		data[3] = (byte) this.family;
		return data;
	}

	/**
	 * Creates an instance by deserializing the bytes from the specified byte
	 * array. The data has to follow the constraints of the toBytes() method
	 * form this class.
	 * 
	 * @param bytes
	 *            The byte array from which the release info has to be
	 *            serialized.<br>
	 * @return A ReleaseInfo instance based on the provided byte array.<br>
	 * @throws NullPointerException
	 *             Thrown if the parameter is null.
	 * @throws IndexOutOfBoundsException
	 *             Thrown if the byte array is to short.
	 */
	public static ReleaseInfo fromBytes(final byte[] bytes) {
		// Same as reading at offset 0.
		return fromBytes(bytes, 0);
	}

	/**
	 * Creates an instance by deserializing the bytes from the specified byte
	 * array. The data has to follow the constraints of the toBytes() method
	 * form this class.
	 * 
	 * @param bytes
	 *            The byte array from which the release info has to be
	 *            serialized.<br>
	 * @param offset
	 *            the offset in bytes where the serialized object is located.
	 *            <br>
	 * @return A ReleaseInfo instance based on the provided byte array.<br>
	 * @throws NullPointerException
	 *             Thrown if the parameter is null.
	 * @throws IndexOutOfBoundsException
	 *             Thrown if the byte array is to short.
	 */
	public static ReleaseInfo fromBytes(final byte[] bytes, final int offset) {

		// Reads the 4-byte layout of toBytes starting at offset, so offset+3 must lie inside the
		// array. Example: bytes 0x34 0x12 give build 0x1234.
		final int bld = ((bytes[offset + 1] & 0xff) << 8)
				| ((bytes[offset]) & 0xff); // due to cast, byte have been
											// sign-extended

		final int rel = bytes[offset + 2] & 0xff; // due to cast, the byte has
													// been sign-extended

		final int fam = bytes[offset + 3] & 0xff; // due to cast, the byte has
													// been sign-extended

		return new ReleaseInfo(bld, rel, fam);
	}

	// For making the class serializable
	
	private void readObject(ObjectInputStream oin)
			throws IOException, ClassNotFoundException {
		oin.defaultReadObject();
		// Must read in the same order writeObject writes: build, release, family.
		this.build = oin.readInt();
		this.release = oin.readInt();
		this.family = oin.readInt();
	}

	private void writeObject(ObjectOutputStream oout)
			throws IOException {

		oout.defaultWriteObject();
		// The order must match readObject.
		oout.writeInt(this.build);
		oout.writeInt(this.release);
		oout.writeInt(this.family);
	}

	/**
	 * Overridden to be consistent with equals() method.
	 * 
	 * @return The hash code of this instance.<br>
	 */
	public int hashCode() {

		final int prime = 31;
		int result = 1;

		// Uses the same three fields as equals.
		result = prime * result + this.build;
		result = prime * result + this.family;
		result = prime * result + this.release;

		return result;
	}

	/**
	 * Compares for equal components between the two instances.
	 * 
	 * @param obj
	 *            Instance of the other object.
	 * @return true - if all 3 components of the two objects are the same.<br>
	 *         false - otherwise.<br>
	 */
	public boolean equals(final Object obj) {

		if (obj instanceof ReleaseInfo) {
			// The identity check runs only once the type is known.
			if (this == obj) {
				return true;
			}

			final ReleaseInfo other = (ReleaseInfo) obj;

			return (this.build == other.build)
					&& (this.release == other.release)
					&& (this.family == other.family);
		}

		return false;
	}

	/**
	 * Creates a string-ified representation.
	 * 
	 * @return The string-ified representation of this object.<br>
	 */
	public String toString() {

		final StringBuffer buffer = new StringBuffer();
		buffer.append("ReleaseInfo[");
		buffer.append("build = ").append(this.build);
		buffer.append(" release = ").append(this.release);
		buffer.append(" family = ").append(this.family);
		buffer.append("]");
		return buffer.toString();
	}

}
