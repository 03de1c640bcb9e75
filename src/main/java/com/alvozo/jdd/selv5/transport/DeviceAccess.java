/*
 * Connects one configured device over USB and keeps that connection alive. It also exposes the
 * device's data streams and tells the owning SubSel when the device comes online or drops. USB
 * attach and detach callbacks, explicit restarts and timed reset scans all funnel through
 * connectDevice and disconnectDeviceTask, which move initState between shutdown, initialized,
 * connecting, online and disconnecting. The state, the active device and the streams are shared
 * and guarded by this object's monitor. For USB devices, the connect, disconnect and reset tasks
 * run on one single-threaded scheduled executor, so they never overlap. initialize must be called
 * before any connection happens, and shutdown undoes it.
 */
package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.eeprom.SerialNumber;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.SelDeviceDescriptor;
import com.alvozo.jdd.usb.AUSBInputStream;
import com.alvozo.jdd.usb.AUSBOutputStream;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceConnectedListener;
import com.alvozo.jdd.usb.IUSBDeviceDisconnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.enums.EUSBDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;
import com.alvozo.jdd.util.VersionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * This class implements the high level access to an USB Device. It mainly adds:
 * </p>
 * <ul>
 * <li>management of USB connect/disconnect</li>
 * <li>automatic reset of USB device, if access fails</li>
 * <li>creation and closing of specialized USB data streams</li>
 * <li>generation of SubSel callbacks, when USB state changes</li>
 * </ul>
 */
class DeviceAccess implements IUSBDeviceConnectedListener, IUSBDeviceDisconnectedListener
{
  private static final boolean F_RESET_PIPE = true;

  // ---------------------------------------------------------------------------
  // member data
  // ---------------------------------------------------------------------------
  private final Logger logger;
  /**
   * Owner that receives usbDeviceAttached and usbDeviceDetached callbacks; it is also handed to
   * the reader thread created in initialize.
   */
  private final SubSel subSel;
  /**
   * Holds the vendor and product id and the serial numbers that attached devices are matched
   * against; deviceAttached writes the real serials back into it when it holds the "FF"
   * placeholder.
   */
  private final SelDeviceDescriptor devDescriptor;

  /**
   * Passed to each connected device as logging parameters; deviceName also prefixes the stream
   * names and the logger name.
   */
  private final String logOrigin;
  private String       deviceName;

  private final boolean isCCB;
  /**
   * Both sizes are fixed in the constructor; the input size is used for the 0x81 input stream and
   * the output size for the endpoint 2 stream.
   */
  private final int     usbInPackageSize;
  private final int     usbOutPackageSize;

  /**
   * Set as soon as a connect is claimed (connecting state) and cleared by disconnectDeviceTask or
   * a failed connect; read and written only under this monitor.
   */
  private IUSBDevice        activeDevice;
  /**
   * The three streams are stored together only on the switch to online, and closed and nulled
   * together by disconnectDeviceTask or closePipes.
   */
  private AUSBOutputStream  outCommands;
  private AUSBOutputStream  outData;
  private AUSBInputStream   inCommands;

  /* initialization state */
  private int initState = I_STATE_SHUTDOWN;
  /**
   * Transitions: initialize moves shutdown to initialized, and connectDevice moves initialized to
   * connecting. connectDeviceTask moves connecting to online. disconnected moves connecting or
   * online to disconnecting, and restartDevice does the same from online. disconnectDeviceTask, a
   * failed connect or closePipes go back to initialized, and shutdown returns to shutdown.
   */
  private static final int  I_STATE_SHUTDOWN = 0;      // subsel not initialized yet.
  private static final int  I_STATE_INITIALIZED = 1;   // initialized, but subsel not working	
  private static final int  I_STATE_CONNECTING = 2;    // connected (USB), but subsel not working (1 time)
  private static final int  I_STATE_DISCONNECTING = 3; // disconnected (USB), but subsel not working (1 time)
  private static final int  I_STATE_ONLINE = 4;        // connected (USB), and subsel available	

  /**
   * Exists only between initialize and shutdown; enableReceiver logs a severe message when it is
   * null.
   */
  private AsyncSelHwReadThread readerThread = null;
  /**
   * Created only for USB devices in initialize and nulled in shutdown; being single-threaded, it
   * runs connect, disconnect and reset tasks one after another in submission order.
   */
  private ScheduledExecutorService exec   = null;
  // ---------------------------------------------------------------------------
  // Methods
  // ---------------------------------------------------------------------------

  public DeviceAccess(SubSel owner, SelDeviceDescriptor dd, String logOrigin, String deviceName, boolean isCCB)
  {
      // Logger name carries origin and device, e.g. logOrigin "sel" and deviceName "d1" give
      // "com.alvozo.jdd.sel.d1.DeviceAccess".
      logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + "." + deviceName + ".DeviceAccess");
      this.subSel = owner;
      this.devDescriptor = dd;
      this.logOrigin = logOrigin;
      this.deviceName = deviceName;
      this.isCCB = isCCB;

      // CCB devices use 8-byte input and 4-byte output packages; all others use 64 bytes in both
      // directions.
      if (this.isCCB)
      {
          usbInPackageSize = 8;
          usbOutPackageSize = 4;
      }
      else
      /* default */
      {
          usbInPackageSize = 64;
          usbOutPackageSize = 64;
      }

