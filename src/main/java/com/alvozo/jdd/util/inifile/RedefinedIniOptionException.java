package com.alvozo.jdd.util.inifile;

/**
 * Eine RedefinedIniOptionException wird geworfen, wenn ein Option redefined wird und ein StoringIniHandler mit der
 * Option DENY die Redefinition verhindern will.
 * 
 * @see StoringIniHandler
 */
public class RedefinedIniOptionException extends RuntimeException
{
    /**
     * Unchecked, so it can leave handleOption, whose signature declares no checked exceptions.
     */
    private static final long serialVersionUID = -3927187901373515362L;

    /**
     * Erzeugt eine neue RedefinedIniOptionException.
     * 
     * @param msg
     *            the message of the exception
     */
    public RedefinedIniOptionException(String msg)
    {
        super(msg);
    }
}
