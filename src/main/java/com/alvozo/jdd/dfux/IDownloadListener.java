package com.alvozo.jdd.dfux;

import java.util.EventListener;

/**
 * Interface of a class that wants to be informed of download progress
 */
public interface IDownloadListener extends EventListener {
	/**
	 * A progress event occurred.
	 * @param event A {@link FileDownloadEvent} describing the progress event
	 */
	public void downloadProgress(FileDownloadEvent event);
}
