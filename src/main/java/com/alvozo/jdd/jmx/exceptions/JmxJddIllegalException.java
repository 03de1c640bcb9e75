/*
 * Attaches an illegal error object to the common device fields of JmxJddException. It serializes
 * that transient object after a version int, writing null for enum constants and non-Serializable
 * values. readObject reads the values back in the same order.
 */
package com.alvozo.jdd.jmx.exceptions;

import com.alvozo.jdd.exceptions.IJddIllegalError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JmxJddIllegalException extends JmxJddException {
	
	private static final long serialVersionUID = 4194194284261983156L;    
	private static final int CLASS_VERSION = 1;

	/**
	 * Transient, so it is carried only by the custom writeObject/readObject below.
	 */
	protected transient IJddIllegalError illegalError;

	public JmxJddIllegalException(String message, Throwable cause,
			int deviceError, String deviceErrorMessage, Object data,
			IJddIllegalError illegalError) {
		super(message, cause, deviceError, deviceErrorMessage, data);
		this.illegalError = illegalError;
	}

	public IJddIllegalError getIllegalError() {
		return (illegalError);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(getClass().getSimpleName());
		// Puts illegalError first, then the inherited message, data, deviceError and
		// deviceErrorMessage, in the same layout as the sibling classes.
		sb.append("[illegalError=").append(this.illegalError);
		sb.append(" message=").append(super.getMessage());
		sb.append(" data=").append(super.data);
		sb.append(" deviceError=").append(super.deviceError);
		sb.append(" deviceErrorMessage=").append(super.deviceErrorMessage);
		sb.append("]");

		return (sb.toString());
	}

	private void readObject(ObjectInputStream oin) throws IOException,
			ClassNotFoundException {
		oin.defaultReadObject();
		// Discards the version int so the next read lands on the illegal error object.
		oin.readInt();
		illegalError = (IJddIllegalError) oin.readObject();
	}

	private void writeObject(ObjectOutputStream oout) throws IOException {
		oout.defaultWriteObject();
		oout.writeInt(CLASS_VERSION);

		// Enum constants, null and non-Serializable values are written as null, so getIllegalError
		// on a deserialized copy returns null for them.
		if (illegalError instanceof Serializable
				&& !(illegalError instanceof Enum<?>))
			oout.writeObject(illegalError);
		else
			oout.writeObject(null);
	}

}
