package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.ISystemStatus;

/**
 * 
 * Purpose:<br/>
 * This class reports the status of the whole SEL device.
 * 
 */
public class SystemStatus extends PortStatus implements ISystemStatus {

    /**
     * Set once by the constructor; this is the only state added to PortStatus.
     */
    private final ESystemStatus systemStatus;

    /**
     * Constructor
     * 
     * @param type
     *            SEL device type
     * @param deviceNum
     *            device number
     * @param portClass
     *            port class
     * @param portType
     *            port type
     * @param nameLogicalPort
     *            logical port name
     * @param namePhysicalPort
     *            physical port name
     * @param nameSubSel
     *            external sel port name, may be empty
     * @param newStatus
     *            system status
     */
    public SystemStatus(final ESelType type, final int deviceNum, final ESelPortClass portClass, final ESelPortType portType, final String nameLogicalPort,
            final String namePhysicalPort, final String nameSubSel, final ESystemStatus newStatus) {
        // Port identity is kept by PortStatus; nameSubSel may be empty.
        super(type, deviceNum, portClass, portType, nameLogicalPort, namePhysicalPort, nameSubSel);
        this.systemStatus = newStatus;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvozo.jdd.selv5.interfaces.ISystemStatus#getSystemStatus()
     */
    @Override
    public ESystemStatus getSystemStatus() {
        return this.systemStatus;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvozo.jdd.selv5.data.PortStatus#toString()
     */
    @Override
    public String toString() {
        // Prints only the system status, not the port identity from PortStatus.
        return "SystemStatus[status=" + this.systemStatus + "]";
    }

}
