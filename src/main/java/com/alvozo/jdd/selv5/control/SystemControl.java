/*
 * Provides system-level control of the device: reboot, shutdown and cancelling a reboot, the two
 * service power circuits, the front door lock, the head lock, and generic digital port queries.
 * Each operation uses one of two backends. If the constructor obtained a CscW32Handler, calls go
 * to cPort. Otherwise they go to SEL ports that are looked up through device.getPorts, some of
 * them cached by setDeviceReady. Most public methods do nothing unless isDeviceReady() is true. On
 * the cPort path, lock availability flags are queried once per instance and then reused. headLock
 * reports the state it reads back by polling isHeadLocked.
 */
package com.alvozo.jdd.selv5.control;

import com.jniwrapper.LibraryNotFoundException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.DigitalInput;
import com.alvozo.jdd.selv5.DigitalOutput;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.cscw.AsyncOpenThread;
import com.alvozo.jdd.selv5.cscw.CscW32Handler;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESystemStatus;
import com.alvozo.jdd.selv5.interfaces.IAnalogInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.interfaces.ISystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the ISystemControl API. This manages system related operations like reboot/shutdown
 */
public class SystemControl extends ASelControl implements ISystemControl
{
	// Following fields contain objects for the different  ports
	private ISystem systemPort;
	/**
	 * Set in setDeviceReady from the first port named SERVICE_1 and used only when cPort is null;
	 * it stays null if no such port exists. The output is active low: setLow turns the service
	 * power on.
	 */
	private IDigitalOutput serviceSwitch1;
	private IDigitalOutput serviceSwitch2;

	// Internal constants
	private final String szService1 = "SERVICE_1";
	/**
	 * These names are used only on the SEL path; the cPort path addresses the circuits as
	 * SERVICE_SWITCH_1 and SERVICE_SWITCH_2 instead.
	 */
	private final String szService2 = "SERVICE_2";

	// Front door lock
	private volatile boolean frontDoorLockSensorStatus = false;
	/**
	 * On the cPort path this is filled once by isFrontDoorLockAvail. On the SEL path it is only
	 * ever set to true, when the lock input port is found.
	 */
	private volatile boolean fFrontDoorLockAvailable = false;
	/**
	 * Becomes true only after a successful availability query, so a query that throws is retried
	 * on the next call.
	 */
	private volatile boolean fFrontDoorLockAvailCheck = false;

	private final String szInFrontDoorLock = "DOOR_FRONTTOP_LOCK";
	private final String szOutFrontDoorUnlock = "DOOR_FRONTTOP_UNLOCK";

	// Head lock
	private volatile boolean fHeadLockAvailable1 = false;
	private volatile boolean fHeadLockAvailable2 = false;
	/**
	 * Same once-only rule as fFrontDoorLockAvailCheck, covering both head lock request inputs.
	 */
	private volatile boolean headLockAvailCheck = false;

	private final String szInHeadLock1 = "HEADLOCK_REQ1";
	private final String szInHeadLock2 = "HEADLOCK_REQ2";
	private final String szInHeadLockResp1 = "HEADLOCK_RESP1";
	private final String szInHeadLockResp2 = "HEADLOCK_RESP2";
	private final String szOutHeadLock1 = "HEADLOCK1";
	private final String szOutHeadLock2 = "HEADLOCK2";

	/**
	 * @param owner
	 * @param logOrigin
	 */
	public SystemControl(ISel owner, String logOrigin)
	{
		super((SelWrapper) owner, logOrigin, "SystemControl", null);

		// cPort is attempted only when the superclass supplied a device. Every catch below leaves
		// cPort null, so all methods then fall back to the SEL ports.
		if (device != null)
		{
			try
			{
				cPort = CscW32Handler.getInstance();
				if (cPort != null)
				{
					// open the connection asynchronously
					final AsyncOpenThread aot = new AsyncOpenThread();
					// Opening is started here and not awaited, so the constructor returns before
					// the handler connection is established.
					aot.execute();
				}
			}
			catch (final ExceptionInInitializerError initEx)
			{
				cPort = null;
				logger.fine("Can not initialize jniwrap.dll!");
			}
			catch (final NoClassDefFoundError noClass)
			{
				cPort = null;
				logger.fine("Can not initialize jniwrap.dll!");
			}
			catch (LibraryNotFoundException libEx)
			{
				cPort = null;
			}
			catch (final Exception ioEx)
			{
				cPort = null;
			}
		}
	}

