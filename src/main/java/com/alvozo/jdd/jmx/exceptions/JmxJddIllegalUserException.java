/*
 * Adds no state to JmxJddException; its serialization hooks write and read only a version int, and
 * toString lists the common fields.
 */
package com.alvozo.jdd.jmx.exceptions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class JmxJddIllegalUserException extends JmxJddException {
	private static final long serialVersionUID = -741356362110313305L;
	private static final int CLASS_VERSION = 1;

	public JmxJddIllegalUserException(String message, Throwable cause,
			int deviceError, String deviceErrorMessage, Object data) {
		super(message, cause, deviceError, deviceErrorMessage, data);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(getClass().getSimpleName());
		// Unlike most sibling classes, no type-specific field precedes message, so the output
		// starts with [message=.
		sb.append("[message=").append(super.getMessage());
		sb.append(" data=").append(super.data);
		sb.append(" deviceError=").append(super.deviceError);
		sb.append(" deviceErrorMessage=").append(super.deviceErrorMessage);
		sb.append("]");
		return (sb.toString());
	}

	private void readObject(ObjectInputStream oin) throws IOException,
			ClassNotFoundException {
		oin.defaultReadObject();
		// Reads back the version int written by writeObject so the stream stays aligned; the value
		// is ignored.
		oin.readInt();

	}

	private void writeObject(ObjectOutputStream oout) throws IOException {
		oout.defaultWriteObject();
		oout.writeInt(CLASS_VERSION);

	}

}
