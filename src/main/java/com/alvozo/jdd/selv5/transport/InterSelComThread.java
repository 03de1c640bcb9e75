/*
 * Keeps this object registered as a listener on ports found through SelWrapper and acts on the
 * events those ports report. Each pass of run() registers the listeners, blocks in waitForWork()
 * until setReady() or shutdown() calls notifyAll, then unregisters them; after shutdown() run()
 * ends. The registration code writes port references into fields, and the event handlers read
 * them. Input events are dispatched by logical port name: a low power signal from a SEL_PS shuts
 * the system down, the LCD light input drives the LCD outputs, the speaker button beeps and raises
 * the volume, and a head-lock input publishes an unlock request.
 */
package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.JddFactory;
import com.alvozo.jdd.data.EIntercommMessage;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.DigitalIOStatus;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.interfaces.IAudio;
import com.alvozo.jdd.selv5.interfaces.IBoardInterface;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.interfaces.ISystem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InterSelComThread extends Thread implements IPortChangedListener
{

    private final Logger logger;

    /**
     * Volatile because run() reads it in its loop test without the lock that setReady() and
     * shutdown() hold when they write it.
     */
    private volatile boolean running = true;
    /**
     * Only the run() thread reads or writes this flag.
     */
    private boolean listenerStarted = false;
    /**
     * Wall-clock milliseconds of the last speaker event; a new event within 3000 ms of it raises
     * the volume.
     */
    private volatile long lastAudioChangeTime = 0;

    /**
     * Logical names of the head-lock inputs; handleInputEvent matches the same strings literally,
     * so a name changed here must also change there.
     */
    private static final String[] HEADLOCK_REQUESTS = { "HEADLOCK_REQ1", "HEADLOCK_REQ2" };
    private final SelWrapper sel;
    /**
     * Null until the first addCrsListeners(); after that it holds only the configured audio ports,
     * and the first of them beeps.
     */
    private List<ISelPort> audioPortList;
    private ISystem power;
    private IDigitalInput inLcdLed;
    /**
     * Set only in addCrsListeners() and never looked up again on removal, so removeCrsListeners()
     * unregisters from the last port stored here.
     */
    private IDigitalInput onOffStatus;
    private IDigitalInput inSpeakerButton;
    private IDigitalOutput outLcdLed;
    private IDigitalOutput outLcdAlwaysOn;
    private IDigitalOutput outLcdOneTimeOn;
    private List<IBoardInterface> boards;

    public InterSelComThread(SelWrapper selWrapper, Logger logger)
    {
        super("InterSelComThread: ");
        this.logger = logger;
        sel = selWrapper;
    }

    // Called by run(). Waits until woken by setReady() or shutdown().
    private synchronized void waitForWork()
    {
        logger.fine("InterSelComThread waiting for SEL ready");
        try
        {
            // Waits only while running is still set, so a shutdown() that came before the wait is
            // not lost. Any notifyAll, spurious wakeup or interrupt ends the wait, and run() then
            // removes the listeners.
            if(running)
            {
                wait();
            }
        }
        catch(InterruptedException ie)
        {
        }

    }

    // Wakes up the thread
    public synchronized void setReady()
    {
        logger.fine("setReady() entry.");
        // Setting running lets the pass woken here continue to another pass, which registers every
        // listener again and refreshes the cached ports.
        running = true;
        notifyAll();
    }

    // Wakes up the thread and lets it terminate
    public synchronized void shutdown()
    {
        logger.fine("Event delivery thread shutdown() entry.");
        // Cleared before notifyAll so the woken run() unregisters its listeners once more and then
        // leaves its loop.
        running = false;
        notifyAll();
    }

    @Override
    public void run()
    {

        // Each pass adds the listeners (listenerStarted is cleared once they are removed), blocks
        // until woken, then removes them. After shutdown() the loop exits; after setReady() it adds
        // them again and waits.
        while(running)
        {
            // Any exception in a pass is dropped and the loop test runs again; if registering
            // threw, listenerStarted stays false and the next pass registers again.
            try
            {
                logger.log(Level.FINE, "InterSelComThread.running");
                if(DbgOut.dbgFlag)
                {
                    System.out.println("InterSelComThread.running");
                }
                // Rechecking running skips registering when shutdown() came after the loop test;
                // waitForWork() then returns at once.
                if(running && !listenerStarted)
                {
                    addCrsListeners();
                    listenerStarted = true;
                }
                logger.log(Level.FINE, "InterSelComThread is active! WaitforShutDown()");
                waitForWork();
                if(DbgOut.dbgFlag)
                {
                    System.out.println("InterSelComThread.wokeUp!");
                }
                logger.log(Level.FINE, "InterSelComThread.wokeUp! (shutDown)");
                // Runs after every wake-up, whichever call caused it, so each setReady() leads to
                // a fresh lookup and registration of all ports on the next pass.
                removeCrsListeners();
                listenerStarted = false;
            }
            catch(Exception ex)
            {
            }

        }
        logger.fine("Event delivery thread terminated.");
    }

    /**
     * Looks each port up again instead of using the cached fields, and stores the ports it finds
     * back into those fields; audio and board ports are skipped because no listener is added to
     * them.
     */
    private void removeCrsListeners()
    {
        // getPorts must return a list, possibly empty, because isEmpty() is called on it directly;
        // an empty list means the port is absent.
        List<ISelPort> portList = sel.getPorts(ESelPortClass.SYSTEM);
        if(!portList.isEmpty())
        {
            power = (ISystem) portList.get(0);
            if(power != null)
            {
                power.removeEventListener(this);
            }
        }
        portList = sel.getPorts("SPEAKER_STATUS");
        if(!portList.isEmpty())
        {
            inSpeakerButton = (IDigitalInput) portList.get(0);
            if(inSpeakerButton != null)
            {
                inSpeakerButton.removeEventListener(this);
            }
        }
        // The head-lock ports are not cached, so they are looked up here only to unregister.
        for(String headLockRequest : HEADLOCK_REQUESTS)
        {
            portList = sel.getPorts(headLockRequest);
            if(!portList.isEmpty())
            {
                portList.get(0).removeEventListener(this);
            }
        }
        portList = sel.getPorts("SET_LCD_LIGHT_STATUS");
        if(!portList.isEmpty())
        {
            outLcdLed = (IDigitalOutput) portList.get(0);
            if(outLcdLed != null)
            {
                outLcdLed.removeEventListener(this);
            }
        }
        portList = sel.getPorts("LCD_ONE_TIME_ON");
        if(!portList.isEmpty())
        {
            outLcdOneTimeOn = (IDigitalOutput) portList.get(0);
            if(outLcdOneTimeOn != null)
            {
                outLcdOneTimeOn.removeEventListener(this);
            }
        }
        portList = sel.getPorts("LCD_ALWAYS_ON");
        if(!portList.isEmpty())
        {
            outLcdAlwaysOn = (IDigitalOutput) portList.get(0);
            if(outLcdAlwaysOn != null)
            {
                outLcdAlwaysOn.removeEventListener(this);
            }
        }
        portList = sel.getPorts("LCD_LIGHT_STATUS");
        if(!portList.isEmpty())
        {
            inLcdLed = (IDigitalInput) portList.get(0);
            if(inLcdLed != null)
            {
                inLcdLed.removeEventListener(this);
            }
        }
        if(onOffStatus != null)
        {
            onOffStatus.removeEventListener(this);
        }
    }

    /**
     * Looks up the ports by class or logical name, stores them in the fields, and registers this
     * object on the system, on/off, speaker, head-lock and LCD light inputs and on the three LCD
     * output ports.
     */
    private void addCrsListeners()
    {
        logger.log(Level.FINE, "InterSelComThread.addCrsListener() IN");
        audioPortList = sel.getPorts(ESelPortClass.AUDIO);

        // Iterates a copy so that removing unconfigured ports from audioPortList does not modify
        // the list being iterated.
        List<ISelPort> tmpPortList = new ArrayList<ISelPort>();
        tmpPortList.addAll(audioPortList);
        if(!audioPortList.isEmpty())
        {
            for(ISelPort port : tmpPortList)
            {
                IAudio audioX = (IAudio) port;
                if(!audioX.isConfigured())
                {
                    audioPortList.remove(audioX);
                }
            }
        }

        logger.log(Level.FINEST, "InterSelComThread.addCrsListener() AudioPorts = " + audioPortList.size());

        List<ISelPort> portList = sel.getPorts(ESelPortClass.SYSTEM);

        logger.log(Level.FINEST, "InterSelComThread.addCrsListener() SystemPorts = " + portList.size());

        if(!portList.isEmpty())
        {
            power = (ISystem) portList.get(0);
            if(power != null)
            {
                power.addEventListener(this);
            }
        }

        portList = sel.getPorts(ESelPortClass.BOARD_INTERFACE);

        logger.log(Level.FINEST, "InterSelComThread.addCrsListener() BoardPorts = " + portList.size());

        // boards is replaced only when board ports exist; otherwise it keeps the list from an
        // earlier pass, or null.
        if(!portList.isEmpty())
        {
            boards = new ArrayList<IBoardInterface>();
            for(ISelPort boardPort : portList)
            {
                IBoardInterface iB = (IBoardInterface) boardPort;
                boards.add(iB);
            }
        }

        // SPECIAL FOR on/off signal, so VM can be shut down if power is cut off
        portList = sel.getPorts("ON_OFF_STATUS");

        logger.log(Level.FINEST, "InterSelComThread.addCrsListener() DigiInPorts ON_OFF_BUTTON " + portList.size());

        if(!portList.isEmpty())
        {
            // The cast assumes the port is an IDigitalInput; a ClassCastException here ends the
            // pass and is dropped in run().
            onOffStatus = (IDigitalInput) portList.get(0);
            onOffStatus.addEventListener(this);
        }

        portList = sel.getPorts("SPEAKER_STATUS");

        logger.log(Level.FINEST, "InterSelComThread.addCrsListener() DigiInPorts SPEAKER_BUTTON " + portList.size());

        if(!portList.isEmpty())
        {
            inSpeakerButton = (IDigitalInput) portList.get(0);
            inSpeakerButton.addEventListener(this);
        }

        // The head-unlock request inputs, handled in handleInputEvent
        for(String headLockRequest : HEADLOCK_REQUESTS)
        {
            portList = sel.getPorts(headLockRequest);
            if(!portList.isEmpty())
            {
                ((IDigitalInput) portList.get(0)).addEventListener(this);
            }
        }

        portList = sel.getPorts("LCD_LIGHT_STATUS");

        logger.log(Level.FINEST, "InterSelComThread.addCrsListener() DigiInPorts LCD_LIGHT_BUTTON " + portList.size());

        if(!portList.isEmpty())
        {
            inLcdLed = (IDigitalInput) portList.get(0);
            try
            {
                // On the first pass outLcdAlwaysOn and outLcdLed are still null, so this block
                // syncs the LCD output only on later passes, using ports stored by an earlier pass
                // or by removeCrsListeners().
                if(outLcdAlwaysOn != null)
                {
                    if(outLcdAlwaysOn.isHigh())
                    {
                        if(outLcdLed != null)
                        {
                            outLcdLed.setHigh();
                        }
                    }
                    else
                    {
                        if(outLcdLed != null)
                        {
                            outLcdLed.setLow();
                        }
                    }
                }
                // This call sits inside the same try, so a JddIoException while syncing the
                // outputs also skips registering on the LCD light input.
                inLcdLed.addEventListener(this);
            }
            catch(JddIoException ioEx)
            {
            }
        }

        portList = sel.getPorts("SET_LCD_LIGHT_STATUS");

        logger.log(Level.FINEST, "InterSelComThread.addCrsListener() DigiOutPorts SET_LCD_LIGHT " + portList.size());

        if(!portList.isEmpty())
        {
            outLcdLed = (IDigitalOutput) portList.get(0);
            outLcdLed.addEventListener(this);
            try
            {
                // Driven low first; the LCD_ALWAYS_ON block below then copies that port's level,
                // so SET_LCD_LIGHT_STATUS ends high only if LCD_ALWAYS_ON exists and reads high.
                outLcdLed.setLow();
            }
            catch(JddIoException e)
            {
            }
        }

        portList = sel.getPorts("LCD_ONE_TIME_ON");

        logger.log(Level.FINEST, "InterSelComThread.addCrsListener() DigiOutPorts LCD_ONE_TIME_ON " + portList.size());

        if(!portList.isEmpty())
        {
            outLcdOneTimeOn = (IDigitalOutput) portList.get(0);
            outLcdOneTimeOn.addEventListener(this);
        }

        portList = sel.getPorts("LCD_ALWAYS_ON");

        logger.log(Level.FINEST, "InterSelComThread.addCrsListener() DigiOutPorts LCD_ALWAYS_ON " + portList.size());

        if(!portList.isEmpty())
        {
            outLcdAlwaysOn = (IDigitalOutput) portList.get(0);
            outLcdAlwaysOn.addEventListener(this);
            try
            {
                if(outLcdLed != null)
                {
                    if(outLcdAlwaysOn.isHigh())
                    {
                        outLcdLed.setHigh();
                    }
                    else
                    {
                        outLcdLed.setLow();
                    }
                }
            }
            catch(JddIoException ioEx)
            {
            }
        }

        logger.log(Level.FINE, "InterSelComThread.addCrsListener() OUT");
    }

    /**
     * This method is called if the status of the port has
     * changed.
     *
     * @param portStatus IPortStatus
     */
    @Override
    public void portStatusChanged(IPortStatus portStatus)
    {
        // Both digital classes are cast to DigitalIOStatus, and other port classes are ignored;
        // any exception from the handlers, including a failed cast, is logged as a warning instead
        // of reaching the caller.
        try
        {
            switch(portStatus.getPortClass())
            {
                case DIGITAL_INPUT:
                    handleInputEvent((DigitalIOStatus) portStatus);
                    break;
                case DIGITAL_OUTPUT:
                    handleOutputEvent((DigitalIOStatus) portStatus);
                    break;
                default:
                    break;
            }
        }
        catch(Exception jddEx)
        {
            logger.log(Level.WARNING, "InterSelComThread: Exception during portStatusChanged!", jddEx);
        }
    }

    /**
     * Only logs; no output event changes any state.
     */
    private void handleOutputEvent(DigitalIOStatus status)
    {
        logger.finest("InterSelComThread: OutpEvent from " + status.getLogicalPortName() + "; Status: " + ((status.isHigh()) ? "high" : "low"));
    }

    private void handleInputEvent(DigitalIOStatus status)
    {
        logger.finer("InterSelComThread: InputEvent from " + status.getLogicalPortName() + "; Status: " + ((status.isHigh()) ? "high" : "low"));
        // A JddIoException from a port call is dropped here; other exceptions reach
        // portStatusChanged and are logged.
        try
        {
            // Switching on a null name throws NullPointerException, which portStatusChanged logs.
            switch(status.getLogicalPortName())
            {
                case "ON_OFF_STATUS":
                    // Acts only for a SEL_PS and only when the input reads low; with no system
                    // port cached, nothing happens.
                    if(status.getSelType() == ESelType.SEL_PS)
                    {
                        if(!status.isHigh())
                        {
                            // power off signal set
                            if(power != null)
                            {
                                power.cancelReboot();
                                power.shutDownSystem(10000L);
                                sel.closeUsbPipes();
                            }

                        }
                    }

                    break;
                case "LCD_LIGHT_STATUS":
                    // The input level is copied to both LCD_ALWAYS_ON and SET_LCD_LIGHT_STATUS;
                    // for example, a low input turns both outputs low.
                    if(status.isHigh())
                    {
                        if(outLcdAlwaysOn != null)
                        {
                            outLcdAlwaysOn.setHigh();
                        }
                        if(outLcdLed != null)
                        {
                            outLcdLed.setHigh();
                        }
                    }
                    else
                    {
                        if(outLcdAlwaysOn != null)
                        {
                            outLcdAlwaysOn.setLow();
                        }
                        if(outLcdLed != null)
                        {
                            outLcdLed.setLow();
                        }
                    }
                    break;
                // Every event from this input, high or low, counts as one press.
                case "SPEAKER_STATUS":
                    increaseAudioVolume();
                    break;
                case "HEADLOCK_REQ1":
                case "HEADLOCK_REQ2":
                    // Both head-lock inputs publish the same unlock request, passing this
                    // SelWrapper and a null third argument.
                    JddFactory.getJddIntercommunicator().publishMessage(sel, EIntercommMessage.UNLOCK_HEAD_REQUEST, null);
                    break;
                default:
                    break;
            }
        }
        catch(JddIoException ioEx)
        {

        }
    }

    /**
     * With no configured audio port nothing happens, not even the beep.
     */
    private void increaseAudioVolume()
    {
        if(audioPortList != null && !audioPortList.isEmpty())
        {
            IAudio audioDefault = (IAudio) audioPortList.get(0);
            try
            {
                long tm = new Date().getTime();
                // Only a press within 3000 ms of the previous one raises the volume: starting from
                // 0, a press at 10000 ms only beeps, and a second press at 11500 ms gives 11500 <
                // 13000, so every configured port gains 10.
                if(tm < lastAudioChangeTime + 3000)
                {
                    for(ISelPort port : audioPortList)
                    {
                        IAudio audioX = (IAudio) port;
                        audioX.increaseVolumeSpeaker(10);
                    }
                }
                audioDefault.beep(648, 40, 0, 1);
                // Recorded after the beep on every press, so presses that each come under 3000 ms
                // after the last keep raising the volume; a JddIoException before this line leaves
                // the time unchanged.
                lastAudioChangeTime = tm;
            }
            catch(JddIoException ioEx)
            {
            }
        }
    }

}
