/*
 * Immutable snapshot of an Alarm's derived alarm and system status plus its stored alarm flags,
 * built by the Alarm's port listener and handed to alarm listeners.
 */
package com.alvozo.jdd.selv5.control;

import java.util.EventObject;

public class AlarmEvent extends EventObject {

  private final static long serialVersionUID = 20100408112515L;

  private final Alarm.EAlarmStatus alarmStatus;
  private final Alarm.ECashSystemStatus systemStatus;
  private final Boolean alarmStored;
  private final Boolean testAlarmStored;

  /**
   * Package-private, so only classes in this package create events.
   */
  AlarmEvent(Object src, Alarm.EAlarmStatus alarmStatus, Alarm.ECashSystemStatus systemStatus, Boolean alarmStored, Boolean testAlarmStored) {
    super(src);
    this.alarmStatus = alarmStatus;
    this.systemStatus = systemStatus;
    this.alarmStored = alarmStored;
    this.testAlarmStored = testAlarmStored;
  }
  
  public Alarm.EAlarmStatus getAlarmStatus() {
    return alarmStatus;
  }

  public Alarm.ECashSystemStatus getSystemStatus() {
    return systemStatus;
  }

  /**
   * An unknown (null) stored flag reads as no alarm.
   */
  public boolean isAlarm() {
    return (alarmStored != null && alarmStored.booleanValue());
  }
  
  public boolean isTestAlarm() {
    return (testAlarmStored != null && testAlarmStored.booleanValue());
  }
}
