package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddHardwareErrorException;
import com.alvozo.jdd.exceptions.JddIllegalException;
import com.alvozo.jdd.exceptions.JddIoException;

import java.io.File;
import java.util.List;

/**
 * Interface to be implemented by all firmware loaders.
 */
public interface IFirmwareLoader {
	/**
	 * Loads (a) given firmware file(s) to the applicable device.
	 * @param files the firmware files to load
	 * @param downloadListener receives the download progress
	 */
	void load(final List<File> files, IDownloadListener downloadListener) throws JddIoException, JddIllegalException, JddHardwareErrorException;

}
