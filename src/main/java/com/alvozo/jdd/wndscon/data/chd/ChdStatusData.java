/*
 * Immutable triple of device type, API number and error code, with value equality and a matching
 * hash so that instances can serve as map keys.
 */
package com.alvozo.jdd.wndscon.data.chd;

public class ChdStatusData {

	public final int chdType;
	public final int chdApiNr;
	public final int errorCode;
		
	public ChdStatusData(int chdType, int chdApiNr, int errorCode) {
		this.chdType = chdType;
		this.chdApiNr = chdApiNr;
		this.errorCode = errorCode;
	}

	@Override
	public int hashCode() {
		// Example: chdApiNr=1, chdType=2, errorCode=3 gives 31*1+1=32, then 31*32+2=994, then
		// 31*994+3=30817.
		final int prime = 31;
		int result = 1;
		result = prime * result + chdApiNr;
		result = prime * result + chdType;
		result = prime * result + errorCode;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison keeps equality symmetric across any subclasses.
		if (getClass() != obj.getClass())
			return false;
		ChdStatusData other = (ChdStatusData) obj;
		if (chdApiNr != other.chdApiNr)
			return false;
		if (chdType != other.chdType)
			return false;
		if (errorCode != other.errorCode)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ChdStatusData [chdType=" + chdType + ", chdApiNr=" + chdApiNr + ", errorCode=" + errorCode + "]";
	}

}