	@Override
	protected boolean setDeviceReady()
	{
		logger.finer("setDeviceReady() entry");
		// Only the first port of each list is kept. ready becomes true even if no port was found,
		// which is why every user of these fields checks them for null.
		List<ISelPort> portList = device.getPorts(ESelPortClass.SYSTEM);
		if (!portList.isEmpty())
		{
			systemPort = (ISystem) portList.get(0);
		}
		portList = device.getPorts(szService1);
		if (!portList.isEmpty())
		{
			serviceSwitch1 = (IDigitalOutput) portList.get(0);
		}

		portList = device.getPorts(szService2);
		if (!portList.isEmpty())
		{
			serviceSwitch2 = (IDigitalOutput) portList.get(0);
		}
		ready = true;
		logger.finer("setDeviceReady() exit, result=" + ready);
		return ready;
	}

	@Override
	protected void setDeviceFailure()
	{
		logger.finer("setDeviceFailure() entry");
		// Only the flag is cleared; the cached port references are kept.
		ready = false;
		logger.finer("setDeviceFailure() exit");
	}

	private class SystemListener implements IPortChangedListener
	{
		public SystemListener()
		{
		}

		@Override
		public void portStatusChanged(IPortStatus status)
		{
			// Prints the port name and status only when the debug flag is set; otherwise a change
			// is ignored.
			if (DbgOut.dbgFlag)
			{
				System.out.println(status.getLogicalPortName() + "=" + status);
			}
		}
	}

	public ESystemStatus getSystemStatus() throws JddIoException
	{
		// Stays UNKNOWN when the device is not ready, when neither backend exists, or when a read
		// throws JddIoException.
		ESystemStatus systemStatus = ESystemStatus.UNKNOWN;
		if (isDeviceReady())
		{
			try
			{
				if (cPort != null)
				{
					// With cPort, RUNNING is inferred from a probe read of service switch 1
					// succeeding; the value read is discarded.
					cPort.getDigiIoStatus("SERVICE_SWITCH_1"); // test port
					// if we come this far the service is running
					systemStatus = ESystemStatus.RUNNING;
				}
				else if (systemPort != null)
				{
					systemStatus = systemPort.getSystemStatus();
				}
			}
			catch (final JddIoException ioEx)
			{
				systemStatus = ESystemStatus.UNKNOWN;
				logger.fine("getSystemStatus failed! ");
			}
		}
		return systemStatus;
	}

	@Override
	public boolean cancelReboot()
	{
		// The 99999/999999 pair is the cancel marker that rebootSystem recognises. cPort receives
		// it as it is; on the SEL ports it calls the system port's cancelReboot.
		return rebootSystem(99999, 999999);
	}

	@Override
	public boolean rebootSystem(int delay, int offTime)
	{
		// Starting from ready makes a not-ready call return false. A ready call returns true
		// unless JddIoException is thrown, including when neither backend exists.
		boolean fRet = ready;
		if (isDeviceReady())
		{
			// The cancel marker is checked here only to choose the log text.
			if (delay == 99999 && offTime == 999999)
			{
				logger.finer("Cancel Reboot called!!");
			}
			else
			{
				logger.finer("RebootSystem(delay=" + delay + ",offTime="
					+ offTime + ")");
			}
			try
			{
				if (cPort != null)
				{
					// cPort receives delay and offTime unchanged. The SEL system port receives
					// them multiplied by 1000, so delay 5 is sent as 5000.
					cPort.reboot(delay, offTime);
				}
				else if (systemPort != null && delay == 99999 && offTime == 999999)
				{
					systemPort.cancelReboot();
				}
				else if (systemPort != null)
				{
					systemPort.rebootSystem(delay * 1000, offTime * 1000);
				}
			}
			catch (final JddIoException ioEx)
			{
				logger.fine("RebootSystem(delay=" + delay + ",offTime="
					+ offTime + ")" + " failed!!");
				fRet = false;
			}
		}
		return fRet;
	}

