package com.alvozo.jdd;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A JddDeviceDescriptor belongs to each IJddDevice and identifies it 
 * amongst others.<br>
 * The structure is a composite of the following data:
 * <ol>
 * <li>The {@link ESystemType} of the device 
 * <li>a device number
 * <li>the device address, if known
 * <li>the device serial number, if known
 * </ol> 
 */
public class JddDeviceDescriptor implements Serializable {
	private static final long serialVersionUID = -2875096153465695469L;

	/**
	 * All fields are transient and are written by writeObject and read by readObject in the same
	 * fixed order; change both methods together.
	 */
	private transient volatile int deviceNumber;
	
	private transient volatile ESystemType systemType;
	
	private transient volatile String logicalId;
	
	private transient volatile String deviceSerialNumber;

	private transient volatile String deviceAddress;

	/**
	 * Constructs a base JddDeviceDescriptor.
	 *
	 * @param systemType The {@link ESystemType} of this device, e.g. RM3_CRS
	 * @param deviceNumber The logical device number for devices of this type
	 */
	public JddDeviceDescriptor(
		final ESystemType systemType,
		final int deviceNumber) {
		this.systemType = systemType;
		this.deviceNumber = deviceNumber;
		// Fixed at construction, e.g. RM3_CRS with device number 2 gives "RM3_CRS_2". JddFactory
		// keys its instances by this id. systemType must not be null here.
		this.logicalId = systemType.name() + "_" + deviceNumber;
		// The serial starts as "" rather than null. It takes part in equals and hashCode, so
		// updating it changes the hash of a descriptor already stored in a hash-based collection.
		this.deviceSerialNumber = "";
	}
	
	/**
	 * @return A string that uniquely identifies the device within jdd.
	 */
	public String getLogicalId() {
		return logicalId;
	}

	/**
	 * @return The device serial number as far as known
	 */
	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}
	
	/**
	 * @return The device address as far as known
	 */
	public String getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * @return The logical device number
	 */
	public int getDeviceNumber() {
		return deviceNumber;
	}


	/**
	 * @return The system type of the device
	 */
	public ESystemType getSystemType() {
		return systemType;
	}


	public void updateDeviceSerialNumber(final String serial) {
		this.deviceSerialNumber = serial;
	}


	public void updateDeviceAddress(final String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}
	
    /**
     * Uses device number, serial and system type; logicalId and address do not count.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + deviceNumber;
        result =
            prime * result
                + ((deviceSerialNumber == null) ? 0 : deviceSerialNumber.hashCode());
        result =
            prime * result
                + ((systemType == null) ? 0 : systemType.hashCode());
        return result;
    }

	@Override
	public boolean equals(final Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		final JddDeviceDescriptor other = (JddDeviceDescriptor) obj;
		if (deviceNumber != other.deviceNumber){
			return false;
		}
		if (deviceSerialNumber == null) {
			if (other.deviceSerialNumber != null){
				return false;
			}
		} else if (!deviceSerialNumber.equals(other.deviceSerialNumber)){
			return false;
		}
		if (systemType == null) {
			if (other.systemType != null){
				return false;
			}
		} else if (!systemType.equals(other.systemType)){
			return false;
		}
		return true;
	}

	/**
	 * @return true if the device number is 0
	 */
	public boolean isWildcardDevice() {
		if (deviceNumber == 0) {
			return true;
		}
		return false;
	}

	private void readObject(final ObjectInputStream oin) throws IOException,
			ClassNotFoundException {
		oin.defaultReadObject();
		deviceNumber = oin.readInt();
		// An unreadable system type, e.g. an enum constant unknown to this build, falls back to
		// SER_UNKNOWN instead of failing the whole descriptor.
		try {
			systemType = (ESystemType) oin.readObject();
		} catch (Exception e) {
			systemType = ESystemType.SER_UNKNOWN;
		}
		// logicalId is read as stored rather than rebuilt, so it keeps the original type name even
		// after the SER_UNKNOWN fallback.
		logicalId = (String) oin.readObject();
		deviceSerialNumber = (String) oin.readObject();
		deviceAddress = (String) oin.readObject();
	}

	private void writeObject(final ObjectOutputStream oout) throws IOException {
		oout.defaultWriteObject();
		oout.writeInt(deviceNumber);
		oout.writeObject(systemType);
		oout.writeObject(logicalId);
		oout.writeObject(deviceSerialNumber);
		oout.writeObject(deviceAddress);
	}
	
	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
	    buffer.append("JddDeviceDescriptor[");
	    buffer.append("systemType = ").append(systemType);
	    buffer.append(" deviceNumber = ").append(deviceNumber);
	    buffer.append(" deviceSerialNumber = ").append(deviceSerialNumber);
	    buffer.append(" deviceAddress = ").append(deviceAddress);
	    buffer.append("]");
	    return buffer.toString();
	}

}
