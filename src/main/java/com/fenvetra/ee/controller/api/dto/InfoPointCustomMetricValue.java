/*
 * Pairs one PerformanceValue with the long id of the info point metric definition it belongs to.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import java.io.Serializable;

public class InfoPointCustomMetricValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Refers to the definition by id rather than holding the definition object, and reads 0 when
     * never set.
     */
    private long infoPointMetricDefinitionId;
    private PerformanceValue metricValue;

    public long getInfoPointMetricDefinitionId()
    {
        return infoPointMetricDefinitionId;
    }

    public void setInfoPointMetricDefinitionId(long infoPointMetricDefinitionId)
    {
        this.infoPointMetricDefinitionId = infoPointMetricDefinitionId;
    }

    public PerformanceValue getMetricValue()
    {
        return metricValue;
    }

    public void setMetricValue(PerformanceValue metricValue)
    {
        this.metricValue = metricValue;
    }
}
