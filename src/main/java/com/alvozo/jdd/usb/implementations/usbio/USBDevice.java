package com.alvozo.jdd.usb.implementations.usbio;

import com.alvozo.jdd.dfux.DfuxUtil;
import com.alvozo.jdd.usb.AUSBInputStream;
import com.alvozo.jdd.usb.AUSBOutputStream;
import com.alvozo.jdd.usb.EUSBAddress;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceDisconnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.connection.EUsbError;
import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.descriptors.USBDFUFunctionalDescriptor;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.descriptors.USBInterfaceDescriptor;
import com.alvozo.jdd.usb.enums.EUSBDirection;
import com.alvozo.jdd.usb.enums.EUSBPipeType;
import com.alvozo.jdd.usb.enums.EUSBRequestDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;
import com.alvozo.usbio.UsbDevice;
import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbPipe;
import com.alvozo.usbio.descriptor.UsbConfigurationDescriptor;
import com.alvozo.usbio.descriptor.UsbDeviceDescriptor;
import com.alvozo.usbio.descriptor.UsbEndpointDescriptor;
import com.alvozo.usbio.descriptor.UsbInterfaceDescriptor;
import com.alvozo.usbio.descriptor.UsbStringDescriptor;
import com.alvozo.usbio.enumtype.UsbDirection;
import com.alvozo.usbio.enumtype.UsbPipeType;
import com.alvozo.usbio.enumtype.UsbRecipient;
import com.alvozo.usbio.enumtype.UsbRequestType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of this class represent a USB device.
 */

public class USBDevice implements IUSBDevice {

    /**
     * The Java USB device instance.
     */
    private final UsbDevice device;
    /**
     * The vendor id of this Java USB device instance.
     */
    private int vendorId;
    /**
     * The product id of this Java USB device instance.
     */
    private int productId;
    /**
     * The serial number of this Java USB device instance.
     */
    private String serialNumber;

    /**
     * The USB interface descriptions of this Java USB device instance.
     */
    private USBInterfaceDescriptor[] interfaceDescriptors;

    /**
     * The USB endpoint descriptions of this Java USB device instance.
     */
    private USBEndpointDescriptor[] usbEndpointDescriptors;

    /**
     * The origin of this Java USB device instance.
     */
    private String logOrigin;

    /**
     * The name of this Java USB device instance for logging purpose.
     */
    private String deviceName;

    /**
     * Starts as the shared static logger and is replaced by setLoggingParameter with a per-device
     * name.
     */
    private Logger logger;

    /**
     * Set to true after closing the device, reset to false by reopening it.
     */
    private boolean closed;

    /**
     * All input streams which are connected to this device.
     */
    private final List<AUSBInputStream> inStreams = new ArrayList<>();

    /**
     * All output streams which are connected to this device.
     */
    private final List<AUSBOutputStream> outStreams = new ArrayList<>();

    /**
     * All registered listeners.
     */
    private final List<IUSBDeviceDisconnectedListener> listeners = new ArrayList<>();

    /**
     * Length of vendor id and product id integer values as string.
     */
    private static final int LENGTH_USB_VID_PID = 4;

