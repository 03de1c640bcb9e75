/*
 * Reports whether a key is present at a key access port, stored beside the shared port description
 * in PortStatus and fixed at construction.
 */
package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.IKeyAccessStatus;

/**
 * This status identifies whether a key is inserted.
 */
public class KeyAccessStatus extends PortStatus implements IKeyAccessStatus {

	private final boolean connected;

	// CHECKSTYLE:OFF Checkstyle: Can't fix

	public KeyAccessStatus(ESelType selType, //

			int deviceNumber, //

			ESelPortClass portClass, //

			ESelPortType portType, //

			String logicalPortName, //

			String physicalPortName, //

			String subSelName, //

			boolean isConnected) {

		// CHECKSTYLE:ON

		super(selType, deviceNumber, portClass, portType, logicalPortName, physicalPortName, subSelName);

		this.connected = isConnected;
	}

	/**
	 * Returns the constructor's isConnected flag; the field named connected and this key check
	 * hold the same value.
	 */
	public boolean isKey() {
		return this.connected;
	}

	@Override
	public String toString() {
		return "KeyAccessStatus[iskey=" + this.connected + "]";
	}
}
