package com.alvozo.jdd.util.inifile;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;

/**
 * A class to wrap the parsing of an ini file and storing the result to a nested HashMap.
 */
public final class IniData
{
    /**
     * This handler is never exposed, so it always keeps its default DENY policies for both
     * sections and options.
     */
    private final StoringIniHandler handler;

    private final IniParser parser;

    /**
     * Private so that instances are only created through newInstance.
     */
    private IniData()
    {
        handler = new StoringIniHandler();
        parser = IniParser.newInstance();
    }

    /**
     * Gets a new IniData object.
     * 
     * @return new IniData object
     */
    public static IniData newInstance()
    {
        return new IniData();
    }

    /**
     * Parses an ini file from an InputStream and returns the result.
     * 
     * @param inStream
     *            the file to be parsed
     * @return parsing result
     * @throws IOException
     *             thrown if reading or parsing fails
     */
    public HashMap<String, HashMap<String, String>> parse(InputStream inStream) throws IOException
    {
        parser.parse(inStream, handler);
        // Returns the handler's own map rather than a copy, so the caller and the handler share
        // the same object.
        return handler.getSections();
    }

    /**
     * Parses an ini file from a Reader and returns the result.
     * 
     * @param inReader
     *            the file to be parsed
     * @return parsing result
     * @throws IOException
     *             thrown if reading or parsing fails
     */
    public HashMap<String, HashMap<String, String>> parse(Reader inReader) throws IOException
    {
        parser.parse(inReader, handler);
        return handler.getSections();
    }

    /**
     * Parses an ini file from an URL and returns the result.
     * 
     * @param inUrl
     *            the file to be parsed
     * @return parsing result
     * @throws IOException
     *             thrown if reading or parsing fails
     */
    public HashMap<String, HashMap<String, String>> parse(URL inUrl) throws IOException
    {
        parser.parse(inUrl, handler);
        return handler.getSections();
    }
}
