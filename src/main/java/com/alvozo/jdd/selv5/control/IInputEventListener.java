/*
 * Callback contract that receives each InputEvent through processEvent.
 */
package com.alvozo.jdd.selv5.control;

public interface IInputEventListener {

  void processEvent(InputEvent event);

}
