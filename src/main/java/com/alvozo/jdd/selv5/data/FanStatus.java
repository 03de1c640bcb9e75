/*
 * Fixed snapshot of a fan port: whether it is switched on and whether a failure is flagged, stored
 * after the shared port description goes to PortStatus.
 */
package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.IFanStatus;

public class FanStatus extends PortStatus implements IFanStatus {

	private final boolean on;
	private final boolean failure;

	// CHECKSTYLE:OFF Checkstyle: Can't fix

	public FanStatus(ESelType selType, //

			int deviceNumber, //

			ESelPortClass portClass, //

			ESelPortType portType, //

			String logicalPortName, //

			String physicalPortName, //

			String subSelName, //

			boolean isOn, //

			boolean isFailure) {

		// CHECKSTYLE:ON

		super(selType, deviceNumber, portClass, portType, logicalPortName, physicalPortName, subSelName);

		this.on = isOn;
		this.failure = isFailure;
	}

	/**
	 * The on and failure flags are independent of each other; both may be true at once.
	 */
	public boolean isOn() {
		return this.on;
	}

	public boolean isFailure() {
		return this.failure;
	}

	/**
	 * Returns the object as string for traces.
	 * 
	 * @return string representation of the object
	 */
	@Override
	public String toString() {
		// Trace output, e.g. FanStatus[on=true,failure=false].
		return "FanStatus[on=" + on + ",failure=" + failure + "]";
	}
}
