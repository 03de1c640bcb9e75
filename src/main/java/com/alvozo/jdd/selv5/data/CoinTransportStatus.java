/*
 * Carries the motor state of a coin transport port as an EMotorStatus value, alongside the port
 * description stored by PortStatus; the value is fixed once constructed.
 */
package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.ICoinTransportStatus;

/**
 * Status result of a CoinTransport class
 */
public class CoinTransportStatus extends PortStatus implements ICoinTransportStatus {

	private final EMotorStatus motorStatus;

	public CoinTransportStatus(ESelType selType, //

			int deviceNumber, //

			ESelPortClass portClass, //

			ESelPortType portType, //

			String logicalPortName, //

			String physicalPortName, //

			String subSelName, //
			
			EMotorStatus newMotorState) {

		super(selType, deviceNumber, portClass, portType, logicalPortName, physicalPortName, subSelName);

		motorStatus = newMotorState;
	}

	/**
	 * Returns the current status of the motor.
	 * 
	 * @return Motor status information
	 */
	public EMotorStatus getMotorStatus() {
		return motorStatus;
	}

	@Override
	public String toString() {
		// A null motor state prints as "MotorStatus = null"; otherwise the enum name appears, e.g.
		// "MotorStatus = ROTATING".
		return "MotorStatus = " + motorStatus;
	}
}
