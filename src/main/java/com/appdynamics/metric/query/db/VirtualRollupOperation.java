package com.appdynamics.metric.query.db;

import com.appdynamics.blitz.shared.avro.BlitzMetric;

// Accumulates metrics into a single rolled-up metric
public class VirtualRollupOperation {
    /**
     * The BlitzMetric passed to the constructor is changed in place and becomes the rollup.
     */
    private final BlitzMetric metricItem;

    public VirtualRollupOperation(BlitzMetric blitzMetric) {
        this.metricItem = blitzMetric;
    }

    /**
     * Update the metric by adding the other metric to it.
     * Update the groupcount as well as other attributes like current, count, min, max and sum
     * @param newMetric this is the new metric that needs to be applied for rollup
     */
    public void update(BlitzMetric newMetric) {
        // A null metric is ignored.
        if (newMetric == null) return;
        // Current, sum, count and group count add up. Min and max keep the extreme of both.
        metricItem.setCurrent(metricItem.getCurrent() + newMetric.getCurrent());
        metricItem.setMin(Math.min(metricItem.getMin(), newMetric.getMin()));
        metricItem.setMax(Math.max(metricItem.getMax(), newMetric.getMax()));
        metricItem.setSum(metricItem.getSum() + newMetric.getSum());
        metricItem.setCount(metricItem.getCount() + newMetric.getCount());
        metricItem.setGroupCount(metricItem.getGroupCount() + newMetric.getGroupCount());
    }

    public BlitzMetric getMetricItem() {
        return metricItem;
    }
}
