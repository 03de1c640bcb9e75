package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Establishes and maintains the state of an USB connection.
 * <P>
 * A background worker thread updates the underlying {@link IPassiveUsbConnection} depending on the
 * current {@link EUsbConnectionMode} and notifies all registered listeners about status changes.
 * The current status can be read via {@link IActiveUsbConnection#getStatus()}.
 * 
 */
final class ActiveUsbConnection implements IActiveUsbConnection, IUsbConnectionListener,
        Runnable {

    /**
     * Text used by logger for pattern 'return ...' .
     */
    private static final String TEXT_RETURNS = "returns";

    /**
     * Full name of this class, base of the logger name.
     */
    private static final String LOGGER_NAME = ActiveUsbConnection.class.getName();

    /**
     * Logger object for this class.
     */
    private final Logger logger;

    /**
     * List of listeners which should be informed about any changes of the connection
     * {@link #status}.
     * 
     * @invariant Never null, zero to n entries.
     */
    private final List<IUsbConnectionListener> usbConnectionListeners;

    /**
     * Time in milliseconds to wait before updating the connection again.
     */
    private final int pollingInterval;

    /**
     * Current status of the connection determined by updating the passive connection. A new
     * object is set each time an update was done.
     * <P>
     * Reference has to be saved in a field (not only inside a method) because status is also used
     * within {@link #getStatus()}!
     * 
     * @invariant Never null.
     */
    private volatile UsbStatus status;

    /**
     * Synchronization object to prevent concurrent access onto {@link #status}.
     */
    private final Object statusSyncher;

    /**
     * How the worker thread shall work; passed to
     * {@link IPassiveUsbConnection#update(EUsbConnectionMode)}. Default is
     * {@link EUsbConnectionMode#PASSIVE}.
     * 
     * @invariant Never null.
     */
    private volatile EUsbConnectionMode mode;

    /**
     * Synchronization object to prevent concurrent access onto {@link EUsbConnectionMode}.
     */
    private final Object modeSyncher;

    /**
     * Connection which does the actual work on the USB device.
     */
    private final IPassiveUsbConnection passiveUsbConnection;

    /**
     * If {@code true} then the worker thread performs another update although the mode has not
     * changed.
     */
    private volatile boolean eventOccured;

    /**
     * Creates a new active USB connection and starts its worker thread.
     * 
     * @param usbConnectionListener
     *            object to notify in case of USB status change
     * @param usbConnectionSpecification
     *            contains the identification information of the device like the <i>vendor and
     *            product id</i>.
     * @param usbPollingInterval
     *            time to wait before to retry the get the {@link #status}
     */
    ActiveUsbConnection(IUsbConnectionListener usbConnectionListener,
            UsbConnectionSpecification usbConnectionSpecification, int usbPollingInterval) {

        // The log origin is inserted after the jdd segment of the class name. With origin "X" the
        // logger becomes "com.alvozo.jdd.X.usb.connection.ActiveUsbConnection", so each
        // origin can be filtered on its own.
        this.logger =
                Logger.getLogger(LOGGER_NAME.replaceAll(".jdd.",
                                                        ".jdd." + usbConnectionSpecification.getLogOrigin()
                                                                + "."));

        // The first listener is added without the duplicate check that addConnectionListener does.
        this.usbConnectionListeners = new ArrayList<IUsbConnectionListener>();
        this.usbConnectionListeners.add(usbConnectionListener);

        // This object is handed over as IUsbConnectionListener. Events from the passive connection
        // therefore arrive in usbStatusChanged and force an extra worker round.
        this.passiveUsbConnection =
                UsbFactory.createPassiveConnection(this, usbConnectionSpecification);

        this.pollingInterval = usbPollingInterval;
        this.eventOccured = false;
        // Set status to default (means no device found) at the beginning.
        this.status = new UsbStatus();
        this.statusSyncher = new Object();
        this.mode = EUsbConnectionMode.PASSIVE;
        this.modeSyncher = new Object();

        // Create and start background worker which updates the connection.
        this.logger.finer("Create connection worker.");
        // The worker is started only after every field is assigned, so run() never sees a partly
        // built object.
        final Thread worker =
                new Thread(this, "ActiveUsbConnection.worker: "
                        + usbConnectionSpecification.getLogicalName());
        // As a daemon the worker does not keep the JVM alive when shutdown() is never called.
        worker.setDaemon(true);
        worker.start();

        this.logger.fine("Active USB connection created.");
    }

    @Override
    public void addConnectionListener(IUsbConnectionListener connectionListener) {

        synchronized (this.usbConnectionListeners) {
            // Duplicates are ignored, so each listener is notified once per status change.
            if (!this.usbConnectionListeners.contains(connectionListener)) {
                this.usbConnectionListeners.add(connectionListener);
            }
        }
    }

    @Override
    public void removeConnectionListener(IUsbConnectionListener connectionListener) {

        synchronized (this.usbConnectionListeners) {
            if (this.usbConnectionListeners.contains(connectionListener)) {
                this.usbConnectionListeners.remove(connectionListener);
            }
        }
    }

    @Override
    public void run() {

        this.logger.fine("ActiveUsbConnection.worker started.");
        // Starting as PASSIVE, equal to the initial mode, makes the first round wait. No update
        // runs until the mode changes or usbStatusChanged is called.
        EUsbConnectionMode modusOfThisRound = EUsbConnectionMode.PASSIVE;

        // Init status.
        UsbStatus lastStatus;
        long round;
        boolean needsUpdateAgain;

        synchronized (this.statusSyncher) {
            // The constructor has already set an initial status object.
            lastStatus = this.status;
            round = 0;
            needsUpdateAgain = false;
        }

        try {
            while (modusOfThisRound != EUsbConnectionMode.SHUTDOWN) {

                round++;
                this.logger.log(Level.FINE, "ActiveUsbConnection.worker starts new round " + round);

                // Wait for notification, but only if there was not already another
                // notification since the last loop and no further update is required.
                synchronized (this.modeSyncher) {
                    // The condition is checked again after every wake-up. Spurious or interrupted
                    // wake-ups do not start a round, and neither does a repeated setActive or
                    // setPassive with the same mode. The wait is skipped entirely when the
                    // previous state asked for polling.
                    while ((modusOfThisRound == this.mode) && !needsUpdateAgain && !this.eventOccured) {
                        this.logger.log(Level.FINE, "ActiveUsbConnection.worker goes to sleep (modus="
                                + this.mode + ", round= " + round + ").");
                        try {
                            this.modeSyncher.wait();
                        } catch (InterruptedException ex) {
                            // An interrupt does not stop the worker; only SHUTDOWN ends the outer
                            // loop.
                            this.logger.log(Level.SEVERE,
                                            "Interrupted exception during wait on modus changes.",
                                            ex);
                        }
                        this.logger.log(Level.FINE, "ActiveUsbConnection.worker awaken (modus="
                                + this.mode + ", round= " + round + ").");
                    }
                    // The flag is cleared while the lock is held. An event that arrives during the
                    // following update sets it again and causes one more round instead of being
                    // lost.
                    this.eventOccured = false;
                    // When the mode is SHUTDOWN, update is still called once with SHUTDOWN before
                    // the outer loop ends.
                    modusOfThisRound = this.mode;
                }

                // Update the USB connection.
                lastStatus = this.passiveUsbConnection.update(modusOfThisRound);
                // Check whether another update is needed after the polling interval.
                needsUpdateAgain = lastStatus.getState().isUpdateRequired();

                // Activate the new status and tell all listeners if it changed.
                synchronized (this.statusSyncher) {
                    // The update above runs outside all locks, so setActive, setPassive and
                    // usbStatusChanged never block on a long update. Listeners are told only when
                    // the new status differs, by equals, from the published one. The first round
                    // compares against the default status set in the constructor.
                    boolean changed = !this.status.equals(lastStatus);

                    // Activate the new status object.
                    this.status = lastStatus;

                    // Warning: The activated status should not be modified any more.

                    if (changed) {
                        this.logger.fine("Notify all listeners about status changes. New status: "
                                + this.status);
                        // Listeners run on the worker thread while both locks are held. A slow
                        // listener delays the next update and blocks addConnectionListener and
                        // removeConnectionListener meanwhile.
                        synchronized (this.usbConnectionListeners) {
                            for (final IUsbConnectionListener listener : this.usbConnectionListeners) {
                                this.logger.fine("Notify " + listener);
                                listener.usbStatusChanged();
                                this.logger.fine("Notification done.");
                            }
                        }
                        this.logger.fine("Notifications done.");
                    }
                }

                // Wait the polling interval before the next update.
                if (needsUpdateAgain) {
                    // This is reached only for states whose isUpdateRequired is true (BUSY,
                    // ERRONEOUS_PIPE, ERRONEOUS_DEVICE). After the sleep the wait is skipped and
                    // the next round updates at once. An interval of zero updates again without a
                    // pause. A negative interval makes sleep throw IllegalArgumentException, which
                    // ends the worker through the outer catch.
                    int period = this.pollingInterval;
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        // An interrupted sleep only shortens the pause; the worker goes on.
                        this.logger.log(Level.SEVERE,
                                        "Interrupted exception during sleep(" + period + ").",
                                        e);
                    }
                }
            }
            this.logger.fine("ActiveUsbConnection.worker finished.");
        } catch (Throwable ex) {
            // Any Throwable ends the worker here. The last published status then stays as it is
            // and listeners are not told again.
            this.logger.log(Level.SEVERE, "ActiveUsbConnection.worker crashed.", ex);
        }
    }

    @Override
    public void setActive() {
        this.logger.fine("setActive()");
        synchronized (this.modeSyncher) {
            // SHUTDOWN is final: once it is set, setActive and setPassive throw.
            if (this.mode == EUsbConnectionMode.SHUTDOWN) {
                final String message = "Connection worker is in shutdown state!";
                this.logger.severe(message);
                throw new IllegalStateException(message);
            }
            if (this.mode == EUsbConnectionMode.ACTIVE) {
                this.logger.warning("Connection worker modus is already active.");
            }
            this.mode = EUsbConnectionMode.ACTIVE;
            this.modeSyncher.notifyAll();
        }
        this.logger.fine(TEXT_RETURNS);
    }

    @Override
    public void setPassive() {
        this.logger.fine("setPassive()");
        synchronized (this.modeSyncher) {
            if (this.mode == EUsbConnectionMode.SHUTDOWN) {
                final String message = "Connection worker is in shutdown state!";
                this.logger.severe(message);
                throw new IllegalStateException(message);
            }
            if (this.mode == EUsbConnectionMode.PASSIVE) {
                this.logger.warning("Connection worker modus is already passive.");
            }
            this.mode = EUsbConnectionMode.PASSIVE;
            this.modeSyncher.notifyAll();
        }
        this.logger.fine(TEXT_RETURNS);
    }

    @Override
    public void shutdown() {
        this.logger.fine("shutdown()");
        synchronized (this.modeSyncher) {
            // A repeated shutdown only logs a warning and notifies again.
            if (this.mode == EUsbConnectionMode.SHUTDOWN) {
                this.logger.warning("Connection worker modus is already shutdown.");
            }
            this.mode = EUsbConnectionMode.SHUTDOWN;
            this.modeSyncher.notifyAll();
        }
        this.logger.fine(TEXT_RETURNS);
    }

    @Override
    public UsbStatus getStatus() {
        UsbStatus status;
        synchronized (this.status) {
            status = this.status.getClone();
        }
        return status;
    }

    @Override
    public void usbStatusChanged() {
        this.logger.fine("usbStatusChanged -> eventOccured=true");
        synchronized (this.modeSyncher) {
            // The flag is set and notified under modeSyncher, so the worker cannot miss the event
            // between checking the flag and calling wait.
            this.eventOccured = true;
            this.modeSyncher.notifyAll();
        }
        this.logger.fine(TEXT_RETURNS);
    }

    @Override
    public UsbInPipe getUsbInPipe(UsbPipeSpecification pipeSpecification) {
        return this.passiveUsbConnection.getUsbInPipe(pipeSpecification);
    }

    @Override
    public UsbOutPipe getUsbOutPipe(UsbPipeSpecification pipeSpecification) {
        return this.passiveUsbConnection.getUsbOutPipe(pipeSpecification);
    }

    @Override
    public UsbInPipe getUsbInPipe(String logicalName) {
        return this.passiveUsbConnection.getUsbInPipe(logicalName);
    }

    @Override
    public UsbOutPipe getUsbOutPipe(String logicalName) {
        return this.passiveUsbConnection.getUsbOutPipe(logicalName);
    }

    @Override
    public int classOrVendorRequestIn(final byte[] dataBuffer, final int dataLength,
            final EUSBRequestType requestType, final EUSBRequestRecipient requestRecipient,
            final byte bRequest, final short wIndex, final short wValue) throws UsbException {
        return this.passiveUsbConnection.classOrVendorRequestIn(dataBuffer,
                                                                dataLength,
                                                                requestType,
                                                                requestRecipient,
                                                                bRequest,
                                                                wIndex,
                                                                wValue);
    }

    @Override
    public int classOrVendorRequestOut(final byte[] dataBuffer, final int dataLength,
            final EUSBRequestType requestType, final EUSBRequestRecipient requestRecipient,
            final byte bRequest, final short wIndex, final short wValue) throws UsbException {
        return this.passiveUsbConnection.classOrVendorRequestOut(dataBuffer,
                                                                 dataLength,
                                                                 requestType,
                                                                 requestRecipient,
                                                                 bRequest,
                                                                 wIndex,
                                                                 wValue);
    }

    @Override
    public String[] getModSegVersions() throws UsbException {
        return this.passiveUsbConnection.getModSegVersions();
    }

    @Override
    public String getSerialNumber() {
        return this.passiveUsbConnection.getSerialNumber();
    }

    @Override
    public void cyclePort() throws UsbException {
        this.passiveUsbConnection.cyclePort();
    }

    @Override
    public String getStringDescriptor(final byte index) throws UsbException {
        return this.passiveUsbConnection.getStringDescriptor(index);
    }
}
