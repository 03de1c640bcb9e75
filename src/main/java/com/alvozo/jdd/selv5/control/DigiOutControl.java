/*
 * Drives every digital output port that the SEL device lists under one logical name as a single
 * switch. The constructor tries to get a CscW32Handler. When one is found (cPort non-null), each
 * switch or read call goes to it by logical name; otherwise calls loop over the sorted port array
 * built in setDeviceReady. Every public call only logs and does nothing until isDeviceReady() is
 * true, so setDeviceReady must have run first. Per-port levels live in digiOutStates, written both
 * by the switching loops and by port event listeners, while currentStatus holds the last combined
 * level.
 */
package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.cscw.AsyncOpenThread;
import com.alvozo.jdd.selv5.cscw.CscW32Handler;
import com.alvozo.jdd.selv5.data.DigitalIOStatus;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelPort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Switches all digital outputs of one logical name together;
 * different states on different ports are not supported.
 */
public class DigiOutControl extends ASelControl implements IDigiOutControl {
    
    private String logicalName;
    /**
     * Ports sorted by logical port name; null until setDeviceReady first runs, and never rebuilt
     * after that.
     */
    private IDigitalOutput[] digiOuts = null;  
    /**
     * Last known level of each port, indexed like digiOuts; listener callbacks write it as well as
     * caller threads, hence volatile.
     */
    private volatile boolean[] digiOutStates = null;
    /**
     * Combined level after the last switch or read; on the port path only the loops set it, so
     * with an empty digiOuts it keeps its old value.
     */
    private boolean currentStatus = false;
    
    public DigiOutControl(ISel owner, String logOrigin, String logiName) {
        super((SelWrapper) owner,logOrigin,"DigiOutCntrl",null);
        logicalName = logiName;
        // use CscW32Handler port access if available, otherwise fall back to SEL access
        if (device != null)
        {
            // A failed native library load (ExceptionInInitializerError or NoClassDefFoundError)
            // or any exception leaves cPort null, so the class falls back to SEL port access
            // instead of failing construction.
            try
            {
                cPort = CscW32Handler.getInstance();
                if (cPort != null)
                {
                    // Started only when the handler lookup returned an instance.
                    new AsyncOpenThread().execute();
                }
            }
            catch (ExceptionInInitializerError initEx)
            {
                 // can not initialize jniwrap.dll!
                 cPort = null;
                 logger.fine("Can not initialize jniwrap.dll!");
            }
            catch (NoClassDefFoundError noClass)
            {
                 // can not initialize jniwrap.dll!
                 cPort = null;
                 logger.fine("Can not initialize jniwrap.dll!");
            }
            catch (Exception ioEx)
            {
                 cPort = null;
            }
        }
        logger.finer("DigiOutControl is using "+(cPort ==null?"SEV5-JDD":"CSCWSEL.Dll"));
    }

    @Override
    public boolean isHigh() throws JddIoException
    {
        // Starts false, so a device that is not ready reads as low and also resets currentStatus
        // to low.
        boolean cumStatus = false;
        if( isDeviceReady() )
        {

            if (cPort != null)
            {
                cumStatus = cPort.getDigiIoStatus(logicalName);
            }
            else
            {
                for (int i = 0; i < digiOuts.length; i++)
                {
                    digiOutStates[i] = digiOuts[i].isHigh();
                    // Logical OR over all ports: states {false, true} give true, and only all-low
                    // ports give false.
                    cumStatus |= digiOutStates[i];

                }
            }
        }
        else
        {
            logger.fine("DigiOut: " + logicalName + " not ready!");
        }
        currentStatus = cumStatus;
        return currentStatus;
    }

    @Override
    public void setHigh() throws JddIoException
    {
        // On the port path a JddIoException from one port ends the loop, leaving earlier ports
        // high and later ones unchanged.
        if( isDeviceReady() )
        {
            if (cPort != null)
            {
                cPort.switchDigitalOutput(logicalName, true);
                currentStatus = true;
            }
            else
            {
                for (int i = 0; i < digiOuts.length; i++)
                {
                    digiOuts[i].setHigh();
                    digiOutStates[i] = true;
                    currentStatus = true;
                }
            }
        }
        else
        {
            logger.fine("DigiOut: " + logicalName + " not ready!");
        }
    }

    /**
     * The delay is passed only to SEL ports; the handler path switches at once without it.
     */
    @Override
    public void setHigh(int delay) throws JddIoException
    {
        if( isDeviceReady() )
        {
            if (cPort != null)
            {
                cPort.switchDigitalOutput(logicalName, true);
                currentStatus = true;
            }
            else
            {
                for (int i = 0; i < digiOuts.length; i++)
                {
                    digiOuts[i].setHigh(delay);
                    digiOutStates[i] = true;
                    currentStatus = true;
                }
           }
        }
        else
        {
            logger.fine("DigiOut: " + logicalName + " not ready!");
        }
    }

    @Override
    public void setLow() throws JddIoException
    {
        if( isDeviceReady() )
        {
            if (cPort != null)
            {
                cPort.switchDigitalOutput(logicalName, false);
                currentStatus = false;
            }
            else
            {
                for (int i = 0; i < digiOuts.length; i++)
                {
                    digiOuts[i].setLow();
                    digiOutStates[i] = false;
                    currentStatus = false;
                }
            }
        }
        else
        {
            logger.fine("DigiOut: " + logicalName + " not ready!");
        }
    }

