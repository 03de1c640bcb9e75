package com.alvozo.jdd.usb;

import com.alvozo.jdd.dfux.DfuxUtil;
import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.implementations.IUSBImplementation;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static entry point to the USB layer. Every public lookup calls init first. While no layer is
 * loaded, device queries return a new empty list and listener calls do nothing.
 */
public final class USBFactory {
    
    /**
    * Position code for "not set"
    */
    private static final String POSITION_CODE_NOT_SET = "255";

    private static final Logger logger = Logger.getLogger("com.alvozo.jdd.static.usb.USBFactory");
    /**
     * LOGGER_PREFIX + "." + LOGGER_POSTFIX_1 also forms the system property that selects the USB
     * layer in determineUSBLayer. Changing either constant renames that property.
     */
    public static final String LOGGER_PREFIX = "com.alvozo.jdd";
    /** Unterkategorie in Logger hierarchie [.usb] fuer JDD Komponente USBFactory */
    public static final String LOGGER_POSTFIX_1 = "usb";

    /**
     * the log level for USB logging output
     */
    public static final Level LOGGER_USB_API = Level.FINE;
        
    /**
     * Set only after the layer has loaded and reported version information. While it is false,
     * every init call tries again.
     */
    private static boolean initDone = false;
    private static boolean initSuccess = false;
    private static IUSBImplementation usedUsbLayer;

    private USBFactory() {
    }


    /**
     * Checks that the USB implementation runs properly.
     * 
     * @throws IOException initialization of usb implementation failed
     */
    public static void checkUsbImplementation() throws IOException {
        // This tests usedUsbLayer rather than initSuccess, because a layer can be loaded even when
        // init did not complete, and it is still used here.
        init();
        if (usedUsbLayer == null) {
            String logMessage = "The USB implementation does not run properly.";
            logger.log(Level.SEVERE, logMessage);
            throw new IOException(logMessage);
        }
        usedUsbLayer.checkUsbImplementation();
    }
    
    public static List<IUSBDevice> getUSBDevices(int vid, int pid) {
        init();
        if (usedUsbLayer == null){
            return new ArrayList<IUSBDevice>();
        }
        return usedUsbLayer.getUSBDevices(vid, pid);
    }
    
    public static List<IUSBDevice> getUSBDevices(int vid, int pid, USBDeviceIdentificationAttributes deviceIndentificationAttributes) {
        init();
        if (usedUsbLayer == null){
            return new ArrayList<IUSBDevice>();
        }
        return usedUsbLayer.getUSBDevices(vid, pid, deviceIndentificationAttributes);
    }
    
    public static List<IUSBDevice> getUSBDevices(int vid, int pid, String serialNumber, USBDeviceIdentificationAttributes deviceIndentificationAttributes) {
        init();
        if (usedUsbLayer == null){
            return new ArrayList<IUSBDevice>();
        }
        return usedUsbLayer.getUSBDevices(vid, pid, serialNumber, deviceIndentificationAttributes);
    }
    
    public static void addUSBDeviceListener(IUSBDeviceConnectedListener cl) {
        init();
        if (usedUsbLayer != null){
            usedUsbLayer.addUSBDeviceListener(cl);
        }
    }

    public static void removeUSBDeviceListener(IUSBDeviceConnectedListener cl) {
        init();
        if (usedUsbLayer != null){
            usedUsbLayer.removeUSBDeviceListener(cl);
        }
    }

