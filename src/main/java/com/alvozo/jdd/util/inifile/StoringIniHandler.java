/*
 * Collects the parser's callbacks into a two-level map of section name to option name to value.
 * startIniFile creates the section map, each startSection picks or creates the option map that
 * later handleOption calls write into, and getSections returns the result. A repeated section or
 * option is resolved by redefinedSection and redefinedOption. Both default to DENY and are read on
 * each callback, so they must be set before parsing. Callbacks that come before startIniFile
 * change nothing, because both maps are still null then.
 */
package com.alvozo.jdd.util.inifile;

import java.util.HashMap;

/**
 * Ein StoringIniHandler speichert alles in einer Map.
 */
public class StoringIniHandler implements IIniHandler
{
    /**
     * Maps each section name to its option map. optionMap points at one of these same map objects,
     * so handleOption writes land here directly.
     */
    HashMap<String, HashMap<String, String>> sectionMap;

    HashMap<String, String> optionMap;

    ERedefinedSection redefinedSection = ERedefinedSection.DENY;

    ERedefinedOption redefinedOption = ERedefinedOption.DENY;

    public StoringIniHandler()
    {
    }

    public void startIniFile()
    {
        sectionMap = new HashMap<>();
    }

    public void endIniFile()
    {
        optionMap = null;
    }

    /**
     * Returns the name the section is stored under, which differs from the argument only under
     * RENAME. Example: with net and net_1 already present, a third net is stored as net_2 and
     * net_2 is returned.
     */
    public String startSection(String name)
    {
        String newname = name;
        if (sectionMap != null)
        {
            if (sectionMap.containsKey(name))
            {
                switch (redefinedSection)
                {
                case DENY:
                    throw new RedefinedIniSectionException("redefinition of section " + name);
                case MERGE:
                    optionMap = sectionMap.get(name);
                    break;
                case REPLACE:
                    optionMap = sectionMap.get(name);
                    optionMap.clear();
                    break;
                case RENAME:
                    int ii;
                    // Tries the suffixes 1 to 998 in turn. If all are taken, ii ends at 999 and
                    // the check below throws.
                    for (ii = 1; ii < 999; ++ii)
                    {
                        newname = name + '_' + ii;
                        if (!sectionMap.containsKey(newname))
                        {
                            name = newname;
                            optionMap = new HashMap<>();
                            break;
                        }
                    }
                    if (ii >= 999)
                    {
                        throw new RedefinedIniSectionException("redefinition of section " + name);
                    }
                    break;
                }
            }
            else
            {
                optionMap = new HashMap<>();
            }
            // Under MERGE and REPLACE this puts the same map object back under the same key, so
            // the entry does not change.
            sectionMap.put(name, optionMap);
        }
        return newname;
    }

    public void endSection()
    {
    }

    /**
     * Options before any section, or after endIniFile, are dropped because optionMap is null.
     * Under IGNORE the first value of an option is kept; under REPLACE the last one wins.
     */
    public void handleOption(String option, String value)
    {
        if (optionMap != null)
        {
            if (optionMap.containsKey(option))
            {
                switch (redefinedOption)
                {
                case DENY:
                    throw new RedefinedIniOptionException("redefinition of option " + option + " with value " + value);
                case IGNORE:
                    break;
                case REPLACE:
                    optionMap.put(option, value);
                    break;
                }
            }
            else
            {
                optionMap.put(option, value);
            }
        }
    }

    public ERedefinedSection getRedefinedSection()
    {
        return redefinedSection;
    }

    public void setRedefinedSection(ERedefinedSection redefinedSection)
    {
        this.redefinedSection = redefinedSection;
    }

    public ERedefinedOption getRedefinedOption()
    {
        return redefinedOption;
    }

    public void setRedefinedOption(ERedefinedOption redefinedOption)
    {
        this.redefinedOption = redefinedOption;
    }

    public HashMap<String, HashMap<String, String>> getSections()
    {
        return sectionMap;
    }

    /**
     * Throws NullPointerException if called before startIniFile, since sectionMap is still null
     * then.
     */
    public HashMap<String, String> getSection(String sectionname)
    {
        return sectionMap.get(sectionname);
    }
}
