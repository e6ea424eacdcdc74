/*
 * Configures a health metric for an application component: a description, a display type string, a
 * metric id and a Threshold.
 */
package com.fenvetra.ee.controller.api.dto;

public class HealthMetricDefinition extends AAppComponentConfigObject
{
    private static final long serialVersionUID = 1L;

    private String description;
    private String displayType;
    /**
     * Stays 0 until set, since it is a primitive long; the threshold and both strings stay null
     * until set.
     */
    private long metricId;
    private Threshold threshold;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDisplayType()
    {
        return displayType;
    }

    public void setDisplayType(String displayType)
    {
        this.displayType = displayType;
    }

    public long getMetricId()
    {
        return metricId;
    }

    public void setMetricId(long metricId)
    {
        this.metricId = metricId;
    }

    public Threshold getThreshold()
    {
        return threshold;
    }

    public void setThreshold(Threshold threshold)
    {
        this.threshold = threshold;
    }
}
