/*
 * Lists USB device paths through native code and turns them into UsbDevice objects. enumerate()
 * must run first: until then mDevicePathArr is null, getDeviceCount returns 0,
 * createDeviceInstance returns null and usbDevices yields nothing.
 * createDeviceInstanceByIdentifier skips the list and wraps any given path. getLibraryVersion asks
 * native code for its version, while getPackageVersion reads the "Version" attribute from the
 * manifest of the jar that holds this class.
 */
package com.alvozo.usbio;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsbDeviceEnumerator {
    static {
        // Same fallback as in UsbDevice: the second library name is tried only when the first
        // fails to link.
        try {
            System.loadLibrary("UsbIoJavaNative");
        } catch(UnsatisfiedLinkError e) {
            // maybe it is a 64 bit OS, so try the 64 bit DLL
            System.loadLibrary("UsbIoJavaNative_x64");    
        }
    }
    
    /**
     * Created by the first constructor call. The inner UsbEnumeration uses it too, which works
     * because an inner instance can only exist once an enumerator has been built.
     */
    private static Logger logger;
    protected String[] mDevicePathArr;
	
    //============================================================================
    public UsbDeviceEnumerator() {
        if ( null == logger )
        {
            logger = Logger.getLogger( this.getClass().getName() );
        }
        logger.entering(this.getClass().getName(),"UsbDeviceEnumerator");
        mDevicePathArr = null;
        logger.exiting(this.getClass().getName(),"UsbDeviceEnumerator");
    }
	
    //============================================================================
    public void enumerate() throws UsbException {
        logger.entering(this.getClass().getName(),"enumerate");
        // Each call replaces the earlier path list. If the native call throws, the assignment does
        // not happen and the old list stays.
        mDevicePathArr = jniGetDevicePathArray();
        logger.exiting(this.getClass().getName(), "enumerate");
    }
	
    //============================================================================
    public UsbDevice createDeviceInstance(int deviceNumber) {
        logger.entering(this.getClass().getName(), 
                        "createDeviceInstance", 
                        new Integer(deviceNumber));
        if (mDevicePathArr == null) {
            logger.exiting(this.getClass().getName(), "createDeviceInstance", null);
            return null;
        }
        // The count check keeps the index in range at the top. With three paths, numbers 0 to 2
        // yield devices and 3 yields null.
        if (deviceNumber >= getDeviceCount()) {
            logger.exiting(this.getClass().getName(), "createDeviceInstance", null);
            return null;
        }
        // Each call builds a new, unopened UsbDevice, even for the same number.
        UsbDevice deviceInstance = new UsbDevice(mDevicePathArr[deviceNumber]);
        logger.exiting(this.getClass().getName(), "createDeviceInstance", deviceInstance);
        return deviceInstance;
    }
	
    //============================================================================
    /**
     * Creates an instance of a specific USB device by its device path.
     * 
     * @param devicePath the identifying devicePath of the USB device
     * @return an instance of the specified USB device
     */
    public UsbDevice createDeviceInstanceByIdentifier(String devicePath) {
        logger.entering(this.getClass().getName(), "createDeviceInstance", devicePath);
        // The path is not checked against the enumerated list; it is first used when the device is
        // opened.
        UsbDevice deviceInstance = new UsbDevice(devicePath);
        logger.exiting(this.getClass().getName(), "createDeviceInstance", deviceInstance);
        return deviceInstance;
    }

    //============================================================================
    public int getDeviceCount() {
        logger.entering(this.getClass().getName(),"getDeviceCount");
        // A list that was never enumerated counts as zero devices, like an empty one, but is also
        // logged at INFO.
        if (mDevicePathArr == null) {
            logger.log(Level.INFO,"no devices");
            logger.exiting(this.getClass().getName(),"getDeviceCount",new Integer(0));
            return 0;
        }
        int retval = mDevicePathArr.length;
        logger.exiting(this.getClass().getName(),"getDeviceCount", new Integer(retval));
        return retval;
    }
	
    //============================================================================
    public Version getLibraryVersion() throws UsbException {
        logger.entering(this.getClass().getName(),"getLibraryVersion");
        // The native call may return null, which is passed on to the caller.
        Version retval = jniGetLibraryVersion();
        if (retval != null) {
            logger.exiting(this.getClass().getName(), 
                            "getLibraryVersion", 
                            new Object[] {new Integer(retval.getMajor()), 
                                          new Integer(retval.getMinor()), 
                                          new Integer(retval.getSub()) } );
        } else {
            logger.exiting(this.getClass().getName(), "getLibraryVersion");
        }
        return retval;
    }

    //============================================================================
    public Version getPackageVersion() throws IOException 
    {
        logger.entering(this.getClass().getName(),"getPackageVersion");

        // Get version information from the "Version" attribute of the jar manifest.
        final String classPath = 
                getClass().getProtectionDomain().getCodeSource().getLocation().toString();
        // Builds a jar URL from the code source. A location of file:/opt/lib/x.jar gives
        // jar:file:/opt/lib/x.jar!/META-INF/MANIFEST.MF, so the URL only makes sense when the
        // class was loaded from a jar file.
        URL versionFile = new URL("jar:"+
                                   classPath+
                                   "!/META-INF/MANIFEST.MF");
        
        // create an instance of the manifest parser
        Manifest manifest;
        InputStream manifestStream = versionFile.openStream();
        // The finally block closes the stream even when parsing the manifest throws.
        try {
            manifest = new Manifest( manifestStream );
        } finally {
            manifestStream.close();
        }
        
        // get the attributes from the Manifest.MF file
        final String versionString = manifest.getMainAttributes().getValue("Version");
        // A manifest without a "Version" attribute gives null rather than an exception.
        if (null == versionString)
        {
           logger.log(Level.WARNING, "getValue Version failed");
           return null;
        }
        
        // get the version parts
        StringTokenizer st = new StringTokenizer(versionString, ".");
        if (null == st)
        {
           logger.log(Level.WARNING, "StringTokenizer failed");
           return null;
        }
        if (3 != st.countTokens())
        {
           logger.log(Level.WARNING, "countTokens failed: ", new Integer(st.countTokens()));
           return null;
        }
        
        // create the local version
        Version retval = new Version(Integer.parseInt(st.nextToken()), 
                                    Integer.parseInt(st.nextToken()), 
                                    Integer.parseInt(st.nextToken()), 
                                    false);

        logger.exiting(this.getClass().getName(), 
                      "getPackageVersion", 
                      new Object[] {new Integer(retval.getMajor()), 
                                    new Integer(retval.getMinor()), 
                                    new Integer(retval.getSub()) } );
        return retval;
    }

    //============================================================================
    public Enumeration usbDevices() {
        logger.entering(this.getClass().getName(),"usbDevices");
        // The enumeration gets its own copy of the array, so a later enumerate() does not change
        // what it yields. A missing list stays null, and the enumeration treats that as empty.
        UsbEnumeration usbEnumeration = new UsbEnumeration(
                mDevicePathArr == null ? null : (String[]) mDevicePathArr.clone());
        logger.exiting(this.getClass().getName(), "usbDevices", usbEnumeration);
        return usbEnumeration;
    }
	
    //============================================================================
    // Declare private native methods
    private native String[] jniGetDevicePathArray() throws UsbException;
    private native Version jniGetLibraryVersion() throws UsbException;

    //============================================================================
    private class UsbEnumeration implements Enumeration {
        /**
         * Copy of the path list and the position of the next path to hand out.
         */
        private String[] mDevPathArr;
        private int index;

        //============================================================================
        public UsbEnumeration(String[] devPathArr) {
            logger.entering(this.getClass().getName(), "UsbEnumeration", devPathArr);
            mDevPathArr = devPathArr;
            index = 0;
            logger.exiting(this.getClass().getName(), "UsbEnumeration");
        }
        //============================================================================
        public boolean hasMoreElements() {
            logger.entering(this.getClass().getName(), "hasMoreElements");
            // A null array behaves like an empty one, so hasMoreElements answers false.
            if(mDevPathArr == null || (index >= mDevPathArr.length)) {
                logger.exiting(this.getClass().getName(), 
                              "hasMoreElements", 
                              new Boolean(false));
                return false;
            } else {
                logger.exiting(this.getClass().getName(), 
                              "hasMoreElements", 
                              new Boolean( true ));
                return true;
            }
        }
        //============================================================================
        public Object nextElement() {
            logger.entering(this.getClass().getName(), "nextElement");
            UsbDevice retval = null;
            // Past the end, or with no list, this returns null instead of throwing.
            if(mDevPathArr != null && (index < mDevPathArr.length)) {
                // Each element is a new, unopened UsbDevice for the path at the current index.
                retval = new UsbDevice(mDevPathArr[index]);
                index++;
            }
            logger.exiting(this.getClass().getName(), "nextElement", retval);
            return retval;
        }
    }
}
