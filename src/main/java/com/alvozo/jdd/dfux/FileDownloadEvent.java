package com.alvozo.jdd.dfux;

import java.util.EventObject;

/**
 * Download event fired by DfuxTool.
 */
public class FileDownloadEvent extends EventObject {
    /**
     * A fixed value keeps the serialized form stable when the class changes.
     */
    private static final long serialVersionUID = 201002191812L;

    private final String fileName;

    private final long fileSize;

    private final long transferredFromFile;

    private final long totalNumberOfBytes;

    private final long totalTransferred;

    /**
     * True from a busy eraseEvent until the next eraseEvent clears it; all events created in
     * between carry it.
     */
    private final boolean waiting;

    /**
     * filename is set when a the DfuxTool begin transferring a new file.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * filesize is set when the DfuxTool begin transferring a new file.
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Number of bytes transferred from this file.
     */
    public long getTransferredFromFile() {
        return transferredFromFile;
    }

    /**
     * Total number of bytes to transfer for all files.
     */
    public long getTotalNumberOfBytes() {
        return totalNumberOfBytes;
    }

    /**
     * Total number of bytes transferred while the complete download.
     */
    public long getTotalTransferred() {
        return totalTransferred;
    }

    /**
     * Flag whether the device is doing some action indicated by a busy(x) response to DFUX_GET_STATUS.
     */
    public boolean isWaiting() {
        return waiting;
    }

    /**
     * Every field is final, so an event keeps the counters as they stood when it was built, even
     * after the handler moves on and the event is delivered on another thread.
     */
    public FileDownloadEvent(
            final Object source,
            final String fileName,
            final long fileSize,
            final long transferredFromFile,
            final long totalNumberOfBytes,
            final long totalTransferred,
            final boolean waiting) {
        super(source);
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.transferredFromFile = transferredFromFile;
        // When DfuxListenerHandler builds the event, this is 1 for a download announced with size
        // 0.
        this.totalNumberOfBytes = totalNumberOfBytes;
        this.totalTransferred = totalTransferred;
        this.waiting = waiting;
    }

    @Override
    public String toString() {
        final String TAB = "    ";
        String retValue = "";
        retValue =
                "FileDownloadEvent ( " +
                        super.toString() + TAB +
                        "fileName = " + this.fileName + TAB +
                        "fileSize = " + this.fileSize + TAB +
                        "transferredFromFile = " + this.transferredFromFile + TAB +
                        "totalNumberOfBytes = " + this.totalNumberOfBytes + TAB +
                        "totalTransferred = " + this.totalTransferred + TAB +
                        "waiting = " + this.waiting + TAB +
                        " )";
        return retValue;
    }
}
