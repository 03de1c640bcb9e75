package com.alvozo.jdd.selv5;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.JddFactory;
import com.alvozo.jdd.data.EIntercommMessage;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.DigitalIOStatus;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.PortStatus;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.InterSelComThread;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Class wrapping a digital input port of the SEL-Module.
 */
public class DigitalInput extends SelPort implements IDigitalInput 
{
	private volatile int		debounceTimeLow;
	private volatile int		debounceTimeHigh;
	/**
	 * 1 means high, 0 low, -1 not yet read from the device.
	 */
	private volatile byte		currentStatus;
    /**
     * Per port instance, so only the first InterSelComThread registration on an ON_OFF_STATUS port
     * has its initial event skipped; every later registration gets one.
     */
    private volatile boolean    fJustInitialized = true;
    /**
     * Slot i-1 holds "PWROUT_FAN" + i when that config entry mentions this port's door name, else
     * null; only PWROUT_FAN1..4 are checked, hence four slots.
     */
    private String              fanAssignment[] = new String[4];
    
	/**
	 * c'tor
	 * @param subSel sub-SEL that owns this port
	 * @param objectId SELPRO object instance ID
	 */
	public DigitalInput(SubSel subSel, int objectId) 
	{
		super(subSel, 2, objectId, ESelPortClass.DIGITAL_INPUT);
		debounceTimeLow = -1;
		debounceTimeHigh = -1;
		currentStatus = -1;
	
		provideObjectName(objectId);
	}

	/**
	 * Fetches the current status of the port and enables its events.
	 */
	@Override
	protected void initializeStatus() throws JddIoException 
	{
		// The status is read before events are enabled so currentStatus already holds a baseline
		// when the first event can arrive.
		isHighInternal();
		setEventStatus(true);
		
		logger.finest(toString() + ": initialized.");
	}

