/*
 * Simulates a USB device for tests, acting both as the device the host side opens and as the
 * controls a test uses to drive it. The constructor turns each endpoint descriptor into one
 * prebuilt stream: an input stream for device-to-host endpoints and an output stream for all
 * others. The get*Stream methods only look up and reconfigure those same instances. Control-path
 * calls (port cycle, configuration, interface, DFU descriptor, class or vendor requests, string
 * descriptors) go to an endpoint 0 handler, which must be set through setEndpoint0Handler first or
 * they throw UnsupportedOperationException. simulateDeviceAttached and simulateDeviceDetached must
 * alternate, starting from the detached state; they update the streams' error state, report to
 * USBImplementation and, on detach, notify the disconnect listeners.
 */
package com.alvozo.jdd.usb.implementations.test;

import com.alvozo.jdd.usb.AUSBInputStream;
import com.alvozo.jdd.usb.AUSBOutputStream;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceDisconnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.connection.EUsbError;
import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.descriptors.USBDFUFunctionalDescriptor;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.descriptors.USBInterfaceDescriptor;
import com.alvozo.jdd.usb.enums.EUSBDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;
import com.alvozo.jdd.usb.implementations.test.simulation.ESimulatedUsbCableState;
import com.alvozo.jdd.usb.implementations.test.simulation.IEndpoint0Handler;
import com.alvozo.jdd.usb.implementations.test.simulation.ISimulatedInEndpoint;
import com.alvozo.jdd.usb.implementations.test.simulation.ISimulatedOutEndpoint;
import com.alvozo.jdd.usb.implementations.test.simulation.ISimulatedUsbDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Container for USB device.
 *
 */
public class USBDevice implements IUSBDevice, ISimulatedUsbDevice {

	// --------------------------------------------------------------------------
    // LOCAL CONSTANTS
    // --------------------------------------------------------------------------

	private final static int LENGTH_USB_VID_PID = 4;

	// --------------------------------------------------------------------------
    // VARIABLES
    // --------------------------------------------------------------------------

	private Logger logger;

	// Fields which are passed by the definition of the device within your application.
	private int vendorId;
	private int productId;
	private String serialNumber;
	/**
	 * Filled only in the constructor and never changed afterwards, so every lookup returns one of
	 * these same instances and each endpoint has exactly one stream shared by all callers.
	 */
	private final List<USBInputStream> inStreams;
	private final List<USBOutputStream> outStreams;
	/**
	 * Guarded by synchronizing on the list itself; add, remove and the detach notification all
	 * take this lock.
	 */
	private final List<IUSBDeviceDisconnectedListener> listeners = new ArrayList<IUSBDeviceDisconnectedListener>();

	// Fields which are set by the setLoggingParameter() method call.
	private String logOrigin;
	/**
	 * Read only by close() for its log messages, so those messages show null if
	 * setLoggingParameter was never called.
	 */
	private String deviceName;

	// Fields which are set by the constructor
	private USBEndpointDescriptor[] usbEndpointDescriptors;
	private USBInterfaceDescriptor interfaceDescriptor;

	/**
	 * Starts false. close() sets it and then does nothing on later calls until getInputStream
	 * finds a stream and sets it back to false.
	 */
	private boolean closed;

	// --------------------------------------------------------------------------
	// SIMULATION RELATED DATA
	// --------------------------------------------------------------------------

	private ESimulatedUsbCableState cableState = ESimulatedUsbCableState.DETACHED;
	/**
	 * Stays null until setEndpoint0Handler is called; every control-path method checks it before
	 * forwarding.
	 */
	private IEndpoint0Handler endpoint0Handler;

	// --------------------------------------------------------------------------
    // CONSTRUCTORS
    // --------------------------------------------------------------------------

