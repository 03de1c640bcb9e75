/*
 * Presents several USB boards, each run by a SubSel, as one device. open() picks the board types
 * from setSelTypeList, or else from the system type and an optional properties file, and matches
 * them against the attached USB devices. It creates a SubSel for each type, with a placeholder for
 * a board that is missing, then opens each one and waits for it to initialize. SubSels report back
 * through subDeviceStatusChanged, which merges their states into one status, notifies listeners
 * and, on the first RUNNING, starts the two transport threads. The port getters merge results from
 * all SubSels, and provideControlObject keeps one control object per type. openLock serializes
 * setSelTypeList, open, shutdown and closeUsbPipes against each other.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.ESystemType;
import com.alvozo.jdd.IFirmwareLoader;
import com.alvozo.jdd.IJddDevice;
import com.alvozo.jdd.JddDeviceDescriptor;
import com.alvozo.jdd.Persistence;
import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.selv5.control.ASelControl;
import com.alvozo.jdd.selv5.control.Alarm;
import com.alvozo.jdd.selv5.control.AtsShutter;
import com.alvozo.jdd.selv5.control.AudioControl;
import com.alvozo.jdd.selv5.control.CrsShutter;
import com.alvozo.jdd.selv5.control.DigiOutControl;
import com.alvozo.jdd.selv5.control.EObjectName;
import com.alvozo.jdd.selv5.control.Mlc32Control;
import com.alvozo.jdd.selv5.control.SafeDoorControl;
import com.alvozo.jdd.selv5.control.SystemControl;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.EDeviceStatus;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.ExceptionStatus;
import com.alvozo.jdd.selv5.data.SelConfig;
import com.alvozo.jdd.selv5.data.SelDeviceDescriptor;
import com.alvozo.jdd.selv5.data.SelStatus;
import com.alvozo.jdd.selv5.interfaces.IAlarmBox;
import com.alvozo.jdd.selv5.interfaces.IAudio;
import com.alvozo.jdd.selv5.interfaces.IConnectionBox;
import com.alvozo.jdd.selv5.interfaces.IDeviceChangedListener;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IDisplay;
import com.alvozo.jdd.selv5.interfaces.IFan;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelBoard;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.interfaces.IShutter;
import com.alvozo.jdd.selv5.interfaces.ISystem;
import com.alvozo.jdd.selv5.transport.CdllMapperThr;
import com.alvozo.jdd.selv5.transport.InterSelComThread;
import com.alvozo.jdd.selv5.transport.SubSel;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.USBFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main class implementing ISel
 */
public class SelWrapper implements ISel, IJddDevice {

	/**
	 * Built in the constructor with a name that includes logOrigin, so each origin logs under its
	 * own logger.
	 */
	protected final Logger logger;

	protected final String logOrigin;

	protected String logMsg;

	/**
	 * Descriptor of the whole device; open() reads its system type, logical id and device number
	 * for every SubSel descriptor.
	 */
	protected final JddDeviceDescriptor siuDeviceDescriptor;

	/** Sub device instances known by this SEL instance */
	private final List<SubSel> selInstances = new ArrayList<SubSel>();

	/** vector of registered foreign device status listeners. */
	private final List<IDeviceChangedListener> vDeviceStatusListener = new CopyOnWriteArrayList<IDeviceChangedListener>();

	/**
	 * Last known status of each SubSel, keyed by its device name. Entries are added when open()
	 * creates an instance, and subDeviceStatusChanged only updates names that are already here.
	 */
	private final Hashtable<String, EDeviceStatus> deviceStatusList = new Hashtable<String, EDeviceStatus>();

	/**
	 * Overall status. It is set to RUNNING directly when open() creates no SubSel, and is
	 * otherwise derived in subDeviceStatusChanged.
	 */
	private EDeviceStatus eDeviceStatus = EDeviceStatus.UNKNOWN;

	/**
	 * Becomes true the first time the overall status reaches RUNNING. From then on open() creates
	 * no new SubSel, and subDeviceStatusChanged reports a sub device's own non-connected status
	 * instead of UNKNOWN.
	 */
	private volatile boolean wasRunning = false;

	/**
	 * Created in the constructor but only started from subDeviceStatusChanged, and only while its
	 * state is NEW, so it is started at most once for this instance.
	 */
	private volatile InterSelComThread interSelComThr;

	/**
	 * Same life cycle as interSelComThr, but it is also skipped while preventCscwAccess is set.
	 */
	private volatile CdllMapperThr cDllMapper;

	/** Flag to prevent access to a (initially) external (CSCW) mapped communication link */
	private volatile boolean preventCscwAccess;

	/**
	 * Supplies the selConfiguration.properties stream and the root passed to each new SubSel.
	 */
	private Persistence persist;

	Persistence getPersistence() {
		return persist;
	}

