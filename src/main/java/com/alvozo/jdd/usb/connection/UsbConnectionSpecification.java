package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.usb.EUSBAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Value holder describing what USB device to search for and connect to.
 *
 */
public class UsbConnectionSpecification {

    /**
     * Full name of this class.
     */
    private static final String LOGGER_NAME = UsbConnectionSpecification.class.getName();

    /**
     * Central logger object for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(LOGGER_NAME.replaceAll(".jdd.",
                                                                                 ".jdd.static."));

    /**
     * Identification of the producer of a log. It is used as part of the logger name of classes
     * using this specification.
     */
    private final String logOrigin;

    /**
     * Logical name of the connection.
     */
    private final String logicalName;

    /**
     * USB vendor id of the device.
     */
    private final int vendorId;

    /**
     * USB product id of the device.
     */
    private final int productId;

    /**
     * Number of the USB interface of the firmware.
     */
    private final byte interfaceNumberFirmware;

    /**
     * Number of the USB interface in DFUX runtime configuration, -1 if not given.
     */
    private final byte interfaceNumberDFUXRuntime;

    /**
     * Number of the USB interface in DFUX download configuration, -1 if not given.
     */
    private final byte interfaceNumberDFUXDownload;

    /**
     * Contains {@link UsbPipeSpecification} objects describing the pipes of the connection.
     * 
     * @invariant Never null, zero to n.
     */
    private final List<UsbPipeSpecification> pipeSpecifications;

    /**
     * The chooser, which later on decides which device to use. 
     */
    private final IUsbDeviceChooser usbDeviceChooser;

    /**
     * Constructor using the {@link DefaultUsbDeviceChooser}.
     *
     * @param logOrigin
     *            Identification of the producer of a log. It is used as part of the logger name.
     * @param logicalName
     *            used for identification of a specific connection.
     * @param usbAddress
     *            address of the device defining VendorId and ProductId
     * @param interfaceNumberFirmware
     *            info which represents the USB interface which later on must be claimed for usage.
     * @param interfaceNumberDFUXRuntime
     *            interface number in DFUX runtime configuration
     * @param interfaceNumberDFUXDownload
     *            interface number in DFUX download configuration
     * @param pipeSpecifications
     *            parameters describing the pipes of the USB connection.
     * 
     * @warning All parameters have to be included (no parameter must be null).
     */
    public UsbConnectionSpecification(final String logOrigin,
                                       final String logicalName,
                                       final EUSBAddress usbAddress,
                                       final byte interfaceNumberFirmware,
                                       final byte interfaceNumberDFUXRuntime,
                                       final byte interfaceNumberDFUXDownload,
                                       final List<UsbPipeSpecification> pipeSpecifications) {
        // This delegates with doCyclePortAfterPipeError false. The eight-argument constructor then
        // adds a DefaultUsbDeviceChooser, so a chooser is always set on this path.
        this(logOrigin,
             logicalName,
             usbAddress,
             interfaceNumberFirmware,
             interfaceNumberDFUXRuntime,
             interfaceNumberDFUXDownload,
             pipeSpecifications,
             false);
    }

    /**
     * Constructor using the {@link DefaultUsbDeviceChooser}.
     *
     * @param logOrigin
     *            Identification of the producer of a log. It is used as part of the logger name.
     * @param logicalName
     *            used for identification of a specific connection.
     * @param vendorId
     *            will be the {@link #vendorId} of this object.
     * @param productId
     *            will be the {@link #productId} of this object.
     * @param interfaceNumberFirmware
     *            info for later usage.
     * @param pipeSpecifications
     *            parameters describing the pipes of the USB connection.
     * 
     * @warning All parameters have to be included (no parameter must be null).
     */
    public UsbConnectionSpecification(final String logOrigin,
                                       final String logicalName,
                                       final int vendorId,
                                       final int productId,
                                       final byte interfaceNumberFirmware,
                                       final List<UsbPipeSpecification> pipeSpecifications) {
        // Each specification gets its own DefaultUsbDeviceChooser. The DFUX interface numbers end
        // up as -1.
        this(logOrigin,
             logicalName,
             vendorId,
             productId,
             interfaceNumberFirmware,
             pipeSpecifications,
             new DefaultUsbDeviceChooser());
    }

