package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * A fan of a SEL board.
 */
public interface IFan extends ISelPort
{
    void turnOn() throws JddIoException;

    void turnOff() throws JddIoException;
}