    /**
     * As in setHigh(int), the delay reaches only SEL ports, not the handler.
     */
    @Override
    public void setLow(int delay) throws JddIoException
    {
        if( isDeviceReady() )
        {
            if (cPort != null)
            {
                cPort.switchDigitalOutput(logicalName, false);
                currentStatus = false;
            }
            else
            {
                for (int i = 0; i < digiOuts.length; i++)
                {
                    digiOuts[i].setLow(delay);
                    digiOutStates[i] = false;
                    currentStatus = false;
                }
            }
        }
        else
        {
            logger.fine("DigiOut: " + logicalName + " not ready!");
        }
    }

    /**
     * The handler receives freq*10, while SEL ports get equal high and low times of 500/freq with
     * repetition 0, e.g. freq 2 gives 250 and 250. On the port path a freq of 0 throws
     * ArithmeticException from the integer division.
     */
    @Override
    public void toggle(int freq) throws JddIoException
    {
        if( isDeviceReady() )
        {
            if (cPort != null)
            {
                cPort.switchDigitalOutput(logicalName, freq*10);
                // A toggling output counts as high for currentStatus.
                currentStatus = true;
            }
            else
            {
                for (int i = 0; i < digiOuts.length; i++)
                {
                    digiOuts[i].toggle(500 / freq, 500 / freq, 0);
                    digiOutStates[i] = true;
                    currentStatus = true;
                }
            }
        }
        else
        {
            logger.fine("DigiOut: " + logicalName + " not ready!");
        }
    }

    /**
     * All three timing values are forwarded unchanged on both paths, and every port is then
     * recorded as high.
     */
    @Override
    public void toggle(int highTime, int lowTime, int repetition) throws JddIoException
    {
        if( isDeviceReady() )
        {
            if (cPort != null)
            {
                cPort.switchDigitalOutput(logicalName, highTime, lowTime, repetition);
                currentStatus = true;
            }
            else
            {
                for (int i = 0; i < digiOuts.length; i++)
                {
                    digiOuts[i].toggle(highTime, lowTime, repetition);
                    digiOutStates[i] = true;
                    currentStatus = true;
                }
            }
        }
        else
        {
            logger.fine("DigiOut: " + logicalName + " not ready!");
        }
    }

    /**
     * Keeps only DIGITAL_OUTPUT ports registered under logicalName; ports of any other class are
     * logged and skipped.
     */
    @Override    
    protected boolean setDeviceReady() {
        logger.finer("setDeviceReady() entry");
        ArrayList<IDigitalOutput> outputs = new ArrayList<>(10);
        
        List<ISelPort> portList = device.getPorts(logicalName);
        for(ISelPort port : portList) {
            switch(port.getPortClass()) {
                case DIGITAL_OUTPUT:
                    outputs.add((IDigitalOutput)port);
                    break;
                default:
                    logger.warning("currently ignored: "+port.getLogicalPortName());
                    break;
            }
        }
        // The array and its listeners are created only on the first call, so repeated readiness
        // checks do not register duplicate listeners.
        if(digiOuts==null) {
            initDigiOuts(outputs);
        }
        // With a handler the control is ready even if no SEL ports were found; without one it
        // needs at least one port.
        ready = digiOuts.length>0 || cPort!=null;
        // Initial levels are read only on the SEL path; an I/O error on any port leaves the
        // control not ready.
        if(ready && cPort==null) {
            try {
                // initialize status variables
                for (int i=0; i<digiOuts.length; i++) {
                    digiOutStates[i] = digiOuts[i].isHigh();
                }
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
    
    /**
     * Sorting by name fixes each port's index, which its DigiOutListener then uses to write into
     * digiOutStates.
     */
    private void initDigiOuts(ArrayList<IDigitalOutput> outputs) {
        Collections.sort(outputs,new PortComparator());
        digiOuts = outputs.toArray(new IDigitalOutput[outputs.size()]);
        digiOutStates = new boolean[digiOuts.length];
        for(int i=0; i<digiOuts.length; i++) {
            digiOuts[i].addEventListener(new DigiOutListener(i));
        }
        digiOutStates = new boolean[digiOuts.length];
    }
    
    //=============================================================================
    // inner classes 
    //=============================================================================

    /**
     * Comparator used by Collections.sort() to get the ports in the right order.
     */
    private static class PortComparator implements Comparator<ISelPort> {
        /**
         * Plain String comparison, so names order character by character: "OUT10" sorts before
         * "OUT2".
         */
        @Override
        public int compare(ISelPort i1, ISelPort i2) {
            return i1.getLogicalPortName().compareTo(i2.getLogicalPortName());
        }
    }

    //=============================================================================
    // inner classes for event handling
    //=============================================================================

    /**
     * Handler used by each digital output to notify state changes.
     */
    private class DigiOutListener implements IPortChangedListener {
        
        /**
         * Position in digiOutStates that this listener updates.
         */
        private final int indx;
        
        public DigiOutListener(int indx) {
            this.indx = indx;
        }
        
        @Override
        public void portStatusChanged(IPortStatus status) {
            // Expects a DigitalIOStatus and updates only the one port's entry; currentStatus is
            // left unchanged.
            DigitalIOStatus iostatus = (DigitalIOStatus) status;
            digiOutStates[indx] = iostatus.isHigh();
        }
    }
}
