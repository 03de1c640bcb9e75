package com.alvozo.jdd.eeprom;

import com.alvozo.jdd.exceptions.JddIoException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Represents the fields commonly found in the electronics data section of the
 * eeprom.
 * 
 * It handles both the conversion from and to bytes and the
 * mapping to be used in the JDD framework.
 */
@Deprecated
public final class ServiceDataElectronics implements Serializable {
	private static final long serialVersionUID = 855473257856272246L;

	/**
	 * The inCircuitTest counter.
	 */
	private transient volatile int inCircuitTest;

	/**
	 * The inCircuitTest loops.
	 */
	private transient volatile int inCircuitTestLoops;

	/**
	 * The boundaryScanTest counter.
	 */
	private transient volatile int boundaryScanTest;

	/**
	 * The boundaryScanTest loops.
	 */
	private transient volatile int boundaryScanTestLoops;

	/**
	 * The functionTest counter.
	 */
	private transient volatile int functionTest;

	/**
	 * The functionTest loops.
	 */
	private transient volatile int functionTestLoops;

	/**
	 * last electronics repair day value.
	 */
	private transient volatile int lastElectronicsRepairDay;

	/**
	 * last electronics repair month value.
	 */
	private transient volatile int lastElectronicsRepairMonth;

	/**
	 * last electronics repair week value.
	 */
	private transient volatile int lastElectronicsRepairWeek;

	/**
	 * last electronics repair year value.
	 */
	private transient volatile int lastElectronicsRepairYear;

	/**
	 * the logger.
	 */
	private final transient Logger logger;

	/**
	 * the offset inside the eeprom data.
	 */
	private final transient int dataOffset;

	/**
	 * the start of the data.
	 */
	private final transient int dataStart;

	/**
	 * the interface to access eeprom.
	 */
	private final transient IEepromAccess eepromAccess;

	/**
	 * Creates a new instance of ServiceData from a byte array.
	 * 
	 * @param data
	 *            the data to interpret in the object
	 * @param dataOffsetIn
	 *            offset of this object inside source array
	 * @param eepromAccessIn
	 *            interface to access eeprom to update value
	 * @param dataStartIn
	 *            start of section in eeprom data is stored at
	 * @param logOrigin
	 *            parent class for determining parent log
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 */
	ServiceDataElectronics(final byte[] data, final int dataOffsetIn,
			final IEepromAccess eepromAccessIn, final int dataStartIn,
			final String logOrigin) throws JddIoException {

		// The logger name embeds logOrigin, so messages land under the caller's log tree; e.g.
		// logOrigin "abc" gives "com.alvozo.jdd.abc.eeprom.ServiceData".
		logger = Logger.getLogger("com.alvozo.jdd." + logOrigin
				+ ".eeprom.ServiceData");

		// dataOffset is both the index into the source array and, added to dataStart, the eeprom
		// address of this section's first byte.
		this.dataOffset = dataOffsetIn;
		this.eepromAccess = eepromAccessIn;
		this.dataStart = dataStartIn;

		// The section is ten single bytes at offsets 0 to 9 from dataOffsetIn, so data must hold
		// at least dataOffsetIn + 10 bytes or an ArrayIndexOutOfBoundsException is thrown. Masking
		// with 0xff turns the signed byte into 0 to 255, so 0xFF reads as 255, not -1.
		inCircuitTest = 0x0ff & data[dataOffsetIn];
		inCircuitTestLoops = 0x0ff & data[dataOffsetIn + 1];

		boundaryScanTest = 0x0ff & data[dataOffsetIn + 2];
		boundaryScanTestLoops = 0x0ff & data[dataOffsetIn + 3];

		functionTest = 0x0ff & data[dataOffsetIn + 4];
		functionTestLoops = 0x0ff & data[dataOffsetIn + 5];

		// The repair date parts are kept as raw unsigned bytes; no BCD or calendar decoding is
		// done here.
		lastElectronicsRepairDay = 0x0ff & data[dataOffsetIn + 6];
		lastElectronicsRepairMonth = 0x0ff & data[dataOffsetIn + 7];
		lastElectronicsRepairWeek = 0x0ff & data[dataOffsetIn + 8];
		lastElectronicsRepairYear = 0x0ff & data[dataOffsetIn + 9];

	}

	/**
	 * Accessor for inCircuitTest.
	 * 
	 * @return the inCircuitTest
	 */
	public int getInCircuitTest() {
		return inCircuitTest;
	}

