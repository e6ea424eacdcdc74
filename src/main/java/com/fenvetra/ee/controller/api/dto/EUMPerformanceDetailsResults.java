/*
 * Carries an array of EUMPerformanceDetails together with a debug string as one serializable
 * result.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class EUMPerformanceDetailsResults implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String debugString;
    private EUMPerformanceDetails[] eumPerformanceDetails;

    public EUMPerformanceDetailsResults()
    {
    }

    /**
     * Fills both fields through the setters and stores the caller's array itself, not a copy. The
     * no-argument constructor leaves both fields null, and a null array is kept as null.
     */
    public EUMPerformanceDetailsResults(EUMPerformanceDetails[] eumPerformanceDetails, String debugString)
    {
        setEumPerformanceDetails(eumPerformanceDetails);
        setDebugString(debugString);
    }

    public String getDebugString()
    {
        return debugString;
    }

    public void setDebugString(String debugString)
    {
        this.debugString = debugString;
    }

    public EUMPerformanceDetails[] getEumPerformanceDetails()
    {
        return eumPerformanceDetails;
    }

    public void setEumPerformanceDetails(EUMPerformanceDetails[] eumPerformanceDetails)
    {
        this.eumPerformanceDetails = eumPerformanceDetails;
    }
}