    /**
     * 
     * @param usbDevice
     *            The referenced UsbDevice instance.
     * @throws IOException
     *             if the device cannot be opened or its identification properties cannot be read.
     */
    USBDevice(final UsbDevice usbDevice) throws IOException {
        super();
        this.device = usbDevice;
        this.closed = false;

        // Per default, use the global static logger. Ths is necessary, because
        // the logging parameters are set after creating this instance.
        this.logger = Logger.getLogger("com.alvozo.jdd.static.usb."
                + USBJavaNativeImplementation.LOGGER_POSTFIX_2 + ".USBDevice");

        try {
            if (!device.isOpen()) {
                device.open();
            }
        } catch (com.alvozo.usbio.UsbException uex) {
            // If open() throws but the device still reports itself open, construction continues
            // with only a warning. It fails only when the device really is not open.
            if (!device.isOpen()) {
                final String logMessage = "Cannot open UsbDevice '" + device.getDevicePath() + "'.";
                logger.log(Level.SEVERE, logMessage, uex);
                throw new IOException(logMessage);
            }
            logger.log(Level.WARNING,
                    "WARNING: Cannot open UsbDevice '" + device.getDevicePath() + "' properly.",
                    uex);
        }

        // The message is set before any step, so every failure below is reported with the same
        // text and wrapped in an IOException.
        String logMessage = null;
        try {
            logMessage = "Error getting USB identification properties of device " + device.getDevicePath();
            final UsbDeviceInfo devinfo = new UsbDeviceInfo(device);

            UsbDeviceDescriptor deviceDescriptor = devinfo.getDeviceDescriptor();
            // Keeps only the low 16 bits, so a sign-extended id becomes unsigned. For example,
            // 0x8086 read as the short -32634 becomes 32902. The id strings and logger names rely
            // on this range.
            vendorId = deviceDescriptor.getVendorID() & ((1 << 16) - 1);
            productId = deviceDescriptor.getProductID() & ((1 << 16) - 1);

            // Devices matching EUSBAddress.RM2's vendor and product id get an empty serial number
            // and no serial read. cyclePort logs this empty string.
            if (vendorId == EUSBAddress.RM2.getVendorId() && productId == EUSBAddress.RM2.getProductId()) {
                // No serial number is read for RM2 devices.
                serialNumber = "";
            } else {
                serialNumber = USBJavaNativeImplementation.getSerialNumber(device);
            }

            final UsbConfigurationDescriptor configurationDescriptor =
                    USBJavaNativeImplementation.getCurrentConfigurationDescriptor(devinfo);

            UsbInterfaceDescriptor[] interfaceDescriptorsTmp =
                    UsbDeviceInfo.getInterfaceDescriptors(configurationDescriptor);
            // A configuration without interfaces leaves an empty array rather than null.
            // getUSBDeviceIdentificationAttributes then throws for it.
            if (interfaceDescriptorsTmp == null) {
                interfaceDescriptorsTmp = new UsbInterfaceDescriptor[0];
            }
            final int numberOfInterfaceDescriptors = interfaceDescriptorsTmp.length;
            this.interfaceDescriptors = new USBInterfaceDescriptor[numberOfInterfaceDescriptors];
            for (int i = 0; i < numberOfInterfaceDescriptors; i++) {
                // Keeps the low 8 bits. Values 128 to 255 are stored as negative bytes, for
                // example 0x81 as -127.
                byte iNr = (byte) (interfaceDescriptorsTmp[i].getInterfaceNumber() & 0xFF);
                byte iClass = (byte) (interfaceDescriptorsTmp[i].getInterfaceClass() & 0xFF);
                byte iSubClass = (byte) (interfaceDescriptorsTmp[i].getInterfaceSubClass() & 0xFF);
                this.interfaceDescriptors[i] = new USBInterfaceDescriptor(iNr, iClass, iSubClass);
            }

            UsbEndpointDescriptor[] endpointDescriptors = UsbDeviceInfo.getEnpointDescriptors(configurationDescriptor);
            // A missing endpoint list becomes empty, so the stream lookups find nothing and throw
            // instead of hitting null.
            if (endpointDescriptors == null) {
                endpointDescriptors = new UsbEndpointDescriptor[0];
            }
            final int numberOfEndpointDescriptors = endpointDescriptors.length;
            this.usbEndpointDescriptors = new USBEndpointDescriptor[numberOfEndpointDescriptors];
            for (int i = 0; i < numberOfEndpointDescriptors; i++) {
                // Endpoint addresses are stored as signed bytes. The stream getters compare
                // against (byte) (endpointAddress & 0xFF), so the int 0x81 matches the stored
                // -127.
                byte epAddr = (byte) (endpointDescriptors[i].getEndpointAddress() & 0xFF);
                int maxPktSize = endpointDescriptors[i].getMaxPacketSize();
                final UsbPipeType pipeType = endpointDescriptors[i].getType();
                final EUSBPipeType pt = USBJavaNativeEnumConverter.getUSBPipeType(pipeType);
                final UsbDirection direction = endpointDescriptors[i].getDirection();
                final EUSBDirection dir = USBJavaNativeEnumConverter.getUSBDirection(direction);
                this.usbEndpointDescriptors[i] = new USBEndpointDescriptor(epAddr, maxPktSize, pt, dir);

            }

        } catch (com.alvozo.usbio.UsbException uex) {
            logger.log(Level.SEVERE, logMessage, uex);
            throw new IOException(logMessage);
        } catch (Exception e) {
            logger.log(Level.SEVERE, logMessage, e);
            throw new IOException(logMessage);
        }
    }

    /**
     * Register a listener for identifying the disconnection of this USB device.
     * 
     * @param listener
     *            A listener for identifying the disconnection of this USB device.
     */
    public void addUSBDeviceDisconnectedListener(final IUSBDeviceDisconnectedListener listener) {
        // contains() uses equals(), so registering the same listener twice keeps a single entry
        // and it is notified once.
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Unregister a listener for identifying the disconnection of this USB device.
     * 
     * @param listener
     *            A listener for identifying the disconnection of this USB device, which shall be removed from the
     *            observed listener list.
     */
    public void removeUSBDeviceDisconnectedListener(final IUSBDeviceDisconnectedListener listener) {
        synchronized (this.listeners) {
            // Since duplicates are never added, removing one entry removes the listener
            // completely.
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }
    }

    /**
     * set origin parameter. Used for loggings only.
     * 
     * @param origin
     *            The origin value.
     * @param devName
     *            The name of this Java device instance for logging purpose.
     */
    public void setLoggingParameter(final String origin, final String devName) {
        this.logOrigin = origin;
        this.deviceName = devName;
        // This needs vendorId and productId, so it only works after the constructor has filled
        // them. For example, origin "x" with ids 0x1234 and 0xabcd gives
        // "com.alvozo.jdd.x.usb.1234.abcd.<postfix>.USBDevice".
        logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + "." + "usb" + "."
                + this.getVendorIdStr() + "." + this.getProductIdStr() + "."
                + USBJavaNativeImplementation.LOGGER_POSTFIX_2 + ".USBDevice");
    }

