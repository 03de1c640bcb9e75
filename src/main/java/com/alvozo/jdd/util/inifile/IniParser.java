/*
 * Parses ini text into a sequence of callbacks on an IIniHandler: startIniFile, then for each
 * section startSection, its options and endSection, and finally endIniFile. Option lines that come
 * before the first section are reported while no section is open.
 */
package com.alvozo.jdd.util.inifile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads an ini file line by line and reports sections and options to an IIniHandler. Blank lines
 * and lines starting with ';' or '#' are skipped; any other line must be "[section]" or
 * "name=value", else an InvalidIniSyntaxException is thrown.
 */
public final class IniParser
{
    private IniParser()
    {
    }

    public static IniParser newInstance()
    {
        return new IniParser();
    }

    /**
     * The stream is read as ISO-8859-1 and is not closed.
     */
    public void parse(InputStream inStream, IIniHandler handler) throws IOException
    {
        parse(new InputStreamReader(inStream, StandardCharsets.ISO_8859_1), handler);
    }

    public void parse(URL inUrl, IIniHandler handler) throws IOException
    {
        // Unlike the stream variant, this one closes the stream it opened, also when parsing
        // throws.
        try (InputStream in = inUrl.openStream())
        {
            parse(in, handler);
        }
    }

    public void parse(Reader inReader, IIniHandler handler) throws IOException
    {
        BufferedReader reader = new BufferedReader(inReader);
        // Tracks whether startSection was called, so each section gets exactly one endSection,
        // either from the next header or from the end of input.
        boolean sectionOpen = false;
        int lineNumber = 0;
        handler.startIniFile();
        String line;
        while ((line = reader.readLine()) != null)
        {
            lineNumber++;
            // Trimming lets indented comments and headers count: "  [ main ] " becomes section
            // "main".
            line = line.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
            {
                continue;
            }
            if (line.startsWith("["))
            {
                if (!line.endsWith("]"))
                {
                    // A syntax error ends parsing at once; neither endSection nor endIniFile is
                    // called.
                    throw new InvalidIniSyntaxException("line " + lineNumber + ": section without ']': " + line);
                }
                if (sectionOpen)
                {
                    handler.endSection();
                }
                handler.startSection(line.substring(1, line.length() - 1).trim());
                sectionOpen = true;
            }
            else
            {
                int pos = line.indexOf('=');
                // pos 0 means an empty name and -1 means no '='; both are errors.
                if (pos <= 0)
                {
                    throw new InvalidIniSyntaxException("line " + lineNumber + ": neither section nor option: " + line);
                }
                // Split at the first '=', so "a = b=c" gives name "a" and value "b=c".
                handler.handleOption(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
            }
        }
        if (sectionOpen)
        {
            handler.endSection();
        }
        handler.endIniFile();
    }
}
