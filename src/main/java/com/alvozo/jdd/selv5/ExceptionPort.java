package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.ExceptionStatus;
import com.alvozo.jdd.selv5.interfaces.IExceptionPort;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.List;
import java.util.logging.Level;

/**
 * Access to electronics exception port. Exceptions can be configured in the
 * electronic kit. Exceptions are visualized by a reducing status request of the
 * physical device object that has been configured to set this exception.
 * 
 * 
 */
public class ExceptionPort extends SelPort implements IExceptionPort {

	/**
	 * Remember the sent event registration status to mark the given values as
	 * valid. Please note: within concurrent processing the local variables can
	 * be set while the hardware access is still in progress and a in parallel
	 * arriving event could set the status to the new hardware state. The local
	 * variables will be correct.
	 */
	private volatile boolean eventsEnabled = false;

	/**
	 * Last known exception state, updated by polling in isExceptionSet or by IS_EXCEPTION events.
	 */
	private volatile boolean failureStatus = false;

	/**
	 * True only for object ids 2, 3 and 4. These are left out of the initial exception list and
	 * get a reset after status events.
	 */
	private volatile boolean protocolException = false;

	
	public ExceptionPort(SubSel subSelInst, int objectId) {
		super(subSelInst, 11, objectId, ESelPortClass.EXCEPTION);
		// physicalPortName is already set by the super constructor and serves as the name for ids
		// without a fixed name.
		logicalPortName = provideObjectName(objectId, physicalPortName);
		selPortType = ESelPortType.SYSTEM_CONTROL;
		
		// event queue full, response queue full and unexpected command counter
		// are protocol exceptions
		switch (objectId) {
		case 2:
		case 3:
		case 4:
			protocolException = true;
			break;
		default:
			break;
		}   
	}


	@Override
	protected void initializeStatus() throws JddIoException {
		//
		// Add initial state to the communication object's exception list, but
		// don't generate status change events for exceptions during port
		// initialization.
		//
		if (isExceptionSet() && (protocolException == false)) {
			// The state is read before the reset below would clear it. Events are still off at
			// this point, so isExceptionSet polls the hardware. The entry goes only into the list,
			// and no status event is queued.
			ExceptionStatus exceptStat = new ExceptionStatus(getSelType(), getDeviceNumber(), 
						getPortClass(), getPortType(), getLogicalPortName(), getPhysicalPortName(),
						getSubSelName(), failureStatus);
			subSel.addToExceptionList(exceptStat);
			logger.fine( "Exception from " +
						 getSelType().toString() +
						 " DeviceNumber=" + getDeviceNumber() +
						 " Portname=" + getLogicalPortName() );
		}
		//
		// Reset the status of all fail active event messages on the electronic.
		//
		resetExceptionCondition();
		//
		// Now register for Exception events
		//
		setEventStatus(true);
		logger.fine( toString() + ": initialisation ExceptionPort finished." );
	}

	
	@Override
	protected void processEventMessage(EventMessage event) throws JddIoException {
		// note: events are not enabled by default.
		switch (event.getMethodId()) {
		case 1: // is exception
			// The cached state follows the event. A cleared state (false) is also added to the
			// list and queued as a status event.
			failureStatus = event.readBoolean();
			logger.fine( toString() + ": Exception.IS_EXCEPTION event, " +
						"status = " + failureStatus );

			ExceptionStatus exceptStat = new ExceptionStatus(getSelType(), getDeviceNumber(), 
						getPortClass(), getPortType(), getLogicalPortName(), getPhysicalPortName(),
						getSubSelName(), failureStatus);
			
			subSel.addToExceptionList(exceptStat);
			queuePortStatusEvent(exceptStat);
			break;

		default:
			logger.warning( toString() + ": Ignoring unknown EXCEPTION " +
							"event. id=" + event.getMethodId() );
			break;
		}
	}


