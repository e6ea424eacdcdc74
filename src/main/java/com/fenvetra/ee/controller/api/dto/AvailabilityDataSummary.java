/*
 * Serializable summary that ties one metric id and its EntityDefinition to an availability
 * percentage, plus a flag for whether the value is the latest one. It holds state only.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AvailabilityDataSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition entityDefinition;
    /**
     * False by default, so a summary only counts as latest when the flag is set explicitly.
     */
    private boolean latest;
    private long metricId;
    /**
     * Stored as a float, which keeps about seven significant digits; the setter enforces no range.
     */
    private float percentage;

    public EntityDefinition getEntityDefinition()
    {
        return entityDefinition;
    }

    public void setEntityDefinition(EntityDefinition entityDefinition)
    {
        this.entityDefinition = entityDefinition;
    }

    public boolean isLatest()
    {
        return latest;
    }

    public void setLatest(boolean latest)
    {
        this.latest = latest;
    }

    public long getMetricId()
    {
        return metricId;
    }

    public void setMetricId(long metricId)
    {
        this.metricId = metricId;
    }

    public float getPercentage()
    {
        return percentage;
    }

    public void setPercentage(float percentage)
    {
        this.percentage = percentage;
    }
}
