/*
 * Sheet transport state carried as port status; both getters mirror ISheetTransport's queries but
 * declare no JddIoException.
 */
package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.selv5.data.EShutterPosition;
import com.alvozo.jdd.selv5.data.ETransportPosition;

/**
 * Interface to sheet transport peripheral status.
 */

public interface ISheetTransportStatus extends IPortStatus
{
	EShutterPosition getShutterPosition();
    
	ETransportPosition getTransportPosition();
	
};
