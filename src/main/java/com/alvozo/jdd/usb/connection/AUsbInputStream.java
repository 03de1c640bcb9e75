package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.usb.ALogDataFormatter;
import com.alvozo.jdd.usb.conversion.IDataInConverter;

import java.io.InputStream;

/**
 * Abstract superclass to implement {@link InputStream} interface in child
 * classes.
 * 
 */
public abstract class AUsbInputStream extends InputStream {

	/**
	 * Sets the log formatter to activate user defined logging for data flow.
	 * 
	 * @param logDataFormatter
	 *            instance of {@link ALogDataFormatter}
	 */
	public abstract void setLogDataFormatter(ALogDataFormatter logDataFormatter);

	/**
	 * Sets the converter for incoming data.
	 * 
	 * @param dataInConverter
	 *            instance of {@link IDataInConverter}
	 */
	public abstract void setDataInConverter(IDataInConverter dataInConverter);

}