	/** current configuration */
	private List<ESelType> selTypeList = new ArrayList<ESelType>();

	/** list with SEL boards which are configured but are not connected */
	private List<ESelType> selTypeNotConnectedList = new ArrayList<ESelType>();

	/**
	 * Only set by setHwConfDir, and only to a path that names an existing directory.
	 */
	private String hwConfDir = null;

	/**
	 * Set at the end of open() whether or not every SubSel finished initializing in time. It stays
	 * false when open() returns early because no board type applies.
	 */
	volatile boolean isInitialized = false;
	
	/**
	 * Guards selTypeList, selTypeNotConnectedList and the make-up of selInstances during open,
	 * shutdown and closeUsbPipes.
	 */
	private final Object openLock = new Object();
	
	private final IFirmwareLoader firmwareLoader;

	/**
	 * Constructor for standard "open" behaviour i.e. all attached SEL/CEL boards are 
	 * created with the persistence object set
	 */
	public SelWrapper(final JddDeviceDescriptor jddDeviceDescriptor, final String logOrigin, final Persistence persist) {
		this.siuDeviceDescriptor = jddDeviceDescriptor;
		this.logOrigin = logOrigin;
		this.persist = persist;
		// The logger name embeds logOrigin, e.g. "abc" gives
		// "com.alvozo.jdd.abc.selv5.SelWrapper".
		logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + ".selv5.SelWrapper");
		// The threads get this wrapper and the logger here but are not started until the overall
		// status first becomes RUNNING.
		interSelComThr = new InterSelComThread(this, logger);
		cDllMapper = new CdllMapperThr(this, logger);
		firmwareLoader = new SelFirmwareLoader(this);
	}

	/**
	 * Pre-define the open status of the SelWrapper. I.e. only instances for the defined list of ESelType will be
	 * created. 
	 * @param types List of pre-defined devices (may be empty: automatic discovery of connected devices)
	 */
	public void setSelTypeList(final List<ESelType> types) {
	    // Held so the list cannot be replaced while open() is iterating over it.
	    synchronized (openLock) {
	        // Copies the caller's list, so later changes to it have no effect. A non-empty list
	        // makes open() skip the properties file and system-type defaults and use system number
	        // "0".
	        final ArrayList<ESelType> typeList = new ArrayList<ESelType>();
	        typeList.addAll(types);
	        selTypeList = typeList;
	        if(logger.isLoggable(Level.CONFIG)) {
	            final StringBuffer sb = new StringBuffer(80);
	            sb.append("pre-defined SEL types:");
	            for (ESelType type : typeList) {
                    sb.append(' ');
                    sb.append(type.name());
                }
	            logger.config(sb.toString());
	        }
        }
	}
	
	/**
	 * Maps a system type to the board types it needs, e.g. SELV5_POS gives [SEL_PS, CEL_POS]. Any
	 * other system type gives an empty list, and open() then returns without doing anything.
	 */
	private List<ESelType> determineSelTypeList(final ESystemType sysType) {
        final ArrayList<ESelType> selTypeLst = new ArrayList<>();
		if (sysType == ESystemType.SELV5_CRS) {
			selTypeLst.add(ESelType.SEL_CTM);
			selTypeLst.add(ESelType.CEL_CTM);
			selTypeLst.add(ESelType.SEL_SHUTTER);
			selTypeLst.add(ESelType.SEL_CCB);
		} else if (sysType == ESystemType.SELV5_ATM) {
			selTypeLst.add(ESelType.SEL_CTM);
			selTypeLst.add(ESelType.CEL_CTM);
			selTypeLst.add(ESelType.SEL_CCB);
		} else if (sysType == ESystemType.SELV5_POS) {
			selTypeLst.add(ESelType.SEL_PS);
			selTypeLst.add(ESelType.CEL_POS);
		} else if (sysType == ESystemType.SELV5_ATS) {
			selTypeLst.add(ESelType.SEL_PS);
			selTypeLst.add(ESelType.CEL_ATS);
			selTypeLst.add(ESelType.SEL_SHUTTER);
		} else if (sysType == ESystemType.SELV5_TERM) {
			selTypeLst.add(ESelType.SEL_TERMINAL);
			selTypeLst.add(ESelType.SEL_SHUTTER);
		} else if (sysType == ESystemType.SELV5_ACO) {
			selTypeLst.add(ESelType.SEL_ACO);
		} 
		return selTypeLst;
	}

	/**
	 * Parses a comma-separated device list into board types by checking how each token ends, so
	 * any prefix is ignored. For example, "x.SEL_CTM,CEL_POS" gives [SEL_CTM, CEL_POS].
	 */
	private List<ESelType> getConfiguredSels(final String szDevices) {
        final ArrayList<ESelType> selTypeLst = new ArrayList<ESelType>();
		// Tokens are not trimmed, so a trailing space stops a match, while a leading space does
		// not matter. Tokens that match no suffix are dropped without a message.
		final StringTokenizer sTok = new StringTokenizer(szDevices, ",");
		while (sTok.hasMoreTokens()) {
			final String szSelDev = (String) sTok.nextElement();
			if (szSelDev.endsWith("SEL_CCB")) {
				selTypeLst.add(ESelType.SEL_CCB);
			}
			if (szSelDev.endsWith("SEL_CTM")) {
				selTypeLst.add(ESelType.SEL_CTM);
			}
			if (szSelDev.endsWith("SEL_PS")) {
				selTypeLst.add(ESelType.SEL_PS);
			}
			if (szSelDev.endsWith("SEL_SHUTTER")) {
				selTypeLst.add(ESelType.SEL_SHUTTER);
			}
			if (szSelDev.endsWith("SEL_SHEET_TRANSPORT")) {
				selTypeLst.add(ESelType.SEL_SHEET_TRANSPORT);
			}
			if (szSelDev.endsWith("SEL_COIN_TRANSPORT")) {
				selTypeLst.add(ESelType.SEL_COIN_TRANSPORT);
			}
			// Both "TERM" and "TERMINAL" endings map to SEL_TERMINAL.
			if (szSelDev.endsWith("TERM") || szSelDev.endsWith("TERMINAL")) {
				selTypeLst.add(ESelType.SEL_TERMINAL);
			}
			if (szSelDev.endsWith("CEL_ATS")) {
				selTypeLst.add(ESelType.CEL_ATS);
			}
			if (szSelDev.endsWith("CEL_CTM")) {
				selTypeLst.add(ESelType.CEL_CTM);
			}
			if (szSelDev.endsWith("CEL_POS")) {
				selTypeLst.add(ESelType.CEL_POS);
			}
			if (szSelDev.endsWith("SEL_ACO")) {
				selTypeLst.add(ESelType.SEL_ACO);
			}
			if (szSelDev.endsWith("SEL_MLC32")) {
				selTypeLst.add(ESelType.SEL_MLC32);
			}
		}
		return selTypeLst;
	}

	/**
	 * get not available hardware boards
	 * @return list of not connected SEL board(s)
	 */
	public List<ESelType> getNotAvailableHardware() {
		// Once the overall status is RUNNING the list is emptied before it is returned. The field
		// itself is returned, so a later open() clears and refills what a caller holds.
		if (eDeviceStatus == EDeviceStatus.RUNNING) {
			selTypeNotConnectedList.clear();
		}
		return selTypeNotConnectedList;
	}

	public void open() {
		open(false);
	}
	
	/**
	 * With fPreventCscAccess true, the CdllMapperThr is not started when the status becomes
	 * RUNNING. The flag is stored before the lock is taken because it is read later in
	 * subDeviceStatusChanged.
	 */
	public void open(final boolean fPreventCscAccess) {
		logger.fine("open() entry");
		String systemNumber = "0";
		preventCscwAccess = fPreventCscAccess;
		synchronized (openLock) {
		    // Rebuilt on every call, so it lists only the types found missing in this pass.
		    selTypeNotConnectedList.clear();
    		int x, i = 0;
    		String sSelConfig, sFcuSerialNum, sVendorId, sProductId, sUsbSerNum, szDeviceAddr;
    		String szFcuSerialNum;
    		try {
    			List<IUSBDevice> usbDevs = null;
    			ESelType selHw;
    			if(selTypeList.isEmpty()) {
    			    // predefined SEL/CEL types
        		    final ESystemType systemType = siuDeviceDescriptor.getSystemType();
        			selTypeList = determineSelTypeList(systemType);
        			// The return happens inside the lock, so isInitialized stays false and no
        			// SubSel is opened.
        			if (selTypeList.isEmpty()) {
        				logger.fine("open() exit no SEL was to be opened");
        				return;
        			}
        
        			final Properties jddRootConfiguration = new Properties();
        
        			/**
        			 * get configuration file data from selConfiguration.properties file
        			 */
        			// Without the file the defaults below are taken.
        			final InputStream configuration = persist.getRootInputStream("selConfiguration.properties");
        			if (configuration != null) {
        				try {
        					jddRootConfiguration.load(configuration);
        				} finally {
        					configuration.close();
        				}
        			}
        			// The system number is used in device names, such as "SEL_CTM_0", and in the
        			// USB lookup. It defaults to "0" when the property or the file is missing.
        			systemNumber = jddRootConfiguration.getProperty(siuDeviceDescriptor.getLogicalId() + ".systemNumber");
        			if (systemNumber == null) {
        				systemNumber = "0";
        			}
        			sSelConfig = jddRootConfiguration.getProperty(siuDeviceDescriptor.getLogicalId() + ".devices");
        
        			// A "devices" property replaces the system-type defaults entirely, so it must
        			// list every board that is wanted.
        			if (sSelConfig == null) {
        				selTypeList = determineSelTypeList(systemType);
        			} else {
        				selTypeList = getConfiguredSels(sSelConfig);
        			}
        
        			usbDevs = SubSel.getAvailableSels(systemNumber, selTypeList);
        
    			} else {
    			    systemNumber = "0";
                    usbDevs = SubSel.getAvailableSels(systemNumber, selTypeList);
    			}
    
    			// A null entry ends the loop, so types after it are neither matched nor given
    			// placeholders.
    			for (i = 0; i < selTypeList.size(); i++) {
    				boolean isConnected = false;
    				selHw = (ESelType) selTypeList.get(i);
    				if (selHw == null) {
    					break;
    				}
    				// A type counts as connected when some device has vendor id 0xAA7 and the
    				// type's product id. A device with a serial number skips
    				// SubSel.compareSelDeviceType and is only checked on these ids.
    				for (x = 0; x < usbDevs.size(); x++) {
    					boolean compatible;
    					if (usbDevs.get(x).getSerialNumber() != null) {
    					    compatible = true;
    					} else {
    					    compatible = SubSel.compareSelDeviceType(selHw, (IUSBDevice) usbDevs.get(x));
    					}
    					if (compatible) {
    						if ((usbDevs.get(x).getVendorId() == 0xAA7) && (usbDevs.get(x).getProductId() == selHw.getProductId())) {
    							isConnected = true;
    							break;
    						}
    					}
    				}
    				if (isConnected) {
    					// Every remaining device with this product id gets its own descriptor, so
    					// two boards of one type, e.g. two CEL_CTM, both get handled.
    					for (int index=0;index<usbDevs.size();index++) {
    						IUSBDevice iUsbDev= (IUSBDevice) usbDevs.get(index);
    						if (selHw.getProductId() == iUsbDev.getProductId()) {
    							final byte bDescriptorIndex = (byte)0x80;
    							// The string at descriptor index 0x80 is passed through
    							// DbgOut.decodeHex6 to get the serial text stored in the
    							// descriptor.
    							szFcuSerialNum = iUsbDev.getStringDescriptor(bDescriptorIndex);
    
    							szFcuSerialNum = DbgOut.decodeHex6(szFcuSerialNum).getSerialNumberAsString();
    		
    							// Builds the address as "usb:VVVV.PPPP.serial". For example,
    							// vendor 0xAA7, product 0x1234 and serial " 12 " give
    							// "usb:0AA7.1234.12", while a null or empty serial leaves a
    							// trailing dot.
    							sVendorId = String.format("%04X", iUsbDev.getVendorId());
    							sProductId = String.format("%04X", iUsbDev.getProductId());
    							szDeviceAddr = "usb:" + sVendorId + "." + sProductId;
    		
    							sUsbSerNum = iUsbDev.getSerialNumber();
    							if (sUsbSerNum == null || (sUsbSerNum.length() == 0)) {
    							    sUsbSerNum = "";
    							} else {
    							    sUsbSerNum = sUsbSerNum.trim();
    							}
    							szDeviceAddr = szDeviceAddr + "." + sUsbSerNum;
    							if (DbgOut.dbgFlag) {
    								logger.severe("devAdr:" + szDeviceAddr);
    							}
    							final String deviceName = selHw.name() + "_" + systemNumber;
    		
    							final SelDeviceDescriptor selDevDescr = new SelDeviceDescriptor(
    									siuDeviceDescriptor.getSystemType(), selHw, siuDeviceDescriptor.getDeviceNumber(),
    									iUsbDev.getVendorId(), iUsbDev.getProductId(), sUsbSerNum, systemNumber, szFcuSerialNum, logOrigin);
    							selDevDescr.updateDeviceAddress(szDeviceAddr);
    		
    							// After the first RUNNING (wasRunning), or for a duplicate, the
    							// existing SubSel is kept. The USB device is still removed from
    							// the list below.
    							if (isSubSelAlreadyCreated(selDevDescr) || wasRunning) {
    								logger.log(Level.CONFIG, ">> Instance for SEL: " + deviceName + " already exists!");
    							} else {
    								logger.log(Level.CONFIG, ">> Create instance for SEL: " + deviceName);
    								final SubSel subSel = new SubSel(this, selDevDescr, persist.getRoot(), logOrigin);
    								// The descriptor index passed to createModseg depends on the
    								// product id: 0x80 for 0x4520 and 0x82 for every other
    								// product.
    								if (iUsbDev.getProductId() == 0x4520) {
    								    subSel.createModseg(iUsbDev.getStringDescriptor((byte) 0x80));
    								} else  {
    								    subSel.createModseg(iUsbDev.getStringDescriptor((byte) 0x82));
    								} 
    								selInstances.add(subSel);
    								// Registering the name here lets subDeviceStatusChanged track
    								// this SubSel's later status changes.
    								deviceStatusList.put(subSel.getDeviceName(), subSel.getDeviceStatus().getStatus());
    								logger.log(Level.CONFIG, "<< Create instance for SEL: " + deviceName + " OK!");
    							}
    							// Removes the consumed device so a later entry with the same
    							// product id cannot match it again. The index-- makes up for the
    							// shift, so the next element is not skipped.
    							usbDevs.remove(index);
    							index--;
    						}
    					}
    				} else {
    					// A missing board gets a placeholder SubSel with serial "FF" and an empty
    					// board serial, so it can be filled in after a hotplug. For example,
    					// product 0x1234 gives "usb:0x0AA7.1234.FF".
    					selTypeNotConnectedList.add(selHw);
    					logger.log(Level.WARNING, "SubSel " + selHw.name() + " not connected");
    					// add instances for SEL objects which are not connected.
    					// After a hotplug event these objects will be connected.
    					sFcuSerialNum = "";
    					sUsbSerNum = "FF";
    					sVendorId = "0x0AA7";
    					sProductId = String.format("%04X", selHw.getProductId());
    					szDeviceAddr = "usb:" + sVendorId + "." + sProductId + "." + sUsbSerNum;
    					if (DbgOut.dbgFlag) {
    						logger.severe("devAdr:" + szDeviceAddr);
    					}
    					final String deviceName = selHw.name() + "_" + systemNumber;
    
    					final SelDeviceDescriptor selDevDescr = new SelDeviceDescriptor(
    							siuDeviceDescriptor.getSystemType(), selHw, siuDeviceDescriptor.getDeviceNumber(),
    							0x0AA7, selHw.getProductId(), sUsbSerNum, systemNumber, sFcuSerialNum, logOrigin);
    					selDevDescr.updateDeviceAddress(szDeviceAddr);
    
    					if (!isSubSelAlreadyCreated(selDevDescr) && !wasRunning) {
    						logger.log(Level.INFO, ">> Create instance for SEL: " + deviceName);
    						final SubSel subSel = new SubSel(this, selDevDescr, persist.getRoot(), logOrigin);
    						selInstances.add(subSel);
    						deviceStatusList.put(subSel.getDeviceName(), subSel.getDeviceStatus().getStatus());
    						logger.log(Level.INFO, "<< Create instance for SEL: " + deviceName + " OK!");
    					}
    				}
    			}
    
    			// With no SubSel to report through subDeviceStatusChanged, the status is set here
    			// and listeners are told at once. This path does not start the transport threads.
    			if (selInstances.isEmpty()) {
    				eDeviceStatus = EDeviceStatus.RUNNING;
    				fireDeviceStatusEvent();
    			}
    		} catch (final Exception e) {
    			logger.log(Level.FINE, "Configuration exception" + e.getMessage());
    		}
    		
    		for (SubSel actSubSel: selInstances) {
    		    // Instances that already report connected, such as ones kept from an earlier
    		    // open(), are not opened again.
    		    if (!actSubSel.getDeviceStatus().isConnected()) {
    
    		        actSubSel.open();
    		        int pass = 0;
    		        // Polls every 25 ms for up to 30 s until the SubSel reports it is initialized.
    		        // The loop always runs at least one pass.
    		        final long endTime = System.currentTimeMillis()+ 30000;
    		        do {
    		            try {
    		                Thread.sleep(25);
    		                // After about 250 ms (pass 10), checks once whether a device with this
    		                // vendor id, product id and serial still enumerates. If none does,
    		                // waiting stops early; this is how placeholders avoid the full 30 s.
    		                if (pass == 10) {   // check once whether the device is still present
    		                    final int vId = actSubSel.getDeviceDescriptor().getVendorId();
    		                    final int pId = actSubSel.getDeviceDescriptor().getProductId();
    		                    final String serialNumber = actSubSel.getDeviceDescriptor().getDeviceSerialNumber();
    		                    final List<IUSBDevice> usbdevs = USBFactory.getUSBDevices(vId,pId, serialNumber, new USBDeviceIdentificationAttributes((byte)0));
    		                    if ((usbdevs == null) || usbdevs.isEmpty()) {
    		                        break;
    		                    }
    		                }
    		            } catch (final InterruptedException e) {							
    		                // Restores the interrupt flag and stops waiting for this SubSel only;
    		                // the loop then moves on to the next one.
    		                Thread.currentThread().interrupt();
    		                break;
    		            }
    		            pass++;
    		        } while (!actSubSel.isInitialized()  &&  (System.currentTimeMillis() < endTime));
    		        if (DbgOut.dbgFlag) {
    		            System.out.println("Open SubSel "+ actSubSel.getDeviceName() + ", pass = " + pass + ", isInitialized = " + actSubSel.isInitialized());
    		        }
    		    }
    		}
    		isInitialized = true;
		}
		logger.fine("open() exit");
	}

	/**
	 * Two instances match when their type and device number are equal. CEL_CTM and SEL_SHUTTER
	 * must also have the same serial number, so several of those boards can coexist.
	 */
	boolean isSubSelAlreadyCreated(final SelDeviceDescriptor selDevDescr) {
		for (SubSel subInstance : selInstances) {
			if (subInstance.getSelType() == selDevDescr.getSelType()
					&& subInstance.getDeviceDescriptor().getDeviceNumber() == selDevDescr.getDeviceNumber()) {
				if (selDevDescr.getSelType() == ESelType.CEL_CTM || selDevDescr.getSelType() == ESelType.SEL_SHUTTER) {
					if (subInstance.getDeviceDescriptor().getDeviceSerialNumber().equals(
							selDevDescr.getDeviceSerialNumber())) {
						return true;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}

	public String getLogOrigin() {
		return logOrigin;
	}
	
	/**
	 * Stops both transport threads, then closes and forgets every SubSel. Since the threads are
	 * only started while NEW, this instance does not start them again.
	 */
	public void shutdown() {
        logger.fine("shutdown() entry");
        synchronized (openLock) {
            if (interSelComThr != null) {
                interSelComThr.shutdown();
            }
            if (cDllMapper != null) {
                cDllMapper.shutdown();
            }
            for (SubSel actSubSel: selInstances) {
                logger.info(">>Close " + actSubSel.getDeviceName());
                actSubSel.close();
            }
            selInstances.clear();
        }
		logger.fine("shutdown() exit");
	}
	
	/**
	 * Closes only the USB pipes of each SubSel. The instances stay in selInstances, unlike after
	 * shutdown.
	 */
	public void closeUsbPipes() {
		logger.fine("closeUsbPipes() entry");
		synchronized (openLock) {
		    for (SubSel actSubSel: selInstances) {
                logger.info(">>ClosePipes for  " + actSubSel.getDeviceName());
                actSubSel.closeUsbPipes();
            }
		        
        }
	    logger.fine("closePipes() exit");
	}

	/**
	 * @see com.alvozo.jdd.IJddDevice#getProductInfo()
	 */
	public String getProductInfo() {
		return "?";
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ISelPort> getPorts() {
		final ArrayList<ISelPort> ports = new ArrayList<ISelPort>();

		for (SubSel sel : selInstances) {
			ports.addAll(sel.getPorts());
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ISelPort> getPorts(final ESelPortClass cls) {
		final ArrayList<ISelPort> ports = new ArrayList<ISelPort>();

		for (SubSel sel : selInstances) {
			ports.addAll(sel.getPorts(cls));
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ISelPort> getPorts(final ESelPortType eType) {
		final ArrayList<ISelPort> ports = new ArrayList<ISelPort>();

		for (SubSel sel : selInstances) {
			ports.addAll(sel.getPorts(eType));
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ISelPort> getPorts(final String logicalPortName) {
		final ArrayList<ISelPort> ports = new ArrayList<ISelPort>();

		for (SubSel sel : selInstances) {
			ports.addAll(sel.getPorts(logicalPortName));
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ISelPort> getPorts(final String subSelName, final ESelPortType portType) {
		final ArrayList<ISelPort> ports = new ArrayList<ISelPort>();

		for (SubSel sel : selInstances) {
			ports.addAll(sel.getPorts(subSelName, portType));
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ISelPort> getPorts(final ESelType selType, final int devNo, final ESelPortType portType) {
		final ArrayList<ISelPort> ports = new ArrayList<ISelPort>();

		for (SubSel sel : selInstances) {
			ports.addAll(sel.getPorts(selType, devNo, portType));
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IDigitalInput> getDigitalInputPorts() {
		final ArrayList<IDigitalInput> digiInputs = new ArrayList<IDigitalInput>(32);

		for (SubSel sel : selInstances) {
			sel.appendDigitalInputs(digiInputs);
		}

		return digiInputs;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IDigitalOutput> getDigitalOutputPorts() {
		final ArrayList<IDigitalOutput> digiPorts = new ArrayList<IDigitalOutput>(32);

		for (SubSel sel : selInstances) {
			sel.appendDigitalOutputs(digiPorts);
		}

		return digiPorts;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IShutter> getShutterPorts() {
		final ArrayList<IShutter> ports = new ArrayList<IShutter>(2);

		for (SubSel sel : selInstances) {
			sel.appendShutterPorts(ports);
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IDisplay> getDisplayPorts() {
		final ArrayList<IDisplay> ports = new ArrayList<IDisplay>(2);

		for (SubSel sel : selInstances) {
			sel.appendDisplays(ports);
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IFan> getFanPorts() {
		final ArrayList<IFan> ports = new ArrayList<IFan>(5);

		for (SubSel sel : selInstances) {
			sel.appendFans(ports);
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IAlarmBox> getAlarmPorts() {
		final ArrayList<IAlarmBox> ports = new ArrayList<IAlarmBox>();

		for (SubSel sel : selInstances) {
			sel.appendAlarmPorts(ports);
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IAudio> getAudioPorts() {
		final ArrayList<IAudio> ports = new ArrayList<IAudio>();

		for (SubSel sel : selInstances) {
			sel.appendAudioPorts(ports);
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ISelBoard> getBoards() {
		final ArrayList<ISelBoard> ports = new ArrayList<ISelBoard>();

		for (SubSel sel : selInstances) {
			// SubSels without a board object are skipped, so the result can be shorter than the
			// number of SubSels.
			final ISelBoard board = sel.getBoard();
			if (board != null) ports.add(board);
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ISystem> getSystemPorts() {
		final ArrayList<ISystem> ports = new ArrayList<ISystem>();

		for (SubSel sel : selInstances) {
			sel.appendSystemPorts(ports);
		}

		return ports;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IConnectionBox> getConnectionBoxInterfaces() {
		final ArrayList<IConnectionBox> ports = new ArrayList<IConnectionBox>();

		for (SubSel sel : selInstances) {
			sel.appendConnectionBoxes(ports);
		}

		return ports;
	}

	/**
	 * Report all current (api accessible) exceptions/errors
	 * @return List -- may be empty -- of (all) current exceptions
	 */
	public List<ExceptionStatus> getHWExceptions() {
		final ArrayList<ExceptionStatus> ports = new ArrayList<ExceptionStatus>();

		for (SubSel sel : selInstances) {
			ports.addAll(sel.getExceptionList());
		}

		return ports;
	}

	/**
	 * Method for handling a device status change (called by SEL subdevices, e.g. Modseg).
	 */
	public synchronized void subDeviceStatusChanged(final SubSel subSel) {
		EDeviceStatus eDevStatNew;

		eDevStatNew = EDeviceStatus.RUNNING;
		logger.fine(subSel.getDeviceName() + ": DeviceStatus changed to " + subSel.getDeviceStatus().getStatus() + ".");

		// Names added only by open() are tracked, so a SubSel that was never registered cannot add
		// itself here.
		if (deviceStatusList.containsKey(subSel.getDeviceName())) {
			deviceStatusList.put(subSel.getDeviceName(), subSel.getDeviceStatus().getStatus());
		}

		for (SubSel sub : selInstances) {
			if (deviceStatusList.containsKey(sub.getDeviceName()) == false) {
				continue;
			}

			eDevStatNew = deviceStatusList.get(sub.getDeviceName());
			// connected sub devices keep the overall status running
			if (eDevStatNew == EDeviceStatus.CONNECTED) {
				continue;
			}

			if (!wasRunning) {
				eDevStatNew = EDeviceStatus.UNKNOWN;
			}
			break;
		}
		logger.info("DeviceStatus changed: " + subSel.getDeviceDescriptor().getDeviceAddress() + " new status: "
				+ eDevStatNew.name());
		if (eDevStatNew == EDeviceStatus.CONNECTED) {
			eDeviceStatus = EDeviceStatus.RUNNING;
		} else {
			eDeviceStatus = eDevStatNew;
		}
		// Listeners are notified on every call, even when the overall status has not changed.
		fireDeviceStatusEvent();
		// The threads are started on the first event that yields RUNNING; later ones find them
		// running. The CSCW mapper is skipped when open(true) asked to keep that link untouched.
		if (eDeviceStatus == EDeviceStatus.RUNNING) {
			if (interSelComThr != null && interSelComThr.getState() == Thread.State.NEW) {
				interSelComThr.start();
			}
			if (!preventCscwAccess && cDllMapper != null && cDllMapper.getState() == Thread.State.NEW) {
				cDllMapper.start();
			}
			// Set after the threads start, so open() stops creating SubSels and later
			// non-connected states are reported as they are.
			wasRunning = true;
		}
	}

	/**
	 * Get current state of the SEL device.
	 *
	 * @return Current device status.
	 */
	public EDeviceStatus getDeviceStatus() {
		return eDeviceStatus;
	}

	/**
	 * Register a device status change listener with this SEL.
	 *
	 * @param issuer
	 *            Issuer to get status change callbacks.
	 */
	public void addDeviceChangedListener(final IDeviceChangedListener issuer) {
		// Locked so the contains-and-add check is one step for adders. A listener that is already
		// registered is not added twice, yet it still gets the immediate callback below.
		synchronized (vDeviceStatusListener) {
			if (!vDeviceStatusListener.contains(issuer)) {
				vDeviceStatusListener.add(issuer);
			}
		}
		// Gives every new listener the current status at once, so it does not have to wait for the
		// next change.
		issuer.deviceStatusChanged(new SelStatus(eDeviceStatus, deviceStatusList));
	}

	/**
	 * Remove a device status change listener from this SEL.
	 *
	 * @param issuer
	 *            The previously registered SEL status change listener.
	 */
	public void removeDeviceChangedListener(final IDeviceChangedListener issuer) {
		if (vDeviceStatusListener.contains(issuer)) {
			vDeviceStatusListener.remove(issuer);
		}
	}

	/**
	 * Fire an event about the current device status change.
	 */
	private void fireDeviceStatusEvent() {
		// One SelStatus object is shared by all listeners for this event. The copy-on-write list
		// iterates over a snapshot, so a listener that adds or removes listeners during its
		// callback does not disturb this loop.
		final SelStatus selStat = new SelStatus(eDeviceStatus, deviceStatusList);
		for (IDeviceChangedListener issuer : vDeviceStatusListener) {
			issuer.deviceStatusChanged(selStat);
		}
	}
	
    /**
     * Caches at most one control object per EObjectName for the life of the wrapper.
     */
    private final HashMap<EObjectName, ASelControl> controlObjects = new HashMap<EObjectName , ASelControl>(20);
    
    @Override
    public final ASelControl provideControlObject(final EObjectName type) {
        logger.fine("provideControlObject(" + type + ") entry");
        ASelControl ctrl;
        // The lookup, creation and insertion happen under one lock, so two callers asking for the
        // same type get the same instance.
        synchronized (controlObjects) {
            ctrl = controlObjects.get(type);
            if(null == ctrl) {
                switch(type) {
                    case CRS_SHUTTER:
                        ctrl = new CrsShutter(this, logOrigin);
                        break;
                    case ATS_SHUTTER:
                        ctrl = new AtsShutter(this, logOrigin);
                        break;
                    // Both safe-door types build a SafeDoorControl, but each type is cached under
                    // its own key, so they get separate instances.
                    case ATS_SAFEDOOR_SWITCH:
                    case CCDM_SAFEDOOR_SWITCH:
                        ctrl = new SafeDoorControl(this, logOrigin);
                        break;
                    case MEI_CCDM_SHUTTER:
                        ctrl = new DigiOutControl(this, logOrigin, "MEI_CCIN");
                        break;
                    case MEI_CRS_SHUTTER:
                        ctrl = new DigiOutControl(this, logOrigin, "MEI_AZM");
                        break;
                    case MEI_TERMINAL_SHUTTER_A:
                        ctrl = new DigiOutControl(this, logOrigin, "MEI_SHUTTER_A");
                        break;
                    case MEI_TERMINAL_SHUTTER_B:
                        ctrl = new DigiOutControl(this, logOrigin, "MEI_SHUTTER_B");
                        break;
                    case MLC32:
                        ctrl = new Mlc32Control(this, logOrigin);
                        break;
                    case AUDIO:
                        ctrl = new AudioControl(this, logOrigin);
                        break;
                    case ALARM:
                        ctrl = new Alarm(this, logOrigin);
                        break;
                    case SYSTEM:
                        ctrl = new SystemControl(this, logOrigin);
                        break;
                    // An unknown type returns null and nothing is cached, so every such call logs
                    // the warning again.
                    default:
                        logger.warning("provideControlObject() object type not yet implemented.");
                        break;
                }
            }
            if(null != ctrl) controlObjects.put(type, ctrl);
        }
        logger.fine("provideControlObject() returns");
        return ctrl;
    }

	@Override
    public void setDefaultConfiguration(final String deviceId, final String propertyFile)
            throws JddConfigurationException {
	    // Only the first SubSel whose config key equals deviceId is changed. If none matches,
	    // nothing happens and no exception is thrown.
	    for (SubSel subSel: selInstances) {
	        if (subSel.getDeviceConfigKey().equals(deviceId)) {
	            subSel.setDefaultConfig(propertyFile);
	            break;
	        }
	    }
    }
    
    @Override
	public JddDeviceDescriptor getDeviceDescriptor() {
		return this.siuDeviceDescriptor;
	}

    @Override
	public IFirmwareLoader getFirmwareLoader() {
		return firmwareLoader;
	}
    
	@Override
    public boolean setHwConfDir(final String _directoryName) {
        final File directory = new File(_directoryName);
        // A path that does not exist or is not a directory leaves the stored directory as it was
        // and returns false.
        if (!(directory.exists() && directory.isDirectory()))
            return false;
          
        hwConfDir = _directoryName;
        return true;
    }
    
	@Override
    public String getHwConfDir() {
        return hwConfDir;
    }

	@Override
    public void checkHwConf(String _directoryName) throws Exception {
        // Logs the failure from SelConfig.checkIniFile and throws the same exception on to the
        // caller.
        try {
            SelConfig.checkIniFile(_directoryName);
        } catch (Exception e) {
            logger.warning("CheckHwConf failed! Error: "+e.getMessage());
            throw e;
        }
    }
}
