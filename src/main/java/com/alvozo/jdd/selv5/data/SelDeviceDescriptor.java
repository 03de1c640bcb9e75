package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.ESystemType;
import com.alvozo.jdd.JddDeviceDescriptor;
import com.alvozo.jdd.exceptions.JddConfigurationException;

import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * 
 * Purpose:<br/>
 * USB host/device identification class, contains parameters allowing to identify host device and device distinctly.<br/>
 */
public class SelDeviceDescriptor extends JddDeviceDescriptor {
    private static final long serialVersionUID = -8631133612799079829L;
    private final ESelType selType;
    private final int usbVendorId;
    private final int usbProductId;
    private final String systemSerialNumber;
    /**
     * Not final because updateDeviceSerialNumberFRU replaces it after construction.
     */
    private String fruSerialNumber;
    private final boolean usbDeviceFlag;

    /**
     * Usb device descriptor constructor.
     * 
     * @param systemType
     *            type of Jdd system - APC, HHM etc
     * @param deviceNumber
     *            real device order number - non-negative integer in range 0 to max.
     * @param selType
     *            device type
     * @param deviceAddress
     *            device address in child impl format
     * @param localAddress
     *            device address in local transport file system
     * @param systemSerNum
     *            system serial number for detected Sel devices
     * @param fruSerNum
     *            field replaceable unit serial number for detected Sel devices
     * @param logOrigin
     *            identifier allowing to locate user specific log
     * @throws JddConfigurationException
     *             configuration error
     */
    public SelDeviceDescriptor(final ESystemType systemType, final int deviceNumber, final ESelType selType,
        final String deviceAddress, final String localAddress, final String systemSerNum, final String fruSerNum,
        final String logOrigin) throws JddConfigurationException {
        super(systemType, deviceNumber);
        this.selType = selType;
        this.systemSerialNumber = systemSerNum;
        this.fruSerialNumber = fruSerNum;
        // The logger name embeds logOrigin, so "x" gives
        // "com.alvozo.jdd.x.selv5.data.SelDeviceDescriptor".
        Logger logger = Logger.getLogger("com.alvozo.jdd." + logOrigin
            + ".selv5.data.SelDeviceDescriptor");
        int xUsbVendorId = 0;
        int xUsbProductId = 0;
        boolean xUsbDeviceFlag;
        // "usb" anywhere in the address makes it a USB device. This is checked before "tcp", so an
        // address containing both counts as USB.
        int indx = deviceAddress.indexOf("usb"); // is usb device
        if (indx != -1) {
            xUsbDeviceFlag = true;
            try {
                // Skips "usb" plus one separator character, then reads two dot-separated hex
                // fields and ignores any further ones. "usb:0A1B.0C2D" gives vendor 2587 and
                // product 3117.
                StringTokenizer stok = new StringTokenizer(deviceAddress.substring(indx + 4), ".");
                xUsbVendorId = Integer.parseInt((String)stok.nextElement(), 16);
                xUsbProductId = Integer.parseInt((String)stok.nextElement(), 16);
            } catch (RuntimeException rte) {
                throw new JddConfigurationException("Wrong SEL device address " + deviceAddress, rte,
                    logger);
            }
        } else if (deviceAddress.indexOf("tcp") >= 0) { // is tcp device
            // TCP devices keep vendor and product ids of 0, so the zero check below does not apply
            // to them.
            xUsbDeviceFlag = false;
        } else {
            throw new JddConfigurationException("Unknown SEL device address " + deviceAddress, logger);
        }
        // A USB id of 0 is rejected, including one parsed from an explicit "0000" field.
        if ((xUsbDeviceFlag) && ((xUsbVendorId == 0) || (xUsbProductId == 0))) {
            throw new JddConfigurationException("Wrong SEL device address", logger);
        }
        this.usbDeviceFlag = xUsbDeviceFlag;
        this.usbVendorId = xUsbVendorId;
        this.usbProductId = xUsbProductId;
    }

    /**
     * @param systemType
     *            the type of the system
     * @param selType
     *            the type of the sel device
     * @param devNum
     *            the device number
     * @param vendorId
     *            id of the open device
     * @param productId
     *            id of the connected device
     * @param usbSerialNumber
     *            the serial number of the usb device
     * @param systemSerNum
     *            the system serial number
     * @param fruSerNum
     *            the serial number of the device
     * @param logOrigin
     *            the logging identifier
     * @throws JddConfigurationException
     *             configuration error
     */
    public SelDeviceDescriptor(final ESystemType systemType, final ESelType selType, final int devNum,
        final int vendorId, final int productId, final String usbSerialNumber, final String systemSerNum,
        final String fruSerNum, final String logOrigin) throws JddConfigurationException {
        super(systemType, devNum);
        this.selType = selType;
        this.systemSerialNumber = systemSerNum;
        this.fruSerialNumber = fruSerNum;
        // Stores the USB serial number through the inherited setter, before the id check can
        // throw.
        updateDeviceSerialNumber(usbSerialNumber);
        Logger logger = Logger.getLogger("com.alvozo.jdd." + logOrigin
            + ".selv5.data.SelDeviceDescriptor");
        // This constructor always describes a USB device, so only the zero-id rule applies.
        boolean xUsbDeviceFlag = true;
        int xUsbVendorId = vendorId;
        int xUsbProductId = productId;
        if ((xUsbDeviceFlag) && ((xUsbVendorId == 0) || (xUsbProductId == 0))) {
            throw new JddConfigurationException("Wrong SEL device address", logger);
        }
        this.usbDeviceFlag = xUsbDeviceFlag;
        this.usbVendorId = xUsbVendorId;
        this.usbProductId = xUsbProductId;
    }

    @Override
    public String getLogicalId() {
        // Appends the enum name, giving the base id, then "_", then selType.name(). This keeps ids
        // distinct across SEL types that share a device number.
        return super.getLogicalId() + "_" + selType.name();
    }

    /**
     * @return vendor Id of the device
     */
    public int getVendorId() {
        return usbVendorId;
    }

    /**
     * @return product Id of the device
     */
    public int getProductId() {
        return usbProductId;
    }

    /**
     * @return true if device is connected via USB, false otherwise
     */
    public boolean isUsbDevice() {
        return usbDeviceFlag;
    }

    /**
     * @return the SEL device type
     */
    public ESelType getSelType() {
        return selType;
    }

    /**
     * @return the system serial number
     */
    public String getSystemSerialNumber() {
        return systemSerialNumber;
    }

    /**
     * @return the field replaceable unit serial number
     */
    public String getFruSerialNumber() {
        return fruSerialNumber;
    }

    /**
     * Update field replaceable unit serial number.
     *
     * @param serialNumber
     *            Detected SEL device serial number.
     */
    public void updateDeviceSerialNumberFRU(final String serialNumber) {
        this.fruSerialNumber = serialNumber;
    }
}
