/*
 * Immutable value object holding twelve integer readings from the card-handling device, with
 * value-based equality, hashing and a readable string form so that snapshots can be compared or
 * logged.
 */
package com.alvozo.jdd.wndscon.data.chd;

public class ChdSensorData {

	public final int chdType;
	public final int cardPosition;
	public final int switchWidth;
	public final int magneticStripe;
	public final int ccDetect;
	public final int shutter;
	public final int sensor1;
	public final int sensor2;
	public final int sensor3;
	public final int sensor4;
	public final int iccContacted;
	public final int iccActivated;
	
	public ChdSensorData(int chdType, int cardPosition, int switchWidth, int magneticStripe, int ccDetect, int shutter, int sensor1, int sensor2, int sensor3, int sensor4, int iccContacted, int iccActivated) {
		this.chdType = chdType;
		this.cardPosition = cardPosition;
		this.switchWidth = switchWidth;
		this.magneticStripe = magneticStripe;
		this.ccDetect = ccDetect;
		this.shutter = shutter;
		this.sensor1 = sensor1;
		this.sensor2 = sensor2;
		this.sensor3 = sensor3;
		this.sensor4 = sensor4;
		this.iccContacted = iccContacted;
		this.iccActivated = iccActivated;

		
	}

	/**
	 * Folds the twelve fields in alphabetical order, starting at 1 and multiplying by 31 at each
	 * step; int overflow just wraps. Any field added to equals must also be added here, so that
	 * equal objects keep equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + cardPosition;
		result = prime * result + ccDetect;
		result = prime * result + chdType;
		result = prime * result + iccActivated;
		result = prime * result + iccContacted;
		result = prime * result + magneticStripe;
		result = prime * result + sensor1;
		result = prime * result + sensor2;
		result = prime * result + sensor3;
		result = prime * result + sensor4;
		result = prime * result + shutter;
		result = prime * result + switchWidth;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means that an instance of a subclass never equals a
		// ChdSensorData, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		ChdSensorData other = (ChdSensorData) obj;
		// Fields are compared one by one as ints, and the first mismatch returns false; all twelve
		// must match for the result to be true.
		if (cardPosition != other.cardPosition)
			return false;
		if (ccDetect != other.ccDetect)
			return false;
		if (chdType != other.chdType)
			return false;
		if (iccActivated != other.iccActivated)
			return false;
		if (iccContacted != other.iccContacted)
			return false;
		if (magneticStripe != other.magneticStripe)
			return false;
		if (sensor1 != other.sensor1)
			return false;
		if (sensor2 != other.sensor2)
			return false;
		if (sensor3 != other.sensor3)
			return false;
		if (sensor4 != other.sensor4)
			return false;
		if (shutter != other.shutter)
			return false;
		if (switchWidth != other.switchWidth)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Lists every field by name, which keeps log lines readable; keep it in step with the
		// field list when fields change.
		return "ChdSensorData [chdType=" + chdType + ", cardPosition=" + cardPosition + ", switchWidth=" + switchWidth
				+ ", magneticStripe=" + magneticStripe + ", ccDetect=" + ccDetect + ", shutter=" + shutter
				+ ", sensor1=" + sensor1 + ", sensor2=" + sensor2 + ", sensor3=" + sensor3 + ", sensor4=" + sensor4
				+ ", iccContacted=" + iccContacted + ", iccActivated=" + iccActivated + "]";
	}

}
