/*
 * Downloads firmware files to a USB device over DFU with vendor extensions, and reads back the
 * firmware module versions that the device reports. download opens the device and, if it is in DFU
 * mode, resets it so its installed versions can be read. It compares each file's module segment
 * with those versions to choose which files to send, summing their sizes for progress listeners.
 * It then switches the device into DFU mode per file and sends each file through downloadFile,
 * which polls the device status between blocks and during manifestation. The fWaitReset field is
 * set in downloadFile and consumed by download, which resets and waits before handling the next
 * file.
 */
package com.alvozo.jdd.dfux;

import com.alvozo.jdd.IDownloadListener;
import com.alvozo.jdd.usb.DefaultLogDataFormatter;
import com.alvozo.jdd.usb.EUSBAddress;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <h3><strong><font color="#1E90FF">Classname : Dfux</font></strong></h3> <hr />
 *
 * <div><font>Class which gives access to the DFU-Xtended functionalities.
 * </font></div>
 *
 */
public class Dfux
{

    /**
     * <h3><strong><font color="#1E90FF">Fields</font></strong></h3>
     * <hr />
     */

    private static final int SLEEP_TIME_2_SECONDS = 2000;

    /**
     * Pause after the manual reset that follows a file whose manifestation ended in the wait-reset
     * state, before the loop moves on to the next file.
     */
    private static final int SLEEP_TIME_15_SECONDS = 15000;

    /**
     * A fixed logger name shared by every instance and also handed to the listener handler, so
     * both log under the same name.
     */
    private static final Logger LOGGER = Logger.getLogger("com.alvozo.jdd.static.dfux.Dfux");

    private final int vid;

    private final int pid;

    private final String serialNumber;

    /**
     * Multiplies the device's bwPollTimeout while it reports DFU_DN_BUSY, and also divides the
     * busy-poll limit in downloadFile, so a longer sleep allows fewer polls.
     */
    private final double factorBwPollTimeout;
    
    /**
     * Set by downloadFile when the device reports DFUX_MANIFEST_WAIT_RESET; download clears it,
     * resets the device and sleeps before the next file.
     */
    private boolean fWaitReset = false;

    private final DfuxDevice dfuxDevice;

    private final DfuxListenerHandler dfuxListener;

    /**
     * <h3><strong><font color="#1E90FF">Constructor</font></strong></h3>
     * <hr />
     */

    /**
     * @param vid
     * @param pid
     * @throws IOException
     * @deprecated use {@link #Dfux(int, int)}
     */
    @Deprecated
    public Dfux(final short vid, final short pid) throws IOException
    {
        // Masking with 0xFFFF turns a negative short into its unsigned value, e.g. (short)0x8001
        // becomes 32769 instead of -32767.
        this(0xFFFF & vid, 0xFFFF & pid);
    }

    /**
     * @param vid
     * @param pid
     * @param serialNumber
     * @throws IOException
     * @deprecated use {@link #Dfux(int, int, String)}
     */
    @Deprecated
    public Dfux(final short vid, final short pid, final String serialNumber) throws IOException
    {
        // Same unsigned widening as the two-argument constructor, with the serial number passed
        // through.
        this(0xFFFF & vid, 0xFFFF & pid, serialNumber);
    }


