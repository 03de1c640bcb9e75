/*
 * Drives one shutter port of a SelV5 sub-device by sending numbered requests through the SubSel
 * and reading booleans or position codes from the responses. initializeStatus picks the shutter
 * type and logical name from the board EEPROM mechanic family, or, for cable-coded boards, from
 * tags in the sub-device name. Every position code, whether it comes from an event or from a
 * getPosition reply, passes through convertShutterPosition, which stores it in shutterPos and
 * wakes threads waiting on eventSync. open, close and shutterTest send a command and then block in
 * waitForNewShutterEvent until that shared position matches their target or time runs out. While
 * shutterTestActive is set, event handling stops queuing status events and only records movement.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.eeprom.IWnEeprom;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.EShutterPosition;
import com.alvozo.jdd.selv5.data.EShutterType;
import com.alvozo.jdd.selv5.data.ShutterStatus;
import com.alvozo.jdd.selv5.interfaces.ISelBoard;
import com.alvozo.jdd.selv5.interfaces.IShutter;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Implementation of the SelV5 shutter class.
 */
public class Shutter extends SelPort implements IShutter
{
    /**
     * Family codes compared against the EEPROM mechanic release in initializeStatus; a family with
     * no matching constant falls to the default branch and yields UNKNOWN.
     */
    private static final int TYPE_CRS = 1;
    private static final int TYPE_TERMINAL_A = 2;
    private static final int TYPE_TERMINAL_B = 3;
    private static final int TYPE_TERMINAL_AB = 4;
    private static final int TYPE_ATS_1 = 5;
    private static final int TYPE_ATS_2 = 6;

    private static final int TYPE_CABLE_CODED = 8;

    private static final int TYPE_SHEET_TRANSPORT = 9;
    private static final int TYPE_COIN_TRANSPORT = 10;

    /**
     * Stays UNKNOWN until initializeStatus runs; close and shutterTest read it to choose LOCKED
     * instead of CLOSED as the end position for CRS shutters.
     */
    private EShutterType shutterType = EShutterType.UNKNOWN;
    /**
     * Last known position, written only inside convertShutterPosition while holding eventSync, so
     * waiters on eventSync see each change; being volatile, it can also be read outside the lock
     * for results and logging.
     */
    private volatile EShutterPosition shutterPos = EShutterPosition.NOT_INITIALIZED;

    /**
     * True only while shutterTest is waiting for its command to finish; processEventMessage then
     * suppresses status events, and shutterHasMoved records whether an intermediate position was
     * reported.
     */
    private volatile boolean shutterTestActive = false;
    private volatile boolean shutterHasMoved = false;
    /**
     * Monitor shared by convertShutterPosition, which calls notifyAll, and waitForNewShutterEvent,
     * which waits on it.
     */
    private Object eventSync = new Object();

    public Shutter(SubSel subSel, int objectId)
    {
        super(subSel, 8, objectId, ESelPortClass.SHUTTER);
        logicalPortName = "SHUTTER_" + objectId;
        selPortType = ESelPortType.SHUTTER_CONTROL;
    }

    @Override
    protected void initializeStatus() throws JddIoException
    {
        ISelBoard board = subSel.getBoard();
        IWnEeprom eeProm = (IWnEeprom) board.getBoardContents();

        setConnectionState(true);

        // For family TERMINAL_AB, object 1 becomes TERMINAL_A and object 2 TERMINAL_B, while any
        // other object id keeps the type it already had (UNKNOWN after construction) but still
        // gets the AB name.
        switch (eeProm.getMechanicRelease().getFamily()) {
        case TYPE_CRS:
            shutterType = EShutterType.CRS;
            logicalPortName = "SHUTTER_CRS_" + objectId;
            break;

        case TYPE_TERMINAL_A:
            shutterType = EShutterType.TERMINAL_A;
            logicalPortName = "SHUTTER_TERMINAL_A_" + objectId;
            break;

        case TYPE_TERMINAL_B:
            shutterType = EShutterType.TERMINAL_B;
            logicalPortName = "SHUTTER_TERMINAL_B_" + objectId;
            break;

        case TYPE_TERMINAL_AB:
            /*
             * ID 1 = Terminal A, ID 2 = Terminal B
             */
            if (objectId == 1) {
                shutterType = EShutterType.TERMINAL_A;
            } else if (objectId == 2) {
                shutterType = EShutterType.TERMINAL_B;
            }
            logicalPortName = "SHUTTER_TERMINAL_AB_" + objectId;
            break;

        // Both ATS families map the same way: object 1 is ATS_OUT and object 2 is ATS_IN; other
        // ids leave both the type and the constructor name "SHUTTER_<id>" unchanged.
        case TYPE_ATS_1:
        case TYPE_ATS_2:
            if (objectId == 1) {
                shutterType = EShutterType.ATS_OUT;
                logicalPortName = "SHUTTER_ATS_OUT_" + objectId;
            } else if (objectId == 2) {
                shutterType = EShutterType.ATS_IN;
                logicalPortName = "SHUTTER_ATS_IN_" + objectId;
            }
            break;

        // For this family the type is read from tags in the sub-device name instead of from the
        // EEPROM.
        case TYPE_CABLE_CODED:
            setCableCodedShutterType(subSelName);
            break;

        case TYPE_SHEET_TRANSPORT:
            shutterType = EShutterType.SHEET_TRANSPORT;
            logicalPortName = "SHEET_TRANSPORT_" + objectId;
            break;

        case TYPE_COIN_TRANSPORT:
            shutterType = EShutterType.COIN_TRANSPORT;
            logicalPortName = "COIN_TRANSPORT_" + objectId;
            break;

        default:
            shutterType = EShutterType.UNKNOWN;
            logicalPortName = "SHUTTER:UNKNOWN";
            break;
        } // switch

        logger.fine(toString() + ": inited shutterType " + shutterType);
    } // initializeStatus()

