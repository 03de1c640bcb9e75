package com.alvozo.jdd.util.inifile;

import java.io.IOException;

/**
 * An exception to be thrown by the IniParser if the syntax of the inspected file isn't valid.
 */
public class InvalidIniSyntaxException extends IOException
{
    private static final long serialVersionUID = 8847681002117360746L;

    /**
     * Creates a new InvalidIniSyntaxException with the given message.
     * 
     * @param msg
     *            the message for the exception
     */
    public InvalidIniSyntaxException(String msg)
    {
        super(msg);
    }

    /**
     * Creates a new InvalidIniSyntaxException with the given cause.
     * 
     * @param cause
     *            the cause for the exception
     */
    public InvalidIniSyntaxException(Throwable cause)
    {
        // No message is passed to the superclass, so getMessage returns null and the detail is
        // reachable only through getCause.
        initCause(cause);
    }
}
