package com.fenvetra.ee.metrics;

/**
 * Names and path prefixes of the business transaction monitoring metrics. Metric paths are
 * separated by '|'.
 */
public final class BusinessTransactionMetrics
{
    public static final String MONITOR_NAME = "BTM";
    public static final String EUM_MONITOR_NAME = "EUM";

    public static final String APPLICATION_METRICS_PREFIX = MONITOR_NAME + "|Application Summary";
    public static final String BACKENDS_METRICS_PREFIX = MONITOR_NAME + "|Backends";
    public static final String APPLICATION_DIAGNOSTIC_DATA_METRICS_PREFIX = MONITOR_NAME + "|Application Diagnostic Data";
    public static final String APPLICATION_DIAGNOSTIC_DATA_ERROR_METRICS_PREFIX = APPLICATION_DIAGNOSTIC_DATA_METRICS_PREFIX + "|Error:";
    public static final String INFORMATION_POINTS_METRIC_PREFIX = MONITOR_NAME + "|IPs";
    public static final String EUM_CHAIN_METRICS_PREFIX = MONITOR_NAME + "|EUM Chain Metrics|";
    public static final String ACCOUNT_LEVEL_CROSS_APP_METRICS_PREFIX = MONITOR_NAME + "|Cross App";
    public static final String APPLICATION_EUM_METRICS_PREFIX = EUM_MONITOR_NAME + "|App|";

    /**
     * Folder (under MONITOR_NAME) of the metrics of custom exit point definitions.
     */
    public static final String CUSTOM_EXIT_POINT_DEFINITIONS = "Custom Exit Point Definitions";

    private BusinessTransactionMetrics()
    {
    }
}
