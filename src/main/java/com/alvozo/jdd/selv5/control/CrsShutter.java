package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.data.DigitalIOStatus;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.EShutterPosition;
import com.alvozo.jdd.selv5.data.EShutterType;
import com.alvozo.jdd.selv5.data.ShutterStatus;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.interfaces.IShutter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

/**
 * shutter control for CRS shutters using SELV5 ports
 */
public class CrsShutter extends ASelControl {
    
    private IShutter theShutter = null;
    private IDigitalInput[] photoSensors = null;
    private IDigitalOutput[] lights = null;
    /**
     * One entry per photo sensor, with the same index as photoSensors; entries are updated from
     * sensor events.
     */
    private volatile boolean[] sensorStates = null;
    /**
     * Last blocked state reported to listeners; isIoTrayBlocked returns it unchanged while not
     * ready.
     */
    private volatile boolean trayBlocked = false;
    private volatile EShutterPosition currentPosition = EShutterPosition.NOT_INITIALIZED;
    /**
     * May be set before the sensors are known; initPhotoSensors then resizes it to the sensor
     * count.
     */
    private boolean[] sensorsEnabled = null;
    /**
     * Defaults are one open attempt with a 100 ms wait after a failure, and two close attempts 500
     * ms apart. The setters keep counts in 1..10 and delays non-negative.
     */
    private int openRetryCount = 1;
    private int openRetryDelay = 100;
    private int closeRetryCount = 2;
    private int closeRetryDelay = 500;
    
    public CrsShutter(ISel owner, String logOrigin) {
        super((SelWrapper) owner,logOrigin,"CrsShutter",new ESelType[] {ESelType.SEL_SHUTTER});
    }

    /**
     * Collects the CRS shutter, illumination outputs and photo sensors from the shutter-control
     * ports. Each group is initialised only once, so repeated calls add no second listener. Ready
     * needs a shutter, at least one sensor and at least one light. A read error while setting up
     * the state leaves the object not ready.
     */
    @Override    
    protected boolean setDeviceReady() {
        logger.finer("setDeviceReady() entry");
        IShutter shutter = null;
        ArrayList<IDigitalInput> inputs = new ArrayList<>(10);
        ArrayList<IDigitalOutput> outputs = new ArrayList<>(10);
        
        List<ISelPort> portList = device.getPorts(ESelPortType.SHUTTER_CONTROL);
        for(ISelPort port : portList) {
            switch(port.getPortClass()) {
                case SHUTTER:
                    if(((IShutter)port).getShutterType()==EShutterType.CRS)
                    {
                        // Only the first CRS shutter is used.
                        if(shutter==null) {
                            shutter = (IShutter)port;
                        } else {
                            logger.warning("2nd CRS shutter ignored!");
                        }
                    } else {
                        logger.warning("Need CRS shutter, found type "+((IShutter)port).getShutterType());
                    }
                    break;
                case DIGITAL_OUTPUT:
                    // Ports are chosen by name prefix; other outputs and inputs of this port type
                    // are skipped.
                    if(port.getLogicalPortName().startsWith("SHUTTER_ILLUMINATION")) {
                        outputs.add((IDigitalOutput)port);
                    }
                    break;
                case DIGITAL_INPUT:
                    if(port.getLogicalPortName().startsWith("SHUTTER_PHOTO_SENSOR")) {
                        inputs.add((IDigitalInput)port);
                    }
                    break;
                default:
                    logger.warning("currently ignored: "+port.getLogicalPortName());
                    break;
            }
        }
        if(theShutter==null && shutter!=null) {
            initShutter(shutter);
        }
        if(photoSensors==null) {
            initPhotoSensors(inputs);
        }
        if(lights==null) {
            initLights(outputs);
        }
        // photoSensors and lights are never null here, because the init methods always assign
        // arrays, possibly empty ones.
        ready = theShutter!=null && photoSensors.length>0 && lights.length>0;
        if(ready) {
            // ready is already true here, otherwise illuminate would return without switching.
            try {
                // initialize status variables
                currentPosition = theShutter.getPosition();
                for (int i=0; i<photoSensors.length; i++) {
                    sensorStates[i] = photoSensors[i].isHigh();
                }
                // set lights according to the current position
                illuminate(currentPosition == EShutterPosition.OPENED);
            } catch(JddIoException jio) {
                ready = false;
            }
        }
        logger.finer("setDeviceReady() exit, result="+ready);
        return ready;
    }

    @Override
    protected void setDeviceFailure() {
        logger.finer("setDeviceFailure() entry");
        ready = false;
        logger.finer("setDeviceFailure() exit");
    }
    
    @Override
    protected boolean isDeviceReady() {
        return ready;
    }
    
