package com.alvozo.jdd.eeprom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The teamcenterNumber is a number of 11 characters and a logic revision of
 * another character stored in an ASCII eeprom.
 */
public class TeamCenterNumber implements Serializable {
	private static final long serialVersionUID = 200910061315L;

	/** the teamcenter number. */
	private transient String teamcenterNumber;

	/** the logic revision of the teamcenter number, if used. */
	private transient char logicRevision;

	/**
	 * Creates a new object with a teamcenter number "???????????" and logic
	 * revision '0'.
	 */
	public TeamCenterNumber() {
		this.teamcenterNumber = "???????????";
		this.logicRevision = '0';
	}

	/**
	 * Creates a new object with given logic revision 0.
	 * @param teamcenterNumber
	 *            the number string
	 * @see #TeamCenterNumber(String, char)
	 */
	public TeamCenterNumber(final String teamcenterNumber) {
		this(teamcenterNumber, '0');
	}

	/**
	 * Creates a new object.
	 * 
	 * @param teamcenterNumber
	 *            the number string
	 * @param logicRevision
	 *            the logic revision, can be '0'
	 * @throws IllegalArgumentException
	 *             on illegal args
	 */
	public TeamCenterNumber(final String teamcenterNumber,
			final char logicRevision) {
		super();

		// A null number fails here with a NullPointerException from length().
		if (teamcenterNumber.length() == 0
				|| teamcenterNumber.length() > 11) {
			throw new IllegalArgumentException(
					"invalid string length for teamcenter number: " //$NON-NLS-N$
							+ teamcenterNumber.length());
		}

		for (int i = teamcenterNumber.length() - 1; i >= 0; i--) {
			final int ch = teamcenterNumber.charAt(i);
			// Together with isLetterOrDigit below, this limits each char to ASCII letters and
			// digits.
			if (ch < 0x20 || ch > 0x7F) {
				throw new IllegalArgumentException(
						"teamcenter number contains non-ASCII chars: "
								+ teamcenterNumber);
			}
			if (!Character.isLetterOrDigit((char) ch)) {
				throw new IllegalArgumentException(
						"teamcenter number contains invalid chars: "
								+ teamcenterNumber);
			}
		}

		if (logicRevision < 0x20 || logicRevision > 0x7F) {
			throw new IllegalArgumentException(
					"logic revision is non-ASCII char: " + logicRevision);
		}
		if (!Character.isLetterOrDigit(logicRevision)) {
			throw new IllegalArgumentException(
					"logic revision is invalid: " + logicRevision);
		}

		this.teamcenterNumber = teamcenterNumber;
		this.logicRevision = logicRevision;
	}

	/**
	 * Query getNumber.
	 * 
	 * @return the team center number
	 */
	public String getNumber() {
		return teamcenterNumber;
	}

	/**
	 * Query the logic revision of the teamcenter number, if used.
	 * 
	 * @return the logic revision
	 */
	public char getLogicRevision() {
		return logicRevision;
	}

	/**
	 * Returns the number as a byte vector in format which eeprom understands.
	 * 
	 * @return 12 bytes: the number in ASCII padded with zeros to 11 bytes,
	 *         followed by the logic revision
	 */
	public byte[] toBytes() {
		final byte[] result = new byte[12];
		int len = 11;
		if (teamcenterNumber.length() < 11) {
			len = teamcenterNumber.length();
		}
		for (int i = 0; i < len; i++) {
			final int ch = teamcenterNumber.charAt(i);
			// Masking with 0xFF7F clears bit 7 so each stored byte fits 7-bit ASCII. The unused
			// tail stays zero, which fromBytes reads as the end.
			result[i] = (byte) (ch & 0xFF7F);
		}
		for (int i = len; i < 11; i++) {
			result[i] = 0;
		}
		{
			final int ch = logicRevision;
			result[11] = (byte) (ch & 0xFF7F);
		}
		return result;
	}

	/**
	 * Create a new teamcenter number from the given bytes.
	 * 
	 * @param bytes
	 *            the bytes to analyze; the logic revision is read from the
	 *            12th byte if present
	 * @return the number found
	 */
	public static TeamCenterNumber fromBytes(final byte[] bytes) {
		final StringBuffer sb = new StringBuffer(11);
		// Reading stops at 11 chars or at the first 0 or 0xFF byte; e.g. "AB12" followed by 0
		// gives "AB12". An empty result keeps the "???????????" default.
		for (int i = 0; (i < bytes.length) && (i < 11)
				&& (bytes[i] != 0) && (bytes[i] != (byte) 0xFF); i++) {
			// These bytes skip the constructor's checks, so any 7-bit char can end up in the
			// number.
			sb.append((char) (bytes[i] & 0x7F));
		}
		final TeamCenterNumber tcn = new TeamCenterNumber();
		if (sb.length() > 0) {
			tcn.teamcenterNumber = sb.toString();
		}
		// A missing, 0 or 0xFF revision byte keeps the default '0'.
		if ((bytes.length > 11) && (bytes[11] != 0)
				&& (bytes[11] != (byte) 0xFF)) {
			tcn.logicRevision = (char) (bytes[11] & 0x7F);
		}
		return tcn;
	}

	private void readObject(final ObjectInputStream oin) throws IOException,
			ClassNotFoundException {
		oin.defaultReadObject();
		this.teamcenterNumber = (String) oin.readObject();
		this.logicRevision = oin.readChar();
	}

	private void writeObject(final ObjectOutputStream oout) throws IOException {
		oout.defaultWriteObject();
		oout.writeObject(teamcenterNumber);
		oout.writeChar(logicRevision);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + teamcenterNumber.hashCode();
		result =
				prime * result + logicRevision;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof TeamCenterNumber) {
			final TeamCenterNumber other = (TeamCenterNumber) obj;
			return teamcenterNumber.equals(other.teamcenterNumber)
					&& logicRevision == other.logicRevision;
		}
		return false;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer(32);
		sb.append("TeamCenterNumber[");
		sb.append(teamcenterNumber);
		// '0' is treated as "no revision" and is left out of the text.
		if (logicRevision != '0') {
			sb.append(" Rev ").append(logicRevision);
		}
		sb.append(']');
		return sb.toString();
	}

}
