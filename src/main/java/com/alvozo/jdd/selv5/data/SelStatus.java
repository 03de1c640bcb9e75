package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.selv5.interfaces.ISelStatus;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * Purpose: does collect all status infos of one SEL.
 * 
 */
public class SelStatus implements ISelStatus {
    /**
     * A common status of device, cannot be count as status of sevX.
     */
    private volatile EDeviceStatus sev5Status = EDeviceStatus.UNKNOWN;
    /**
     * A List of statuses.<br>
     * <key> name of SUBSEL_ <br>
     * <value> EDeviceStatus
     */
    private volatile Hashtable<String, EDeviceStatus> deviceStatusList = new Hashtable<String, EDeviceStatus>();

    /**
     * 
     * @param newStatus
     * @param deviceStatusList
     */
    public SelStatus(final EDeviceStatus newStatus,
        final Hashtable<String, EDeviceStatus> deviceStatusList) {
        this.sev5Status = newStatus;
        // The caller's table is kept by reference, not copied. getDeviceStatusList returns this
        // same instance, so changes made through either side are seen by both.
        this.deviceStatusList = deviceStatusList;
    }

    /**
     * @see com.alvozo.jdd.selv5.interfaces.ISelStatus#getCommonStatus()
     */
    @Override
    public EDeviceStatus getCommonStatus() {
        return this.sev5Status;
    }

    /**
     * @see com.alvozo.jdd.selv5.interfaces.ISelStatus#getDeviceStatusList()
     */
    @Override
    public Hashtable<String, EDeviceStatus> getDeviceStatusList() {
        return this.deviceStatusList;
    }

    /**
     * {@inheritDoc} <br>
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // One line per sub-SEL in Hashtable enumeration order, each ended by the platform line
        // separator.
        final String newLine = System.getProperty("line.separator");
        final StringBuffer buffer = new StringBuffer();
        buffer.append("Sev5Status[");
        buffer.append(this.sev5Status.name());
        buffer.append("]" + newLine);
        EDeviceStatus eDevStat;
        final Enumeration<String> en = this.deviceStatusList.keys();
        String devName;
        while (en.hasMoreElements()) {
            devName = en.nextElement();
            eDevStat = this.deviceStatusList.get(devName);
            // Hashtable rejects null values, so every listed entry has a status whose name can be
            // printed.
            buffer.append("subSel:" + devName + "=" + eDevStat.name() + newLine);
        }
        return buffer.toString();
    }

}