    /**
     * A failed attempt leaves initDone false, so the next call repeats it. Concurrent first calls
     * are serialized by the lock.
     */
    public static synchronized void init() {
        if (!initDone){
            logger.info("UsbFactory initUSBImpl() begin...");
            EUSBLayer usbLayer = determineUSBLayer();
            initSuccess = initUSBImpl(usbLayer);
            logger.info("UsbFactory initUSBImpl("+usbLayer+") returned " + initSuccess);
            if (initSuccess) { 
                //look up the implementation entries of the package manifest
                Package pack = USBFactory.class.getPackage();
                // These values are only logged; they do not affect initSuccess.
                String implTitle = pack.getImplementationTitle();
                String implVendor = pack.getImplementationVendor();
                String implVersion = pack.getImplementationVersion();
                //defaults if the manifest does not provide the entries
                if (implTitle == null) {
                    implTitle = "JDD-USB Library";
                }
                if (implVendor == null) {
                    implVendor = "Example Devices Corp";
                }
                if (implVersion == null) {
                    implVersion = "0.0.0 (local build)";
                }
                
                // A null version marks the attempt failed, but usedUsbLayer stays set. The next
                // init then skips loading and only repeats this check.
                String usbImplVersion = usedUsbLayer.getVersionInformation();
                if (usbImplVersion == null) {
                    initSuccess = false;
                } else {
                    logger.info("USB version informations: \r\n" + implTitle + " - " + implVersion + " - " + implVendor + "\r\n" + usbImplVersion);
                    initDone = true;
                }
            }
        }
    }

    
    /**
     * Diagnostic run: lists the devices returned for vid and pid -1 with their ids and the string
     * descriptors at 0x03, 0x80, 0x81, 0x82 and 0x84. Each read has its own try, so a UsbException
     * on one index is logged and the rest still run.
     */
    public static void main(String[] args) {
        init();
        List<IUSBDevice> devs = getUSBDevices(-1, -1);
        logger.log(Level.INFO, "number of found devices: " + devs.size());
        for (IUSBDevice dev : devs) {
            logger.log(Level.INFO, "Device: vid_" + DfuxUtil.toHexString(dev.getVendorId()) + " pid_" + DfuxUtil.toHexString(dev.getProductId()));
            try {logger.log(Level.INFO, "0x03: " + dev.getStringDescriptor((byte) 0x03));} catch (UsbException e) {logger.log(Level.INFO, "0x03: " + e.getMessage());}
            try {logger.log(Level.INFO, "0x80: " + dev.getStringDescriptor((byte) 0x80));} catch (UsbException e) {logger.log(Level.INFO, "0x80: " + e.getMessage());}
            try {logger.log(Level.INFO, "0x81: " + dev.getStringDescriptor((byte) 0x81));} catch (UsbException e) {logger.log(Level.INFO, "0x81: " + e.getMessage());}
            try {logger.log(Level.INFO, "0x82: " + dev.getStringDescriptor((byte) 0x82));} catch (UsbException e) {logger.log(Level.INFO, "0x82: " + e.getMessage());}
            try {logger.log(Level.INFO, "0x84: " + dev.getStringDescriptor((byte) 0x84));} catch (UsbException e) {logger.log(Level.INFO, "0x84: " + e.getMessage());}
        }
    }

    /**
     * Precedence: the system property com.alvozo.jdd.usb, then the os.name lookup, then
     * USBIONATIVE. An empty property counts as not set. An unknown name is logged and falls
     * through to the os.name lookup.
     */
    private static EUSBLayer determineUSBLayer() {
        String osName = System.getProperty("os.name");
        String configuredLayerName = System.getProperty(USBFactory.LOGGER_PREFIX + "." + USBFactory.LOGGER_POSTFIX_1, "");
        logger.fine("Determine USB layer. osName=" + osName + ", configuredLayer=" + configuredLayerName + ")");

        EUSBLayer layer = null;

        try {
            if (!configuredLayerName.equalsIgnoreCase("")) {
                layer = EUSBLayer.getLayerForName(configuredLayerName);
            }
        } catch (IllegalArgumentException e) {
            logger.severe("Unknown value \""
                    + configuredLayerName
                    + "\" set for USB layer property! Trying to determine layer "
                    + " via operating system type");

        }

        if (layer == null) {
            //no valid layer property has been set, determine layer via operating system
            try {
                EUSBOperatingSystems os = EUSBOperatingSystems.getOperatingSystem(osName);
                layer = os.getUSBLayer();
            } catch (IllegalArgumentException e) {
                // Any IllegalArgumentException from the OS lookup ends in USBIONATIVE.
                logger.warning(e.getMessage() + " using default USB layer USBIO");
                layer = EUSBLayer.USBIONATIVE;
            }
        }

        logger.fine("returns " + layer);
        return layer;
    }
    