	/**
	 * Accessor for inCircuitTest.
	 * 
	 * @param inCircuitTestIn
	 *            the inCircuitTest to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 */
	public void setInCircuitTest(final int inCircuitTestIn)
			throws JddIoException {
		// Only the low 8 bits reach the eeprom: 300 is written as 44 (0x2C). The address is
		// dataStart + dataOffset; e.g. dataStart 64 and dataOffset 5 give 69.
		final byte[] write = { (byte) inCircuitTestIn };
		this.eepromAccess.writeStorage(dataStart + dataOffset, write);

		// The cached value changes only after writeStorage returns, so a JddIoException leaves the
		// old value in place.
		this.inCircuitTest = inCircuitTestIn;
	}

	/**
	 * Accessor for inCircuitTestLoops.
	 * 
	 * @return the inCircuitTestLoops
	 */
	public int getInCircuitTestLoops() {
		return inCircuitTestLoops;
	}

	/**
	 * Accessor for inCircuitTestLoops.
	 * 
	 * @param inCircuitTestLoopsIn
	 *            the inCircuitTestLoops to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 * @see #getInCircuitTestLoops()
	 */
	public void setInCircuitTestLoops(final int inCircuitTestLoopsIn)
			throws JddIoException {
		final byte[] write = { (byte) inCircuitTestLoopsIn };
		// Offset +1 must match the constructor's read of data[dataOffsetIn + 1], or the getter and
		// the eeprom would describe different bytes.
		this.eepromAccess.writeStorage(dataStart + dataOffset + 1, write);

		// Set after the write for the same reason as in setInCircuitTest.
		this.inCircuitTestLoops = inCircuitTestLoopsIn;
	}

	/**
	 * Accessor for boundaryScanTest.
	 * 
	 * @return the boundaryScanTest
	 */
	public int getBoundaryScanTest() {
		return boundaryScanTest;
	}

	/**
	 * Accessor for boundaryScanTest.
	 * 
	 * @param boundaryScanTestIn
	 *            the boundaryScanTest to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 */
	public void setBoundaryScanTest(final int boundaryScanTestIn)
			throws JddIoException {
		final byte[] write = { (byte) boundaryScanTestIn };
		// Offset +2 matches the constructor's read order; only the low 8 bits are written.
		this.eepromAccess.writeStorage(dataStart + dataOffset + 2, write);

		this.boundaryScanTest = boundaryScanTestIn;
	}

	/**
	 * Accessor for boundaryScanTestLoops.
	 * 
	 * @return the boundaryScanTestLoops
	 */
	public int getBoundaryScanTestLoops() {
		return boundaryScanTestLoops;
	}

	/**
	 * Accessor for boundaryScanTestLoops.
	 * 
	 * @param boundaryScanTestLoopsIn
	 *            the boundaryScanTestLoops to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 * @see #getBoundaryScanTestLoops()
	 */
	public void setBoundaryScanTestLoops(final int boundaryScanTestLoopsIn)
			throws JddIoException {
		final byte[] write = { (byte) boundaryScanTestLoopsIn };
		// Offset +3 matches the constructor's read order; only the low 8 bits are written.
		this.eepromAccess.writeStorage(dataStart + dataOffset + 3, write);

		this.boundaryScanTestLoops = boundaryScanTestLoopsIn;
	}

	/**
	 * Accessor for functionTest.
	 * 
	 * @return the functionTest
	 */
	public int getFunctionTest() {
		return functionTest;
	}

	/**
	 * Accessor for functionTest.
	 * 
	 * @param functionTestIn
	 *            the functionTest to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 */
	public void setFunctionTest(final int functionTestIn) throws JddIoException {
		final byte[] write = { (byte) functionTestIn };
		// Offset +4 matches the constructor's read order; only the low 8 bits are written.
		this.eepromAccess.writeStorage(dataStart + dataOffset + 4, write);

		this.functionTest = functionTestIn;
	}

	/**
	 * Accessor for functionTestLoops.
	 * 
	 * @return the functionTestLoops
	 */
	public int getFunctionTestLoops() {
		return functionTestLoops;
	}

	/**
	 * Accessor for functionTestLoops.
	 * 
	 * @param functionTestLoopsIn
	 *            the functionTestLoops to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 * @see #getFunctionTestLoops()
	 */
	public void setFunctionTestLoops(final int functionTestLoopsIn)
			throws JddIoException {
		final byte[] write = { (byte) functionTestLoopsIn };
		// Offset +5 matches the constructor's read order; only the low 8 bits are written.
		this.eepromAccess.writeStorage(dataStart + dataOffset + 5, write);

		this.functionTestLoops = functionTestLoopsIn;
	}

