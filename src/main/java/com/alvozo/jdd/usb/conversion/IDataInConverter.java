package com.alvozo.jdd.usb.conversion;

import java.io.IOException;

/**
 * Interface to encapsulate the data conversion from the device data.
 */
public interface IDataInConverter {
    /**
     * Extra bytes that USBConvertedInputStream adds to its raw read buffer beyond the caller's
     * array length. The argument is the number of bytes requested for this read.
     */
    int getOverheadForDataInConversion(int inputBufferLength);

    /**
     * Performs the conversion of the data.
     * 
     * {@link USBConvertedInputStream} calls this method once per read with the
     * raw data read from the device.
     * 
     * @param input
     *            Read operation destination buffer
     * @param inputOffset
     * @param inputLength
     * @param output
     * @param outputOffset
     * @return the number of valid bytes written into the output buffer
     * @throws IOException
     */
    int convertReadData(byte[] input, int inputOffset, int inputLength,
            byte[] output, int outputOffset) throws IOException;
}
