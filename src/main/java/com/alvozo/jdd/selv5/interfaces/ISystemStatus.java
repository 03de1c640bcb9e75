package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.selv5.data.ESystemStatus;

/**
 * Interface to system peripheral status.
 */

public interface ISystemStatus extends IPortStatus
{
	/**
	 * Get actual system status.
	 * @return system status
	 */
	ESystemStatus getSystemStatus();
};
