package com.alvozo.jdd.usb.conversion;

import java.io.IOException;

/**
 * Interface to encapsulate data conversion to the device format.
 */
public interface IDataOutConverter {
    /**
     * Extra bytes that USBConvertedOutputStream adds to its device buffer beyond the caller's
     * array length. The argument is the number of bytes to convert.
     */
    int getOverheadForDataOutConversion(int inputBufferLength);

    /**
     * Performs the conversion of the data.
     * 
     * @param input
     *            application request buffer
     * @param inputOffset
     * @param inputLength
     *            size of the data to convert
     * @param output
     *            device write buffer
     * @param outputOffset
     * @return number of bytes valid in the <b>output</b> buffer which needs
     *         writing.
     * @throws IOException
     */
    int convertWriteData(byte[] input, int inputOffset, int inputLength,
            byte[] output, int outputOffset) throws IOException;
}
