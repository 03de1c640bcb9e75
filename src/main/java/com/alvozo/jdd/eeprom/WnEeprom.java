package com.alvozo.jdd.eeprom;

import com.alvozo.jdd.data.GenericDeviceDataElement;
import com.alvozo.jdd.exceptions.JddIoException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class sets and gets data from the eeprom.
 */
public class WnEeprom implements IWnEeprom {

    /**
     * Every instance keeps one cached copy of each field it has read. A field is reread only after
     * its setter or deleteCache() has put it back to its not-read marker.
     */
    private final transient Logger logger;

    /**
     * The byte layout used below: 0 version, 1 hardware options, 2 OEM target, 3 OEM specific
     * data, 8..19 TeamCenterNumber electronic, 20..31 serial number electronic or TeamCenterNumber
     * system, 28..35 ProductionInfo electronic, 36..47 TeamCenterNumber FRU, 48..53 construction
     * level, 54..61 ProductionInfo FRU, 62..67 service data, 68..71 and 72..75 repair dates,
     * 76..79 generic counter, 80 and up device specific data.
     */
    private final transient String eepromName;
    private final transient IEepromAccess eepromAccess;
    /**
     * The not-read marker is null for object fields and -1 for numeric fields. Single stored bytes
     * decode to 0..255, so -1 cannot clash with them.
     */
    private ReleaseInfo electronicsRelease = null;
    private ReleaseInfo mechanicsRelease = null;
    private SerialNumber snoFru = null;
    private SerialNumber snoSystem = null;
    private int positionNumber = -1;
    private int version = -1;
    private EOemTargetSystem oemTargetSystem = null;
    private int oemSpecificData = -1;

    private TeamCenterNumber tcnElectronic = null;
    private SerialNumber snoElectronic = null;
    private TeamCenterNumber tcnSystem = null;
    private ProductionInfo piElectronic = null;
    private TeamCenterNumber tcnFru = null;
    private long constructionLevelFru = -1;
    private ProductionInfo piFru = null;
    private ServiceDataElectronic serviceData = null;
    private ServiceDate sdateElectronic = null;
    private ServiceDate sdateFru = null;
    private int genericCounter = -1;

    /**
     * Create an object for accessing the eeprom.
     *
     * @param eePromAccess eeprom implementation
     * @param packageName  origin used within the logger name
     */
    public WnEeprom(IEepromAccess eePromAccess, String packageName) {
        // The eeprom name defaults to the empty string.
        this(eePromAccess, packageName, "");
    }

    /**
     * Create an object for accessing the eeprom.
     *
     * @param eePromAccess eeprom implementation
     * @param packageName  origin used within the logger name
     * @param eepromName   eeprom name
     */
    public WnEeprom(IEepromAccess eePromAccess, String packageName, String eepromName) {
        eepromAccess = eePromAccess;
        this.eepromName = eepromName;

        // For example, packageName "x" gives the logger name
        // "com.alvozo.jdd.x.eeprom.WnEeprom".
        logger = Logger.getLogger("com.alvozo.jdd." + packageName + ".eeprom.WnEeprom");

    }

    /**
     * Sets long value in a byte array.
     *
     * @param value The value to be set in bytes.
     * @param len   Number of bytes.
     * @return byte array
     */
    static byte[] toBytes(long value, int len) {
        // Writes big-endian, with the lowest byte last. For example, toBytes(0x010203, 3) gives
        // {0x01, 0x02, 0x03}.
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // For a negative value the remainder is negative too, but the cast to byte still keeps
            // the low eight bits.
            result[len - i - 1] = (byte) (value % 256);
            // The unsigned shift clears the sign. A negative value with len below 8 therefore
            // keeps high bits set after the loop and throws.
            value = value >>> 8;
        }