    /**
    * Checks if the serial number (or the serial number fragments) is as expected.
    * These fragments are family and position code. Normally there are no fragments.
    * 
    * @param serialNumberDevice
    *          serial number of the plugged peripheral device
    * @param serialNumberSpecification
    *          serial number defined in device specification
    * @return true if serialNumberSpecification is same or empty or if it contains  
    *         family and/or position code and the fragments equal those of the 
    *         serialNumberDevice
    */
   public static boolean isSerialNumberAsExpected(String serialNumberDevice, String serialNumberSpecification) {
       
       // Neither argument may be null: a null specification fails here, and a null device serial
       // fails at the next check. An exact match, an empty device serial or an empty specification
       // each accept before any fragments are examined.
       if (serialNumberSpecification.equals(serialNumberDevice)) {
           logger.log(Level.FINEST, "Device found with given serial number.");
           return true;
       }

       if (serialNumberDevice.equals("")) {
           logger.log(Level.FINEST, "Device found without serial number.");
           return true; // the device reports its serial number as ""
       }
       // Past the next return, both strings are non-empty and differ.
       if (serialNumberSpecification.equals("")) {
           // The value assigned to the "serialNumber" attribute is empty
           // so we do not know which SN is correct. So we take over any SN
           // that is available.
           logger.log(Level.FINEST, "Device found because no serial number specified.");
           return true;
       }

       // Now we did not find a 1:1 match for the SN or an "empty"slip, so let's look 
       // for the 'family' and 'position' code fragments and check if they might apply
       String familyDev = "";
       String familySpec = "";
       String positionDev = "";
       String positionSpec = "";
       // 1 means no rule decided, 2 accepts and 3 rejects; only 2 yields true.
       int served = 1; 
       // See if device reports family/position code in addition to the device serial 
       // number
       int indexOf = serialNumberDevice.indexOf(";");
       // Splits "family;position". String.split drops trailing empty strings, so "F1;" counts as
       // one part and "F1;07;" as two, giving position "07;". Three or more parts, or no ';',
       // leave both fragments empty.
       if (indexOf != -1 && serialNumberDevice.split((";")).length <= 2) {
           // Message contains a ";" and divides into not more than 2 parts
           if (indexOf == 0) {                
               familyDev = "";
               if (serialNumberDevice.length() > 1) {
                   positionDev = serialNumberDevice.substring(1);
               } else {
                   positionDev = "";
               }          
           } else if (indexOf == (serialNumberDevice.length() - 1)) { 
               familyDev = serialNumberDevice.substring(0, indexOf);
               positionDev = "";
           } else {
               familyDev = serialNumberDevice.substring(0, indexOf);
               positionDev = serialNumberDevice.substring(indexOf + 1);  
           }  
       } 
       // See if device specification contains family/positon code value in addition to 
       // the device serial number
       indexOf = serialNumberSpecification.indexOf(";");
       // Same parsing as for the device serial. A specification without ';' keeps both fragments
       // empty and is handled by the empty-family branch below, where positionDev is compared with
       // the whole specification, e.g. device "F1;07" against specification "07" is accepted.
       if (indexOf != -1 && serialNumberSpecification.split(";").length <= 2) {
           // Message contains a ";" and divides into not more than 2 parts
           if (indexOf == 0) {                
               familySpec = "";
               if (serialNumberSpecification.length() > 1) {
                    positionSpec = serialNumberSpecification.substring(1);
               } else {
                    positionSpec = "";
               }
           } else if (indexOf == (serialNumberSpecification.length() - 1)) { 
               familySpec= serialNumberSpecification.substring(0, indexOf);
               positionSpec = "";
           } else {
               familySpec = serialNumberSpecification.substring(0, indexOf);
               positionSpec = serialNumberSpecification.substring(indexOf + 1);
           }  
       }
       
       // --- look if perhaps family/position code does the trick  -----------------
       if (familySpec.equals("")) {
           // for whatever reason the serialNumberSpecification contains
           // an empty family code
           if (positionSpec.equals("")) {
               // for whatever reason the serialNumberSpecification contains
               // an empty position code too
               if (positionDev.equals(serialNumberSpecification)) {
                   // The position codes are equal and match
                   served = 2;
               } else {
                   // A device reporting position "255" is accepted here whatever the specification
                   // says.
                   if (positionDev.equals(POSITION_CODE_NOT_SET)) {
                       // position code was not set i.e. for whatever reason
                       // the serial number is transmitted witout family or 
                       // position code
                       served = 2;
                       
                   } else {
                       // finally all hope fails. In this case we do not 
                       // accept the device.
                       served = 3;
                   }                  
               }
           } else {
               // the position string of the specification is not empty
               if (positionSpec.equals(serialNumberDevice)) {
                   // positionSpec exactly fits the received serial number
                   served = 2;
               } else {
                   // E.g. specification ";07" and device "F2;07": the positions are equal, the
                   // family is not checked, so the device is accepted.
                   if (positionDev.equals(positionSpec)) {
                       // positionDev exactly fits the position code in
                       // the specified serial number
                       served = 2;
                   } else {                       
                       if (positionDev.equals(POSITION_CODE_NOT_SET)) {
                           // position code was not set i.e. for whatever reason
                           // the serial number is transmitted witout family or 
                           // position code
                           served = 2;
                       } else {
                           // finally all hope fails. In this case we do not 
                           // accept the device.
                           served = 3;
                       }  
                           
                   }               
               }        
           }
       } else {
           // familySpec is not empty
           if (positionSpec.equals("")) {
               // positionSpec is empty, so the check is done based
               // on the family codes
               if (familySpec.equals(familyDev)) { 
                   // With an empty positionSpec only the family is compared, e.g. specification
                   // "F1;" accepts device "F1;09".
                   served = 2;
               } else {
                   // One more chance: a device with empty family/position
                   // code is also accepted.
                   if (familyDev.equals("") && positionDev.equals("")) {
                       // Both device fragments are empty when the device serial has no usable ';',
                       // e.g. specification "F1;" accepts device "12345".
                       served = 2;
                   } else {
                       // all hope fails. 
                       served = 3;
                   }  
               }
           } else {
               // The positionCode code contains a value. So we try to match
               // the device with this information.
               if (familySpec.equals(familyDev)) {
                   // Fine we found the correct family, so now look for the pos
                   if (positionSpec.equals(serialNumberDevice)) {
                   // For whatever reason the position code contains the
                   // received device serial number
                       served = 2;
                   } else {
                       if (positionDev.equals(positionSpec)) {
                           // The position codes are equal and match
                           served = 2;
                       } else {                       
                           // Once the family agrees, "255" from the device matches any specified
                           // position code.
                           if (positionDev.equals(POSITION_CODE_NOT_SET)) {
                               // position code was not set i.e. for whatever reason
                               // the serial number is transmitted witout family or 
                               // position code
                               served = 2;
                           } else {
                               // One more chance, see if the SNS of the device
                               // is empty. Then we also take the device
                               if (serialNumberDevice.equals("")) {
                                   served = 2;
                               } else {
                                   // finally all hope fails. In this case
                                   // we do not accept the device
                                   served = 3;
                               }                            
                           }                 
                       }                      
                   }
               } else {
                   // The family codes are not equal, so we can stop right now
                   // There is only one chance, if the incoming family code is empty
                   if (familyDev.equals("")) {
                       // so there IS NO family code in the message
                       // This means: perhaps there might have been 
                       // a position code in the message which matches
                       // the position code as specified
                       if (positionSpec.equals(serialNumberDevice)) {                         
                           // A device serial without fragments is accepted when it equals the
                           // specified position, e.g. specification "F1;07" accepts device "07".
                           served = 2;
                       } else {
                           if (positionDev.equals(positionSpec)) {
                               // The position codes are equal and match
                               served = 2;
                           } else {                       
                               if (positionDev.equals(POSITION_CODE_NOT_SET)) {
                                   // position code was not set i.e. for whatever reason
                                   // the serial number is transmitted witout family or 
                                   // position code
                                   served = 2;
                               } else {
                                   // One more chance, see if the SNS of the device
                                   // is empty. Then we also take the device
                                   if (serialNumberDevice.equals("")) {
                                       served = 2;
                                   } else {
                                       // finally all hope fails. In this case
                                       // we do not accept the device
                                       served = 3;
                                   }                            
                               }
                           }
                       }
                   } else {
                       // finally all hope fails. In this case we do not 
                       // accept the device.
                       served = 3;
                   }
               }
           }       	 
       }
       
       // Only 2 returns true; 1 and any other value reject.
       switch (served) {
       case 1:
           return false;
       case 2:
           return true; 
       case 3:
           return false;
       default:
           return false;
       }
       
   }