    private void initShutter(IShutter shutter) {
        theShutter = shutter;
        theShutter.addEventListener(new ShutterListener());
    }
    
    private void initPhotoSensors(ArrayList<IDigitalInput> inputs) {
        // Sorting by logical name fixes the index shared by sensorStates, sensorsEnabled and each
        // PhotoSensorListener.
        Collections.sort(inputs,new PortComparator());
        photoSensors = inputs.toArray(new IDigitalInput[inputs.size()]);
        // sensorStates must exist before setSensorsEnabled, which sizes the enable flags from it;
        // flags not given default to enabled.
        sensorStates = new boolean[photoSensors.length];
        setSensorsEnabled(sensorsEnabled);       
        for(int i=0; i<photoSensors.length; i++) {
            photoSensors[i].addEventListener(new PhotoSensorListener(i));
            try {
                // A failed debounce setting is ignored, so the remaining sensors are still set up.
                photoSensors[i].setDebounceTimeLow(250);
            } catch(JddIoException ioex) {}
        }
    }
    
    private void initLights(ArrayList<IDigitalOutput> outputs) {
        Collections.sort(outputs,new PortComparator());
        lights = outputs.toArray(new IDigitalOutput[outputs.size()]);
    }
    
    /**
     * test shutter.
     * Tries up to three times.
     * 
     * @return true if shutter test was successful
     * @throws JddIoException on communication error with shutter
     */
    public boolean shutterTest() throws JddIoException {
        logger.fine("shutterTest() entry");
        boolean success = false;
        if(ready) {
            // Makes up to three attempts regardless of openRetryCount, waiting openRetryDelay
            // after each failure, including the last.
            for(int i=0; i<3 && !success; i++) {
                if(theShutter.shutterTest()) {
                    success = true;
                } else {
                    delay(openRetryDelay);
                    logger.fine("open() failed, retry count "+i);
                }
            }
        }
        logger.fine("open() returns "+success);
        return success;
    }
    
    /**
     * opens shutter. If open succeeds lights are switched on.
     * @return true if shutter could be opened, false on mechanical failure
     * @throws JddIoException on communication error with shutter
     */
    public boolean open() throws JddIoException {
        logger.fine("open() entry");
        boolean success = false;
        if(ready) {
            // With the default count of 1 there is a single attempt. Lights go on only after a
            // successful open. A failure waits openRetryDelay even on the last attempt.
            for(int i=0; i<openRetryCount && !success; i++) {
                if(theShutter.open()) {
                    illuminate(true);
                    success = true;
                } else {
                    delay(openRetryDelay);
                    logger.fine("open() failed, retry count "+i);
                }
            }
        }

        logger.fine("open() returns "+success);
        return success;   
    }

    /**
     * closes shutter. 
     * @param force close even if the IO tray is blocked
     * @return true if shutter could be closed, false on mechanical failure
     * @throws JddIoException on communication error with shutter
     */
    public boolean close(boolean force) throws JddIoException {
        logger.fine("close("+force+") entry");

        // When not ready, or when the tray is blocked and force is not set, nothing is switched
        // and false is returned.
        if(ready && (force || !isIoTrayBlocked())) {
            boolean success = false;
            // Lights go off before the first close attempt and stay off if closing fails.
            illuminate(false);
            for(int i=0; i<closeRetryCount && !success; i++) {
                success = theShutter.close();
                if(!success) {
                    // From an undefined position the close is retried only after an open.
                    if(theShutter.getPosition()==EShutterPosition.UNDEFINED) {
                        // position undefined: open first, then retry closing
                        theShutter.open();
                    }
                    delay(closeRetryDelay);
                    logger.fine("close() failed, retry count "+i);
                }
            }
            // Force adds one last attempt without delay; with the default count of 2 that is up to
            // three close calls.
            if(!success && force) success = theShutter.close();
            logger.fine("close() returns "+success);
            return success;   
        } else {
            logger.fine("close() returns false, IO tray is blocked.");
            return false;   
        }
    }
    
    /**
     * returns the the last known status of the shutter retrieved by polling or events
     * @return position of the shutter
     */
    public EShutterPosition getPosition() {
        logger.fine("getPosition() returns "+currentPosition);
        return currentPosition;
    }
    
    /**
     * check Was_Unlocked status of the shutter
     * @return Was_Unlocked status
     * @throws JddIoException if communication to hardware failed 
     */
    public boolean wasUnlocked() throws JddIoException {
        logger.fine("wasUnlocked() entry");
        // While not ready this reports true.
        boolean wasUnlocked = true;
        if(ready) {
            wasUnlocked = theShutter.wasUnlocked();
        }
        logger.fine("wasUnlocked() exit "+wasUnlocked);
        return wasUnlocked;
        
    }
    
