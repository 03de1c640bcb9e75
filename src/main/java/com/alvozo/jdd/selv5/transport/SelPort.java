package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.PortStatus;
import com.alvozo.jdd.selv5.data.SelConfig;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.ISelPort;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * abstract superclass of a SEL-port.<br>
 * A port can be attached to a real or virtual BCD device.<br>
 * The Port is able to send events (response to an event request)<br>
 * Note: this implementation does NOT work well if you disconnect and<br>
 *       connect the port within a single instance! <br>
 * Details about event processing:<br>
 *     1. the  selv5 part does queue the events as PortStatus objects<br>
 */
public abstract class SelPort implements ISelPort
{
    /** subsel reference */
    protected final SubSel subSel;
    /** SEL port class-id */
    protected final int classId;
    /** SEL port object-id */
    protected final int objectId;
    /** Device number */
    protected int deviceNumber = 1;
    /** logical port name */
    protected String logicalPortName;
    /** physical port name */
    protected String physicalPortName;
    /** SubSel name */
    protected String subSelName;
    /** logging's instance */
    protected final Logger logger;
    /** port class */
    protected final ESelPortClass selPortClass;
    /** port type */
    protected ESelPortType selPortType;
    /** configuration state */
    protected boolean isConfigured = false;
    protected final SelConfig selConfig;
    /** event listeners */
    protected final Vector<IPortChangedListener> statusChangedListener = new Vector<IPortChangedListener>();
    /** portstatus queue */
    private final Queue<PortStatus> portStatusQueue = new LinkedList<PortStatus>();
    /** connection status */
    private volatile boolean connected = false;

    /**
     * constructor of superclass
     * 
     * @param subSelInst subSel reference
     * @param classId sel class id
     * @param objectId sel object id
     * @param portClass port class
     */
    protected SelPort(SubSel subSelInst, int classId, int objectId, ESelPortClass portClass)
    {
        // save references
        this.subSel = subSelInst;
        this.classId = classId;
        this.objectId = objectId;
        // Replaces the field default of 1 with the subSel's device number.
        this.deviceNumber = subSelInst.getDeviceNumber();
        this.selPortClass = portClass;
        // set default ports
        physicalPortName = String.format("%s_%d", selPortClass.getReadableName(), 0x00FF & objectId);
        logicalPortName = physicalPortName;
        selPortType = ESelPortType.INTERNAL;
        this.subSelName = subSelInst.deviceName;
        selConfig = subSelInst.getSelConfig();
        // init sub logger
        logger = Logger.getLogger("com.alvozo.jdd." + subSel.logOrigin + ".selv5.port."
                + selPortClass.getReadableName());
    }

    // ----------------------------- public methods -------------------------------------
    /**
     * set the logical name of a SEL port<br>
     * generic SEL ports can have any device class. It is not necessary<br>
     * that a user can distinct between serial, usb or ethernet devices.<br>
     * A generic port may just be "RS232 1" or "DEVICE3".<br>
     * Specialized ports must have a device class contained within the name<br>
     * e.g. BCR for BCR devices, Printer1, Printer2 for printers<br>
     * The name should give the user an impression about the connected device.
     * 
     * @param logicalPortName port's logical name (generic)
     * @throws IllegalArgumentException exception if not set by a generic port
     */
    public void setLogicalPortName(String logicalPortName)
    {
        // A null or empty name is rejected before the port type is checked.
        if (logicalPortName == null || logicalPortName.length() == 0)
            throw new IllegalArgumentException("invalid logical name");
        // Only generic port types accept a new logical name; other ports keep the name derived
        // from the physical name.
        if (!selPortType.isGeneric())
            throw new IllegalArgumentException("not a generic port");
        this.logicalPortName = logicalPortName;
    }

    /** {@inheritDoc} */
    public String getLogicalPortName()
    {
        return logicalPortName;
    }

    /** {@inheritDoc} */
    public String getPhysicalPortName()
    {
        return physicalPortName;
    }

    /** {@inheritDoc} */
    public ESelType getSelType()
    {
        return subSel.getSelType();
    }

    /** {@inheritDoc} */
    public ESelPortClass getPortClass()
    {
        return selPortClass;
    }

    /** {@inheritDoc} */
    public ESelPortType getPortType()
    {
        return selPortType;
    }

    /** {@inheritDoc} */
    public int getDeviceNumber()
    {
        return deviceNumber;
    }

    /** {@inheritDoc} */
    public void addEventListener(IPortChangedListener listener)
    {
        // A listener is registered at most once; adding it again has no effect.
        if (!statusChangedListener.contains(listener))
        {
            statusChangedListener.add(listener);
        }
    }

