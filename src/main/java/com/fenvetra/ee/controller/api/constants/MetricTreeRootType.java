package com.fenvetra.ee.controller.api.constants;

/**
 * Top level folders of the metric tree.
 */
public enum MetricTreeRootType
{
    OVERALL_APP_PERF,
    BT_PERF,
    APP_INFRA_PERF,
    BACKENDS,
    SERVICE_END_POINTS,
    IPS,
    DATABASE
}
