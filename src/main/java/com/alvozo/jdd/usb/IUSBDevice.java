package com.alvozo.jdd.usb;

import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.descriptors.USBDFUFunctionalDescriptor;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.enums.EUSBRequestDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;

import java.io.IOException;

/**
 * Interface of the class that represents a single USB device.<br>
 * One object of this class represents one opened interface.
 */
public interface IUSBDevice {

	/**
	 * Add a disconnect listener that will be notified upon USB device
	 * disconnection.
	 * 
	 * @param listener the new listener to be notified upon USB device disconnection.
	 */
	public void addUSBDeviceDisconnectedListener(IUSBDeviceDisconnectedListener listener);

	/**
	 * Remove a disconnect listener.
	 * 
	 * @param listener the listener to remove.
	 */
	public void removeUSBDeviceDisconnectedListener(IUSBDeviceDisconnectedListener listener);

	/**
	 * Closes the device.
	 * <p>
	 */
	public void close();

	/**
	 * Cycles the port pretending the device has been removed and plugged in again.
	 * 
	 * @throws UsbException thrown in case of an IO error. 
	 *
	 */
	public void cyclePort() throws UsbException;

	/**
	 * Configures the device.
	 * <p>
	 * This will attempt to configure configuration configurationIndex.
	 * 
	 * @param configuationIndex The configuration to attempt to configure
	 * @throws IOException when the device cannot be configured
	 */
	public void setConfiguration(int configuationIndex) throws IOException;

	/**
	 * Get an USB input stream.<br/><br/>
	 * This is the same method as {@code getInputStream} except that it doesn't take a timeout as parameter because
	 * there should be no timeout on this interface.<br/>
	 * This input stream must be closed with {@code InputStream::close}.
	 *
	 * @param interfaceNumber The USB interface number
	 * @param endPointNumber The endpoint address / number
	 * @param reportLength The number of bytes per report
	 * @param repeatAtShortPacket Repeat the operation when a short packet has been received
	 * @param identification The name of the stream (written to the log file)
	 * @return The input stream
	 * @throws UsbException when the input stream cannot be opened. 
	 */
	public AUSBInputStream getInputStream(int interfaceNumber, int endPointNumber, int reportLength,
			boolean repeatAtShortPacket, String identification) throws UsbException;
	/**
	 * Get an USB input stream.<br/>
	 * This input stream must be closed with {@code InputStream::close}.
	 *
	 * @param interfaceNumber The USB interface number
	 * @param endPointNumber The endpoint address / number
	 * @param reportLength The number of bytes per report
	 * @param timeOut The read timeout in milliseconds
	 * @param repeatAtShortPacket Repeat the operation when a short packet has been received
	 * @param identification The name of the stream (written to the log file)
	 * @return The input stream
	 * @throws IOException when the input stream cannot be opened, the interface cannot be claimed
	 * or timeOut &lt; 0.
	 */
	@Deprecated
	public AUSBInputStream getInputStream(int interfaceNumber, int endPointNumber, int reportLength, int timeOut,
			boolean repeatAtShortPacket, String identification) throws IOException;

	/**
	 * Get an USB output stream.<BR/><BR/>
	 * This is the same method as {@code getOutputStream} except that it doesn't take a timeout as parameter because
	 * there should be no timeout on this interface.<br/>
	 * This output stream must be closed with {@code OutputStream::close}.
	 *
	 * @param interfaceNumber The USB interface number
	 * @param endPointNumber The endpoint address / number
	 * @param reportLength The number of bytes per report
	 * @param repeatAtShortPacket Repeat the operation when a short packet has been received
	 * @param identification The name of the stream (written to the log file)
	 * @return The output stream
	 * @throws UsbException when the output stream cannot be opened.
	 */
	public AUSBOutputStream getOutputStream(int interfaceNumber, int endPointNumber, int reportLength,
			boolean repeatAtShortPacket, String identification) throws UsbException;
	/**
	 * Get an USB output stream.<BR/>
	 * This output stream must be closed with {@code OutputStream::close}.
	 *
	 * @param interfaceNumber The USB interface number
	 * @param endPointNumber The endpoint address / number
	 * @param reportLength The number of bytes per report
	 * @param timeOut The write timeout in milliseconds
	 * @param repeatAtShortPacket Repeat the operation when a short packet has been received
	 * @param identification The name of the stream (written to the log file)
	 * @return The output stream 
	 * @throws IOException when the output stream cannot be opened or timeOut &lt; 0.
	 */
	@Deprecated
	public AUSBOutputStream getOutputStream(int interfaceNumber, int endPointNumber, int reportLength, int timeOut,
			boolean repeatAtShortPacket, String identification) throws IOException;

