package com.alvozo.jdd.selv5.control;

import java.util.EventObject;

public class InputEvent extends EventObject {

  private static final long serialVersionUID = 20090119184700L;

  public enum State  {
    /**
     * State reported from device driver not ready 
     */
    HARDWARE_FAILURE,
    /**
     * State reported from device
     */
    TRUE, 
    /**
     * State reported from device
     */
    FALSE
  }

  /**
   * Property name
   */
  private final String name;
  /**
   * Property state ready 
   */
  private final State inputState;

  /**
   * Holds the value to report when the state itself carries none, that is on HARDWARE_FAILURE.
   */
  private final boolean lastKnown;

  /**
   * @param source
   */
  InputEvent(Object source, String name, State state, boolean lastKnownValue) {
    // State and last known value are stored independently. A TRUE state with lastKnownValue false
    // still reports true from getLastKnownValue.
    super(source);
    this.name  = name; 
    this.inputState = state;
    this.lastKnown = lastKnownValue;
  }

  /**
   * @param source
   */
  InputEvent(Object source, String name, boolean ready, boolean on) {
    // When ready is false the state becomes HARDWARE_FAILURE whatever on is, but on is still kept.
    // For example, ready=false and on=true give HARDWARE_FAILURE, and getLastKnownValue returns
    // true.
    super(source);
    this.name  = name; 
    State state;
    if (!ready) {
      state = State.HARDWARE_FAILURE;      
    } else {
      state = on ?State.TRUE : State.FALSE;
    }
    
    this.inputState = state;
    this.lastKnown  = on;
  }
  
  /**
   * @return  current state of property / input pin
   */
  public State getInputState() {
    return this.inputState;
  }

  public boolean getLastKnownValue() {
    // TRUE and FALSE answer from the state itself. Only HARDWARE_FAILURE falls back to the stored
    // value.
    switch (inputState) {
    case TRUE:
      return true;
    case FALSE:
      return false;
    default:
      return lastKnown;
    }
  }
  
  /**
   * get name of property
   */
  public String getInputName() {
    return name;
  }

  @Override
  public String toString() {
    return "InputEvent[" + name + "=" + inputState + "]";
  }
  
}