	/**
     * Constructor.
     *
     * @param vendorId			used to select the USB device
     * @param productId		used to select the USB device
     * @param serialNumber		used to select the USB device
     * @param interfaceDescriptor
     * @param endpointDescriptors
     */
	@SuppressWarnings("nls")
	public USBDevice (final int vendorId, final int productId, final String serialNumber,
					  final USBInterfaceDescriptor interfaceDescriptor,
					  final USBEndpointDescriptor[] endpointDescriptors) {
		this.vendorId = vendorId;
		this.productId = productId;
		this.serialNumber = serialNumber;
		this.interfaceDescriptor = interfaceDescriptor;
		this.usbEndpointDescriptors = endpointDescriptors;
		this.endpoint0Handler = null;
		this.inStreams = new ArrayList<USBInputStream> ();
		this.outStreams = new ArrayList<USBOutputStream> ();
		// Each descriptor goes into exactly one list: DEVICE_TO_HOST into the inputs and any other
		// direction into the outputs. A null array throws NullPointerException here, before the
		// logger is set.
		for (USBEndpointDescriptor endpointDescriptor : endpointDescriptors) {
			if (endpointDescriptor.getDirection() == EUSBDirection.DEVICE_TO_HOST) {
				this.inStreams.add(new USBInputStream(endpointDescriptor));
			} else {
				this.outStreams.add(new USBOutputStream(endpointDescriptor));
			}
		}

		// This gives the logger name
		// "com.alvozo.jdd.static.usb.implementations.test.USBDevice" until
		// setLoggingParameter() replaces it.
		this.logger = Logger.getLogger(USBDevice.class.getName ().replace (".jdd.usb.", //$NON-NLS-1$
		                                                                   ".jdd.static.usb.")); //$NON-NLS-1$
	}

	// --------------------------------------------------------------------------
    // METHODS
    // --------------------------------------------------------------------------

	public void addUSBDeviceDisconnectedListener (IUSBDeviceDisconnectedListener listener) {
		synchronized (listeners) {
			// The contains check makes a second add of an equal listener a no-op, so a listener is
			// notified at most once per detach.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeUSBDeviceDisconnectedListener (IUSBDeviceDisconnectedListener listener) {
		synchronized (listeners) {
			// Removing a listener that is not registered changes nothing.
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	@SuppressWarnings("nls")
	public void setLoggingParameter(final String logOrigin, final String deviceName) {
		// Streams pick up logOrigin only when getInputStream or getOutputStream runs, so streams
		// configured before this call keep a null origin until they are fetched again.
		this.logOrigin = logOrigin;
		this.deviceName = deviceName;
		// With logOrigin "x", vendor 0x1a and product 0x2, the logger name becomes
		// "com.alvozo.jdd.x.usb.001a.0002.implementations.test.USBDevice". Until this
		// method runs, logOrigin and deviceName are null.
		this.logger = Logger.getLogger(USBDevice.class.getName().replace(".jdd.usb.",
				".jdd." + logOrigin + ".usb." + getVendorIdStr() + "." + getProductIdStr() + "."));
	}


	@SuppressWarnings("nls")
	public void close() {
		// Streams are closed only on the first call after construction or after getInputStream has
		// reset the flag; repeated calls just return.
		if (!this.closed) {
			logger.log(Level.FINE, "Close " + deviceName);

			// close all streams
			for (USBInputStream inStream : inStreams) {
				// Each close has its own try, so one stream that fails to close does not stop the
				// remaining streams from being closed.
				try {
					inStream.close();
				} catch (IOException e) {
					// we don't need to handle this, because anyway the device was closed
				}
			}
			for (USBOutputStream outStream : outStreams) {
				try {
					outStream.close();
				} catch (IOException e) {
					// we don't need to handle this, because anyway the device was closed
				}
			}

			logger.log(Level.FINE, "The device " + deviceName + " has been closed.");
			this.closed = true;
		}
	}

	/**
	 * This operation cycles the port voltage to the selected port.
	 *
	 * @throws UsbException
	 */
	public void cyclePort () throws UsbException {
		// Same guard as the other control-path methods; the exception is logged at SEVERE and then
		// thrown, not wrapped in UsbException.
		if (endpoint0Handler == null) {
			UnsupportedOperationException e = new UnsupportedOperationException ("No handler of enpoint 0 callbacks registered!");
			logger.log(Level.SEVERE, "USB DEVICE SIMULATION ERROR", e);
			throw e;
		}
		// The handler is called asynchronously in a separate thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				endpoint0Handler.cyclePort();
			}
        });
        // The method returns as soon as the thread starts. Exceptions thrown by the handler stay
        // on that thread and never reach the caller, and the call has no ordering with later calls
        // on this device.
        t.start();
	}

	/**
     * Switches the USB device in the selected configuration.
     *
     * @param configuration
     * @throws IOException
     */
	public void setConfiguration (int configuration) throws IOException {
		if (endpoint0Handler == null) {
			UnsupportedOperationException e = new UnsupportedOperationException ("No handler of enpoint 0 callbacks registered!");
			logger.log(Level.SEVERE, "USB DEVICE SIMULATION ERROR", e);
			throw e;
		}
		// Runs on the caller's thread, so any exception from the handler propagates directly.
		endpoint0Handler.setConfiguration(configuration);
	}

