/*
 * Records whether a module failure flag is set for one port, beside the port description kept by
 * PortStatus; it adds no status interface of its own.
 */
package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;

/**
 * Class ExceptionStatus contains status information about a module failure.
 */
public class ExceptionStatus extends PortStatus {

	private final boolean failureStatus;

	// CHECKSTYLE:OFF Checkstyle: Can't fix

	public ExceptionStatus(ESelType selType, //

			int deviceNumber, //

			ESelPortClass portClass, //

			ESelPortType portType, //

			String logicalPortName, //

			String physicalPortName, //

			String subSelName, //

			boolean isExceptionSet) {

		// CHECKSTYLE:ON

		super(selType, deviceNumber, portClass, portType, logicalPortName, physicalPortName, subSelName);

		this.failureStatus = isExceptionSet;
	}

	public boolean isExceptionSet() {
		return this.failureStatus;
	}

	@Override
	public String toString() {

		// Uses the inherited logical port name as key, e.g. a port named P with the flag set gives
		// ExceptionStatus[P=true].
		return "ExceptionStatus[" + getLogicalPortName() + "=" + this.failureStatus + "]";
	}
}
