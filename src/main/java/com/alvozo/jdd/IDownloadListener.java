package com.alvozo.jdd;

import com.alvozo.jdd.data.FileDownloadEvent;

import java.util.EventListener;

/**
 * Passed to IFirmwareLoader.load to receive progress events of a firmware download.
 */
public interface IDownloadListener extends EventListener {
	/**
	 * This event is fired to report the progress of a download.
	 * @param fdevent  The object which passes the event object information 
	 */
	void downloadProgress(final FileDownloadEvent fdevent);
	
}