    /**
     * Does not call init. It returns null until a layer is loaded and asks the layer for its
     * version on every call.
     */
    public static synchronized String getUsbImplVersion() {
        if (usedUsbLayer != null) {
            return usedUsbLayer.getVersionInformation();
        }
        return null;
    }
    
   /**
    * Any Throwable from init is discarded; null is returned while no layer is loaded.
    */
   public static synchronized String getNativeModSeg() {
        try {
            init();
        } catch (Throwable t) {
            
        }
        if (usedUsbLayer != null) {
            return usedUsbLayer.getModSeg();
        }
        return null;
    }

    /**
     * Loads the layer at most once: when usedUsbLayer is already set it is kept without reloading.
     * Any Throwable, such as a missing native library, a missing class or a failed cast, is logged
     * and yields false.
     */
    private static synchronized boolean initUSBImpl(EUSBLayer usbLayer) {
        try {
            if (null == USBFactory.usedUsbLayer) {
                if (usbLayer.needLoadLibrary()) {
                    //a 64bit jvm loads the _x64 variant of the library
                    String archDataModel = System.getProperty("sun.arch.data.model");
                    // sun.arch.data.model "64" loads the library name with "_x64" appended; any
                    // other value, or no property, loads the plain name. System.loadLibrary maps
                    // the name to the platform's file name.
                    if ("64".equalsIgnoreCase(archDataModel)) {
                        System.loadLibrary(usbLayer.getLibraryName() + "_x64");
                    } else {
                        System.loadLibrary(usbLayer.getLibraryName());
                    }
                }

                // The implementation class needs a public static no-argument getReference method,
                // since invoke(null) only works for a static method. Its result must be an
                // IUSBImplementation. A null result leaves usedUsbLayer null and returns false.
                Class<?> implClass = Class.forName(usbLayer.getImplementationClass());

                Method getRef = implClass.getMethod("getReference");
                Object obj = getRef.invoke(null);
                USBFactory.usedUsbLayer = (IUSBImplementation) obj;

            }

            return USBFactory.usedUsbLayer != null;

        } catch (Throwable t) {
            logger.log(Level.SEVERE, "USB initialization failed.", t);
            return false;
        }
    }

}
