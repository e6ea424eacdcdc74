/*
 * Declares five int-returning lookups that may throw InternalServerException. Four of them take a
 * MetricTable, alone, with a start minute, or with a start and end minute. The fifth takes no
 * arguments.
 */
package com.appdynamics.metric.query.db;

import com.fenvetra.ee.controller.api.exceptions.InternalServerException;

public interface IMetricMetadataTracker {

    int getMetricDataMaxTsMin(MetricTable metricTable) throws InternalServerException;

    int getMetricDataMaxTsMinAtOrAfter(MetricTable metricTable, int startTsMin) throws InternalServerException;

    int getMetricDataMaxTsMinInRange(MetricTable metricTable, int startTsMin, int endTsMin) throws InternalServerException;

    int getMetricDataMinTsMinInRange(MetricTable metricTable, int startTsMin, int endTsMin) throws InternalServerException;

    int getLastVirtualMetricsRollupTsMin() throws InternalServerException;
}