	/**
	 * Activates an alternate setting for the specified interface.
	 *
	 * @param interfaceNumber
	 * @param alternateSetting
	 * @throws UsbException
	 */
	public void setInterface (int interfaceNumber, int alternateSetting) throws UsbException {
		if (endpoint0Handler == null) {
			UnsupportedOperationException e = new UnsupportedOperationException ("No handler of enpoint 0 callbacks registered!");
			logger.log(Level.SEVERE, "USB DEVICE SIMULATION ERROR", e);
			throw e;
		}
		endpoint0Handler.setInterface(interfaceNumber, alternateSetting);
	}

	@Override
	public AUSBInputStream getInputStream (int interfaceNumber, int endpointAddress, int bufferSize,
			int numberOfBuffers, boolean doReset, String logText) throws IOException {
		// The interface number is ignored; lookup uses only the endpoint address.
		return getInputStream(endpointAddress, bufferSize, numberOfBuffers, doReset, logText);
	}

	@Override
	public AUSBInputStream getInputStream (int endpointAddress, int bufferSize, int numberOfBuffers,
			boolean doReset, String logText) throws UsbException {
		String endpointAddressStr = Integer.toHexString(endpointAddress);
		// Pads to at least two hex digits for messages and log names: 0x1 gives "01" and 0x81
		// stays "81". A negative int gives eight digits, such as "ffffff81".
		if (endpointAddressStr.length () < 2) {
			endpointAddressStr = "0" + endpointAddressStr; //$NON-NLS-1$
		}

		USBInputStream inStream = null;

		//Find input endpoint
		for (USBInputStream s : inStreams) {
			// Only the low 8 bits are compared, so an address passed as a sign-extended byte still
			// matches. For example, -127 (0xffffff81) & 0xff equals 0x81.
			if ((0xff & s.getEndpointAddress()) == (0xff & endpointAddress)) {
				inStream = s;
				// With vendor 0x1a, product 0x2 and endpoint 0x81 this gives "001a.0002.81".
				String logOriginExtension = getVendorIdStr ()+"."+getProductIdStr ()+"."+endpointAddressStr; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				inStream.updateParameters (logOrigin, logOriginExtension, bufferSize, numberOfBuffers, doReset, logText);
				// Reopens the device for close(), so a later close() closes every stream again.
				this.closed = false;
				break;
			}
		}

		// A missing endpoint is logged only at FINE and reported as a UsbException with
		// EUsbError.INTERNAL.
		if (inStream == null) {
			String msg = "The input stream '" + logText + "' cannot be created, because endpoint 0x" + endpointAddressStr + " could not be found.";
			logger.log(Level.FINE, msg);
			throw new UsbException(EUsbError.INTERNAL, msg);
		}

		return inStream;
	}

	@Override
	public AUSBOutputStream getOutputStream (int interfaceNumber, int endpointAddress, int bufferSize,
			int numberOfBuffers, boolean doReset, String logText) throws IOException {
		// The interface number is ignored here as well.
		return getOutputStream(endpointAddress, bufferSize, numberOfBuffers, doReset, logText);
	}

	@Override
	public AUSBOutputStream getOutputStream (int endpointAddress, int bufferSize, int numberOfBuffers,
			boolean doReset, String logText) throws UsbException {
		String endpointAddressStr = Integer.toHexString(endpointAddress);
		if (endpointAddressStr.length () < 2) {
			endpointAddressStr = "0" + endpointAddressStr; //$NON-NLS-1$
		}

		int numberOfBuffersInternal = numberOfBuffers;

		// Any value other than 1, including 0 or a negative count, is replaced by 1 after a
		// warning.
		if (numberOfBuffersInternal != 1) {
			logger.log(Level.WARNING, "Currently it is not allowed to allocate more than 1 buffer for outputstreams, because write-complete event handling with more than 1 buffer does not work. Number of buffers is automatically set to 1.");
			numberOfBuffersInternal = 1;
		}

		USBOutputStream outStream = null;

		//Find output endpoint
		for (USBOutputStream s : outStreams) {
			// Same masked 8-bit comparison as in getInputStream.
			if ((0xff & s.getEndpointAddress()) == (0xff & endpointAddress)) {
				outStream = s;
				String logOriginExtension = getVendorIdStr ()+"."+getProductIdStr ()+"."+endpointAddressStr; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				outStream.updateParameters (logOrigin, logOriginExtension, bufferSize, numberOfBuffersInternal, doReset, logText);
				break;
			}
		}

		// A missing endpoint is logged at SEVERE and reported as a UsbException with
		// EUsbError.INTERNAL.
		if (outStream == null) {
			logger.log(Level.SEVERE, "The output stream '" + logText + "' cannot be created," +
					      " because endpoint 0x" + endpointAddressStr + " could not be found.");
			throw new UsbException(EUsbError.INTERNAL, "Cannot create input stream."); //$NON-NLS-1$
		}

		return outStream;
	}

