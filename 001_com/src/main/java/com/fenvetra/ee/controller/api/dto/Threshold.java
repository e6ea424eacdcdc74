package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class Threshold implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer criticalThreshold;
    private boolean criticalThresholdEnabled;
    private boolean valid;
    private Integer warningThreshold;
    private boolean warningThresholdEnabled;

    public Threshold()
    {
    }

    public Threshold(Integer warningThreshold, Integer criticalThreshold)
    {
        setWarningThreshold(warningThreshold);
        setCriticalThreshold(criticalThreshold);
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
        return valid;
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