    /**
     * Read DFUX FirmwareVersion of a USBDevice
     * 
     * @param usbDevice
     *            USB device connection
     * @return String[] with FirmwareVersions
     * @throws DfuxException
     */
    public static String[] getFirmwareVersions(final IUSBDevice usbDevice) throws DfuxException
    {
        try
        {
            // The first vendor IN request reads only two bytes, which hold the length of the
            // module header.
            byte[] modLengthArr = new byte[2];
            short bInterfaceNumber = (short)usbDevice.getUSBDeviceIdentificationAttributes().getInterfaceNumber();
            usbDevice.classOrVendorRequestIn(modLengthArr, modLengthArr.length,
                                             EUSBRequestType.REQUESTTYPE_TYPE_VENDOR,
                                             EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE, (byte)0,
                                             bInterfaceNumber, (short)0);
            // Builds the header length from the two received bytes, passing byte 1 before byte 0.
            int modHdrLength = DfuxUtil.toInt(modLengthArr[1], modLengthArr[0]);

            byte[] modHdr = new byte[modHdrLength];
            // Repeats the same request with a buffer of exactly the reported length so the full
            // module header is returned.
            usbDevice.classOrVendorRequestIn(modHdr, modHdr.length,
                                             EUSBRequestType.REQUESTTYPE_TYPE_VENDOR,
                                             EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_INTERFACE, (byte)0,
                                             bInterfaceNumber, (short)0);
            DfuxModStr mod = new DfuxModStr(modHdr);
            ArrayList<String> mods = new ArrayList<String>();
            StringBuffer sb = new StringBuffer("[");
            boolean first = true;
            boolean problemDetected = false;
            int i = 0;
            // Walks segments by index until getModSeg returns null; if index 0 already returns
            // null, an empty array is returned.
            for (String fwVersion = mod.getModSeg(i); fwVersion != null; fwVersion = mod.getModSeg(i) )
            {
                // A segment without the "$MOD$" prefix is still returned; it only causes a warning
                // with a dump of the whole header after the loop.
                if (!fwVersion.startsWith("$MOD$"))
                {
                    problemDetected = true;
                }
                mods.add(fwVersion);
                if (!first)
                {
                    sb.append(", ");
                }
                first = false;
                sb.append(fwVersion);
                i++;
            }
            sb.append("]");

            LOGGER.log(Level.FINE, "DFUX FirmwareVersions are " + sb.toString());
            if (problemDetected)
            {
                StringBuffer sb2 = new StringBuffer("");
                DefaultLogDataFormatter dldf = new DefaultLogDataFormatter(100);
                dldf.appendData(modHdr, 0, modHdr.length, sb2);
                LOGGER.log(Level.WARNING, "Device has sent an invalid DFUX MODHDR: " + sb2.toString());
            }

            return mods.toArray(new String[mods.size()]);
        }
        catch (Exception e)
        {
            // Any failure, including USB errors and a bad header, reaches the caller as a
            // DfuxException.
            throw DfuxException.toDfuxException(e);
        }
    }

    /**
     * Constructs a new instance of Dfux without any listener.
     *
     * @param vid
     *            vendor ID
     * @param pid
     *            product ID
     *
     */
    public Dfux(final int vid, final int pid)
    {
        // Delegates with a null serial number, so the default factorBwPollTimeout of 2.0 applies.
        this(vid, pid, null);
    }

    /**
     * Constructs a new instance of Dfux without any listener.
     *
     * @param vid
     *            vendor ID
     * @param pid
     *            product ID
     * @param serialNumber
     */
    public Dfux(final int vid, final int pid, final String serialNumber)
    {
        this.vid = vid;
        this.pid = pid;
        this.serialNumber = serialNumber;
        // With 2.0, the busy limit in downloadFile is BUSY_COUNT * 2 * (2 / 2.0) = 100 polls.
        factorBwPollTimeout = 2.0;
        // The device object is only created here; download and getFirmwareVersion open it on first
        // use.
        this.dfuxDevice = new DfuxDevice(vid, pid, serialNumber);
        this.dfuxListener = new DfuxListenerHandler(LOGGER);
    }

    /**
     * Constructs a new instance of Dfux without any listener.
     *
     * @param vid
     *            vendor ID
     * @param pid
     *            product ID
     * @param serialNumber
     * 
     * @param factorBwPollTimeout
     *            multiply ratio bwPollTimeout
     */
    public Dfux(final int vid, final int pid, final String serialNumber, final double factorBwPollTimeout)
    {
        this.vid = vid;
        this.pid = pid;
        this.serialNumber = serialNumber;
        // The factor changes both the sleep and the limit: with 4.0 a busy device is polled every
        // 4 x bwPollTimeout, and the limit drops to 50 * 2 * 0.5 = 50 polls.
        this.factorBwPollTimeout = factorBwPollTimeout;
        this.dfuxDevice = new DfuxDevice(vid, pid, serialNumber);
        this.dfuxListener = new DfuxListenerHandler(LOGGER);
    }

