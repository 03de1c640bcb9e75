package com.alvozo.jdd.usb.connection;

/**
 * Determines the connection state which reflects overall situation of the whole USB connection.
 * 
 */
public enum EUsbConnectionState {
    /**
     * Connection found the device(s) and works.
     */
    WORKING(false, true, 0),
    /**
     * Worker not started or not initialized yet.
     */
    IDLE(false, false, 0),
    /**
     * Worker is in shutdown state.
     */
    SHUTDOWN(false, false, 0),
    /**
     * Connection to the USB device lost.
     */
    DISCONNECTED(false, false, 1),
    /**
     * The USB installation does not work correctly.
     */
    USB_INSTALLATION_INCORRECT(false, false, 2),
    /**
     * Connected USB device was not uniquely associated to exactly one type of independent
     * configuration.
     */
    DEVICE_CONFIGURATION_NOT_UNIQUE(false, false, 3),
    /**
     * The device is in DFUX (download) mode.
     */
    DEVICE_IN_DFUX_MODE(false, true, 4),
    /**
     * The device is busy.
     */
    BUSY(true, true, 5),
    /**
     * A pipe of the device is erroneous.
     */
    ERRONEOUS_PIPE(true, true, 6),
    /**
     * The device is erroneous.
     */
    ERRONEOUS_DEVICE(true, true, 7),
    /**
     * 999 lies outside the codes 0 to 7 used by the other states. WORKING, IDLE and SHUTDOWN all
     * share code 0, so a code alone does not identify the state.
     */
    SER_UNKNOWN(false, false, 999);

    /**
     * If {@code true} then worker thread regularly will update the status of the USB connection.
     * <P>
     * This value is set for {@link #BUSY}, {@link #ERRONEOUS_PIPE} and {@link #ERRONEOUS_DEVICE}.
     */
    private final boolean updateRequired;

    /**
     * If {@code true} then a device is present in this state.
     */
    private final boolean deviceFound;

    /**
     * Statuscode for this state, needed for {@link UsbStatus}.
     */
    private final int statusCode;

    /**
     * Use enum constants with filling of the fields out of this constructor to have it more
     * readable.
     * 
     * @param updateRequired
     *            informs whether {@link #updateRequired} will be set to {@code true} or to
     *            {@code false}.
     * @param deviceFound
     *            informs whether {@link #deviceFound} will be set to {@code true} or to
     *            {@code false}.
     * @param statusCode
     *            number of the detail status.
     */
    private EUsbConnectionState(boolean updateRequired, boolean deviceFound, int statusCode) {
        this.updateRequired = updateRequired;
        this.deviceFound = deviceFound;
        this.statusCode = statusCode;
    }

    /**
     * @return If {@code true} then worker thread regularly will update the status of the USB
     *         connection.
     */
    public boolean isUpdateRequired() {
        // ActiveUsbConnection reads this after each update. True makes its worker sleep the
        // polling interval and update again without waiting for a mode change or event.
        return this.updateRequired;
    }

    /**
     * @return If {@code true} then a device is present in this state.
     */
    public boolean isDeviceFound() {
        // DEVICE_IN_DFUX_MODE, BUSY and both erroneous states also count as device found.
        return this.deviceFound;
    }

    /**
     * @return Statuscode for this state, needed for {@link UsbStatus}.
     */
    public int getStatusCode() {
        return this.statusCode;
    }
}
