/*
 * Drives one digital output: sets it high or low, optionally for a duration, reads its level, or
 * toggles it; each call may throw JddIoException.
 */
package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.exceptions.JddIoException;

public interface IDigiOutControl {
  public void setHigh() throws JddIoException;
  public void setHigh(int duration) throws JddIoException;
  public void setLow() throws JddIoException;
  public void setLow(int duration) throws JddIoException;
  public boolean isHigh() throws JddIoException;
  public void toggle(int highTime, int lowTime, int pulses) throws JddIoException;
  public void toggle(int milliseconds) throws JddIoException;
}
