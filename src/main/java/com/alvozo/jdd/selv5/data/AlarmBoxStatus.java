/*
 * Immutable status snapshot for an alarm box port: the shared port description goes to the
 * PortStatus constructor, while an Identifier and one boolean value are kept here, set once and
 * read back only through the getters.
 */
package com.alvozo.jdd.selv5.data;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.interfaces.IAlarmBoxStatus;

/**
 * Class AlarmBoxStatus contains status information about an alarm box.
 */
public class AlarmBoxStatus extends PortStatus implements IAlarmBoxStatus {

	private final Identifier id;
	private final boolean    value;

	// CHECKSTYLE:OFF Checkstyle: Can't fix

	public AlarmBoxStatus(ESelType selType, //

			int deviceNumber, //

			ESelPortClass portClass, //

			ESelPortType portType, //

			String logicalPortName, //

			String physicalPortName, //

			String subSelName, //

			Identifier id, //

			boolean value) {

		// CHECKSTYLE:ON

		super(selType, deviceNumber, portClass, portType, logicalPortName, physicalPortName, subSelName);

		this.id = id;
		this.value = value;
	}

	public Identifier getIdentifier() {
		return id;
	}

	public boolean getValue() {
		return value;
	}
}
