/*
 * System control: reboot and shutdown with a timeout, cancelling a reboot, service power by id,
 * head and front door locks, and door state by name. Only getSystemStatus declares JddIoException.
 */
package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESystemStatus;

public interface ISystemControl {

  boolean rebootSystem(int timeOut, int mode);

  boolean cancelReboot();

  boolean shutDownSystem(int timeOut);

  ESystemStatus getSystemStatus() throws JddIoException;

  boolean switchServicePower(int id, boolean on);

  boolean isServicePowerOn(int id);

  boolean headLock(boolean lock);

  boolean isHeadLocked();

  boolean unlockFrontDoor();

  boolean isFrontDoorLocked();

  boolean isDoorAvailable(String door);

  boolean isDoorOpen(String door);
}
