/*
 * Summarizes events by severity with critical, warning and info counts, a count of those currently
 * open, and an overall performance state. The counts are independent ints. Nothing here ties
 * currentlyOpen to the three severity counts or derives performanceState from them.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.PerformanceState;
import java.io.Serializable;

public class SeveritySummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int critical;
    private int currentlyOpen;
    private int info;
    private PerformanceState performanceState;
    private int warning;

    public int getCritical()
    {
        return critical;
    }

    public void setCritical(int critical)
    {
        this.critical = critical;
    }

    public int getCurrentlyOpen()
    {
        return currentlyOpen;
    }

    public void setCurrentlyOpen(int currentlyOpen)
    {
        this.currentlyOpen = currentlyOpen;
    }

    public int getInfo()
    {
        return info;
    }

    public void setInfo(int info)
    {
        this.info = info;
    }

    public PerformanceState getPerformanceState()
    {
        return performanceState;
    }

    public void setPerformanceState(PerformanceState performanceState)
    {
        this.performanceState = performanceState;
    }

    public int getWarning()
    {
        return warning;
    }

    public void setWarning(int warning)
    {
        this.warning = warning;
    }
}
