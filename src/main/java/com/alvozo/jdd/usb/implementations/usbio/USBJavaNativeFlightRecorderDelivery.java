/*
 * Publishes USB attach and detach notifications as flight-recorder events on the JDD
 * intercommunicator and suppresses repeated notifications per identifier. The constructor resolves
 * the factory, two enum constants, the event constructor and the publish method by reflection. If
 * any step fails, publishMethod stays null and every later send is skipped. attached and detached
 * each clear matching identifiers from the opposite list, then record the new one unless a match
 * is already there. Only in that case do they build a six-value payload and publish it, outside
 * the lock. A match means equal, or similar as judged by isSimilar.
 */
package com.alvozo.jdd.usb.implementations.usbio;

import com.alvozo.jdd.dfux.DfuxUtil;
import com.alvozo.jdd.usb.EUSBAddress;
import com.alvozo.jdd.usb.IUSBDevice;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBJavaNativeFlightRecorderDelivery
{
    /**
     * Guards both lists, so that the remove, check and add steps of attached and detached run as
     * one unit.
     */
    private final Object syncherForLists = new Object();
    /**
     * Identifiers whose attach was published and not yet followed by a matching detach;
     * detachedEvents holds the reverse.
     */
    private final List<String> attachedEvents = new ArrayList<String>();
    private final List<String> detachedEvents = new ArrayList<String>();
    private final Logger logger = Logger.getLogger("com.alvozo.jdd.static.usb.usbio.USBJavaNativeFlightRecorderDelivery");
    
    // The JDD intercommunicator is accessed via reflection, so there is no compile-time dependency on JddFactory.
    private Object interCommObject;
    /**
     * Set to the constant whose toString is "USB"; if none exists it stays null and is passed to
     * publishMessage as null.
     */
    private Object intercomponentEnumObject;
    private Object intercomponentMessageObject;
    private Constructor flightRecorderEventConstructor; 
    /**
     * Assigned last in the constructor, so a non-null value means every reflective lookup before
     * it succeeded; sentFlightrecorderMessage tests only this field.
     */
    private Method publishMethod;
    
    USBJavaNativeFlightRecorderDelivery()
    {
        Class<?> factoryClass = null;
        try
        {
            // Loading by name keeps the factory optional: if the class is absent, the Throwable is
            // caught, logged at INFO and all reflective fields stay null.
            factoryClass = Class.forName("com.alvozo.jdd.JddFactory");
        }
        catch (Throwable tr)
        {
            logger.log(Level.INFO, "No JddFactory available. Disable FlightRecorder event delivery.");
        }
        if (factoryClass != null)
        {
            try
            {        
                Method getInterMethod = factoryClass.getMethod("getJddIntercommunicator");
                // Invoked with a null target, so getJddIntercommunicator has to be static on the
                // factory.
                interCommObject = getInterMethod.invoke(null, new Object[] {});
                Class<?> intercomponentEnumClass = Class.forName("com.alvozo.jdd.data.EIntercommComponent");
                intercomponentEnumObject = null;
                for (Object act : intercomponentEnumClass.getEnumConstants())
                {
                    if (act.toString().equals("USB"))
                    {
                        intercomponentEnumObject = act;
                        break;
                    }
                }
                Class<?> intercomponentMessageClass = Class.forName("com.alvozo.jdd.data.EIntercommMessage");
                intercomponentMessageObject = null;
                for (Object act : intercomponentMessageClass.getEnumConstants())
                {
                    if (act.toString().equals("FLIGHT_RECORDER_EVENT"))
                    {
                        intercomponentMessageObject = act;
                        break;
                    }
                }
                Class<?> flightRecorderEventClass = Class.forName("com.alvozo.jdd.data.IntercommFlightRecorderEvent");
                
                // The event class must offer a public (String, List) constructor;
                // sentFlightrecorderMessage passes it the message text and the payload list.
                flightRecorderEventConstructor = flightRecorderEventClass.getConstructor(String.class, Class.forName("java.util.List"));
                publishMethod = interCommObject.getClass().getMethod("publishMessage", intercomponentEnumClass, intercomponentMessageClass, Object.class);
                logger.finer("jdd intercommunicator created");
            }
            catch (Throwable e)
            {
                logger.log(Level.FINER, "could not access jdd intercommunicator", e);
            }
        }
    }
    
    /**
     * Wraps the varargs in a fixed-size list, builds an event object with the reflected
     * constructor and publishes it; construction or invocation failures are logged as SEVERE and
     * never reach the caller.
     */
    private void sentFlightrecorderMessage(String message, Serializable ... dataIn) 
    {
        // try to publish message on intercommunicator
        
        logger.finest("sentFlightrecorderMessage " + message + 
                      ", data = "          + dataIn + 
                      ", publishMethod!=null " + (publishMethod != null));
        if (publishMethod != null)
        {
            try
            {           
                List<Serializable> data = Arrays.asList(dataIn); 
                Object flightRecorderEventObject = flightRecorderEventConstructor.newInstance(message, data);           
                publishMethod.invoke(interCommObject, intercomponentEnumObject, intercomponentMessageObject, flightRecorderEventObject);     
            }
            catch (Throwable e)
            {
                logger.log(Level.SEVERE, "sentFlightrecorderMessage failed ", e);
            }
        }
    }

    /**
     * Compile the attached event for the flight recorder.
     * The event is sent only once per identifier; further attach notifications for the same
     * or a similar identifier are suppressed until a matching detach has been reported.
     * 
     * @param identifier The identifier used to detect repeated events.
     * @param device the attached USB device. 
     */
    public void attached(String identifier, IUSBDevice device)
    {
        boolean foundInAttached = false;
        synchronized(syncherForLists)
        {
            // Forgets earlier detaches of the same or a similar identifier, so the next detach is
            // published again. i advances only when nothing is removed, because remove(i) shifts
            // the next element into slot i.
            for (int i=0; i< detachedEvents.size(); )
            {
                String tmp = detachedEvents.get(i);
                if (tmp.equals(identifier) || isSimilar(tmp, identifier))
                {
                    detachedEvents.remove(i);
                }
                else
                {
                    ++i;
                }
            }
            // Scans every entry; only whether any match exists matters.
            for (String tmp : attachedEvents)
            {
                if (tmp.equals(identifier) || isSimilar(tmp, identifier))
                {
                    foundInAttached = true;
                }
                else
                {
                    // NOP
                }
            }
            if (!foundInAttached)
            {
                // Recording the identifier is what suppresses further attach events for it until
                // detached removes it.
                attachedEvents.add(identifier);
            }
            else
            {
                // NOP
            }
        }
        // The device is queried and the event published after the lock is released, so neither
        // blocks the other method's list handling.
        if (!foundInAttached)
        {
            int    vendorId   = device.getVendorId();
            int    productId  = device.getProductId();
            String serial     = device.getSerialNumber();

            String deviceName = EUSBAddress.lookup(vendorId, productId).name();
            // Only a device looked up as SEL_SHUTTER with a serial is renamed. A serial starting
            // with "10;" gives "SEL_SHUTTER-CRS" and "15;" gives "SEL_SHUTTER-ATS". "9;" replaces
            // the name with "COIN-TRANSPORT", and any other serial keeps "SEL_SHUTTER".
            if (deviceName.equals(EUSBAddress.SEL_SHUTTER.name()) && serial != null)
            {
                if (serial.startsWith("10;"))
                {
                    deviceName += "-CRS";
                }
                else if (serial.startsWith("15;"))
                {
                    deviceName += "-ATS";
                }
                else if (serial.startsWith("9;"))
                {
                    deviceName = "COIN-TRANSPORT";
                }
            }
            // Payload order is name, "USB", state, vendor and product as "0x"-prefixed hex, and
            // the serial, which may be null; the message text is empty.
            sentFlightrecorderMessage("",
                                      deviceName,
                                      "USB",
                                      "ATTACHED", 
                                      "0x" + DfuxUtil.toHexString(vendorId),
                                      "0x" + DfuxUtil.toHexString(productId),
                                      serial);            
        }
        else
        {
            // NOP
        }
    }
    
    /**
     * Mirrors attached with the lists swapped: it clears matching attach records so the next
     * attach is published again, and sends DETACHED only if no matching detach is already
     * recorded.
     */
    public void detached(String identifier, IUSBDevice device)
    {
        boolean foundInDetached = false;
        synchronized(syncherForLists)
        {
            // Same in-place removal as in attached: i advances only when the current element
            // stays.
            for (int i=0; i< attachedEvents.size(); )
            {
                String tmp = attachedEvents.get(i);
                if (tmp.equals(identifier) || isSimilar(tmp, identifier))
                {
                    attachedEvents.remove(i);
                }
                else
                {
                    ++i;
                }
            }
            for (String tmp : detachedEvents)
            {
                if (tmp.equals(identifier) || isSimilar(tmp, identifier))
                {
                    foundInDetached = true;
                }
                else
                {
                    // NOP
                }
            }
            if (!foundInDetached)
            {
                detachedEvents.add(identifier);
            }
            else
            {
                // NOP
            }
        }
        if (!foundInDetached)
        {
            int    vendorId   = device.getVendorId();
            int    productId  = device.getProductId();
            String serial     = device.getSerialNumber();

            String deviceName = EUSBAddress.lookup(vendorId, productId).name();
            // Same renaming rule as in attached, so attach and detach events for one device carry
            // the same name.
            if (deviceName.equals(EUSBAddress.SEL_SHUTTER.name()) && serial != null)
            {
                if (serial.startsWith("10;"))
                {
                    deviceName += "-CRS";
                }
                else if (serial.startsWith("15;"))
                {
                    deviceName += "-ATS";
                }
                else if (serial.startsWith("9;"))
                {
                    deviceName = "COIN-TRANSPORT";
                }
            }
            sentFlightrecorderMessage("",
                                      deviceName,
                                      "USB",
                                      "DETACHED", 
                                      "0x" + DfuxUtil.toHexString(vendorId),
                                      "0x" + DfuxUtil.toHexString(productId),
                                      serial);
        }
        else
        {
            // NOP
        }
    }
    
   /**
    * Returns true if both strings have the same length and are either identical
    * or differ in exactly two character positions.
    * 
    * @param first the first string to compare
    * @param second the second string to compare
    * @return true if the strings are identical or differ in exactly two characters
    */
   private boolean isSimilar(String first, String second)
   {
       boolean res = false;
       // Different lengths are never similar, which also keeps charAt in range for both strings.
       if (first.length() == second.length())
       {
           int differences = 0;
           for (int i=0; i<first.length(); i++)
           {
               if (first.charAt(i)!= second.charAt(i))
               {
                   differences++;
               }
               else
               {
                   // nop
               }
           }
           // For example, "ab12" and "ab21" differ at two positions, so they match; "ab12" and
           // "ab13" differ at one position and do not.
           if (differences == 0 || differences == 2 )
           {
               res = true;
           }
           else
           {
               // nop
           }
       }
       else
       {
           // nop
       }
       return res;
   }
    
}