	@Override
	public boolean shutDownSystem(int delay)
	{
		boolean fRet = ready;
		if (isDeviceReady())
		{
			logger.finer("ShutDownSystem(delay=" + delay + ")");
			try
			{
				if (cPort != null)
				{
					// Shutdown on cPort is sent as a reboot call with offTime -1.
					cPort.reboot(delay, -1);
				}
				else if (systemPort != null)
				{
					systemPort.shutDownSystem(delay * 1000);
				}
			}
			catch (final JddIoException ioEx)
			{
				logger.fine("ShutDownSystem(delay=" + delay + ")"
					+ " failed!!");
				fRet = false;
			}
		}
		return fRet;
	}

	@Override
	public boolean switchServicePower(int circuitNumber, boolean fStatus)
	{
		// Circuit numbers outside 1..2, for example 0 or 3, return false without logging or
		// touching any port.
		if (circuitNumber < 1 || circuitNumber > 2)
		{
			return false;
		}
		// For circuit 1 this gives SERVICE_SWITCH_1, the name the cPort backend uses.
		String logicalNameC = "SERVICE_SWITCH" + "_" + circuitNumber;

		logger.finer("switchServicePower(circuitNumber=" + circuitNumber
			+ ",status=" + fStatus + ")");
		if (isDeviceReady())
		{
			try
			{
				if (cPort != null)
				{
					cPort.switchService(logicalNameC, fStatus);
				}
				else
				{
					if (circuitNumber == 1)
					{
						if (serviceSwitch1 != null)
						{
							// The outputs are inverted: switching power off drives the output
							// high, and switching it on drives it low.
							if (fStatus == false)
							{
								serviceSwitch1.setHigh();
							}
							else
							{
								serviceSwitch1.setLow();
							}
						}
					}
					if (circuitNumber == 2)
					{
						if (serviceSwitch2 != null)
						{
							if (fStatus == false)
							{
								serviceSwitch2.setHigh();
							}
							else
							{
								serviceSwitch2.setLow();
							}
						}
					}
				}
			}
			catch (final JddIoException ioEx)
			{

				logger.fine("switchServicePower(circuitNumber="
					+ circuitNumber + ",status=" + fStatus + ")"
					+ " failed!!");
			}
		}
		// The result is the state read back afterwards, not whether the write succeeded. It is
		// read even after a failed write.
		return isServicePowerOn(circuitNumber);
	}

	/**
	 * This method returns the status of the service power.
	 * 
	 * @param circuitNumber
	 *            1 or 2 - number of output
	 * @return true - service power on false - service off
	 */
	@Override
	public boolean isServicePowerOn(int circuitNumber)
	{
		boolean fStatus = false;
		if (circuitNumber < 1 || circuitNumber > 2)
		{
			return false;
		}
		String logicalNameC = "SERVICE_SWITCH" + "_" + circuitNumber;

		logger.finer("isServicePowerOn(circuitNumber=" + circuitNumber + ")");
		if (isDeviceReady())
		{
			try
			{
				if (cPort != null)
				{
					// Negated for the same active-low convention used when switching.
					fStatus = !cPort.getDigiIoStatus(logicalNameC);
				}
				else
				{
					// The range check above guarantees the else branch means circuit 1.
					if (circuitNumber == 2)
					{
						if (serviceSwitch2 != null)
						{
							fStatus = !serviceSwitch2.isHigh();
						}
						else
						{
							logger.fine("isServicePowerOn(circuitNumber="
								+ circuitNumber + ")" + " no instance!!");
						}
					}
					else
					{
						if (serviceSwitch1 != null)
						{
							fStatus = !serviceSwitch1.isHigh();
						}
						else
						{
							logger.fine("isServicePowerOn(circuitNumber="
								+ circuitNumber + ")" + " no instance!!");
						}
					}
				}
			}
			catch (final JddIoException ioEx)
			{
				logger.fine("isServicePowerOn(circuitNumber="
					+ circuitNumber + ")" + " failed!!");
			}
		}
		logger
			.finer("isServicePowerOn(circuitNumber=" + circuitNumber + ")"
				+ "return = " + fStatus);
		return fStatus;
	}