	/**
	 * Set this flag to enable event status.
	 * 
	 * @param enable
	 *            Enable or disable event status.
	 */
	@Override
	public void setEventStatus(boolean enable) throws JddIoException {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": setEventStatus(" + enable + 
						") entry.");
		}

		// The flag is set after the request has been sent. From then on isExceptionSet stops
		// polling and relies on events.
		Request req = createRequest((byte) 0); // set event status
		req.writeBoolean(enable);

		subSel.invoke(req);
		eventsEnabled = enable;
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() +": setEventStatus() exit.");
		}
	}

	/**
	 * Read the status, if there is a currently exception on this port.
	 * <p>
	 * If this port has events enabled, the current state is returned.
	 * <p>
	 * Note: Current state may be invalid during events or switching state as
	 * long as events are enabled (i.e. eventsEnabled = true.)
	 * 
	 * @return True if there is at least one exception active.
	 */
	@Override
	public boolean isExceptionSet() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isExceptionSet() entry.");
		}

		// The hardware is polled only while events are off and the port is connected. Otherwise
		// the cached value is returned, which stays false until the first poll or event.
		if ((eventsEnabled == false) && isConnected()) {
			Request req = createRequest((byte) 1); // is exception
			ResponseMessage resp = subSel.invoke(req);

			failureStatus = resp.readBoolean();
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": isExceptionSet() returns " +
						failureStatus);
		}
		return failureStatus;
	}


	/**
	 * Reset all exceptions on this electronic stack.
	 */
	@Override
	public void resetExceptionCondition() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": resetExceptionCondition() entry.");
		}

		subSel.invoke(createRequest((byte) 2)); // reset exception

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": resetExceptionCondition() exit.");
		}
	}


	
	/**
	 * Ids without a case here, such as 12 to 15, keep the default name passed in.
	 */
	private static String provideObjectName(int objectId, String defaultName) {
		String name = defaultName;

		switch(objectId) {
	    	case 1:
	    		name = "E_SUPPLY_OUT_OF_SPEC";
	    		break;

	    	case 2:
	    		name = "E_EVENT_QUEUE_FULL";
	    		break;

	    	case 3:
	    		name = "E_RESPONSE_QUEUE_FULL";
	    		break;

	    	case 4:
	    		name = "E_UNEXPECTED_COMMAND_COUNTER";
	    		break;

	    	case 5:
	    		name = "E_EEPROM_WRITE_FAULT";
	    		break;

	    	case 6:
	    		name = "E_EEPROM_READ_FAULT";
	    		break;

	    	case 7:
	    		name = "E_POWERFAIL";
	    		break;

	    	case 8:
	    		name = "E_UPS_ACTIVE";
	    		break;

	    	case 9:
	    		name = "E_UPS_LOW";
	    		break;

	    	case 10:
	    		name = "E_OVERTEMP_OR_FAN_FAULT";
	    		break;

	    	case 11:
	    		name = "E_OVER_VOLTAGE_OR_CURRENT";
	    		break;

	    	case 16:
	    		name = "E_FCT_INTERNAL_VOLTAGES_OUT_OF_RANGE";
				break;

	    	case 17:
	    		name = "E_FCT_EXTERNAL_VOLTAGES_OUT_OF_RANGE";
	    		break;

	    	case 18:
	    		name = "E_FCT_EEPROM_ACCESS_ERROR";
	    		break;

	    	case 19:
	    		name = "E_FCT_USB_HUB_ACCESS_ERROR";
	    		break;

	    	case 20:
	    		name = "E_FCT_DISPLAY_ACCESS_ERROR";
	    		break;

	    	case 21:
	    		name = "E_FCT_GENERAL_ERROR";
	    		break;

	    }

		return name;
	}

    @Override
	protected void fireStatusChangedEvents() {
    	// The base class fires first. Only protocol-exception ports continue past the next line.
    	super.fireStatusChangedEvents();
    	if (protocolException == false) return;
    	if (logger.isLoggable(Level.FINE)) {
    		logger.fine(toString() + ": resetExceptionCondition() in");
    	}

    	//
    	// Release the exception process of communication.
    	//
    	try {
			// The reset is sent after every status change event on a protocol port. A failure is
			// only logged at FINE and not passed on.
			resetExceptionCondition();
		} catch (JddIoException e) {
			if (logger.isLoggable(Level.FINE)) {
	    		logger.fine(toString() + ": resetExceptionCondition() failed!");
	    	}
		}
		
		//
    	// Refresh all ports after an event or response queue overflow
    	//
    	if ((objectId == 2) ||
			(objectId == 3)) {
			// Only ids 2 and 3 refresh all ports. A port that throws does not stop the loop; the
			// first error is reported after all ports have been tried.
			List<ISelPort> selPorts = subSel.getPorts();
			JddIoException firstEx = null;
	    	for (ISelPort port : selPorts) {
	    		try {
	    			port.refreshStatus(); // it could raise exceptions
	    		} catch (JddIoException portEx) {
	    			if (firstEx == null) {
	    				firstEx = portEx;
	    			}
	    		}
			}
	    	if (firstEx != null) {
	    		logger.log(Level.WARNING, toString() + 
					": getPortStatus after protcolException failed!", firstEx);
	    	}
			if (logger.isLoggable(Level.FINE)) {
	    		logger.fine(toString() + ": resetExceptionCondition() out");
	    	}
		}
	}
}