    /**
     * Constructor without DFUX interface numbers (they are set to -1).
     *
     * @param logOrigin
     *            Identification of the producer of a log. It is used as part of the logger name.
     * @param logicalName
     *            used for identification of a specific connection.
     * @param vendorId
     *            will be the {@link #vendorId} of this object.
     * @param productId
     *            will be the {@link #productId} of this object.
     * @param interfaceNumberFirmware
     *            info for later usage.
     * @param pipeSpecifications
     *            parameters describing the pipes of the USB connection.
     * @param usbDeviceChooser
     *            decides which device will be taken into consideration.
     * 
     * @warning All parameters have to be included except the chooser (no parameter must be null).
     */
    public UsbConnectionSpecification(final String logOrigin,
                                       final String logicalName,
                                       final int vendorId,
                                       final int productId,
                                       final byte interfaceNumberFirmware,
                                       final List<UsbPipeSpecification> pipeSpecifications,
                                       final IUsbDeviceChooser usbDeviceChooser) {
        // Used for logging only.
        final String parameters =
                        "logOrigin=" + logOrigin + ", logicalName=" + logicalName + ", vendorId="
                                + vendorId + ", productId=" + productId
                                + ", interfaceNumberFirmware="
                                + interfaceNumberFirmware + ", pipeSpecifications=" + pipeSpecifications;

        // Parameters are logged before validation, so rejected ones also appear at FINER.
        LOGGER.log(Level.FINER, "Create USB connection specification with parameters: " + parameters);

        // Only these three references are checked. A null chooser is accepted here and later
        // returned by getUsbDeviceChooser. vendorId and productId are taken as they are, without
        // range checks.
        if ((logOrigin == null) || (logicalName == null) || (pipeSpecifications == null)) {
            LOGGER.log(Level.SEVERE, "Illegal parameters: " + parameters);
            throw new IllegalArgumentException("Given parameter is null: " + parameters);
        }

        // Now save all initialization to final fields.
        this.logOrigin = logOrigin;
        this.logicalName = logicalName;
        this.vendorId = vendorId;
        this.productId = productId;
        this.interfaceNumberFirmware = interfaceNumberFirmware;
        // -1 marks an interface number as not given; the getters return it unchanged.
        this.interfaceNumberDFUXRuntime = -1;
        this.interfaceNumberDFUXDownload = -1;

        // The list is copied, so later changes to the caller's list do not reach this
        // specification. The UsbPipeSpecification entries themselves are shared, and an empty list
        // is accepted.
        this.pipeSpecifications = new ArrayList<UsbPipeSpecification>();
        this.pipeSpecifications.addAll(pipeSpecifications);

        this.usbDeviceChooser = usbDeviceChooser;
    }

    /**
     * Constructor using the {@link DefaultUsbDeviceChooser}.
     *
     * @param logOrigin
     *            Identification of the producer of a log. It is used as part of the logger name.
     * @param logicalName
     *            used for identification of a specific connection.
     * @param usbAddress
     *            will be the {@link #vendorId} and {@link #productId} of this object.
     * @param interfaceNumberFirmware
     *            info for later usage.
     * @param interfaceNumberDFUXRuntime
     *            info for later usage.
     * @param interfaceNumberDFUXDownload
     *            info for later usage.
     * @param pipeSpecifications
     *            parameters describing the pipes of the USB connection.
     * @param doCyclePortAfterPipeError
     *            included in the log output only.
     * 
     * @warning All parameters have to be included (no parameter must be null).
     */
    public UsbConnectionSpecification(final String logOrigin,
                                       final String logicalName,
                                       final EUSBAddress usbAddress,
                                       final byte interfaceNumberFirmware,
                                       final byte interfaceNumberDFUXRuntime,
                                       final byte interfaceNumberDFUXDownload,
                                       final List<UsbPipeSpecification> pipeSpecifications,
                                       final boolean doCyclePortAfterPipeError) {
        // A new DefaultUsbDeviceChooser is filled in for each specification.
        this(logOrigin,
             logicalName,
             usbAddress,
             interfaceNumberFirmware,
             interfaceNumberDFUXRuntime,
             interfaceNumberDFUXDownload,
             pipeSpecifications,
             new DefaultUsbDeviceChooser(),
             doCyclePortAfterPipeError);
    }

    /**
     * Constructor with a given device chooser.
     *
     * @param logOrigin
     *            Identification of the producer of a log. It is used as part of the logger name.
     * @param logicalName
     *            used for identification of a specific connection.
     * @param usbAddress
     *            will be the {@link #vendorId} and {@link #productId} of this object.
     * @param interfaceNumberFirmware
     *            info for later usage.
     * @param interfaceNumberDFUXRuntime
     *            info for later usage.
     * @param interfaceNumberDFUXDownload
     *            info for later usage.
     * @param pipeSpecifications
     *            parameters describing the pipes of the USB connection.
     * @param usbDeviceChooser
     *            decides which device to take into consideration.
     *
     * @warning All parameters have to be included (no parameter must be null).
     */
    public UsbConnectionSpecification(final String logOrigin,
                                       final String logicalName,
                                       final EUSBAddress usbAddress,
                                       final byte interfaceNumberFirmware,
                                       final byte interfaceNumberDFUXRuntime,
                                       final byte interfaceNumberDFUXDownload,
                                       final List<UsbPipeSpecification> pipeSpecifications,
                                       final IUsbDeviceChooser usbDeviceChooser) {
        // This delegates with doCyclePortAfterPipeError false; the flag only appears in the log
        // text.
        this(logOrigin,
             logicalName,
             usbAddress,
             interfaceNumberFirmware,
             interfaceNumberDFUXRuntime,
             interfaceNumberDFUXDownload,
             pipeSpecifications,
             usbDeviceChooser,
             false);
    }

