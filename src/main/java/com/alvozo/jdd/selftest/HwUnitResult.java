package com.alvozo.jdd.selftest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A node in a result tree: this unit's own result, its testpoint results and subordinated units.
 * Java serialization also requires every contained result to be Serializable.
 */
public class HwUnitResult implements IHwUnitResult, Serializable
{
    private static final long serialVersionUID = 5658749094507128559L;

    private ITestpointResult thisHwUnitResult;
    private final ArrayList<ITestpointResult> testpointResults = new ArrayList<ITestpointResult>();
    private final ArrayList<IHwUnitResult> hwUnitResults = new ArrayList<IHwUnitResult>();

    

    /**
     * thisHwUnitResult stays null until setHwUnitResult is called, and toString fails while it is
     * null.
     */
    public HwUnitResult()
    {
        // clear testpoint result list
        testpointResults.clear();
        // clear HWunit result list
        hwUnitResults.clear();
    }

    public ITestpointResult getHwUnitResult()
    {
        return thisHwUnitResult;
    }

    public void setHwUnitResult(ITestpointResult hwUnitResult)
    {
        thisHwUnitResult = hwUnitResult;
    }

    /**
     * Returns the live list, so changes made by the caller alter this result.
     */
    public ArrayList<ITestpointResult> getTestpointResults()
    {
        // return testresult list
        return testpointResults;
    }

    public void addTestResult(ITestpointResult result)
    {
        // add new testresult to the list
        testpointResults.add(result);
    }

    public ArrayList<IHwUnitResult> getHwUnitResults()
    {
        // return HWunitresult list
        return hwUnitResults;
    }

    public void addHwUnitResult(IHwUnitResult result)
    {
        // add new HWunitresult to the list
        hwUnitResults.add(result);
    }

    /**
     * The unit's own result is ignored. Child units are checked before testpoints, and checking
     * stops at the first failure. Empty lists give true.
     */
    public boolean isStatusOk()
    {
        boolean result = true;
        // walk through HWunitList
        for (int i = 0; i < hwUnitResults.size(); i++)
        {
            // handle HWunits
            result = hwUnitResults.get(i).isStatusOk();
            if (false == result)
                break;
        }

        if (true == result)
        {
            // walk through testpointlist
            for (int i = 0; i < testpointResults.size(); i++)
            {
                // handle testpoints
                result = testpointResults.get(i).isStatusOk();
                if (false == result)
                    return result;
            }
        }
        return result;
    }

    @Override
    public String toString()
    {
        // get resultstring with preset nesting level
        return toString("");
    }

    /**
     * Each level adds two spaces, so testpoints of a unit at depth two are indented four spaces.
     * Lines end with "\r" only.
     */
    public String toString(String nestingSpace)
    {
        String localNestingSpace = nestingSpace;
        String result = "";

        // show name and status of this HWunit
        result += (localNestingSpace + thisHwUnitResult.getResultString() + "\r");

        // add 2 spaces for nesting the testpointresult and HWunit
        localNestingSpace += "  ";
        // walk through testpointlist
        for (int i = 0; i < testpointResults.size(); i++)
        {
            // get result for all testpoints of this HWunit
            result += (localNestingSpace + testpointResults.get(i).getResultString() + "\r");
        }
        // walk through HWunitlist
        for (int i = 0; i < hwUnitResults.size(); i++)
        {
            // get nested result for subordinated HWunits
            result += hwUnitResults.get(i).toString(localNestingSpace);
        }
        // return result
        return result;
    }
}
