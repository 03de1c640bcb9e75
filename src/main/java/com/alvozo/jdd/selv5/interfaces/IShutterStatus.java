/*
 * Shutter state carried as port status, mirroring IShutter's getPosition and getShutterType
 * without JddIoException.
 */
package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.selv5.data.EShutterPosition;
import com.alvozo.jdd.selv5.data.EShutterType;

/**
 * Interface to Shutter peripheral status.
 */

public interface IShutterStatus extends IPortStatus
{

	EShutterPosition getShutterPosition();

	EShutterType getShutterType();
};
