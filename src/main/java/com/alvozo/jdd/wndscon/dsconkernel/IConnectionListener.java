/*
 * Callback receiving each raw datum the kernel gets, parsed or not.
 */
package com.alvozo.jdd.wndscon.dsconkernel;

import java.util.Date;

public interface IConnectionListener
{
    public void newDataArrived( Date dateTime, int dataId, String data );
}