	public void addEventListener(IPortChangedListener listener)
	{
		if (systemPort != null)
		{
			systemPort.addEventListener(listener);
		}
	}

	/**
	 * Checks the status of the selected input.
	 * 
	 * @param logicalName
	 * @return TRUE if the port name is available and port state is HIGH.
	 *         Otherwise it returns FALSE.
	 */
	boolean isPortHigh(String logicalName)
	{
		boolean fStatus = false;
		logger.finer("isPortHigh(portName=" + logicalName + ")");
		if (isDeviceReady())
		{
			try
			{
				if (cPort != null)
				{
					fStatus = cPort.getDigiIoStatus(logicalName);
				}
				else
				{
					// Names are matched case-insensitively, and only DigitalInput and
					// DigitalOutput ports are read. If several ports match, the last one read
					// decides the result.
					List<ISelPort> portList = device.getPorts(logicalName);
					String portName;
					for (ISelPort port : portList)
					{
						portName = port.getLogicalPortName();
						if (portName.compareToIgnoreCase(logicalName) == 0)
						{
							if (port instanceof DigitalInput)
							{
								DigitalInput iPort = (DigitalInput) port;
								fStatus = iPort.isHigh();
							}
							else if (port instanceof DigitalOutput)
							{
								DigitalOutput iPort = (DigitalOutput) port;
								fStatus = iPort.isHigh();
							}
						}
					}
				}
			}
			catch (final JddIoException ioEx)
			{
				logger.fine("isPortHigh(portName=" + logicalName + ")"
					+ " failed!!");
			}
		}
		logger.finer("isPortHigh(portName=" + logicalName + ")" + "return = "
			+ fStatus);
		return fStatus;
	}

	/**
	 * Checks the availability of the selected port.
	 * 
	 * @param logicalName
	 * @return TRUE if the port name is available. Otherwise it returns FALSE.
	 */
	boolean isPortAvailable(String logicalName)
	{
		boolean fStatus = false;
		logger.finer("isPortAvailable(portName=" + logicalName + ")");
		if (isDeviceReady())
		{
			try
			{
				if (cPort != null)
				{
					fStatus = cPort.isIoPortAvailable(logicalName);
				}
				else
				{
					// True if any returned port's logical name equals the requested name, ignoring
					// case. An empty list gives false.
					List<ISelPort> portList = device.getPorts(logicalName);
					String portName;
					for (ISelPort port : portList)
					{
						portName = port.getLogicalPortName();
						if (portName.compareToIgnoreCase(logicalName) == 0)
						{
							fStatus = true;
						}
					}
				}
			}
			catch (final JddIoException ioEx)
			{
				logger.fine("isPortHigh(portName=" + logicalName + ")"
					+ " failed!!");
			}
		}
		logger.finer("isPortHigh(portName=" + logicalName + ")" + "returned "
			+ fStatus);
		return fStatus;
	}

	/**
	 * Set a digital output to high or low.
	 * 
	 * @param logicalName
	 *            output port name
	 * @param high
	 *            output state
	 * @return true - success, false - fail
	 */
	public boolean switchOutputPort(String logicalName, boolean high)
	{
		boolean fRet = false;
		if (isDeviceReady())
		{
			try
			{
				if (cPort != null)
				{
					fRet = cPort.switchDigitalOutput(logicalName, high);
				}
				else
				{
					List<ISelPort> portList = device.getPorts(logicalName);
					IDigitalOutput digiOut;

					// Every port returned under the name is driven to the same level. fRet is true
					// if at least one port was set and false for an empty list.
					for (ISelPort port : portList)
					{
						digiOut = (IDigitalOutput) port;
						if (high)
						{
							digiOut.setHigh();
						}
						else
						{
							digiOut.setLow();
						}
						fRet = true;
					}
				}
			}
			catch (final JddIoException ioEx)
			{
				fRet = false;
			}
		}
		return fRet;
	}

