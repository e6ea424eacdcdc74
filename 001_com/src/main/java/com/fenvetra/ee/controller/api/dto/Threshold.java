package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

/**
 * A warning and a critical level; a level given to the constructor is enabled. The threshold is
 * valid unless the critical level is below the warning level.
 */
public class Threshold implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer criticalThreshold;
    private boolean criticalThresholdEnabled;
    private Integer warningThreshold;
    private boolean warningThresholdEnabled;

    public Threshold()
    {
    }

    public Threshold(Integer warningThreshold, Integer criticalThreshold)
    {
        setWarningThreshold(warningThreshold);
        setWarningThresholdEnabled(warningThreshold != null);
        setCriticalThreshold(criticalThreshold);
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

    public boolean isValid()
    {
        return warningThreshold == null || criticalThreshold == null || criticalThreshold >= warningThreshold;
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