    /**
     * <h3><strong><font color="#1E90FF">Methods</font></strong></h3>
     * <hr />
     */

    /**
     * download given set of firmwareFiles to the device.
     * <p>
     * The firmwareFiles that should be downloaded will be checked for differencies with the installed Firmware. The
     * LoaderCtl defines if all or only the differing files will be downloaded.
     * 
     * @param fileTab
     * @param loaderCtl
     * @throws DfuxException
     */
    public void download(final String[] fileTab, final DfuxLoaderCtl loaderCtl) throws DfuxException
    {
        final String methodName = "download";
        LOGGER.entering(Dfux.class.getName(), methodName,
                        new Object[] {Arrays.toString(fileTab), loaderCtl});
        LOGGER.log(Level.FINE, "Starting download for device with vid=0x" + DfuxUtil.toHexString(this.vid) + ", pid=0x"
                        + DfuxUtil.toHexString(this.pid) + ", sn=" + this.serialNumber);

        // One flag per fileTab entry, set in the comparison pass and read in the download pass, so
        // both passes refer to a file by the same index.
        boolean[] fLoad = new boolean[fileTab.length];
        for (int i = 0 ; i < fileTab.length ; i++ )
        {
            fLoad[i] = false;
        }

        // OFF returns before the device is opened or any listener event is sent.
        if (loaderCtl == DfuxLoaderCtl.OFF)
        {
            return;
        }

        if (!this.dfuxDevice.isOpen())
        {
            this.dfuxDevice.open();
        }
        // A device found in DFU mode is reset before readFirmwareVersions, the same sequence that
        // getFirmwareVersion uses.
        if (this.dfuxDevice.isDFUMode())
        {
            this.dfuxDevice.reset();
        }
        this.dfuxDevice.readFirmwareVersions();

        // Bit 0 of the DFU functional descriptor's bmAttributes is the download-capable bit in the
        // USB DFU standard.
        if ((this.dfuxDevice.getDfuFuncDescriptor().getBmAttributes() & 0x01) == 0)
        {
            throw new DfuxException(DfuxError.DEVICE_IS_NOT_DOWNLOAD_CAPABLE);
        }

        long sumBytesToDownload = 0;
        
        for (int i = 0 ; i < fileTab.length ; i++ )
        {
            // Empty file names are skipped and keep their flag false.
            if (fileTab[i].length() > 0)
            {
                FirmwareFile fwFile = new FirmwareFile();
                // The file is opened before the try and closed in finally, so a failing suffix,
                // CRC or segment check closes it and aborts the whole call before any byte is
                // sent.
                fwFile.open(fileTab[i]);
                try
                {
                    fwFile.checkSuffix(0xFFFF & this.vid, 0xFFFF & this.pid);
                    fwFile.checkCRC();
                    fwFile.readModSeg();

                    ModSeg modSegFile = new ModSeg(fwFile.getModSeg());
                    // The comparison result is passed to checkToLoad, which decides whether this
                    // file is downloaded.
                    int cmpResult = this.dfuxDevice.checkModSeg(modSegFile);
                    if (checkToLoad(loaderCtl, cmpResult))
                    {
                        fLoad[i] = true;
                        // The suffix start position is the number of payload bytes that
                        // downloadFile sends, so the progress total is the sum of these values.
                        sumBytesToDownload += fwFile.getStartPosSuffix();
                    }
                    else
                    {
                        fLoad[i] = false;
                    }
                }
                finally
                {
                    fwFile.close();
                }
            }
        }

        // Records whether the device's most recent action was a reset, so the final reset after
        // the loop is not issued twice.
        boolean lastOperationWasReset = false;

        this.dfuxListener.beginDownload(sumBytesToDownload);

        try {

            boolean isNotProofed = false;
            int notProofedAttempts = 0;

            // i starts at -1 and is incremented at the top of the loop, so setting it back to -1
            // and continuing restarts at file 0.
            int i = -1;
            while (i < fileTab.length - 1)
            {
                i++;
                if (fLoad[i])
                {
                    if (!this.dfuxDevice.isOpen())
                    {
                        this.dfuxDevice.open();
                    }
                    // After a reset the device may have left DFU mode, so each flagged file checks
                    // again and switches it back, rereading the versions.
                    if (!this.dfuxDevice.isDFUMode())
                    {
                        this.dfuxDevice.switchToDfuMode();
                        this.dfuxDevice.readFirmwareVersions();
                        lastOperationWasReset = false;
                    }
                    try
                    {
                        // A failing configureDevice is only logged; the file is still sent.
                        this.dfuxDevice.configureDevice();
                    }
                    catch (DfuxException dfx)
                    {
                        Dfux.LOGGER.log(Level.SEVERE, "", dfx);
                    }

                    FirmwareFile fwFile = new FirmwareFile();
                    fwFile.open(fileTab[i]);
                    // On this second opening only the suffix is checked again; the CRC and module
                    // segment were verified in the first pass.
                    fwFile.checkSuffix(0xFFFF & this.vid, 0xFFFF & this.pid);

                    try
                    {
                        downloadFile(fwFile);
                        lastOperationWasReset = false;
                    }
                    catch (DfuxException e)
                    {
                        // Closed here because the close after this block is skipped by both the
                        // continue and the rethrow.
                        fwFile.close();

                        // a not proofed file is retried once, if further files follow
                        if ((e.getError() == DfuxError.STATUS_ERR_NOTPROOFED) && (notProofedAttempts == 0))
                        {
                            for (int j = i+1 ; j < fileTab.length ; j++ )
                            {
                                if (!fLoad[j])
                                {
                                    // continue
                                }
                                else
                                {
                                    isNotProofed = true;
                                    notProofedAttempts++;
                                    // read new FirmwareVersion
                                    this.dfuxDevice.reset();
                                    this.dfuxDevice.close();
                                    lastOperationWasReset = true;
                                    break;
                                }
                            }

                            if (isNotProofed)
                            {
                                // close current Listener state
                                this.dfuxListener.finishDownload();
                                // The restart begins again at the first file, so files already
                                // sent in this call, such as A, are downloaded a second time.
                                i = -1; // set to default value
                                // reprint process bar
                                this.dfuxListener.beginDownload(sumBytesToDownload);
                                continue;
                            }
                        }
                        else
                        {
                            try
                            {
                                // For any other error the device is reset; a failing reset is only
                                // logged, so the original error is still the one thrown.
                                this.dfuxDevice.reset();
                            }
                            catch (DfuxException dfue)
                            {
                                LOGGER.log(Level.WARNING, "reset not executed, possibly device has done it automatically");
                            }
                        }
                        throw DfuxException.toDfuxException(e);
                    }

                    fwFile.close();

                    if (fWaitReset)
                    {
                        // manually reset...
                        fWaitReset = false;
                        // The flag is cleared before resetting so the next file does not trigger a
                        // second reset.
                        this.dfuxDevice.reset();

                        final int milliSeconds = SLEEP_TIME_15_SECONDS;
                        try
                        {
                            Thread.sleep(milliSeconds);
                        }
                        catch (InterruptedException ie)
                        {
                            // keep the interrupt flag and stop the download
                            Thread.currentThread().interrupt();
                            // The interrupt flag is restored and the download aborts; the finally
                            // block still finishes the listener.
                            throw DfuxException.toDfuxException(ie);
                        }
                        lastOperationWasReset = true;
                    }
                }
            }
        }
        finally
        {
            // Runs on success and failure alike; on failure the final reset and close below are
            // skipped.
            this.dfuxListener.finishDownload();
        }

        // If no reset followed the last file, including when no file was flagged at all, the
        // device is reset after a 2 second pause; a failing reset only logs a warning.
        if (!lastOperationWasReset)
        {
            try
            {
                // An interrupt during this pause is swallowed, so the reset and close still run.
                Thread.sleep(SLEEP_TIME_2_SECONDS);
            }
            catch (InterruptedException e) {
                // ignore
            }
            try
            {
                this.dfuxDevice.reset();
            }
            catch (DfuxException dfue)
            {
                LOGGER.log(Level.WARNING, "reset not executed, possibly device has done it automatically");
            }
        }

        // The device is closed after every download that completes normally; a later call reopens
        // it.
        this.dfuxDevice.close();

        LOGGER.log(Level.FINE, "download finished.");
        LOGGER.exiting(Dfux.class.getName(), methodName);
    }

