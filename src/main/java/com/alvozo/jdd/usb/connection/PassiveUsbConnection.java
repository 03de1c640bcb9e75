/*
 * Keeps the USB link to one device described by a UsbConnectionSpecification, with a fixed set of
 * in- and out-pipes built once from that specification. Callers drive it through update(mode):
 * ACTIVE searches for the device (firmware first, then DFUX) and opens or resets pipes, PASSIVE
 * closes everything, and SHUTDOWN ends the connection for good. Device attach and detach callbacks
 * and pipe error reports change the same status object under the same deviceSyncher lock, then
 * tell the IUsbConnectionListener. Request helpers take the current device under that lock and
 * talk to it outside the lock, failing or returning empty when no device is held.
 */
package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.dfux.DfuxModStr;
import com.alvozo.jdd.dfux.DfuxUtil;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceConnectedListener;
import com.alvozo.jdd.usb.IUSBDeviceDisconnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PassiveUsbConnection implements IPassiveUsbConnection, IUSBDeviceConnectedListener, IUSBDeviceDisconnectedListener {
    
    /**
     * Size of the first read in getModSegVersions; a header longer than this is fetched again at
     * its full length.
     */
    private static final int INITIAL_BUFFER_SIZE_FOR_MOD_HEADER = 100;
    private static final String TEXT_JDD = ".jdd.";
    private static final String TEXT_DEVICE_ALREADY_GONE_IGNORE_PIPE_ERROR = "Device already gone. Ignore pipe error."; 
    private static final String TEXT_NOTIFY_USB_STATUS_LISTENER_NEW_USB_STATUS = "Notify USB status listener. New USB status: "; 
    private static final String TEXT_NOTIFICATION_DONE = "Notification done."; 
    private static final String TEXT_DEVICE_GONE = "Device gone."; 
    private static final String TEXT_RETURNS = "returns "; 
    private static final String LOGGER_NAME = PassiveUsbConnection.class.getName();
    private final Logger logger;
    private final UsbConnectionSpecification specification;
    /**
     * Working status, changed only while deviceSyncher is held or from update; callers never see
     * this object, only values taken from status.getClone().
     */
    private final UsbStatus status;
    /**
     * Lock that serialises mode changes, attach and detach callbacks, pipe error reports and every
     * read of device by the request helpers.
     */
    private final Object deviceSyncher;
    private final IUsbConnectionListener connectionListener;
    private final List<UsbInPipe> inPipes;
    private final List<UsbOutPipe> outPipes;
    /**
     * Logical names already logged by the pipe lookups; shared by all four getUsb*Pipe methods, so
     * each name is logged at FINEST only on its first lookup.
     */
    private final List<String> loggedPipes;
    /**
     * Value returned by getStatus, refreshed after update, disconnectTemporarily, disconnected and
     * the pipe error handlers, so readers need not take the lock.
     */
    private volatile UsbStatus cachedStatus;
    /**
     * Set by deviceAttached when a matching device appears, consumed and cleared by the next
     * connect() from DISCONNECTED or DEVICE_IN_DFUX_MODE; without it those states never search
     * again.
     */
    private volatile boolean deviceAttachedOccured;
    protected volatile IUSBDevice device;
    /**
     * Error simulator window created by reflection, or null when the usbErrorSimulator system
     * property is not "true" or creating it threw anything.
     */
    private final Object simulatorGui;
    
    PassiveUsbConnection(IUsbConnectionListener connectionListener, UsbConnectionSpecification specification) {
        this.connectionListener = connectionListener;
        this.specification = specification;
        // Inserts the log origin after ".jdd." in the class name. With origin "Foo", the logger
        // becomes com.alvozo.jdd.Foo.usb.connection.PassiveUsbConnection.
        this.logger = Logger.getLogger(LOGGER_NAME.replaceAll(TEXT_JDD, TEXT_JDD+specification.getLogOrigin()+'.'));
        this.status = new UsbStatus();
        this.cachedStatus = status.getClone();
        this.inPipes = new ArrayList<UsbInPipe>();
        this.outPipes = new ArrayList<UsbOutPipe>();
        this.loggedPipes = new ArrayList<String>();
        // Pipes are created here once, in specification order, and are reused across every connect
        // and disconnect; a specification with neither IN nor OUT direction is logged and gets no
        // pipe.
        for (UsbPipeSpecification spec : specification.getPipeSpecifications()) {
            switch (spec.getDirection()) {
            case IN:
                inPipes.add(new UsbInPipe(specification.getLogOrigin(), this, spec));
                break;
            case OUT:
                outPipes.add(new UsbOutPipe(specification.getLogOrigin(), this, spec));
                break;
            default:
                logger.log(Level.SEVERE, "Ignoring specification of USB pipe " + spec);
                break;
            }
        }
        Object sim;
        // The property check ignores case, so "TRUE" also enables the simulator; it is handed the
        // same pipe lists this connection uses.
        if (System.getProperty("usbErrorSimulator", "false").equalsIgnoreCase("true")) {
            try {
                Class<?> clazz = Class.forName("com.alvozo.jdd.usb.connection.UsbErrorSimulatorGUI");
                Constructor<?> constructor = clazz.getDeclaredConstructor(List.class, List.class);
                sim = constructor.newInstance(inPipes, outPipes);
            } catch (final Throwable e) {
                sim = null;
            }
        } else {
            sim = null;
        }
        this.simulatorGui = sim;
        this.deviceSyncher = new Object();
        this.device = null;
        this.deviceAttachedOccured = false;
        logger.fine("Passive USB connection created.");
    }
    
    /**
     * Returns a clone of the cached status, so a caller may change the result without touching the
     * connection.
     */
    public UsbStatus getStatus() {
        return cachedStatus.getClone();
    }
    
    /**
     * Applies a new mode and returns the resulting status. Once shutdown() has set SHUTDOWN, every
     * later call throws IllegalStateException, including a repeated SHUTDOWN. The mode is recorded
     * before the switch, so an unknown mode is stored even though it only logs a warning.
     */
    public UsbStatus update(EUsbConnectionMode mode) {
        logger.fine("update(" + mode + ")");
        if (status.getState() == EUsbConnectionState.SHUTDOWN) {
            final String msg = "Update called with mode " + mode + " while connetion has state SHUTDOWN.";
            logger.severe(msg);
            throw new IllegalStateException(msg);
        }
        status.setMode(mode);
        // The whole transition runs under the lock so an attach, detach or pipe error callback
        // cannot change device or state half way through.
        synchronized (deviceSyncher) {
            switch (mode) {
            case ACTIVE:
                connect();
                break;
            case PASSIVE:
                disconnect();
                break;
            case SHUTDOWN:
                disconnect();
                shutdown();
                break;
            default:
                logger.warning("Unknown modus " + mode );
                break;
            }
        }
        cachedStatus = status.getClone();
        final UsbStatus result = status.getClone();
        logger.fine(TEXT_RETURNS + result);
        return result;
    }
    
    /**
     * Finds a device if needed and brings the pipes up to date; called only from update under
     * deviceSyncher. From IDLE it registers for USBFactory attach events and always searches. From
     * DISCONNECTED or DEVICE_IN_DFUX_MODE it searches only if an attach was seen since the last
     * call. In any other state it keeps the current device and only revisits the pipes.
     */
    private void connect() {
        logger.log(Level.FINEST, "connect");
        List<IUSBDevice> devices;
        List<IUSBDevice> candidates;
        boolean lookForDevice = false;
        // Kept to tell the pipes whether the device object differs from the one held when this
        // call began.
        final IUSBDevice oldReferenceToDevice = device;
        if (status.getState() == EUsbConnectionState.IDLE) {
            logger.log(Level.FINE, "Connect from IDLE.");
            USBFactory.addUSBDeviceListener(this);
            lookForDevice = true;
        } else if ((status.getState() == EUsbConnectionState.DISCONNECTED) || (status.getState() == EUsbConnectionState.DEVICE_IN_DFUX_MODE)) {
            if (deviceAttachedOccured) {
                lookForDevice = true;
            }
            deviceAttachedOccured = false;
        }
        if (lookForDevice) {
            // Look for original firmware device
            devices = USBFactory.getUSBDevices(specification.getUsbVendorId(), specification.getUsbProductId(), new USBDeviceIdentificationAttributes(specification.getInterfaceNumberFirmware()));
            if (!devices.isEmpty()) {
                candidates = specification.getUsbDeviceChooser().chooseDevices(devices);
                if (candidates.size() == 1) {
                    device = candidates.get(0);
                    device.setLoggingParameter(specification.getLogOrigin(), specification.getLogicalName());
                    device.addUSBDeviceDisconnectedListener(this);
                } else if (candidates.size() > 1) {
                    logger.severe("More than one USB device found matching device specification; more details have to be configured for device identification.");
                    status.setState(EUsbConnectionState.DEVICE_CONFIGURATION_NOT_UNIQUE);
                }
            }
            // The DFUX search runs whenever no device is held after the firmware search. For
            // example, two firmware matches set NOT_UNIQUE, but a single DFUX match here still
            // wins and sets DEVICE_IN_DFUX_MODE.
            if (device == null) {
                // Look for DFUX device
                devices = USBFactory.getUSBDevices(specification.getUsbVendorId(), specification.getUsbProductIdDfux(), USBDeviceIdentificationAttributes.DFUX);
                if (!devices.isEmpty()) {
                    candidates = specification.getUsbDeviceChooser().chooseDevices(devices);
                    if (candidates.size() == 1) {
                        device = candidates.get(0);
                        device.setLoggingParameter(specification.getLogOrigin(), specification.getLogicalName());
                        device.addUSBDeviceDisconnectedListener(this);
                        status.setState(EUsbConnectionState.DEVICE_IN_DFUX_MODE);
                    } else if (candidates.size() > 1) {
                        logger.severe("More than one USB device found matching device specification; more details have to be configured for device identification.");
                        status.setState(EUsbConnectionState.DEVICE_CONFIGURATION_NOT_UNIQUE);
                    }
                }
            }
        }
        // Pipes are opened only for a device that is not in DFUX mode; a DFUX device is held but
        // carries no pipe traffic.
        if ((device != null) && (status.getState() != EUsbConnectionState.DEVICE_IN_DFUX_MODE)) {
            final boolean deviceChanged = (oldReferenceToDevice != device);
            boolean erroneousUsbDevice;
            // Probes string descriptors 0, 1, 2 and 3 in turn; the first that answers shows the
            // device is usable, and only if all four throw is it marked erroneous. The pipes are
            // still opened in that case.
            try {
                device.getStringDescriptor((byte)0x00);
                erroneousUsbDevice = false;
            } catch (final UsbException e0) {
                logger.log(Level.WARNING, "Cannot get string descriptor 0x00 from device. Trying 0x01....");
                try {
                    device.getStringDescriptor((byte)0x01);
                    erroneousUsbDevice = false;
                } catch (final UsbException e1) {
                    logger.log(Level.WARNING, "Cannot get string descriptor 0x01 from device. Trying 0x02....");
                    try {
                        device.getStringDescriptor((byte)0x02);
                        erroneousUsbDevice = false;
                    } catch (final UsbException e2) {
                        logger.log(Level.WARNING, "Cannot get string descriptor 0x02 from device. Trying 0x03....");
                        try {
                            device.getStringDescriptor((byte)0x03);
                            erroneousUsbDevice = false;
                        } catch (final UsbException e3) {
                            logger.log(Level.WARNING, "Cannot get string descriptor 0x03 from device.");
                            erroneousUsbDevice = true;
                        }
                    }
                }
            }
            boolean busyPipeFound = false;
            boolean erroneousPipeFound = false;
            // Per pipe: CLOSED is opened, ERROR is reset, and if the reset throws IOException the
            // pipe is closed and opened again; any other state is left as it is. The state after
            // this handling is what counts below.
            for (UsbInPipe pipe : inPipes) {
                if (pipe.getState() == EUsbPipeState.CLOSED) {
                    pipe.open(device, deviceChanged);
                } else if (pipe.getState() == EUsbPipeState.ERROR) {
                    try {
                        pipe.resetPipe();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Reset pipe " + pipe + " failed.", e);
                        pipe.closePipe();
                        pipe.open(device, deviceChanged);
                    }
                } else {
                    logger.log(Level.FINE, "Pipe " + pipe + " already opened.");
                }
                if (pipe.getState() == EUsbPipeState.BUSY) {
                    busyPipeFound = true;
                }
                if (pipe.getState() == EUsbPipeState.ERROR) {
                    erroneousPipeFound = true;
                }
            }
            for (UsbOutPipe pipe : outPipes) {
                if (pipe.getState() == EUsbPipeState.CLOSED) {
                    pipe.open(device, deviceChanged);
                } else if (pipe.getState() == EUsbPipeState.ERROR) {
                    try {
                        pipe.resetPipe();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Reset pipe " + pipe + " failed. Try close and open pipe.", e);
                        pipe.closePipe();
                        pipe.open(device, deviceChanged);
                    }
                } else {
                    logger.log(Level.FINE, "Pipe " + pipe + " already opened.");
                }
                if (pipe.getState() == EUsbPipeState.BUSY) {
                    busyPipeFound = true;
                }
                if (pipe.getState() == EUsbPipeState.ERROR) {
                    erroneousPipeFound = true;
                }
            }
            // Precedence of the resulting state: erroneous device, then busy, then erroneous pipe,
            // else WORKING. For example, one BUSY in-pipe and one ERROR out-pipe give BUSY.
            if (erroneousUsbDevice) {
                status.setState(EUsbConnectionState.ERRONEOUS_DEVICE);
            } else if (busyPipeFound) {
                status.setState(EUsbConnectionState.BUSY);
            } else if (erroneousPipeFound) {
                status.setState(EUsbConnectionState.ERRONEOUS_PIPE);
            } else {
                status.setState(EUsbConnectionState.WORKING);
            }
        } else {
            // No usable device: DFUX and NOT_UNIQUE states are kept, anything else becomes
            // DISCONNECTED. For example, a first ACTIVE from IDLE with nothing plugged in ends in
            // DISCONNECTED, and later ACTIVE calls search again only after deviceAttached sets the
            // flag.
            if (status.getState() != EUsbConnectionState.DEVICE_IN_DFUX_MODE
                    && status.getState() != EUsbConnectionState.DEVICE_CONFIGURATION_NOT_UNIQUE) {
                status.setState(EUsbConnectionState.DISCONNECTED);
            }
        }
        logger.log(Level.FINEST, TEXT_RETURNS);
    }
    
    /**
     * Closes pipes and then the device, and sets DISCONNECTED, but unlike disconnect() stays
     * registered with USBFactory. Later attach events still set the flag, so the next ACTIVE
     * update searches again instead of starting from IDLE.
     */
    public UsbStatus disconnectTemporarily() {
        logger.log(Level.FINEST, "disconnectTemporarily");
        synchronized (deviceSyncher) {
            for (UsbInPipe pipe : inPipes) {
                pipe.closePipe();
            }
            for (UsbOutPipe pipe : outPipes) {
                pipe.closePipe();
            }
            if (device != null) {
                device.close();
                device.removeUSBDeviceDisconnectedListener(this);
                device = null;
            }
            status.setState(EUsbConnectionState.DISCONNECTED);
        }
        cachedStatus = status.getClone();
        final UsbStatus result = status.getClone();
        logger.fine(TEXT_RETURNS + result);
        return result;
    }
    
    /**
     * Full release for PASSIVE and SHUTDOWN. From IDLE nothing is held, so it only warns.
     * Otherwise it unregisters from USBFactory, closes pipes before the device, and returns to
     * IDLE, so the next ACTIVE takes the IDLE branch and registers again.
     */
    private void disconnect() {
        logger.log(Level.FINEST, "disconnect");
        if (status.getState() == EUsbConnectionState.IDLE) {
            logger.warning("Update called with modus PASSIVE while UsbConnection has status IDLE.");
        } else {
            USBFactory.removeUSBDeviceListener(this);
            for (UsbInPipe pipe : inPipes) {
                pipe.closePipe();
            }
            for (UsbOutPipe pipe : outPipes) {
                pipe.closePipe();
            }
            if (device != null) {
                device.close();
                device.removeUSBDeviceDisconnectedListener(this);
                device = null;
            }
            status.setState(EUsbConnectionState.IDLE);
        }
        logger.log(Level.FINEST, TEXT_RETURNS);
    }
    
    /**
     * Sets the final SHUTDOWN state that makes update reject further calls. The simulator window
     * is hidden and disposed by reflection, and any failure there is swallowed so it cannot block
     * shutdown.
     */
    private void shutdown() {
        logger.log(Level.FINEST, "shutdown");
        logger.log(Level.FINE, "UsbConnection changed to sthutdown state.");
        status.setState(EUsbConnectionState.SHUTDOWN);
        if (simulatorGui != null) {
            try {
                final Class<?> clazz = Class.forName("com.alvozo.jdd.usb.connection.UsbErrorSimulatorGUI");
                final Method setVisible = clazz.getMethod("setVisible", boolean.class);
                setVisible.invoke(simulatorGui, false);
                final Method dispose = clazz.getMethod("dispose");
                dispose.invoke(simulatorGui);
            } catch (final Throwable e) {
            }
        }
        logger.log(Level.FINEST, TEXT_RETURNS);
    }
    
    /**
     * USBFactory callback for a newly attached device. It only sets deviceAttachedOccured and
     * notifies the listener; the device is picked up by the next connect(). The listener runs
     * while deviceSyncher is held.
     */
    public void deviceAttached(IUSBDevice attachedDevice) {
        logger.finest("deviceAttached(" + attachedDevice + ")");
        synchronized (deviceSyncher) {
            boolean ignoreErroneousDevice = false;
            try {
                final int vid = attachedDevice.getVendorId();
                final int pid = attachedDevice.getProductId();
                // Marks the device as unrelated when its vendor id differs or its product id
                // matches neither the firmware id nor the DFUX id; this only matters if a later
                // read throws.
                if ((vid != specification.getUsbVendorId()) 
                ||  ((pid != specification.getUsbProductId()) 
                  && (pid != specification.getUsbProductIdDfux()))) {
                    ignoreErroneousDevice = true;
                }
                final byte itf = attachedDevice.getUSBDeviceIdentificationAttributes().getInterfaceNumber();
                // Relevant only if vendor id matches and the interface number fits the product id:
                // firmware product with the firmware interface, or DFUX product with the DFUX
                // runtime interface. A firmware product id on another interface is silently
                // ignored.
                if ((vid == specification.getUsbVendorId()) 
                && (   ((pid == specification.getUsbProductId()) && (itf == specification.getInterfaceNumberFirmware())) 
                    || ((pid == specification.getUsbProductIdDfux()) && (itf == specification.getInterfaceNumberDFUXRuntime())))) {
                    logger.finest("Device is relevant for this connection.");
                    deviceAttachedOccured = true;
                    logger.finest("Notify USB status listener. Relevant device-attached event occured!");
                    connectionListener.usbStatusChanged();
                    logger.finest(TEXT_NOTIFICATION_DONE);
                }
            } catch (final IOException e) {
                logger.log(Level.SEVERE, "Exception occured.", e);
                if (!ignoreErroneousDevice) {
                    deviceAttachedOccured = true;
                    logger.finest("Notify USB status listener. Relevant device-attached event occured!");
                    connectionListener.usbStatusChanged();
                    logger.finest(TEXT_NOTIFICATION_DONE);
                }
            }
        }
        logger.finest(TEXT_RETURNS);
    }
    
    /**
     * Callback from the held device when it goes away. Device and state are cleared and
     * cachedStatus is refreshed before the pipes close and the listener is told, so a listener
     * calling getStatus sees DISCONNECTED. It stays registered with USBFactory, so a reattach is
     * noticed.
     */
    public void disconnected() {
        logger.finest("USB device disconnected...");
        synchronized (deviceSyncher) {
            if (device != null) {
                device.removeUSBDeviceDisconnectedListener(this);
            }
            device = null;
            status.setState(EUsbConnectionState.DISCONNECTED);
            cachedStatus = status.getClone();
            for (UsbInPipe pipe : inPipes) {
                pipe.closePipe();
            }
            for (UsbOutPipe pipe : outPipes) {
                pipe.closePipe();
            }
            logger.finest(TEXT_NOTIFY_USB_STATUS_LISTENER_NEW_USB_STATUS + status.getState());
            connectionListener.usbStatusChanged();
            logger.finest(TEXT_NOTIFICATION_DONE);
        }
        logger.finest(TEXT_RETURNS);
    }
    
    /**
     * Reported by an in-pipe. In DISCONNECTED the error is taken as a result of the device going
     * away and ignored. Otherwise the state becomes ERRONEOUS_PIPE and the listener is told; the
     * next connect() resets pipes in ERROR.
     */
    void pipeErrorOccured(UsbInPipe pipe) {
        logger.finest("USB pipe error on in-pipe " + pipe);
        synchronized (deviceSyncher) {
            if (status.getState() == EUsbConnectionState.DISCONNECTED) {
                logger.finest(TEXT_DEVICE_ALREADY_GONE_IGNORE_PIPE_ERROR);
            } else {
                status.setState(EUsbConnectionState.ERRONEOUS_PIPE);
                cachedStatus = status.getClone();
                logger.finest(TEXT_NOTIFY_USB_STATUS_LISTENER_NEW_USB_STATUS + status.getState());
                connectionListener.usbStatusChanged();
                logger.finest(TEXT_NOTIFICATION_DONE);
            }
        }
        logger.finest(TEXT_RETURNS);
    }
    
    /**
     * Same handling as the in-pipe variant, except the failing out-pipe is closed first, outside
     * the lock.
     */
    void pipeErrorOccured(UsbOutPipe pipe) {
        logger.finest("USB pipe error on out-pipe " + pipe);
        pipe.closePipe();
        synchronized (deviceSyncher) {
            if (status.getState() == EUsbConnectionState.DISCONNECTED) {
                logger.finest(TEXT_DEVICE_ALREADY_GONE_IGNORE_PIPE_ERROR);
            } else {
                status.setState(EUsbConnectionState.ERRONEOUS_PIPE);
                cachedStatus = status.getClone();
                logger.finest(TEXT_NOTIFY_USB_STATUS_LISTENER_NEW_USB_STATUS + status.getState());
                connectionListener.usbStatusChanged();
                logger.finest(TEXT_NOTIFICATION_DONE);
            }
        }
        logger.finest(TEXT_RETURNS);
    }

    /**
     * Lookup by full specification. The direction must be IN, or it throws before searching. The
     * first pipe whose specification equals the argument is returned, and no match throws
     * IllegalArgumentException. The name is recorded in loggedPipes even when the lookup then
     * fails.
     */
    public UsbInPipe getUsbInPipe(UsbPipeSpecification pipeSpecification) {
        UsbInPipe result;
        boolean log = !loggedPipes.contains(pipeSpecification.getLogicalName());
        if (log) {
            loggedPipes.add(pipeSpecification.getLogicalName());
            logger.log(Level.FINEST, "getUsbInPipe(" + pipeSpecification + ")");
        }
        if (pipeSpecification.getDirection() != EUsbPipeDirection.IN) {
            String message = "Given specification does not define an IN pipe!";
            logger.log(Level.SEVERE, message);
            throw new IllegalArgumentException(message);
        }
        for (UsbInPipe pipe : inPipes) {
            if (pipe.getSpecification().equals(pipeSpecification)) {
                result = pipe;
                if (log) {
                    logger.log(Level.FINEST, TEXT_RETURNS + result);
                }
                return result;
            }
        }
        String message = "Cannot get USB pipe for " + pipeSpecification;
        logger.log(Level.SEVERE, message);
        throw new IllegalArgumentException(message);
    }

    /**
     * OUT counterpart of the specification lookup, with the same rules for direction, matching and
     * one-time logging.
     */
    public UsbOutPipe getUsbOutPipe(UsbPipeSpecification pipeSpecification) {
        UsbOutPipe result;
        boolean log = !loggedPipes.contains(pipeSpecification.getLogicalName());
        if (log) {
            loggedPipes.add(pipeSpecification.getLogicalName());
            logger.log(Level.FINEST, "getUsbOutPipe(" + pipeSpecification + ")");
        }
        if (pipeSpecification.getDirection() != EUsbPipeDirection.OUT) {
            String message = "Given specification does not define an OUT pipe!";
            logger.log(Level.SEVERE, message);
            throw new IllegalArgumentException(message);
        }
        for (UsbOutPipe pipe : outPipes) {
            if (pipe.getSpecification().equals(pipeSpecification)) {
                result = pipe;
                if (log) {
                    logger.log(Level.FINEST, TEXT_RETURNS + result);
                }
                return result;
            }
        }
        String message = "Cannot get USB pipe for " + pipeSpecification;
        logger.log(Level.SEVERE, message);
        throw new IllegalArgumentException(message);
    }

    /**
     * Lookup by logical name among in-pipes only. It scans the whole list and throws if two pipes
     * share the name or none has it. An out-pipe with the same name has no effect on the result
     * but shares the logging entry.
     */
    public UsbInPipe getUsbInPipe(String logicalName) {
        boolean log = !loggedPipes.contains(logicalName);
        if (log) {
            loggedPipes.add(logicalName);
            logger.log(Level.FINEST, "getUsbInPipe(" + logicalName + ")");
        }
        UsbInPipe result = null;
        for (UsbInPipe pipe : inPipes) {
            if (pipe.getSpecification().getLogicalName().equals(logicalName)) {
                if (result != null) {
                    String message = "Given logical name is not unique: " + logicalName;
                    logger.log(Level.SEVERE, message);
                    throw new IllegalArgumentException(message);
                } else {
                    result = pipe;
                }
            }
        }
        if (result == null) {
            String message = "Cannot get USB pipe for logical name: " + logicalName;
            logger.log(Level.SEVERE, message);
            throw new IllegalArgumentException(message);
        } else {
            if (log) {
                logger.log(Level.FINEST, TEXT_RETURNS + result);
            }
            return result;
        }
    }

    /**
     * Lookup by logical name among out-pipes, with the same uniqueness and not-found rules as the
     * in-pipe variant.
     */
    public UsbOutPipe getUsbOutPipe(String logicalName) {
        boolean log = !loggedPipes.contains(logicalName);
        if (log) {
            loggedPipes.add(logicalName);
            logger.log(Level.FINEST, "getUsbOutPipe(" + logicalName + ")");
        }
        UsbOutPipe result = null;
        for (UsbOutPipe pipe : outPipes) {
            if (pipe.getSpecification().getLogicalName().equals(logicalName)) {
                if (result != null) {
                    String message = "Given logical name is not unique: " + logicalName;
                    logger.log(Level.SEVERE, message);
                    throw new IllegalArgumentException(message);
                } else {
                    result = pipe;
                }
            }
        }
        if (result == null) {
            String message = "Cannot get USB pipe for logical name: " + logicalName;
            logger.log(Level.SEVERE, message);
            throw new IllegalArgumentException(message);
        } else {
            if (log) {
                logger.log(Level.FINEST, TEXT_RETURNS + result);
            }
            return result;
        }
    }

    /**
     * Takes the device reference under the lock, then issues the control transfer outside it, so a
     * slow transfer does not hold up callbacks. With no device it throws UsbException with
     * DEVICE_GONE instead of returning a count.
     */
    public int classOrVendorRequestIn(final byte[] dataBuffer, final int dataLength, final EUSBRequestType requestType, final EUSBRequestRecipient requestRecipient, final byte bRequest, final short wIndex, final short wValue) 
    throws UsbException {
        final IUSBDevice deviceLocal;
        synchronized (deviceSyncher) {
            deviceLocal = device;
        }
        if (deviceLocal == null) {
            throw new UsbException(EUsbError.DEVICE_GONE, TEXT_DEVICE_GONE);
        } else {
            return deviceLocal.classOrVendorRequestIn(dataBuffer, dataLength, requestType, requestRecipient, bRequest, wIndex, wValue);
        }
    }
    
    /**
     * Outgoing counterpart with the same device handling and DEVICE_GONE failure.
     */
    public int classOrVendorRequestOut(final byte[] dataBuffer, final int dataLength, final EUSBRequestType requestType, final EUSBRequestRecipient requestRecipient, final byte bRequest, final short wIndex, final short wValue) 
    throws UsbException {
        final IUSBDevice deviceLocal;
        synchronized (deviceSyncher) {
            deviceLocal = device;
        }
        if (deviceLocal == null) {
            throw new UsbException(EUsbError.DEVICE_GONE, TEXT_DEVICE_GONE);
        } else {
            return deviceLocal.classOrVendorRequestOut(dataBuffer, dataLength, requestType, requestRecipient, bRequest, wIndex, wValue);
        }
    }
    
    /**
     * Reads the vendor header with bRequest 0, wValue 0 and wIndex set to the firmware interface
     * number masked to 0..255, then returns each mod segment string from index 0 up to the first
     * null. With no segment at index 0 the array is empty.
     */
    public String[] getModSegVersions() throws UsbException {
        final IUSBDevice deviceLocal;
        synchronized (deviceSyncher) {
            deviceLocal = device;
        }
        if (deviceLocal == null) {
            throw new UsbException(EUsbError.DEVICE_GONE, TEXT_DEVICE_GONE);
        } else {
            byte[] buffer = new byte[INITIAL_BUFFER_SIZE_FOR_MOD_HEADER];
            final byte bInterfaceNumber = specification.getInterfaceNumberFirmware();
            deviceLocal.classOrVendorRequestIn(
                    buffer, 
                    buffer.length,
                    EUSBRequestType.REQUESTTYPE_TYPE_VENDOR, 
                    EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE, 
                    (byte)0, 
                    (short)(bInterfaceNumber & 0xFF), 
                    (short) 0);
            // Header length comes from the first two bytes of the reply, with buffer[1] passed to
            // DfuxUtil.toInt before buffer[0].
            int modHdrLength = DfuxUtil.toInt(buffer[1], buffer[0]);
            final byte[] modHdr;
            // A header of 250 bytes does not fit the 100-byte buffer, so the request is sent again
            // with a 250-byte buffer. A header of 40 bytes is copied out of the first reply.
            if (modHdrLength > buffer.length) {
                modHdr = new byte[modHdrLength];
                deviceLocal.classOrVendorRequestIn(modHdr, modHdr.length, EUSBRequestType.REQUESTTYPE_TYPE_VENDOR, EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE, (byte)0, (short)(bInterfaceNumber & 0xFF), (short) 0);
            } else {
                modHdr = new byte[modHdrLength];
                System.arraycopy(buffer, 0, modHdr, 0, modHdrLength);
            }
            final DfuxModStr mod = new DfuxModStr(modHdr);
            final ArrayList<String> mods = new ArrayList<String>();
            int i = 0;
            String fwVersion = mod.getModSeg(i);
            while (fwVersion != null) {
                mods.add(fwVersion);
                i++;
                fwVersion = mod.getModSeg(i);
            }
            return mods.toArray(new String[mods.size()]);
        }
    }

    /**
     * Unlike the request helpers, a missing device gives an empty string and a SEVERE log, not an
     * exception.
     */
    public String getSerialNumber() {
        final IUSBDevice deviceLocal;
        synchronized (deviceSyncher) {
            deviceLocal = device;
        }
        if (deviceLocal == null) {
            logger.severe("Device already gone: getSerialNumber() returns empty string");
            return "";
        } else {
            return deviceLocal.getSerialNumber();
        }
    }

    /**
     * With no device this is a logged no-op; otherwise any UsbException from the device reaches
     * the caller.
     */
    public void cyclePort() throws UsbException {
        final IUSBDevice deviceLocal;
        synchronized (deviceSyncher) {
            deviceLocal = device;
        }
        if (deviceLocal == null) {
            logger.severe("Device already gone: cyclePort() returns without physical operation.");
        } else {
            deviceLocal.cyclePort();
        }
    }

    /**
     * Returns an empty string when no device is held; a device error still reaches the caller as
     * UsbException.
     */
    public String getStringDescriptor(byte index) throws UsbException {
        final IUSBDevice deviceLocal;
        synchronized (deviceSyncher) {
            deviceLocal = device;
        }
        if (deviceLocal == null) {
            logger.severe("Device already gone: getStringDescriptor() returns empty string");
            return "";
        } else {
            return deviceLocal.getStringDescriptor(index);
        }
    }

    /**
     * Checks only out-pipes and reads their states without taking deviceSyncher.
     */
    public boolean isAnyOutPipeErroneous() {
        for (UsbOutPipe pipe : outPipes) {
            if (pipe.getState() == EUsbPipeState.ERROR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes both retry settings to every in-pipe; out-pipes have no read retries and are not
     * changed.
     */
    public void configureReadRetries(final int newReadRetryMaxCount, final int newReadMaximumWaitTimeForRetryGranted) {
        for (UsbInPipe pipe : inPipes) {
            pipe.configureReadRetries(newReadRetryMaxCount, newReadMaximumWaitTimeForRetryGranted);
        }
    }
    
}
