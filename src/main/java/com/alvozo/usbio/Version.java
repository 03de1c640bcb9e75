package com.alvozo.usbio;

/**
 * A version consists of a major, minor and subversion number and a debug flag.
 */
public class Version
{
    /**
     * The fields are protected, so subclasses can change them after construction.
     */
    protected int mVersionMj;
    protected int mVersionMn;
    protected int mVersionSub;
    protected boolean mVersionDebug;

    /**
     * Values are stored as given, with no range or sign check.
     */
    public Version(int majorVersion, int minorVersion, int subVersion, boolean debug)
    {
        mVersionMj = majorVersion;
        mVersionMn = minorVersion;
        mVersionSub = subVersion;
        mVersionDebug = debug;
    }

    /**
     * Gives back the major number of the version
     */
    public int getMajor() { return mVersionMj; }

    /**
     * Gives back the minor number of the version
     */
    public int getMinor() { return mVersionMn; }

    /**
     * Gives back the sub number of the version
     */
    public int getSub() { return mVersionSub; }

    /**
     * Checks if a debug version is running
     *
     * @return true if a debug version is running
     */
    public boolean isDebug() { return mVersionDebug; }
}
