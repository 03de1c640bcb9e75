package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.selv5.data.EMotorStatus;

/**
 * Interface to Coin Transport peripheral status (without sensors and registers).
 */

public interface ICoinTransportStatus extends IPortStatus
{

   /**
    * Same enum as ICoinTransport.getMotorStatus(), but no JddIoException is declared.
    */
   EMotorStatus getMotorStatus();
	
};
