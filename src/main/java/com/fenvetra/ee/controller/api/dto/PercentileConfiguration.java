/*
 * Holds an on/off flag and a list of percentile values.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class PercentileConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    /**
     * Starts as an empty array rather than null, but the setter accepts null; the getter returns
     * the stored array itself, so edits to it change this config.
     */
    private float[] percentileValues = new float[0];

    public static PercentileConfiguration getDefaultPercentileConfiguration()
    {
        PercentileConfiguration config = new PercentileConfiguration();
        config.setEnabled(true);
        // A single entry, 95.0. Each call builds a new array, so the default configs share no
        // state.
        config.setPercentileValues(new float[] {95.0f});
        return config;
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
