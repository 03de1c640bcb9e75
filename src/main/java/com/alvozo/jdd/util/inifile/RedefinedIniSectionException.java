package com.alvozo.jdd.util.inifile;

/**
 * Eine RedefinedIniSectionException wird geworfen, wenn ein Abschnitt redefined wird und ein StoringIniHandler mit der
 * Option DENY die Redefinition verhindern will.
 * 
 * @see StoringIniHandler
 */
public class RedefinedIniSectionException extends RuntimeException
{
    /**
     * Unchecked, so it can leave startSection, whose signature declares no checked exceptions.
     */
    private static final long serialVersionUID = 3340691603539200701L;

    /**
     * Erzeugt neue RedefinedIniSectionException.
     * 
     * @param msg
     *            the message of the exception
     */
    public RedefinedIniSectionException(String msg)
    {
        super(msg);
    }
}
