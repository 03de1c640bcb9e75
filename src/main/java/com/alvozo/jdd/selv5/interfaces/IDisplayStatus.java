package com.alvozo.jdd.selv5.interfaces;

/**
 * Interface to Customer Display peripheral status.
 */

public interface IDisplayStatus extends IPortStatus
{
   boolean isHeadphonePlugged();
};
