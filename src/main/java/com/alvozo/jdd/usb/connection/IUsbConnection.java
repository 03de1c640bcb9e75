package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;

/**
 * Common interface of active and passive USB connection.
 * 
 * 
 */
public interface IUsbConnection {

    /**
     * Returns the {@link UsbStatus} object providing the state and detailed status information.
     * 
     * @return Status of USB connection.
     */
    UsbStatus getStatus();

    /**
     * Tries to bind this pipe.
     * 
     * @param usbPipeSpecification
     *            defines the content of the instance of {@link UsbInPipe} to bind.
     * 
     * @return the pipe.
     */
    UsbInPipe getUsbInPipe(UsbPipeSpecification usbPipeSpecification);

    /**
     * Tries to bind this pipe.
     * 
     * @param usbPipeSpecification
     *            defines the content of the instance of {@link UsbOutPipe} to bind.
     * 
     * @return the pipe.
     */
    UsbOutPipe getUsbOutPipe(UsbPipeSpecification usbPipeSpecification);

    /**
     * Tries to bind the pipe with the given logical name.
     * @param logicalName - logical name of the requested pipe
     * 
     * @return the pipe.
     */
    UsbInPipe getUsbInPipe(String logicalName);

    /**
     * Tries to bind the pipe with the given logical name.
     * @param logicalName - logical name of the requested pipe
     *
     * @return the pipe.
     */
    UsbOutPipe getUsbOutPipe(String logicalName);

    /**
     * Method to create a Class or Vendor Request command for sending on endpoint 0 to the defined
     * device.
     * 
     * @param dataBuffer
     *            Buffer to which data will be read.
     * @param length
     *            Number of bytes to read.
     * @param requestType
     *            The requestType field of the setup packet will elicit Vendor-Specific or Class
     *            commands
     * @param requestRecipient
     *            The requestRecipient field of the setup packet will be set to the specified device
     *            layer like interface or device
     * @param bRequest
     *            The request field of the setup packet: command or register index
     * @param wIndex
     *            The index field of the setup packet: parameter depending on the command
     * @param wValue
     *            The value field of the setup packet: parameter depending on the command
     * @return the number of bytes transferred.
     * @throws UsbException
     *             on transfer errors
     */
    int classOrVendorRequestIn(byte[] dataBuffer,
                               int length,
                               EUSBRequestType requestType,
                               EUSBRequestRecipient requestRecipient,
                               byte bRequest,
                               short wIndex,
                               short wValue) throws UsbException;

    /**
     * Method to create a Class or Vendor Request command for sending on endpoint 0 to the defined
     * device.
     * 
     * @param dataBuffer
     *            Buffer containing the data to write.
     * @param length
     *            Number of bytes to write.
     * @param requestType
     *            The requestType field of the setup packet will elicit Vendor-Specific or Class
     *            commands or device class request
     * @param requestRecipient
     *            The requestRecipient field of the setup packet will be set to the specified device
     *            layer like interface or device
     * @param bRequest
     *            The request field of the setup packet: command or register index
     * @param wIndex
     *            The index field of the setup packet: parameter depending on the command
     * @param wValue
     *            The value field of the setup packet: parameter depending on the command
     * @return the number of bytes transferred.
     * @throws UsbException
     *             on transfer errors
     */
    int classOrVendorRequestOut(byte[] dataBuffer,
                                int length,
                                EUSBRequestType requestType,
                                EUSBRequestRecipient requestRecipient,
                                byte bRequest,
                                short wIndex,
                                short wValue) throws UsbException;

    /**
     * Method to get a String descriptor from a device.
     * 
     * @param index
     *            Number of String descriptor want to read.
     * @return the string which was read from the given descriptor.
     * @throws UsbException
     *             on transfer errors
     */
    String getStringDescriptor(final byte index) throws UsbException;

    /**
     * Method to get the versions of all modsegs in a device
     * 
     * @return the versions
     * @throws UsbException
     *             on transfer errors
     */
    String[] getModSegVersions() throws UsbException;

    /**
     * Method to get the serial number of a device
     * 
     * @return the serial number
     */
    String getSerialNumber();

    /**
     * Works like plug out & plug in usb cable of all connected devices.
     * 
     * @throws UsbException on errors
     */
    void cyclePort() throws UsbException;

}
