package com.alvozo.jdd.usb.connection;

/**
 * Interface for the passive USB connection, which maintains the USB connection only when it is
 * explicitly updated.
 *
 */
public interface IPassiveUsbConnection extends IUsbConnection {

    /**
     * Recognizes changes on the USB bus and tries to repair the connection. This method may take
     * relatively long time.
     *
     * @param usbConnectionMode
     *            mode of the worker calling this method.
     *
     * @return status reflecting the USB connection.
     */
    UsbStatus update(EUsbConnectionMode usbConnectionMode);

    /**
     * Disconnects the devices temporarily.
     *
     * @return the new status object
     */
    UsbStatus disconnectTemporarily();

    /**
     * @return {@code true} if at least one out pipe is erroneous.
     */
    boolean isAnyOutPipeErroneous();

    /**
     * Set the number of retries and a delay between the retries if a call
     * to read data failed.
     *
     * @param retries number of retries.
     * @param delayBetweenFailures delay in ms between this calls to read data.
     */
    void configureReadRetries(int retries, int delayBetweenFailures);
}
