/*
 * Singleton bridge between the USB facade and a native libusb layer reached through the JNI class.
 * A static initializer creates the single instance. Its constructor starts a daemon delivery
 * thread, initializes the native side with log settings taken from system properties, and
 * registers itself as a shutdown hook. Device queries check the initialized and shutdown flags,
 * fetch devices natively and filter them by identification attributes and serial number. Attach
 * callbacks are queued by deviceConnected, and the inner EventDeliverer thread hands them to a
 * snapshot of the registered listeners. The shutdown hook stops delivery and shuts the native
 * layer down once.
 */
package com.alvozo.jdd.usb.implementations.libusb;

import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceConnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.implementations.IUSBImplementation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class USBImplementation implements IUSBImplementation, IConnectedListener, Runnable {
    /**
     * Masks the interface number to 0..255 for the attach log line, so a negative int such as -1
     * prints as 255.
     */
    private static final int INTEGER_LOWEST_8_BITS = 0xFF;

    static final String LOGGER_POSTFIX = "libusb";

    static final String CLASSNAME = USBImplementation.class.getName();

    static final String LOGGER_POSTFIX_2 = "libUsb";

    private static final Logger LOGGER;

    /**
     * Created once in the static block; getReference and getInstance return this same object, and
     * run() locks on it around the native shutdown.
     */
    private static USBImplementation instance;

    /**
     * Registered listeners, kept without duplicates and guarded by connectedListSyncer; the
     * delivery thread reads them only through the copy made by getListeners.
     */
    private final List<IUSBDeviceConnectedListener> connectedListeners;

    private Object connectedListSyncer;

    /**
     * Version string returned by JNI.init, or null when initialization failed; reported by
     * getVersionInformation and getModSeg.
     */
    private String nativeVersion;

    /**
     * Set true only after JNI.init succeeds and cleared by the shutdown hook; volatile because
     * stream threads, the hook thread and callers read it without locks.
     */
    private volatile boolean initialized = false;

    /**
     * Once true it stays true; it makes run() a one-time action, makes stream reads return -1 and
     * makes stream writes be skipped.
     */
    private volatile boolean shutdownHookOccured = false;

    /**
     * Created by the field initializers before the constructor body runs, so the delivery thread
     * can be started as the first constructor step.
     */
    private final EventDeliverer eventDeliverer = new EventDeliverer(this);

    static {
        LOGGER = Logger.getLogger("com.alvozo.jdd.static.usb." + LOGGER_POSTFIX_2 + ".UsbImplementation");
        // the logger has to exist before the constructor runs
        instance = new USBImplementation();
    }

    USBImplementation() {
        // Daemon thread, so its wait for attach events never keeps the JVM from exiting.
        final Thread t = new Thread(eventDeliverer, "Attached Event Deliverer");
        t.setDaemon(true);
        t.start();

        connectedListeners = new ArrayList<>();
        connectedListSyncer = new Object();

        // Optional native log file; null when the property is unset, and passed as is to JNI.init.
        final String logFile = System.getProperty("com.alvozo.jdd.usb.libusb.jnilogfile");

        int logLevel = 0;
        try {
            logLevel = Integer.valueOf(System.getProperty("com.alvozo.jdd.usb.libusb.jniloglevel"));
        } catch (NumberFormatException e) {
            // missing or invalid value: keep the default log level
        }

        LOGGER.finest("Initializing jni component with log level " + logLevel + " and logFile " + logFile);

        // On success the native version is kept, the flag is set and run() is registered as a
        // shutdown hook. On JNIException the flag stays false, so every later query and stream
        // check reports the layer as not initialized.
        try {
            nativeVersion = JNI.init(this, logLevel, logFile);
            initialized = true;
            Runtime.getRuntime().addShutdownHook(new Thread(this));

        } catch (JNIException e) {
            LOGGER.log(Level.SEVERE, "Failed to init the libusb!", e);
            nativeVersion = null;
        }
    }

    /**
     * Shutdown hook body. The flag check makes a second run a no-op. The delivery thread is
     * stopped and its queue cleared before the native shutdown, so no attach event is handed out
     * during or after it. Any Throwable is only logged, so JVM shutdown continues.
     */
    public void run() {
        LOGGER.log(Level.WARNING, "Shutdown hook occured.");
        try {
            if (initialized && !shutdownHookOccured) {
                shutdownHookOccured = true;
                initialized = false;

                eventDeliverer.shutdownHookOccured();

                synchronized (USBImplementation.instance) {
                    JNI.shutdown();
                }
                LOGGER.log(Level.WARNING, "USB shutdown finished successfully.");
            }
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "USB shutdown failed.", t);
        }
    }

    public void addUSBDeviceListener(final IUSBDeviceConnectedListener listener) {
        // Adding an already registered listener is ignored, so each listener is notified once per
        // device.
        synchronized (connectedListSyncer) {
            if (!connectedListeners.contains(listener)) {
                connectedListeners.add(listener);
            }
        }
    }

    /**
     * Validates the native layer with a real device query for vendor and product 0. The result is
     * discarded; only a JNIException matters, and it is rethrown as an IOException with the
     * original cause.
     */
    public void checkUsbImplementation() throws IOException {
        if (shutdownHookOccured) {
            throw new IOException("Libusb de-initialized because of shutdown hook!");
        }
        if (!initialized) {
            throw new IOException("Libusb not initialized properly!");
        }

        try {
            JNI.getConnectedDevices(0, 0);
        } catch (final JNIException e) {
            final IOException ex = new IOException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    public static IUSBImplementation getReference() {
        LOGGER.entering(CLASSNAME, "getReference");
        LOGGER.exiting(CLASSNAME, "getReference");
        return instance;
    }

    boolean isInitialized() {
        return initialized;
    }

    boolean isShutdownHookOccured() {
        return shutdownHookOccured;
    }

    /**
     * Both ids at -1 selects the unfiltered query; any other pair, e.g. -1 with a real product id,
     * goes to the filtered native query with no attribute or serial filter.
     */
    public List<IUSBDevice> getUSBDevices(final int vendorId, final int productId) {
        if ((vendorId == -1)
            && (productId == -1)) {
            return getUSBDevices();
        }
        return getUSBDevices(vendorId, productId, null);
    }

    public List<IUSBDevice> getUSBDevices(final int vendorId, final int productId,
                                          final USBDeviceIdentificationAttributes expectedDeviceIdentificationAttributes) {
        return getUSBDevices(vendorId, productId, null, expectedDeviceIdentificationAttributes);
    }

    /**
     * Returns the native array wrapped by Arrays.asList, a fixed-size list, or an empty ArrayList
     * when the native call fails. Unlike the filtered variant, it does not check the initialized
     * or shutdown flags first.
     */
    public List<IUSBDevice> getUSBDevices() {
        List<IUSBDevice> retVal;

        try {
            final IUSBDevice[] devices = JNI.getConnectedDevices();
            retVal = Arrays.asList(devices);
        } catch (final JNIException e) {
            retVal = new ArrayList<>();
            LOGGER.log(Level.SEVERE, "Failed to get device information from the native.", e);
        }
        return retVal;
    }

    /**
     * A null attributes argument skips the attribute test, and a null or empty serial skips the
     * serial test; a device is kept only when every active test passes. After shutdown, without
     * initialization, or on a native error, the result is an empty list, so callers cannot tell a
     * failure from no match.
     */
    public List<IUSBDevice> getUSBDevices(final int vendorId, final int productId, final String serialNumber,
                                          final USBDeviceIdentificationAttributes expectedDeviceIdentificationAttributes) {
        final List<IUSBDevice> retVal = new ArrayList<>();
        if (shutdownHookOccured) {
            LOGGER.log(Level.WARNING, "Libusb de-initialized because of shutdown hook!");
            return retVal;
        }
        if (!initialized) {
            LOGGER.log(Level.WARNING, "Libusb not initialized properly!");
            return retVal;
        }

        try {
            final USBDevice[] devices = JNI.getConnectedDevices(vendorId, productId);

            USBDevice device;
            for (int i = 0; i < devices.length; i++) {
                device = devices[i];
                if ((expectedDeviceIdentificationAttributes == null)
                    || device.getUSBDeviceIdentificationAttributes().isAsExpected(
                    expectedDeviceIdentificationAttributes)) {
                    if ((serialNumber == null) || serialNumber.equalsIgnoreCase("")
                        || USBFactory.isSerialNumberAsExpected(device.getSerialNumber(), serialNumber)) {
                        retVal.add(devices[i]);
                    }
                }
            }
        } catch (final JNIException e) {
            // Ids are logged in uppercase hex, e.g. vendorId 1234 gives 0x4D2.
            LOGGER.log(Level.WARNING,
                "Failed to get devices with vendorId:productId 0x" + Integer.toHexString(vendorId).toUpperCase()
                    + ":0x" + Integer.toHexString(productId).toUpperCase() + " DevIdetifier: "
                    + (expectedDeviceIdentificationAttributes == null ? "null"
                    : expectedDeviceIdentificationAttributes.toString()) + " from native", e);
        }

        return retVal;
    }

    /**
     * Yields "Native library version string: null" when native initialization failed.
     */
    public String getVersionInformation() {
        final StringBuilder versionInfo = new StringBuilder();
        versionInfo.append("Native library version string: ").append(nativeVersion);

        return versionInfo.toString();
    }

    public String getModSeg() {
        return nativeVersion;
    }

    public void removeUSBDeviceListener(final IUSBDeviceConnectedListener listener) {
        synchronized (connectedListSyncer) {
            connectedListeners.remove(listener);
        }
    }

    /**
     * Callback for attached devices. It only queues the array, so the calling thread returns
     * without running listener code; that code runs later on the delivery thread.
     */
    public void deviceConnected(final IUSBDevice[] devices) {
        LOGGER.fine("Entering deviceConnected() with " + devices.length + " devices.");

        eventDeliverer.addEvent(devices);

        LOGGER.fine("Exiting deviceConnected() with " + devices.length + " devices.");
    }

    /**
     * Copies under the lock so delivery iterates a snapshot; listeners added or removed during a
     * notification round take effect from the next event.
     */
    private List<IUSBDeviceConnectedListener> getListeners() {
        final List<IUSBDeviceConnectedListener> copyList = new ArrayList<>();
        synchronized (connectedListSyncer) {
            copyList.addAll(connectedListeners);
        }
        return copyList;
    }

    static USBImplementation getInstance() {
        return instance;
    }

    /**
     * Single-consumer queue of attach events. addEvent appends under syncher and wakes the thread;
     * run removes events in arrival order and notifies listeners outside the lock.
     */
    private final class EventDeliverer implements Runnable {
        private final USBImplementation impl;

        private final Object syncher = new Object();

        private final List<IUSBDevice[]> pendingEvents = new ArrayList<>();

        /**
         * Cleared only by shutdownHookOccured, under syncher; once it is false the loop exits at
         * its next check and no further events are delivered.
         */
        boolean running = true;

        EventDeliverer(USBImplementation impl) {
            this.impl = impl;
        }

        public void run() {
            IUSBDevice[] devices = null;
            while (running) {
                synchronized (syncher) {
                    // Interrupts are swallowed, so the wait ends only when an event arrives or
                    // shutdown clears running.
                    while (running && pendingEvents.isEmpty()) {
                        try {
                            syncher.wait();
                        } catch (final InterruptedException e) {
                            // keep waiting for events
                        }
                    }
                    if (!pendingEvents.isEmpty()) {
                        devices = pendingEvents.remove(0);
                    }
                }
                // Checked after leaving the lock, so an event taken just before shutdown is
                // dropped rather than delivered.
                if (!running) {
                    break;
                }
                if (devices == null) {
                    continue;
                }
                final List<IUSBDeviceConnectedListener> listeners = impl.getListeners();

                for (int i = 0; i < devices.length; i++) {
                    final StringBuilder identifier = new StringBuilder();

                    // The cast requires every queued element to be a USBDevice.
                    final USBDevice dev = (USBDevice) devices[i];

                    identifier.append("PnPEvent (device attached) ");

                    identifier.append(dev.getVendorIdStr()).append(":").append(dev.getProductIdStr());

                    identifier.append(":").append(INTEGER_LOWEST_8_BITS
                        & dev.getUSBDeviceIdentificationAttributes().getInterfaceNumber());

                    LOGGER.log(Level.WARNING, identifier.toString());
                    for (final IUSBDeviceConnectedListener listener : listeners) {
                        LOGGER.log(Level.FINEST, "notifying...      " + listener + " (" + listener.getClass().getName()
                            + ")");
                        // A RuntimeException from one listener is logged, and the remaining
                        // listeners and devices are still notified.
                        try {
                            listener.deviceAttached(dev);
                        } catch (final RuntimeException e) {
                            LOGGER.log(Level.SEVERE, "Listener " + listener + " failed on device attach.", e);
                        }
                        LOGGER.log(Level.FINEST, "notification done " + listener + " (" + listener.getClass().getName()
                            + ")");
                    }
                }
                // Reset so that a wakeup without a new event does not redeliver the previous
                // array.
                devices = null;
            }
        }

        public void addEvent(final IUSBDevice[] devices) {
            synchronized (syncher) {
                pendingEvents.add(devices);
                syncher.notifyAll();
            }
        }

        public void shutdownHookOccured() {
            synchronized (syncher) {
                running = false;
                // Pending events are discarded, not delivered, and notifyAll wakes the waiting
                // thread so it sees running as false.
                pendingEvents.clear();
                syncher.notifyAll();
            }
        }
    }

}
