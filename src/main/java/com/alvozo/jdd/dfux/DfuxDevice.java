package com.alvozo.jdd.dfux;

import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceConnectedListener;
import com.alvozo.jdd.usb.IUSBDeviceDisconnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.descriptors.USBDFUFunctionalDescriptor;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a dfu device. It handles all generic dfu tasks.
 * 
 */
public class DfuxDevice implements IUSBDeviceDisconnectedListener, IUSBDeviceConnectedListener {

	/**
	 * The maximum time to wait for any dfu requests.
	 */
	private final static int MAX_WAIT_TIME_1_MINUTE = 60000;

	/**
	 * The time to wait for the cable to be unplugged.
	 */
	private final static int EMPIRICAL_DETERMINED_WAIT_TIME_1_SECOND = 1000;

	/**
	 * The time to wait for the cable to be unplugged.
	 */
	private final static int EMPIRICAL_DETERMINED_WAIT_TIME_5_SECONDS = 5000;

	/**
	 * The classname for tracing.
	 */
	private static final String CLASSNAME = DfuxDevice.class.getName();

	/**
	 * The logger instance of this class.
	 */
	private final static Logger LOGGER = Logger.getLogger("com.alvozo.jdd.static.dfux.DfuxDevice");

	/**
	 * True, if the device has been opened with open() successfully and was not
	 * closed with close().
	 */
	private boolean fOpen = false;

	/**
	 * True, if the device was deteced in dfu mode.
	 */
	private boolean fDFUMode = false;

	/**
	 * A reference to the DFU interface.
	 */
	private IUSBDevice usbDevice = null;

	/**
	 * The current version of the device. Will be loaded by function
	 * readFirmwareVersions()
	 */
	private String[] firmwareVersions = new String[0];

	/**
	 * The interface number to send requests to.
	 */
	private byte bInterfaceNumber;

	/**
	 * True, if the dfu device is connected.
	 */
	private volatile boolean connected;

	/**
	 * True, if the dfu device was disconnect.
	 */
	private boolean wasDisconnected;

	/**
	 * The functional descriptor of this device. It may be cached.
	 */
	private USBDFUFunctionalDescriptor dfuFuncDescriptor;

	{
		dfuFuncDescriptor = null;
	}

	/**
	 * the expected vendor id.
	 */
	private final int vendorId;

	/**
	 * the expected product id in none dfu mode.
	 */
	private final int productId;

	/**
	 * the expected product id in dfu mode.
	 */
	private final int productIdDfu;

	/**
	 * the expected serial number.
	 */
	private final String serialNumber;

	/**
	 * Monitor for the connect and disconnect handoff. disconnected() and deviceAttached() notify
	 * on it, and switchToDfuMode() and reset() wait on it.
	 */
	private final Object notifySyncer;

	/**
	 * Set by switchToDfuMode(). While true, deviceAttached() rejects a device with the
	 * application-mode product id. It is cleared when a device is accepted or the switch ends.
	 */
	private boolean dfuxDeviceExpected;

	private static final int TIMEOUT_DETACH = 5000;

	private static final int TIMEOUT_CYCLE_PORT = 30000;

	/**
	 * Constructor for the dfux device.
	 * 
	 * @param vendorIdPar
	 *            the expected vendor id
	 * @param productIdPar
	 *            the expected product id
	 * @param serialNumberPar
	 *            the expected serial number
	 * 
	 */
	DfuxDevice(final int vendorIdPar, final int productIdPar, final String serialNumberPar) {
		// store some information.
		vendorId = vendorIdPar;
		productId = productIdPar;
		serialNumber = serialNumberPar;
		// The application-mode product id with bit 15 set is the id expected in dfu mode. For
		// example, 0x1234 gives 0x9234, and an id that already has bit 15 set is unchanged.
		productIdDfu = (productId | 0x8000);
		notifySyncer = new Object();
	}