      initState = I_STATE_SHUTDOWN;
  }

  /** 
   * Check whether the underlying device is handled as USB.
   */
   boolean isUsbDevice()
   {
       // This flag decides whether initialize registers for USB events and creates the executor,
       // and whether shutdown tears them down.
       return devDescriptor.isUsbDevice();
   }

  /** 
   * Check whether the underlying device shall be opened as CCB device.
   */
  boolean isCcbDevice()
  {
      return isCCB;
  }

  /**
   * Get Input PackageSize. 
   */
  int getInputPackageSize()
  {
      return usbInPackageSize;
  }

  // **************************************************************************
  // Implementation of IUSBDeviceConnectedListener
  // **************************************************************************

  /**
   * The plugged in device is added as new communication channel.
   */
  @Override
  public void deviceAttached(IUSBDevice iusbDevice)
  {
      // Every attach event reaches this listener; a device is dropped silently unless both vendor
      // and product id equal the descriptor's.
      if (devDescriptor.getVendorId() != iusbDevice.getVendorId())
      {
          return;
      }
      if (devDescriptor.getProductId() != iusbDevice.getProductId())
      {
          return;
      }

      /*
       * Currently Handler supports only devices using interface 0, 
       * therefore we drop devices with other interface. 
       */
      try
      {
          // Only interface 0 is accepted; if the interface number cannot be read, the device is
          // logged and ignored.
          if (iusbDevice.getUSBDeviceIdentificationAttributes().getInterfaceNumber() != 0)
          {
              return;
          }
      }
      catch (IOException io)
      {
          logger.log(Level.WARNING, "exception in getInterfaceNumber()", io);
          return;
      }

      // A null serial or a failure while reading it becomes "", so the comparison below treats the
      // device as having no USB serial.
      String usbSerNum;
      try
      {
          usbSerNum = iusbDevice.getSerialNumber();
          if (usbSerNum == null)
          {
              usbSerNum = "";
          }
      }
      catch (Exception ex)
      {
          usbSerNum = "";
      }

      String devSerNum = devDescriptor.getDeviceSerialNumber();
      logger.fine("DeviceAccess.deviceAttached(Vid_" + iusbDevice.getVendorId() + "&Pid_" + iusbDevice.getProductId() + ":UsbSerNum_"
              + usbSerNum + " (waiting for: Vid_" + devDescriptor.getVendorId() + "&Pid_" + devDescriptor.getProductId() + ":UsbSerNum_"
              + devSerNum + ") entry");

      // Accepts when the configured serial is null, empty or the placeholder "FF", or equals the
      // USB serial ignoring case (e.g. "ab12" matches "AB12"); otherwise the method ends without
      // connecting.
      if (devSerNum == null || devSerNum.length() == 0|| devSerNum.compareToIgnoreCase("FF") == 0 || devSerNum.compareToIgnoreCase(usbSerNum) == 0)
      {

          // The "FF" placeholder means the device was never connected: the USB serial is adopted
          // into the descriptor so later matching uses it.
          if (devSerNum != null && devSerNum.compareToIgnoreCase("FF") == 0)
          {
              logger.fine("DeviceAccess.deviceAttached(Vid_" + iusbDevice.getVendorId() + "&Pid_" + iusbDevice.getProductId()
                      + ":UsbSerNum_" + usbSerNum + ") was never connected!");

              /* device was never connect. Save current serialnumber and continue */

              devSerNum = usbSerNum;
              devDescriptor.updateDeviceSerialNumber(usbSerNum);

              // The last dot-separated segment of the address is replaced by the USB serial, e.g.
              // "usb.1.FF" with serial "X9" becomes "usb.1.X9"; the address must contain a '.',
              // since lastIndexOf returns -1 otherwise and substring(0, -1) throws.
              String devAdrStr = devDescriptor.getDeviceAddress();
              // search and replace place-holder UsbSerialNumber
              int posSernum = devAdrStr.lastIndexOf('.'); // replace sernum with real uds serial number.
              devAdrStr = devAdrStr.substring(0, posSernum);
              devAdrStr += "." + usbSerNum;
              devDescriptor.updateDeviceAddress(devAdrStr);

              // remember the real FRU serial number.
              try
              {
                  // String descriptor 0x80 is parsed as hex into the FRU serial and stored; only
                  // UsbException is caught, and the FRU value then stays unchanged while the
                  // connect goes ahead.
                  String s80 = iusbDevice.getStringDescriptor((byte) -128);
                  String snFru = SerialNumber.fromHexString(s80).getSerialNumberAsString();
                  devDescriptor.updateDeviceSerialNumberFRU(snFru);
              }
              catch (UsbException e)
              {
                  logger.fine("DeviceAccess.deviceAttached(Vid_" + iusbDevice.getVendorId() + "&Pid_" + iusbDevice.getProductId() + ":UsbSerNum_"
                          + usbSerNum + ") couldn't read stringdescr. 0x80!");
              }
          }
          else
          /* check serialnumberFRU using StringDescriptor 0x80 */
          if (isCCB == false)
          {
              // For non-CCB devices where both serials are empty, the FRU serial from descriptor
              // 0x80 must equal the stored one ignoring case or the device is rejected; any read
              // or parse exception is only logged and the connect proceeds.
              if ((devSerNum != null) && (devSerNum.length() == 0) && (usbSerNum.length() == 0))
              {
                  try
                  {
                      String s80 = iusbDevice.getStringDescriptor((byte) -128);
                      String s80Usb = SerialNumber.fromHexString(s80).getSerialNumberAsString();

                      String s80Dev = devDescriptor.getFruSerialNumber();
                      if (s80Dev.compareToIgnoreCase(s80Usb) != 0)
                      {
                          logger.fine("DeviceAccess.deviceAttached(Vid_" + iusbDevice.getVendorId() + "&Pid_" + iusbDevice.getProductId()
                                  + ":UsbSerNum_" + usbSerNum + ") SerialNumberFRU wrong!");
                          return; // do not connect
                      }
                  }
                  catch (Exception ex)
                  {
                      logger.fine("DeviceAccess.deviceAttached(Vid_" + iusbDevice.getVendorId() + "&Pid_" + iusbDevice.getProductId()
                              + ":UsbSerNum_" + usbSerNum + ") couldn't read SerialNumberFRU!" + ex);
                  }
              }
          }

          // A null system serial is treated as "0", which turns the system-serial check off; the
          // check runs only for non-CCB devices with a value other than "0".
          String devSysSerNum = devDescriptor.getSystemSerialNumber();
          if (devSysSerNum == null)
          {
              devSysSerNum = "0"; /* checked disable */
          }

          if (isCCB == false && devSysSerNum.compareTo("0") != 0)
          /* check "systemSerialNumber" using StringDescriptor  */
          {
              try
              {
                  // Readout SystemSerialNumber
                  String dbgStr = "get StringDescriptor_81: ";
                  // Descriptor 0x81 is split at ':' into product class, product name, product id
                  // and options; the first three only feed the debug text, while the fourth yields
                  // the 8-byte system serial.
                  String s81 = iusbDevice.getStringDescriptor((byte) -127);
                  String wnProdClass = "";
                  String wnProdName = "";
                  String wnProdId = "";
                  String wnOptions = "";
                  byte baSerNum[] = new byte[8];

                  StringTokenizer sTok = new StringTokenizer(s81, ":");
                  int i = 0;
                  while (sTok.hasMoreTokens())
                  {
                      if (i == 0)
                      {
                          wnProdClass = (String) sTok.nextElement();
                          wnProdClass = wnProdClass + ".";
                          dbgStr += " wnProductClass=" + wnProdClass;
                      }
                      else if (i == 1)
                      {
                          wnProdName = (String) sTok.nextElement();
                          wnProdName = wnProdName + ".";
                          dbgStr += ",wnProductName=" + wnProdName;
                      }
                      else if (i == 2)
                      {
                          wnProdId = (String) sTok.nextElement();
                          wnProdId = wnProdId + ".";
                          dbgStr += ",wnProductID=" + wnProdId;
                      }
                      else if (i == 3)
                      {
                          wnOptions = (String) sTok.nextElement();
                          // Upper-casing lets lower-case hex digits go through the 'A' + 10
                          // branch, so "0a" and "0A" give the same byte.
                          wnOptions = wnOptions.toUpperCase();
                          // convert ASCII to Hex values
                          byte ba[] = wnOptions.getBytes();
                          byte bl, br; // left and right nibbles
                          // Reads the first 16 characters as 8 hex pairs, two characters per
                          // output byte; e.g. "1F" gives bl=1, br=15 and the byte 0x1F, and the
                          // option token must therefore have at least 16 characters.
                          for (int j = 0, k = 0; j < 16; j += 2, k++)
                          {
                              if (ba[j] >= '0' && ba[j] <= '9')
                              {
                                  bl = (byte) (ba[j] - '0');
                              }
                              else
                              {
                                  bl = (byte) (ba[j] - 'A' + 10);
                              }
                              if (ba[j + 1] >= '0' && ba[j + 1] <= '9')
                              {
                                  br = (byte) (ba[j + 1] - '0');
                              }
                              else
                              {
                                  br = (byte) (ba[j + 1] - 'A' + 10);
                              }
                              // Masking each nibble with 0xF keeps the byte in range even for
                              // non-hex characters, e.g. 'G' gives 16, which masks to 0.
                              baSerNum[k] = (byte) (((bl & 0xF) << 4) | ((br & 0xF)));
                          }
                      }
                      i++;
                  }
                  // The decoded system serial must equal the configured one ignoring case; on a
                  // mismatch the method returns without connecting, while an IOException when
                  // reading the descriptor leads to a connect anyway.
                  SerialNumber sn = SerialNumber.fromBytes(baSerNum);
                  dbgStr += "systemSerialNumber=" + sn;

                  if (sn.getSerialNumberAsString().compareToIgnoreCase(devSysSerNum) != 0)
                  {
                      logger.fine("DeviceAccess.deviceAttached(Vid_" + iusbDevice.getVendorId() + "&Pid_" + iusbDevice.getProductId()
                              + ":UsbSerNum_" + usbSerNum + ") Not connect. SystemSerialNumber not equal (usbDev="
                              + sn.getSerialNumberAsString() + "devDescr=" + devSysSerNum + ")");
                      // abort the connect procedure!
                      return;
                  }
                  else
                  {
                      logger.finer("DeviceAccess.deviceAttached(Vid_" + iusbDevice.getVendorId() + "&Pid_" + iusbDevice.getProductId()
                              + ":UsbSerNum_" + usbSerNum + ")" + dbgStr);
                  }
              }
              catch (IOException ioEx)
              {
                  // could not read StringDescriptor -> connect anyway
                  logger.fine("DeviceAccess.deviceAttached(Vid_" + iusbDevice.getVendorId() + "&Pid_" + iusbDevice.getProductId()
                          + ":UsbSerNum_" + usbSerNum + ") cold not read SystemSerialNumber!!");
              }
          }

          // Only claims the device and queues the connect task; it returns at once and does
          // nothing if another device is already connecting, online or being disconnected.
          connectDevice(iusbDevice);

          logger.fine("DeviceAccess.deviceAttached(Vid_" + iusbDevice.getVendorId() + "&Pid_" + iusbDevice.getProductId() + ":UsbSerNum_"
                  + usbSerNum + ") exit");
      }
  }

  // **************************************************************************
  // Implementation of IUSBDeviceDisconnectedListener
  // **************************************************************************

  /**
   * If a device is removed, the corresponding communication channel is released.
   */
  @Override
  public void disconnected()
  {
      // The callback carries no device, so it acts only on the current connection: from connecting
      // or online it marks disconnecting, and any other state, including an already pending
      // disconnect, is ignored without queueing a task.
      synchronized (this)
      {
          switch (initState)
          {
              case I_STATE_CONNECTING:
                  /* while connecting ==> let connecting terminate and then do reset */
              case I_STATE_ONLINE:
                  logger.finer("Disconnecting USB device ...");
                  initState = I_STATE_DISCONNECTING;
                  break;

              default:
                  logger.warning("USB disconnect message ignored!");
                  return;
          }
      }

      // The disconnect runs on the executor after any connect task already queued; a connect task
      // still running finds disconnecting at its final check, does not go online, and this task
      // then closes the device.
      exec.submit(new Runnable()
      {
          public void run()
          {
              disconnectDeviceTask(false);
          }
      });
  }

  /**
   * Setup communications channel.
   */
  void initialize()
  {
      // Only acts from shutdown, so repeated calls are no-ops; the reader thread starts for every
      // device kind, but the USB listener and the executor exist only for USB devices.
      logger.fine("DeviceAccess.initialize() entry");
      synchronized (this)
      {
          if (initState == I_STATE_SHUTDOWN)
          {
              initState = I_STATE_INITIALIZED;

              readerThread = new AsyncSelHwReadThread(subSel, this, logger);
              readerThread.start();

              if (devDescriptor.isUsbDevice())
              {
                  // single thread executor serializing the connect, disconnect and reset tasks.
                  exec = Executors.newSingleThreadScheduledExecutor();


                  // The listener is registered before the first scan, so a device attached
                  // meanwhile still arrives through deviceAttached; connectDevice ignores the
                  // second claim. The zero-delay reset runs on the executor and waits for this
                  // monitor, so it starts only after initialize leaves the block.
                  USBFactory.addUSBDeviceListener(this);
                  resetDevice(0);
              }
          }
      }
      logger.fine("DeviceAccess.initialize() exit");
  }

  /**
   * Remove communications channels.
   */
  void shutdown()
  {
      // The whole teardown runs under the monitor; disconnectDeviceTask is called directly on this
      // thread with shutdown=true, so it neither notifies SubSel nor schedules a reset.
      logger.fine("DeviceAccess.shutdown() entry");
      synchronized (this)
      {
          if (initState != I_STATE_SHUTDOWN)
          {
              if (devDescriptor.isUsbDevice())
              {
                  USBFactory.removeUSBDeviceListener(this);

                  // disconnect USB device
                  disconnectDeviceTask(/* shutdown */ true);

                  // shutdownNow drops queued connect, disconnect and reset tasks; the wait is
                  // capped at one second and an interruption is swallowed.
                  exec.shutdownNow();
                  try
                  {
                      exec.awaitTermination(1000, TimeUnit.MILLISECONDS);
                  }
                  catch (InterruptedException ie)
                  {
                  }
                  exec = null;
              }

              // Set before the reader is stopped, so from here getInputStream returns null and the
              // output getters throw.
              initState = I_STATE_SHUTDOWN;
              
              readerThread.shutdown();
              
              try
              {
                  readerThread.join(1000);
              }
              catch (InterruptedException ie)
              {
              }
              readerThread = null;
          }
      }
      logger.fine("DeviceAccess.shutdown() exit");
  }

  /**
   * Closes and nulls the three streams, ignoring close errors. It does not close the device or
   * clear activeDevice, and it forces the initialized state from any state, after which
   * connectDevice or a reset task may claim a device again.
   */
  void closePipes()
  {
      synchronized (this)
      {
          if (inCommands != null)
          {
              try
              {
                  inCommands.close();
              }
              catch (IOException ioEx)
              {
              }
              inCommands = null;
          }
          if (outCommands != null)
          {
              try
              {
                  outCommands.close();
              }
              catch (IOException ioEx)
              {
              }
              outCommands = null;
          }
          if (outData != null)
          {
              try
              {
                  outData.close();
              }
              catch (IOException ioEx)
              {
              }
              outData = null;
          }
          
          /* change state back to "initialized" */
          initState = I_STATE_INITIALIZED;
      }
  }

  /**
   * Force a disconnect of the online device, followed by a reset.
   */
  void restartDevice()
  {
      // Acts only while online; marking disconnecting under the lock makes a concurrent
      // disconnected callback and connect requests ignore this device until the queued task has
      // run.
      logger.fine("DeviceAccess.restartDevice() entry");
      boolean mustDisconnect = false;
      synchronized (this)
      {
          if (initState == I_STATE_ONLINE)
          {
              initState = I_STATE_DISCONNECTING;
              mustDisconnect = true;
          }
      }

      if (mustDisconnect)
      {
          // initiate USB disconnect in a serialized way
          try
          {
              // The task closes the device, notifies SubSel and schedules a reset 200 ms later,
              // which reconnects the device; if the executor rejects the task, it is logged and
              // the state stays disconnecting.
              exec.submit(new Runnable()
              {
                  public void run()
                  {
                      disconnectDeviceTask(/* shutdown */ false);
                  }
              });
          }
          catch (RejectedExecutionException rje)
          {
              logger.log(Level.FINE, "failed to schedule disconnectDeviceTask()", rje);
          }
      }
      logger.fine("DeviceAccess.restartDevice() exit");
  }

  /**
   * Delays in use are 0 ms from initialize, 200 ms after a disconnect and 3000 ms after a failed
   * connect; scheduling after shutdownNow is rejected and only logged.
   */
  private void resetDevice(final int delay)
  {
      logger.log(Level.FINE, "DeviceAccess.resetDevice(" + delay + ")");

      try
      {
          exec.schedule(new Runnable()
          {
              public void run()
              {
                  resetDeviceTask();
              }

          }, delay, TimeUnit.MILLISECONDS);

      }
      catch (RejectedExecutionException rje)
      {
          logger.log(Level.FINE, "failed to schedule resetDeviceTask()", rje);
      }
  }

  /**
   * Provide "fast" reconnect functionality, by connecting the requested device.
   */
  private void resetDeviceTask()
  {
      // Scans for the configured device and claims it through connectDevice; it acts only in the
      // initialized state, because every other state means a device is already claimed or the
      // object is shut down. The lock is released before USB enumeration.
      logger.fine("DeviceAccess.resetDeviceTask() entry");


      synchronized (this)
      {
          // if no initialization or device is already activae or another connect task is already active -> do nothing    
          if (initState != I_STATE_INITIALIZED)
          {
              return;
          }
          // else not yet connected -> wait for connected event
      }

      // 1. determine list of matching devices.
      List<IUSBDevice> usbDevList;
      // A null configured serial becomes "", meaning any USB serial is accepted.
      String reqSerNum = devDescriptor.getDeviceSerialNumber();
      if (reqSerNum == null)
      {
          reqSerNum = ""; /* unchecked, any USB serialnumbers accepted */
      }

      logger.fine("DeviceAccess.resetDeviceTask(): required: Vid_" + devDescriptor.getVendorId() + "&Pid_" + devDescriptor.getProductId()
              + ":UsbSerNum_" + reqSerNum);

      /*
       * Add filter for interface number. The message handler supports now at 
       * least devices using interfacenumber 0. So only these devices are returned.
       */
      if ((reqSerNum.length() == 0) || reqSerNum.compareToIgnoreCase("ff") == 0) /*checked disabled! */
      {
          // With an empty or "ff" serial the query filters only by vendor id, product id and
          // interface 0; otherwise the serial is part of the query.
          usbDevList = USBFactory.getUSBDevices(devDescriptor.getVendorId(), devDescriptor.getProductId(),
                  new USBDeviceIdentificationAttributes((byte) 0));
      }
      else
      {
          usbDevList = USBFactory.getUSBDevices(devDescriptor.getVendorId(), devDescriptor.getProductId(), reqSerNum,
                  new USBDeviceIdentificationAttributes((byte) 0));
      }

      // A count other than one is only warned about; the loop still visits every device, and after
      // the first accepted connectDevice the rest are ignored because the state is then
      // connecting.
      if (usbDevList.size() != 1)
      {
          logger.warning("DeviceAccess  no. of found devices for " + devDescriptor + ": " + usbDevList.size());
      }

      logger.finer("DeviceAccess.resetDeviceTask(): found " + usbDevList.size() + " devices.");
      for (IUSBDevice device : usbDevList)
      {
          // check serial number
          String devSerNum;
          try
          {
              devSerNum = device.getSerialNumber();
              if (devSerNum == null)
              {
                  devSerNum = "";
              }
          }
          catch (Exception ex)
          {
              logger.warning("DeviceAccess. getSerialNumber for " + device.getVendorId() + ":" + device.getProductId() + " failed!!!"
                      + ex.toString());
              devSerNum = null;
          }

          logger.fine("DeviceAccess.resetDeviceTask(): found: Vid_" + device.getVendorId() + "&Pid_" + device.getProductId()
                  + ":UsbSerNum_" + devSerNum);
          if (devSerNum != null)
          {
              // Trimming lets a device serial with surrounding blanks still equal the configured
              // one.
              devSerNum = devSerNum.trim();
          }

          if (devSerNum == null && reqSerNum == null)
          {
              /* no serialnumber available, so we check the FRU serialnumber */
              try
              {

                  String s80Usb = DbgOut.decodeHex6(device.getStringDescriptor((byte) -128)).getSerialNumberAsString();

                  String s80Dev = devDescriptor.getFruSerialNumber();
                  if (s80Usb.compareToIgnoreCase(s80Dev) == 0)
                  {
                      connectDevice(device);
                  }
              }
              catch (Exception ex)
              {
                  logger.fine("DeviceAccess.resetDeviceTask(): could not read StringDescriptor 0x80 (SerialNumberFRU)");
              }
          }
          else if (reqSerNum != null)
          {
              /* If the requested usb serial number matches one of the detected, use this device. It does not matter, if
               * it is an "empty serial" or not.
               */
              if (reqSerNum.compareToIgnoreCase(devSerNum) == 0)
              {
                 // Equal serials, ignoring case, connect the device, including two empty serials;
                 // with the "FF" placeholder a device matches only if its own serial is "ff" in
                 // any case, otherwise this task does not connect it.
                 logger.finest("DeviceAccess.resetDeviceTask.connect(device:"+devSerNum+") called.");
                  connectDevice(device);
                 
                 logger.fine("DeviceAccess.resetDeviceTask.connect(device:"+devSerNum+") returned.");
              }
              else
              {
                  logger.fine("DeviceAccess.resetDeviceTask() . reqSerNum=" + reqSerNum + ", devSerNum=" + devSerNum);
              }
          }
      }
      logger.fine("DeviceAccess.resetDeviceTask(Vid_" + devDescriptor.getVendorId() + "&Pid_" + devDescriptor.getProductId() + ":UsbSerNum_"
              + devDescriptor.getDeviceSerialNumber() + ") exit");
  }

  /**
   * Disconnects the device currently connected or connecting and closes its streams.
   * Unless called for shutdown, a device reset is scheduled afterwards.
   */
  private void disconnectDeviceTask(boolean shutdown)
  {
      // Releases whatever device is claimed; it runs on the executor, or directly from shutdown
      // while the caller holds the monitor.
      if (logger.isLoggable(Level.FINE))
      {
          logger.fine("disconnectDeviceTask() entry " + devDescriptor);
      }
      final IUSBDevice device;
      boolean needSubSel = false;
      synchronized (this)
      {
          // at this point we could not know, which device disconnects
          switch (initState)
          {
              // Shutdown state: nothing is claimed, so nothing is closed or scheduled.
              default:
                  logger.finer("USB disconnect request while shutdown ignored.");
                  return;

              // Initialized means a previous disconnect already finished, so a second request has
              // nothing to release and schedules no reset.
              case I_STATE_INITIALIZED:
                  logger.finer("Duplicate disconnect request ignored.");
                  return; /* -> do nothing */

              // While connecting, no streams have been stored and SubSel never saw an attach, so
              // only the device is taken and needSubSel stays false.
              case I_STATE_CONNECTING:
                  device = activeDevice;
                  activeDevice = null;
                  initState = I_STATE_INITIALIZED;
                  logger.finer("Disconnect request while connecting to device.");
                  break;

              // Streams are closed and nulled under the lock together with the state change, so
              // getters never hand out a stream of a released device; streams are null and skipped
              // when a connect never reached online.
              case I_STATE_DISCONNECTING:
              case I_STATE_ONLINE:
                  device = activeDevice;
                  device.removeUSBDeviceDisconnectedListener(this);
                  activeDevice = null;

                  if (inCommands != null)
                  {
                      try
                      {
                          inCommands.close();
                      }
                      catch (IOException ioEx)
                      {
                      }
                      inCommands = null;
                  }
                  if (outCommands != null)
                  {
                      try
                      {
                          outCommands.close();
                      }
                      catch (IOException ioEx)
                      {
                      }
                      outCommands = null;
                  }
                  if (outData != null)
                  {
                      try
                      {
                          outData.close();
                      }
                      catch (IOException ioEx)
                      {
                      }
                      outData = null;
                  }

                  initState = I_STATE_INITIALIZED;

                  needSubSel = true;
                  break;
          }
      }

      // Closing the device happens outside the monitor, so a slow USB close does not block the
      // getters or the callbacks.
      if (device != null)
      {
          device.close();
          device.removeUSBDeviceDisconnectedListener(this);
      }

      // Outside shutdown, SubSel hears of the detach only when it had been told of an attach, and
      // a reset 200 ms later tries to reconnect.
      if (shutdown == false)
      {
          // failing USB accesses lead to a device reset!
          if (needSubSel)
          {
              subSel.usbDeviceDetached();
          }

          // reset device -> connect after ~200ms
          resetDevice(200);
      }

      if (logger.isLoggable(Level.FINE))
      {
          logger.fine("disconnectDeviceTask() exit.");
      }
  }

  /**
   * Schedule connecting specified device.
   * This method returns immediately.
   * 
   * A device is only connected if currently no other device is connected.
   */
  private void connectDevice(final IUSBDevice usbDevice)
  {
      // Claims the single connection slot under the lock: only the initialized state accepts a
      // device. activeDevice is set and the state becomes connecting at once, so concurrent
      // callers such as the USB listener and the reset task cannot both claim.
      synchronized (this)
      {
          if (logger.isLoggable(Level.FINE))
          {
              logger.fine("DeviceAccess.connectDevice() entry " + devDescriptor + ", initState=" + initState);
          }
          switch (initState)
          {
              case I_STATE_INITIALIZED:
                  // activate IO on disconnected device.
                  activeDevice = usbDevice;
                  initState = I_STATE_CONNECTING;

                  break;

              case I_STATE_CONNECTING:
              case I_STATE_ONLINE:
                  // Reference comparison: the same device object reported twice is told apart from
                  // a different device object in the log only; both are refused.
                  if (usbDevice == activeDevice)
                  {
                      logger.finer("DeviceAccess.connectDevice() : Tried to connect same USB device twice. 2nd connect ignored!");
                  }
                  else
                  {
                      logger.finer("DeviceAccess.connectDevice() : Simultanous connect requests for 2 different USB devices. 2nd connect ignored!");
                  }
                  return;

              case I_STATE_DISCONNECTING:
                  // we still try to connect the old device!
                  logger.finer("DeviceAccess.connectDevice() : Reconnect while disconnecting an 'old' USB device object. Request ignored!");
                  return;

              default:
                  logger.warning("DeviceAccess.connectDevice() : USB connect request while shutdown? Ignored!");
                  return;
          }
      }

      try
      {
          // If the executor rejects the task, the state stays connecting with activeDevice set.
          exec.submit(new Runnable()
          {
              public void run()
              {
                  logger.fine("DeviceAccess.connectDevice().connectDevicetask()!");
                  connectDeviceTask();
              }
          });
      }
      catch (RejectedExecutionException rje)
      {
          logger.log(Level.FINE, "could not submit connectDeviceTask.", rje);
      }
      if (logger.isLoggable(Level.FINE))
      {
          logger.fine("connectDevice() exit.");
      }
  }

  /**
   * Get input and output streams. If opening the streams fails, the device is closed
   * and a device reset is scheduled.
   */
  private void connectDeviceTask()
  {
      // Runs on the executor; the state is rechecked because a disconnect or closePipes may have
      // changed it since connectDevice claimed the device.
      AUSBInputStream input = null;
      AUSBOutputStream output1 = null;
      AUSBOutputStream output2 = null;
      final IUSBDevice usbDevice;
      synchronized (this)
      {
          if (logger.isLoggable(Level.FINE))
          {
              logger.fine("DeviceAccess.connectDeviceTask() entry " + devDescriptor + ", (initState=" + initState + ")");
          }
          if (initState != I_STATE_CONNECTING)
          {
              return;
          }

          usbDevice = activeDevice;
      }

      // Registered before any stream is opened, so a removal during setup reaches disconnected;
      // disconnectDeviceTask removes the listener again.
      usbDevice.addUSBDeviceDisconnectedListener(this);
      usbDevice.setLoggingParameter(logOrigin, deviceName);

      // -----------------------------------------------
      // Query USB "Modell-ID" = firmware version
      // -----------------------------------------------
      try
      {
          // The firmware version is read from string descriptor index -126, or -128 for the one
          // vendor and product id pair below; a failure is only warned and does not stop the
          // connect.
          byte modIdIndex = -126; /* "Modell-ID" of SelV5 devices */
          // this device provides its "Modell-ID" under 0x80
          if ( (usbDevice.getVendorId()==0xAA7) && (usbDevice.getProductId()==0x4520) )
          { 
              modIdIndex = (byte) -128;
          }
          String desc = usbDevice.getStringDescriptor(modIdIndex);
          VersionHelper.registerDeviceFirmwareVersion(devDescriptor, desc);

          logger.log(Level.FINER, "DeviceAccess.connectDeviceTast().getStringDescriptor(" + modIdIndex + ") = " + desc);
      }
      catch (IOException ioe)
      {
          logger.log(Level.WARNING, "Failed to read USB string descriptor 0x82 = firmware version!", ioe);
      }

      // -----------------------------------------------
      // create USB input/output streams
      // -----------------------------------------------
      try
      {
          // CCB devices get only the input stream on 0x81, so outCommands and outData stay null
          // for them while online.
          if (isCCB)
          {
              logger.finer("DeviceAccess.connectDeviceTask() getInputStream(0x81) for CCB");
              input = usbDevice.getInputStream(0x81, usbInPackageSize, 1 /*enqueue */, true/*read_rep_now*/, deviceName);
          }
          else
          {
              USBEndpointDescriptor[] eps = usbDevice.getUSBEndpointDescriptors();
              if (eps != null)
              {
                  for (USBEndpointDescriptor ep : eps)
                  {
                      logger.finer("DeviceAccess.connectDeviceTask() found USB endpoint " + Integer.toHexString(ep.getEndpointAddress()));
                      // The input endpoint matches on endpoint number 1 with the direction bit
                      // masked off; outputs need the exact addresses 2 and 3, and endpoint 3 uses
                      // 1024-byte packages. Endpoints not found leave their stream null, which is
                      // only logged at FINE, and the connect still goes online.
                      if (((ep.getEndpointAddress() & 0x7F) == 1) && (ep.getDirection() == EUSBDirection.DEVICE_TO_HOST))
                      {
                          input = usbDevice.getInputStream(0x81, usbInPackageSize, 1 /*enqueue */, true/*read_rep_now*/, deviceName);
                      }
                      else if (ep.getEndpointAddress() == 2 && (ep.getDirection() == EUSBDirection.HOST_TO_DEVICE))
                      {
                          output1 = usbDevice.getOutputStream(2, usbOutPackageSize, 1, true, deviceName + ".out1");
                          output1.flush();
                      }
                      else if (ep.getEndpointAddress() == 3 && (ep.getDirection() == EUSBDirection.HOST_TO_DEVICE))
                      {
                          output2 = usbDevice.getOutputStream(3, 1024, 1, false, deviceName + ".out2");
                          output2.flush();
                      }
                  }
              }

              if (logger.isLoggable(Level.FINE))
              {
                  if (input == null)
                  {
                      logger.fine("DeviceAccess.connectDeviceTask() no USB input stream created!");
                  }
                  if (output1 == null)
                  {
                      logger.fine("DeviceAccess.connectDeviceTask() no USB default output stream created!");
                  }
                  if (output2 == null)
                  {
                      logger.fine("DeviceAccess.connectDeviceTask() no USB secondary output stream created!");
                  }
              }
          }
      }
      catch (IOException ioe)
      {
          // On a stream error the claim is undone only if the state is still connecting, since a
          // disconnect task may already have released the device; the device is closed outside the
          // lock and a reset is scheduled after 3000 ms in every case.
          logger.log(Level.FINE, "DeviceAccess.connectDeviceTask() failed for '" + devDescriptor + ", initState=" + initState + ", - "
                  + ioe.getMessage(), ioe);

          // connection attempt failed -> initiate restart attempt.
          boolean needClose = false;
          synchronized (this)
          {
              if (initState == I_STATE_CONNECTING)
              {
                  activeDevice = null;
                  initState = I_STATE_INITIALIZED;
                  needClose = true;
              }
          }
          if (needClose)
          {
              usbDevice.close();
          }
          // USB connect failed -> schedule USB reset after 3000ms
          resetDevice(3000);
          return;
      }

      boolean needSubSel = false;
      synchronized (this)
      {
          // Streams and the online state are published in one locked step; if the state changed
          // meanwhile, for instance to disconnecting, nothing is stored and SubSel is not told.
          if (initState == I_STATE_CONNECTING)
          {
              activeDevice = usbDevice;
              inCommands = input;
              outCommands = output1;
              outData = output2;

              initState = I_STATE_ONLINE;

              needSubSel = true;
          }
      }

      logger.log(Level.FINER, "DeviceAccess.connectDeviceTask() neeSubSel=" + needSubSel + ", call subsel.usbDeviceAttached()");
      if (needSubSel)
      {
          // The callback is made outside the monitor, so SubSel can call back into the getters
          // without blocking.
          subSel.usbDeviceAttached();
      }
      logger.log(Level.FINE, "DeviceAccess.connectDeviceTask() exit successful.");
  }


  
  /**
   * Enable receive thread.
   *
   * @param enable true, if receive of data from chip should be started.
   */
  public void enableReceiver(boolean enable)
  {
      // Forwards to the reader thread, which exists only between initialize and shutdown.
      logger.log(Level.FINER,"DeviceAccess.enableReceiver("+enable+")");
      if (null != readerThread) {
          readerThread.setReceiveEnabled(enable);
      } else {
          logger.severe("ReaderThread for "+deviceName+" not available!");
      }
  }
  

  //----------------------------------------------------------------------------
  //Access to IO Streams
  //----------------------------------------------------------------------------


  public synchronized boolean isConnected()
  {
      return initState == I_STATE_ONLINE;
  }

  /**
   * Returns null after shutdown and throws in every other non-online state; while online it can
   * still return null when no input endpoint was found.
   */
  public synchronized InputStream getInputStream() throws IOException
  {
      if (initState == I_STATE_SHUTDOWN)
      {
          return null;
      }

      if (initState != I_STATE_ONLINE)
      {
          throw new IOException("device disconnected");
      }

      return inCommands;
  }

  /**
   * Throws unless online; it returns null for CCB devices or when endpoint 2 was missing.
   */
  public synchronized OutputStream getDefaultOutputStream() throws JddIoException
  {
      if (initState != I_STATE_ONLINE)
      {
          throw new JddIoException("device disconnected", logger);
      }

      return outCommands;
  }

  /**
   * Same rule as the default stream; null when endpoint 3 was missing or for CCB devices.
   */
  public synchronized OutputStream getSecondaryOutputStream() throws JddIoException
  {
      if (initState != I_STATE_ONLINE)
      {
          throw new JddIoException("device disconnected", logger);
      }

      return outData;
  }

  /**
   * Small helper, to send a CCB USB Request.
   */
  public void sendCcbRequest(byte[] cmd) throws JddIoException
  {
      // The device is captured under the lock and the request is sent outside it, so a disconnect
      // can happen during the transfer; the resulting IOException is wrapped in a JddIoException.
      final IUSBDevice device;

      synchronized (this)
      {
          if (initState != I_STATE_ONLINE)
          {
              throw new JddIoException("device disconnected", logger);
          }
          device = activeDevice;
      }

      try
      {
          // Sends all cmd.length bytes as a class request addressed to the interface, with the
          // fixed request code, value and index shown.
          device.classOrVendorRequestOut(cmd, 
                                         cmd.length,
                                         EUSBRequestType.REQUESTTYPE_TYPE_CLASS,
                                         EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE,
                                         (byte)9,
                                         (short) 0,
                                         (short) 512);
      }
      catch (IOException ioe)
      {
          throw new JddIoException(ioe, "Error during send ClassOrVendorRequest", logger);
      }
  }
}
