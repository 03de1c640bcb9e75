/*
 * Controls the system power of a SelV5 sub-device: it queries the run state and sends reboot,
 * shutdown and cancel requests, keeping the last known state in systemStatus. Device events and
 * refreshStatus both convert the reported code with getStatus and queue a SystemStatus event. The
 * command methods instead set the expected state locally after invoke returns.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.ESystemStatus;
import com.alvozo.jdd.selv5.data.SystemStatus;
import com.alvozo.jdd.selv5.interfaces.ISystem;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

public class SystemPower extends SelPort implements ISystem
{
	/**
	 * Only getSystemStatus and processEventMessage take this value from the device; the command
	 * methods set it without asking.
	 */
	private volatile ESystemStatus systemStatus;

	public SystemPower(SubSel subSel, int objectId)
	{
		super(subSel, 9, objectId, ESelPortClass.SYSTEM);
		logicalPortName = "SYSTEM_INTERFACE";
		selPortType = ESelPortType.SYSTEM_CONTROL;
		systemStatus = ESystemStatus.UNKNOWN;
	}

	@Override
	protected void initializeStatus() throws JddIoException
	{		
		// Cancelling first clears any reboot left pending; the following refresh then replaces the
		// RUNNING set by cancelReboot with the state the device reports.
		cancelReboot(); // switch off all programmed reboots
		refreshStatus(); // check current status and notify
	}

	@Override
	protected void processEventMessage(EventMessage event) throws JddIoException
	{
		systemStatus = getStatus(event.readUChar());
		queuePortStatusEvent(new SystemStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
				getLogicalPortName(), getPhysicalPortName(), getSubSelName(), systemStatus));
	}

	@Override
	public void refreshStatus() throws JddIoException 
	{
		systemStatus = getSystemStatus();
		queuePortStatusEvent(new SystemStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
				getLogicalPortName(), getPhysicalPortName(), getSubSelName(), systemStatus));		
	}
	
	public void rebootSystem(long delay, long offTime) throws JddIoException
	{
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": rebootSystem(" + delay + "," + offTime + ") entry.");
		}
		
		// Both times must fit an unsigned 32-bit value, 0 to 0xFFFFFFFF, and are checked before
		// any request is sent; an invalid delay is reported even if offTime is also invalid.
		if(delay >= 0L && delay <= 0xFFFFFFFFL ) {
			if(offTime >= 0L && offTime <= 0xFFFFFFFFL) {
				Request req = createRequest((byte) 2);
				// The cast keeps the low 32 bits, so 0xFFFFFFFF becomes -1 as an int but keeps the
				// bit pattern of the unsigned value.
				req.writeULong((int)delay);
				req.writeULong((int)offTime);	
				subSel.invoke(req);
				// Set only after invoke returns; if invoke throws, the stored status stays as it
				// was.
				systemStatus = ESystemStatus.BOOTING;
			} else {
				throw new IllegalArgumentException("inv offTime");
			}
		} else {
			throw new IllegalArgumentException("inv delay");
		}
				
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": rebootSystem() exit.");
		}
	}

	public void cancelReboot() throws JddIoException 
	{
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": cancelReboot() entry.");
		}

		Request req = createRequest((byte) 4);	
		subSel.invoke(req);
		systemStatus = ESystemStatus.RUNNING;
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": cancelReboot() exit.");
		}
	}

	public void shutDownSystem(long delay) throws JddIoException 
	{
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": shutdownSystem(" + delay + ") entry.");
		}
		
		// Same unsigned 32-bit range check as in rebootSystem, done before the request is built.
		if(delay >= 0L && delay <= 0xFFFFFFFFL ) {
			Request req = createRequest((byte) 3);	
			req.writeULong((int)delay);
			subSel.invoke(req);
			systemStatus = ESystemStatus.SHUTDOWN;
		} else {
			throw new IllegalArgumentException("inv delay");
		}
			
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": shutdownSystem() exit.");
		}
	}

	public ESystemStatus getSystemStatus() throws JddIoException 
	{
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": getSystemStatus() entry.");
		}

		Request req = createRequest((byte) 1);
		ResponseMessage resp = subSel.invoke(req);
		// Codes are mapped by getStatus: 0 is RUNNING, 1 is BOOTING, 2 is SHUTDOWN, and anything
		// else is UNKNOWN.
		systemStatus = getStatus(resp.readUChar());
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": getSystemStatus() exit: " + systemStatus + ".");
		}

		return systemStatus;
	}
	
    /**
     * Convert status info to internal status format.
     * 
     * @param statusCode the status info to convert
     * @return ESystemStatus system status
     */
    private static ESystemStatus getStatus(int statusCode) 
    {
        ESystemStatus result;
        switch (statusCode) {

            case 0: // running
                result = ESystemStatus.RUNNING;
                break;

            case 1: // booting
                result = ESystemStatus.BOOTING;
                break;

            case 2: // shutdown
                result = ESystemStatus.SHUTDOWN;
                break;

            default: // unknown status
                result = ESystemStatus.UNKNOWN;
                break;
        }

        return result;
    }


}
