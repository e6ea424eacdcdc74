package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricDataResultStatus;
import java.io.Serializable;

public class MetricDataResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private MetricData[] baselineMetricData;
    private MetricData[] metricData;
    private MetricDefinition[] metricDefinitions;
    private String[] metricPaths;
    private EntityDefinition[] missingEntities;
    private MetricDataResultStatus result;

    public MetricData[] getBaselineMetricData()
    {
        return baselineMetricData;
    }

    public void setBaselineMetricData(MetricData[] baselineMetricData)
    {
        this.baselineMetricData = baselineMetricData;
    }

    public MetricData[] getMetricData()
    {
        return metricData;
    }

    public void setMetricData(MetricData[] metricData)
    {
        this.metricData = metricData;
    }

    public MetricDefinition[] getMetricDefinitions()
    {
        return metricDefinitions;
    }

    public void setMetricDefinitions(MetricDefinition[] metricDefinitions)
    {
        this.metricDefinitions = metricDefinitions;
    }

    public String[] getMetricPaths()
    {
        return metricPaths;
    }

    public void setMetricPaths(String[] metricPaths)
    {
        this.metricPaths = metricPaths;
    }

    public EntityDefinition[] getMissingEntities()
    {
        return missingEntities;
    }

    public void setMissingEntities(EntityDefinition[] missingEntities)
    {
        this.missingEntities = missingEntities;
    }

    public MetricDataResultStatus getResult()
    {
        return result;
    }

    public void setResult(MetricDataResultStatus result)
    {
        this.result = result;
    }
}
