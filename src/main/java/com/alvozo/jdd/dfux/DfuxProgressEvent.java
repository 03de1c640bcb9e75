package com.alvozo.jdd.dfux;

/**
 * DfuxProgressEvent is fired from <code>DfuxTool</code> to report progress status through <code>IDfuxListeners</code>.
 */
public class DfuxProgressEvent {
    private final int value;

    /**
     * @param value
     * 		percent of data finished
     */
    public DfuxProgressEvent(final int value) {
        // As created by DfuxListenerHandler the value lies in 1..100 and rises within one
        // download.
        this.value = value;
    }

    /**
     * @return percent of data finished
     */
    public int getValue() {
        return value;
    }
}