	/**
	 * Return the USB device specific function descriptor.
	 * @return The descriptor.
	 * @throws IOException
	 */
	public USBDFUFunctionalDescriptor readUSBDfuFunctionalDescriptor () throws IOException {
		if (endpoint0Handler == null) {
			UnsupportedOperationException e = new UnsupportedOperationException ("No handler of enpoint 0 callbacks registered!");
			logger.log(Level.SEVERE, "USB DEVICE SIMULATION ERROR", e);
			throw e;
		}
		// The descriptor returned is exactly what the handler supplies.
		return endpoint0Handler.readUSBDfuFunctionalDescriptor();
	}

	@Override
	public int classOrVendorRequest (byte[] buffer, int bufferSize, EUSBRequestDirection requestDirection, EUSBRequestType requestType,
			EUSBRequestRecipient requestRecipient, byte request, short index, short value) throws IOException {
		// Passes the caller's direction through. The In and Out variants below fix the direction,
		// and all three return the handler's int result unchanged.
		return classOrVendorRequestInternal(buffer, bufferSize, requestDirection, requestType, requestRecipient, request, index, value);
	}

	@Override
	public int classOrVendorRequestIn (byte[] buffer, int bufferSize, EUSBRequestType requestType,
			EUSBRequestRecipient requestRecipient, byte request, short index, short value) throws UsbException {
		return classOrVendorRequestInternal(buffer, bufferSize, EUSBRequestDirection.REQUESTTYPE_DIRECTION_IN,
										    requestType, requestRecipient, request, index, value);
	}

	@Override
	public int classOrVendorRequestOut (byte[] buffer, int bufferSize, EUSBRequestType requestType,
			EUSBRequestRecipient requestRecipient, byte request, short index, short value) throws UsbException {
		return classOrVendorRequestInternal(buffer, bufferSize, EUSBRequestDirection.REQUESTTYPE_DIRECTION_OUT,
											requestType, requestRecipient, request, index, value);
	}

	/**
	 * The single forwarding point for all class and vendor requests, so the handler check is made
	 * only here.
	 */
	private int classOrVendorRequestInternal (byte[] buffer, int bufferSize, EUSBRequestDirection requestDirection, EUSBRequestType requestType,
	                                          EUSBRequestRecipient requestRecipient, byte request, short index, short value) throws UsbException {
		if (endpoint0Handler == null) {
			UnsupportedOperationException e = new UnsupportedOperationException ("No handler of enpoint 0 callbacks registered!");
			logger.log(Level.SEVERE, "USB DEVICE SIMULATION ERROR", e);
			throw e;
		}
		return endpoint0Handler.classOrVendorRequest(buffer, bufferSize, requestDirection, requestType, requestRecipient, request, index, value);
	}

	/**
	 * Returns information that can be used to identify a USB device.
	 *
	 * @return the device identification attributes.
	 */
	public USBDeviceIdentificationAttributes getUSBDeviceIdentificationAttributes() {
		// Only the interface number, class and subclass are used; vendor ID, product ID and serial
		// number are not part of the result.
		final byte iNr = this.interfaceDescriptor.getInterfaceNumber();
		final byte iClass = this.interfaceDescriptor.getInterfaceClass();
		final byte iSubClass = this.interfaceDescriptor.getInterfaceSubClass();
		return new USBDeviceIdentificationAttributes(iNr, iClass, iSubClass);
	}

	/**
	 * Returns the selected USB endpoint descriptors.
	 *
	 * @return the selected USB endpoint descriptors.
	 * @throws IOException
	 */
	@Override
	public USBEndpointDescriptor[] getUSBEndpointDescriptors () throws IOException {
		// Builds a new array filled with getCopy() of each stored descriptor, so the array held by
		// the device is never handed out.
		USBEndpointDescriptor[] uEpDs = new USBEndpointDescriptor[usbEndpointDescriptors.length];
		for (int i=0; i<usbEndpointDescriptors.length; i++) {
			uEpDs[i] = usbEndpointDescriptors[i].getCopy();
		}
		return uEpDs;
	}

