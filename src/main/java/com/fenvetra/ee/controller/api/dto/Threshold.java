/*
 * Holds a warning level and a critical level, each with its own enabled flag. The two-argument
 * constructor derives each enabled flag from whether its level is non-null. isValid works its
 * result out from the two levels and the two flags each time it is called.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class Threshold implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Integer rather than int, so a level with no value is null and is not the same as a level of
     * zero.
     */
    private Integer criticalThreshold;
    private boolean criticalThresholdEnabled;
    private boolean valid;
    private Integer warningThreshold;
    private boolean warningThresholdEnabled;

    public Threshold()
    {
    }

    /**
     * A level given a value is enabled; a null value (as entities store a disabled level) is not.
     */
    public Threshold(Integer warningThreshold, Integer criticalThreshold)
    {
        setWarningThreshold(warningThreshold);
        setCriticalThreshold(criticalThreshold);
        setWarningThresholdEnabled(warningThreshold != null);
        setCriticalThresholdEnabled(criticalThreshold != null);
    }

    public Integer getCriticalThreshold()
    {
        return criticalThreshold;
    }

    public void setCriticalThreshold(Integer criticalThreshold)
    {
        this.criticalThreshold = criticalThreshold;
    }

    public boolean isCriticalThresholdEnabled()
    {
        return criticalThresholdEnabled;
    }

    public void setCriticalThresholdEnabled(boolean criticalThresholdEnabled)
    {
        this.criticalThresholdEnabled = criticalThresholdEnabled;
    }

    /**
     * Each enabled level has a value and, with both enabled, the critical one is not below the warning one.
     */
    public boolean isValid()
    {
        // Rejects an enabled level that has no value; this check also keeps the unboxing
        // comparison below from throwing NullPointerException.
        if ((warningThresholdEnabled && warningThreshold == null) || (criticalThresholdEnabled && criticalThreshold == null))
        {
            return false;
        }
        // With at most one level enabled this returns true, and the value of a disabled level is
        // ignored. With both enabled, warning 80 and critical 90 pass, equal values pass, and
        // warning 90 with critical 80 fails.
        return !(warningThresholdEnabled && criticalThresholdEnabled) || criticalThreshold >= warningThreshold;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public Integer getWarningThreshold()
    {
        return warningThreshold;
    }

    public void setWarningThreshold(Integer warningThreshold)
    {
        this.warningThreshold = warningThreshold;
    }

    public boolean isWarningThresholdEnabled()
    {
        return warningThresholdEnabled;
    }

    public void setWarningThresholdEnabled(boolean warningThresholdEnabled)
    {
        this.warningThresholdEnabled = warningThresholdEnabled;
    }
}