    /**
     * resets Was_Unlocked status of the shutter
     */
    public void resetWasUnlocked() throws JddIoException {
        logger.fine("resetWasUnlocked() entry");
        if(ready) {
            theShutter.resetWasUnlocked();
        }
        logger.fine("resetWasUnlocked() exit");
     }
    
    /**
     * set state of lights
     * @param on on if true, off if false
     */
    public void illuminate(boolean on) throws JddIoException {
        logger.fine("illuminate("+on+") entry");
        if (!ready) {
            return;
        }
        // Every light gets the same level, in name order.
        for(IDigitalOutput out : lights) {
            if(on) {
                out.setHigh();
            } else {
                out.setLow();
            }
        }
        logger.fine("illuminate() exit");
    }

    /**
     * gets the present photo sensor states. May be null
     * @return present photo sensor state or null
     */
    public boolean[] getPhotoSensors()  {
        if (ready && sensorStates!=null) {
            // Returns a copy, so callers cannot change the stored states; returns null while not
            // ready.
            boolean[] result = new boolean[sensorStates.length]; 
            System.arraycopy(sensorStates,0,result,0,result.length);
            return result;
        } else {
            return null;
        }
    }

    /**
     * check if shutter tray photo sensors show blocked state 
     * 
     * @see CrsShutter#setSensorsEnabled(boolean[])
     * @return true if blocked
     */
    public boolean isIoTrayBlocked() {
        logger.fine("isIoTrayBlocked() entry");
        boolean blocked = false;
        // While not ready, the last stored value is returned and no event fires.
        if(!ready) {
            logger.fine("isIoTrayBlocked() returns "+trayBlocked);
            return trayBlocked;
        }
        // Only enabled sensors count, and one high enabled sensor is enough. Listeners are
        // notified only when the result differs from the stored value.
        for(int i=0; i<sensorStates.length && !blocked; i++) {
            if(sensorsEnabled[i]) {
                if(sensorStates[i]) blocked=true;
            }
        }
        logger.fine("isIoTrayBlocked() returns "+blocked);
        // raise status change event
        if(blocked != trayBlocked) {
            trayBlocked = blocked;
            fireStatusEvent();
        }
        return blocked;
    }
    
    
    public boolean[] getSensorsEnabled() {
        boolean[] result = null;
        if (sensorsEnabled!=null) {
            result = new boolean[sensorsEnabled.length];
            System.arraycopy(sensorsEnabled,0,result,0,result.length);
        }
        return result;
    }

    /**
     * set the status of the photo sensors to block tray or not.
     * By default all present photo sensors are considered; if this
     * method is called with null parameter or fewer elements than present,
     * the missing elements stay enabled.
     * 
     * @param sensorsEnabled which photo sensors should be used to block tray
     */
    public void setSensorsEnabled(boolean[] sensorsEnabled) {
        // With known sensors the result always has one flag per sensor: 3 sensors and {false} give
        // {false,true,true}; extra entries are dropped.
        if(sensorStates!=null) {
            boolean[] se = new boolean[sensorStates.length];
            for(int i=0; i<se.length; i++) {
                se[i] = true;
            }
            if(sensorsEnabled!=null) {
                for(int i=0; i<se.length && i<sensorsEnabled.length; i++) {
                    se[i] =sensorsEnabled[i];
                }
            }
            this.sensorsEnabled = se;
        } else {
            // photo sensors may not be fully initialized -> use given data 
            if(sensorsEnabled!=null) {
                // Stored as given; initPhotoSensors resizes it to the sensor count later.
                boolean[] se = new boolean[sensorsEnabled.length];
                System.arraycopy(sensorsEnabled,0,se,0,se.length);
                this.sensorsEnabled = se;
            } else {
                this.sensorsEnabled = null;
            }
        }
    }
    /**
     * get number of retries when opening the shutter
     * @return number of retries
     */
    public int getOpenRetryCount() {
        return openRetryCount;
    }

    /**
     * set number of retries when opening the shutter
     * @param openRetryCount new number of retries (1..10)
     */
    public void setOpenRetryCount(int openRetryCount) {
        // A count of 0 would skip the attempt loop entirely.
        if(openRetryCount<1 || openRetryCount>10) {
            throw new IllegalArgumentException("inv retry count "+openRetryCount);
        }
        this.openRetryCount = openRetryCount;
    }

    /**
     * get delay time in ms between opening retries
     * @return delay time in ms
     */
    public int getOpenRetryDelay() {
        return openRetryDelay;
    }