        // Bits left over mean the value does not fit into len bytes. For example, toBytes(256, 1)
        // leaves 1 and throws.
        if (value > 0) {
            throw new IllegalArgumentException("Invalid value " + value + " is longer than " + len + " byts");
        }
        return result;
    }

    /**
     * Reads len bytes big-endian and unsigned, starting at start. For example, {0x01, 0x02} gives
     * 258. Up to 7 bytes always gives a non-negative result.
     */
    static long toValue(byte[] data, int start, int len) {
        long result = 0;

        for (int i = start; i < start + len; i++) {
            result = (result << 8) + (((int) data[i]) & 0xff);
        }

        return result;
    }

    /**
     * Encodes this instance into string.
     *
     * @return encoded instance.
     */
    @Override
    public String toString() {
        // Shows only cached header fields and reads nothing from the eeprom. Fields not read yet
        // appear as -1 or null.
        StringBuffer buffer = new StringBuffer();

        buffer.append("WnEeprom[");
        buffer.append("version = ").append(version);
        buffer.append(" FCK-E = ").append(electronicsRelease);
        buffer.append(" FCK-M = ").append(mechanicsRelease);
        buffer.append(" serial no FRU = ").append(snoFru);
        buffer.append(" serial no system = ").append(snoSystem);
        buffer.append(" position code = ").append(positionNumber);
        buffer.append(" oemSpecificData = ").append(oemSpecificData);
        buffer.append(" oemTargetSystem = ").append(oemTargetSystem);
        buffer.append("]");

        return buffer.toString();
    }

    /**
     * Deletes all internal caches and internal data storage of the instance.
     */
    public void deleteCache() {
        // Only the cached values are reset; the eeprom is not touched. The wrappers from
        // createAccessFilter stay valid and see the reset, because they delegate to this instance.
        logger.finer("deleteCache()");

        oemTargetSystem = null;
        oemSpecificData = -1;

        electronicsRelease = null;
        mechanicsRelease = null;
        snoFru = null;
        snoSystem = null;
        tcnSystem = null;
        positionNumber = -1;
        version = -1;

        tcnElectronic = null;
        snoElectronic = null;
        piElectronic = null;
        tcnFru = null;
        constructionLevelFru = -1;
        piFru = null;
        serviceData = null;
        sdateElectronic = null;
        sdateFru = null;
        genericCounter = -1;
    }

    /**
     * @return Returns the fixed offset in the eeprom for hardware options byte
     */
    public int getOffsetHwOptions() {
        // Matches byte 1 of the layout, which initEepromData sets to 0xFF.
        return 1;
    }

    /**
     * @return the eepromName
     */
    @Override
    public String getEepromName() {
        return eepromName;
    }

    /**
     * Gets FCK-E from electronics board.
     *
     * @return electronics board release
     * @throws JddIoException in case of IO error
     */
    @Override
    public ReleaseInfo getElectronicRelease() throws JddIoException {
        logger.fine("getElectronicsRelease() entry.");

        // Reading goes through the access object's own method, not through readStorage.
        if (electronicsRelease == null) {
            electronicsRelease = eepromAccess.getElectronicsRelease();
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getElectronicsRelease() exit: " + electronicsRelease);
        }

        return electronicsRelease;
    }

    /**
     * Gets FCK-M from mechanics board.
     *
     * @return mechanics board release
     * @throws JddIoException in case of IO error
     */
    @Override
    public ReleaseInfo getMechanicRelease() throws JddIoException {
        logger.fine("getMechanicsRelease() entry.");

        if (mechanicsRelease == null) {
            mechanicsRelease = eepromAccess.getMechanicsRelease();
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getMechanicsRelease() exit: " + mechanicsRelease);
        }

        return mechanicsRelease;
    }

    /**
     * Gets serial number (FRU) from the device eeprom. This field is assigned
     * to the module itself. On mechanical boards, for example, the number
     * prdocued is stored, not the number of the device in which the eeprom
     * resides.
     *
     * @return serial number
     * @throws JddIoException in case of IO error
     */
    @Override
    public SerialNumber getSerialNumberFru() throws JddIoException {
        logger.fine("getSerialNumberFru() entry.");

        if (snoFru == null) {
            snoFru = eepromAccess.getSerialNumberFru();
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getSerialNumberFru() exit: " + snoFru);
        }

        return snoFru;
    }

    /**
     * Gets serial number of system.
     *
     * @return serial number
     * @throws JddIoException in case of IO error
     */
    @Override
    public SerialNumber getSystemSerialNumber() throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getSystemSerialNumber() entry.");
        }

        if (snoSystem == null) {
            snoSystem = eepromAccess.getSystemSerialNumber();
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getSystemSerialNumber() exit: " + snoSystem);
        }

        return snoSystem;
    }

    /**
     * Gets position code.
     *
     * @return position code
     * @throws JddIoException in case of IO error
     */
    @Override
    public int getPositionCode() throws JddIoException {
        logger.fine("getPositionCode() entry.");

        // A negative value from the access object counts as not read, so it is fetched again on
        // every call.
        if (positionNumber < 0) {
            positionNumber = eepromAccess.getPositionCode();
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getPositionCode() exit: " + positionNumber);
        }

        return positionNumber;
    }

    /**
     * Gets the eeprom version.
     *
     * @return eeprom version
     * @throws JddIoException in case of IO error
     */
    @Override
    public int getVersion() throws JddIoException {
        logger.fine("getVersion() entry.");

        if (version < 0) {
            // Byte 0 holds the layout version, read unsigned as 0..255.
            byte[] bVers = eepromAccess.readStorage(0, 1);
            version = bVers[0] & 0xff;
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getVersion() exit: " + version);
        }

        return version;
    }

    /**
     * Check eeprom version
     *
     * @return true if version is supported
     * @throws JddIoException in case of IO error
     */
    public boolean checkEepromVersion() throws JddIoException {
        // Only layout version 3 is accepted. This is the version initEepromData writes.
        if (version < 0) {
            getVersion();
        }
        return version == 3;
    }

    /**
     * Gets the TeamCenterNumber electronics board.
     *
     * @return TeamCenterNumber for the electronics board
     * @throws JddIoException in case of IO error
     */
    @Override
    public TeamCenterNumber getTeamCenterNumberElectronic() throws JddIoException {
        logger.fine("getTeamCenterNumberElectronic() entry.");

        if (tcnElectronic == null) {
            // TeamCenterNumber electronic occupies bytes 8..19.
            byte[] bb = eepromAccess.readStorage(8, 12);
            tcnElectronic = TeamCenterNumber.fromBytes(bb);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getTeamCenterNumberElectronic() exit: " + tcnElectronic);
        }

        return tcnElectronic;
    }

    /**
     * Bytes 20..31 hold either the electronics serial number or the system TeamCenterNumber. The
     * high nibble of byte 20 tells which. This method fills both caches every time, so both
     * getters share one read.
     */
    private void getOffset44Fakes() throws JddIoException {
        byte[] bb = eepromAccess.readStorage(20, 12);
        // Only the upper four bits are compared; the lower four belong to the stored value.
        int dis = bb[0] & 0xf0;

        // In the serial number case piElectronic stays unset, so getProductionInfoElectronic reads
        // it from byte 28.
        if (dis == 0) {
            // serial no of electronics board is stored
            snoElectronic = SerialNumber.fromBytes(bb);
            tcnSystem = new TeamCenterNumber();
        } else if (dis >= 0x20 && dis <= 0x50) {
            // Team center number system is stored
            snoElectronic = new SerialNumber();
            // A TeamCenterNumber fills 20..31, which overlaps the ProductionInfo area at 28..35.
            // The production info is therefore preset to empty, so that the TeamCenterNumber bytes
            // are not decoded as production info.
            piElectronic = new ProductionInfo();
            tcnSystem = TeamCenterNumber.fromBytes(bb);
        } else {
            // Corrupted data, fall back to empty values
            snoElectronic = new SerialNumber();
            tcnSystem = new TeamCenterNumber();
        }
    }

    /**
     * Gets the serial number of the electronic board.
     *
     * @return serial number
     * @throws JddIoException in case of IO error
     */
    @Override
    public SerialNumber getSerialNumberElectronic() throws JddIoException {
        logger.fine("getSerialNumberElectronic() entry.");

        if (snoElectronic == null) {
            getOffset44Fakes();
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getSerialNumberElectronic() exit (" + snoElectronic + ")");
        }

        return snoElectronic;
    }

    /**
     * Gets the system TeamCenterNumber
     *
     * @return the system TeamCenterNumber
     * @throws JddIoException in case of IO error
     */
    @Override
    public TeamCenterNumber getTeamCenterNumberSystem() throws JddIoException {
        logger.fine("getTeamCenterNumberSystem() entry.");

        if (tcnSystem == null) {
            getOffset44Fakes();
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getTeamCenterNumberSystem() exit (" + tcnSystem + ")");
        }

        return tcnSystem;
    }

    /**
     * Gets the production info of the electronics board.
     *
     * @return the ProductionInfo
     * @throws JddIoException in case of IO error
     */
    @Override
    public ProductionInfo getProductionInfoElectronic() throws JddIoException {
        logger.fine("getProductionInfoElectronic() entry.");

        // This must run before the read below. In the TeamCenterNumber case it presets
        // piElectronic, which skips the overlapping read.
        if (snoElectronic == null || tcnSystem == null) {
            getOffset44Fakes();
        }

        if (piElectronic == null) {
            // ProductionInfo electronic occupies bytes 28..35.
            byte[] bb = eepromAccess.readStorage(28, 8);
            piElectronic = ProductionInfo.fromBytes(bb);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getProductionInfoElectronic() exit: " + piElectronic);
        }

        return piElectronic;
    }

    /**
     * Gets the TeamCenterNumber of the board.
     *
     * @return the TeamCenterNumber
     * @throws JddIoException in case of IO error
     */
    @Override
    public TeamCenterNumber getTeamCenterNumberFRU() throws JddIoException {
        logger.fine("getTeamCenterNumberFRU() entry.");

        if (tcnFru == null) {
            // TeamCenterNumber FRU occupies bytes 36..47.
            byte[] bb = eepromAccess.readStorage(36, 12);
            tcnFru = TeamCenterNumber.fromBytes(bb);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getTeamCenterNumberFRU() exit (" + tcnFru + ")");
        }

        return tcnFru;
    }

    /**
     * Gets the construction level of the FRU.
     *
     * @return the construction level.
     * @throws JddIoException in case of IO error
     */
    @Override
    public long getConstructionLevel() throws JddIoException {
        logger.fine("getConstructionLevel() entry.");

        if (constructionLevelFru < 0) {
            // Six unsigned bytes give 0..2^48-1. The result is never negative, so once read it
            // stays cached.
            byte[] bb = eepromAccess.readStorage(48, 6);
            constructionLevelFru = toValue(bb, 0, 6);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getConstructionLevel() exit (" + constructionLevelFru + ")");
        }

        return constructionLevelFru;
    }

    /**
     * Gets the ProductionInfo of the FRU.
     *
     * @return ProductionInfo of the FRU
     * @throws JddIoException in case of IO error
     */
    @Override
    public ProductionInfo getProductionInfoFru() throws JddIoException {
        logger.fine("getProductionInfoFru() entry.");

        if (piFru == null) {
            // ProductionInfo FRU occupies bytes 54..61.
            byte[] bb = eepromAccess.readStorage(54, 8);
            piFru = ProductionInfo.fromBytes(bb);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getProductionInfoFru() exit: " + piFru);
        }

        return piFru;
    }

    /**
     * Gets the ServiceDataElectronic.
     *
     * @return ServiceDataElectronic
     * @throws JddIoException in case of IO error
     */
    @Override
    public ServiceDataElectronic getServiceDataElectronic() throws JddIoException {
        logger.fine("getServiceDataElectronic() entry.");

        if (serviceData == null) {
            // Service data occupies bytes 62..67.
            byte[] bb = eepromAccess.readStorage(62, 6);
            serviceData = ServiceDataElectronic.fromBytes(bb);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getServiceDataElectronic() exit: " + serviceData);
        }

        return serviceData;
    }

    /**
     * Gets the ServiceDate of the repair of the electronic board.
     *
     * @return ServiceDate of the repair
     * @throws JddIoException in case of IO error
     */
    @Override
    public ServiceDate getRepairDateElectronic() throws JddIoException {
        logger.fine("getRepairDateElectronic() entry.");

        if (sdateElectronic == null) {
            // The electronics repair date occupies bytes 68..71.
            byte[] bb = eepromAccess.readStorage(68, 4);
            sdateElectronic = ServiceDate.fromBytes(bb);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getRepairDateElectronic() exit: " + sdateElectronic);
        }

        return sdateElectronic;
    }

    /**
     * Gets the ServiceDate of the repair of the FRU.
     *
     * @return ServiceDate of the repair
     * @throws JddIoException in case of IO error
     */
    @Override
    public ServiceDate getRepairDateFru() throws JddIoException {
        logger.fine("getRepairDateFru() entry.");

        if (sdateFru == null) {
            // The FRU repair date occupies bytes 72..75.
            byte[] bb = eepromAccess.readStorage(72, 4);
            sdateFru = ServiceDate.fromBytes(bb);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getRepairDateFru() exit: " + sdateFru);
        }

        return sdateFru;
    }

    /**
     * Get generic counter value.
     *
     * @return the trigger counter
     * @throws JddIoException in case of IO error
     */
    @Override
    public int getGenericCounter() throws JddIoException {
        logger.fine("getGenericCounter() entry.");

        if (genericCounter == -1) {
            byte[] bb = eepromAccess.readStorage(76, 4);
            // Four unsigned bytes are cast to int, so values of 0x80000000 and above come out
            // negative. 0xFFFFFFFF becomes -1, the same as the not-read marker, and is then read
            // again on every call.
            genericCounter = (int) toValue(bb, 0, 4);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getGenericCounter() exit: " + genericCounter);
        }

        return genericCounter;
    }

    /**
     * Initialize eeprom Data.
     *
     * @param clearAll additionally clears the eeprom bytes 8 to 79
     * @throws JddIoException on general error
     */
    @Override
    public void initEepromData(boolean clearAll) throws JddIoException {
        // All cached fields are cleared here, so the getters read the eeprom again.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("initEepromData(" + clearAll + ") entry.");
        }

        // Invalidate cached values
        deleteCache();
        // Byte 0 becomes layout version 3. Bytes 1..7, which include the hardware options and both
        // OEM bytes, become 0xFF.
        byte[] bb = {(byte) 3, (byte) 255, (byte) 255, (byte) 255,
                (byte) 255, (byte) 255, (byte) 255, (byte) 255};

        int addr = 0;
        eepromAccess.writeStorage(addr, bb);

        if (clearAll) {
            // set bytes 8-79 to FF
            bb[0] = (byte) 0xff;
            addr += bb.length;
            eepromAccess.writeStorage(addr, bb); // Address 8-15

            addr += bb.length;
            // Sixteen bytes of 0xFF, written four times, cover 16..79. Together with 0..15 that
            // makes 80 bytes. The device specific area from 80 is not touched.
            bb = new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255,
                    (byte) 255, (byte) 255, (byte) 255, (byte) 255,
                    (byte) 255, (byte) 255, (byte) 255, (byte) 255,
                    (byte) 255, (byte) 255, (byte) 255};

            for (int i = 0; i < 4; i++) {
                eepromAccess.writeStorage(addr, bb);

                // Update address
                addr += bb.length;
            }
        }
        logger.fine("InitEepromData() exit.");
    }

    /**
     * Sets electronic board FCK-E.
     *
     * @param boardRelease FCK-E release
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setElectronicRelease(ReleaseInfo boardRelease) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setElectronicRelease(" + boardRelease + ") entry.");
        }

        // The cache is cleared before the write. If the write fails, the next getter still reads
        // the eeprom again.
        electronicsRelease = null;

        eepromAccess.setElectronicsRelease(boardRelease);

        logger.fine("setElectronicRelease() exit.");
    }

    /**
     * Sets the FCK-M of the mechanical board.
     *
     * @param mechanicsRelease FCK-M release
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setMechanicRelease(ReleaseInfo mechanicsRelease) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setMechanicRelease(" + mechanicsRelease + ") entry.");
        }

        this.mechanicsRelease = null;
        eepromAccess.setMechanicsRelease(mechanicsRelease);

        logger.fine("setMechanicRelease() exit.");
    }

    /**
     * Sets the serial number of the FRU.
     *
     * @param serialNumber serial number
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setSerialNumberFru(SerialNumber serialNumber) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setSerialNumberFru(" + serialNumber + ") entry.");
        }

        snoFru = null;

        eepromAccess.setSerialNumberFru(serialNumber);

        logger.fine("setSerialNumberFru() exit.");
    }

    /**
     * Sets the serial number of the system.
     *
     * @param serialNumber serial number
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setSystemSerialNumber(SerialNumber serialNumber) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setSerialNumber(" + serialNumber + ") entry.");
        }

        snoSystem = null;

        eepromAccess.setSystemSerialNumber(serialNumber);

        logger.fine("setSerialNumber() exit.");
    }

    /**
     * Sets the position code.
     *
     * @param positionCode position code
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setPositionCode(int positionCode) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setPositionCode(" + positionCode + ") entry.");
        }

        positionNumber = -1;
        eepromAccess.setPositionCode(positionCode);

        logger.fine("setPositionCode() exit.");
    }

    /**
     * Sets the TeamCenterNumber of the electronics board.
     *
     * @param teamCenterNumber the TeamCenterNumber of the board
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setTeamCenterNumberElectronic(TeamCenterNumber teamCenterNumber) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setTeamCenterNumberElectronics(" + teamCenterNumber + ") entry.");
        }

        // Bytes 8..19, the same area getTeamCenterNumberElectronic reads.
        tcnElectronic = null;

        byte[] bSend = teamCenterNumber.toBytes();
        eepromAccess.writeStorage(8, bSend);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setTeamCenterNumberElectronics() exit");
        }
    }

    /**
     * Sets the SerialNumber of the electronic boards.
     *
     * @param serialNumberE the SerialNumber
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setSerialNumberElectronic(SerialNumber serialNumberE) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setSerialNumberElectronics(" + serialNumberE + ") entry.");
        }

        // Byte 20 holds either form, and piElectronic depends on which one is stored. All three
        // caches are therefore cleared, and getOffset44Fakes decides again on the next read.
        snoElectronic = null;
        piElectronic = null;
        tcnSystem = null;

        eepromAccess.writeStorage(20, serialNumberE.toBytes());

        logger.fine("setSerialNumberElectronics() exit");
    }

    /**
     * Set ProductionInfo of the electronics board.
     *
     * @param pi the data
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setProductionInfoElectronic(ProductionInfo pi) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setProductionInfoElectronic(" + pi + ") entry.");
        }

        piElectronic = null;

        eepromAccess.writeStorage(28, pi.toBytes());

        logger.fine("setProductionInfoElectronic() exit");
    }

    /**
     * Sets the TeamCenterNumber of the system.
     *
     * @param tcn the TeamCenterNumber
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setTeamCenterNumberSystem(TeamCenterNumber tcn) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setTeamCenterNumberSystem(" + tcn + ") entry.");
        }

        // Writes the same area as setSerialNumberElectronic, so the same three caches must be
        // cleared.
        snoElectronic = null;
        piElectronic = null;
        tcnSystem = null;

        eepromAccess.writeStorage(20, tcn.toBytes());

        logger.fine("setTeamCenterNumberSystem() exit");
    }

    /**
     * Sets the TeamCenterNumber of the FRU.
     *
     * @param teamCenterNumber the TeamCenterNumber
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setTeamCenterNumberFRU(TeamCenterNumber teamCenterNumber) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setTeamCenterNumberFru(" + teamCenterNumber + ") entry.");
        }

        tcnFru = null;

        eepromAccess.writeStorage(36, teamCenterNumber.toBytes());

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setTeamCenterNumberFru() exit");
        }
    }

    /**
     * Sets new construction level number / "Baustand" of the FRU.
     *
     * @param bauz construction level number
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setConstructionLevel(long bauz) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setConstructionLevel(" + bauz + ") entry.");
        }

        // toBytes throws IllegalArgumentException for negative values and for values of 2^48 or
        // more. In that case nothing is written, but the cache has already been cleared.
        constructionLevelFru = -1;

        byte[] bb = toBytes(bauz, 6);
        eepromAccess.writeStorage(48, bb);

        logger.fine("setConstructionLevel() exit");
    }

    /**
     * Set ProductionInfo of the FRU.
     *
     * @param pi the data
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setProductionInfoFru(ProductionInfo pi) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setProductionInfoFru(" + pi + ") entry.");
        }

        piFru = null;

        eepromAccess.writeStorage(54, pi.toBytes());

        logger.fine("setProductionInfoFru() exit");
    }

    /**
     * Set the ServiceDataElectronics.
     *
     * @param sde the data
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setServiceDataElectronic(ServiceDataElectronic sde) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setServiceDataElectronic(" + sde + ") entry.");
        }

        serviceData = null;

        eepromAccess.writeStorage(62, sde.toBytes());

        logger.fine("setServiceDataElectronic() exit");
    }

    /**
     * Sets the ServiceDate for the electronics board.
     *
     * @param date the ServiceDate
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setRepairDateElectronic(ServiceDate date) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setRepairDateElectronic(" + date + ") entry.");
        }

        sdateElectronic = null;

        eepromAccess.writeStorage(68, date.toBytes());

        logger.fine("setRepairDateElectronic() exit");
    }

    /**
     * Sets the ServiceDate for the FRU.
     *
     * @param date the ServiceDate
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setRepairDateFru(ServiceDate date) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setRepairDateFru(" + date + ") entry.");
        }

        sdateFru = null;

        eepromAccess.writeStorage(72, date.toBytes());

        logger.fine("setRepairDateFru() exit");
    }

    /**
     * Set generic counter value.
     *
     * @param genericCounter value to set
     * @throws JddIoException in case of IO error
     */
    @Override
    public void setGenericCounter(int genericCounter) throws JddIoException {
        // The int is widened to long before conversion, so a negative counter throws
        // IllegalArgumentException and nothing is written.
        this.genericCounter = -1;
        final byte[] writeBytes = toBytes(genericCounter, 4);
        eepromAccess.writeStorage(76, writeBytes);
    }

    /**
     * Get list of additional hardware configuration data
     *
     * @return list of IDeviceSpecificData
     * @throws JddIoException in case of IO error
     */
    @Override
    public List<IDeviceSpecificData> getDeviceSpecificData() throws JddIoException {
        // The area at 80 starts with a 6-byte header. Its first two bytes give the total length,
        // header included. Records follow from offset 6, each with a 2-byte identifier, a 2-byte
        // length and that many data bytes.
        try {
            List<IDeviceSpecificData> result = new ArrayList<IDeviceSpecificData>();

            byte[] totalLengthBytes = eepromAccess.readStorage(80, 2);
            // Only the high byte is signed. An area of 0xFF 0xFF gives -1, which falls under the
            // check below and yields an empty list.
            int totalLength = totalLengthBytes[0] * 256 + (totalLengthBytes[1] & 0xFF);
            if (totalLength <= 4) {
                return result;
            }

            // Example: a total length of 20 means the identifier is at 86..87, the length at
            // 88..89, and 10 data bytes at 90..99. Then pos reaches 20 and the loop ends.
            int pos = 6;

            while (pos < totalLength) {
                byte[] identifierBytes = eepromAccess.readStorage(80 + pos, 2);
                // The cast to short makes any identifier with the top bit set negative. An erased
                // identifier of 0xFF 0xFF therefore ends the list.
                short identifier = (short) ((identifierBytes[0] * 256 + (identifierBytes[1] & 0xFF)) & 0xffff);
                if (identifier < 0) {
                    return result;
                }
                pos += 2;

                byte[] lengthBytes = eepromAccess.readStorage(80 + pos, 2);
                // A length byte pair with the high byte at 0x80 or above is negative and ends the
                // list. The records collected so far are kept.
                int length = lengthBytes[0] * 256 + (lengthBytes[1] & 0xFF);
                if (length < 0) {
                    return result;
                }
                pos += 2;

                byte[] data = eepromAccess.readStorage(80 + pos, length);

                if (identifier == 1) {
                    result.add(new InitialCashUnitConfiguration(data));

                } else if (identifier == 2) {
                    result.add(new GenericDeviceSpecificProperties(data, eepromAccess));

                } else {
                    // Unrecognised identifiers are kept as raw data. A rewrite through
                    // updateOrAddDeviceSpecificData copies them back unchanged.
                    result.add(new UnknownSpecificData(identifier, data));
                }

                pos += length;
            }

            return result;
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Found corrupt data.", e);
            return new ArrayList<IDeviceSpecificData>();
        }
    }

    /**
     * Adds or updates additional hardware configuration data.
     *
     * @param deviceSpecificData device specific
     * @throws JddIoException in case of IO error
     */
    @Override
    public void updateOrAddDeviceSpecificData(IDeviceSpecificData deviceSpecificData)
            throws JddIoException {
        // Properties must refresh their raw bytes through the V2 access before getRawBytes() is
        // used below. Without V2 nothing is written and the call fails.
        if (deviceSpecificData instanceof GenericDeviceSpecificProperties) {
            if (!(eepromAccess instanceof IEepromAccessV2)) {
                throw new JddIoException("Function not supported by this jdd version", logger);
            }
            logger.fine("GenericDeviceSpecificProperties = " + deviceSpecificData + ")");
            ((GenericDeviceSpecificProperties) deviceSpecificData)
                    .updateRawData((IEepromAccessV2) eepromAccess);
        }

        List<IDeviceSpecificData> data = getDeviceSpecificData();

        for (IDeviceSpecificData act : data) {
            // Only the first entry with the same identifier is replaced. The loop stops right
            // after the removal, so iteration does not continue over the changed list.
            if (act.getIdentifier() == deviceSpecificData.getIdentifier()) {
                data.remove(act);
                break;
            }
        }

        int totalNewLength = 0;
        for (IDeviceSpecificData act : data) {
            // The reader expects an identifier and length in front of each record's data.
            // getRawBytes() must therefore include that 4-byte prefix for the result to read back.
            totalNewLength += act.getRawBytes().length;
        }
        // Plus the 6-byte header. Example: one record of 14 raw bytes gives 20, stored as {0, 20}.
        totalNewLength += deviceSpecificData.getRawBytes().length + 6;

        // The new or updated record always goes last.
        data.add(deviceSpecificData);

        byte[] newData = new byte[totalNewLength];
        newData[0] = (byte) (totalNewLength / 256);
        newData[1] = (byte) (totalNewLength % 256);

        // Header bytes 2..5 stay zero; only bytes 0..1 carry the total length.
        int pos = 6;
        for (IDeviceSpecificData act : data) {
            byte[] actData = act.getRawBytes();
            System.arraycopy(actData, 0, newData, pos, actData.length);
            pos += actData.length;
        }

        // The whole area is rewritten in one call, starting at byte 80.
        eepromAccess.writeStorage(80, newData);
    }

    /**
     * Deletes all additional hardware configuration data.
     *
     * @throws JddIoException in case of IO error
     */
    @Override
    public void deleteAllDeviceSpecificData() throws JddIoException {
        // The 0xFF bytes start at 80, so they cover the header. The total length then reads as
        // -1, and getDeviceSpecificData returns an empty list.
        List<IDeviceSpecificData> data = getDeviceSpecificData();

        int totalNewLength = 0;
        for (IDeviceSpecificData act : data) {
            totalNewLength += act.getRawBytes().length;
        }

        // The length is the sum of the records' raw bytes. With no records this is a zero-length
        // write.
        byte[] newData = new byte[totalNewLength];
        for (int i = 0; i < totalNewLength; i++) {
            newData[i] = (byte) 0xff;
        }

        eepromAccess.writeStorage(80, newData);
    }

    /**
     * Returns the configured generic device data key-value pairs from eeprom
     * storage.
     *
     * @return the list of description for configured properties, in case of no
     * configuration, the list has size 0
     */
    @Override
    public List<GenericDeviceDataElement> getGenericDeviceSpecificPropertyConfiguration() {
        // Without V2 access there is no configuration, so an empty list comes back.
        if (eepromAccess instanceof IEepromAccessV2) {
            return ((IEepromAccessV2) eepromAccess).getGenericDeviceSpecificPropertyConfiguration();
        } else {
            return new ArrayList<GenericDeviceDataElement>();
        }
    }

    /**
     * Get current generic device data key-value pairs from eeprom storage. If
     * no properties are stored, every configured key is mapped to "UNKNOWN".
     *
     * @return the configured environmental data
     * @throws JddIoException in case of IO error
     */
    @Override
    public Hashtable<String, String> getGenericDeviceSpecificProperties() throws JddIoException {
        List<IDeviceSpecificData> data = getDeviceSpecificData();
        for (IDeviceSpecificData act : data) {
            // The first properties record found wins.
            if (act instanceof GenericDeviceSpecificProperties) {
                return ((GenericDeviceSpecificProperties) act).getProperties();
            }
        }
        // No properties record is stored, so every configured key maps to "UNKNOWN". Without V2
        // access the table is empty.
        Hashtable<String, String> dummyResult = new Hashtable<String, String>();
        for (GenericDeviceDataElement actConfig : getGenericDeviceSpecificPropertyConfiguration()) {
            dummyResult.put(actConfig.getKey(), "UNKNOWN");
        }
        return dummyResult;
    }

    /**
     * Creates an interface instance wihin which you can read only a restricted
     * set of data, but can not change data in the storage.
     *
     * @param restrictAccess true if only read functions should be included within the
     *                       interface, false if all functions should be included in the
     *                       interface
     * @return interface specified by restrictAccess
     */
    public synchronized IWnInventory createAccessFilter(boolean restrictAccess) {
        // Each kind of wrapper is created once and then returned on every later call.
        // Synchronisation here keeps two threads from creating two wrappers.
        if (restrictAccess) {
            return createWnInventory();
        } else {
            return createWnEeprom();
        }
    }

    /**
     * Both are created lazily by createAccessFilter and guarded by its lock.
     */
    private IWnInventory myInventory = null;
    private IWnEeprom myEeprom = null;

    /**
     * The read-only wrapper exposes no setters. Every call delegates to this instance, so it
     * shares the caches and the access object.
     */
    private IWnInventory createWnInventory() {
        if (myInventory == null) {
            myInventory = new IWnInventory() {

                // --- interface IWnInventory: ---------------

                @Override
                public String getEepromName() {
                    return WnEeprom.this.getEepromName();
                }

                @Override
                public ReleaseInfo getElectronicRelease()
                        throws JddIoException {
                    return WnEeprom.this.getElectronicRelease();
                }

                @Override
                public ReleaseInfo getMechanicRelease()
                        throws JddIoException {
                    return WnEeprom.this.getMechanicRelease();
                }

                @Override
                public SerialNumber getSerialNumberFru() throws JddIoException {
                    return WnEeprom.this.getSerialNumberFru();
                }

                @Override
                public SerialNumber getSystemSerialNumber() throws JddIoException {
                    return WnEeprom.this.getSystemSerialNumber();
                }

                @Override
                public int getPositionCode() throws JddIoException {
                    return WnEeprom.this.getPositionCode();
                }

                public int getVersion() throws JddIoException {
                    return WnEeprom.this.getVersion();
                }

                @Override
                public boolean checkEepromVersion() throws JddIoException {
                    return WnEeprom.this.checkEepromVersion();
                }

                @Override
                public TeamCenterNumber getTeamCenterNumberElectronic()
                        throws JddIoException {
                    return WnEeprom.this.getTeamCenterNumberElectronic();
                }

                @Override
                public SerialNumber getSerialNumberElectronic() throws JddIoException {
                    return WnEeprom.this.getSerialNumberElectronic();
                }

                @Override
                public ProductionInfo getProductionInfoElectronic()
                        throws JddIoException {
                    return WnEeprom.this.getProductionInfoElectronic();
                }

                @Override
                public TeamCenterNumber getTeamCenterNumberFRU() throws JddIoException {
                    return WnEeprom.this.getTeamCenterNumberFRU();
                }

                @Override
                public long getConstructionLevel() throws JddIoException {
                    return WnEeprom.this.getConstructionLevel();
                }

                @Override
                public ProductionInfo getProductionInfoFru() throws JddIoException {
                    return WnEeprom.this.getProductionInfoFru();
                }

                @Override
                public ServiceDataElectronic getServiceDataElectronic()
                        throws JddIoException {
                    return WnEeprom.this.getServiceDataElectronic();
                }

                @Override
                public ServiceDate getRepairDateElectronic()
                        throws JddIoException {
                    return WnEeprom.this.getRepairDateElectronic();
                }

                @Override
                public ServiceDate getRepairDateFru()
                        throws JddIoException {
                    return WnEeprom.this.getRepairDateFru();
                }

                @Override
                public int getGenericCounter() throws JddIoException {
                    return WnEeprom.this.getGenericCounter();
                }

                @Override
                public TeamCenterNumber getTeamCenterNumberSystem() throws JddIoException {
                    return WnEeprom.this.getTeamCenterNumberSystem();
                }

                @Override
                public Hashtable<String, String> getGenericDeviceSpecificProperties() throws JddIoException {
                    return WnEeprom.this.getGenericDeviceSpecificProperties();
                }

                @Override
                public EOemTargetSystem getOemTargetSystem() throws JddIoException {
                    return WnEeprom.this.getOemTargetSystem();
                }

                @Override
                public int getOemSpecificData() throws JddIoException {
                    return WnEeprom.this.getOemSpecificData();
                }

            };
        }
        return myInventory;
    }

    /**
     * The full wrapper delegates every IWnEeprom method to this instance, setters included.
     */
    private IWnEeprom createWnEeprom() {
        if (myEeprom == null) {
            myEeprom = new IWnEeprom() {

                // --- interface IWnInventory: ---------------

                @Override
                public String getEepromName() {
                    return WnEeprom.this.getEepromName();
                }

                @Override
                public ReleaseInfo getElectronicRelease()
                        throws JddIoException {
                    return WnEeprom.this.getElectronicRelease();
                }

                @Override
                public ReleaseInfo getMechanicRelease()
                        throws JddIoException {
                    return WnEeprom.this.getMechanicRelease();
                }

                @Override
                public SerialNumber getSerialNumberFru() throws JddIoException {
                    return WnEeprom.this.getSerialNumberFru();
                }

                @Override
                public SerialNumber getSystemSerialNumber() throws JddIoException {
                    return WnEeprom.this.getSystemSerialNumber();
                }

                @Override
                public int getPositionCode() throws JddIoException {
                    return WnEeprom.this.getPositionCode();
                }

                public int getVersion() throws JddIoException {
                    return WnEeprom.this.getVersion();
                }

                @Override
                public boolean checkEepromVersion() throws JddIoException {
                    return WnEeprom.this.checkEepromVersion();
                }

                @Override
                public TeamCenterNumber getTeamCenterNumberElectronic()
                        throws JddIoException {
                    return WnEeprom.this.getTeamCenterNumberElectronic();
                }

                @Override
                public SerialNumber getSerialNumberElectronic() throws JddIoException {
                    return WnEeprom.this.getSerialNumberElectronic();
                }

                @Override
                public ProductionInfo getProductionInfoElectronic()
                        throws JddIoException {
                    return WnEeprom.this.getProductionInfoElectronic();
                }

                @Override
                public TeamCenterNumber getTeamCenterNumberFRU() throws JddIoException {
                    return WnEeprom.this.getTeamCenterNumberFRU();
                }

                @Override
                public long getConstructionLevel() throws JddIoException {
                    return WnEeprom.this.getConstructionLevel();
                }

                @Override
                public ProductionInfo getProductionInfoFru() throws JddIoException {
                    return WnEeprom.this.getProductionInfoFru();
                }

                @Override
                public ServiceDataElectronic getServiceDataElectronic()
                        throws JddIoException {
                    return WnEeprom.this.getServiceDataElectronic();
                }

                @Override
                public ServiceDate getRepairDateElectronic()
                        throws JddIoException {
                    return WnEeprom.this.getRepairDateElectronic();
                }

                @Override
                public ServiceDate getRepairDateFru()
                        throws JddIoException {
                    return WnEeprom.this.getRepairDateFru();
                }

                @Override
                public int getGenericCounter() throws JddIoException {
                    return WnEeprom.this.getGenericCounter();
                }

                @Override
                public TeamCenterNumber getTeamCenterNumberSystem() throws JddIoException {
                    return WnEeprom.this.getTeamCenterNumberSystem();
                }

                // --- interface IWnEeprom extra: ---------------

                @Override
                public void setElectronicRelease(ReleaseInfo boardRelease)
                        throws JddIoException {
                    WnEeprom.this.setElectronicRelease(boardRelease);
                }

                @Override
                public void setMechanicRelease(ReleaseInfo mechanicsRelease)
                        throws JddIoException {
                    WnEeprom.this.setMechanicRelease(mechanicsRelease);
                }

                @Override
                public void setSerialNumberFru(SerialNumber serialNumber)
                        throws JddIoException {
                    WnEeprom.this.setSerialNumberFru(serialNumber);
                }

                @Override
                public void setSystemSerialNumber(SerialNumber serialNumber)
                        throws JddIoException {
                    WnEeprom.this.setSystemSerialNumber(serialNumber);
                }

                @Override
                public void setPositionCode(int positionCode) throws JddIoException {
                    WnEeprom.this.setPositionCode(positionCode);
                }

                @Override
                public void initEepromData(boolean clearAll) throws JddIoException {
                    WnEeprom.this.initEepromData(clearAll);
                }

                @Override
                public void setTeamCenterNumberElectronic(
                        TeamCenterNumber teamCenterNumber) throws JddIoException {
                    WnEeprom.this.setTeamCenterNumberElectronic(teamCenterNumber);
                }

                @Override
                public void setSerialNumberElectronic(SerialNumber serialNumberE)
                        throws JddIoException {
                    WnEeprom.this.setSerialNumberElectronic(serialNumberE);
                }

                @Override
                public void setProductionInfoElectronic(ProductionInfo pi)
                        throws JddIoException {
                    WnEeprom.this.setProductionInfoElectronic(pi);
                }

                @Override
                public void setTeamCenterNumberFRU(TeamCenterNumber teamCenterNumber)
                        throws JddIoException {
                    WnEeprom.this.setTeamCenterNumberFRU(teamCenterNumber);
                }

                @Override
                public void setConstructionLevel(long bauz) throws JddIoException {
                    WnEeprom.this.setConstructionLevel(bauz);
                }

                @Override
                public void setProductionInfoFru(ProductionInfo pi)
                        throws JddIoException {
                    WnEeprom.this.setProductionInfoFru(pi);
                }

                @Override
                public void setServiceDataElectronic(ServiceDataElectronic sde)
                        throws JddIoException {
                    WnEeprom.this.setServiceDataElectronic(sde);
                }

                @Override
                public void setRepairDateElectronic(ServiceDate date)
                        throws JddIoException {
                    WnEeprom.this.setRepairDateElectronic(date);
                }

                @Override
                public void setRepairDateFru(ServiceDate date)
                        throws JddIoException {
                    WnEeprom.this.setRepairDateFru(date);
                }

                @Override
                public void setGenericCounter(int genericCounter)
                        throws JddIoException {
                    WnEeprom.this.setGenericCounter(genericCounter);
                }

                // --- device specific data: ---------------

                @Override
                public List<IDeviceSpecificData> getDeviceSpecificData()
                        throws JddIoException {
                    return WnEeprom.this.getDeviceSpecificData();
                }

                @Override
                public void updateOrAddDeviceSpecificData(IDeviceSpecificData deviceSpecificData)
                        throws JddIoException {
                    WnEeprom.this.updateOrAddDeviceSpecificData(deviceSpecificData);
                }

                @Override
                public void setTeamCenterNumberSystem(TeamCenterNumber tcn) throws JddIoException {
                    WnEeprom.this.setTeamCenterNumberSystem(tcn);
                }

                @Override
                public Hashtable<String, String> getGenericDeviceSpecificProperties() throws JddIoException {
                    return WnEeprom.this.getGenericDeviceSpecificProperties();
                }

                @Override
                public List<GenericDeviceDataElement> getGenericDeviceSpecificPropertyConfiguration() {
                    return WnEeprom.this.getGenericDeviceSpecificPropertyConfiguration();
                }

                @Override
                public void deleteAllDeviceSpecificData() throws JddIoException {
                    WnEeprom.this.deleteAllDeviceSpecificData();
                }

                @Override
                public void clearAllIndividualData() throws JddIoException {
                    WnEeprom.this.clearAllIndividualData();
                }

                @Override
                public EOemTargetSystem getOemTargetSystem() throws JddIoException {
                    return WnEeprom.this.getOemTargetSystem();
                }

                @Override
                public int getOemSpecificData() throws JddIoException {
                    return WnEeprom.this.getOemSpecificData();
                }
                @Override
                public void setOemTargetSystem(EOemTargetSystem oemTargetSystem) throws JddIoException {
                    WnEeprom.this.setOemTargetSystem(oemTargetSystem);
                }

                @Override
                public void setOemSpecificData(int oemSpecificData) throws JddIoException {
                    WnEeprom.this.setOemSpecificData(oemSpecificData);
                }

            };
        }

        return myEeprom;
    }

    @Override
    public void clearAllIndividualData() throws JddIoException {
        // Without V3 access this call does nothing and reports nothing.
        if (eepromAccess instanceof IEepromAccessV3) {
            ((IEepromAccessV3) eepromAccess).clearAllIndividualData();
        }
    }

    @Override
    public EOemTargetSystem getOemTargetSystem() throws JddIoException {
        logger.fine("getOemTargetSystem()");

        if (oemTargetSystem == null) {
            // Byte 2 holds the OEM target identifier, read unsigned.
            byte[] bVers = eepromAccess.readStorage(2, 1);
            int identifier = bVers[0] & 0xff;
            logger.finest("oem identifier = " + identifier);
            // A value equal to UNKOWN's identifier is not looked up. Like an identifier with no
            // matching constant, it falls back to WINCOR below.
            if (identifier != EOemTargetSystem.UNKOWN.getIdentifier()) {
                for (EOemTargetSystem act : EOemTargetSystem.values()) {
                    if (act.getIdentifier() == identifier) {
                        oemTargetSystem = act;
                        break;
                    }
                }
            }

            // for compatibility reasons
            if (oemTargetSystem == null) {
                logger.finer("setting wincor for compatibility reasons");
                // WINCOR is cached as a real value, so the eeprom is not read again until
                // setOemTargetSystem or deleteCache.
                oemTargetSystem = EOemTargetSystem.WINCOR;
            }
        }

        logger.fine("getOemTargetSystem() returns  " + oemTargetSystem);
        return oemTargetSystem;
    }

    @Override
    public int getOemSpecificData() throws JddIoException {
        logger.fine("getOemSpecificData() entry.");

        if (oemSpecificData == -1) {
            // Byte 3, read unsigned as 0..255, so the -1 marker cannot occur once read.
            byte[] bVers = eepromAccess.readStorage(3, 1);
            oemSpecificData = bVers[0] & 0xff;
        }

        logger.fine("getOemSpecificData() exit: " + oemSpecificData);
        return oemSpecificData;
    }

    @Override
    public void setOemTargetSystem(EOemTargetSystem oemTargetSystem) throws JddIoException {
        logger.finer("setOemTargetSystem(" + oemTargetSystem + ")");
        // Here the cache is cleared only after a successful write. If the write throws, the old
        // value stays cached.
        eepromAccess.writeStorage(2, new byte[]{(byte) oemTargetSystem.getIdentifier()});
        this.oemTargetSystem = null;
    }

    @Override
    public void setOemSpecificData(int oemSpecificData) throws JddIoException {
        logger.finer("setOemSpecificData(" + oemSpecificData + ")");
        // Only the low eight bits are stored. For example, 300 is written as 44 and reads back as
        // 44.
        eepromAccess.writeStorage(3, new byte[]{(byte) oemSpecificData});
        this.oemSpecificData = -1;
    }

}