	/**
	 * Accessor for lastElectronicsRepairDay.
	 * 
	 * @return the lastElectronicsRepairDay
	 */
	public int getLastElectronicsRepairDay() {
		return lastElectronicsRepairDay;
	}

	/**
	 * Accessor for lastElectronicsRepairDay.
	 * 
	 * @param lastElectronicsRepairDayIn
	 *            the lastElectronicsRepairDay to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 */
	public void
			setLastElectronicsRepairDay(final int lastElectronicsRepairDayIn)
					throws JddIoException {
		final byte[] write = { (byte) lastElectronicsRepairDayIn };
		// Offset +6 holds the day byte; the value is written as given, with no range check on the
		// day.
		this.eepromAccess.writeStorage(dataStart + dataOffset + 6, write);

		this.lastElectronicsRepairDay = lastElectronicsRepairDayIn;
	}

	/**
	 * Accessor for lastElectronicsRepairMonth.
	 * 
	 * @return the lastElectronicsRepairMonth
	 */
	public int getLastElectronicsRepairMonth() {
		return lastElectronicsRepairMonth;
	}

	/**
	 * Accessor for lastElectronicsRepairMonth.
	 * 
	 * @param lastElectronicsRepairMonthIn
	 *            the lastElectronicsRepairMonth to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 */
	public void setLastElectronicsRepairMonth(
			final int lastElectronicsRepairMonthIn) throws JddIoException {
		final byte[] write = { (byte) lastElectronicsRepairMonthIn };
		// Offset +7 holds the month byte, written as given with no range check.
		this.eepromAccess.writeStorage(dataStart + dataOffset + 7, write);

		this.lastElectronicsRepairMonth = lastElectronicsRepairMonthIn;
	}

	/**
	 * Accessor for lastElectronicsRepairWeek.
	 * 
	 * @return the lastElectronicsRepairWeek
	 */
	public int getLastElectronicsRepairWeek() {
		return lastElectronicsRepairWeek;
	}

	/**
	 * Accessor for lastElectronicsRepairWeek.
	 * 
	 * @param lastElectronicsRepairWeekIn
	 *            the lastElectronicsRepairWeek to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 */
	public void setLastElectronicsRepairWeek(
			final int lastElectronicsRepairWeekIn) throws JddIoException {
		final byte[] write = { (byte) lastElectronicsRepairWeekIn };
		// Offset +8 holds the week byte, written as given with no range check.
		this.eepromAccess.writeStorage(dataStart + dataOffset + 8, write);

		this.lastElectronicsRepairWeek = lastElectronicsRepairWeekIn;
	}

	/**
	 * Accessor for lastElectronicsRepairYear.
	 * 
	 * @return the lastElectronicsRepairYear
	 */
	public int getLastElectronicsRepairYear() {
		return lastElectronicsRepairYear;
	}

	/**
	 * Accessor for lastElectronicsRepairYear.
	 * 
	 * @param lastElectronicsRepairYearIn
	 *            the lastElectronicsRepairYear to set
	 * @throws JddIoException
	 *             on any problem with updating eeprom
	 */
	public void setLastElectronicsRepairYear(
			final int lastElectronicsRepairYearIn) throws JddIoException {
		final byte[] write = { (byte) lastElectronicsRepairYearIn };
		// Offset +9 holds the year byte; only the low 8 bits of the year are stored.
		this.eepromAccess.writeStorage(dataStart + dataOffset + 9, write);

		this.lastElectronicsRepairYear = lastElectronicsRepairYearIn;
	}

	/**
	 * Accessor for dataOffset.
	 * 
	 * @return the dataOffset
	 */
	public int getDataOffset() {
		return dataOffset;
	}

	/**
	 * The ten counters are transient, so default serialization skips them and they are read by
	 * hand. The readInt order must match writeObject exactly. dataOffset, dataStart, eepromAccess
	 * and logger are not restored here and keep the defaults 0 and null.
	 */
	private void readObject(final ObjectInputStream oin) throws IOException,
			ClassNotFoundException {
		oin.defaultReadObject();
		inCircuitTest = oin.readInt();
		inCircuitTestLoops = oin.readInt();
		boundaryScanTest = oin.readInt();
		boundaryScanTestLoops = oin.readInt();
		functionTest = oin.readInt();
		functionTestLoops = oin.readInt();
		lastElectronicsRepairDay = oin.readInt();
		lastElectronicsRepairMonth = oin.readInt();
		lastElectronicsRepairWeek = oin.readInt();
		lastElectronicsRepairYear = oin.readInt();
	}

