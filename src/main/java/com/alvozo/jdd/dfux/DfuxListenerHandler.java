/*
 * Turns raw download progress from the caller into two kinds of notifications: progress and erase
 * events go synchronously to IDfuxListeners on the calling thread, and FileDownloadEvent snapshots
 * go to a background EventThread for IDownloadListeners. beginDownload resets the counters and
 * starts that thread, beginNextFile, progressEvent and eraseEvent update the shared counters and
 * fire, and finishDownload stops the thread. File events are only fired between those two calls.
 * The event thread keeps a single pending slot, so a fast producer replaces undelivered snapshots
 * instead of queueing them. Each listener list is guarded by its own monitor.
 */
package com.alvozo.jdd.dfux;

import com.alvozo.jdd.IDownloadListener;
import com.alvozo.jdd.data.FileDownloadEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class DfuxListenerHandler {
    /**
     * Time to wait for the event thread to end.
     */
    private static final int FINISH_DOWNLAD_TIMEOUT = 500;

    private final Logger logger;
    private final List<IDfuxListener> listener = new ArrayList<IDfuxListener>();
    private final List<IDownloadListener> dwnlListeners = new ArrayList<IDownloadListener>(5);
    private String currentFilename;
    private long currentFilesize;
    private long currentFileTransferred;
    /**
     * Never zero after beginDownload, because progressEvent divides by it.
     */
    private long sumBytesToDownload;
    private long sumBytesDownloaded;
    private boolean waiting;
    /**
     * Last percentage reported to IDfuxListeners, kept between 0 and 100, so a progress event is
     * sent only when the percentage rises.
     */
    private int progressCounter;
    /**
     * Thread to fire download events in ordered and asynchronous fashion.
     **/
    private EventThread eventThread = null;

    DfuxListenerHandler(final Logger logger) {
        this.logger = logger;
    }

    void beginDownload(final long totalSize) {
        // A total of 0 becomes 1 to keep the percentage division defined; then any downloaded byte
        // gives at least 100%, which the cap in progressEvent limits to 100.
        this.sumBytesToDownload = totalSize == 0 ? 1 : totalSize;
        this.currentFilename = "";
        this.currentFilesize = 0;
        this.currentFileTransferred = 0;
        this.sumBytesDownloaded = 0;
        this.waiting = false;
        this.progressCounter = 0;
        // A fresh thread for each download, since a terminated Java thread cannot be started
        // again.
        eventThread = new EventThread();
        eventThread.start();
    }

    void finishDownload() {
        // Must follow beginDownload, as eventThread is used without a null check. An event still
        // pending at terminate is delivered before the thread ends, because getNextEvent hands out
        // nextEvent even after active turns false.
        eventThread.terminate();
        try {
            // Waits at most FINISH_DOWNLAD_TIMEOUT ms; an interrupt only cuts the wait short and
            // is not re-raised.
            eventThread.join(FINISH_DOWNLAD_TIMEOUT);
        } catch (final InterruptedException ex) {
            // IGNORE
        }
        eventThread = null;
    }

    void beginNextFile(final String fileName, final long size) {
        this.currentFilename = fileName;
        this.currentFilesize = size;
        this.currentFileTransferred = 0;
        logger.fine("download progress: begin file '" + fileName + "' of size " + size);
        // With no download listeners, or outside beginDownload and finishDownload, no snapshot is
        // built.
        if (haveDownloadListener() && eventThread != null) {
            final FileDownloadEvent fde = new FileDownloadEvent(this, currentFilename, currentFilesize,
                currentFileTransferred, sumBytesToDownload, sumBytesDownloaded, waiting);
            eventThread.fireEvent(fde);
        }
    }

    void progressEvent(final int length) {
        this.currentFileTransferred += length;
        this.sumBytesDownloaded += length;
        final long maxPercentLong = 100;
        final int maxPercentInt = 100;
        // Example: 150 of 2000 bytes gives 150*100/2000 = 7; a further 10-byte chunk gives
        // 160*100/2000 = 8, which exceeds progressCounter 7 and fires an event. The product is
        // computed in long, so large totals do not overflow.
        final int actProcent = (int) ((sumBytesDownloaded * maxPercentLong) / sumBytesToDownload);
        // The cap at 100 covers more bytes arriving than the total given to beginDownload.
        if (Math.min(actProcent, maxPercentInt) > progressCounter) {
            progressCounter = Math.min(actProcent, maxPercentInt);
            if (haveDfuxListener()) {
                final DfuxProgressEvent event = new DfuxProgressEvent(progressCounter);
                // Listeners run synchronously on the thread calling progressEvent, in registration
                // order.
                for (final IDfuxListener aListener : copyDfuxListeners()) {
                    aListener.progressEventOccurred(event);
                }
            }
            logger.log(Level.FINE, "download progress: " + progressCounter + "% of download finished");
        }
        // A file snapshot goes out on every call, not only when the percentage changes; the event
        // thread may drop superseded ones.
        if (haveDownloadListener() && eventThread != null) {
            final FileDownloadEvent fde = new FileDownloadEvent(this, currentFilename, currentFilesize,
                currentFileTransferred, sumBytesToDownload, sumBytesDownloaded, waiting);
            eventThread.fireEvent(fde);
        }
    }

    void eraseEvent(final boolean state) {
        // Stored before firing, so this snapshot and all later ones carry the flag until the next
        // eraseEvent.
        this.waiting = state;
        if (haveDfuxListener()) {
            final DfuxEraseEvent event = new DfuxEraseEvent(state);
            for (final IDfuxListener aListener : copyDfuxListeners()) {
                aListener.eraseEventOccurred(event);
            }
            logger.log(Level.FINE, "eraseEvent() busy while download");
        }
        if (haveDownloadListener() && eventThread != null) {
            final FileDownloadEvent fde = new FileDownloadEvent(this, currentFilename, currentFilesize,
                currentFileTransferred, sumBytesToDownload, sumBytesDownloaded, waiting);
            eventThread.fireEvent(fde);
        }
    }

    /**
     * Duplicates are ignored, so a listener added twice is still called once and a single remove
     * drops it.
     */
    void addDfuxListener(IDfuxListener newListener) {
        synchronized (listener) {
            if (!listener.contains(newListener)) {
                listener.add(newListener);
            }
        }
    }

    void removeDfuxListener(IDfuxListener newListener) {
        synchronized (listener) {
            listener.remove(newListener);
        }
    }

    private boolean haveDfuxListener() {
        synchronized (listener) {
            return !listener.isEmpty();
        }
    }

    /** Copied under the lock, so a listener can add or remove listeners during its callback. */
    private List<IDfuxListener> copyDfuxListeners() {
        synchronized (listener) {
            return new ArrayList<IDfuxListener>(listener);
        }
    }

    void addFileDownloadListener(final IDownloadListener l) {
        synchronized (dwnlListeners) {
            if (!dwnlListeners.contains(l)) {
                dwnlListeners.add(l);
            }
        }
    }

    void removeFileDownloadListener(final IDownloadListener l) {
        synchronized (dwnlListeners) {
            dwnlListeners.remove(l);
        }
    }

    private boolean haveDownloadListener() {
        synchronized (dwnlListeners) {
            return !dwnlListeners.isEmpty();
        }
    }

    /**
     * Thread to fire download events in ordered and asynchronous fashion.
     */
    private final class EventThread extends Thread {

        /**
         * Single pending slot: a newer event overwrites one that run has not yet taken.
         */
        private FileDownloadEvent nextEvent = null;
        private final List<IDownloadListener> clonedList = new ArrayList<IDownloadListener>(5);
        private boolean active;
        private int totalFileEvents;
        private int droppedFileEvents;

        private EventThread() {
            super("DfuxEventThread");
            // Daemon, so a thread left running after a timed-out join does not keep the JVM alive.
            setDaemon(true);
            this.active = true;
            this.totalFileEvents = 0;
            this.droppedFileEvents = 0;
        }

        private void terminate() {
            synchronized (this) {
                active = false;
                notifyAll();
            }
        }

        private void fireEvent(final FileDownloadEvent event) {
            synchronized (this) {
                // Example: three events fired while a listener is busy give totalFileEvents 3 and
                // droppedFileEvents 2, and only the third is delivered.
                totalFileEvents++;
                if (nextEvent != null) {
                    droppedFileEvents++;
                }
                nextEvent = event;
                notifyAll();
            }
        }

        private FileDownloadEvent getNextEvent() {
            final FileDownloadEvent event;
            synchronized (this) {
                // The loop absorbs spurious wakeups and ignored interrupts and exits once an event
                // is pending or terminate was called. A null result, possible only after terminate
                // with nothing pending, ends run.
                while (active && nextEvent == null) {
                    try {
                        wait();
                    } catch (final InterruptedException ex) {
                        // IGNORE
                    }
                }
                event = nextEvent;
                nextEvent = null;
            }
            return event;
        }

        private void copyDownloadListeners() {
            synchronized (dwnlListeners) {
                clonedList.clear();
                clonedList.addAll(dwnlListeners);
            }
        }

        @Override
        public void run() {
            logger.fine("DfuxEventThread started.");
            FileDownloadEvent nextEventTmp = getNextEvent();
            while (nextEventTmp != null) {
                try {
                    // Re-copied for each event, so listeners registered in the meantime receive
                    // the next event.
                    copyDownloadListeners();
                    for (final IDownloadListener listenerTmp : clonedList) {
                        listenerTmp.downloadProgress(nextEventTmp);
                    }
                } catch (final RuntimeException e) {
                    logger.log(Level.WARNING, "Caught runtime exception from download listener.", e);
                }
                nextEventTmp = getNextEvent();
            }
            // Reads the counters under the same monitor that fireEvent updates them with.
            synchronized (this) {
                logger.fine("DfuxEventThread terminated. "
                    + "Total events: " + totalFileEvents + ", dropped events: " + droppedFileEvents);
            }
        }
    }

}
