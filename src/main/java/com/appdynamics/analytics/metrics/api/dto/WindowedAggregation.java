/*
 * Wraps one DataTable as the result of a windowed metric query, so that it can travel inside a
 * Metric. The no-argument constructor leaves the table null.
 */
package com.appdynamics.analytics.metrics.api.dto;

import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import java.io.Serializable;

/**
 * The result of a metric query over one time window.
 */
public class WindowedAggregation implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataTable aggregationResult;

    public WindowedAggregation() {
    }

    public WindowedAggregation(DataTable aggregationResult) {
        this.aggregationResult = aggregationResult;
    }

    public DataTable getAggregationResult() {
        return aggregationResult;
    }
}