	/**
	 * The write order here defines the stream layout that readObject expects; reordering either
	 * side swaps field values.
	 */
	private void writeObject(final ObjectOutputStream oout) throws IOException {
		oout.defaultWriteObject();
		oout.writeInt(inCircuitTest);
		oout.writeInt(inCircuitTestLoops);
		oout.writeInt(boundaryScanTest);
		oout.writeInt(boundaryScanTestLoops);
		oout.writeInt(functionTest);
		oout.writeInt(functionTestLoops);
		oout.writeInt(lastElectronicsRepairDay);
		oout.writeInt(lastElectronicsRepairMonth);
		oout.writeInt(lastElectronicsRepairWeek);
		oout.writeInt(lastElectronicsRepairYear);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Includes eepromAccess and logger because equals compares them; dataStart is in neither,
		// so it does not affect equality.
		final int prime = 31;
		int result = 1;
		result = prime * result + boundaryScanTest;
		result = prime * result + boundaryScanTestLoops;
		result = prime * result + dataOffset;
		result =
				prime * result
						+ (eepromAccess == null ? 0 : eepromAccess.hashCode());
		result = prime * result + functionTest;
		result = prime * result + functionTestLoops;
		result = prime * result + inCircuitTest;
		result = prime * result + inCircuitTestLoops;
		result = prime * result + lastElectronicsRepairDay;
		result = prime * result + lastElectronicsRepairMonth;
		result = prime * result + lastElectronicsRepairWeek;
		result = prime * result + lastElectronicsRepairYear;
		result = prime * result + (logger == null ? 0 : logger.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ServiceDataElectronics other = (ServiceDataElectronics) obj;
		if (boundaryScanTest != other.boundaryScanTest) {
			return false;
		}
		if (boundaryScanTestLoops != other.boundaryScanTestLoops) {
			return false;
		}
		if (dataOffset != other.dataOffset) {
			return false;
		}
		// Equality also needs equal eepromAccess and logger, so equal counters read through
		// different accessors are not equal.
		if (eepromAccess == null) {
			if (other.eepromAccess != null) {
				return false;
			}
		} else if (!eepromAccess.equals(other.eepromAccess)) {
			return false;
		}
		if (functionTest != other.functionTest) {
			return false;
		}
		if (functionTestLoops != other.functionTestLoops) {
			return false;
		}
		if (inCircuitTest != other.inCircuitTest) {
			return false;
		}
		if (inCircuitTestLoops != other.inCircuitTestLoops) {
			return false;
		}
		if (lastElectronicsRepairDay != other.lastElectronicsRepairDay) {
			return false;
		}
		if (lastElectronicsRepairMonth != other.lastElectronicsRepairMonth) {
			return false;
		}
		if (lastElectronicsRepairWeek != other.lastElectronicsRepairWeek) {
			return false;
		}
		if (lastElectronicsRepairYear != other.lastElectronicsRepairYear) {
			return false;
		}
		if (logger == null) {
			if (other.logger != null) {
				return false;
			}
		} else if (!logger.equals(other.logger)) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label reads "ServiceData["; dataOffset, dataStart and the accessor are left out of
		// the text.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("ServiceData[");
		buffer.append("boundaryScanTest = " //$NON-NLS-N$
				+ boundaryScanTest);
		buffer.append(" boundaryScanTestLoops = " //$NON-NLS-N$
				+ boundaryScanTestLoops);
		buffer.append(" functionTest = " //$NON-NLS-N$
				+ functionTest);
		buffer.append(" functionTestLoops = " //$NON-NLS-N$
				+ functionTestLoops);
		buffer.append(" inCircuitTest = " //$NON-NLS-N$
				+ inCircuitTest);
		buffer.append(" inCircuitTestLoops = " //$NON-NLS-N$
				+ inCircuitTestLoops);
		buffer.append(" lastElectronicsRepairDay = " //$NON-NLS-N$
				+ lastElectronicsRepairDay);
		buffer.append(" lastElectronicsRepairMonth = " //$NON-NLS-N$
				+ lastElectronicsRepairMonth);
		buffer.append(" lastElectronicsRepairWeek = " //$NON-NLS-N$
				+ lastElectronicsRepairWeek);
		buffer.append(" lastElectronicsRepairYear = " //$NON-NLS-N$
				+ lastElectronicsRepairYear);
		buffer.append("]");
		return buffer.toString();
	}

}
