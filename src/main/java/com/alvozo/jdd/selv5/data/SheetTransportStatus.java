package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.ISheetTransportStatus;

/**
 * 
 * Purpose:<br/>
 * This class represents data required to distinctly identify state of a sheet transport mechanism.
 * 
 */
public class SheetTransportStatus extends PortStatus implements ISheetTransportStatus {

    /**
     * Both positions are fixed at construction; the object is not changed afterwards.
     */
    private final ETransportPosition transportPos;

    private final EShutterPosition shutterPos;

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
     * @param newShutterPos
     *            shutter position
     * @param newTransportPos
     *            sheet transport position
     */
    public SheetTransportStatus(final ESelType type, final int deviceNum, final ESelPortClass portClass,
        final ESelPortType portType, final String nameLogicalPort, final String namePhysicalPort, final String nameSubSel,
        final EShutterPosition newShutterPos, final ETransportPosition newTransportPos) {
        // Port identity, meaning type, number, class and names, is kept by PortStatus. This class
        // only adds the two positions.
        super(type, deviceNum, portClass, portType, nameLogicalPort,
            namePhysicalPort, nameSubSel);
        this.shutterPos = newShutterPos;
        this.transportPos = newTransportPos;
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
     * @see com.alvozo.jdd.selv5.interfaces.ISheetTransportStatus#getTransportPosition()
     */
    @Override
    public ETransportPosition getTransportPosition() {
        return this.transportPos;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvozo.jdd.selv5.data.PortStatus#toString()
     */
    @Override
    public String toString() {
        // Prints the "SheetTransportStatus" prefix with both the shutter and the transport position.
        return "SheetTransportStatus[shutterPos=" + this.shutterPos + ", transportPos=" + this.transportPos + "]";
    }
}
