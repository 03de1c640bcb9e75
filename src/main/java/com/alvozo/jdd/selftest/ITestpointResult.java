package com.alvozo.jdd.selftest;

/**
 * One measured testpoint. Date and time are plain strings. The status is supplied separately from
 * the limits; TestpointResult never compares the result against them.
 */
public interface ITestpointResult
{

    /**
     * Returns the date when the testpoint was measured
     * @return date
     */
    String getDate();
    /**
     * Return the time when testpoint was measured
     * @return time
     */
    String getTime();
    /**
     * Returns the DD class name
     * @return
     */
    String getComponentName();
    /**
     * Returns the testpointname set when testpoint constructor was called
     * @return name of testpoint
     */
    String getTestName();
    /**
     * Returns the testpoint type (function, performance, diagnosis)
     * @return
     */
    String getType();
    /**
     * Returns a boolean with the testpoint status (pass=true, fail=false)
     * @return testpoint status
     */
    boolean getStatus();
    /**
     * Returns the status of a testpoint
     * @return false=testpoint failed   true=testpoint passed
     */
    boolean isStatusOk();
    /**
     * Returns the result value of the testpoint
     * @return testpoint result
     */
    float getResult();
    /**
     * Returns the lower limit of the result
     * @return lower testpoint limit
     */
    float getLowerLimit();
    /**
     * Returns the upper limit of the result
     * @return
     */
    float getUpperLimit();
        /**
     * Returns a string containing the measurement unit of the testpoint (V, mA ...)
     * @return unit string
     */
    String getDimension();
    /**
     * Returns the measurement data of the testpoint, may be null
     * @return measurementdata
     */
    float[] getTestData();
    /**
     * Returns the commentstring, the user can choose the string which was set in the TestpointResult constructor
     * @return
     */
    String getComment();
    /**
     * Returns the result of a testpoint as a concatenated string
     * @return resultstring
     */
    String getResultString();
   
}
