/*
 * Read-only contract describing a metric by its name, its hole-handling type, and its time and
 * cluster rollup types; it declares no setters.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

public interface IMetricType
{
    String getMetricName();

    MetricHoleHandlingType getHoleType();

    MetricTimeRollupType getTimeRollupType();

    MetricClusterRollupType getClusterRollupType();
}
