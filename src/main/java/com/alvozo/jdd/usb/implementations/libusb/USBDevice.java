/*
 * Wraps one interface of a USB device reached through native JNI calls on a single device handle,
 * and gives callers control transfers, descriptor reads and per-endpoint byte streams. The device
 * opens lazily: checkOpenConnected opens it on first need, and open then builds one input or
 * output stream per endpoint from the interface descriptor. Those streams are stored by endpoint
 * address and also registered as disconnect listeners. When disconnected() runs, it clears the
 * connected flag and notifies every listener, streams included. Open and close, and stream
 * hand-out, run under one lock; the listener list has its own lock.
 */
package com.alvozo.jdd.usb.implementations.libusb;

import com.alvozo.jdd.usb.AUSBInputStream;
import com.alvozo.jdd.usb.AUSBOutputStream;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceDisconnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.connection.EUsbError;
import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.descriptors.USBDFUFunctionalDescriptor;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.enums.EUSBDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

// SUPPRESS CHECKSTYLE
public class USBDevice implements IUSBDevice {

	/**
	 * Number of hex digits that vendor and product IDs are left-padded to with zeros by
	 * getVendorIdStr and getProductIdStr.
	 */
	private static final int LENGTH_USB_VID_PID = 4;
	/**
	 * First fallback string descriptor index that getSerial tries when the device descriptor's own
	 * serial index fails.
	 */
	private static final short STANDARD_USB_STRING_DESCRIPTOR_INDEX_FOR_SERIAL_NUMBERS = 0x03;
	private static final short WINCOR_USB_STRING_DESCRIPTOR_INDEX_FOR_POSITION_CODE_AND_SERIAL_NUMBERS = 0x84;
	private static final String REQUESTED_STREAM_IS_ALREADY_IN_USE = "Requested stream is already in use!";

	/**
	 * Timeout in [ms] for request to USB device.
	 */
	private static final int CLASS_VENDOR_TOUT = 10000;

	/**
	 * "bmRequestType" constant relevant for {@link direction = EUSBRequestDirection.REQUESTTYPE_DIRECTION_IN}.
	 */
	private static final int TRANSFER_DEVICE_TO_HOST = 0x80;

	/**
	 * "bmRequestType" constant relevant for {@link direction = EUSBRequestDirection.REQUESTTYPE_DIRECTION_OUT}.
	 */
	private static final int TRANSFER_HOST_TO_DEVICE = 0x0;

	/**
	 * "bmRequestType" constant relevant for {@link type = EUSBRequestType.REQUESTTYPE_TYPE_STANDARD}.
	 */
	private static final int REQUEST_STANDARD = 0x0;

	/**
	 * "bmRequestType" constant relevant for {@link type = EUSBRequestType.REQUESTTYPE_TYPE_CLASS}.
	 */
	private static final int REQUEST_CLASS = 0x20;

	/**
	 * "bmRequestType" constant relevant for {@link type = EUSBRequestType.REQUESTTYPE_TYPE_VENDOR}.
	 */
	private static final int REQUEST_VENDOR = 0x40;

	/**
	 * "bmRequestType" constant relevant for {@link recipient = EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_DEVICE}.
	 */
	private static final int RECIPIENT_DEVICE = 0x0;

	/**
	 * "bmRequestType" constant relevant for {@link recipient = EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE}.
	 */
	private static final int RECIPIENT_INTERFACE = 0x1;

	/**
	 * "bmRequestType" constant relevant for {@link recipient = EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_ENDPOINT}.
	 */
	private static final int RECIPIENT_ENDPOINT = 0x2;

	/**
	 * "bmRequestType" constant relevant for {@link recipient = EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_OTHER}.
	 */
	private static final int RECIPIENT_OTHER = 0x3;

	/**
	 * Synchronization object for synchronizing operations related to opening and
	 * closing of this USB device.
	 */
	private final Object openCloseSyncer = new Object();

	/**
	 * Holds both caller-registered listeners and this device's own stream objects, which
	 * createStreams adds and removes; it is guarded by disconnectedListSyncer.
	 */
	private final List<IUSBDeviceDisconnectedListener> disconnectedListeners;