	/* (non-Javadoc)
	 * @see com.alvozo.jdd.selv5.interfaces.IDigitalInput#addEventListener(com.alvozo.jdd.selv5.interfaces.IPortChangedListener)
	 */
	@Override
	public void addEventListener(IPortChangedListener listener) 
	{
		// A listener already registered is ignored and gets no second initial event.
		if (! statusChangedListener.contains(listener)) 
		{
			statusChangedListener.add(listener);

			// fire event for initial state
			try
			{
				// we should get a nice sync point now: the internal status variable is initialized.
				isHighInternal();
			} catch (JddIoException e) {}
			// If the read above failed, the event carries the last known status, which is -1 when
			// the port was never read.
			try
			{
			    PortStatus event = new DigitalIOStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(), 
		                getLogicalPortName(), getPhysicalPortName(), getSubSelName(), currentStatus);
			    // 'on_off_status' events for the serial interface listener
			    if ((listener instanceof InterSelComThread) && logicalPortName.startsWith("ON_OFF_STATUS"))
			    {
			        // skip the initial event, forward it otherwise
			        if (fJustInitialized)
			            fJustInitialized = false;
			        else
			        	listener.portStatusChanged(event);
			    }
			    // 'speaker_status' events are never forwarded to the serial interface listener
			    else if ((listener instanceof InterSelComThread) && logicalPortName.startsWith("SPEAKER_STATUS"))
			    {
			        // do it never
			    }
			    else 
		            // rather than having the SEL fire the status event, for simplicity we do it ourself:
		        listener.portStatusChanged(event);
			}
			catch (Exception ex)
			{
				// A listener that throws stays registered; the error is only logged.
				logger.log(Level.WARNING, 
						toString() + ": error in addEventListener for DigitalInput! ", ex);
			}
		}
	}

	@Override
	protected void processEventMessage(EventMessage event) throws JddIoException 
	{
	    DigitalIOStatus portStatus = null;
	    boolean isHigh;
	    
	    List<Serializable> flightRecParams = new ArrayList<Serializable>();
	    
	    // Only method ID 1 carries a status change. For any other ID nothing is queued, but the
	    // name checks below still run on the last known status.
	    if (event.getMethodId() == 1) 
	    {
	    	 isHigh = event.readBoolean();
	        currentStatus = isHigh ? (byte) 1 : (byte) 0;

	        portStatus = new DigitalIOStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(), 
	                getLogicalPortName(), getPhysicalPortName(), getSubSelName(), currentStatus);
	        
	        if(logger.isLoggable(Level.FINEST)) 
	        	logger.finest(toString() + 
	        			": status change at " + event.getEventTime() + " to " + isHigh);
	    }
	    else 
	        logger.warning(toString() + 
	        		": ignoring unknown event, id = " + event.getMethodId());

	    if (portStatus != null) 
	        queuePortStatusEvent(portStatus);

	    // Only a read low status (0) counts as a shutdown request; the unread value -1 never
	    // triggers it.
	    if (logicalPortName.equalsIgnoreCase("ON_OFF_STATUS") && 
	    		(currentStatus == 0))
	    {
	        logger.log(Level.FINE, "KEY_SWITCH_SHUTDOWN reported from firmware.");
	        
	        // publish shutdown request for SEL_PS and CEL_POS and CEL_ATS only
	        if (subSel.getSelType() == ESelType.SEL_PS || 
	        		subSel.getSelType() == ESelType.CEL_POS ||
	        		subSel.getSelType() == ESelType.CEL_ATS)
	        {
				// The intercomm message goes out only for these three SEL types, while the flight
				// recorder entry below is written for every type.
				JddFactory.getJddIntercommunicator().publishMessage(
						subSel.getSelV5Wrapper(), EIntercommMessage.KEY_SWITCH_SHUTDOWN, null);
	        }
	        
	        flightRecParams.add(logicalPortName);
	        flightRecParams.add("SHUTDOWN_REQUEST detected");
	        DbgOut.writeFlightRecorder(subSel.getSelV5Wrapper(), logicalPortName, flightRecParams);
	    }
	    else if (logicalPortName.equalsIgnoreCase("FAN_PWM_OFF")) 
	    {
	        flightRecParams.add(logicalPortName);
	        flightRecParams.add("status = " + currentStatus);
	        DbgOut.writeFlightRecorder(subSel.getSelV5Wrapper(), logicalPortName, flightRecParams);
	    }
	    else if (logicalPortName.startsWith("DOOR_")) 
	    {
	        flightRecParams.add(logicalPortName);
	        // Only 0 reads as closed; 1 and the unread -1 both report opened.
	        flightRecParams.add("status = " + ((currentStatus == 0)? " closed." : "opened."));
	        DbgOut.writeFlightRecorder(subSel.getSelV5Wrapper(), logicalPortName, flightRecParams);
	    }
	}
	
	public void setEventStatus(boolean enable) throws JddIoException 
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": setEventStatus(" + enable + ") entry.");
		
		Request req = createRequest((byte) 0);
		req.writeBoolean(enable);
		
		subSel.invoke(req);
		
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": setEventStatus() exit.");
	}
	
	/**
	 * Sets debouncing time for both low->high and high->low 
	 * transition of the port.
	 * 
	 * @param msTime debounce time in milliseconds.0 to disable debounce.
	 * @throws JddIoException 
	 */
	public void setDebounceTime(int msTime) throws JddIoException
	{
		// Low is set first; if that request throws, the high time is never sent.
		setDebounceTimeLow(msTime);
		setDebounceTimeHigh(msTime);
	}
	
	/**
	 * Sets the debounce time for low->high transitions of the port.
	 * 
	 * @param msTime debounce time in milliseconds.0 to disable debounce.
	 * @throws JddIoException 
	 */
	public void setDebounceTimeLow(int msTime) throws JddIoException
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": setDebounceTimeLow(" + msTime + ") entry.");
		
		Request req = createRequest((byte) 3);
		// The cast keeps only the low 16 bits, e.g. 70000 goes out as 4464 and -1 as 65535.
		req.writeUShort((short)msTime);
		
		subSel.invoke(req);
		
		// The mask caches exactly the value sent, matching what a later get returns. It is only
		// updated once invoke returned without an exception.
		debounceTimeLow = msTime & 0xffff;
		
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": setDebounceTimeLow() exit.");
	}
	
	/**
	 * Sets the debounce time for high->low transitions of the port.
	 * 
	 * @param msTime debounce time in milliseconds.0 to disable debounce.
	 * @throws JddIoException 
	 */
	public void setDebounceTimeHigh(int msTime) throws JddIoException
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": setDebounceTimeHigh(" + msTime + ") entry.");
		
		Request req = createRequest((byte) 5);
		req.writeUShort((short)msTime);
		
		subSel.invoke(req);
		
		debounceTimeHigh = msTime & 0xffff;
		
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": setDebounceTimeHigh() exit.");
	}
	
	/**
	 * Obtains the currently defined debounce time for 
	 * low->high transitions of this port.
	 * 
	 * @return debounce time in milliseconds,
	 * 0 for no debounce set/avail.
	 * 
	 * @throws JddIoException 
	 */
	public int getDebounceTimeLow() throws JddIoException
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": getDebounceTimeLow() entry.");
		
		Request req = createRequest((byte) 2);
		
		ResponseMessage resp = subSel.invoke(req);
		
		// The cache is always refreshed from the device here, never served from the stored value.
		debounceTimeLow = resp.readUShort();
		
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": getDebounceTimeLow() exit " + debounceTimeLow);
		
		return debounceTimeLow;
	}
	
	/**
	 * Obtains the currently defined debounce time for 
	 * high->low transitions of this port.
	 * 
	 * @return debounce time in milliseconds,
	 * 0 for no debounce set/avail.
	 * 
	 * @throws JddIoException 
	 */
	public int getDebounceTimeHigh() throws JddIoException
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": getDebounceTimeHigh() entry.");
		
		Request req = createRequest((byte) 4);
		
		ResponseMessage resp = subSel.invoke(req);
		
		debounceTimeHigh = resp.readUShort();
		
		if (logger.isLoggable(Level.FINE))
			logger.fine(toString() + ": getDebounceTimeHigh() exit " + debounceTimeHigh);
		
		return debounceTimeHigh;
	}
	
	/**
	 * Returns the current status of the digital input port.
	 * Note: this method does NOT send an 'isHigh' command to
	 * the SEL, but instead uses the remembered status 
	 * delivered with the last event or status query.
	 * 
	 * @return true if port is 'high',
	 * false otherwise
	 * @throws JddIoException 
	 */
	public boolean isHigh() throws JddIoException
	{
		// No device round trip; before the first read the value is -1, so the port reports low.
		return (currentStatus == 1);
	}
	
    public String[] getFanAssignment() 
    {
        // The internal array itself is returned, so callers share and can change it.
        return fanAssignment;
    }

	/* (non-Javadoc)
	 * @see com.alvozo.jdd.selv5.data.PortStatus#refreshStatus()
	 */
	@Override
	public void refreshStatus() throws JddIoException 
	{
		// An event is queued even when the status did not change.
		isHighInternal();
		
		queuePortStatusEvent(new DigitalIOStatus(
				getSelType(), getDeviceNumber(), getPortClass(), getPortType(), 
				getLogicalPortName(), getPhysicalPortName(), getSubSelName(), currentStatus));
	}
	
	private void isHighInternal() throws JddIoException
	{
		if (logger.isLoggable(Level.FINER))
			logger.finer(toString() + ": isHighInternal() entry.");
		
		Request req = createRequest((byte) 1);
		
		ResponseMessage resp = subSel.invoke(req);
		
		boolean status = resp.readBoolean();
		currentStatus = status ? (byte) 1 : (byte) 0;
		
		if (logger.isLoggable(Level.FINER))
			logger.finer(toString() + ": isHighInternal() exit " + status);
	}
	
	private void provideObjectName(int objectId)
	{
		// assign at least 'generic port'.
		// will be overriden if available.
		String name = physicalPortName;
		ESelPortType type = ESelPortType.INTERNAL;
		
		// first assign names from list.
		switch (objectId)
		{
		case 1:
			name = "ON_OFF_STATUS";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 2:
			name = "LCD_LIGHT_STATUS";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 3:
			name = "SOP_STATUS";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 4:
			name = "SPEAKER_STATUS";
			break;
		case 5:
			name = "LCD_RESPONSE";
			break;
		case 9:
			name = "SUPPLY_POWER_FAIL";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 10:
			name = "SUPPLY_OVER_VOLTAGE_CURRENT";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 11:
			name = "SUPPLY_OVERTEMP_FAN_FAULT";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 12:
			name = "UPS_ACCU_LOW";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 13:
			name = "UPS_POWER_FAIL";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 14:
			name = "BUTTON_1";
			type = ESelPortType.BUTTON;
			break;
		case 15:
			name = "BUTTON_2";
			type = ESelPortType.BUTTON;
			break;
		case 16:
			name = "BUTTON_3";
			type = ESelPortType.BUTTON;
			break;
		case 17:
			name = "BUTTON_4";
			type = ESelPortType.BUTTON;
			break;
		case 18:
			name = "BUTTON_5";
			type = ESelPortType.BUTTON;
			break;
		case 19:
			name = "BUTTON_6";
			type = ESelPortType.BUTTON;
			break;
		case 20:
			name = "BUTTON_7";
			type = ESelPortType.BUTTON;
			break;
		case 21:
			name = "BUTTON_8";
			type = ESelPortType.BUTTON;
			break;
		case 22:
			name = "SHUTTER_PHOTO_SENSOR_1";
			type = ESelPortType.SHUTTER_CONTROL;
			break;
		case 23:
			name = "SHUTTER_PHOTO_SENSOR_2";
			type = ESelPortType.SHUTTER_CONTROL;
			break;
		case 24:
			name = "SHUTTER_PHOTO_SENSOR_3";
			type = ESelPortType.SHUTTER_CONTROL;
			break;
		case 25:
			name = "SHUTTER_PHOTO_SENSOR_4";
			type = ESelPortType.SHUTTER_CONTROL;
			break;
		case 26:
			name = "KEYSWITCH_0";
			type = ESelPortType.KEY_SWITCH;
			break;
		case 27:
		     name = "KEYSWITCH_1";
		     type = ESelPortType.KEY_SWITCH;
		     break;
		case 31:
			name = "RESPONSE_POWEROUT_5";
			type = ESelPortType.POWER_OUTPUT;
			break;
		case 32:
			name = "RESPONSE_POWEROUT_6";
			type = ESelPortType.POWER_OUTPUT;
			break;
		case 33:
			name = "RESPONSE_POWEROUT_7";
			type = ESelPortType.POWER_OUTPUT;
			break;
		case 40:
		    name = "FAN_PWM_OFF";
		    type = ESelPortType.SYSTEM_CONTROL;
		    break;
		case 96:
			name = "SOP_BUTTON";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 97:
			name = "ON_OFF_BUTTON";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 98:
			name = "LCD_BUTTON";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 99:
			name = "HEADPHONE_BUTTON";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 101:
			name = "DEBOUNCED_POWER_FAIL_NOT";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 102:
			name = "DEBOUNCED_OVER_VOLTAGE_CURRENT_NOT";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		case 103:
			name = "DEBOUNCED_OVERTEMP_FAN_FAULT_NOT";
			type = ESelPortType.SYSTEM_CONTROL;
			break;
		// generic inputs are numbered from object ID 127 on
		default:
			if (objectId >= 127)
			{
				// Example: object ID 127 becomes DIGITALIN0 and 130 becomes DIGITALIN3.
				name = "DIGITALIN" + (objectId - 127);
				type = ESelPortType.GENERIC_INPUT;
			}
		}
		
		selPortType = type;
		logicalPortName = name;
		
		// now check config for port names
		if (selConfig != null)
		{
			// The config is keyed by the default name chosen above, not by any renamed one.
			String configName = selConfig.getValue(name);
			// Without a config entry, isConfigured is left as it was and the default name stays.
			if (configName != null)
			{
				// "YES" only enables the port, any other value
				// also renames it.
				if (configName.compareToIgnoreCase("YES") == 0)
					isConfigured = true;
				else
				{
					logicalPortName = configName;
					isConfigured = true;
				}
			}
		}
		
        // remember which PWROUT_FAN config entries refer to this DOOR* port
        if (logicalPortName.startsWith("DOOR"))
        {
        	String doorName = logicalPortName;
        	// Example: "DOOR_1_LOCK" is cut to "DOOR_1", so the same fan entries match both the
        	// door and its lock port.
        	int endIndex = logicalPortName.indexOf("_LOCK");
        	if (endIndex != -1)
        		doorName = logicalPortName.substring(0, endIndex);
        	
            if (selConfig != null)
            {
                for (int i = 1; i < 5; i ++)
                {
                    String hwConfName = "PWROUT_FAN" + i;
                    String configName = selConfig.getValue(hwConfName);
                    if (configName != null)
                    {
                    	// This is a plain substring test, so "DOOR_1" also matches an entry
                    	// containing "DOOR_10".
                    	if (configName.indexOf(doorName) != -1)
                    		fanAssignment[i-1] = hwConfName;
                    }
                }
            }
        }
	}
}
