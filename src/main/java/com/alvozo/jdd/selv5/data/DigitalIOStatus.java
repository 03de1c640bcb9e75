package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.IDigitalIOStatus;

public class DigitalIOStatus extends PortStatus implements IDigitalIOStatus {

	private byte portStatus;
  
	// CHECKSTYLE:OFF Checkstyle: This is ok with a lot of parameters.

	public DigitalIOStatus(ESelType type, //

	        int deviceNumber, //

	        ESelPortClass portClass, //

	        ESelPortType portType, //

	        String logicalPortName, //

	        String physicalPortName, //

	        String subSelName, //

	        byte newStatus) {

		// CHECKSTYLE:ON

		super(type, deviceNumber, portClass, portType, logicalPortName, physicalPortName, subSelName);

		portStatus = newStatus;
	}  
  
	/**
	 * Only the exact value 0x01 counts as high. 0x00, 0x02 and 0xFF all return false.
	 */
	public boolean isHigh() {
		return portStatus == 0x01;
	}
  
	/**
	 * Returns the object as string for traces.
	 * 
	 * @return string representation of the object
	 */
	@Override
	public String toString() {
		// The byte prints as signed decimal, so 0xFF shows as -1.
		return "DigitalIOStatus[status=" + portStatus + "]";
	}
  
}