    /*
     * Wait until system is in the status Standby by the input
     */
    public void waitForSystemStatusStandBy(int vendorId, int productId, int timeoutInSeconds) throws DfuxException
    {
        LOGGER.log(Level.FINEST, "waitForSystemStatusStandBy"
                        + ("(vendorId=" + DfuxUtil.toHexString(vendorId) + ",productId=" + DfuxUtil.toHexString(productId) + ",timeoutInSeconds=" + timeoutInSeconds + ")"));
        try
        {
            // Looks up devices by the given ids rather than this instance's vid and pid, and polls
            // only the first match.
            List<IUSBDevice> devices = USBFactory.getUSBDevices(vendorId, productId);
            if (devices.size() > 0)
            {
                IUSBDevice device = devices.get(0);
                boolean continueChecking = true;

                final long startTime = System.currentTimeMillis();
                // Deadline in milliseconds; it is checked before each request, so with 60 seconds
                // the last poll can start at start + 60000 and the call can then sleep 5 more
                // seconds.
                final long timeoutTime = startTime + (timeoutInSeconds * 1000);

                while (continueChecking && (System.currentTimeMillis() <= timeoutTime))
                {
                    // Byte 0 of the six-byte response holds the status in its low nibble and a
                    // boot detail in its high nibble; the bytes from index 1 are logged as an
                    // object id.
                    byte[] buffer = new byte[6];
                    // vendor request
                    device.classOrVendorRequestIn(buffer, buffer.length,
                                    EUSBRequestType.REQUESTTYPE_TYPE_VENDOR, EUSBRequestRecipient.REQUESTTYPE_RECIPIENT_DEVICE,
                                    (byte)0x12, (short)0x0000, (short)0x0000);
                    LOGGER.log(Level.FINEST, "Get system status response: " + DfuxUtil.bin2hex(buffer));
                    // Low nibble 0 means booting and keeps polling; 1 (standby) and 3
                    // (operational) end the wait; 2 throws; any other value keeps polling.
                    if ((byte)(buffer[0] & 0x0F) == 0x0/*INITIAL*/)
                    {
                        if ((byte)(buffer[0] & 0xF0) == 0x10/*INITIAL_SLAVE_BOOTER_UPDATE*/)
                            LOGGER.log(Level.FINE, "System status is BOOTING. "
                                            +
                                            "Slave booter update of objectId "
                                            + DfuxUtil.bin2hex(buffer, 1, 5));
                        else if ((byte)(buffer[0] & 0xF0) == 0x20/*INITIAL_SLAVE_FIRMWARE_UPDATE*/)
                            LOGGER.log(Level.FINE, "System status is BOOTING. "
                                            +
                                            "Slave firmware update of objectId "
                                            + DfuxUtil.bin2hex(buffer, 1, 5));
                        else
                            LOGGER.log(Level.FINE, "System status is BOOTING. ");
                    }
                    else if ((byte)(buffer[0] & 0x0F) == 0x01/*STANDBY*/)
                    {
                        LOGGER.log(Level.FINE, "System status is STANDBY.");
                        continueChecking = false;
                    }
                    else if ((byte)(buffer[0] & 0x0F) == 0x02/*FATAL_ERROR*/)
                    {
                        LOGGER.log(Level.FINE, "System status is FATAL_ERROR.");
                        // This exception is not a UsbException, so it is not caught below and
                        // reaches the caller.
                        throw new DfuxException(DfuxError.GENERAL_ERROR, "System status is FATAL_ERROR");
                    }
                    else if ((byte)(buffer[0] & 0x0F) == 0x03/*OPERATIONAL*/)
                    {
                        LOGGER.log(Level.FINE, "System status is OPERATIONAL.");
                        continueChecking = false;
                    }
                    else
                    {
                        LOGGER.log(Level.FINE, "System status is UNKNOWN.");
                    }

                    try
                    {
                        final int milliSeconds = 5000;
                        // The 5 second sleep also follows the poll that ended the wait, so even a
                        // device that is ready at once costs 5 seconds.
                        Thread.sleep(milliSeconds);
                    }
                    catch (InterruptedException ie)
                    {
                        // stop checking when interrupted
                        continueChecking = false;
                    }
                }
            }
            else
            {
                // With no matching device only a warning is logged and the method returns
                // normally.
                EUSBAddress address = EUSBAddress.lookup(vendorId, productId);
                String addressString;
                if (address != EUSBAddress.UNKNOWN)
                {
                    addressString = address.name();
                }
                else
                {
                    addressString = "0x" + DfuxUtil.toHexString(productId) + ",0x" + DfuxUtil.toHexString(vendorId);
                }

                LOGGER.log(Level.WARNING, "Cannot access device " + addressString + " after download!!!");
            }

        }
        catch (UsbException ue)
        {
            // USB failures are logged and swallowed, so a normal return does not tell the caller
            // whether standby was reached, the deadline passed or the device was missing.
            LOGGER.log(Level.SEVERE, "Check system status failed after download. Continue anyway...", ue);
        }

        LOGGER.log(Level.FINEST, "returns");
    }

