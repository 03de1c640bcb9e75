package com.alvozo.usbio;

import com.alvozo.usbio.descriptor.UsbConfigurationDescriptor;
import com.alvozo.usbio.descriptor.UsbDescriptor;
import com.alvozo.usbio.descriptor.UsbDeviceDescriptor;
import com.alvozo.usbio.descriptor.UsbDeviceQualifierDescriptor;
import com.alvozo.usbio.descriptor.UsbEndpointDescriptor;
import com.alvozo.usbio.descriptor.UsbInterfaceDescriptor;
import com.alvozo.usbio.descriptor.UsbOtherSpeedConfigurationDescriptor;
import com.alvozo.usbio.descriptor.UsbStringDescriptor;
import com.alvozo.usbio.enumtype.UsbRecipient;

import java.util.Locale;

/**
* Class to retrieve and parse USB descriptors
*/
public class UsbDeviceInfo {

    protected UsbDevice mDevice;

    public UsbDeviceInfo(UsbDevice device) {
        mDevice = device;
    }

    /**
     * Return the device descriptor as parsed from the USB device.
     * 
     * @return the device descriptor as initialized with data read from the USB
     *         device.
     * @throws UsbException
     *             in case of any problem in communicating with the USB device.
     */
    public UsbDeviceDescriptor getDeviceDescriptor() throws UsbException {
        UsbDescriptor rawDescriptor = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_DEVICE, 0, 0x12); // fixed size 18 Bytes
        return new UsbDeviceDescriptor(rawDescriptor);
    }

    /**
     * Return the device_qualifier descriptor as parsed from the USB device.
     * 
     * @return the device qualifier descriptor as initialized with data read
     *         from the USB device.
     * @throws UsbException
     *             in case of any problem in communicating with the USB device.
     */
    public UsbDeviceQualifierDescriptor getDeviceQualifierDescriptor() throws UsbException {
        UsbDescriptor rawDescriptor = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_DEVICE_QUALIFIER, 0, 0x0A); // fixed size 10 Bytes
        return new UsbDeviceQualifierDescriptor(rawDescriptor);
    }

    /**
     * Get the USB configuration descriptor with the given descriptor index.
     * Configuration descriptors are indexed in the order in which the device
     * returns them on USB and are not necessarily numbered consecutively by the
     * contained <b>bConfigurationValue</b>.
     * 
     * @param index
     *            Index of the desired configuration descriptor in the order in
     *            which the device return them. <b>0</b> addresses the first
     *            configuration descriptor.
     * @return the requested configuration descriptor, parsed from data read
     *         from the device.
     * @throws UsbException
     *             in case of any problem in communicating with the USB device
     */
    public UsbConfigurationDescriptor getConfigurationDescriptor(int index) throws UsbException {
        // read the 9 byte header first to learn the total length of the configuration
        UsbDescriptor tmpRawConfigDes = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_CONFIGURATION, index, 0x09);
        // The header holds only wTotalLength, so the descriptor is requested again with that
        // length to get the interface, endpoint and other sub-descriptors that follow it. For
        // example, a header with wTotalLength 32 leads to a 32-byte second read.
        UsbDescriptor rawConfigDes = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_CONFIGURATION, index, new UsbConfigurationDescriptor(tmpRawConfigDes).getTotalLength());
        return new UsbConfigurationDescriptor(rawConfigDes);
    }

    /**
     * Get the USB configuration descriptor with the given value of
     * <b>bConfigurationValue</b>. Use this method if you want to get a specific
     * configuration and do not really care about the ordering on the USB port.
     * 
     * @param value
     *            The requested value of <b>bConfigurationValue</b>
     * @return the requested configuration descriptor, parsed from data read
     *         from the device or <b>null</b> if no configuration has the
     *         requested value.
     * @throws UsbException
     *             in case of any problem in communicating with the USB device
     */
    public UsbConfigurationDescriptor getConfigurationDescriptorByValue(int value) throws UsbException {
        UsbDeviceDescriptor devDesc = getDeviceDescriptor();
        UsbConfigurationDescriptor confDesc = null;
        // This scans configurations in device order and reads each one in full, so every step
        // costs two device requests. The first configuration whose value matches wins, and with
        // zero configurations the method returns null.
        for (int i = 0; i < devDesc.getNumConfigurations(); i++) {
            confDesc = getConfigurationDescriptor(i);
            if (confDesc.getConfigurationValue() == value) {
                break;
            }
            else {
                // This is reset on every miss so that a loop ending without a match returns null
                // instead of the last configuration read.
                confDesc = null;
            }
        }
        return confDesc;
    }

    /**
     * Return the currently active configuration descriptor of the device.
     * 
     * @return the currently active configuration descriptor of the device, read
     *         from the device or <b>null<b/> if the device is not yet
     *         configured.
     * @throws UsbException
     *             in case of any problem in communicating with the USB device
     */
    public UsbConfigurationDescriptor getCurrentConfigurationDescriptor() throws UsbException {
        int currentConfig = mDevice.getConfiguration();
        // A configuration value of 0 means the device is not configured, so there is no descriptor
        // to look up.
        if (currentConfig == 0) {
            return null;
        } else {
            // The lookup is by bConfigurationValue rather than by index, because values need not
            // match descriptor positions.
            return getConfigurationDescriptorByValue(currentConfig);
        }
    }

    /**
     * Inspect and interpret the <b>other speed configuration</b> descriptor of
     * the device. The descriptor reflects the device configuration if the
     * device would change its transmission's characteristics towards the other
     * possible rate.
     * 
     * @param index
     *            Zero-based index of the other speed configuration descriptor
     *            in the order in which they are returned by the device.
     * @return The parsed and interpreted other speed configuration descriptor.
     * @throws UsbException
     *             in case of any problem in communicating with the USB device
     */
    public UsbOtherSpeedConfigurationDescriptor getOtherSpeedConfigurationDescriptor(int index) throws UsbException {
        UsbDescriptor tmpRawConfigDes = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_OTHER_SPEED_CONFIGURATION, index, 0x09);
        // The header is parsed as a plain configuration descriptor because the other-speed
        // descriptor has the same layout under the USB standard. Only its wTotalLength is used, to
        // size the second read that returns the full descriptor set.
        UsbDescriptor rawConfigDes = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_OTHER_SPEED_CONFIGURATION, index, new UsbConfigurationDescriptor(tmpRawConfigDes).getTotalLength());
        return new UsbOtherSpeedConfigurationDescriptor(rawConfigDes);
    }

    /**
     * Return the interface descriptors in this configuration
     * 
     * @param configurationDescriptor
     *            the descriptor to get the interface descriptors from
     * @return an array containing interface descriptors or <b>null</b> if
     *         there are none
     */
    public static UsbInterfaceDescriptor[] getInterfaceDescriptors(UsbConfigurationDescriptor configurationDescriptor) {
        if (configurationDescriptor == null) {
            return null;
        }
        UsbDescriptor[] subDes = configurationDescriptor.getSubDescriptors();
        // The first pass counts matches so the array can be sized exactly. The second pass fills
        // it in the order the device sent the descriptors.
        int ifaceCount = 0;
        for(int i = 0; i < subDes.length; i++) {
            // Every interface-type sub-descriptor is counted, so each alternate setting shows up
            // as its own entry.
            if (subDes[i].getDescriptorType() == UsbDescriptor.TYPE_INTERFACE) {
                ifaceCount++;
            }
        }
        if (ifaceCount > 0) {
            UsbInterfaceDescriptor[] ifdesc = new UsbInterfaceDescriptor[ifaceCount];
            int j = 0;
            for(int i=0; i<subDes.length; i++) {
                if(subDes[i].getDescriptorType() == UsbDescriptor.TYPE_INTERFACE) {
                    ifdesc[j] = new UsbInterfaceDescriptor(subDes[i]);
                    j++;
                }
            }
            return ifdesc;
        } else {
            // This returns null rather than an empty array when the configuration has no interface
            // descriptors.
            return null;
        }
    }

    /**
     * Get all endpoint descriptors in this configuration
     * 
     * @param configurationDescriptor
     *            the descriptor to get the endpoint descriptors from
     * @return an array containing endpoint descriptors or <b>null</b> if
     *         there are none
     */
    public static UsbEndpointDescriptor[] getEnpointDescriptors(UsbConfigurationDescriptor configurationDescriptor) {
        if (configurationDescriptor == null) {
            return null;
        }
        UsbDescriptor[] subDes = configurationDescriptor.getSubDescriptors();
        // Endpoints of all interfaces are collected into one flat array in device order, without
        // grouping by interface. When there are none, the method returns null.
        int endpCount = 0;
        for(int i = 0; i < subDes.length; i++) {
            if (subDes[i].getDescriptorType() == UsbDescriptor.TYPE_ENDPOINT) {
                endpCount++;
            }
        }
        if (endpCount > 0) {
            UsbEndpointDescriptor[] endpdesc = new UsbEndpointDescriptor[endpCount];
            int j = 0;
            for(int i=0; i<subDes.length; i++) {
                if(subDes[i].getDescriptorType() == UsbDescriptor.TYPE_ENDPOINT) {
                    endpdesc[j] = new UsbEndpointDescriptor(subDes[i]);
                    j++;
                }
            }
            return endpdesc;
        } else {
            return null;
        }
    }


    /**
     * Get the string descriptor with the given index and in the given language.
     * 
     * @param index
     *            Index of the string descriptor to request
     * @param langId
     *            Language ID to use
     * @return The parsed string descriptor.
     * @throws UsbException
     *             in case of a communication error with the USB device
     * @see UsbDeviceInfo#getLanguageIDs()
     */
    public UsbStringDescriptor getStringDescriptor(int index, int langId) throws UsbException {
        UsbDescriptor tmpRawDes;
        UsbDescriptor rawDes;

        // read the 2 byte header first to learn the length of the string descriptor
        tmpRawDes = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_STRING, index, langId, 2);
        rawDes = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_STRING, index, langId, tmpRawDes.getLength());
        return new UsbStringDescriptor(rawDes);
    }

    /**
     * Get the string descriptor with the given index and in the default
     * language.
     * 
     * @param index
     *            Index of the string descriptor to request
     * @return The parsed string descriptor.
     * @throws UsbException
     *             in case of a communication error with the USB device
     * @see UsbDeviceInfo#getLanguageIDs()
     */
    public UsbStringDescriptor getStringDescriptor(int index) throws UsbException {
        return getStringDescriptor(index, mDevice.defaultLanguage);
    }

    /**
     * Retrieve the languages supported by the USB device.
     * 
     * @return The language IDs as integer array.
     * @throws UsbException
     *             in case of an communication problem
     */
    public int[] getLanguageIDs() throws UsbException {
        UsbDescriptor tmpRawDes;
        UsbDescriptor langIdDes;

        // String index 0 is the language ID table, so no language ID is passed here. The 2-byte
        // header is read first to learn the table's length.
        tmpRawDes = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_STRING, 0, 2);
        langIdDes = mDevice.getDescriptor(UsbRecipient.DEVICE_RECIPIENT, UsbDescriptor.TYPE_STRING, 0, tmpRawDes.getLength());
        // The descriptor is a 2-byte header followed by one 2-byte LANGID per language. A length
        // of 6 gives (6 - 2) / 2 = 2 IDs, and integer division drops an odd trailing byte.
        int langIdCount = (langIdDes.getLength() - 2) / 2;

        if (langIdCount > 0) {
            int[] langIds = new int[langIdCount];

            for (int i = 0; i < langIdCount; i++) {
                // IDs sit at byte offsets 2, 4, 6 and so on, after bLength and bDescriptorType.
                langIds[i] = langIdDes.getUnsignedShort(2 + i * 2);
            }
            return langIds;
        } else {
            // This returns null rather than an empty array, and getLocales dereferences its
            // argument, so callers must check for null before passing the result on.
            return null; // no langId found
        }
    }

    /**
     * Converts the result of {@link UsbDeviceInfo#getLanguageIDs()} to a list
     * of know {@link java.util.Locale Locales}
     * 
     * @throws UsbException
     *             in case of an communication problem
     */
    public static Locale[] getLocales(int[] langIds) throws UsbException {
        // The result has the same length as langIds, and entries are null for IDs that
        // getTranslatedLocale does not map.
        Locale[] locales = new Locale[langIds.length];
        for (int i = 0; i < langIds.length; i++) {
            locales[i] = getTranslatedLocale(langIds[i]);
        }
        return locales;
    }

    /**
     * Returns a {@link java.util.Locale Locale} for the given Language ID.
     */
    public static Locale getTranslatedLocale(int langId) {
        if (langId == 0x0404) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (langId == 0x0804) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (langId == 0x0411) {
            return Locale.JAPANESE;
        } else if (langId == 0x0412) {
            return Locale.KOREAN;
        } else if (langId == 0x0407) {
            return Locale.GERMAN;
        } else if (langId == 0x0409) {
            return Locale.US;
        } else if (langId == 0x0809) {
            return Locale.UK;
        } else if (langId == 0x1009) {
            return Locale.CANADA;
        } else if ((langId & 0xFF) == 0x0A) {
            return new Locale("es", "");
        } else if (langId == 0x040C) {
            return Locale.FRANCE;
        } else if (langId == 0x0C0C) {
            return Locale.CANADA_FRENCH;
        } else if (langId == 0x0410) {
            return Locale.ITALIAN;
        } else if ((langId & 0xFF) == 0x16) {
            return new Locale("pt", "");
        } else if ((langId & 0xFF) == 0x19) {
            return new Locale("ru", "");
        } else {
            // Language IDs that are not listed map to null, not to a default locale.
            return null;
        }
    }
}
