/*
 * Declares running a component self test with a listener, stopping it, and checking whether one is
 * running.
 */
package com.alvozo.jdd.selftest;

public interface ISelftestUnitDelegator
{

    public IHwUnitResult testComponent(Object component, ISelftestListener listener, String logOrigin);
    
    public boolean stopSelftest();
    
    public boolean isSelftestRunning();
}