    /**
     * Check to load
     * 
     * @param loaderCtl
     * @param cmpResult
     * @return true if file has to be loaded
     */
    private boolean checkToLoad(final DfuxLoaderCtl loaderCtl, final int cmpResult)
    {
        // ALWAYS loads every file; CURRENT loads only on comparison results 1 or 3; UNEQUAL loads
        // on any nonzero result. Example: a result of 2 loads under UNEQUAL but not under CURRENT,
        // and every other combination returns false.
        if (loaderCtl == DfuxLoaderCtl.ALWAYS)
        {
            return true;
        }
        if ((loaderCtl == DfuxLoaderCtl.CURRENT) && (cmpResult == 1))
        {
            return true;
        }
        if ((loaderCtl == DfuxLoaderCtl.CURRENT) && (cmpResult == 3))
        {
            return true;
        }
        if (loaderCtl == DfuxLoaderCtl.UNEQUAL && cmpResult != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Download a file with predetermined size to the device (All communication with device is done here).
     */
    private void downloadFile(final FirmwareFile fwFile) throws DfuxException
    {
        final String methodName = "downloadFile";
        LOGGER.entering(Dfux.class.getName(), methodName, "filename=" + fwFile.getFilename());

        try
        {
            // The descriptor's transfer size sets both the block size sent per DNLOAD request and
            // the size of the read buffer.
            int transferSize = this.dfuxDevice.getDfuFuncDescriptor().getTransferSize();
            int bufferSize = transferSize;
            DfuxStatus dfuxStatus = this.dfuxDevice.requestGetStatus();
            // Refuses only when the state is not DFU_IDLE and the status is 0; a non-idle state
            // with a nonzero status passes this check.
            if ((dfuxStatus.bState() != DfuxConst.DFU_IDLE) &&
                            (dfuxStatus.bStatus() == 0))
            {
                throw new DfuxException(DfuxError.DEVICE_NOT_READY_FOR_DOWNLOAD);
            }

            long waitTime = dfuxStatus.bwPollTimeout();
            // Example: 1000 payload bytes with a transfer size of 256 give 3 full pieces and a
            // remainder of 232, so 4 requests are sent, the last carrying 232 bytes.
            int numberOfPieces = (int)(fwFile.getStartPosSuffix() / transferSize);
            int lastPacketSize = (int)(fwFile.getStartPosSuffix() % transferSize);

            LOGGER.log(Level.FINE, "numberOfPieces: " + numberOfPieces + " lastPacketSize: " + lastPacketSize);

            byte[] data = new byte[transferSize];

            // Reading restarts at offset 0 because checkSuffix read from the file after it was
            // opened.
            fwFile.seek(0);
            int i = 0;
            if (lastPacketSize != 0)
            {
                numberOfPieces++;
            }

            this.dfuxListener.beginNextFile(fwFile.getFilename(), fwFile.getStartPosSuffix());

            while (i < numberOfPieces)
            {
                if (i == (numberOfPieces - 1) && (lastPacketSize != 0))
                {
                    bufferSize = lastPacketSize;
                }
                // read fills the whole buffer, but only the first bufferSize bytes are passed on,
                // so on the last block no bytes beyond the payload are sent.
                fwFile.read(data);
                // The block index is cast to short, which becomes negative beyond 32767 blocks.
                this.dfuxDevice.requestDnload(data, bufferSize, (short)i);
                this.dfuxListener.progressEvent(bufferSize);
                // Waits the poll timeout reported by the previous status before asking again.
                if (waitTime > 0)
                    Thread.sleep(waitTime);

                int busyCount = 0;

                do
                {
                    dfuxStatus = this.dfuxDevice.requestGetStatus();
                    LOGGER.log(Level.FINE, "loop: " + i + " dfuxStatus.bState: " + dfuxStatus.bState());
                    // DFU_DNLOAD_IDLE means the block was accepted; its poll timeout becomes the
                    // wait after the next block.
                    if (dfuxStatus.bState() == DfuxConst.DFU_DNLOAD_IDLE)
                    {
                        waitTime = dfuxStatus.bwPollTimeout();
                        Thread.sleep(waitTime);
                        break;
                    }
                    else if (dfuxStatus.bState() == DfuxConst.DFU_ERROR)
                    {
                        // DFU_ERROR is always thrown; if the status is 0, the error is reported as
                        // unknown because the status carries no error code.
                        if (dfuxStatus.bStatus() == 0)
                        {
                            // Status is OK but state is DFU_ERROR !!!!
                            throw new DfuxException(DfuxError.STATUS_ERR_UNKNOWN);
                        }

                        throw DfuxException.toDfuxException(dfuxStatus);
                    }
                    else if (dfuxStatus.bState() == DfuxConst.DFU_DN_BUSY)
                    {
                        this.dfuxListener.eraseEvent(true);
                        // Example: a 20 ms poll timeout with the default factor of 2.0 gives a 40
                        // ms sleep; the listener is told an erase is running for its duration.
                        Thread.sleep((long)Math.round(dfuxStatus.bwPollTimeout() * this.factorBwPollTimeout));
                        this.dfuxListener.eraseEvent(false);
                        busyCount++;
                    }
                    // With the default factor the limit is 100, so the 101st busy reply throws.
                    // Only busy replies increase the count.
                    if (busyCount > (DfuxConst.BUSY_COUNT * (2.0 * (2.0 / this.factorBwPollTimeout))))
                    {
                        throw new DfuxException(DfuxError.DEVICE_IS_PERMANENT_BUSY);
                    }
                }
                while (true);
                i++;
            }

            try
            {
                // A zero-length DNLOAD after the last block ends the download phase in the USB DFU
                // standard; its failure is tolerated.
                this.dfuxDevice.requestDnload(null, 0, (short)i);
            }
            catch (DfuxException dfue)
            {
                // a failing zero length download is tolerated
            }

            // After the end of the data, any nonzero status is thrown before manifestation is
            // checked.
            dfuxStatus = this.dfuxDevice.requestGetStatus();
            if (dfuxStatus.bStatus() != 0)
            {
                throw DfuxException.toDfuxException(dfuxStatus);
            }

            int pollTimeout = dfuxStatus.bwPollTimeout();
            Thread.sleep(pollTimeout);

            // Bit 2 of bmAttributes is the manifestation-tolerant bit in the USB DFU standard; a
            // device without it returns here after one poll-timeout sleep.
            if ((this.dfuxDevice.getDfuFuncDescriptor().getBmAttributes() & 0x04) == 0)
            {
                // exits here if device is NOT manifestation tolerant
                return;
            }

            // else
            // check status MANIFEST_TOLERANT !

            int busyCount = 0;

            do
            {
                dfuxStatus = this.dfuxDevice.requestGetStatus();
                if (dfuxStatus.bStatus() != 0)
                {
                    throw DfuxException.toDfuxException(dfuxStatus);
                }
                // DFU_IDLE means manifestation is complete.
                if (dfuxStatus.bState() == DfuxConst.DFU_IDLE)
                {
                    LOGGER.exiting(Dfux.class.getName(), methodName);
                    // exits here if device IS manifestation tolerant
                    return;
                }
                if (dfuxStatus.bState() == DfuxConst.DFU_MANIFEST)
                {
                    // between this status and the next one is a synchronization,
                    // if we get the next one too fast here, we get a DFU_SYNC
                    // error!
                    // bwPollTimeout() should not be changed here.
                    this.dfuxListener.eraseEvent(true);
                    // Sleeping twice the poll timeout while in manifestation avoids polling again
                    // before the device has moved to its next state, which would cause a sync
                    // error.
                    Thread.sleep(dfuxStatus.bwPollTimeout() * 2);
                    this.dfuxListener.eraseEvent(false);

                    busyCount++;
                }
                // State 100 is a vendor extension meaning the device needs a reset; download does
                // that reset after this file.
                if (dfuxStatus.bState() == DfuxConst.DFUX_MANIFEST_WAIT_RESET)
                {
                    // the device is reset after this file
                    this.fWaitReset = true;

                    LOGGER.exiting(Dfux.class.getName(), methodName);
                    Thread.sleep(dfuxStatus.bwPollTimeout());

                    // exits here if device WILL PROBABLY be
                    // IDLE AFTER RESET
                    return;
                }
            }
            while (busyCount <= 100);
            // Reached after 101 DFU_MANIFEST replies; states other than DFU_MANIFEST are polled
            // again without being counted.
            throw new DfuxException(DfuxError.DEVICE_IS_PERMANENT_BUSY);
        }
        catch (final InterruptedException e)
        {
            // An interrupted sleep anywhere in the transfer is converted into a DfuxException.
            throw DfuxException.toDfuxException(e);
        }
    }

    /**
     * @return a String[] with all firmwareFiles currently installed on the device.
     * @throws DfuxException,
     *             if the firmwareVersion could not be read or the device could not be opened.
     */
    public String[] getFirmwareVersion() throws DfuxException
    {
        // Same open, leave DFU mode and read sequence as the start of download; the device is left
        // open afterwards.
        if (!this.dfuxDevice.isOpen())
        {
            this.dfuxDevice.open();
        }
        if (this.dfuxDevice.isDFUMode())
        {
            this.dfuxDevice.reset();
        }
        this.dfuxDevice.readFirmwareVersions();

        return this.dfuxDevice.getFirmwareVersion();
    }

    /**
     * Adds a {@link IDfuxListener} to the handler.
     */
    public void addListener(final IDfuxListener newListener)
    {
        // Listeners share the handler through which download and downloadFile report progress and
        // erase events.
        this.dfuxListener.addDfuxListener(newListener);
    }

    /**
     * Removes a {@link IDfuxListener} from the handler.
     */
    public void removeListener(final IDfuxListener newListener)
    {
        this.dfuxListener.removeDfuxListener(newListener);
    }

    /**
     * Adds a {@link IDownloadListener} to the handler.
     */
    public void addFileDownloadListener(final IDownloadListener listener)
    {
        // File-download listeners are kept in the same handler as the DFUX listeners.
        this.dfuxListener.addFileDownloadListener(listener);
    }

    /**
     * Removes a {@link IDownloadListener} from the handler.
     */
    public void removeFileDownloadListener(final IDownloadListener listener)
    {
        this.dfuxListener.removeFileDownloadListener(listener);
    }
}