    @Override
    protected void processEventMessage(EventMessage event) throws JddIoException
    {
        // Converting the code also updates shutterPos and wakes any waiter, so open, close and
        // shutterTest see event-driven positions even while status events are suppressed.
        EShutterPosition currentPosition = convertShutterPosition(event.readUChar());

        // During a test, only an UNDEFINED position (any code other than 0, 1, 2, 4 or 5, for
        // example 3) marks the shutter as moved; reaching the end position itself does not.
        if (!shutterTestActive) {
            queuePortStatusEvent(new ShutterStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
                    getLogicalPortName(), getPhysicalPortName(), getSubSelName(), shutterType, currentPosition));
        } else {
            /*
             * during the shutter test no status events are queued, only note that the shutter has moved
             */
            if (currentPosition == EShutterPosition.UNDEFINED) {
                shutterHasMoved = true;
            }
        } // if
    } // processEventMessage()

    @Override
    public void refreshStatus() throws JddIoException
    {
        // Queries the device instead of reusing shutterPos; the query itself also updates
        // shutterPos and wakes waiters.
        EShutterPosition currentPosition = getPosition();
        queuePortStatusEvent(new ShutterStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
                getLogicalPortName(), getPhysicalPortName(), getSubSelName(), shutterType, currentPosition));
    }

    public void setEventStatus(boolean enable) throws JddIoException
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setEventStatus(" + enable + ") entry.");
        }

        // Request 0 carries one boolean that switches event reporting on or off; the response is
        // not read.
        Request req = createRequest((byte) 0);
        req.writeBoolean(enable);

        subSel.invoke(req);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setEventStatus() exit.");
        }
    } // setEventStatus()

    /**
     * wait some time for an expected new shutter event that indicates reaching of a specific shutter position
     */
    private boolean waitForNewShutterEvent(EShutterPosition desiredPos, int timeout)
    {
        // Absolute deadline; the loop rechecks both the position and the deadline after every
        // wake-up, because notifyAll fires on any position change, not only the wanted one.
        long timeLimit = System.currentTimeMillis() + timeout;

        synchronized (eventSync) {
            while ((shutterPos != desiredPos) && (timeLimit > System.currentTimeMillis())) {
                try {
                    eventSync.wait(timeout);
                } catch (InterruptedException ie) {
                    // An interrupt ends the wait at once and reports failure.
                    return false;
                }
            }
        }
        // Decides from the stored position, so a position reached just as the deadline passes
        // still counts as success.
        return shutterPos == desiredPos;
    }

    public boolean shutterTest() throws JddIoException
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": shutteTest() entry.");
        }
        int vers = subSel.getModSegId().getVersion();
        // Firmware versions below 1050 skip the test and report success without sending any
        // request.
        if (vers < 1050) {
            logger.fine(toString() + ": shutteTest() not supported by shutter.frm < 1150!");
            return true;
        }

        // End position of the test: CLOSED, or LOCKED for CRS shutters.
        EShutterPosition desiredPos = EShutterPosition.CLOSED;
        ArrayList<Serializable> flightRecParams;

        if (shutterType == EShutterType.CRS) {
            desiredPos = EShutterPosition.LOCKED;
        }

        flightRecParams = new ArrayList<>();
        // Both flags are set before the request is sent, so events produced while the command runs
        // are already treated as test events.
        shutterHasMoved = false;
        shutterTestActive = true;

        try {
            ResponseMessage resp = subSel.invoke(createRequest((byte) 6));
            // Only a positive firmware reply leads to waiting, for up to 1500 ms; the wait's
            // return value is ignored because the outcome is decided from shutterPos below.
            boolean result = resp.readBoolean();
            if (result) {
                waitForNewShutterEvent(desiredPos, 1500);
            }
        } finally {
            // Cleared even when invoke throws, so later events are queued as status events again.
            shutterTestActive = false;
        }

        logger.fine(toString() + ": shutterTest() exit: shutterHasMoved = " + shutterHasMoved + ", position = "
                + shutterPos);

        flightRecParams.add("Shutter.shutterTest()");
        flightRecParams.add("name = " + logicalPortName);
        flightRecParams.add("currentPosition = " + shutterPos);
        flightRecParams.add("hasMoved = " + shutterHasMoved);
        DbgOut.writeFlightRecorder(subSel.getSelV5Wrapper(), logicalPortName, flightRecParams);

        // Success needs both the end position and an UNDEFINED event seen on the way: events 3
        // then 2 on a non-CRS shutter give true, while a single event 2 gives false without
        // closing. If the end position is missed, the shutter is commanded closed and false is
        // returned whatever close() reports.
        if (shutterPos == desiredPos) {
            if (wasUnlocked()) {
                resetWasUnlocked();
            }
            return shutterHasMoved;
        } else {
            close();
            return false;
        }
    } // shutterTest()

    public boolean open() throws JddIoException
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": open() entry.");
        }
        ArrayList<Serializable> flightRecParams = new ArrayList<>();

        // Request 1 asks the shutter to open; the boolean reply says whether the firmware accepted
        // it.
        ResponseMessage resp = subSel.invoke(createRequest((byte) 1));
        boolean result = resp.readBoolean();
        if (result) {
            /*
             * retry up to 3 times in case the shutter needs more time to reach the opened position
             */
            for (int iRetry = 0; iRetry < 3; iRetry++) {
                // Each pass waits up to 2000 ms for OPENED and, if it is not reached, sends
                // request 1 again; after the third pass the last repeat is not waited for in the
                // loop, so the loop can take about 6000 ms plus request time.
                if (waitForNewShutterEvent(EShutterPosition.OPENED, 2000)) {
                    break; // as soon as opened state has been reached
                }
                resp = subSel.invoke(createRequest((byte) 1));
                boolean repeatResult = resp.readBoolean();
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(toString() + ": open().invoke() repeated because position is still " + shutterPos
                            + " return=" + repeatResult);
                }
            }
        }
        // A final poll catches an OPENED state reached without an event; getPosition already
        // stores the polled value in shutterPos.
        if (shutterPos != EShutterPosition.OPENED) {
            shutterPos = getPosition();
        }

        logger.fine(toString() + ": open() exit: result = " + result + ", position = " + shutterPos);
        // The result is true only if the firmware accepted the first request and the shutter is
        // finally OPENED; a rejected first request skips the retries but still polls and records
        // the position.
        if (shutterPos != EShutterPosition.OPENED) {
            result = false;
        }
        flightRecParams.add("Shutter.open()");
        flightRecParams.add("name = " + logicalPortName);
        flightRecParams.add("currentPosition = " + shutterPos);
        flightRecParams.add("return = " + result);
        DbgOut.writeFlightRecorder(subSel.getSelV5Wrapper(), logicalPortName, flightRecParams);

        return result;
    } // open()

    public boolean close() throws JddIoException
    {
        int iRetry = 99;
        boolean result = false;
        EShutterPosition desiredEndPos = EShutterPosition.CLOSED;
        ArrayList<Serializable> flightRecParams = new ArrayList<>();

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": close() entry.");
        }
        if (shutterType == EShutterType.CRS) {
            desiredEndPos = EShutterPosition.LOCKED;
        }

        // Request 3 asks the shutter to close; a false reply skips waiting and is returned without
        // checking the position.
        ResponseMessage resp = subSel.invoke(createRequest((byte) 3));
        result = resp.readBoolean();

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": close.invoke() returned with " + result);
        }

        if (result) {
            /*
             * retry up to 10 times in case the shutter needs more time to reach its end position
             */
            for (iRetry = 0; iRetry < 10; iRetry++) {
                // Up to ten waits of 2000 ms, resending request 3 after each miss, so closing can
                // take about 20 seconds before it gives up.
                if (waitForNewShutterEvent(desiredEndPos, 2000)) {
                    break; // as soon as the end position has been reached
                }
                resp = subSel.invoke(createRequest((byte) 3));
                boolean repeatResult = resp.readBoolean();
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(toString() + ": close().invoke() repeated because position is still " + shutterPos
                            + " return=" + repeatResult);
                }
            }
        }
        // No final poll is made here: the result depends on the last position stored by events or
        // earlier queries, and becomes false if that is not the end position.
        if (result) {
            if (shutterPos != desiredEndPos) {
                logger.fine("Shutter end position not reached! (currentPosition= " + shutterPos + ") (firmware return="
                        + result + ")");
                result = false;
            }
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": close() exit: " + result + ".");
        }

        flightRecParams.add("Shutter.close()");
        flightRecParams.add("name = " + logicalPortName);
        flightRecParams.add("currentPosition = " + shutterPos);
        flightRecParams.add("return = " + result);
        DbgOut.writeFlightRecorder(subSel.getSelV5Wrapper(), logicalPortName, flightRecParams);

        return result;
    } // close()

    public EShutterPosition getPosition() throws JddIoException
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": getPosition() entry.");
        }

        // Request 2 returns one unsigned byte holding the position code; converting it updates
        // shutterPos and wakes waiters as a side effect.
        ResponseMessage resp = subSel.invoke(createRequest((byte) 2));
        EShutterPosition currentPosition = convertShutterPosition(resp.readUChar());

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": getPosition() exit: " + currentPosition + ".");
        }

        return currentPosition;
    } // getPosition()

    public boolean wasUnlocked() throws JddIoException
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": wasUnlocked() entry.");
        }

        // Request 5 returns the unlocked flag, which resetWasUnlocked clears with request 4;
        // shutterTest calls both after reaching its end position.
        ResponseMessage resp = subSel.invoke(createRequest((byte) 5));
        boolean result = resp.readBoolean();

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": wasUnlocked() exit: " + result);
        }

        return result;
    } // wasUnlocked()

    public void resetWasUnlocked() throws JddIoException
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": resetWasUnlocked() entry.");
        }

        subSel.invoke(createRequest((byte) 4));

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": resetWasUnlocked() exit.");
        }
    } // resetWasUnlocked()

    /**
     * get shutter type
     * 
     * @return EShutterType
     */
    public EShutterType getShutterType()
    {
        return shutterType;
    }

    /**
     * Convert shutter status info to internal ShutterPosition format.
     * 
     * @param position position int value
     * @return EShutterPosition status available
     */
    private EShutterPosition convertShutterPosition(int position)
    {
        EShutterPosition pos;

        // Codes 0, 1, 2, 4 and 5 map to fixed positions; every other value, including 3, becomes
        // UNDEFINED, which processEventMessage counts as movement during a test.
        switch (position) {
        case 0: // Unknown status
            pos = EShutterPosition.NOT_INITIALIZED;
            break;
        case 1: // locked
            pos = EShutterPosition.LOCKED;
            break;
        case 2: // closed
            pos = EShutterPosition.CLOSED;
            break;
        case 4: // opened
            pos = EShutterPosition.OPENED;
            break;
        case 5: // invalid shutter position
            pos = EShutterPosition.INVALID;
            break;
        default: // undefined position
            pos = EShutterPosition.UNDEFINED;
            break;
        }

        // Stores and notifies under the same lock that waitForNewShutterEvent waits on, so a
        // waiter cannot miss a change between its check and its wait.
        synchronized (eventSync) {
            shutterPos = pos;
            eventSync.notifyAll();
        }

        return pos;
    }

    private void setCableCodedShutterType(String subSelName)
    {
        // cable coded interfaces have to be determined by device name
        //
        if (subSelName.indexOf("#10;") > 0) { // CRS mech
            shutterType = EShutterType.CRS;
            logicalPortName = "SHUTTER_CRS_" + objectId;
        } else if (subSelName.indexOf("#11;") > 0) { // Terminal A type mech
            shutterType = EShutterType.TERMINAL_A;
            logicalPortName = "SHUTTER_TERMINAL_A_" + objectId;
        } else if (subSelName.indexOf("#12;") > 0) { // Terminal B type mech
            shutterType = EShutterType.TERMINAL_B;
            logicalPortName = "SHUTTER_TERMINAL_B_" + objectId;
        } else if (subSelName.indexOf("#13;") > 0) { // Terminal A+B type mech
            shutterType = EShutterType.UNKNOWN;
            logicalPortName = "SHUTTER_TERMINAL_AB_" + objectId;
        } else if (subSelName.indexOf("#14;") > 0) { // ATS
            if (objectId == 1) {
                shutterType = EShutterType.ATS_OUT;
                logicalPortName = "SHUTTER_ATS_OUT_" + objectId;
            } else if (objectId == 2) {
                shutterType = EShutterType.ATS_IN;
                logicalPortName = "SHUTTER_ATS_IN_" + objectId;
            }
        } else if (subSelName.indexOf("#30;") > 0) { // Sheet Transport
            shutterType = EShutterType.SHEET_TRANSPORT;
            logicalPortName = "SHEET_TRANSPORT_" + objectId;
        } else if (subSelName.indexOf("#31;") > 0) { // Coin Transport
            shutterType = EShutterType.COIN_TRANSPORT;
            logicalPortName = "COIN_TRANSPORT_" + objectId;
        } else {
            // other cable coded interface: unknown shutter type
            //
            shutterType = EShutterType.UNKNOWN;
        } // if
    } // setCableCodedShutterType
}
