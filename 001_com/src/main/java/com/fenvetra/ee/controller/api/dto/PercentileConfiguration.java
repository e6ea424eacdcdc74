package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class PercentileConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    private PercentileConfiguration defaultPercentileConfiguration;
    private boolean enabled;
    private float[] percentileValues;

    public PercentileConfiguration getDefaultPercentileConfiguration()
    {
        return defaultPercentileConfiguration;
    }

    public void setDefaultPercentileConfiguration(PercentileConfiguration defaultPercentileConfiguration)
    {
        this.defaultPercentileConfiguration = defaultPercentileConfiguration;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public float[] getPercentileValues()
    {
        return percentileValues;
    }

    public void setPercentileValues(float[] percentileValues)
    {
        this.percentileValues = percentileValues;
    }
}
