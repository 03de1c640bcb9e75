/*
 * Tracks one device's connection state in a volatile EDeviceStatus that starts as UNKNOWN. Public
 * getters read it and package-private setters change it, logging each change at FINE with the
 * SubSel's device name.
 */
package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.selv5.data.EDeviceStatus;

import java.util.logging.Logger;

public class DeviceStatus {
	private final SubSel selHw;
	private final Logger logger;

	private volatile EDeviceStatus status = EDeviceStatus.UNKNOWN;

	public DeviceStatus(SubSel subSel, String logOrigin) {
		this.selHw = subSel;
		// For example, logOrigin "kiosk" gives com.alvozo.jdd.kiosk.selv5.DeviceStatus.
		this.logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + ".selv5.DeviceStatus");
	}

	/**
	 * check for connection
	 * 
	 * @return true if the device is running or connected
	 */
	public boolean isConnected() {
		// Uses |, so both comparisons always run; the result is true only for RUNNING or
		// CONNECTED.
		return (status == EDeviceStatus.RUNNING) | (status == EDeviceStatus.CONNECTED);
	}

	/**
	 * return the status of the device
	 * 
	 * @return status return
	 */
	public EDeviceStatus getStatus() {
		return status;
	}

	void setConnected(boolean connected) {
		if (connected) {
			status = EDeviceStatus.CONNECTED;
			logger.fine(selHw.deviceName + ": DeviceStatus changed to RUNNING");
		} else {
			status = EDeviceStatus.DISCONNECT;
			logger.fine(selHw.deviceName + ": DeviceStatus changed to HARDWARE_ERROR");
		}
	}

	void setStatus(EDeviceStatus newStatus) {
		status = newStatus;
		// A null newStatus is stored, and then status.name() throws NullPointerException.
		logger.fine(selHw.deviceName + ": DeviceStatus changed to " + status.name());
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DeviceStatus[");
		sb.append(status.name());
		sb.append("]");
		return sb.toString();
	}
}
