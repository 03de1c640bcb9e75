package com.alvozo.jdd.usb.implementations.usbio;

import com.alvozo.jdd.usb.EUSBAddress;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceConnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.implementations.IUSBImplementation;
import com.alvozo.usbio.UsbDevice;
import com.alvozo.usbio.UsbDeviceEnumerator;
import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.UsbPnPEvent;
import com.alvozo.usbio.UsbPnPListener;
import com.alvozo.usbio.UsbPnPNotificator;
import com.alvozo.usbio.Version;
import com.alvozo.usbio.descriptor.UsbConfigurationDescriptor;
import com.alvozo.usbio.descriptor.UsbDeviceDescriptor;
import com.alvozo.usbio.descriptor.UsbInterfaceDescriptor;
import com.alvozo.usbio.descriptor.UsbStringDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UsbIoJavaNative granularity USB implementation.
 */
public final class USBJavaNativeImplementation
        implements IUSBImplementation, UsbPnPListener, Runnable {

    private static final String TEXT_CANNOT_WORK_WITH_DEVICE = "Cannot work with device '";

    private static final String TEXT_DURING_GET_USB_DEVICES = "' during getUSBDevices().";

    private static final String TEXT_VID = "VID:";

    private static final String TEXT_PID = ",PID:";

    private static final String CLASS_NAME =
        "USBJavaNativeImplementation";

    /**
     * Gives the logger name "com.alvozo.jdd.static.usb.usbio.USBJavaNativeImplementation".
     */
    static final String LOGGER_POSTFIX_2 = "usbio";

    private static USBJavaNativeImplementation instance;

    /**
     * The logger must stay declared above the static block. That block builds the singleton, and
     * the constructor logs through this field; moved below, it would still be null there.
     */
    private static final Logger logger =
        Logger.getLogger("com.alvozo.jdd.static.usb."
                + LOGGER_POSTFIX_2 + "." + CLASS_NAME);

    /**
     * Map of USB devices.
     */
    private final Map<String, USBDevice> usbDeviceMapping;

    /**
     * List of listeners.
     */
    private final List<IUSBDeviceConnectedListener> listeners;

    /**
     * Object for notifications on PnP events.
     */
    private final UsbPnPNotificator usbPnPNotificator;

    /**
     * Whether the USB implementation check has been passed.
     */
    private boolean checkPassed;

    /**
     * -1 never equals a real count (0 or more), so the first comparison in getAllUsbDevices always
     * differs.
     */
    private int lastKnownNumberOfDevices;

    private volatile boolean shutdownHookOccured;

    private USBJavaNativeFlightRecorderDelivery flightRecorderDelivery;

    /**
     * The version of the java library.
     */
    private static Version jarVersion;

    /**
     * The instance of the 'UsbDeviceEnumerator' which will be used to obtain
     * the devices.
     */
    private static final UsbDeviceEnumerator usbDeviceEnumarator;

    static {
        // Stays null if reading the package version fails; getVersionInformation then reports
        // "0.0.0".
        jarVersion = null;

        // The enumerator must exist before the singleton is built, because the constructor
        // enumerates devices through it.
        usbDeviceEnumarator = new UsbDeviceEnumerator();
        try {
            jarVersion = usbDeviceEnumarator.getPackageVersion();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Cannot get JAR version of UsbIoJava", e);
            jarVersion = null;
        }
        // instantiates singleton
        instance = new USBJavaNativeImplementation();
    }

    /**
     * Constructs an UsbIoJavaNative granularity USB implementation. The
     * constructor is private in order to avoid manual construction. The single
     * instance is created statically and returned by {@link #getReference()}.
     *
     * @see #getReference()
     */
    private USBJavaNativeImplementation() {
        shutdownHookOccured = false;
        checkPassed = false;
        // The device-count sentinel must be set before the initial device scan below, which reads
        // it.
        lastKnownNumberOfDevices = -1;

        listeners = new ArrayList<IUSBDeviceConnectedListener>();
        // Keyed by device path; it is accessed from PnP event threads as well as callers.
        usbDeviceMapping = new Hashtable<String, USBDevice>();
        // collect and create entities
        List<UsbDevice> devices = getAllUsbDevices();
        for (UsbDevice device : devices) {
            try {
                getUSBDeviceOfUsbDevice(device);
            } catch (IOException e) {
                // ignore
            }
        }

        // Created before the PnP listener is registered and started, so pnpEvent never sees this
        // field null.
        flightRecorderDelivery = new USBJavaNativeFlightRecorderDelivery();

        // register as PnP listener
        usbPnPNotificator = new UsbPnPNotificator();
        try {
            usbPnPNotificator.addPnPListener(this);
        } catch (TooManyListenersException e) {
            logger.log(Level.SEVERE, "Error adding USB PnP listener.", e);
        }
        // create a shutdownhook to finish USB notifications
        Runtime.getRuntime().addShutdownHook(new Thread(this));
        // enable asyncrone PnP events
        try {
            // Started last, after the wrapper map, the recorder, the listener registration and the
            // shutdown hook are in place, so an early event finds all of them set.
            usbPnPNotificator.start();
        } catch (UsbException e) {
            logger.log(Level.SEVERE, "Error starting USB PnP notificator.", e);
        }
    }

    /**
     * Operation is used by a shutdownhook to finish USB notifications. The PnP
     * listener is removed and the USB notifications are stopped.
     *
     * @see #USBJavaNativeImplementation()
     * @see java.lang.Runtime#addShutdownHook(java.lang.Thread)
     * @see java.lang.Thread#run()
     */
    public void run() {
        logger.log(Level.WARNING, "Shutdown hook occured.");
        // Throwable is caught so a failure here never escapes the shutdown hook thread.
        try {
            // The volatile flag makes only the first call remove the listener and stop
            // notifications; later calls just log.
            if (shutdownHookOccured == false) {
                shutdownHookOccured = true;
                // disable PnP notification and delete USB notification thread
                usbPnPNotificator.removePnPListener(this);
                usbPnPNotificator.stop();
            }
            logger.log(Level.WARNING, "USB shutdown finished successfully.");
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "USB shutdown failed.", t);
        }
    }

    /**
     * Returns the single instance of this USB implementation.
     *
     * @return the single instance of this USB implementation.
     */
    public static IUSBImplementation getReference() {
        return instance;
    }

    /**
     * @param event
     *            the PnP event used for delivery.
     * @see com.alvozo.usbio.UsbPnPListener#pnpEvent(com.alvozo.usbio.UsbPnPEvent)
     */
    public void pnpEvent(UsbPnPEvent event) {
        if (event.isDeviceAdded()) {
            String identifier = event.getDeviceIdentifier();
            // An empty identifier cannot be resolved to a device, so the event is only logged.
            if (identifier.equalsIgnoreCase("") == false) {
                logger.log(Level.WARNING, "PnPEvent (device attached) "
                                + identifier);
                try {
                    UsbDevice dev =
                        usbDeviceEnumarator
                                .createDeviceInstanceByIdentifier(identifier);
                    // An IOException from creating or mapping the device aborts the whole event,
                    // so no listener is told of this attach.
                    IUSBDevice device = getUSBDeviceOfUsbDevice(dev);
                    flightRecorderDelivery.attached(identifier, device);
                    // Listeners are copied under the lock and called outside it. A listener may
                    // then add or remove listeners, even from inside its callback, without a
                    // ConcurrentModificationException, and a slow listener does not block
                    // registration.
                    List<IUSBDeviceConnectedListener> listenersCopy =
                        new ArrayList<IUSBDeviceConnectedListener>();
                    // save listener list
                    synchronized (listeners) {
                        listenersCopy.addAll(listeners);
                    }
                    // fire event
                    for (IUSBDeviceConnectedListener listener : listenersCopy) {
                        logger.log(Level.FINEST, "notifying...      "
                                        + listener + " ("
                                        + listener.getClass().getName() + ")");
                        // Each listener is isolated, so one throwing listener does not stop
                        // delivery to the rest.
                        try {
                            listener.deviceAttached(device);
                        } catch (Throwable t) {
                            logger.log(Level.SEVERE,
                                    "Error during event delivery!", t);
                        }
                        logger.log(Level.FINEST, "notification done "
                                        + listener + " ("
                                        + listener.getClass().getName() + ")");
                    }

                } catch (IOException e) {
                    String logMessage =
                        "Cannot handle device-attached event of device '"
                                + identifier + "'.";
                    logger.log(Level.SEVERE, logMessage, e);
                }
            } else {
                // the handled PnPEvent was device-attached but device has no
                // identifier (should not happen) or we could simply have
                // inserted a USB stick
                logger
                        .log(
                                Level.WARNING,
                                "PnPEvent (device attached) device has no identifier - probably a USB stick has been inserted. This event will be ignored, because device cannot be a USBIO controlled device.");
            }
        } else if (event.isDeviceRemoved()) {
            String identifier = event.getDeviceIdentifier();
            logger.log(Level.WARNING, "PnPEvent (device detached) "
                            + identifier);
            USBDevice device;
            // Removal looks up the event identifier in a map keyed by device path. A detach is
            // handled only when the two strings are equal; otherwise it is silently ignored.
            synchronized (usbDeviceMapping) {
                device = usbDeviceMapping.remove(identifier);
            }
            if (device != null) {
                flightRecorderDelivery.detached(identifier, device);
                // Detach is reported only to the flight recorder and the device wrapper;
                // registered listeners get no callback for it.
                device.usbDeviceDetached();
            }
        }
    }

    /**
     * @return As the interface IUSBImplementation does not define that the
     *         implementation should deliver version information, this will be
     *         delivered with an UsbIoJava specific implementation. Note that
     *         null will be returned if getting the version of the native
     *         library fails with anything but an UsbException.
     * @see com.alvozo.jdd.usb.implementations.IUSBImplementation#getVersionInformation()
     */
    public String getVersionInformation() {
        StringBuffer version = new StringBuffer();
        version.append("USBIO Native Library: Java / Native - ");
        // A missing JAR version is reported as "0.0.0" rather than failing. Example result
        // segment: "1.3.0 (release)".
        if (jarVersion != null) {
            version.append(getVersionString(jarVersion));
        } else {
            version.append("0.0.0");
        }
        version.append(" / ");
        // any error other than an UsbException is treated as a wrong version
        // of the native library
        try {
            Version jniVersion = usbDeviceEnumarator.getLibraryVersion();
            version.append(getVersionString(jniVersion));
        } catch (UsbException e) {
            version.append("0.0.0");
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Wrong version of native library!", e);
            // A UsbException still gives "0.0.0", but any other Throwable, such as a linkage
            // error, makes the whole result null.
            return null;
        }

        version.append(" - Thesycon GmbH, Germany");
        return version.toString();
    }

    /**
     * @see com.alvozo.usbio.UsbDevice#getModString()
     * @return As the interface IUSBImplementation does not define that the
     *         implementation should deliver version information, this will be
     *         delivered with an UsbIoJava specific implementation.<br>
     *         If an exception occurs during getting the version of the native
     *         library, <code>null</code> will be returned.
     */
    public String getModSeg() {
        String modSeg = null;

        try {
            Version jniVersion = usbDeviceEnumarator.getLibraryVersion();
            if ((jniVersion.getMajor() > 1)
                    || ((jniVersion.getMajor() == 1) && (jniVersion.getMinor() >= 3))) {
                modSeg = UsbDevice.getModString();
                // From native version 1.3 on, the library's own mod string is used, with a
                // two-digit year widened to four digits.
                modSeg = modSeg.replace("$MOD$ 12", "$MOD$ 2012");
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append("$MOD$ ");
                if ((jniVersion.getMajor() == 1) && (jniVersion.getMinor() == 0) && (jniVersion.getSub() == 5)) {
                    // target version 1.0.5.x
                    sb.append("20090105 ");
                } else if ((jniVersion.getMajor() == 1) && (jniVersion.getMinor() == 2) && (jniVersion.getSub() == 0)) {
                    // target version 1.2.0.x
                    sb.append("20100913 ");
                } else {
                    sb.append("20993112 ");
                }
                // Components are appended without separators, followed by a 0. For example,
                // version 1.2.0 gives the suffix "1200 UsbIoJavaNative.dll".
                sb.append(jniVersion.getMajor());
                sb.append(jniVersion.getMinor());
                sb.append(jniVersion.getSub());
                sb.append(0);
                sb.append(" UsbIoJavaNative.dll");
                modSeg = sb.toString();
            }
        } catch (Exception e) {
            // Any exception, including one from an older native library, yields null.
            modSeg = null;
        }
        return modSeg;
    }

    /**
     * @param version
     *            the version container from where a version string
     *            representation is requested.
     * @return a human readable version string.
     */
    private String getVersionString(Version version) {
        String versionStr =
            "" + version.getMajor() + "." + version.getMinor() + "."
                    + version.getSub();
        if (version.isDebug()) {
            // Each version is marked "(debug)" or "(release)", e.g. "1.3.0 (debug)".
            versionStr += " (debug)";
        } else {
            versionStr += " (release)";
        }
        return versionStr;
    }

    /**
     * This method does the following: Uses UsbIoJava to query all USB devices
     * connected to the system and throws an IOException if this procedure
     * throws exceptions.
     *
     * @see com.alvozo.jdd.usb.implementations.IUSBImplementation#checkUsbImplementation()
     */
    public synchronized void checkUsbImplementation() throws IOException {
        // Once passed, the check is never repeated for the life of the singleton.
        if (checkPassed == true) {
            // checkUsbImplementation has been passed successfully - return
            return;
        }
        try {
            // The created instances are only collected to prove createDeviceInstance works; the
            // list is discarded.
            ArrayList<UsbDevice> allDevices = new ArrayList<UsbDevice>();
            usbDeviceEnumarator.enumerate();
            // usbDeviceEnumarator can produce NullPointer exceptions
            // -> return without marking the check as passed
            try {
                usbDeviceEnumarator.usbDevices();
            } catch (NullPointerException ex) {
                // A NullPointerException here returns without an exception and without setting
                // checkPassed, so the caller sees success and the next call checks again.
                return;
            }
            int numberOfDevices = usbDeviceEnumarator.getDeviceCount();
            for (int i = 0; i < numberOfDevices; i++) {
                UsbDevice device = usbDeviceEnumarator.createDeviceInstance(i);
                allDevices.add(device);
            }
        } catch (SecurityException e) {
            String logMessage =
                "The USB implementation does not run properly.";
            logger.log(Level.SEVERE, logMessage, e);
            IOException ex = new IOException(logMessage);
            // The IOException carries the cause of the caught exception, not the exception itself,
            // so the cause may be null.
            ex.initCause(e.getCause());
            throw ex;
        } catch (UsbException e) {
            String logMessage =
                "The USB implementation does not run properly.";
            logger.log(Level.SEVERE, logMessage, e);
            IOException ex = new IOException(logMessage);
            ex.initCause(e.getCause());
            throw ex;
        } catch (Exception e) {
            String logMessage =
                "The USB implementation does not run properly.";
            logger.log(Level.SEVERE, logMessage, e);
            IOException ex = new IOException(logMessage);
            ex.initCause(e.getCause());
            throw ex;
        }
        checkPassed = true;
    }

    /**
     * @see com.alvozo.jdd.usb.implementations.IUSBImplementation#getUSBDevices(int,
     *      int)
     */
    public List<IUSBDevice> getUSBDevices(int vendorId, int productId) {
        String methodName = "getUSBDevices";
        logger.entering(CLASS_NAME, methodName, TEXT_VID
                        + Integer.toHexString(vendorId) + TEXT_PID
                        + Integer.toHexString(productId));
        List<UsbDevice> devicesVenProd = getUsbDevices(vendorId, productId);
        ArrayList<IUSBDevice> devices = new ArrayList<IUSBDevice>();
        IUSBDevice dev;
        for (Iterator<UsbDevice> it = devicesVenProd.iterator(); it.hasNext();) {
            UsbDevice device = it.next();
            try {
                // A device whose wrapper cannot be created is logged and left out, so the result
                // may be shorter than the matched list.
                dev = getUSBDeviceOfUsbDevice(device);
                devices.add(dev);
            } catch (IOException e) {
                logger.log(Level.SEVERE, TEXT_CANNOT_WORK_WITH_DEVICE
                                + device.getDevicePath()
                                + TEXT_DURING_GET_USB_DEVICES, e);
            }
        }
        logger.exiting(CLASS_NAME, methodName, devices);
        return devices;
    }

    /**
     * @see com.alvozo.jdd.usb.implementations.IUSBImplementation#getUSBDevices(int,
     *      int,
     *      com.alvozo.jdd.usb.USBDeviceIdentificationAttributes)
     */
    public List<IUSBDevice> getUSBDevices(int vendorId, int productId,
            USBDeviceIdentificationAttributes deviceIndentificationAttributes) {
        String methodName = "getUSBDevices";
        logger.entering(CLASS_NAME, methodName, TEXT_VID
                        + Integer.toHexString(vendorId) + TEXT_PID
                        + Integer.toHexString(productId) + ",USBIdent:("
                        + deviceIndentificationAttributes + ")");
        List<UsbDevice> devicesVenProd = getUsbDevices(vendorId, productId);
        List<UsbDevice> devicesVenProdClass =
            filterListWithDeviceIdentificationAttributes(devicesVenProd,
                    deviceIndentificationAttributes);
        ArrayList<IUSBDevice> devices = new ArrayList<IUSBDevice>();
        IUSBDevice dev;
        for (Iterator<UsbDevice> it = devicesVenProdClass.iterator(); it
                .hasNext();) {
            UsbDevice device = it.next();
            try {
                dev = getUSBDeviceOfUsbDevice(device);
                devices.add(dev);
            } catch (IOException e) {
                logger.log(Level.SEVERE, TEXT_CANNOT_WORK_WITH_DEVICE
                                + device.getDevicePath()
                                + TEXT_DURING_GET_USB_DEVICES, e);
            }
        }
        logger.exiting(CLASS_NAME, methodName, devices);
        return devices;
    }

    /**
     * @see com.alvozo.jdd.usb.implementations.IUSBImplementation#getUSBDevices(int,
     *      int, java.lang.String,
     *      com.alvozo.jdd.usb.USBDeviceIdentificationAttributes)
     */
    public List<IUSBDevice> getUSBDevices(int vendorId, int productId,
            String serialNumber,
            USBDeviceIdentificationAttributes deviceIndentificationAttributes) {
        String methodName = "getUSBDevices";
        logger.entering(CLASS_NAME, methodName, TEXT_VID
                        + Integer.toHexString(vendorId) + TEXT_PID
                        + Integer.toHexString(productId) + ",SER:"
                        + serialNumber + ",USBIdent:("
                        + deviceIndentificationAttributes + ")");

        // Serial filtering runs before the attribute filter. It is skipped only when both IDs
        // equal the RM2 pair, so an RM2 vendor ID with another product ID is still filtered.
        List<UsbDevice> devicesUsbio = getUsbDevices(vendorId, productId);

        // RM2 devices are not filtered by serial number
        if ((vendorId != EUSBAddress.RM2.getVendorId())
                || (productId != EUSBAddress.RM2.getProductId())) {
            // device is not an RM2
            devicesUsbio =
                filterListWithSerialNumber(devicesUsbio, serialNumber);
        }

        devicesUsbio =
            filterListWithDeviceIdentificationAttributes(devicesUsbio,
                    deviceIndentificationAttributes);

        List<IUSBDevice> devices = new ArrayList<IUSBDevice>();
        IUSBDevice dev;
        for (Iterator<UsbDevice> it = devicesUsbio.iterator(); it.hasNext();) {
            UsbDevice device = it.next();
            try {
                dev = getUSBDeviceOfUsbDevice(device);
                devices.add(dev);
            } catch (IOException e) {
                logger.log(Level.SEVERE, TEXT_CANNOT_WORK_WITH_DEVICE
                                + device.getDevicePath()
                                + TEXT_DURING_GET_USB_DEVICES, e);
            }
        }
        logger.exiting(CLASS_NAME, methodName, devices);
        return devices;
    }

    /**
     * @see com.alvozo.jdd.usb.implementations.IUSBImplementation#addUSBDeviceListener(com.alvozo.jdd.usb.IUSBDeviceConnectedListener)
     */
    public void addUSBDeviceListener(IUSBDeviceConnectedListener listener) {
        synchronized (listeners) {
            // Duplicates are not added, so a listener is notified once per event.
            if (listeners.contains(listener) == false) {
                listeners.add(listener);
            }
        }
    }

    /**
     * @see com.alvozo.jdd.usb.implementations.IUSBImplementation#removeUSBDeviceListener(com.alvozo.jdd.usb.IUSBDeviceConnectedListener)
     */
    public void removeUSBDeviceListener(IUSBDeviceConnectedListener listener) {
        synchronized (listeners) {
            // Removing a listener that is not registered does nothing.
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Determination of the devie serial number.
     *
     * @param device
     *            The device to be used for this operation.
     * @return The serial number string.
     */
    static String getSerialNumber(UsbDevice device) {
        logger.log(Level.FINE, "getSerialNumber(" + device + ")");
        String serialNumber = "";
        boolean serialNumberSet = false;
        try {
            boolean letItOpened = true;
            if (device.isOpen() == false) {
                device.open();
                letItOpened = false;
            }
            UsbDeviceInfo devinfo = new UsbDeviceInfo(device);
            UsbDeviceDescriptor devDescr = devinfo.getDeviceDescriptor();

            // read serial number using iSerial index
            byte indexSerial = (byte) (devDescr.getSerialStringId() & 0xFF);
            // Per the USB standard, an iSerialNumber index of 0 means the device has no serial
            // string, so it is not requested.
            if (indexSerial != 0) {
                UsbStringDescriptor descr = null;
                try {
                    descr = devinfo.getStringDescriptor(indexSerial);
                } catch (UsbException e) {
                    // string descriptor not available
                }
                if (descr != null) {
                    serialNumber = descr.toString();
                    if (serialNumber != null) {
                        serialNumberSet = true;
                    } else {
                        serialNumber = "";
                    }
                } else {
                    logger.log(Level.SEVERE,
                                    "No serial number found "
                                            + "in StringDescriptor iSerial="
                                            + indexSerial);
                }
            }
            // Fallback order: the iSerial index first, then fixed string index 0x03, then 0x84.
            // The first non-null string wins.
            if (serialNumberSet == false) {
                try {
                    UsbStringDescriptor descr =
                        devinfo.getStringDescriptor((byte) 0x03);
                    if (descr != null) {
                        serialNumber = descr.toString();
                        if (serialNumber != null) {
                            serialNumberSet = true;
                        } else {
                            serialNumber = "";
                        }
                    }
                } catch (UsbException e) {
                    // string descriptor not available
                }
                if (serialNumberSet == false) {
                    logger.log(Level.FINEST,
                                    "No serial number found in StringDescriptor 0x03.");
                }
            }
            if (serialNumberSet == false) {
                try {
                    UsbStringDescriptor descr =
                        devinfo.getStringDescriptor((byte) 0x84);
                    if (descr != null) {
                        serialNumber = descr.toString();
                        if (serialNumber != null) {
                            serialNumberSet = true;
                        } else {
                            serialNumber = "";
                        }
                    }
                } catch (UsbException e) {
                    // string descriptor not available
                }
                if (serialNumberSet == false) {
                    logger.log(Level.FINEST,
                                    "No serial number found "
                                            + "in StringDescriptor 0x84.");
                }
            }
            // The device is closed only if this method opened it; a device that was already open
            // stays open.
            if (letItOpened == false) {
                device.close();
            }
        } catch (UsbException ex) {
            // On UsbException the result is an empty string, never null.
            serialNumber = "";
        }
        logger.log(Level.FINE, "returns " + serialNumber);
        return serialNumber;
    }

    /**
     * Returns the configuration descriptor of the device. The current
     * configuration descriptor is requested first; if that fails, the
     * configuration descriptor with value 1 and then the one with value 0 is
     * requested.
     *
     * @param devinfo
     *            The device to be used for this operation.
     *
     * @return The relevant configuration descriptor.
     *
     * @throws UsbException
     *             if none of the configuration descriptors can be read.
     */
    static UsbConfigurationDescriptor getCurrentConfigurationDescriptor(
            UsbDeviceInfo devinfo) throws UsbException {
        try {
            // current configuration
            return devinfo.getCurrentConfigurationDescriptor();
        } catch (UsbException e) {
            // If the current configuration cannot be read, values 1 and then 0 are tried. A
            // failure on value 0 propagates to the caller.
            try {
                // configuration number '1'
                return devinfo.getConfigurationDescriptorByValue((byte) 0x01);
            } catch (UsbException e1) {
                // configuration number '0'
                return devinfo.getConfigurationDescriptorByValue((byte) 0x00);
            }
        }
    } // end 'getCurrentConfigurationDescriptor'.

    /**
     * If both vendor ID and product ID are -1, all devices are returned.
     *
     * @param vendorId
     *            VendorID as integer
     * @param productId
     *            ProductID as integer
     * @return list of UsbDevice with specified vendorId and productId
     */
    private List<UsbDevice> getUsbDevices(final int vendorId,
            final int productId) {
        // Only the pair -1/-1 selects all devices; -1 for just one ID matches nothing, because
        // masked IDs are never negative.
        boolean returnAllDevices = ((vendorId == -1) && (productId == -1));
        // collect and create entities
        List<UsbDevice> allDevices = getAllUsbDevices();
        ArrayList<UsbDevice> ret = new ArrayList<UsbDevice>();
        // step through device list
        UsbDeviceInfo devinfo = null;
        UsbDeviceDescriptor deviceDescriptor = null;
        for (int i = 0; i < allDevices.size(); i++) {
            UsbDevice device = allDevices.get(i);
            // try to get the device information for each device
            int tryCount = 0;
            boolean done = false;
            int maxTries = 5;
            int retryWaitTime = 100; // ms
            // Up to 5 attempts per device with 100 ms between them, so at most 400 ms of waiting
            // per device. A device that fails all 5 is left out of the result.
            while ((!done) && (tryCount < maxTries)) {
                tryCount++;
                try {
                    if (!device.isOpen()) {
                        device.open();
                    }
                    // get the - more accurate - device information
                    // use the Wrapper library here
                    devinfo = new UsbDeviceInfo(device);
                    deviceDescriptor = devinfo.getDeviceDescriptor();
                    // Descriptor IDs are compared as unsigned 16-bit values; for example, a raw ID
                    // of -32768 becomes 0x8000 (32768).
                    int idVendorOfDevice = 0xFFFF & deviceDescriptor.getVendorID();
                    int idProductOfDevice = 0xFFFF & deviceDescriptor.getProductID();
                    // check if current device matches the vendor and product id
                    if (returnAllDevices) {
                        // if all devices should be returned
                        ret.add(device);
                    } else {
                        // if only devices matching vendorId and productId
                        if ((vendorId == idVendorOfDevice)
                                && (productId == idProductOfDevice)) {
                            ret.add(device);
                        }
                    }
                    // The device is closed after a successful read even if it was already open
                    // before this call.
                    device.close();
                    done = true;
                } catch (UsbException ex) {
                    String logText = "Cannot work with device '"
                            + device.getDevicePath() + "' during getUsbDevices().";
                    if (tryCount < maxTries) {
                        logger.log(
                                Level.WARNING,
                                "WARNING: " + logText + " Retry No."
                                        + tryCount + " in " + retryWaitTime
                                        + "ms."
                                );
                        device.close();
                        int waitTime = retryWaitTime;
                        try {
                            // An interrupt during the wait is swallowed and the retries continue.
                            Thread.sleep(retryWaitTime);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        // last try failed
                        logger.log(Level.SEVERE, "ERROR: " + logText, ex);
                        device.close();
                    }
                }
            } // while ends
        } // for ends
        return ret;
    } // end 'getUsbDevices'()

    /**
     * Collects all USB devices which are connected. An empty list will be
     * returned if the devices cannot be collected.
     *
     * @return list of all connected USB devices
     */
    private synchronized List<UsbDevice> getAllUsbDevices() {
        String methodName = "getAllUsbDevices";
        logger.entering(CLASS_NAME, methodName);
        ArrayList<UsbDevice> allDevices = new ArrayList<UsbDevice>();
        int numberOfDevices = 0;
        // try to find the correct number of devices
        int maxRetriesIfInvalidDeviceCount = 10;
        // Each pass re-enumerates; a UsbException or NullPointerException resets the count to 0
        // and moves to the next pass. If every pass fails, the list is empty.
        for (int i = 0; i < maxRetriesIfInvalidDeviceCount; i++) {
            try {
                usbDeviceEnumarator.enumerate();
                // usbDeviceEnumarator can produce NullPointer exceptions
                // -> catch and retry
                try {
                    usbDeviceEnumarator.usbDevices();
                } catch (NullPointerException ex) {
                    numberOfDevices = 0;
                    continue;
                }
                // trust only in the result if this value remains constant
                // between two enumerations:
                numberOfDevices = usbDeviceEnumarator.getDeviceCount();
                // Counts are trusted only when two enumerations in a row agree. The previous count
                // carries over between calls. With the initial -1, the first call enumerates at
                // least twice; a later call with an unchanged count stops after one. If the count
                // keeps changing for all 10 passes, the last count read is used anyway.
                if (lastKnownNumberOfDevices == numberOfDevices) {
                    // no changes since last test -> quit loop
                    break;
                } else {
                    logger.log(Level.FINEST, "Number of devices changed from "
                                    + lastKnownNumberOfDevices + " to "
                                    + numberOfDevices + ".");
                    lastKnownNumberOfDevices = numberOfDevices;
                }
            } catch (UsbException ex) {
                logger.log(Level.WARNING,
                                "Error during usbDeviceEnumarator.enumerate"
                                        + "() or usbDeviceEnumarator"
                                        + ".usbDevices() => RETRY!", ex);
                numberOfDevices = 0;
            }
        }
        // have we found any USB devices ?
        try {
            logger.log(Level.FINE, "Number of found devices: "
                            + numberOfDevices);
            // Indices 0..count-1 refer to the most recent enumerate(). The method is synchronized
            // so another call to it cannot re-enumerate between counting and creating instances.
            for (int i = 0; i < numberOfDevices; i++) {
                UsbDevice device =
                    usbDeviceEnumarator.createDeviceInstance(i);
                if (logger.isLoggable(Level.FINEST)) {
                    // getAdditionalDeviceInfo opens the device to read
                    // VID and PID, so it is only called when the 'FINEST'
                    // log level is enabled.
                    String addInfo = getAdditionalDeviceInfo(device);
                    logger.log(Level.FINEST,
                            "getAllUsbDevices - device list contains: "
                                    + device.getDevicePath() + addInfo);
                }
                allDevices.add(device);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error getting all USB devices.", ex);
            // Any failure drops the devices collected so far; callers get an empty list, never
            // null.
            return new ArrayList<UsbDevice>();
        }
        logger.exiting(CLASS_NAME, methodName, allDevices);
        return allDevices;
    }

    /**
     * Reads VID and PID of the device for logging. The device is opened if it
     * is not open yet and is left open.
     *
     * @param device
     *            The device to be used for this operation.
     * @return a string containing VID and PID of the device, or a description
     *         of the exception that occurred.
     */
    private String getAdditionalDeviceInfo(UsbDevice device) {
        try {
            UsbDeviceDescriptor deviceDescriptor = null;
            // The device is left open if it was opened here.
            if (!device.isOpen()) {
                device.open();
            }
            // get the - more accurate - device information
            // use the Wrapper library:
            UsbDeviceInfo devinfo = new UsbDeviceInfo(device);
            deviceDescriptor = devinfo.getDeviceDescriptor();
            int idVendorOfDevice = 0xFFFF & deviceDescriptor.getVendorID();
            int idProductOfDevice = 0xFFFF & deviceDescriptor.getProductID();
            return " (VID:" + Integer.toHexString(idVendorOfDevice)
                    + ",PID:" + Integer.toHexString(idProductOfDevice) + ")";
        } catch (Exception e) {
            // Any exception is turned into text so logging never fails because of it.
            return "< no VID/PID - exception occured: " + e.getClass()
                    + " " + e.getMessage() + " >";
        }
    }

    /**
     * Returns the UsbIoJavaNative USB device associated with the specified
     * device. An already mapped device is reopened, otherwise a new one is
     * created and mapped.
     *
     * @param device
     *            The device to be used for this operation.
     * @return the UsbIoJavaNative USB device associated with the specified device.
     * @throws IOException
     *             if IOException during creation of USBDevice occurs.
     */
    private IUSBDevice getUSBDeviceOfUsbDevice(UsbDevice device) throws IOException {
        USBDevice dev;
        synchronized (usbDeviceMapping) {
            // One USBDevice wrapper per device path. A known path reuses and reopens the existing
            // wrapper, so callers share one object per device. Lookup and insert hold the map lock
            // so a concurrent detach cannot interleave.
            dev = usbDeviceMapping.get(device.getDevicePath());
            if (dev == null) {
                // construct new USBDevice if not mapped yet
                dev = new USBDevice(device);
                usbDeviceMapping.put(device.getDevicePath(), dev);
            } else {
                dev.reopen();
            }
        }
        return dev;
    }

    /**
     * @param inputList
     *            The parameter "inputList" is of type List<UsbDevice>
     * @param serialNumberFilter
     *            The parameter "serialNumberFilter" is of type String
     */
    private List<UsbDevice> filterListWithSerialNumber(List<UsbDevice> inputList,
            String serialNumberFilter) {
        List<UsbDevice> devices = new ArrayList<UsbDevice>();
        String serialNumberOfDevice;
        for (Iterator<UsbDevice> it = inputList.iterator(); it.hasNext();) {
            UsbDevice device = it.next();
            // getSerialNumber opens each device that is not already open, since getUsbDevices
            // leaves them closed.
            serialNumberOfDevice = getSerialNumber(device);
            if (USBFactory.isSerialNumberAsExpected(serialNumberOfDevice,
                    serialNumberFilter)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * @param inputList
     *            The parameter "inputList" is of type List<UsbDevice>
     * @param expectedDeviceIndentificationAttributes
     *            the device identification attributes to be used as filter
     *            criteria for this operation.
     */
    private List<UsbDevice> filterListWithDeviceIdentificationAttributes(List<UsbDevice> inputList,
            USBDeviceIdentificationAttributes expectedDeviceIndentificationAttributes) {
        ArrayList<UsbDevice> devices =
            new ArrayList<UsbDevice>();
        UsbDevice device = null;
        boolean openedHere = false;
        for (Iterator<UsbDevice> it = inputList.iterator(); it.hasNext();) {
            try {
                openedHere = false;
                device = it.next();
                // Stays true when the first open succeeds or the device was already open. Such a
                // device is left open after a match.
                boolean letItOpened = true;
                if (!device.isOpen()) {
                    // retry opening the device up to 'maxRetries' times; the
                    // device is closed again afterwards only if a retry
                    // was needed
                    int retries = 0;
                    int maxRetries = 4;
                    while (retries < maxRetries) {
                        try {
                            // open the device (to use the specific device
                            // functions)
                            device.open();
                            openedHere = true;
                            // device opened properly
                            break;
                        } catch (UsbException e) {
                            retries++;
                            if (retries < maxRetries) {
                                logger.log(Level.INFO,
                                        "Failed to open device " + device.getDevicePath()
                                                + ". Retry no " + retries, e);
                                // Set on the first failed open. A device that opens on a later try
                                // is closed after a match.
                                letItOpened = false;
                            } else {
                                throw e;
                            }
                        }
                    }
                }
                UsbDeviceInfo devinfo = new UsbDeviceInfo(device);
                UsbConfigurationDescriptor confdesc = getCurrentConfigurationDescriptor(devinfo);
                // get interfaces
                UsbInterfaceDescriptor[] ifsDescrs = UsbDeviceInfo.getInterfaceDescriptors(confdesc);
                // A null interface array counts as no interfaces, so the device is left out.
                if (ifsDescrs == null) {
                    ifsDescrs = new UsbInterfaceDescriptor[0];
                }

                // One matching interface is enough to keep the device.
                boolean interfaceFound = false;
                for (int i = 0; i < ifsDescrs.length; i++) {
                    UsbInterfaceDescriptor desc = ifsDescrs[i];
                    // Only the low 8 bits of each field are kept before building the attributes to
                    // compare.
                    byte iNr = (byte) (0xFF & desc.getInterfaceNumber());
                    byte iClass = (byte) (0xFF & desc.getInterfaceClass());
                    byte iSubClass = (byte) (0xFF & desc.getInterfaceSubClass());
                    USBDeviceIdentificationAttributes currentDeviceIdentificationAttributes = new USBDeviceIdentificationAttributes(
                            iNr, iClass, iSubClass);
                    if (currentDeviceIdentificationAttributes
                            .isAsExpected(expectedDeviceIndentificationAttributes)) {
                        interfaceFound = true;
                        // found -> stop search
                        break;
                    }
                }
                // if interface has been found => add to list
                if (interfaceFound) {
                    if (letItOpened == false) {
                        device.close();
                    }
                    // add device to output list devices
                    devices.add(device);
                } else if (openedHere) {
                    device.close();
                }
            } catch (Exception ex) {
                // Any failure for one device, including 4 failed opens, only drops that device;
                // the rest are still checked.
                logger.log(Level.SEVERE, "Error handling " + device.getDevicePath(), ex);
                if (openedHere) {
                    device.close();
                }
            }
        }
        return devices;
    }

}