	/**
	 * Opens the dfu device.
	 * 
	 * @throws DfuxException
	 *             If opening the device
	 */
	public void open() throws DfuxException {
		final String methodName = "open";
		LOGGER.entering(CLASSNAME, methodName, "idVendor=" + DfuxUtil.toHexString(vendorId) + ",idProduct="
				+ DfuxUtil.toHexString(productId) + ",serialNumber=" + serialNumber);

		// Cleared first, so that a failed search throws DEVICE_NOT_FOUND instead of keeping the
		// previous device.
		usbDevice = null;

		// try dfu mode alone first.
		List<IUSBDevice> myDevices;
		// A null or empty serial number matches any device, the same rule as isSerialNumberEq().
		if (serialNumber != null && !serialNumber.equalsIgnoreCase("")) {
			// The dfu-mode product id is searched first, so a device already in dfu mode wins over
			// one in application mode.
			myDevices = USBFactory.getUSBDevices(vendorId, productIdDfu, serialNumber, USBDeviceIdentificationAttributes.DFUX);
		} else {
			myDevices = USBFactory.getUSBDevices(vendorId, productIdDfu, USBDeviceIdentificationAttributes.DFUX);
		}

		if (!myDevices.isEmpty()) {
			fDFUMode = true;
		} else {
			// try without dfu mode.
			if (serialNumber != null && !serialNumber.equalsIgnoreCase("")) {
				myDevices = USBFactory.getUSBDevices(vendorId, productId, serialNumber, USBDeviceIdentificationAttributes.DFUX);
			} else {
				myDevices = USBFactory.getUSBDevices(vendorId, productId, USBDeviceIdentificationAttributes.DFUX);
			}
			fDFUMode = false;
		}

		// When several devices match, the first one in the list is used.
		if (myDevices.size() >= 1) {
			usbDevice = myDevices.get(0);
		}

		// handleException error, device not found.
		if (null == usbDevice) {
			throw new DfuxException(DfuxError.DEVICE_NOT_FOUND, "The device has not been found.");
		}

		try {
			// If this read fails, the exception leaves fOpen false and no listener is registered.
			bInterfaceNumber = usbDevice.getUSBDeviceIdentificationAttributes().getInterfaceNumber();
		} catch (IOException e) {
			throw new DfuxException(DfuxError.DEVICE_NOT_FOUND,
					"The device has not been found, because the interface number could not be get.");
		}

		// Needed so that disconnected() clears the connected flag that the waits below depend on.
		usbDevice.addUSBDeviceDisconnectedListener(this);
		usbDevice.setLoggingParameter("DFUX_Loader", "DFUX_Device");

		// set internal flag fOpen to TRUE
		fOpen = true;
		// we are connected now.
		connected = true;
		// From here on, deviceAttached() acts only while fOpen is true and connected is false.
		wasDisconnected = false;
		// listen for new connections / disconnections.
		USBFactory.addUSBDeviceListener(this);

		LOGGER.exiting(CLASSNAME, methodName);
	}

	/**
	 * Closes the dfu device.
	 * 
	 * @throws DfuxException
	 */
	public void close() throws DfuxException {
		final String methodName = "close";
		LOGGER.entering(CLASSNAME, methodName);

		// clear interface and flags
		fDFUMode = false;

		// Close USB handle
		if (usbDevice != null) {
			// After close, fOpen is false, so deviceAttached() ignores any later attachment.
			usbDevice.removeUSBDeviceDisconnectedListener(this);
			usbDevice.close();
		}
		// and the open flag
		fOpen = false;
		LOGGER.exiting(CLASSNAME, methodName);
	}