    /**
     * set delay time in ms between opening retries
     * @param openRetryDelay new delay time in ms
     */
    public void setOpenRetryDelay(int openRetryDelay) {
        if(openRetryDelay<0) {
            throw new IllegalArgumentException("inv retry delay "+openRetryDelay);
        }
        this.openRetryDelay = openRetryDelay;
    }

    /**
     * get number of retries when closing the shutter
     * @return number of retries
     */
    public int getCloseRetryCount() {
        return closeRetryCount;
    }

    /**
     * set number of retries when closing the shutter
     * @param closeRetryCount new number of retries (1..10)
     */
    public void setCloseRetryCount(int closeRetryCount) {
        if(closeRetryCount<1 || closeRetryCount>10) {
            throw new IllegalArgumentException("inv retry count "+closeRetryCount);
        }
        this.closeRetryCount = closeRetryCount;
    }

    /**
     * get delay time in ms between closing retries
     * @return delay time in ms
     */
    public int getCloseRetryDelay() {
        return closeRetryDelay;
    }

    /**
     * set delay time in ms between closing retries
     * @param closeRetryDelay new delay time in ms
     */
    public void setCloseRetryDelay(int closeRetryDelay) {
        if(closeRetryDelay<0) {
            throw new IllegalArgumentException("inv retry delay "+closeRetryDelay);
        }
        this.closeRetryDelay = closeRetryDelay;
    }

    /**
     * sents some information about the state of the object to string
     */
    @Override
    public String toString() {
        return "CrsShutter[ready="+ready+",pos="+currentPosition+"]";
    }
    
    //=============================================================================
    // inner classes 
    //=============================================================================

    /**
     * Comparator used by Collections.sort() to get the ports in the right order.
     */
    private static class PortComparator implements Comparator<ISelPort> {
        public int compare(ISelPort i1, ISelPort i2) {
            // Plain String order, so a name ending in 10 sorts before one ending in 2.
            return i1.getLogicalPortName().compareTo(i2.getLogicalPortName());
        }
    }

    //=============================================================================
    // inner classes for event handling
    //=============================================================================

    /**
     * Handler used by each photo sensor to notify state changes.
     */
    private class PhotoSensorListener implements IPortChangedListener {
        
        private final int indx;
        
        public PhotoSensorListener(int indx) {
            this.indx = indx;
        }
        
        @Override
        public void portStatusChanged(IPortStatus status) {
            DigitalIOStatus iostatus = (DigitalIOStatus) status;
            // Stores the new level, then re-evaluates the tray; an event fires only if the blocked
            // state changed.
            sensorStates[indx] = iostatus.isHigh();
            isIoTrayBlocked(); // fires event
        }
    }
    
    /**
     * Handler used by shutter to notify state changes.
     */
    private class ShutterListener implements IPortChangedListener {
        
        @Override
        public void portStatusChanged(IPortStatus status) {
            ShutterStatus iostatus = (ShutterStatus) status;
            // Updates the cached position that getPosition returns, then notifies listeners.
            currentPosition = iostatus.getShutterPosition();
            fireStatusEvent();
        }
    }
    
    //=============================================================================
    // methods for the shutter listener notification
    //=============================================================================
    
    private final ArrayList<IShutterEventListener> listeners = new ArrayList<>(5);
    
    /**
     * add a listener which is informed when status changes
     * @param listener listener to be added
     */
    public synchronized void addShutterListener(IShutterEventListener listener) {
        // Duplicates are ignored, so each listener gets one call per event.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * remove a listener which is informed when status changes
     * @param listener listener to be removed
     */
    public synchronized void removeShutterListener(IShutterEventListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove((IShutterEventListener)listener);
        }
    }
    
    /**
     * fire a status change event to all listeners
     */
    private void fireStatusEvent() {
        // build String for photo sensor states
        String sPhoteSensorStates = "";
        for (int i = 0; i < sensorStates.length; i++)
        {
            sPhoteSensorStates += "" + (i + 1) + "=" + sensorStates[i] + ", ";
        }

        if( logger.isLoggable(Level.FINE) )
        {
            logger.fine("shutter status change: position = " + this.currentPosition +
                    " photosensors[] = " + sPhoteSensorStates + ".");
        }
        ArrayList<IShutterEventListener> ll;
        // Listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners while the loop runs.
        synchronized(this) {
            if(listeners.isEmpty()) return;
            // minimize synchronization time
            ll = (ArrayList<IShutterEventListener>) listeners.clone();
        }
        // The event carries the last stored tray state, not a fresh sensor read.
        ShutterEvent event = new ShutterEvent(this,theShutter.getLogicalPortName(),this.currentPosition,trayBlocked);
        for(IShutterEventListener li : ll) {
            li.processEvent(event);
        }
    }

}
