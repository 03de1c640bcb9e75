/*
 * Callback contract that receives each AlarmEvent through processEvent.
 */
package com.alvozo.jdd.selv5.control;

public interface IAlarmEventListener {

  void processEvent(AlarmEvent event);
}
