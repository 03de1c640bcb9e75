package com.alvozo.jdd.usb.connection;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Specification (logicalName, direction, address, bufferSize, bufferCount, doReset) of one {@link UsbInPipe} or
 * {@link UsbOutPipe} used for a {@link PassiveUsbConnection}.
 */
public class UsbPipeSpecification {

	private static final String LOGGER_NAME = UsbPipeSpecification.class.getName();
	/**
	 * A static logger has no device origin, so "static" takes the place of the origin segment.
	 */
	private static final Logger LOGGER = Logger.getLogger(LOGGER_NAME.replaceAll(".jdd.", ".jdd.static."));

	/**
	 * All fields are final and set only in the constructor. equals and hashCode cover all six, so
	 * equal specifications hash alike.
	 */
	private final String logicalName;
	private final EUsbPipeDirection direction;
	private final byte address;
	private final int bufferSize;
	private final int bufferCount;
	private final boolean doReset;

	/**
	 * Creates a new UsbPipeSpecification with the given parameters.
	 * 
	 * @param logicalName
	 *            logical name
	 * @param direction
	 *            direction
	 * @param address
	 *            address
	 * @param bufferSize
	 *            bufferSize
	 * @param bufferCount
	 *            bufferCount
	 * @param doReset
	 *            doReset
	 */
	public UsbPipeSpecification(String logicalName, EUsbPipeDirection direction, byte address, int bufferSize, int bufferCount,
			boolean doReset) {
		// Built before validation so the same text goes to both the log and the exception.
		String parameters = "logicalName=" + logicalName + ", direction=" + direction + ", address=" + address + ", bufferSize="
				+ bufferSize + ", bufferCount=" + bufferCount + ", doReset=" + doReset;
		LOGGER.log(Level.FINER, "Create USB pipe specification with parameters: " + parameters);

		// Rejects a null name or direction and buffer values below 1. The address is not checked,
		// so any byte value, including a negative one, is accepted.
		if (logicalName == null || direction == null || bufferSize < 1 || bufferCount < 1) {
			LOGGER.log(Level.SEVERE, "Illegal parameters: " + parameters);
			throw new IllegalArgumentException("Given parameter is null or too small: " + parameters);
		}
		this.logicalName = logicalName;
		this.direction = direction;
		this.address = address;
		this.bufferSize = bufferSize;
		this.bufferCount = bufferCount;
		this.doReset = doReset;
	}

	/**
	 * Gets the logicalName value.
	 * 
	 * @return the logicalName value
	 */
	String getLogicalName() {
		return logicalName;
	}

	/**
	 * Gets the direction value.
	 * 
	 * @return the direction value
	 */
	EUsbPipeDirection getDirection() {
		return direction;
	}

	/**
	 * Gets the address value.
	 * 
	 * @return the address value
	 */
	byte getAddress() {
		return address;
	}

	/**
	 * Gets the bufferSize value.
	 * 
	 * @return the bufferSize value
	 */
	int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Gets the bufferCount value.
	 * 
	 * @return the bufferCount value
	 */
	int getBufferCount() {
		return bufferCount;
	}

	/**
	 * Gets the doReset value.
	 * 
	 * @return the doReset value
	 */
	boolean isDoReset() {
		return doReset;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// address is a signed byte, so it adds a value from -128 to 127 here.
		result = prime * result + address;
		result = prime * result + bufferCount;
		result = prime * result + bufferSize;
		// direction and logicalName are never null after construction, so these null branches are
		// not taken.
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (doReset ? 1231 : 1237);
		result = prime * result + ((logicalName == null) ? 0 : logicalName.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UsbPipeSpecification other = (UsbPipeSpecification) obj;
		if (address != other.address)
			return false;
		if (bufferCount != other.bufferCount)
			return false;
		if (bufferSize != other.bufferSize)
			return false;
		if (direction != other.direction)
			return false;
		if (doReset != other.doReset)
			return false;
		if (logicalName == null) {
			if (other.logicalName != null)
				return false;
		} else if (!logicalName.equals(other.logicalName))
			return false;
		return true;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UsbPipeSpecification [logicalName=" + logicalName + ", direction=" + direction + ", address=" + address
				+ ", bufferSize=" + bufferSize + ", bufferCount=" + bufferCount + ", doReset=" + doReset + "]";
	}

}
