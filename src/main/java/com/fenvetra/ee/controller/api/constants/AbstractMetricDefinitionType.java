/*
 * Two kinds of metric definition: an absolute metric scope or a logical metric.
 */
package com.fenvetra.ee.controller.api.constants;

public enum AbstractMetricDefinitionType
{
    ABSOLUTE_METRIC_SCOPE,
    LOGICAL_METRIC
}
