/*
 * Serializable result of a metric data request: metric and baseline data, the definitions and
 * paths requested, entities that could not be found, and an overall status. The static helper
 * treats the path and data arrays as parallel and reads the same index from each to name a row.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricDataResultStatus;
import java.io.Serializable;

public class MetricDataResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Held apart from metricData; the name helper reads only metricData.
     */
    private MetricData[] baselineMetricData;
    private MetricData[] metricData;
    private MetricDefinition[] metricDefinitions;
    private String[] metricPaths;
    private EntityDefinition[] missingEntities;
    private MetricDataResultStatus result;

    /**
     * The name of the metric in row index: its path when one is set, else the name carried by its
     * data, else null.
     */
    public static String getLogicalMetricName(int index, MetricDataResult result)
    {
        String[] paths = result.getMetricPaths();
        // Only the upper bound is checked, so index must be non-negative, and result must be
        // non-null. Example: paths {"A", null} with data[1] named "B" gives "A" for index 0 and
        // "B" for index 1.
        if (paths != null && index < paths.length && paths[index] != null)
        {
            return paths[index];
        }
        MetricData[] data = result.getMetricData();
        if (data != null && index < data.length && data[index] != null)
        {
            return data[index].getMetricName();
        }
        // Also reached when both arrays are null or shorter than index + 1.
        return null;
    }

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
