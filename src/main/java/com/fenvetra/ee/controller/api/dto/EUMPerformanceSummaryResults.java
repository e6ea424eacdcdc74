/*
 * Carries an array of EUMPerformanceSummary objects with a debug string as one serializable
 * result, mirroring EUMPerformanceDetailsResults field for field.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class EUMPerformanceSummaryResults implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String debugString;
    private EUMPerformanceSummary[] eumPerformanceSummaries;

    public EUMPerformanceSummaryResults()
    {
    }

    /**
     * Goes through both setters, keeping the caller's array reference and accepting null for
     * either argument. The no-argument constructor leaves both fields null.
     */
    public EUMPerformanceSummaryResults(EUMPerformanceSummary[] eumPerformanceSummaries, String debugString)
    {
        setEumPerformanceSummaries(eumPerformanceSummaries);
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

    public EUMPerformanceSummary[] getEumPerformanceSummaries()
    {
        return eumPerformanceSummaries;
    }

    public void setEumPerformanceSummaries(EUMPerformanceSummary[] eumPerformanceSummaries)
    {
        this.eumPerformanceSummaries = eumPerformanceSummaries;
    }
}
