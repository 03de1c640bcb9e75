package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.IShutterStatus;

/**
 * 
 * Purpose:<br/>
 * This class represents the status of a shutter.
 * 
 */
public class ShutterStatus extends PortStatus implements IShutterStatus {
    /**
     * Both fields are final and set only by the constructor.
     */
    private final EShutterType shutterType;
    private final EShutterPosition shutterPos;

    /**
     * @param type
     *            SEL type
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
     *            external sel port name
     * @param typeOfShutter
     *            shutter type
     * @param newShutterPos
     *            shutter position
     */
    public ShutterStatus(final ESelType type, final int deviceNum, final ESelPortClass portClass, final ESelPortType portType, final String nameLogicalPort,
            final String namePhysicalPort, final String nameSubSel, final EShutterType typeOfShutter, final EShutterPosition newShutterPos) {
        // Port identity is kept by PortStatus. Only the shutter type and position are stored here.
        super(type, deviceNum, portClass, portType, nameLogicalPort, namePhysicalPort, nameSubSel);
        this.shutterPos = newShutterPos;
        this.shutterType = typeOfShutter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvozo.jdd.selv5.interfaces.IShutterStatus#getShutterPosition()
     */
    @Override
    public EShutterPosition getShutterPosition() {
        return this.shutterPos;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvozo.jdd.selv5.interfaces.IShutterStatus#getShutterType()
     */
    @Override
    public EShutterType getShutterType() {
        return this.shutterType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvozo.jdd.selv5.data.PortStatus#toString()
     */
    @Override
    public String toString() {
        // Prints only the position; shutterType does not appear in the text.
        return "ShutterStatus[pos=" + this.shutterPos + "]";
    }
}
