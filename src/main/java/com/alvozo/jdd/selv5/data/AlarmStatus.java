/*
 * Holds the connection, enable and alarm flags of an alarm device port on top of the shared port
 * description passed to PortStatus. The flags are assigned only in the constructor and then only
 * read through getters, so an instance acts as a fixed snapshot.
 */
package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.IAlarmStatus;

/**
 * A status container class for an AlarmDevice.
 */
public class AlarmStatus extends PortStatus implements IAlarmStatus {

	private boolean isConnected;
	private boolean isEnabled;
	private boolean isAlarm;

	// CHECKSTYLE:OFF Checkstyle: Can't fix

	public AlarmStatus(ESelType selType, //

			int deviceNumber, //

			ESelPortClass portClass, //

			ESelPortType portType, //

			String logicalPortName, //

			String physicalPortName, //

			String subSelName, //

			boolean connectionStatus, //

			boolean alarmEnabled, //

			boolean alarmStatus) {

		// CHECKSTYLE:ON

		super(selType, deviceNumber, portClass, portType, logicalPortName, physicalPortName, subSelName);

		this.isConnected = connectionStatus;
		this.isEnabled = alarmEnabled;
		this.isAlarm = alarmStatus;
	}

	public boolean isAlarm() {
		return this.isAlarm;
	}

	public boolean isConnected() {
		return this.isConnected;
	}

	public boolean isEnabled() {
		return this.isEnabled;
	}

	@Override
	public String toString() {
		// Trace text prints the three flags in constructor order, e.g. AlarmStatus[connected=true
		// enabled=false isAlarm=false].
		return "AlarmStatus[connected=" + this.isConnected + " enabled=" + this.isEnabled + " isAlarm=" + this.isAlarm
		        + "]";
	}
}