	/**
	 * Map of the available output streams on this USB device.
	 */
	private final Map<Integer, USBOutputStream> outputStreams;

	/**
	 * Map of the available input streams on this USB device.
	 */
	private final Map<Integer, USBInputStream> inputStreams;

	/**
	 * Lock for disconnectedListeners only; it is kept separate from openCloseSyncer so that adding
	 * or removing a listener does not wait on open or close.
	 */
	private final Object disconnectedListSyncer;

	private final DeviceDescriptor deviceDescriptor;

	private final InterfaceDescriptor interfaceDescriptor;

	/**
	 * Native handle passed unchanged to every JNI call made by this device and by the streams it
	 * creates.
	 */
	private final long deviceHandle;

	/**
	 * The log origin in use for the activated loggers.
	 */
	private String logOrigin;

	/**
	 * Name of this USB device.
	 */
	private String deviceName;

	/**
	 * Variable containing the logger for this class of the loggable device.
	 */
	private Logger logger = Logger.getLogger("com.alvozo.jdd.static.usb.libusb.USBDevice");

	/**
	 * Serial number of this USB device.
	 */
	private String serialNumber;

	/**
	 * Set true only at the end of a successful open() and set false at the start of close(); it is
	 * volatile because callers read it without taking openCloseSyncer.
	 */
	private volatile boolean open;

	/**
	 * Starts true and is only ever set to false, in disconnected(); after that, every guarded
	 * operation fails.
	 */
	private volatile boolean connected;

	public USBDevice(final InterfaceDescriptor ifaceDescr, final DeviceDescriptor devDescr, final long deviceHandle) {
		this.deviceDescriptor = devDescr;
		this.interfaceDescriptor = ifaceDescr;
		this.deviceHandle = deviceHandle;
		this.open = false;
		this.disconnectedListeners = new ArrayList<>();
		this.disconnectedListSyncer = new Object();
		this.inputStreams = new HashMap<>();
		this.outputStreams = new HashMap<>();
		this.connected = true;
	}

	@Override
	public void addUSBDeviceDisconnectedListener(final IUSBDeviceDisconnectedListener listener) {
		// Adding the same listener twice leaves a single entry, so it is notified once per
		// disconnect.
		synchronized (this.disconnectedListSyncer) {
			if (!this.disconnectedListeners.contains(listener)) {
				this.disconnectedListeners.add(listener);
			}
		}
	}

	@Override
	public int classOrVendorRequestIn(final byte[] dataBuffer, final int dataLength, final EUSBRequestType requestType,
			final EUSBRequestRecipient requestRecipient, final byte bRequest, final short wIndex, final short wValue)
			throws UsbException {
		try {
			// Delegates with the IN direction and turns any IOException from the shared path into
			// a UsbException of kind OTHER, keeping the original as its cause.
			return this.classOrVendorRequest(dataBuffer, dataLength, EUSBRequestDirection.REQUESTTYPE_DIRECTION_IN,
					requestType, requestRecipient, bRequest, wIndex, wValue);
		} catch (final IOException e) {
			final UsbException ue = new UsbException(EUsbError.OTHER, e.getMessage());
			ue.initCause(e);
			throw ue;
		}
	}

	@Override
	public int classOrVendorRequestOut(final byte[] dataBuffer, final int dataLength,
			final EUSBRequestType requestType, final EUSBRequestRecipient requestRecipient, final byte bRequest,
			final short wIndex, final short wValue) throws UsbException {
		try {
			return this.classOrVendorRequest(dataBuffer, dataLength, EUSBRequestDirection.REQUESTTYPE_DIRECTION_OUT,
					requestType, requestRecipient, bRequest, wIndex, wValue);
		} catch (final IOException e) {
			final UsbException ue = new UsbException(EUsbError.OTHER, e.getMessage());
			ue.initCause(e);
			throw ue;
		}
	}

