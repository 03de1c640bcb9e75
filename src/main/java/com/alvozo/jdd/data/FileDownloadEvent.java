/*
 * Immutable snapshot of software-download progress: the current file's name, size and bytes taken
 * from it, plus the overall byte total, the overall transferred count and a waiting flag. The
 * constructor sets all values once, the getters read them back, and toString renders them for
 * logging.
 */
package com.alvozo.jdd.data;

import java.util.EventObject;

/**
 * This encapsulates the events that may occur during the software download.
 * 
 *
 */
public class FileDownloadEvent extends EventObject {

	/**
	 * EventObject is Serializable, so changing this value stops older serialized events from
	 * deserializing.
	 */
	private static final long serialVersionUID = 201002191812L;

	private final String fileName;
	private final long fileSize;
	private final long transferredFromFile;
	private final long totalNumberOfBytes;
	private final long totalTransferred;
	private final boolean waiting;
	
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}


	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}


	/**
	 * @return the transferredFromFile
	 */
	public long getTransferredFromFile() {
		return transferredFromFile;
	}


	/**
	 * @return the totalNumberOfBytes
	 */
	public long getTotalNumberOfBytes() {
		return totalNumberOfBytes;
	}


	/**
	 * @return the totalTransferred
	 */
	public long getTotalTransferred() {
		return totalTransferred;
	}


	/**
	 * @return the waiting
	 */
	public boolean isWaiting() {
		return waiting;
	}


	/**
	 * EventObject rejects a null source with IllegalArgumentException. The counters are stored
	 * unchecked, so a caller may pass transferredFromFile larger than fileSize.
	 */
	public FileDownloadEvent(	Object source,
			String fileName, 
			long fileSize, 
			long transferredFromFile,
			long totalNumberOfBytes, 
			long totalTransferred,
			boolean waiting) {
		super(source);		
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.transferredFromFile = transferredFromFile; 
		this.totalNumberOfBytes = totalNumberOfBytes;
		this.totalTransferred = totalTransferred;
		this.waiting = waiting;
	}


	@Override
	public String toString() {
	    String TAB = "    ";
	    
	    String retValue = "";
	    
	    // super.toString() contributes EventObject's class name and source.
	    retValue = "FileDownloadEvent ( "
	        + super.toString() + TAB
	        + "fileName = " + this.fileName + TAB
	        + "fileSize = " + this.fileSize + TAB
	        + "transferredFromFile = " + this.transferredFromFile + TAB
	        + "totalNumberOfBytes = " + this.totalNumberOfBytes + TAB
	        + "totalTransferred = " + this.totalTransferred + TAB
	        + "waiting = " + this.waiting + TAB
	        + " )";
	
	    return retValue;
	}

}