	/**
	 * Get the release information.
	 * 
	 * @return List<String> - release strings, empty if not available
	 */
	public List<String> getRelease()
	{
		logger.finer("getRelease()");
		// An empty list is returned when the device is not ready, when there is no cPort (the SEL
		// path has no release source), or when any exception occurs.
		List<String> relList = new ArrayList<String>();

		if (isDeviceReady())
		{
			try
			{
				if (cPort != null)
				{
					relList = cPort.getRelease();
				}
			}
			catch (final Exception ex)
			{
			}
		}
		return relList;
	}

	/**
	 * Queries both head lock request inputs only once. On failure it returns false and leaves
	 * headLockAvailCheck unset so the next call retries. The callers here rely on the flags rather
	 * than on the return value.
	 */
	private boolean isCscwOpen()
	{
		if (!headLockAvailCheck)
		{
			try
			{
				fHeadLockAvailable1 = cPort.isIoPortAvailable(szInHeadLock1);
				fHeadLockAvailable2 = cPort.isIoPortAvailable(szInHeadLock2);
				headLockAvailCheck = true;
			}
			catch (final JddIoException ioEx)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Same once-only availability query as isCscwOpen, for the front door lock input.
	 */
	private boolean isFrontDoorLockAvail()
	{
		if (!fFrontDoorLockAvailCheck)
		{
			try
			{
				fFrontDoorLockAvailable = cPort
					.isIoPortAvailable(szInFrontDoorLock);
				fFrontDoorLockAvailCheck = true;
			}
			catch (final JddIoException ioEx)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Get status of lock bolt.
	 * 
	 * @return true  - door locked
	 * 		   false - door not locked
	 */
	public boolean isFrontDoorLocked()
	{
		boolean fRet = false;

		if (isDeviceReady())
		{
			if (cPort != null)
			{
				isFrontDoorLockAvail();
				try
				{
					if (fFrontDoorLockAvailable)
					{
						// The sensor is read inverted: a low input means the bolt is locked. If
						// the read throws, the previously cached status remains in use.
						frontDoorLockSensorStatus = !cPort
							.getDigiIoStatus(szInFrontDoorLock);
					}
				}
				catch (final JddIoException ioEx)
				{
					logger.fine("Get status of " + szInFrontDoorLock
						+ " failed!");
				}
			}
			else
			{
				try
				{
					IDigitalInput frontDoorLockPort = null;
					List<ISelPort> portList = device
						.getPorts(szInFrontDoorLock);
					if (!portList.isEmpty())
					{
						frontDoorLockPort = (IDigitalInput) portList.get(0);
					}
					if (frontDoorLockPort != null)
					{
						// Same inversion on the SEL path. Finding the port is what marks the lock
						// as available.
						frontDoorLockSensorStatus = !frontDoorLockPort.isHigh();
						fFrontDoorLockAvailable = true;
					}
				}
				catch (final JddIoException ioEx)
				{
					logger.fine("Get status DOOR_FRONT_LOCK failed!");
					return false;
				}
			}
		}
		// When no lock input is known, the result is false regardless of any cached sensor value.
		if (fFrontDoorLockAvailable)
		{
			fRet = frontDoorLockSensorStatus;
		}
		else
		{
			fRet = false;
		}
		return fRet;
	}

	/**
	 * Unlock front door lock.
	 * 
	 * @return true  - door is still locked
	 * 		   false - door is not locked
	 */
	public boolean unlockFrontDoor()
	{
		boolean fRet = false;

		if (isDeviceReady())
		{
			try
			{
				if (cPort != null)
				{
					isFrontDoorLockAvail();
					try
					{
						if (fFrontDoorLockAvailable)
						{
							frontDoorLockSensorStatus = !cPort
								.getDigiIoStatus(szInFrontDoorLock);
						}
					}
					catch (final JddIoException ioEx)
					{
						logger.fine("get status of "
							+ szInFrontDoorLock + "failed!");
					}
					// The unlock output gets a low-then-high edge, and only if the first switch
					// reported success.
					if (fFrontDoorLockAvailable)
					{
						fRet = cPort.switchDigitalOutput(szOutFrontDoorUnlock,
							false);
						if (fRet)
						{
							fRet = cPort.switchDigitalOutput(
								szOutFrontDoorUnlock, true);
						}
					}
					// This return value is superseded, because the method ends by returning
					// isFrontDoorLocked() on every path.
					if (fFrontDoorLockAvailable)
					{
						fRet = isFrontDoorLocked();
					}
				}
				else
				{
					IDigitalOutput unlockPort = null;
					List<ISelPort> portList = device
						.getPorts(szOutFrontDoorUnlock);
					if (!portList.isEmpty())
					{
						unlockPort = (IDigitalOutput) portList.get(0);
					}
					// On the SEL path the output is set low and then toggled. The lock state is
					// not read here; it is read by the final call below.
					if (unlockPort != null)
					{
						// low -> high impulse
						unlockPort.setLow();
						unlockPort.toggle(3000, 3000, 1);
					}
				}
			}
			catch (final JddIoException ioEx)
			{
				logger.fine("Unlock DOOR_FRONTTOP failed!");
			}
		}
		// The caller therefore learns whether the door is still locked after the attempt: true
		// means the unlock did not take effect.
		return isFrontDoorLocked();
	}

	/**
	 * Lock or unlock head lock.
	 * 
	 * @param fStatus
	 *            - true = lock head
	 * 				false = unlock head
	 * @return true - head is locked. false - head is not locked
	 */
	public boolean headLock(boolean fStatus)
	{
		long endTime;
		
		if (isDeviceReady())
		{
			try
			{
				// On cPort, code 1 requests locking and code 2 requests unlocking. Nothing is sent
				// unless at least one head lock request input was found available.
				if (cPort != null)
				{
					isCscwOpen();
					if (fStatus)
					{
						if (fHeadLockAvailable1 || fHeadLockAvailable2 )
						{
							cPort.selHeadLock(1);
						}
					}
					else
					{
						if (fHeadLockAvailable1 || fHeadLockAvailable2)
						{
							cPort.selHeadLock(2);
						}
					}
				}
				else
				{
					IDigitalOutput lockPort1 = null;
					IDigitalOutput lockPort2 = null;
					List<ISelPort> portList = device.getPorts(szOutHeadLock1);
					if (!portList.isEmpty())
					{
						lockPort1 = (IDigitalOutput) portList.get(0);
					}
					portList = device.getPorts(szOutHeadLock2);
					if (!portList.isEmpty())
					{
						lockPort2 = (IDigitalOutput) portList.get(0);
					}

					if (lockPort1 == null && lockPort2 == null)
					{
						logger.fine("Switch headlock to " + fStatus
							+ " failed! No DigitalOutput configured");
					}
					else
					{
						// Generate low-high pulse
						if (fStatus)
						{
							if (lockPort1 != null)
							{
								lockPort1.setLow();
								lockPort1.setHigh(); 
							}
							if (lockPort2 != null)
							{
								lockPort2.setLow();
								lockPort2.setHigh();
							}
						}
						else
						// Generate high-low pulse negated!!
						{
							if (lockPort1 != null)
							{
								lockPort1.setHigh();
								lockPort1.setLow();
							}
							if (lockPort2 != null)
							{
								lockPort2.setHigh();
								lockPort2.setLow();
							}
						}
					}
				}
			}
			catch (final JddIoException ioEx)
			{
				logger.fine("Switch headlock to " + fStatus
					+ " failed!");
			}
		}

		boolean fRet;
		// Polls every 200 ms for up to 5000 ms until the read state matches the request, then
		// returns the last reading. For example, a lock request whose inputs keep reading above
		// the threshold loops for about 5 s and returns false. This also runs when the device is
		// not ready, in which case isHeadLocked returns false.
		endTime = System.currentTimeMillis() + 5000; // Get current systemtime
														// and calculate timeout

		do
		{            
		    try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}

		    fRet=isHeadLocked();   // Get new status of headlock

		} while (System.currentTimeMillis() < endTime && fRet != fStatus);
			
		return fRet;
	}

	/**
	 * Get head lock status.
	 * 
	 * @return true - head locked, false - head not locked
	 */
	public boolean isHeadLocked()
	{
		boolean fRet = false;
		// These defaults matter only on the cPort path. An available input whose read fails keeps
		// 2500, which is above the threshold and so counts as not locked. If neither input is
		// available, both stay 2500 and the result is false.
		int analogVal1 = 2500; // 2500mv is value for no locked head
		int analogVal2 = 2500; // 2500mv is value for no locked head

		if (isDeviceReady())
		{
			if (cPort == null)
			{
				try
				{
					IAnalogInput analogPort1 = null;
					IAnalogInput analogPort2 = null;
					// On the SEL path, -1 marks a missing response port. If both are missing, the
					// method returns false before the threshold check.
					analogVal1 = -1;
					analogVal2 = -1;
					List<ISelPort> portList = device
						.getPorts(szInHeadLockResp1);
					if (!portList.isEmpty())
					{
						analogPort1 = (IAnalogInput) portList.get(0);
						analogVal1 = analogPort1.getAnalogValue();
					}
					portList = device.getPorts(szInHeadLockResp2);
					if (!portList.isEmpty())
					{
						analogPort2 = (IAnalogInput) portList.get(0);
						analogVal2 = analogPort2.getAnalogValue();
					}
					if (analogPort1 == null && analogPort2 == null)
					{
						return false;
					}
				}
				catch (final JddIoException ioEx)
				{
					logger.fine("Get status HEADLOCK failed!");
					return false;
				}
			}
			else
			{
				isCscwOpen();
				if (fHeadLockAvailable1 != fHeadLockAvailable2)
				{
					// only one input exists; -1 marks the other one as no value
					if (fHeadLockAvailable1)
					{
						analogVal2 = -1;
					}
					else
					{
						analogVal1 = -1;
					}
				}
				try
				{
					if (fHeadLockAvailable1)
					{
						analogVal1 = cPort.getAnalogInValue(szInHeadLockResp1);

					}
				}
				catch (final JddIoException ioEx)
				{
					logger.fine("Get status of " + szInHeadLockResp1
						+ " failed!");
				}
				try
				{
					if (fHeadLockAvailable2)
					{
						analogVal2 = cPort.getAnalogInValue(szInHeadLockResp2);
					}
				}
				catch (final JddIoException ioEx)
				{
					logger.fine("Get status of " + szInHeadLockResp2
						+ " failed!");
				}
			}
			// The head counts as locked unless any input that has a value exceeds 2482. For
			// example, 2400 and -1 give true, while 2400 and 2500 give false. A not-ready device
			// skips all of this and yields false.
			fRet = true;
			// values above 2482mV mean the head is not locked; -1 means no value
			if (analogVal1 != -1 && analogVal2 == -1)
			{
				if (analogVal1 > 2482)
				{
					fRet = false;
				}
			}
			else if (analogVal1 == -1 && analogVal2 != -1)
			{
				if (analogVal2 > 2482)
				{
					fRet = false;
				}
			}
			else if (analogVal1 != -1 && analogVal2 != -1)
			{
				if (analogVal1 > 2482 || analogVal2 > 2482)
				{
					fRet = false;
				}
			}
		}
		return fRet;
	}

	/**
	 * Check if door is available.
	 * 
	 * @param logicalName
	 *            name of the port to check
	 * @return true - valid port name false - invalid port name
	 */
	public boolean isDoorAvailable(String logicalName)
	{
		// Door availability is just port availability under the given logical name, via either
		// backend.
		return isPortAvailable(logicalName);
	}

	/**
	 * Check if door open.
	 * 
	 * @param logicalName
	 *            name of the port to check
	 * @return TRUE - Door is opened FALSE - Door is closed
	 */
	public boolean isDoorOpen(String logicalName)
	{
		// A door counts as open when its port reads high; an unknown port or a failed read gives
		// false.
		return isPortHigh(logicalName);
	}
}