	@Override
	public int getVendorId () {
		return this.vendorId;
	}

	/**
	 * Returns the vendor ID of the device as a "001A" String.
	 * @return
	 */
	public String getVendorIdStr () {
		// Produces lowercase hex left-padded with zeros to four characters: 0x1a gives "001a".
		// Values above 0xffff keep their full length, and negative IDs give eight digits.
		String vend = Integer.toHexString (this.vendorId);
		while (vend.length () < LENGTH_USB_VID_PID) {
			vend = "0" + vend; //$NON-NLS-1$
		}
		return vend;
	}

	@Override
	public int getProductId () {
		return this.productId;
	}

	public String getProductIdStr () {
		// Same padding as getVendorIdStr: product 0x2 gives "0002".
		String prod = Integer.toHexString (this.productId);
		while (prod.length () < LENGTH_USB_VID_PID) {
			prod = "0" + prod; //$NON-NLS-1$
		}
		return prod;
	}

	@Override
	public String getSerialNumber () {
		return this.serialNumber;
	}

	@Override
	public String getStringDescriptor (byte index) throws UsbException {
		// Index 0 is answered even when no endpoint 0 handler is set.
		if (index == 0) {
			// return an empty string without accessing the device
			return ""; //$NON-NLS-1$
		}

		if (endpoint0Handler == null) {
			UnsupportedOperationException e = new UnsupportedOperationException ("No handler of enpoint 0 callbacks registered!");
			logger.log(Level.SEVERE, "USB DEVICE SIMULATION ERROR", e);
			throw e;
		}
		return endpoint0Handler.getStringDescriptor(index);
	}

	public String getLogOrigin() {
		return this.logOrigin;
	}

