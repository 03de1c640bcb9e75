package com.alvozo.jdd.selftest;

import java.util.ArrayList;

/**
 * One node of a self-test result tree: an own result plus testpoint results and subordinated
 * units. Units can nest to any depth.
 */
public interface IHwUnitResult
{
    /**
     * Returns reference to the ITestpointResult handler
     * @return ITestpointResult reference of this unit
     */
    ITestpointResult getHwUnitResult();


    /**
     * Returns reference to the ITestpointResult handler
     * @return ITestpointResult reference for testpoints of this unit
     */
    ArrayList<ITestpointResult> getTestpointResults();
    /**
     * Returns reference to the IHwUnitResult handler
     * @return IHwUnitResult reference for subordinated units
     */
    ArrayList<IHwUnitResult> getHwUnitResults();
    /**
     * Returns the status of the unit
     * @return false=unit test failed   true=unit test passed
     */
    boolean isStatusOk();
    /**
     * Returns a string representation of the unit result and the related testpoints
     * @return String result representation
     */
    String toString();
    /**
     * Returns a string representation of the unit result and the related testpoints
     * @return String result representation
     */
    String toString(String nestingSpace);
}
