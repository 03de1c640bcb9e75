package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.usb.ALogDataFormatter;
import com.alvozo.jdd.usb.conversion.IDataOutConverter;

import java.io.OutputStream;

/**
 * Abstract superclass to implement {@link OutputStream} interface in child
 * classes.
 * 
 */
public abstract class AUsbOutputStream extends OutputStream {

    /**
     * Sets the log formatter to activate user defined logging for data flow.
     * 
     * @param logDataFormatter
     *            instance of {@link ALogDataFormatter}
     */
    public abstract void setLogDataFormatter(ALogDataFormatter logDataFormatter);

    /**
     * Sets the converter for outgoing data. Please see {@link IDataOutConverter} for more details.
     *
     * @param dataOutConverter
     *            instance of {@link IDataOutConverter}
     */
    public abstract void setDataOutConverter(IDataOutConverter dataOutConverter);

}
