package com.alvozo.jdd.util.inifile;

/**
 * Possible options for redefined options.
 */
public enum ERedefinedOption
{
    /** don't use the new value */
    IGNORE,

    /** don't allow redefinition (default) */
    DENY,

    /** replace the older with the new value */
    REPLACE
}
