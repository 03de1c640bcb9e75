/*
 * Holds one testpoint measurement. The constructor fills every field once, with the type fixed to
 * FUNCTION and no test data, and no method here changes them afterwards. The getters return the
 * stored values, getStatus and isStatusOk return the same flag, and getResultString joins
 * everything into one semicolon-separated line.
 */
package com.alvozo.jdd.selftest;

import java.io.Serializable;

public class TestpointResult implements ITestpointResult, Serializable
{

    private static final long serialVersionUID = 5138586281826985877L;

    //measuredTime
    private String date;
    private String time;
    //identification
    private String componentName;
    private String testName;
    private String type;
    //status and value
    private boolean status;
    private float result;
    //values to get value evaluation
    private float lowerLimit;
    private float upperLimit;
    private String dimension;
    //values to support possible deviceinternal trouble analyse
    private float[] testData;
    private String comment;

    public TestpointResult(String componentName, String testName, String date, String time,
            boolean status, float result, float lowerLimit, float upperLimit, String dimension,
            String comment)
    {
        super();
        //measurementdata
        this.date = date;
        this.time = time;
        // identification
        this.componentName = componentName;
        this.testName = testName;
        // The type is not a constructor parameter, so every instance reports FUNCTION.
        type = "FUNCTION";
        //testpoint result
        this.status = status;
        this.result = result;
        //result limitations
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.dimension = dimension;
        // no test data
        this.testData = null;
        // comment string
        this.comment = comment;

    }

    public String getDate()
    {
        return date;
    }

    public String getTime()
    {
        return time;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public String getTestName()
    {
        return testName;
    }

    public String getType()
    {
        return type;
    }

    public boolean getStatus()
    {
        return status;
    }

    /**
     * Returns the same flag as getStatus; the interface declares both.
     */
    public boolean isStatusOk()
    {
        return status;
    }

    public float getResult()
    {
        return result;
    }

    public float getLowerLimit()
    {
        return lowerLimit;
    }

    public float getUpperLimit()
    {
        return upperLimit;
    }

    public String getDimension()
    {
        return dimension;
    }

    /**
     * Returns the stored array itself, not a copy; in this class it is always null.
     */
    public float[] getTestData()
    {
        return testData;
    }

    public String getComment()
    {
        return comment;
    }

    /**
     * For example, date d, time t, component C, test T, status true, result 1.5, limits 1.0 and
     * 2.0, dimension V and comment c give "d t;C;T;OK;FUNCTION;1.5;1.0;2.0;V;;c". A null testData
     * still adds one empty field before the comment, a filled array adds one field per value, and
     * null strings print as "null".
     */
    public String getResultString()
    {
        // reset string
        String resultString = "";
        // add date, time, component name and test name
        resultString += (date + " " + time + ";");
        resultString += (componentName + ";");
        resultString += (testName + ";");
        // add status
        if (true == status)
            resultString += ("OK;");
        else
            resultString += ("ERR;");
        // add type
        resultString += (type + ";");
        // add result value
        resultString += (result + ";");
        // add limits value
        resultString += (lowerLimit + ";");
        resultString += (upperLimit + ";");
        // add unit of above values
        resultString += (dimension + ";");
        // add test data values
        if (null == testData)
            resultString += ";";
        else
            for (int i = 0; i < testData.length; i++)
                resultString += (testData[i] + ";");
        // add comment
        resultString += comment;
        // return result string
        return resultString;
    }

}
