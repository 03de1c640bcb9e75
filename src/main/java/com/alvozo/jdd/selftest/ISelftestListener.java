package com.alvozo.jdd.selftest;

/**
 * Results are pushed to the listener while a self test runs, then the whole tree once it finishes.
 */
public interface ISelftestListener
{
    /**
     * Get new TestpointResults
     * @param testpointResult
     */
    void distributeNewTestpointResult(ITestpointResult testpointResult);
    /**
     * Get new subordinated component results
     * @param hwUnitResult
     */
    void distributeNewHwUnitResult(IHwUnitResult hwUnitResult);

    /**
     * Get overall results
     */
    void distributeTestFinshed(IHwUnitResult hwUnitResult);

}
