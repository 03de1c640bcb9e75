/*
 * Callback contract that receives each ShutterEvent through processEvent.
 */
package com.alvozo.jdd.selv5.control;

public interface IShutterEventListener {

  void processEvent(ShutterEvent event);

}
