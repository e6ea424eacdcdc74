/*
 * Outcome of a metric data query: data, no metrics, or an unmatched criterion or entity.
 */
package com.fenvetra.ee.controller.api.constants;

public enum MetricDataResultStatus
{
    DATA_AVAILABLE,
    NO_METRICS_EXIST,
    METRIC_MATCH_CRITERIA_NOT_FOUND,
    METRIC_MATCH_CRITERIA_ENTITY_NOT_FOUND
}