	String getDevicePath () {
		// The vendor and product parts use the padded hex strings. The interface number is
		// appended in decimal after a fixed "0", so interface 1 gives "mi_01" and interface 10
		// gives "mi_010". The rest is constant text.
		return "\\\\?\\usb#vid_" + getVendorIdStr () + "&pid_" + getProductIdStr () + "&mi_0" + interfaceDescriptor.getInterfaceNumber () + "#8&16106b55&0&0001#{325ddf96-938c-11d3-9e34-0080c82727f4}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	@SuppressWarnings("nls")
	public String toString () {
		// Calls getDevicePath, which dereferences interfaceDescriptor, so toString throws
		// NullPointerException if the device was built with a null interface descriptor.
		return "USBDevice [device=" + getDevicePath () + "]";
	}

	// --------------------------------------------------------------------------
	// SIMULATION METHODS BELOW
	// --------------------------------------------------------------------------

	public ESimulatedUsbCableState getSimulatedUsbCableState () {
		// DETACHED until the first simulateDeviceAttached call.
		return cableState;
	}

	/**
	 * Simulates the connection of the device. Must only be called in state {@link ESimulatedUsbCableState#DETACHED}.
	 *
	 * @throws IllegalStateException if {@link #simulateDeviceAttached()} is called in a wrong state
	 */
	public void simulateDeviceAttached() throws IllegalStateException {
		// Attach and detach must alternate. A second attach without a detach in between throws,
		// and the state is left unchanged.
		if (cableState != ESimulatedUsbCableState.DETACHED) {
			throw new IllegalStateException ("Its is not allowed to call simulateDeviceAttached() in state " + cableState);
		}
		cableState = ESimulatedUsbCableState.ATTACHED;

		// Clears the DEVICE_GONE error that simulateDeviceDetached sets, so the streams work again
		// before the attach event is reported.
		synchronized (inStreams) {
			for (USBInputStream s : inStreams) {
				s.resetError ();
			}
		}
		synchronized (outStreams) {
			for (USBOutputStream s : outStreams) {
				s.resetError ();
			}
		}

		try {
			// Waits 100 ms before reporting the event. An interrupt ends the wait early and is
			// swallowed, and since sleep clears the interrupt flag when it throws, the interrupt
			// is lost while the event is still sent.
			Thread.sleep(100);
		} catch (InterruptedException e) {}

		// Reports the attach on the caller's thread after the streams are ready.
		USBImplementation.getReference().pnpEventAttached(this);
	}

	/**
	 * Simulates the disconnection of the device. Must only be called in state {@link ESimulatedUsbCableState#ATTACHED}.
	 *
	 * @throws IllegalStateException if {@link #simulateDeviceDetached()} is called in a wrong state
	 */
	@SuppressWarnings("nls")
	public void simulateDeviceDetached() throws IllegalStateException {
		if (cableState != ESimulatedUsbCableState.ATTACHED) {
			throw new IllegalStateException ("Its is not allowed to call simulateDeviceDetached() in state " + cableState);
		}
		// The state changes before anything else, so a second detach throws even while listeners
		// from the first detach are still being notified.
		cableState = ESimulatedUsbCableState.DETACHED;

		// Streams get DEVICE_GONE before USBImplementation and the listeners hear of the detach,
		// so the listeners already see failing streams.
		synchronized (inStreams) {
			for (USBInputStream s : inStreams) {
				s.setError (EUsbError.DEVICE_GONE, "Device deteached.");
			}
		}
		synchronized (outStreams) {
			for (USBOutputStream s : outStreams) {
				s.setError (EUsbError.DEVICE_GONE, "Device deteached.");
			}
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {}

		USBImplementation.getReference().pnpEventDetached(this);

		// notify all disconnection listeners that the device has been disconnected.
		ArrayList<IUSBDeviceDisconnectedListener> listenersCopy = new ArrayList<IUSBDeviceDisconnectedListener>();
		synchronized (listeners) {
			for (final Iterator<IUSBDeviceDisconnectedListener> it = 
					 this.listeners.iterator (); it.hasNext ();) {
				listenersCopy.add(it.next());
			}
		}
		// notify the listeners outside of the lock
		for (final IUSBDeviceDisconnectedListener listener : listenersCopy) { 
			logger.log(Level.FINEST, "notifying...      " + listener + " (" + listener.getClass ().getName () + ")");  //$NON-NLS-1$
			// An exception thrown by a listener ends this method, so the remaining listeners are
			// not notified and the list is not cleared.
			listener.disconnected();
			logger.log(Level.FINEST, "notification done " + listener + " (" + listener.getClass ().getName () + ")");  //$NON-NLS-1$
		}
		synchronized (listeners) {
			// Every registration is dropped after a detach, including any added during the
			// callbacks above, so listeners must register again to hear the next detach.
			this.listeners.clear();
		}
	}

	/**
     * Returns the associated in endpoint with an endpoint address.
     * @param endpointAddress
     * @return
     */
	@Override
	public ISimulatedInEndpoint getSimulatedInEndpoint(byte endpointAddress) {
		USBInputStream inStream = null;
		for (USBInputStream s : inStreams) {
			// Compares the addresses directly, without the 0xff mask that getInputStream applies.
			if (s.getEndpointAddress()== endpointAddress) {
				inStream = s;
				break;
			}
		}
		if (inStream == null) {
			// A negative byte such as -127 widens to an int and appears as "ffffff81" in the
			// message.
			String endpointAddressStr = Integer.toHexString(endpointAddress);
			if (endpointAddressStr.length () < 2) {
				endpointAddressStr = "0" + endpointAddressStr; //$NON-NLS-1$
			}
			// Unlike the host-side lookups, an unknown address here throws
			// IllegalArgumentException and logs nothing.
			throw new IllegalArgumentException("Could not find IN endpoint with endpoint address 0x" + endpointAddressStr);
		} else {
			return inStream;
		}
	}

	/**
     * Returns the associated out endpoint with an endpoint address.
     * @param endpointAddress
     * @return
     */
	@Override
	public ISimulatedOutEndpoint getSimulatedOutEndpoint(byte endpointAddress) {
		USBOutputStream outStream = null;
		for (USBOutputStream s : outStreams) {
			// Same direct comparison as getSimulatedInEndpoint.
			if (s.getEndpointAddress()== endpointAddress) {
				outStream = s;
				break;
			}
		}
		if (outStream == null) {
			String endpointAddressStr = Integer.toHexString(endpointAddress);
			if (endpointAddressStr.length () < 2) {
				endpointAddressStr = "0" + endpointAddressStr; //$NON-NLS-1$
			}
			throw new IllegalArgumentException("Could not find OUT endpoint with endpoint address 0x" + endpointAddressStr);
		} else {
			return outStream;
		}
	}

	@Override
	public void setEndpoint0Handler(IEndpoint0Handler handler) {
		// Can be replaced at any time. Passing null makes the control-path methods throw
		// UnsupportedOperationException again, and a pending cyclePort thread reads the field only
		// when it runs.
		this.endpoint0Handler = handler;
	}
}