	/**
	 * This method switches from application mode to dfu mode.
	 * 
	 * @throws DfuxException
	 *             Is thrown in the case of any error.
	 */
	public void switchToDfuMode() throws DfuxException {
		final String methodName = "switchToDfuMode";
		LOGGER.entering(CLASSNAME, methodName);

		// The detach timeout sent is at most 100 ms: a descriptor value of 1000 gives 100, and 50
		// gives 50. Reading the descriptor may itself retry for about 5 seconds.
		try {
			// we have to wait with the detach request up to detachTout ms.
			final int detachTout = getDfuFuncDescriptor().getDetachTimeOut();
			// but, we want detach within 100 ms, so get the minimum of both
			// values.
			final int timeOut = Math.min(detachTout, 100);

			// Set before the detach, so that the device reappearing in application mode is not
			// taken as the switched device.
			dfuxDeviceExpected = true;
			int waited = 0;
			// The flag is reset and the detach is sent while holding the monitor. disconnected()
			// then blocks until wait() releases it, so its notification cannot be lost.
			synchronized (notifySyncer) {
				wasDisconnected = false;
				try {
					// A failed detach is only logged. The disconnect is still awaited, and a port
					// cycle follows if the device stays connected.
					requestDetach(timeOut);
				} catch (DfuxException e) {
					LOGGER.log(Level.FINE, "Request detach failed!", e);
				}

				// Wait max. five seconds for disconnect
				try {
					notifySyncer.wait(EMPIRICAL_DETERMINED_WAIT_TIME_5_SECONDS);
				} catch (InterruptedException e) {
				}

				// device still not disconnected?
				if (connected) {
					// Forces re-enumeration when the detach alone did not drop the device. An
					// IOException is ignored.
					try {
						// reset device and press on for reattach.
						usbDevice.cyclePort();
					} catch (IOException usbex) {
						// should not happen, means device not found.
					}
				}

				long start = System.currentTimeMillis();
				// Waits in slices of up to 5 s until disconnected() fires, for at most one minute
				// measured from start. Early wake-ups and interrupts only lead to a re-check.
				while (!wasDisconnected && waited < MAX_WAIT_TIME_1_MINUTE) {
					try {
						notifySyncer.wait(EMPIRICAL_DETERMINED_WAIT_TIME_5_SECONDS);
					} catch (InterruptedException e) {
					}
					// the milliseconds waited so far.
					waited = (int) (System.currentTimeMillis() - start);
				}

			}

			// No disconnect seen in time, so the switch fails with GENERAL_ERROR.
			if (!wasDisconnected) {
				final String msg = "The device is not gone during last " + waited + " milliseconds!";
				LOGGER.log(Level.SEVERE, msg);
				throw new DfuxException(DfuxError.GENERAL_ERROR, msg);
			}

			// give the device a change to reappear.
			final int sleepTime = 10000 + Math.max(detachTout, EMPIRICAL_DETERMINED_WAIT_TIME_5_SECONDS);
			// wait a moment for the device to reappear (there are devices
			// detaching after the initial detach!)
			synchronized (notifySyncer) {
				// sleepTime is 10000 + max(detachTout, 5000). For example, a detachTout of 1000
				// gives 15000 ms, and 8000 gives 18000 ms. Each round waits only while
				// disconnected, and with a single wait() call.
				if (!connected) {
					LOGGER.fine("Waiting up to " + sleepTime + "ms for re-attached dfu device.");
					notifySyncer.wait(sleepTime);
				}
			}

			// For some devices, the dfu device detaches multiple times.
			LOGGER.fine("Waiting 1000ms if device detaches again....");
			// A pause of 1 s, then the same check again, because an accepted device may detach
			// once more.
			Thread.sleep(EMPIRICAL_DETERMINED_WAIT_TIME_1_SECOND);
			// wait a moment for the device to reappear (there are devices
			// detaching after the initial detach!)
			synchronized (notifySyncer) {
				if (!connected) {
					LOGGER.fine("Waiting up to " + sleepTime + "ms for re-attached dfu device.");
					notifySyncer.wait(sleepTime);
				}
			}

			// For some devices, the dfu device detaches multiple times.
			LOGGER.fine("Waiting 1000ms if device detaches again....");
			Thread.sleep(EMPIRICAL_DETERMINED_WAIT_TIME_1_SECOND);
			// wait a moment for the device to reappear (there are devices
			// detaching after the initial detach!)
			synchronized (notifySyncer) {
				if (!connected) {
					LOGGER.fine("Waiting up to " + sleepTime + "ms for re-attached dfu device.");
					notifySyncer.wait(sleepTime);
				}
			}

			// connected is volatile, so it can be read here without the monitor.
			if (!connected) {
				throw new DfuxException(DfuxError.DEVICE_NOT_FOUND,
						"Switching to dfu mode failed. The device has not re-attached.");
			}
			LOGGER.fine("Device is connected.");
		} catch (InterruptedException e) {
			throw DfuxException.toDfuxException(e);
		} finally {
			dfuxDeviceExpected = false;
		}
		LOGGER.exiting(CLASSNAME, methodName);
	}

