/*
 * Wraps a native library so that every load variant and unload is logged to a per-origin
 * java.util.logging logger, and loading can be switched off for the whole JVM. Each load overload
 * either logs a warning and skips the superclass call when the suppress flag is set, or logs
 * before and after delegating to it. unload logs, delegates, and absorbs any Throwable from the
 * superclass.
 */
package com.alvozo.jdd.jniwrapper;

import com.jniwrapper.Library;
import com.jniwrapper.LibraryLoader;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides information about loading and unloading of the a library.
 */
public class UnloadableLibrary extends Library
{

    /**
     * Read once when the class initializes. Only the value "true", in any letter case, of the
     * suppressDllLoading system property turns suppression on; an absent or any other value gives
     * false, and setting the property later has no effect.
     */
    protected static final boolean SUPPRESS_DLL_LOADING = Boolean.parseBoolean(System.getProperty("suppressDllLoading", "false"));

    protected final Logger logger;
    protected final String libraryName;

    public UnloadableLibrary(String libraryName, String logOrigin) {
        super(libraryName);
        this.libraryName = libraryName;
        // The logger name includes logOrigin; for example "xyz" gives
        // "com.alvozo.jdd.xyz.jniwrapper.UnloadableLibrary".
        logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + ".jniwrapper.UnloadableLibrary");
    }

    /**
     * Same as the other constructor, but also passes the calling convention byte to the
     * superclass; the logger name is built the same way.
     */
    public UnloadableLibrary(String libraryName, String logOrigin, byte callingConvention) {
        super(libraryName, callingConvention);
        logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + ".jniwrapper.UnloadableLibrary");
        this.libraryName = libraryName;
    }

    /**
     * Unloads the library (try to catch Throwable from super.unload()).
     */
    @Override
    public void unload()
    {
        logger.log(Level.INFO, "unloading library " + libraryName);
        try
        {
            // Any Throwable, Errors included, is caught below and only logged, so the caller gets
            // no signal that unloading failed.
            super.unload();
        }
        catch (Throwable t)
        {
            logger.log(Level.SEVERE, "Failed to unload library " + libraryName);
        }
    }

    /**
     * Loads the library unless loading is suppressed by configuration. Depending on the configuration some messages are printed to the log file.
     */
    @Override
    public void load() {
        if (SUPPRESS_DLL_LOADING) {
            logger.log(Level.WARNING, "suppressing load library " + libraryName);
        } else {
            logger.log(Level.INFO, "loading library " + libraryName);
            // If the superclass load throws, the exception propagates and the finished message is
            // not logged.
            super.load();
            logger.log(Level.INFO, "finished loading library " + libraryName);
        }
    }

    @Override
    public void load(File directory) {
        // The directory is dereferenced in both branches, so a null directory throws
        // NullPointerException even when loading is suppressed.
        if (SUPPRESS_DLL_LOADING) {
            logger.log(Level.WARNING, "suppressing load library " + libraryName + " from " + directory.getAbsolutePath());
        } else {
            logger.log(Level.INFO, "loading library " + libraryName + " from " + directory.getAbsolutePath());
            super.load(directory);
            logger.log(Level.INFO, "finished loading library " + libraryName + " from " + directory.getAbsolutePath());
        }
    }

    @Override
    public void load(LibraryLoader libraryLoader) {
        if (SUPPRESS_DLL_LOADING) {
            logger.log(Level.WARNING, "suppressing load library " + libraryName + " with loader " + libraryLoader);
        } else {
            logger.log(Level.INFO, "loading library " + libraryName + " with loader " + libraryLoader);
            super.load(libraryLoader);
            logger.log(Level.INFO, "finished loading library " + libraryName + " with loader " + libraryLoader);
        }
    }

    @Override
    public void load(ClassLoader classLoader) {
        if (SUPPRESS_DLL_LOADING) {
            logger.log(Level.WARNING, "suppressing load library " + libraryName + " with classLoader " + classLoader);
        } else {
            logger.log(Level.INFO, "loading library " + libraryName + " with classLoader " + classLoader);
            super.load(classLoader);
            logger.log(Level.INFO, "finished loading library " + libraryName + " with classLoader " + classLoader);
        }
    }

}