	/**
	 * Sends a class or vendor specific in request to the device.
	 * <p>
	 * The data read from the device is stored in the given buffer.
	 *
	 * @param buffer The data buffer
	 * @param offset The data start position in the buffer
	 * @param requestType specifies CLASS or VENDOR request type
	 * @param requestRecipient Identifies recipient for the request
	 * @param request The command code
	 * @param value The command specific 16 bit value
	 * @param index The command specific 16 bit value 
	 * @return The number of bytes read
	 * @throws UsbException when the request fails
	 */
	public int classOrVendorRequestIn(byte[] buffer, int offset, EUSBRequestType requestType,
			EUSBRequestRecipient requestRecipient, byte request, short value, short index) throws UsbException;

	/**
	 * Sends a class or vendor specific out request to the device
	 * <p>
	 * The data will be read from the given buffer.
	 * 
	 * @param buffer The data buffer
	 * @param offset The data start position in the buffer
	 * @param requestType specifies CLASS or VENDOR request type
	 * @param requestRecipient Identifies recipient for the request
	 * @param request The command code
	 * @param value The command specific 16 bit value
	 * @param index The command specific 16 bit value
	 * @return The number of bytes sent
	 * @throws UsbException when sending of the class or vendor requests fails
	 */
	public int classOrVendorRequestOut(byte[] buffer, int offset, EUSBRequestType requestType,
			EUSBRequestRecipient requestRecipient, byte request, short value, short index) throws UsbException;

	/**
	 * Sends a class or vendor specific request to the device
	 * <p>
	 * <b>Note that this method is deprecated. 
	 * Use the more specific {@code classOrVendorRequestIn} and {@code classOrVendorRequestOut}
	 * methods instead.</b>
	 * 
	 * @param buffer The data buffer
	 * @param offset The data start position in the buffer
	 * @param direction The command direction (IN or OUT)
	 * @param requestType specifies class or vendor request type
	 * @param requestRecipient Identifies recipient for the request
	 * @param request The command code
	 * @param value The command specific 16 bit value
	 * @param index The command specific 16 bit value
	 * @return As a request OUT, the number of bytes sent. 
	 * 		As a request IN, the number of bytes read.
	 * @throws IOException when sending of the class or vendor requests fails
	 */
	@Deprecated
	public int classOrVendorRequest(byte[] buffer, int offset, EUSBRequestDirection direction,
			EUSBRequestType requestType, EUSBRequestRecipient requestRecipient, byte request, short value, short index)
			throws IOException;

	/**
	 * Reads a fresh DFU functional descriptor from the device.
	 * @return The DFU functional descriptor 
	 * @throws IOException when reading the functional descriptor fails.
	 */
	public USBDFUFunctionalDescriptor readUSBDfuFunctionalDescriptor() throws IOException;

	/**
	 * Retrieves the USB device identification attributes the device provides
	 * @return The device Information from the USB
	 * @throws IOException when the USBLayer implementation had problems on retrieving
	 * the identification attributes. 
	 */
	public USBDeviceIdentificationAttributes getUSBDeviceIdentificationAttributes() throws IOException;

	/**
	 * Retrieves the endpoint descriptors of this interface
	 * @return The endpoint descriptors of the interface for which the
	 *         this device has been opened. 
	 * @throws IOException when the system layer returns a problem on this request.
	 */
	public USBEndpointDescriptor[] getUSBEndpointDescriptors() throws IOException;

	/**
	 * Returns the vendor ID for this USB device
	 * @return The vendor id for this USB device
	 */
	public int getVendorId();

	/**
	 * Returns the product ID for this USB device
	 * @return The product id for this USB device
	 */
	public int getProductId();

	/**
	 * Returns the serial number of this USB device
	 * @return The serial number of this USB device
	 */
	public String getSerialNumber();

	/**
	 * Reads a particular string descriptor from the device
	 * @param index The index of the descriptor
	 * @return The requested string descriptor
	 * @throws UsbException when USB string descriptor can not be retrieved
	 */
	public String getStringDescriptor(byte index) throws UsbException;

	/**
	 * Retrieves the log origin of this USB device which is the
	 * logical name and the serial number.
	 * @return The log origin of this USB device
	 */
	public String getLogOrigin();

	/**
	 * Sets the interface number to be opened. Must be called if more than one interface
	 * should be addressed  by read and write operations. If not called, the first 
	 * correct interface is used.
	 * @param interfaceNumber The on interface to set in the open device
	 * @param alternativeSetting Selects the alternative setting which shall be selected
	 * while setting the device's interface
	 * @throws UsbException when the interface could not be set 
	 */

	public void setInterface(int interfaceNumber, int alternativeSetting) throws UsbException;

	/**
	 * Sets the logging parameter.
	 * <p>
	 * This function does nothing when the USB adapter uses another logging mechanism than the
	 * console (only in this case you must not support this method). On the other hand this method
	 * can be used to set any parameter name/value pair that is entered as properties in the
	 * environment property file.
	 *
	 * @param name the name of the logging parameter
	 * @param value the value of the logging parameter
	 */
	public void setLoggingParameter(String name, String value);

}
