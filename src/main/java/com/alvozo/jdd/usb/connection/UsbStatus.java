package com.alvozo.jdd.usb.connection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents the status of a {@link PassiveUsbConnection}.
 */
public class UsbStatus implements Serializable {

	/**
	 * Keep this value unchanged so existing serialized streams remain readable.
	 */
	private static final long serialVersionUID = -6924816207109458211L;
	private static final String LOGGER_NAME = UsbStatus.class.getName();
	private static final Logger logger = Logger.getLogger(LOGGER_NAME.replaceAll(".jdd.", ".jdd.static."));

	/**
	 * Both fields are transient, so default serialization skips them. writeObject and readObject
	 * carry them as enum names instead.
	 */
	private transient volatile EUsbConnectionState state;
	private transient volatile EUsbConnectionMode mode;

	/**
	 * Creates a new UsbStatus with state IDLE and mode PASSIVE
	 */
	UsbStatus() {
		this.state = EUsbConnectionState.IDLE;
		this.mode = EUsbConnectionMode.PASSIVE;
	}

	/**
	 * Creates a new UsbStatus with the given parameters.
	 * 
	 * @param state
	 *            the state the returned status will reflect.
	 * 
	 * @param mode
	 *            the mode the returned status will reflect.
	 */
	private UsbStatus(EUsbConnectionState state, EUsbConnectionMode mode) {
		this.state = state;
		this.mode = mode;
	}

	/**
	 * Creates a new UsbStatus object holding a copy of the current status
	 * 
	 * @return A new UsbStatus object representing the current status.
	 */
	UsbStatus getClone() {
		// Reads state and mode separately, so a change between the two reads can produce a pair
		// that never existed together. Later changes to this object do not affect the copy.
		return new UsbStatus(this.state, this.mode);
	}

	/**
	 * Gets the state value.
	 * 
	 * @return the state value
	 */
	public EUsbConnectionState getState() {
		return state;
	}

	/**
	 * Gets the mode value.
	 * 
	 * @return the mode value
	 */
	public EUsbConnectionMode getMode() {
		return mode;
	}

	/**
	 * Sets the state value.
	 * 
	 * @param state
	 *            the state value to set
	 */
	void setState(EUsbConnectionState state) {
		this.state = state;
	}

	/**
	 * Sets the mode value.
	 * 
	 * @param mode
	 *            the mode value to set
	 */
	void setMode(EUsbConnectionMode mode) {
		this.mode = mode;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mode == null) ? 0 : mode.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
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
		UsbStatus other = (UsbStatus) obj;
		if (mode != other.mode)
			return false;
		if (state != other.state)
			return false;
		return true;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UsbStatus [state=" + state + ", mode=" + mode + "]";
	}

	/**
	 * Reads in the same order writeObject writes: version int, state name, mode name. valueOf
	 * throws IllegalArgumentException for a name this enum does not declare.
	 */
	private void readObject(ObjectInputStream oin) throws IOException, ClassNotFoundException {
		// Read all fields which are mapped now
		oin.defaultReadObject();
		// explicitly read and use extra fields
		final int version = oin.readInt();
		this.state = EUsbConnectionState.valueOf((String) oin.readObject());
		this.mode = EUsbConnectionMode.valueOf((String) oin.readObject());

		// handle future changes/versions as well
		if (version > 1) {
			logger.log(Level.FINE, "New version of " + UsbStatus.class.getName() + " detected!");
		}
	}

	private void writeObject(ObjectOutputStream oout) throws IOException {
		// Write all non-transient fields
		oout.defaultWriteObject();
		// explicitly write and use extra fields

		final int version = 1;
		oout.writeInt(version);
		// name() throws NullPointerException if state or mode was set to null.
		oout.writeObject(this.state.name());
		oout.writeObject(this.mode.name());
	}
}