    /**
     * Opens a connection to this device again, after it has been closed.
     * 
     * @throws IOException
     *             if the device cannot be opened.
     */
    void reopen() throws IOException {
        try {
            if (!device.isOpen()) {
                device.open();
            }
        } catch (com.alvozo.usbio.UsbException uex) {
            // As in the constructor, an exception is tolerated when the device ends up open
            // anyway.
            if (!device.isOpen()) {
                final String logMessage = "Cannot open UsbDevice '" + device.getDevicePath() + "'.";
                logger.log(Level.SEVERE, logMessage, uex);
                throw new IOException(logMessage);
            }
            logger.log(Level.WARNING, "WARNING: Cannot open UsbDevice '" + device.getDevicePath() + "' properly.");
        }
        // Only a closed device gets its flag cleared. Calling reopen on an open device changes
        // nothing but the open attempt.
        if (this.closed) {
            this.closed = false;
            logger.log(Level.FINE, "The device " + deviceName + " has been reopened.");
        }
    }

    /**
     * close device and all of its input and output streams.
     */
    public void close() {
        // The flag makes a second close() a no-op until reopen() clears it.
        if (this.closed == false) {
            logger.log(Level.FINE, "Close " + deviceName);

            // Streams are closed before the device. A failing stream is ignored so that the
            // remaining streams and the device still get closed.
            for (AUSBInputStream inStream : this.inStreams) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    // Do nothing, if an exception occurs while closing the inputstream.
                }
            }
            for (AUSBOutputStream outStream : this.outStreams) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    // Do nothing, if an exception occurs while closing the
                    // outputstream.
                }
            }
            this.device.close();
            logger.log(Level.FINE, "The device " + deviceName + " has been closed.");
            // The stream lists are not emptied, so streams stay referenced after close.
            this.closed = true;
        }
    }

    /**
     * sends a reset to this usb device
     * 
     * @throws UsbException if this usb call causes an error. Throws an instance of that to inform the caller of this
     *         device
     */
    public void cyclePort() throws UsbException {
        try {
            logger.log(Level.FINE, "Calling cycle port for device " + this.getVendorIdStr() //
                    + "." + this.getProductIdStr() //
                    + "." + this.serialNumber + "...");
            this.device.cyclePort();
        } catch (com.alvozo.usbio.UsbException ue) {
            logger.log(Level.FINE, "cyclePort: ", ue);
            // The usbio exception becomes the cause, so its error code stays reachable from the
            // caller.
            UsbException ex = new UsbException(EUsbError.OTHER, ue.getMessage());
            ex.initCause(ue);
            throw ex;
        }
    }

    /**
     * sets this device's configuration number
     * 
     * @param configuration
     *            to be set. valid range starts from 1
     * @throws IOException
     *             if there is an error on the communication to java usb code
     */
    public void setConfiguration(final int configuration) throws IOException {
        try {
            this.device.setConfiguration(configuration);
        } catch (com.alvozo.usbio.UsbException ue) {
            IOException ex = new IOException(ue.getMessage());
            ex.initCause(ue);
            throw ex;
        }
    }

    /**
     * sets interface and alternate setting.<br>
     * 
     * @param interfaceNumber
     *            valid range starts from 0
     * @param alternateSetting
     *            valid range starts from 0
     * @throws UsbException
     *             if there is an error on the communication to java usb code.
     */
    public void setInterface(final int interfaceNumber, final int alternateSetting) throws UsbException {
        try {
            this.device.setInterface(interfaceNumber, alternateSetting);
        } catch (com.alvozo.usbio.UsbException ue) {
            // Every usbio failure maps to OTHER here, unlike toUsbException, which distinguishes
            // error codes.
            UsbException ex = new UsbException(EUsbError.OTHER, ue.getMessage());
            ex.initCause(ue);
            throw ex;
        }
    }

    /**
     * get input stream from given device. This stream can not be connected twice!
     * 
     * @param interfaceNumber
     *            The interface number of this Java device instance. Valid range starts from 0. CURRENTLY NOT USED.
     * @param endpointAddress
     *            The endpoint address of this Java device instance. The address is needed to open the correct
     *            endpoint of the USB device
     * @param bufferSize
     *            The size of read buffers.
     * @param numberOfBuffers
     *            The number of read buffers.
     * @param doReset
     *            The flag, which indicates whether the pipe shall be reset, before it is used.
     * @param logText
     *            The description text of the logging entries of the returned Java USB InputStream instance.
     * @return the requested input stream.
     * @throws IOException
     *             if the input stream cannot be created. See
     *             {@link #getInputStream(int, int, int, boolean, String)}.
     */
    public AUSBInputStream getInputStream(final int interfaceNumber,
            final int endpointAddress,
            final int bufferSize,
            final int numberOfBuffers,
            final boolean doReset,
            final String logText) throws IOException {
        // interfaceNumber is discarded, and the endpoint address alone selects the pipe.
        return getInputStream(endpointAddress, bufferSize, numberOfBuffers, doReset, logText);
    }

    /**
     * get input stream from given device. This stream can not be connected twice!
     * 
     * @param endpointAddress
     *            The endpoint address of this Java device instance. The address is needed to open the correct
     *            endpoint of the USB device
     * @param bufferSize
     *            The size of read buffers.
     * @param numberOfBuffers
     *            The number of read buffers.
     * @param doReset
     *            The flag, which indicates whether the pipe shall be reset, before it is used.
     * @param logText
     *            The description text of the logging entries of the returned Java USB InputStream instance.
     * @return the requested input stream.
     * @throws UsbException
     *             if the endpoint cannot be found or its pipe cannot be opened.
     */
    public AUSBInputStream getInputStream(final int endpointAddress,
            final int bufferSize,
            final int numberOfBuffers,
            final boolean doReset,
            final String logText) throws UsbException {
        // Pads single-digit addresses for messages and logger names, for example 0x1 becomes "01".
        // Two-digit addresses are unchanged.
        String endpointAddressStr = Integer.toHexString(endpointAddress);
        if (endpointAddressStr.length() < 2) {
            endpointAddressStr = "0" + endpointAddressStr;
        }

        try {
            USBEndpointDescriptor endpointDescriptor = null;
            boolean endpointFound = false;
            // Only endpoints read in the constructor can be opened. Unknown addresses fail before
            // any pipe is created.
            for (int i = 0; i < this.usbEndpointDescriptors.length; i++) {
                if (this.usbEndpointDescriptors[i].getEndpointAddress() == (byte) (endpointAddress & 0xFF)) {
                    endpointFound = true;
                    endpointDescriptor = this.usbEndpointDescriptors[i];
                    break;
                }
            }
            if (!endpointFound) {
                final String msg = "The input stream '" + logText + "' cannot be created, because endpoint 0x"
                        + endpointAddressStr + " could not be found.";
                logger.log(Level.FINE, msg);
                throw new UsbException(EUsbError.INTERNAL, msg);
            }

            // The listener is attached before startTransfer, so it receives the first completion.
            // Buffers must be allocated before the transfer starts, and the optional reset follows
            // open().
            final UsbPipe readPipe = this.device.createPipeInstance(endpointAddress);
            final ReadCompleteListener readCompleteListener = new ReadCompleteListener(logger, logText);
            readPipe.addPipeListener(readCompleteListener);
            readPipe.open();
            if (doReset) {
                readPipe.resetPipe();
            }
            readPipe.allocateBuffers(numberOfBuffers, bufferSize, 0);
            readPipe.startTransfer();

            final String logOriginExtension =
                    this.getVendorIdStr() + "." + this.getProductIdStr() + "." + endpointAddressStr;

            final USBInputStream inStream =
                    new USBInputStream(readPipe, readCompleteListener, this.logOrigin, logOriginExtension, logText,
                            bufferSize, endpointDescriptor);
            // A stream is registered only after every pipe step has succeeded, so close() and
            // usbDeviceDetached only see started streams.
            synchronized (this.inStreams) {
                this.inStreams.add(inStream);
            }

            return inStream;
        } catch (com.alvozo.usbio.UsbException usbE) {
            // Log part of this method
            throw toUsbException(usbE, logger);
        } catch (TooManyListenersException ex) {
            final String msg =
                    "The input stream '" + logText + "' cannot be created, because its pipe cannot be opened"
                            + " (TooManyListenersException).";
            logger.log(Level.FINE, msg, ex);
            throw new UsbException(EUsbError.INTERNAL, msg);
        }
    }

    /**
     * get output stream from given device. This stream can not be connected twice!
     * 
     * @param interfaceNumber
     *            The interface number of this Java device instance. Valid range starts from 0. CURRENTLY NOT USED.
     * @param endpointAddress
     *            The endpoint address of this Java device instance. The address is needed to open the correct
     *            endpoint of the USB device
     * @param bufferSize
     *            The size of write buffers.
     * @param numberOfBuffers
     *            The number of write buffers.
     * @param doReset
     *            The flag, which indicates whether the pipe shall be reset, before it is used.
     * @param logText
     *            The description text of the logging entries of the returned Java USB OutputStream instance.
     * @return the requested output stream.
     * @throws IOException
     *             if the output stream cannot be created. See
     *             {@link #getOutputStream(int, int, int, boolean, String)}.
     */
    public AUSBOutputStream getOutputStream(final int interfaceNumber,
            final int endpointAddress,
            final int bufferSize,
            final int numberOfBuffers,
            final boolean doReset,
            final String logText) throws IOException {
        // interfaceNumber is discarded, and the endpoint address alone selects the pipe.
        return getOutputStream(endpointAddress, bufferSize, numberOfBuffers, doReset, logText);
    }

    /**
     * get output stream from given device. This stream can not be connected twice!
     * 
     * @param endpointAddress
     *            The endpoint address of this Java device instance.
     * @param bufferSize
     *            parameter for channel layer pipe size
     * @param numberOfBuffers
     *            parameter for channel layer pipe size; always replaced by 1
     * @param doReset
     *            The flag, which indicates whether the pipe shall be reset, before it is used.
     * @param logText
     *            The description text of the logging entries of the returned Java USB OutputStream instance.
     * @return the output stream instance.
     * @throws UsbException
     *             if the endpoint cannot be found or its pipe cannot be opened.
     */
    public AUSBOutputStream getOutputStream(final int endpointAddress,
            final int bufferSize,
            final int numberOfBuffers,
            final boolean doReset,
            final String logText) throws UsbException {
        String endpointAddressStr = Integer.toHexString(endpointAddress);
        if (endpointAddressStr.length() < 2) {
            endpointAddressStr = "0" + endpointAddressStr;
        }

        // Any other requested count, including 0 or negative values, is replaced by 1 with a
        // warning on every such call.
        int numberOfBuffersInternal = numberOfBuffers;
        // Output streams always use exactly one buffer.
        if (numberOfBuffersInternal != 1) {
            logger.log(Level.WARNING,
                    "Currently it is not allowed to allocate more than 1 buffer for outputstreams, because "
                            + "write-complete event handling with more than 1 buffer does not work. Number of buffers is "
                            + "automatically set to 1.");
            numberOfBuffersInternal = 1;
        }

        try {
            USBEndpointDescriptor endpointDescriptor = null;
            boolean endpointFound = false;
            for (int i = 0; i < this.usbEndpointDescriptors.length; i++) {
                if (this.usbEndpointDescriptors[i].getEndpointAddress() == (byte) (endpointAddress & 0xFF)) {
                    endpointFound = true;
                    endpointDescriptor = this.usbEndpointDescriptors[i];
                    break;
                }
            }
            if (!endpointFound) {
                logger.log(Level.SEVERE, "The output stream '" + logText + "' cannot be created," //
                        + " because endpoint 0x" + endpointAddressStr + " could not be found.");
                throw new UsbException(EUsbError.INTERNAL, "Cannot create input stream.");
            }

            // Same order as for input pipes: listener first, then open, optional reset, buffers,
            // and start.
            final UsbPipe writePipe = this.device.createPipeInstance(endpointAddress);
            final WriteCompleteListener writeCompleteListener = new WriteCompleteListener(logger, logText);
            writePipe.addPipeListener(writeCompleteListener);
            writePipe.open();
            if (doReset) {
                writePipe.resetPipe();
            }
            writePipe.allocateBuffers(numberOfBuffersInternal, bufferSize, 0);
            writePipe.startTransfer();

            final String logOriginExtension =
                    this.getVendorIdStr() + "." + this.getProductIdStr() + "." + endpointAddressStr;
            final USBOutputStream outStream =
                    new USBOutputStream(writePipe, writeCompleteListener, this.logOrigin, logOriginExtension, logText,
                            bufferSize, endpointDescriptor);
            // Registered only after the pipe has started. Output streams are closed by close() but
            // are not notified on detach.
            this.outStreams.add(outStream);

            return outStream;
        } catch (com.alvozo.usbio.UsbException uex) {
            // Log part of this method
            throw toUsbException(uex, logger);
        } catch (TooManyListenersException ex) {
            logger.log(Level.SEVERE, "The output stream '" + logText + "' cannot be created,"
                    + " because its pipe cannot be opened.", ex);
            throw new UsbException(EUsbError.INTERNAL, "Cannot create output stream.");
        }
    }

    /**
     * tries to fetch dfu descriptor from current configuration descriptor. only bDetachTimeOut and wTransferSize
     * are read.
     * 
     * @return dfu functional descriptor at successful search
     * @throws IOException
     *             if the USB device is not a DFUX device.
     */
    public USBDFUFunctionalDescriptor readUSBDfuFunctionalDescriptor() throws IOException {
        try {
            final UsbDeviceInfo devinfo = new UsbDeviceInfo(device);
            final byte[] buf = USBJavaNativeImplementation.getCurrentConfigurationDescriptor(devinfo).getData();
            // Walk the descriptors; each one starts with its length byte.
            int descriptorLength;
            // Each descriptor starts with its length byte, so adding that length moves i to the
            // next descriptor. The loop needs i + 1 < buf.length so that both the length and the
            // type byte can be read.
            for (int i = 0; i + 1 < buf.length; i += descriptorLength) {
                descriptorLength = buf[i] & 0xFF;
                // A length of 0 would never advance i, and 1 cannot hold a type byte, so the walk
                // stops here and the method reports no DFUX support.
                if (descriptorLength < 2) {
                    break;
                }
                // Type 33 is the descriptor this method treats as the DFU functional descriptor.
                // The length of at least 7 and i + 6 < buf.length guarantee that bytes i..i+6
                // exist. Only the first match is returned.
                if (buf[i + 1] == 33 && descriptorLength >= 7 && i + 6 < buf.length) {
                    // buff length of buff[i + 0]
                    // bDescriptorType of buff[i + 1]
                    // bmAttributes of buff[i + 2]
                    final int wDetachTimeOut = DfuxUtil.toInt(buf[i + 4], buf[i + 3]);
                    int wTransferSize = DfuxUtil.toInt(buf[i + 6], buf[i + 5]);
                    // Larger reported transfer sizes are capped. For example, a device reporting
                    // 8192 yields 4096, while 1024 stays 1024.
                    if (wTransferSize > 4096) {
                        wTransferSize = 4096;
                    }
                    final USBDFUFunctionalDescriptor dfuFuncDescriptor =
                            new USBDFUFunctionalDescriptor(buf[i + 0], buf[i + 1], buf[i + 2], wDetachTimeOut,
                                    wTransferSize);
                    // Logged at INFO on every successful read.
                    logger.info("DfuFunctionalDescriptor:\n" + dfuFuncDescriptor.toString());

                    return dfuFuncDescriptor;
                }
            }
            // Also reached when no type 33 descriptor exists or the walk stops on a bad length.
            // All of these give the same message.
            throw new IOException("No DFUX support");
        } catch (com.alvozo.usbio.UsbException usbE) {
            logger.log(Level.SEVERE, "readUSBDfuFunctionalDescriptor", usbE);
            // usbio failures are logged and reported with the same "No DFUX support" message as a
            // missing descriptor.
            throw new IOException("No DFUX support");
        }
    }

    /**
     * Send a USB class or vendor request to this USB device.
     * 
     * @param buf
     *            The data buffer, which contains the data to be transferred to USB request receiver. The size of this
     *            buffer must be equal to or greater than the value of the bufferSize field!
     * @param bufferSize
     *            The size of the transferred buffer.
     * @param requestDirection
     *            Transfer direction (host-to-device transfer or device-to-host transfer).
     * @param requestType
     *            Request type (standard, class or vendor).
     * @param requestRecipient
     *            Recipient of this USB request.
     * @param request
     *            Request.
     * @param index
     *            Index.
     * @param value
     *            Value.
     * @return The length of returned data. This is greater or equal zero.
     * @throws IOException
     *             thrown if the USB request fails.
     */
    public int classOrVendorRequest(final byte[] buf,
            final int bufferSize,
            final EUSBRequestDirection requestDirection,
            final EUSBRequestType requestType,
            final EUSBRequestRecipient requestRecipient,
            final byte request,
            final short index,
            final short value) throws IOException {
        return classOrVendorRequestInternal(buf, bufferSize, requestDirection, requestType, requestRecipient, request,
                index, value);
    }

    /**
     * Send a USB class or vendor request to this USB device.
     * 
     * @param buf
     *            The data buffer, which will contain the data returned by the USB request receiver. The size of this
     *            buffer must be equal to or greater than the value of the bufferSize field!
     * @param bufferSize
     *            The size of the returned buffer.
     * @param requestType
     *            Request type (standard, class or vendor).
     * @param requestRecipient
     *            Recipient of this USB request.
     * @param request
     *            Request.
     * @param index
     *            Index.
     * @param value
     *            Value.
     * @return The length of returned data. This is greater or equal zero.
     * @throws UsbException
     *             thrown if the USB request fails.
     */
    public int classOrVendorRequestIn(final byte[] buf,
            final int bufferSize,
            final EUSBRequestType requestType,
            final EUSBRequestRecipient requestRecipient,
            final byte request,
            final short index,
            final short value) throws UsbException {
        return classOrVendorRequestInternal(buf, bufferSize, EUSBRequestDirection.REQUESTTYPE_DIRECTION_IN,
                requestType, requestRecipient, request, index, value);
    }

    /**
     * Send a USB class or vendor request to this USB device.
     * 
     * @param buf
     *            The data buffer, which contains the data to be transferred to USB request receiver. The size of this
     *            buffer must be equal to or greater than the value of the bufferSize field!
     * @param bufferSize
     *            The size of the transferred buffer.
     * @param requestType
     *            Request type (standard, class or vendor).
     * @param requestRecipient
     *            Recipient of this USB request.
     * @param request
     *            Request.
     * @param index
     *            Index.
     * @param value
     *            Value.
     * @return The length of returned data. This is greater or equal zero.
     * @throws UsbException
     *             thrown if the USB request fails.
     */
    public int classOrVendorRequestOut(final byte[] buf,
            final int bufferSize,
            final EUSBRequestType requestType,
            final EUSBRequestRecipient requestRecipient,
            final byte request,
            final short index,
            final short value) throws UsbException {
        return classOrVendorRequestInternal(buf, bufferSize, EUSBRequestDirection.REQUESTTYPE_DIRECTION_OUT,
                requestType, requestRecipient, request, index, value);
    }

    /**
     * Send a USB class or vendor request to this USB device.
     * 
     * @param buf
     *            The data buffer, which contains the data to be transferred to USB request receiver or the data buffer,
     *            which will contain the data returned by the USB request receiver. The size of this buffer must be
     *            equal to or greater than the value of the bufferSize field!
     * @param bufferSize
     *            The size of the transferred buffer.
     * @param requestDirection
     *            Transfer direction (host-to-device transfer or device-to-host transfer).
     * @param requestType
     *            Request type (standard, class or vendor).
     * @param requestRecipient
     *            Recipient of this USB request.
     * @param request
     *            Request.
     * @param index
     *            Index.
     * @param value
     *            Value.
     * @return The length of returned data. This is greater or equal zero.
     * @throws UsbException
     *             thrown if the USB request fails.
     */
    private int classOrVendorRequestInternal(final byte[] buf,
            final int bufferSize,
            final EUSBRequestDirection requestDirection,
            final EUSBRequestType requestType,
            final EUSBRequestRecipient requestRecipient,
            final byte request,
            final short index,
            final short value) throws UsbException {
        byte[] bufLocal = buf;
        // A null buffer becomes an empty array, so the native call always receives an array.
        if (bufLocal == null) {
            bufLocal = new byte[0];
        }
        // bufferSize must lie between 0 and buf.length. A larger value makes System.arraycopy
        // throw IndexOutOfBoundsException, and a negative one throws NegativeArraySizeException.
        // Neither is caught below. With a null buf, any bufferSize above 0 fails. For IN requests
        // bufferSize is ignored and the whole buf is passed, so its length sets the request size.
        if (requestDirection == EUSBRequestDirection.REQUESTTYPE_DIRECTION_OUT) {
            // For OUT requests only the first bufferSize bytes are sent.
            final byte[] buffer = new byte[bufferSize];
            System.arraycopy(bufLocal, 0, buffer, 0, bufferSize);
            bufLocal = buffer;
        }

        final UsbDirection direction = USBJavaNativeEnumConverter.getRequestDirection(requestDirection);
        final UsbRecipient recipient = USBJavaNativeEnumConverter.getRequestRecipient(requestRecipient);
        final UsbRequestType type = USBJavaNativeEnumConverter.getRequestType(requestType);
        final int valueInt = value & ((1 << 16) - 1);
        // Makes the request byte unsigned. For example, (byte) 0xA1 is -95 and becomes 161.
        final int requestInt = request & ((1 << 8) - 1);
        final int indexInt = index & ((1 << 16) - 1);
        boolean shortTransfer = false;
        int requestTypeReservedBits = 0;

        try {
            return this.device.classOrVendorRequest(bufLocal, direction, shortTransfer, type, recipient,
                    requestTypeReservedBits, requestInt, valueInt, indexInt);
        } catch (IllegalArgumentException e) {
            logger.log(Level.FINE, "classOrVendorRequest failed", e);
            final UsbException ex = new UsbException(EUsbError.INTERNAL, e.getMessage());
            ex.initCause(e);
            throw ex;
        } catch (com.alvozo.usbio.UsbException uex) {
            final UsbException ex = new UsbException(EUsbError.OTHER, uex.toString());
            ex.initCause(uex);
            throw ex;
        }
    }

    /**
     * get identification attributes (interface number, class and subclass) of the java device. <br>
     * Throws an Exception if the java device does not contain exactly one interface.
     * 
     * @return identification attributes of java device
     * @throws IOException
     *             if the java device does not contain exactly one interface.
     */
    public USBDeviceIdentificationAttributes getUSBDeviceIdentificationAttributes() throws IOException {
        // Zero interfaces also end here, not just more than one. Exactly one interface is
        // required.
        if ((this.interfaceDescriptors == null) || (this.interfaceDescriptors.length != 1)) {
            final String msg =
                    "The Java device object has more than one interface. This must not occur. The device driver "
                            + "has to be installed for each USB interface seperately.";
            logger.severe(msg);
            throw new IOException(msg);
        }
        byte iNr = this.interfaceDescriptors[0].getInterfaceNumber();
        byte iClass = this.interfaceDescriptors[0].getInterfaceClass();
        byte iSubClass = this.interfaceDescriptors[0].getInterfaceSubClass();

        return new USBDeviceIdentificationAttributes(iNr, iClass, iSubClass);
    }

    /**
     * Get copies of the USB endpoint descriptors of this device.
     * 
     * @return copies of the USB endpoint descriptors; empty if the device has none.
     * @throws IOException
     *             declared by the interface.
     */
    public USBEndpointDescriptor[] getUSBEndpointDescriptors() throws IOException {
        // A new array is built on each call, so callers never hold the internal array itself.
        USBEndpointDescriptor[] uEpDs = new USBEndpointDescriptor[this.usbEndpointDescriptors.length];
        for (int i = 0; i < this.usbEndpointDescriptors.length; i++) {
            uEpDs[i] = this.usbEndpointDescriptors[i].getCopy();
        }
        return uEpDs;
    }

    /**
     * Get the vendor id of this java usb device instance.
     * 
     * @return vendor id value of usb device
     */
    public int getVendorId() {
        return this.vendorId;
    }

    /**
     * Get the vendor id of this java usb device instance.
     * 
     * @return vendor id (format: hexadecimal, but without 0x) value of usb device
     */
    public String getVendorIdStr() {
        String vend = Integer.toHexString(this.vendorId);
        // toHexString gives lowercase digits without leading zeros. The loop pads to four, for
        // example 0x46A becomes "046a". The 16-bit mask keeps the string from exceeding four
        // digits.
        while (vend.length() < LENGTH_USB_VID_PID) {
            vend = "0" + vend;
        }

        return vend;
    }

    /**
     * Get the product id of this java usb device instance.
     * 
     * @return product id value of usb device
     */
    public int getProductId() {
        return this.productId;
    }

    /**
     * Get the product id of this java usb device instance.
     * 
     * @return product id (format: hexadecimal, but without 0x) value of usb device
     */
    public String getProductIdStr() {
        String prod = Integer.toHexString(this.productId);
        // Same padding as the vendor id, for example 0x1 becomes "0001".
        while (prod.length() < LENGTH_USB_VID_PID) {
            prod = "0" + prod;
        }

        return prod;
    }

    /**
     * Get the serial number of this java usb device instance.
     * 
     * @return usb device serial number value
     */
    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Get the string descriptor.
     * 
     * @param index
     *            The index of the requested string descriptor.
     * @return the requested string descriptor.
     * @throws UsbException
     *             thrown, if the requested string descriptor cannot be read.
     */
    public String getStringDescriptor(final byte index) throws UsbException {
        try {
            // The descriptor is read from the device on each call. Failures are converted without
            // logging.
            final UsbDeviceInfo devinfo = new UsbDeviceInfo(device);
            final UsbStringDescriptor descr = devinfo.getStringDescriptor(index);
            return descr.toString();
        } catch (com.alvozo.usbio.UsbException uex) {
            throw toUsbException(uex, null);
        }
    }

    /**
     * Get the origin of this java usb device instance.
     * 
     * @return origin value, which is needed for logging purpose.
     */
    public String getLogOrigin() {
        return this.logOrigin;
    }

    /**
     * This method is used for informing the registered listeners, that the device has disconnected. After calling this
     * method, no more listeners are informed. Also all the listeners are removed.
     */
    void usbDeviceDetached() {

        // Inform all registered listeners
        final List<IUSBDeviceDisconnectedListener> listenersCopy = new ArrayList<>();
        // Listeners are copied under the lock and called outside it, so a listener may add or
        // remove itself without a ConcurrentModificationException or holding the lock during the
        // callback.
        synchronized (this.listeners) {
            for (IUSBDeviceDisconnectedListener listener : this.listeners) {
                listenersCopy.add(listener);
            }
        }
        for (IUSBDeviceDisconnectedListener listener : listenersCopy) {
            listener.disconnected();
        }

        // All listeners are removed (because the device is no longer available).
        synchronized (this.listeners) {
            // A listener added after the copy was taken is cleared without being notified.
            this.listeners.clear();
        }

        // All input streams are informed (because the device is no longer available).
        synchronized (this.inStreams) {
            // Every stream added by getInputStream is a USBInputStream, which makes the cast hold.
            // Output streams get no detach notice.
            for (AUSBInputStream inStream : this.inStreams) {
                ((USBInputStream) inStream).usbDeviceDetached();
            }
        }
    }

    /**
     * Get the device path of this java usb device instance.
     * 
     * @return device path
     */
    String getDevicePath() {
        return this.device.getDevicePath();
    }

    /**
     * Converts a USBIO UsbException into a UsbException of this package.
     * 
     * @param usbE
     *            The USBIO exception.
     * @param logger
     *            the logger instance to be used for logging, or null for no logging
     * @return the usb exception from this package
     */
    private UsbException toUsbException(final com.alvozo.usbio.UsbException usbE, final Logger logger) {
        // A null logger means the conversion is silent, which is how getStringDescriptor uses it.
        if (logger != null) {
            logger.log(Level.WARNING, "Converting UBSIO UsbException into Wincor UsbException.\n", usbE);
        }

        // Codes without a case map to OTHER through default. The listed cases that return OTHER
        // give the same result as default. The original toString() is kept as the message, so the
        // raw code stays visible.
        switch (usbE.getErrorCode()) {
        case -536870911:
            return new UsbException(EUsbError.COMMUNICATION, usbE.toString());
        case -536870910:
            return new UsbException(EUsbError.COMMUNICATION, usbE.toString());
        case -536870909:
            return new UsbException(EUsbError.COMMUNICATION, usbE.toString());
        case -536870908:
            return new UsbException(EUsbError.STALL_PID, usbE.toString());
        case -536870907:
            return new UsbException(EUsbError.COMMUNICATION, usbE.toString());
        case -536866808:
            return new UsbException(EUsbError.PIPE_ALREADY_BOUND, usbE.toString());
        case -536866791:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        case -536866688:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        case -536866687:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        case -536866686:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        case -536866685:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        case -536866684:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        case -536866683:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        case -536866682:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        case -536866681:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        case 0:
            return new UsbException(EUsbError.COMMUNICATION, usbE.toString());
        default:
            return new UsbException(EUsbError.OTHER, usbE.toString());
        }
    }

    /**
     * get string representation of this class.
     * 
     * @return string of usb device
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("USBDevice [device=");
        // Guarded, although device is final and always set by the constructor.
        if (this.device != null) {
            sb.append(this.device.getDevicePath());
        } else {
            sb.append("null");
        }
        sb.append("]");
        return sb.toString();
    }

}
