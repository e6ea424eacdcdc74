/*
 * Configures one custom info point metric: the method data gatherer that supplies values, the id
 * of the target metric and how values roll up over time. The setters accept null and any long, and
 * nothing here checks them.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;

public class InfoPointMetricDefinition extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private MethodInvocationDataGathererConfig methodDataGathererConfig;
    /**
     * Primitive long, so it reads 0 until set.
     */
    private long metricId;
    private MetricTimeRollupType metricTimeRollupType;

    public MethodInvocationDataGathererConfig getMethodDataGathererConfig()
    {
        return methodDataGathererConfig;
    }

    public void setMethodDataGathererConfig(MethodInvocationDataGathererConfig methodDataGathererConfig)
    {
        this.methodDataGathererConfig = methodDataGathererConfig;
    }

    public long getMetricId()
    {
        return metricId;
    }

    public void setMetricId(long metricId)
    {
        this.metricId = metricId;
    }

    public MetricTimeRollupType getMetricTimeRollupType()
    {
        return metricTimeRollupType;
    }

    public void setMetricTimeRollupType(MetricTimeRollupType metricTimeRollupType)
    {
        this.metricTimeRollupType = metricTimeRollupType;
    }
}