	/**
	 * Shared path for both directions: it ensures the device is open, builds bmRequestType, and
	 * runs one blocking control transfer that times out after CLASS_VENDOR_TOUT ms.
	 */
	public int classOrVendorRequest(final byte[] dataBuffer, final int dataLength,
			final EUSBRequestDirection requestDirection, final EUSBRequestType requestType,
			final EUSBRequestRecipient requestRecipient, final byte bRequest, final short wIndex, final short wValue)
			throws IOException {
		// Opens the device on first use, so callers need not call open() before a control request.
		this.checkOpenConnected(true);

		final byte bmRequestType = this.getRequestType(requestDirection, requestType, requestRecipient);
		// A null buffer is replaced by an empty array so that the native call always gets an
		// array; dataLength is passed on unchanged.
		final byte[] buffer = dataBuffer == null ? new byte[0] : dataBuffer;
		try {
			// The native call takes wValue before wIndex, which is the reverse of this method's
			// parameter order, so check the order when changing either signature.
			return JNI.controlTransfer(this.deviceHandle, bmRequestType, bRequest, wValue, wIndex, buffer, dataLength,
					USBDevice.CLASS_VENDOR_TOUT);
		} catch (final JNIException e) {
			this.logger.log(Level.FINE, "Class or vendor request failed!", e);
			final IOException ex = new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	@Override
	public void close() {
		synchronized (this.openCloseSyncer) {
			// Closing is a silent no-op when the device is not open, already disconnected, or the
			// USB layer is not initialized, so repeated close calls are harmless.
			if ((!this.open) || (!this.connected) || (!USBImplementation.getInstance().isInitialized())) {
				return;
			}

			// Mention the device that will be closed.
			this.logger.log(Level.FINE, "Close " + this.deviceName);

			// Cleared before the streams are closed so that other threads reading the volatile
			// flag see the device as closed during teardown.
			this.open = false;

			// A failure to close one stream is only logged, so that the remaining streams and the
			// native close still run; the maps are not emptied here, because createStreams
			// rebuilds them on the next open.
			for (final Iterator<USBInputStream> iIter = this.inputStreams.values().iterator(); iIter.hasNext();) {
				final USBInputStream inStr = iIter.next();
				try {
					inStr.close();
				} catch (final IOException e) {
					if (this.logger.isLoggable(USBFactory.LOGGER_USB_API)) {
						this.logger.log(USBFactory.LOGGER_USB_API,
								"Got exception while closing input stream: " + e.getMessage());
					}
				}
			}

			for (final Iterator<USBOutputStream> oIter = this.outputStreams.values().iterator(); oIter.hasNext();) {
				final USBOutputStream oStr = oIter.next();
				try {
					oStr.close();
				} catch (final IOException e) {
					if (this.logger.isLoggable(USBFactory.LOGGER_USB_API)) {
						this.logger.log(USBFactory.LOGGER_USB_API,
								"Got exception while closing output stream: " + e.getMessage());
					}
				}
			}

			// The native interface is released only after all streams have been closed.
			JNI.close(this.deviceHandle, this.interfaceDescriptor.getInterfaceNumber());
			this.logger.log(Level.FINE, "The device " + this.deviceName + " has been closed.");
		}
	}

	@Override
	public void cyclePort() throws UsbException {
		try {

			// A disconnected device is rejected before any attempt to open it.
			if (!this.connected) {
				throw new IOException("Device has been disconnected!");
			}

			// A reset needs an open handle, so the device is opened first if needed.
			if (!this.isOpen()) {
				this.open();
			}

			// When the USB layer is not initialized, the method returns without resetting and
			// without reporting an error.
			if (USBImplementation.getInstance().isInitialized()) {
				try {
					JNI.reset(this.deviceHandle);
				} catch (final JNIException e) {
					final IOException ex = new IOException(e.getMessage());
					ex.initCause(e);
					throw ex;
				}
			}
		} catch (final IOException e) {
			final UsbException ue = new UsbException(EUsbError.OTHER, e.getMessage());
			ue.initCause(e);
			throw ue;
		}
	}

	/**
	 * Returns true if this device has been opened successfully. Otherwise false
	 * if a previous attempt to open this USB device failed.
	 *
	 * @return false, if a previous attempt to open this USB device failed.
	 */
	protected boolean isOpen() {
		return this.open;
	}

	void open() throws UsbException {
		synchronized (this.openCloseSyncer) {
			// The check runs inside the lock so that two threads cannot both run the native open
			// and build the streams twice.
			if (!this.isOpen()) {
				try {
					JNI.open(this.deviceHandle, this.interfaceDescriptor.getInterfaceNumber());
					// Streams are rebuilt on every open, replacing any left over from an earlier
					// open and close.
					this.createStreams();
				} catch (final JNIException e) {
					final UsbException ex = new UsbException(EUsbError.OTHER, e.getMessage());
					ex.initCause(e);
					throw ex;
				}
				// Reached only when both the native open and stream creation succeeded; if the
				// native call throws, the flag stays false and a later call tries again.
				this.open = true;
			}
		}
	}

	@Override
	public AUSBInputStream getInputStream(final int endpointAddress, final int bufferSize, final int numberOfBuffers,
			final boolean doReset, final String logicalName) throws UsbException {
		synchronized (this.openCloseSyncer) {
			// Runs under openCloseSyncer, so the lookup and the already-open check cannot
			// interleave with open, close or another request for the same stream.
			this.checkOpenConnected(true);

			// Keys are full endpoint addresses including the direction bit, for example 0x81 for
			// IN endpoint 1, because createStreams stores them that way.
			final USBInputStream iStream = this.inputStreams.get(endpointAddress);

			if (iStream == null) {
				this.logger.log(Level.SEVERE, "The input stream '" + logicalName + "' cannot be created,"
						+ " because endpoint 0x"
						+ Integer.toHexString(endpointAddress).toUpperCase()
						+ " could not be found.");

				throw new UsbException(EUsbError.INTERNAL, "Cannot create input stream.");
			}
			// Each endpoint stream can be handed out once at a time; a second request fails until
			// the stream is closed.
			if (iStream.isOpen()) {
				this.logger.log(Level.FINE, USBDevice.REQUESTED_STREAM_IS_ALREADY_IN_USE);

				throw new UsbException(EUsbError.PIPE_ALREADY_BOUND, USBDevice.REQUESTED_STREAM_IS_ALREADY_IN_USE);
			}

			iStream.setLogicalName(logicalName);
			iStream.open();
			// A failed endpoint reset is only logged, and the opened stream is still returned.
			if (doReset) {
				try {
					JNI.resetEp(this.deviceHandle, endpointAddress);
				} catch (final JNIException e) {
					this.logger.log(Level.SEVERE,	"Failed to reset endpoint 0x" + Integer.toHexString(endpointAddress)
										+ " on device " + this.getVendorIdStr()	+ ":" + this.getProductIdStr(), e);
				}
			}
			return iStream;
		}
	}

	@Override
	public AUSBInputStream getInputStream(final int interfaceNumber, final int endpointAddress, final int bufferSize,
			final int numberOfBuffers, final boolean doReset, final String logicalName) throws IOException {
		// The interface number is not used in the lookup, because this device object covers a
		// single interface.
		return this.getInputStream(endpointAddress, bufferSize, numberOfBuffers, doReset, logicalName);
	}

	@Override
	public String getLogOrigin() {
		return this.logOrigin;
	}

	@Override
	public AUSBOutputStream getOutputStream(final int endpointAddress, final int bufferSize, final int numberOfBuffers,
			final boolean doReset, final String logicalName) throws UsbException {
		synchronized (this.openCloseSyncer) {
			this.checkOpenConnected(true);

			final USBOutputStream oStream = this.outputStreams.get(endpointAddress);

			if (oStream == null) {
				this.logger.log(Level.SEVERE, "The output stream '" + logicalName + "' cannot be created,"
						+ " because endpoint 0x"
						+ Integer.toHexString(endpointAddress).toUpperCase()
						+ " could not be found.");

				throw new UsbException(EUsbError.INTERNAL, "Cannot create output stream.");
			}
			if (oStream.isOpen()) {
				this.logger.log(Level.FINE, USBDevice.REQUESTED_STREAM_IS_ALREADY_IN_USE);

				throw new UsbException(EUsbError.PIPE_ALREADY_BOUND, USBDevice.REQUESTED_STREAM_IS_ALREADY_IN_USE);
			}

			oStream.setLogicalName(logicalName);
			oStream.open();
			if (doReset) {
				try {
					JNI.resetEp(this.deviceHandle, endpointAddress);
				} catch (final JNIException e) {
					this.logger.log(Level.SEVERE,
							"Failed to reset endpoint 0x" + Integer.toHexString(endpointAddress) + " on device "
									+ this.getVendorIdStr() + ":" + this.getProductIdStr(),
							e);
				}
			}
			return oStream;
		}
	}

	@Override
	public AUSBOutputStream getOutputStream(final int interfaceNumber, final int endpointAddress,
			final int bufferSize, final int numberOfBuffers, final boolean doReset, final String logicalName)
			throws IOException {
		return this.getOutputStream(endpointAddress, bufferSize, numberOfBuffers, doReset, logicalName);
	}

	@Override
	public int getProductId() {
		return this.deviceDescriptor.getProductId();
	}

	@Override
	public String getSerialNumber() {
		// The first result is cached, including the empty string stored on failure, so the device
		// is read at most once per object.
		if (null == this.serialNumber) {
			try {
				// Passes false, so reading the serial number never opens the device; it still
				// fails when the device is disconnected or the USB layer is not initialized.
				this.checkOpenConnected(false);

				this.serialNumber = this.getSerial();
			} catch (final UsbException e) {
				this.logger.log(Level.FINE, "Failed to read serial number!", e);
				this.serialNumber = "";
			}
		}
		return this.serialNumber;
	}

	@Override
	public String getStringDescriptor(final byte index) throws UsbException {
		this.checkOpenConnected(false);

		try {
			// 0x03 is the standard USB descriptor type for string descriptors.
			final short descrTypeString = 0x03;

			// The byte index is masked to an unsigned value, so (byte) 0x84, which is -124 as a
			// signed byte, is sent as 132.
			final byte[] descrData =
					JNI.getDescriptor(descrTypeString,
							(short) (0xFF & index),
							this.deviceHandle);

			try {
				// The first two bytes are the descriptor's length and type fields, and the text
				// follows as UTF-16LE. For example, 8 bytes give 6 bytes of text, which is 3
				// characters; a descriptor of 2 bytes or fewer yields null.
				if (descrData.length > 2) {
					return new String(descrData, 2, descrData.length - 2, "UTF-16LE");
				}

				return null;
			} catch (final UnsupportedEncodingException e) {
				// Falls through to return null.
			}

		} catch (final JNIException e) {
			final EUsbError err;

			// A native failure while still connected is reported as STALL_PID; after a disconnect
			// it is reported as OTHER.
			if (this.connected) {
				err = EUsbError.STALL_PID;
			} else {
				err = EUsbError.OTHER;
			}

			final UsbException ue = new UsbException(err, e.getMessage());
			ue.initCause(e);
			throw ue;
		}

		return null;
	}

	private void checkOpenConnected(final boolean doOpen) throws UsbException {
		// The checks run in a fixed order: disconnection first, then whether the USB layer is down
		// (with a separate message when the shutdown hook brought it down), and only then an
		// optional open.
		if (!this.connected) {
			throw new UsbException(EUsbError.OTHER, "The usb device "
					+ this.getVendorIdStr()
					+ ":"
					+ this.getProductIdStr()
					+ " has been disconnected!");
		}
		if (!USBImplementation.getInstance().isInitialized()) {
			if (USBImplementation.getInstance().isShutdownHookOccured()) {
				throw new UsbException(EUsbError.INTERNAL, "The usb layer is"
						+ " shut down because of shutdown hook!");
			}

			throw new UsbException(EUsbError.INTERNAL, "The usb layer is not initialized!");
		}
		// Only callers that pass true trigger an open; descriptor reads pass false and work on
		// whatever state the handle is in.
		if (!this.isOpen() && doOpen) {
			this.open();
		}
	}

	@Override
	public USBDeviceIdentificationAttributes getUSBDeviceIdentificationAttributes() {
		final byte iNr = this.interfaceDescriptor.getInterfaceNumber();
		final byte iClass = this.interfaceDescriptor.getInterfaceClass();
		final byte iSubClass = this.interfaceDescriptor.getInterfaceSubClass();

		return new USBDeviceIdentificationAttributes(iNr, iClass, iSubClass);
	}

	@Override
	public USBEndpointDescriptor[] getUSBEndpointDescriptors() throws IOException {
		return this.interfaceDescriptor.getEndpointDescriptors();
	}

	@Override
	public int getVendorId() {
		return this.deviceDescriptor.getVendorId();
	}

	@Override
	public USBDFUFunctionalDescriptor readUSBDfuFunctionalDescriptor() throws IOException {
		this.checkOpenConnected(false);

		try {
			final USBDFUFunctionalDescriptor rDescr =
					JNI.getDfuDescriptor(this.interfaceDescriptor.getInterfaceNumber(), this.deviceHandle);

			return rDescr;
		} catch (final JNIException e) {
			final IOException ex = new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	@Override
	public void removeUSBDeviceDisconnectedListener(final IUSBDeviceDisconnectedListener listener) {
		synchronized (this.disconnectedListSyncer) {
			this.disconnectedListeners.remove(listener);
		}
	}

	@Override
	public void setConfiguration(final int configuration) throws IOException {
	}

	@Override
	public void setInterface(final int interfaceNumber, final int alternateSetting) throws UsbException {
	}

	@Override
	public void setLoggingParameter(final String origin, final String devName) {
		this.logOrigin = origin;

		// Rebuilds the logger name from the origin, the zero-padded vendor and product IDs, and a
		// layer postfix, so that each device logs under its own logger.
		this.logger = Logger.getLogger("com.alvozo.jdd."
							+ this.logOrigin + "." + "usb"
							+ "." + this.getVendorIdStr() + "." + this.getProductIdStr()
							+ "." + USBImplementation.LOGGER_POSTFIX_2 + ".USBDevice");

		// Streams that already exist get the new origin here; streams created later receive
		// logOrigin through their constructor.
		final Collection<USBOutputStream> oStreams = this.outputStreams.values();
		for (final Iterator<USBOutputStream> oSIter = oStreams.iterator(); oSIter.hasNext();) {
			oSIter.next().setLogOrigin(this.logOrigin);
		}

		final Collection<USBInputStream> iStreams = this.inputStreams.values();
		for (final Iterator<USBInputStream> iSIter = iStreams.iterator(); iSIter.hasNext();) {
			iSIter.next().setLogOrigin(this.logOrigin);
		}
	}

	/**
	 * Notifies this usb device and its listeners about the detachment of the usb device.
	 */
	public void disconnected() {
		this.logger.log(Level.WARNING, "PnPEvent (device detached) "
								+ this.getVendorIdStr()
								+ ":"
								+ this.getProductIdStr()
								+ ":"
								+ this.interfaceDescriptor.getInterfaceNumber());

		// Cleared before any listener is notified, so that device calls made by a listener fail
		// immediately in checkOpenConnected.
		this.connected = false;

		// The isEmpty check is only a shortcut; the actual snapshot is taken under the lock.
		if (!this.disconnectedListeners.isEmpty()) {
			// Listeners are notified from a copy, outside the lock, so a listener can remove
			// itself or others without deadlock or concurrent modification of the list.
			final List<IUSBDeviceDisconnectedListener> copyList = new ArrayList<>();
			synchronized (this.disconnectedListSyncer) {
				copyList.addAll(this.disconnectedListeners);
			}

			for (final IUSBDeviceDisconnectedListener listener : copyList) {
				this.logger.log(Level.FINEST, "notifying...      "
						+ listener
						+ " ("
						+ listener.getClass().getName()
						+ ")");
				// Stream objects are in this list as well, so they are notified along with the
				// caller's listeners.
				listener.disconnected();
				this.logger.log(Level.FINEST, "notification done "
						+ listener
						+ " ("
						+ listener.getClass().getName()
						+ ")");
			}
		}

		if (this.logger.isLoggable(Level.FINE)) {
			this.logger.fine("Exiting disconnected() because the device"
								+ this.getVendorIdStr() + ":" + this.getProductIdStr()
								+ ":" + this.interfaceDescriptor.getInterfaceNumber()
								+ " has been disconnected!");
		}
	}

	/**
	 * Helper method for compose the request type for the base request.
	 *
	 * @param direction
	 *            Direction of the request.
	 * @param type
	 *            Type of the request.
	 * @param recipient
	 *            Recipient of the request.
	 * @return The composed request type.
	 */
	byte getRequestType(final EUSBRequestDirection direction, final EUSBRequestType type,
			final EUSBRequestRecipient recipient) {
		// Sums the direction, type and recipient bits. For example, IN + VENDOR + INTERFACE gives
		// 0x80 + 0x40 + 0x1 = 0xC1, stored as the signed byte -63; the compound += narrows the
		// value to a byte without an explicit cast.
		byte retVal = 0;
		if (direction == EUSBRequestDirection.REQUESTTYPE_DIRECTION_IN) {
			retVal += USBDevice.TRANSFER_DEVICE_TO_HOST;
		} else {
			retVal += USBDevice.TRANSFER_HOST_TO_DEVICE;
		}
		if (type == EUSBRequestType.REQUESTTYPE_TYPE_CLASS) {
			retVal += USBDevice.REQUEST_CLASS;
		} else if (type == EUSBRequestType.REQUESTTYPE_TYPE_STANDARD) {
			retVal += USBDevice.REQUEST_STANDARD;
		} else {
			// Any type other than CLASS or STANDARD, including null, is encoded as VENDOR.
			retVal += USBDevice.REQUEST_VENDOR;
		}
		if (recipient == EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_DEVICE) {
			retVal += USBDevice.RECIPIENT_DEVICE;
		} else if (recipient == EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_ENDPOINT) {
			retVal += USBDevice.RECIPIENT_ENDPOINT;
		} else if (recipient == EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE) {
			retVal += USBDevice.RECIPIENT_INTERFACE;
		} else {
			// Any recipient not matched above, including null, is encoded as OTHER.
			retVal += USBDevice.RECIPIENT_OTHER;
		}
		return retVal;
	}

	/**
	 * Returns the serial number of this USB device or an empty string.
	 *
	 * @return The serial number of this USB device or an empty string.
	 */
	private String getSerial() {
		String retVal = "";
		boolean serialNumberSet = false;

		// Index 0 means the device descriptor names no serial string, so the lookup goes straight
		// to the fallback indices.
		final short index = this.deviceDescriptor.getSerial();
		if (index != 0) {
			final byte bIndex = (byte) (0xff & index);
			try {
				// A null result (empty or short descriptor) still counts as found, so the
				// fallbacks are skipped and null becomes "" below.
				retVal = this.getStringDescriptor(bIndex);
				serialNumberSet = true;
			} catch (final UsbException e) {
				this.logger.log(Level.SEVERE, "No serial number found in StringDescriptor iSerial=" + bIndex);
			}
		}
		// The fallbacks run only while every earlier lookup has thrown: first index 0x03, then
		// index 0x84.
		if (!serialNumberSet) {
			try {
				retVal =
						this.getStringDescriptor((byte) USBDevice.STANDARD_USB_STRING_DESCRIPTOR_INDEX_FOR_SERIAL_NUMBERS);
				serialNumberSet = true;
			} catch (final UsbException e) {
				this.logger.log(Level.FINEST, "No serial number found in StringDescriptor 0x03.");
			}
		}
		if (!serialNumberSet) {
			try {
				retVal =
						this.getStringDescriptor((byte) USBDevice.WINCOR_USB_STRING_DESCRIPTOR_INDEX_FOR_POSITION_CODE_AND_SERIAL_NUMBERS);
				serialNumberSet = true;
			} catch (final UsbException e) {
				this.logger.log(Level.FINEST, "No serial number found in StringDescriptor 0x84.");
			}
		}
		// The final result is never null; an empty string stands for no serial number.
		if (retVal == null) {
			retVal = "";
		}
		return retVal;
	}

	/**
	 * Returns the Product ID of this USB device as a string.
	 *
	 * @return The Product ID of this USB device as a string.
	 */
	String getProductIdStr() {
		// Produces lowercase hex with no prefix, left-padded with zeros to four digits: a product
		// ID of 0x1a becomes "001a", and IDs of four or more digits are left as they are.
		String prod = Integer.toHexString(this.getProductId());	// Convert to Hex.
		while (prod.length() < USBDevice.LENGTH_USB_VID_PID) {	// zero-pad needed pre-pends.
			prod = "0" + prod;
		}
		return prod;
	}

	/**
	 * Returns the Vendor ID of this USB device as a string.
	 *
	 * @return The Vendor ID of this USB device as a string.
	 */
	String getVendorIdStr() {
		String vend = Integer.toHexString(this.getVendorId());	// Convert to Hex.
		while (vend.length() < USBDevice.LENGTH_USB_VID_PID) {	// zero-pad needed pre-pends.
			vend = "0" + vend;
		}
		return vend;
	}

	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("Device descriptor:\n").append(this.deviceDescriptor);
		buffer.append("\nIface descriptor:\n").append(this.interfaceDescriptor);
		buffer.append("Device is ").append(this.open ? "open" : "closed");
		buffer.append("\nDevice is").append(this.connected ? "" : " not").append(" connected");
		return buffer.toString();
	}

	private void createStreams() {
		// Stream objects from an earlier open are removed from the listener list before the maps
		// are cleared, so stale streams are not notified on disconnect.
		synchronized (this.disconnectedListSyncer) {
			this.disconnectedListeners.removeAll(this.inputStreams.values());
			this.disconnectedListeners.removeAll(this.outputStreams.values());
		}
		this.inputStreams.clear();
		this.outputStreams.clear();
		// This method is called only from open(), inside openCloseSyncer, so the maps are not read
		// by getInputStream or getOutputStream while they are rebuilt.
		final EndpointDescriptor[] epDescrs = this.interfaceDescriptor.getEndpointDescriptors();

		// Each stream's log name extension has the form vid.pid.endpoint, for example
		// "001a.002b.81".
		final String logOriginExtension = this.getVendorIdStr() + "." + this.getProductIdStr() + ".";

		for (int i = 0; i < epDescrs.length; i++) {
			// The mask turns the signed byte address into 0..255, so the map key for IN endpoint 1
			// is 0x81 (129) rather than -127.
			final int endpointAddress = (epDescrs[i].getEndpointAddress() & 0xFF);
			final String endpointAddressStr = Integer.toHexString(endpointAddress);
			// Endpoints that are not DEVICE_TO_HOST become output streams; only output streams
			// receive the endpoint's maximum packet size.
			if (epDescrs[i].getDirection() == EUSBDirection.DEVICE_TO_HOST) {
				final USBInputStream iStream =
						new USBInputStream(this.deviceHandle,
								epDescrs[i].getPipeType(),
								endpointAddress,
								this.logOrigin,
								logOriginExtension + endpointAddressStr);
				// Each stream is also registered as a disconnect listener, so disconnected()
				// reaches the stream directly.
				this.inputStreams.put(endpointAddress, iStream);
				synchronized (this.disconnectedListSyncer) {
					this.disconnectedListeners.add(iStream);
				}
			} else {
				final USBOutputStream oStream =
						new USBOutputStream(this.deviceHandle,
								epDescrs[i].getPipeType(),
								endpointAddress,
								this.logOrigin,
								logOriginExtension + endpointAddressStr,
								epDescrs[i].getMaxPacketSize());
				this.outputStreams.put(endpointAddress, oStream);
				synchronized (this.disconnectedListSyncer) {
					this.disconnectedListeners.add(oStream);
				}
			}
		}
	}
}