	/**
	 * Detects if the dfu device instance is open.
	 * 
	 * @return True, if device is open.
	 */
	public boolean isOpen() {
		return fOpen;
	}

	/**
	 * Detects if the dfu device has been opened in dfu mode.
	 * 
	 * @return True, if device is in dfu mode.
	 */
	public boolean isDFUMode() {
		return fDFUMode;
	}

	/**
	 * Performs a reset and cycle port of a dfu device.
	 * 
	 * @throws DfuxException
	 *             Thrown if the method failed.
	 */
	public void reset() throws DfuxException {
		final String methodName = "reset";
		LOGGER.entering(CLASSNAME, methodName, usbDevice);

		try {
			// Failure is tolerated, because the device may already be resetting by itself.
			usbDevice.cyclePort();
		} catch (IOException e) {
			LOGGER.info("cycle port failed, possibly because of automatic device reset");
		}

		try {
			final int magicSleepTime250 = 250;
			final int magicSleepTime1000 = 1000;
			// A short pause before the first check of connected.
			Thread.sleep(magicSleepTime250);
			synchronized (notifySyncer) {
				if (!connected) {
					notifySyncer.wait(MAX_WAIT_TIME_1_MINUTE / 2);
				}
			}

			// We have to wait because some devices are seen
			// as connected / disconnected. So, this is the most safe
			// way to get the application alive.
			LOGGER.log(Level.FINE, "Wait 15 seconds because some devices are toggeling between connected and disconnected!");
			// Fifteen rounds of 1 s. Each round in which the device is gone waits up to 30 s more.
			// The worst case in total is 0.25 + 30 + 15 × 31 = 495.25 s.
			for (int i = 1; i <= 15; ++i) {
				Thread.sleep(magicSleepTime1000);
				synchronized (notifySyncer) {
					if (!connected) {
						notifySyncer.wait(MAX_WAIT_TIME_1_MINUTE / 2);
					}
				}
			}
			LOGGER.log(Level.FINE, "Wait finished. Device is " + (connected ? "connected." : "disconnected."));
		} catch (InterruptedException e) {
			// The interrupt is logged and swallowed. The connected check below still decides the
			// result.
			LOGGER.log(Level.SEVERE, "Interrupted!", e);
		}
		// handleException error, device not found.
		if (!connected) {
			throw new DfuxException(DfuxError.DEVICE_NOT_FOUND, "Device not re-attached after reset.");
		}

		LOGGER.exiting(CLASSNAME, methodName);
	}

	/**
	 * Updates the current firmware versions of this device.
	 * 
	 * @throws DfuxException
	 *             Thrown if the method failed.
	 */
	public void readFirmwareVersions() throws DfuxException {
		final String methodName = "readModHdr";
		LOGGER.entering(CLASSNAME, methodName);
		// Replaces the whole array. checkModSeg() compares against this result.
		firmwareVersions = Dfux.getFirmwareVersions(usbDevice);
		LOGGER.exiting(CLASSNAME, methodName, Arrays.toString(firmwareVersions));
	}

	/**
	 * Gets the current device version.
	 * 
	 * @return the version.
	 */
	public String[] getFirmwareVersion() {
		return firmwareVersions;
	}

	/**
	 * Checks the mod segment if the file is valid for the current hardware.
	 * This method compares all modules of the mod segment with the known
	 * firmwareVersions. If at least one comparison returns a different result
	 * than 3, that result is returned at once.
	 * 
	 * @param modSegFile
	 *            the mod segment that will be used to decide if an upgrade is
	 *            allowed.
	 * 
	 * @return the first comparison result other than 3, else the last
	 *         comparison result, or 0 if no firmware versions are known.
	 */
	int checkModSeg(ModSeg modSegFile) {
		int result = 0;

		// check for all hardware modules not matching the file.
		for (int i = 0; i < firmwareVersions.length; i++) {
			// get the current module.
			final ModSeg modSegHW = new ModSeg(firmwareVersions[i]);
			// check module to the current file.
			result = modSegFile.compTo(modSegHW);
			// difference found, return, because incorrect preset.
			if (result != 3)
				return result;
		}
		return result;
	}