    /**
     * Constructor with a given device chooser.
     *
     * @param logOrigin
     *            Identification of the producer of a log. It is used as part of the logger name.
     * @param logicalName
     *            used for identification of a specific connection.
     * @param usbAddress
     *            will be the {@link #vendorId} and {@link #productId} of this object.
     * @param interfaceNumberFirmware
     *            info for later usage.
     * @param interfaceNumberDFUXRuntime
     *            info for later usage.
     * @param interfaceNumberDFUXDownload
     *            info for later usage.
     * @param pipeSpecifications
     *            parameters describing the pipes of the USB connection.
     * @param usbDeviceChooser
     *            decides which device to take into consideration.
     * @param doCyclePortAfterPipeError
     *            included in the log output only.
     *
     * @warning All parameters have to be included (no parameter must be null).
     */
    public UsbConnectionSpecification(final String logOrigin,
                                       final String logicalName,
                                       final EUSBAddress usbAddress,
                                       final byte interfaceNumberFirmware,
                                       final byte interfaceNumberDFUXRuntime,
                                       final byte interfaceNumberDFUXDownload,
                                       final List<UsbPipeSpecification> pipeSpecifications,
                                       final IUsbDeviceChooser usbDeviceChooser,
                                       final boolean doCyclePortAfterPipeError) {

        // Used for logging only.
        final String parameters =
                        "logOrigin=" + logOrigin + ", logicalName=" + logicalName + ", usbAddress="
                                + usbAddress + ", interfaceNumberFirmware=" + interfaceNumberFirmware
                                + ", interfaceNumberDFUXDownload="
                                + interfaceNumberDFUXDownload + ", pipeSpecifications=" + pipeSpecifications
                                + ", usbDeviceChooser=" + usbDeviceChooser + ", doCyclePortAfterPipeError="
                                + doCyclePortAfterPipeError;

        LOGGER.log(Level.FINER, "Create USB connection specification with parameters: " + parameters);

        // usbAddress has to be checked before it is dereferenced for the ids below. The exception
        // message lists every parameter.
        if ((logOrigin == null) || (logicalName == null) || (usbAddress == null)
                || (pipeSpecifications == null) || (usbDeviceChooser == null)) {
            LOGGER.log(Level.SEVERE, "Illegal parameters: " + parameters);
            throw new IllegalArgumentException("Given parameter is null: " + parameters);
        }

        // Now save all initialization to final fields.
        this.logOrigin = logOrigin;
        this.logicalName = logicalName;
        // Both ids are read once from usbAddress; the address itself is not kept.
        this.vendorId = usbAddress.getVendorId();
        this.productId = usbAddress.getProductId();
        this.interfaceNumberFirmware = interfaceNumberFirmware;
        this.interfaceNumberDFUXRuntime = interfaceNumberDFUXRuntime;
        this.interfaceNumberDFUXDownload = interfaceNumberDFUXDownload;

        // The list is copied as in the seven-argument constructor; an empty list is accepted.
        this.pipeSpecifications = new ArrayList<UsbPipeSpecification>();
        this.pipeSpecifications.addAll(pipeSpecifications);

        this.usbDeviceChooser = usbDeviceChooser;
    }

    /**
     * @return The USB vendor id.
     */
    public int getUsbVendorId() {
        return this.vendorId;
    }

    /**
     * @return The USB product id.
     */
    public int getUsbProductId() {
        return this.productId;
    }

    /**
     * @return The USB product id in DFUX mode (product id with highest bit set).
     */
    public int getUsbProductIdDfux() {
        // Example: product id 0x1234 becomes 0x9234 in DFUX mode. An id that already has bit 15
        // set is returned unchanged.
        return (UsbConst.HIGHEST_BIT_OF_PRODUCT_ID | this.productId);
    }

    /**
     * @return Identification of the producer of a log. It is used as part of the logger name.
     */
    public String getLogOrigin() {
        return this.logOrigin;
    }

    /**
     * @return The logical name parameter of this specification.
     */
    public String getLogicalName() {
        return this.logicalName;
    }

    /**
     * @return info for later usage.
     */
    public byte getInterfaceNumberFirmware() {
        return this.interfaceNumberFirmware;
    }

    /**
     * @return The interface number in DFUX runtime mode, -1 if not given.
     */
    public byte getInterfaceNumberDFUXRuntime() {
        // This is -1 when built by the constructor taking vendorId and productId.
        return this.interfaceNumberDFUXRuntime;
    }

    /**
     * @return The interface number in DFUX download mode, -1 if not given.
     */
    public byte getInterfaceNumberDFUXDownload() {
        return this.interfaceNumberDFUXDownload;
    }

    /**
     * @return Contains pipe specifications in the list.
     */
    public List<UsbPipeSpecification> getPipeSpecifications() {
        // The internal list itself is returned, so changes made through it alter this
        // specification.
        return this.pipeSpecifications;
    }

    /**
     * @return The chooser who later on will get used.
     */
    public IUsbDeviceChooser getUsbDeviceChooser() {
        // This is null only if null was passed to the seven-argument constructor; all other
        // constructors reject or replace null.
        return usbDeviceChooser;
    }
}
