package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;

/**
 * This class is the common base class for all status classes.
 */
public abstract class PortStatus implements IPortStatus {

    private final ESelType selType;

    private final int deviceNumber;


    private final ESelPortClass portClass;
    private final ESelPortType portType;

    private final String logicalPortName;
    private final String physicalPortName;

    private final String subSelName;

    /**
     * Package-private, so only classes in this package can extend it. All values are stored as
     * given, without null checks.
     */
    PortStatus(ESelType selType, //

               int deviceNumber, //

               ESelPortClass classId, //

               ESelPortType portType, //

               String logicalPortName, //

               String physicalPortName, //

               String subSelName) {

        // All fields are final, so the port identity of a status never changes after construction.
        this.selType = selType;

        this.deviceNumber = deviceNumber;

        // The parameter classId is what getPortClass returns.
        this.portClass = classId;
        this.portType = portType;

        this.logicalPortName = logicalPortName;
        this.physicalPortName = physicalPortName;

        this.subSelName = subSelName;
    }

    /** Get type of corresponding SEL. */
    public ESelType getSelType() {

        return this.selType;
    }

    /** Get device number. */
    public int getDeviceNumber() {

        return this.deviceNumber;
    }

    /** Get name of port. */
    public String getLogicalPortName() {

        return this.logicalPortName;
    }

    /** Get name of physical port. */
    public String getPhysicalPortName() {

        return this.physicalPortName;
    }

    /** Get class of port. */
    public ESelPortClass getPortClass() {

        return this.portClass;
    }

    /** Get type of port. */
    public ESelPortType getPortType() {

        return this.portType;
    }

    /** Get name of addressed subSel. */
    public String getSubSelName() {

        return this.subSelName;
    }

}
