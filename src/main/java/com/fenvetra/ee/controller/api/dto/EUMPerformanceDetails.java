/*
 * Pairs the inherited per-metric EUM data with one EUMPerformanceSummary, which stays null until
 * setPerformanceSummary stores the given reference.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;

public class EUMPerformanceDetails extends EUMPerformanceData
{
    private static final long serialVersionUID = 1L;

    private EUMPerformanceSummary performanceSummary;

    public EUMPerformanceSummary getPerformanceSummary()
    {
        return performanceSummary;
    }

    public void setPerformanceSummary(EUMPerformanceSummary performanceSummary)
    {
        this.performanceSummary = performanceSummary;
    }
}