	/**
	 * Reads the functional descriptor of the dfu device.
	 * 
	 * @return the functional descriptor of the dfu device.
	 * 
	 * @throws DfuxException
	 *             in case of any error.
	 */
	public USBDFUFunctionalDescriptor getDfuFuncDescriptor() throws DfuxException {
		LOGGER.entering(CLASSNAME, "getDfuFuncDescriptor");
		// not read yet?
		if (null == dfuFuncDescriptor) {
			try {
				// The result is cached until deviceAttached() clears it for a newly accepted
				// device.
				dfuFuncDescriptor = usbDevice.readUSBDfuFunctionalDescriptor();
			} catch (Exception e) {
				// Some devices fail at first attempt to read the dfu
				// functional descriptor.
				boolean successful = false;
				// retry runs from 2 to 6, so there are up to 5 more attempts 1 s apart, 6 reads in
				// total.
				int retry = 1;
				final int maxRetry = 5;
				while (!successful && retry <= maxRetry) {
					++retry;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					try {
						dfuFuncDescriptor = usbDevice.readUSBDfuFunctionalDescriptor();
						successful = true;
					} catch (Exception ex) {
					}
				}

				if (!successful) {
					// A device that has gone is reported as DEVICE_NOT_FOUND. Otherwise the
					// exception of the first attempt is rethrown.
					if (!connected) {
						throw new DfuxException(DfuxError.DEVICE_NOT_FOUND);
					}
					throw DfuxException.toDfuxException(e);
				}
			}
		}
		LOGGER.exiting(CLASSNAME, "getDfuFuncDescriptor", dfuFuncDescriptor);
		return dfuFuncDescriptor;
	}

	/**
	 * Sends a detach request to the device.
	 * 
	 * @param timeOut
	 *            the detach timeout in milliseconds.
	 * 
	 * @throws DfuxException
	 *             thrown in case of any error.
	 */
	public void requestDetach(final int timeOut) throws DfuxException {
		final String methodName = "requestDetach";
		LOGGER.entering(CLASSNAME, methodName);
		try {
			// DFU DETACH class request (0x00). wValue is the timeout masked to 16 bits, for
			// example 100 becomes 0x0064.
			usbDevice.classOrVendorRequestOut(null, 0, EUSBRequestType.REQUESTTYPE_TYPE_CLASS,
					EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE, (byte) 0x00, bInterfaceNumber, (short) (0xffff & timeOut));
		} catch (Exception e) {
			throw DfuxException.toDfuxException(e);
		}
		LOGGER.exiting(CLASSNAME, methodName);
	}

	/**
	 * Requests a download of the data of the specified buffer buf.
	 * 
	 * @param buf
	 *            The buffer containing the data to send to the device.
	 * @param bufferSize
	 *            The buffersize.
	 * @param blockNumber
	 *            The block number to write.
	 * 
	 * @throws DfuxException
	 *             In case of any handleException.
	 */
	public void requestDnload(byte[] buf, final int bufferSize, final short blockNumber) throws DfuxException {
		// add some entering format string
		LOGGER.log(Level.FINE, "requestDnload(buf=*" + ", bufferSize=" + bufferSize + ", blockNumber=" + blockNumber + ")");

		try {
			// DFU DNLOAD class request (0x01). wValue carries the block number.
			usbDevice.classOrVendorRequestOut(buf, bufferSize, EUSBRequestType.REQUESTTYPE_TYPE_CLASS,
					EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE, (byte) 0x01, bInterfaceNumber, blockNumber);
		} catch (Exception e) {
			throw DfuxException.toDfuxException(e);
		}
		LOGGER.log(Level.FINE, "requestDnload returns");
	}

