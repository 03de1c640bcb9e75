package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.selv5.data.EDeviceStatus;

import java.util.Hashtable;

/**
 * Interface to status of SELV5 object.
 */
public interface ISelStatus
{
	/**
	 * Gets the common status of device
	 * @return common status of device
	 */
	EDeviceStatus getCommonStatus();

	/**
	 * Hashtable refuses null keys and values, so get() returning null means the name is absent.
	 */
	Hashtable<String, EDeviceStatus> getDeviceStatusList();
};
