package com.alvozo.jdd.dfux;

/**
 * Handling of <code>DfuxLoaderCtl</code> tag.
 */
public enum DfuxLoaderCtl {
    /**
     * The four constants are the only handling modes this enum allows for the tag.
     */
    CURRENT,
    ALWAYS,
    UNEQUAL,
    OFF
}