    /** {@inheritDoc} */
    public void removeEventListener(IPortChangedListener listener)
    {
        if (statusChangedListener.contains(listener))
        {
            statusChangedListener.remove(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final boolean isConnected()
    {
        // The flag is volatile, so it can be read from any thread without a lock.
        return connected;
    }

    /**
     * Notify all event listeners inc. the eventManager about the event
     */
    protected void fireStatusChangedEvents()
    {
        // The listeners are copied once per call. Listeners added or removed during delivery only
        // take effect on the next call.
        List<IPortChangedListener> listeners = new ArrayList<IPortChangedListener>(20);
        // safely store reference to all current listeners (they could be added
        // or removed inside an portStatusChanged method!)
        synchronized (statusChangedListener)
        {
            listeners.addAll(statusChangedListener);
        }
        // send all queued event messages to all listeners
        for (;;)
        {
            PortStatus event = null;
            // The queue lock is held only to take one event, so listeners run without it. Events
            // queued during delivery are sent in this same call.
            synchronized (portStatusQueue)
            {
                if (!portStatusQueue.isEmpty())
                {
                    event = portStatusQueue.remove();
                }
            }
            // The loop ends only when the queue is empty.
            if (event == null) break;
            if (logger.isLoggable(Level.FINEST))
            {
                logger.finest(toString() + ": firing event to all listeners (" + listeners.size() + "): " + event);
            }
            // send the event to all listeners
            for (IPortChangedListener listener : listeners)
            {
                // An exception from one listener is logged and does not stop delivery to the other
                // listeners or of later events.
                try
                {
                    listener.portStatusChanged(event);
                }
                catch (Exception ex)
                {
                    logger.log(Level.WARNING, toString() + ": error in portStatusListener", ex);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(30);
        sb.append(selPortClass.name()).append('[');
        sb.append(physicalPortName).append(',');
        sb.append(logicalPortName);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Tries to initialize the port class, is called after the port was<br>
     * created. Sends basic messages to initialize the port, e.g. sets the<br>
     * required connection info like deviceNo to a bluetooth port<br>
     * 
     * @throws JddIoException
     */
    protected abstract void initializeStatus() throws JddIoException;

    /**
     * process the event message from the SEL<br>
     * 
     * @throws JddIoException
     */
    protected abstract void processEventMessage(EventMessage msg) throws JddIoException;

    /**
     * queues a new event<br>
     * 
     * @param event the status class
     */
    protected void queuePortStatusEvent(PortStatus event)
    {
        if (logger.isLoggable(Level.FINEST))
        {
            logger.finest(toString() + ": queued event " + event);
        }
        // The event is queued before subSel is told about the port, so it is already in the queue
        // at that point.
        synchronized (portStatusQueue)
        {
            portStatusQueue.add(event);
        }
        subSel.registerPortForEvents(this);
    }

    /**
     * set the connection status of the port
     * 
     * @param connected true, if connected
     */
    protected void setConnectionState(boolean connected)
    {
        this.connected = connected;
    }

    /**
     * creates and returns a new Request instance if and only if the port is <br>
     * connected<br>
     * call this method to create a new sel request. method call only<br>
     * possible if port is connected<br>
     * 
     * @param methodId sel method id
     * @return a new request instance
     * @throws JddIoException if port is not connected
     */
    protected final Request createRequest(byte methodId) throws JddIoException
    {
        // Requests exist only while the connected flag is set through setConnectionState.
        if (!connected) throw new JddIoException("port not connected", logger);
        // Only the low 8 bits of classId and objectId are sent, e.g. objectId 0x0105 becomes 0x05.
        return new Request((byte) classId, (byte) objectId, methodId, logger);
    }

    /**
     * get the Port's Object-Id<br>
     * 
     * @return object id
     */
    public int getObjectId()
    {
        return objectId;
    }

    /**
     * Switches the port's events on or off: method 0 (SET_EVENT_STATUS) of every class.
     * 
     * @param enable true to have the board send events of this port
     * @throws JddIoException if the request fails
     */
    public void setEventStatus(boolean enable) throws JddIoException
    {
        Request req = createRequest(Constants.STATIC_MID_SET_EVENT_STATUS);
        req.writeBoolean(enable);
        subSel.invoke(req);
    }

    /**{@inheritDoc} */
    public void refreshStatus() throws JddIoException
    {
    // default implementation: do nothing
    }

    /**
     * sleep helper
     * 
     * @param time millisecond to wait
     */
    protected void sleep(long time)
    {
        // An interruption ends the wait early without an error.
        try
        {
            Thread.sleep(time);
        }
        catch (Exception ex)
        {}
    }

    /** {@inheritDoc} */
    public String getSubSelName()
    {
        return subSelName;
    }

    /** {@inheritDoc} */
    public void setSubSelName(String subSelName)
    {
        this.subSelName = subSelName;
    }

    /** {@inheritDoc} */
    public boolean isConfigured()
    {
        return isConfigured;
    }

    protected void setConfigured(boolean configState)
    {
        this.isConfigured = configState;
    }
}
