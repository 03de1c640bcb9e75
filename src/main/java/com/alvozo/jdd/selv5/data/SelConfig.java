/*
 * Loads one product's settings from hw_conf.ini under a root directory into a key/value table. The
 * constructor narrows the device number by product id. readIniFile then copies the first section
 * whose PROD_ID matches the id in four-digit hex and, for a nonzero number, whose PANEL matches
 * too. getValue answers lookups from that table. checkIniFile runs the same parse statically and
 * passes read failures on as IOException.
 */
package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.util.inifile.ERedefinedSection;
import com.alvozo.jdd.util.inifile.IniParser;
import com.alvozo.jdd.util.inifile.StoringIniHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * 
 * Purpose:<br/>
 * This class represents all parameters in hw_conf.ini file.
 * 
 */
public final class SelConfig {

    private final Hashtable<String, String> deviceList = new Hashtable<String, String>();

    /**
     * Filled only by readIniFile; stays empty when no section matches or the file can't be read,
     * so getValue then returns null for every name.
     */
    private Hashtable<String, String> selSection = new Hashtable<String, String>();

    private int prodId = 0;

    /**
     * to fill this class
     * 
     * @param deviceType
     * @param deviceNumber
     * @param jddRoot
     */
    public SelConfig(ESelType deviceType, int deviceNumber, String jddRoot) {

        this.prodId = deviceType.getProductId();

        int devNum = deviceNumber;
        // Only the two listed product ids keep a panel number; every other product, and the -1
        // "single device" case, becomes 0, which makes readIniFile ignore PANEL.
        switch (deviceType.getProductId()) {
            case 17715:
            case 17718:
                if (deviceNumber != -1) { /* -1 means only one SEL is installed */
                    devNum = deviceNumber;
                }
                else { /* logical SEL Nummer of SEL not supported */
                    devNum = 0;
                }
                break;
            default:
                devNum = 0;
                break;
        }

        readIniFile(jddRoot, this.prodId, devNum);
    }

    /**
     * Reads the section of hw_conf.ini matching the product id and, if not 0, the panel number.
     * 
     * @param jddRoot
     * @param prodId
     * @param deviceNumber
     */
    void readIniFile(String jddRoot, final int prodId, final int deviceNumber) {
        IniParser parser = IniParser.newInstance();
        // Upper-case hex padded to four digits, e.g. 255 gives "00FF"; the match below ignores
        // case, so "00ff" in the file also matches.
        String szProductId = String.format("%04X", prodId);
        // PANEL is compared as text, so number 2 matches "2" but not "02".
        String szDeviceNumber = "" + deviceNumber;

        deviceList.clear();

        try {
            StoringIniHandler handler = new StoringIniHandler();
            String hwConfRoot = jddRoot;
            // RENAME is passed so a section name defined twice is handled by the handler's rename
            // mode rather than its other modes.
            handler.setRedefinedSection(ERedefinedSection.RENAME);
            parser.parse(new File(hwConfRoot, "hw_conf.ini").toURI().toURL(), handler);

            HashMap<String, HashMap<String, String>> sections = handler.getSections();
            Iterator<Entry<String, HashMap<String, String>>> itSectionNames = sections.entrySet().iterator();

            // Sections come from a HashMap, so if several sections match, the one used is
            // whichever the map's iteration order reaches first.
            while (itSectionNames.hasNext()) {
                Entry<String, HashMap<String, String>> entry = itSectionNames.next();
                HashMap<String, String> sectValues = entry.getValue();
                Iterator<Entry<String, String>> itSectValues = sectValues.entrySet().iterator();

                if (sectValues.containsKey("PROD_ID")) {
                    String szProdId = sectValues.get("PROD_ID");
                    boolean found = false;

                    if (szProdId.compareToIgnoreCase(szProductId) == 0) {
                        if (deviceNumber != 0) {
                            if (sectValues.containsKey("PANEL")) {
                                String szDevNum = sectValues.get("PANEL");
                                if (szDevNum.compareToIgnoreCase(szDeviceNumber) == 0) {
                                    found = true;
                                }
                            }
                        }
                        else {
                            found = true;
                        }
                        if (found) {
                            while (itSectValues.hasNext()) {
                                Entry<String, String> entryV = itSectValues.next();
                                String nextSectKey = entryV.getKey();
                                String nextSectData = entryV.getValue();

                                // A trailing "(...)" suffix is cut from the key, e.g. "PORT(2)" is
                                // stored as "PORT"; keys that reduce to the same name overwrite
                                // each other, the last iterated winning.
                                int x = nextSectKey.lastIndexOf("(");
                                if (x >= 0) {
                                    nextSectKey = nextSectKey.substring(0, x);
                                }

                                selSection.put(nextSectKey, nextSectData);
                            }
                            // ready with searching...
                            return;
                        }

                    }
                }
            }
        } catch (IOException e) {
            // in case of io exception return an empty table
        }
    }

    /**
     * 
     * @param portName
     * @return - the value for the corresponding port of the device or null if section has not been found.
     */
    public String getValue(final String portName) {
        String iniPortName = portName;

        if (this.selSection.containsKey(iniPortName)) {
            String szValue = this.selSection.get(iniPortName);
            return szValue;
        }
        return null;
    }

    /**
     * Parses hw_conf.ini under jddRoot and walks every key of every section; the stripped key
     * names are not kept, so the effect for callers is that a read or parse IOException reaches
     * them.
     */
    public static void checkIniFile(String jddRoot) throws Exception {

        IniParser parser = IniParser.newInstance();

        try {
            StoringIniHandler handler = new StoringIniHandler();
            String hwConfRoot = jddRoot;
            handler.setRedefinedSection(ERedefinedSection.RENAME);
            parser.parse(new File(hwConfRoot, "hw_conf.ini").toURI().toURL(), handler);

            HashMap<String, HashMap<String, String>> sections = handler.getSections();
            Iterator<Entry<String, HashMap<String, String>>> itSectionNames = sections.entrySet().iterator();

            while (itSectionNames.hasNext()) {
                Entry<String, HashMap<String, String>> entry = itSectionNames.next();
                HashMap<String, String> sectValues = entry.getValue();
                Iterator<Entry<String, String>> itSectValues = sectValues.entrySet().iterator();

                if (!sectValues.isEmpty()) {
                    while (itSectValues.hasNext()) {
                        Entry<String, String> entryV = itSectValues.next();
                        String nextSectKey = entryV.getKey();

                        int x = nextSectKey.lastIndexOf("(");
                        if (x >= 0) {
                            nextSectKey = nextSectKey.substring(0, x);
                        }
                    }
                }

            }
        } catch (IOException e) {
            throw e;
        }

    }

}
