/*
 * Receives events from a USB pipe and keeps the latest one for USBOutputStream.write, which waits
 * on this object's monitor. Every event is counted and logged. WRITE_COMPLETE is then dropped,
 * while every other type is stored and wakes all waiters through notifyAll.
 */
package com.alvozo.jdd.usb.implementations.usbio;

import com.alvozo.usbio.UsbPipeEvent;
import com.alvozo.usbio.UsbPipeListener;

import java.util.logging.Level;
import java.util.logging.Logger;

class WriteCompleteListener implements UsbPipeListener
{
    /**
     * Null means no stored event since the last resetEvent; it is assigned only while holding this
     * object's monitor.
     */
    private UsbPipeEvent lastEvent = null;
    private final Logger logger;
    private final String logText;
    private int eventCount;
    
    WriteCompleteListener(Logger logger, String logText)
    {
        this.logger = logger;
        this.logText = logText;
        eventCount = 0;
    }
    
    public void pipeEvent(UsbPipeEvent event)
    {
        // Used only to number log lines.
        eventCount++;
        boolean ignoreEvent = false;
        String eventText = "";
        switch (event.getType())
        {
            case 0x01: 
            {
                eventText = "READ_COMPLETE";
                break;
            }
            case 0x02: 
            {
                eventText = "WRITE_COMPLETE";
                ignoreEvent = true;
                break;
            }
            case 0x04: 
            {
                eventText = "ERROR";
                break;
            }
            case 0x08: 
            {
                eventText = "TIMEOUT";
                break;
            }
            case 0x10: 
            {
                eventText = "WRITE_QUEUE_EMPTY";
                break;
            }
            default:
                eventText = "UNKNOWN_EVENT_TYPE";
                break;
        }
        logger.log(Level.FINEST, "Event ["+eventCount+", '"+eventText+"'] received for "+logText);
        if (!ignoreEvent)
        {
            synchronized (this)
            {
                lastEvent = event;
                notifyAll();
            }
        }
        else
        {
            // Ignore this event.
        }
    }
    
    /**
     * USBOutputStream.write calls this while holding this object's monitor, before each pipe
     * write, so the previous event is not taken for the new one.
     */
    void resetEvent()
    {
        lastEvent= null;
    }
    
    boolean hasEventReceived()
    {
        return lastEvent != null;
    }
    
    UsbPipeEvent getLastEvent()
    {
        return lastEvent;
    }
}
