package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.metadata.protobuf.generated.MetricProto.Metric;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;

/**
 * Extracts stats from the returned metric data to return the
 * appropriate data.
 * 
 * T is the eventual class in which node stats are stored.
 * 
 */
public interface IApplicationComponentNodeStatsCalculator<T>
{
    /**
     * Verifies whether the node from this row should be accepted and
     * new data record created.
     * @param node
     * @return
     */
    public boolean acceptNode(MetricNode node);
    
    /**
     * Create stats object for this node. 
     *   
     * @param node
     * @return The stat object based on the results of {@link #acceptNode}
     */
    public T createStatsObject(MetricNode node);

    /**
     * Verifies whether the metric provided is aggregated over time range.  If so, then it accepts it
     * @param metric
     * @return
     */
    public boolean acceptMetricAggregatedOverTimeRange(Metric metric);

    /**
     * Should be called when {@link #acceptMetricAggregatedOverTimeRange(Metric)} returns true for their metric.
     * 
     * @param stats
     * @param value
     * @param metric
     */
    public void setAggregatedMetricValueOverTimeRange(T stats, MetricValue value, Metric metric);
    
    /**
     * Verifies whether the metric provided is data over time range.  If so, then it accepts it
     * @param metric
     * @return
     */
    public boolean acceptMetricDataOverTimeRange(Metric metric);

    /**
     * Should be called when {@link #acceptMetricDataOverTimeRange(Metric)} returns true for their metric.
     * @param stats
     * @param value
     * @param metric
     */
    public void setMetricDataOverTimeRange(T stats, MetricData value, Metric metric);

    /**
     * Verifies whether the metric provided is data over current minutes.  If so, then it accepts it
     * @param metric
     * @return
     */
    public boolean acceptMetricForCurrentMinute(Metric metric);
    
    /**
     * Set the current value for this metric
     * @param stats
     * @param value
     * @param metric
     */
    public void setCurrentMetricValue(T stats, MetricValue value, Metric metric);
}
