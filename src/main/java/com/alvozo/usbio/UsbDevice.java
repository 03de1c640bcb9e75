/*
 * Wraps one USB device path around a native library. Construction only stores the path, open()
 * asks native code to open it and picks a default string language, and the device operations then
 * forward to private native methods. The operations that talk to the device first check mIsOpen
 * and throw UsbException with one fixed code when the device is closed; open, close, isOpen,
 * getDevicePath, createPipeInstance and getModString do not make that check. Every instance call
 * is traced through a shared java.util.logging Logger with entering and exiting records. close
 * clears the open flag, and finalize calls close when the object is collected.
 */
package com.alvozo.usbio;

import com.alvozo.usbio.descriptor.UsbDescriptor;
import com.alvozo.usbio.enumtype.UsbDirection;
import com.alvozo.usbio.enumtype.UsbRecipient;
import com.alvozo.usbio.enumtype.UsbRequestType;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsbDevice {

    static {
        // The second library name is tried only when the first fails to link; if it fails as well,
        // the UnsatisfiedLinkError leaves the static initializer and the class cannot be used.
        try {
            System.loadLibrary("UsbIoJavaNative");
        } catch(UnsatisfiedLinkError e) {
            // maybe it is a 64 bit OS, so try the 64 bit DLL
            System.loadLibrary("UsbIoJavaNative_x64");
        }
    }
    /**
     * Bit 16 of the flags word given to jniClassOrVendorRequest. Together with bit 0 below, a
     * device-to-host request that accepts short transfers sends 0x10001, which is 65537.
     */
    private static final int USB_SHORT_TRANSFER_OK = 0x0001 << 16; // 65536
    /**
     * Bit 0 of the same flags word, set only for device-to-host transfers.
     */
    private static final int USB_IN_DIRECTION_FLAG = 0x0001;

    /**
     * Shared by all instances and created by the first constructor call, so it stays null until a
     * UsbDevice has been built. The logger is named after the class of that first instance, which
     * may be a subclass. getModString is the only member that does not use it.
     */
    private static Logger logger;
    protected String mDevicePath;
    protected int mHandle;
    protected boolean mIsOpen;
    /**
     * Language ID picked by open() for string requests. It is 0 before open() and also stays 0
     * when the device reports no language IDs.
     */
    protected int defaultLanguage;

    //============================================================================
    protected UsbDevice(String devicePath) 
    {
        if(null == logger) 
        {
            logger = Logger.getLogger(getClass().getName());
        }
        logger.entering(this.getClass().getName(), "UsbDevice", devicePath);
        // The path is only stored; no native call happens until open().
        mDevicePath = devicePath;
        mHandle = 0;
        mIsOpen = false;
        defaultLanguage = 0;
        logger.exiting(this.getClass().getName(), "UsbDevice");
    }

    //============================================================================
    public int classOrVendorRequest(byte[] setupData, 
                                    UsbDirection direction, 
                                    boolean shortTransferOk, 
                                    UsbRequestType requestType, 
                                    UsbRecipient recipient, 
                                    int requestTypeBitMask, 
                                    int requestValueBitMask, 
                                    int requestIndexBitMask, 
                                    int length ) throws UsbException 
    {
        logger.entering(this.getClass().getName(), "classOrVendorRequest", 
                        new Object[] {setupData, 
                                      direction, 
                                      new Boolean(shortTransferOk), 
                                      requestType, 
                                      recipient, 
                                      new Integer(requestTypeBitMask), 
                                      new Integer(requestValueBitMask), 
                                      new Integer(requestIndexBitMask) });
        // All open checks in this class throw the same error code and differ only in the method
        // name passed with it.
        if (!this.isOpen())
        {
            throw new UsbException( -536865531, "classOrVendorRequest" );
        }
        
        // The flags word is built from two independent bits. Host-to-device without short
        // transfers gives 0, and device-to-host alone gives 1.
        int flags = 0;
        if (direction == UsbDirection.DEVICE_TO_HOST_DIRECTION) 
        {   flags |= USB_IN_DIRECTION_FLAG;
        }
        if (shortTransferOk)
        {   flags |= USB_SHORT_TRANSFER_OK;
        }

        // setupData and length go to native code unchanged, and the native int result is passed
        // back to the caller as it is.
        int retVal = jniClassOrVendorRequest(setupData, 
                                             flags, 
                                             requestType.getValue(), 
                                             recipient.getValue(), 
                                             requestTypeBitMask, 
                                             requestValueBitMask, 
                                             requestIndexBitMask, 
                                             length);
        logger.exiting(this.getClass().getName(), "classOrVendorRequest", new Integer(retVal));
        return retVal;
    }

    //============================================================================
    public void close() 
    {
        logger.entering(this.getClass().getName(), "close");
        // Closing a device that is not open does nothing, so calling close more than once, or
        // again from finalize, has no further effect.
        if (isOpen()) 
        {
            try           
            {   jniClose();
            } 
            catch (UsbException e) 
            {
                // The failure is only logged; close itself never throws.
                logger.log(Level.SEVERE, "JniClose throws an UsbException", e);
            }
            // The flag is cleared even when jniClose threw, so the object counts as closed and a
            // later open() calls jniOpen again.
            mIsOpen = false;
        }
        logger.exiting(this.getClass().getName(), "close");
    }

    //============================================================================
    public UsbPipe createPipeInstance(int pipeIndex) 
    {
        logger.entering(this.getClass().getName(), 
                        "createPipeInstance", 
                        new Integer(pipeIndex));
        // Creating a pipe neither checks nor changes the open state of the device.
        UsbPipe pipeInstance = new UsbPipe(this, pipeIndex);
        logger.exiting(this.getClass().getName(), "createPipeInstance", pipeInstance);
        return pipeInstance;
    }

    //============================================================================
    public UsbDescriptor getDescriptor(UsbRecipient recipient, 
                                       int descriptorType, 
                                       int descriptorIndex, 
                                       int length) throws UsbException 
    {
        logger.entering(this.getClass().getName(), 
                        "getDescriptor", 
                        new Object[] {recipient, 
                                      new Integer(descriptorType), 
                                      new Integer(descriptorIndex), 
                                      new Integer(length)});
        // Delegates with language ID 0 to the five-argument overload, which does the open check.
        UsbDescriptor descriptor = getDescriptor(recipient, 
                                                 descriptorType, 
                                                 descriptorIndex, 
                                                 0, 
                                                 length);
        logger.exiting(this.getClass().getName(),"getDescriptor", descriptor);
        return descriptor;
    }

    //============================================================================
    public UsbDescriptor getDescriptor(UsbRecipient recipient, 
                                       int descriptorType, 
                                       int descriptorIndex, 
                                       int languageId, 
                                       int length) throws UsbException 
    {
        logger.entering(this.getClass().getName(), 
                        "getDescriptor", 
                         new Object[] {recipient, 
                                       new Integer(descriptorType), 
                                       new Integer(descriptorIndex), 
                                       new Integer(languageId), 
                                       new Integer(length)});
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "getDescriptor" );
        }
        // The buffer has the requested length. The native call fills it, and UsbDescriptor wraps
        // the whole array; the int returned by jniGetDescriptor is not used here.
        byte[] descriptorData = new byte[length];
        jniGetDescriptor(descriptorData, 
                         recipient.getValue(), 
                         descriptorType, 
                         descriptorIndex, 
                         languageId);
        UsbDescriptor descriptor = new UsbDescriptor( this, descriptorData);
        logger.exiting(this.getClass().getName(), "getDescriptor", descriptor);
        return descriptor;
    }

    //============================================================================
    public String getDevicePath() 
    {
        logger.entering(this.getClass().getName(), "getDevicePath");
        String devicePath = mDevicePath;
        logger.exiting(this.getClass().getName(), "getDevicePath", devicePath);
        return devicePath;
    }

    //============================================================================
    public boolean isOpen() 
    {
        logger.entering(this.getClass().getName(), "isOpen");
        boolean isOpen = mIsOpen;
        logger.exiting(this.getClass().getName(), "getDevicePath", new Boolean( isOpen ));
        return isOpen;
    }

    //============================================================================
    public void open() throws UsbException 
    {
        logger.entering(this.getClass().getName(), "open");
        if (!isOpen()) 
        {
            // If jniOpen throws, mIsOpen stays false and no language is chosen.
            jniOpen(mDevicePath);
            // The flag is set before the language query so that open checks reached through
            // UsbDeviceInfo built on this device pass. If that query throws, the device stays
            // marked open.
            mIsOpen = true;

            int[] idArray = new UsbDeviceInfo( this ).getLanguageIDs();
            if (idArray == null)
            {   // a device without language table
                // An empty table makes the loops below find nothing, so defaultLanguage keeps its
                // earlier value, 0 after construction.
                idArray = new int[0];
            }
            // The loops read idArray[i] for each locale index, so they rely on getLocales
            // returning one entry per ID in the same order.
            Locale[] localeArray = UsbDeviceInfo.getLocales(idArray);

            // Three-step preference: the JVM default locale, then Locale.US, then the first ID
            // reported. For example, with IDs {A, B, C}, locales {null, US, French} and a German
            // default locale, the first loop finds nothing, the second picks B, and step three is
            // skipped.
            boolean notFound = true;
            for(int i = 0; i < localeArray.length; i++) 
            {
                // IDs with no matching Locale come back as null and are passed over.
                if(localeArray[i] != null) 
                {
                    if(localeArray[i].equals(Locale.getDefault())) 
                    {   defaultLanguage = idArray[i];
                        notFound = false;
                        break;
                    }
                }
            }
            if(notFound) 
            {
                for(int i = 0; i < localeArray.length; i++) 
                {
                    if(localeArray[i] != null) 
                    {
                        if(localeArray[i].equals(Locale.US)) 
                        {   defaultLanguage = idArray[i];
                            notFound = false;
                            break;
                        }
                    }
                }
            }
            // Neither locale matched, so the first reported ID is used, even when its locale entry
            // is null.
            if(notFound && (idArray.length > 0)) 
            {   defaultLanguage = idArray[0];
            }
        }
        logger.exiting(this.getClass().getName(), "open");
    }


    //============================================================================
    public void resetDevice() throws UsbException 
    {
        logger.entering(this.getClass().getName(), "ResetDevice");
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "ResetDevice" );
        }
        jniResetDevice();
        logger.exiting(this.getClass().getName(), "ResetDevice");
    }

    //============================================================================
    public void cyclePort() throws UsbException 
    {
        logger.entering(this.getClass().getName(), "cyclePort");
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "cyclePort" );
        }
        jniCyclePort();
        logger.exiting(this.getClass().getName(), "cyclePort");
    }

    //============================================================================
    public void setConfiguration(int configuration) throws UsbException 
    {
        logger.entering(this.getClass().getName(), "setConfiguration", new Integer( configuration));
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "setConfiguration" );
        }
        jniSetConfiguration(configuration);
        logger.exiting(this.getClass().getName(), "setConfiguration");
    }

    //============================================================================
    public int getConfiguration() throws UsbException 
    {
        logger.entering(this.getClass().getName(), "getConfiguration");
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "getConfiguration" );
        }
        int retVal = jniGetConfiguration();
        logger.exiting(this.getClass().getName(), "getConfiguration", new Integer(retVal));
        return retVal;
    }

    //============================================================================
    public int getInterface(int interfaceNumber) throws UsbException 
    {
        logger.entering(this.getClass().getName(), "getInterface", new Integer(interfaceNumber));
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "getInterface" );
        }
        // The native result is returned as the alternate setting currently selected for the given
        // interface.
        int alternateSetting = jniGetInterface(interfaceNumber);
        logger.exiting(this.getClass().getName(), "getConfiguration", new Integer(alternateSetting));
        return alternateSetting;
    }

    //============================================================================
    public void setInterface(int interfaceNumber, int alternateSetting) throws UsbException 
    {
        logger.entering(this.getClass().getName(), 
                        "setInterface", 
                        new Object[] { new Integer(interfaceNumber), 
                                       new Integer(alternateSetting) } );
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "setInterface" );
        }
        jniSetInterface(interfaceNumber, alternateSetting);
        logger.exiting(this.getClass().getName(), "setInterface");
    }

    //============================================================================
    public void setFeature(UsbRecipient recipient, 
                           int featureSelector, 
                           int selector) throws UsbException 
    {
        logger.entering(this.getClass().getName(), 
                        "setFeature", 
                        new Object[] { recipient, 
                                       new Integer(featureSelector), 
                                       new Integer(selector) } );
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "setFeature" );
        }
        jniSetFeature(recipient.getValue(), featureSelector, selector);
        logger.exiting(this.getClass().getName(), "setFeature");
    }

    //============================================================================
    public void clearFeature(UsbRecipient recipient, 
                             int featureSelector, 
                             int selector) throws UsbException 
    {
        logger.entering(this.getClass().getName(), 
                        "clearFeature", 
                        new Object[] { recipient, 
                                       new Integer(featureSelector), 
                                       new Integer(selector) } );
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "clearFeature" );
        }
        jniClearFeature(recipient.getValue(), featureSelector, selector);
        logger.exiting(this.getClass().getName(), "clearFeature");
    }

    //============================================================================
    public int getCurrentFrameNumber() throws UsbException 
    {
        logger.entering(this.getClass().getName(), "getCurrentFrameNumber");
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "getCurrentFrameNumber" );
        }
        int retval = jniGetCurrentFrameNumber();
        logger.exiting(this.getClass().getName(), "getCurrentFrameNumber", new Integer(retval));
        return retval;
    }

    //============================================================================
    public Version getDriverVersion() throws UsbException 
    {
        logger.entering(this.getClass().getName(), "getDriverVersion");
        if (!isOpen()) 
        {
            throw new UsbException( -536865531, "getDriverVersion" );
        }
        // The native call may return null. Both branches return the same value and differ only in
        // what is traced.
        Version retval = jniGetDriverVersion();
        if (retval != null) 
        {
            logger.exiting(this.getClass().getName(), 
                            "getDriverVersion", 
                            new Object[] { new Integer(retval.getMajor()), 
                                           new Integer(retval.getMinor()), 
                                           new Integer(retval.getSub()) } );
        } 
        else 
        {
            logger.exiting(this.getClass().getName(), "getDriverVersion");
        }
        return retval;
    }

    public static String getModString() 
    {
        // Static, so it works without an instance or an open device; it needs only the library
        // loaded by the static block.
        return jniGetModString();
    }

    //============================================================================
    // Close the device when the object is garbage collected.
    @Override
    protected void finalize() throws Throwable 
    {
        // The logger is non-null here because every instance has passed through the constructor,
        // which creates it.
        logger.entering(this.getClass().getName(), "finalize");
        close();
        super.finalize();
        logger.exiting(this.getClass().getName(), "finalize");
    }

    //============================================================================
    // Declare private native methods
    private native void jniOpen(String devicePath) throws UsbException;
    private native void jniClose() throws UsbException;
    private native void jniResetDevice() throws UsbException;
    private native void jniCyclePort() throws UsbException;
    
    private native int jniClassOrVendorRequest(byte[] data, 
                                               int flags, 
                                               int requestType, 
                                               int recipient, 
                                               int requestTypeBitMask, 
                                               int requestValueBitMask, 
                                               int requestIndexBitMask, 
                                               int length) throws UsbException;
    private native int jniGetDescriptor(byte[] descriptor, 
                                        int recipient, 
                                        int descriptorType, 
                                        int descriptorIndex, 
                                        int languageId) throws UsbException;
    private native void jniSetConfiguration(int configuration) throws UsbException;
    private native int jniGetConfiguration() throws UsbException;
    private native void jniSetInterface(int interfaceNumber, int alternateSetting) throws UsbException;
    private native int jniGetInterface(int interfaceNumber) throws UsbException;
    private native void jniSetFeature(int recipient, int featureSelector, int selector) throws UsbException;
    private native void jniClearFeature(int recipient, int featureSelector, int selector) throws UsbException;
    private native int jniGetCurrentFrameNumber() throws UsbException;
    private native Version jniGetDriverVersion() throws UsbException;
    /**
     * The only native method bound to the class rather than to a device instance.
     */
    private native static String jniGetModString();
}