	/**
	 * Requests the status from a device.
	 * 
	 * @return The DfuxStatus of the device.
	 * 
	 * @throws DfuxException
	 *             In case of any handleException.
	 */
	public DfuxStatus requestGetStatus() throws DfuxException {
		final String methodName = "requestGetStatus";
		LOGGER.entering(CLASSNAME, methodName);
		final DfuxStatus status = new DfuxStatus();
		try {
			// DFU GETSTATUS class request (0x03). The reply fills the status buffer of the new
			// DfuxStatus.
			usbDevice.classOrVendorRequestIn(status.getStatusBuf(), status.getStatusBuf().length,
					EUSBRequestType.REQUESTTYPE_TYPE_CLASS, EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE, (byte) 0x03,
					bInterfaceNumber, (short) 0x00);
		} catch (Exception e) {
			throw DfuxException.toDfuxException(e);
		}
		LOGGER.exiting(CLASSNAME, methodName, "DfuxStatus:\n" + status.toString());

		return status;
	}

	/**
	 * Configures the dfu device.
	 * 
	 * @throws DfuxException
	 *             thrown in case of any error.
	 */
	void configureDevice() throws DfuxException {
		try {
			usbDevice.setConfiguration(0);
		} catch (Exception e) {
			throw DfuxException.toDfuxException(e);
		}
	}

	@Override
	public void disconnected() {
		// Both flags change under the monitor, and all waiters wake. wasDisconnected stays true
		// until switchToDfuMode() or open() resets it.
		synchronized (notifySyncer) {
			connected = false;
			wasDisconnected = true;
			notifySyncer.notifyAll();
		}
	}

	@Override
	public void deviceAttached(IUSBDevice device) {
		boolean interestingDevice = false;

		// Only a replacement for a lost device of an open instance is considered. Other
		// attachments are ignored.
		if (fOpen && !connected) {

			// get current productId
			final int devPrdId = device.getProductId();
			USBDeviceIdentificationAttributes currentUSBDeviceIdentificationAttributes;
			try {
				currentUSBDeviceIdentificationAttributes = device.getUSBDeviceIdentificationAttributes();
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Got exception while trying to get usb device identification attributes! Ignoring device!", e);
				return;
			}

			if (vendorId == device.getVendorId()) {
				// The application-mode id is accepted only when no dfu switch is pending. The
				// dfu-mode id is accepted in either case.
				if (productId == devPrdId && !dfuxDeviceExpected
						&& currentUSBDeviceIdentificationAttributes.isAsExpected(USBDeviceIdentificationAttributes.DFUX)
						&& isSerialNumberEq(device)) {
					interestingDevice = true;
					fDFUMode = false;
				} else if (productIdDfu == devPrdId
						&& currentUSBDeviceIdentificationAttributes.isAsExpected(USBDeviceIdentificationAttributes.DFUX)
						&& isSerialNumberEq(device)) {
					interestingDevice = true;
					fDFUMode = true;
				}
			}

			if (interestingDevice) {
				LOGGER.finest("Accepting the following device as mine because it meets my requirements: " + device);

				// Taken from the new device, because a re-enumerated device may report a different
				// interface.
				bInterfaceNumber = currentUSBDeviceIdentificationAttributes.getInterfaceNumber();

				dfuxDeviceExpected = false;
				usbDevice = device;
				usbDevice.addUSBDeviceDisconnectedListener(this);
				// Clears the cache so that the next descriptor read queries the new device.
				dfuFuncDescriptor = null;
				// Set before notifyAll(), so that woken waiters see the device as connected.
				connected = true;
				usbDevice.setLoggingParameter("DFUX_Loader", "DFUX_Device");
				synchronized (notifySyncer) {
					notifySyncer.notifyAll();
				}
			} else {
				LOGGER.finest("Dislike the following device: " + device);
			}
		}
	}

	/**
	 * Checks, if the serial number of the given device is the expected one.
	 * 
	 * @param dev
	 * @return true, if no serial number is expected or the serial number
	 *         matches.
	 */
	private boolean isSerialNumberEq(final IUSBDevice dev) {
		// A null or empty expected serial number accepts every device.
		return (serialNumber == null || serialNumber.equalsIgnoreCase("") || USBFactory.isSerialNumberAsExpected(
				dev.getSerialNumber(), serialNumber));
	}

}
