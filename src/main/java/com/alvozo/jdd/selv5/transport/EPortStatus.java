/*
 * Enumerates four port states: off, on, toggle and undefined.
 */
package com.alvozo.jdd.selv5.transport;

public enum EPortStatus
{
    OFF,
    ON,
    TOGGLE,
    UNDEFINED
}
