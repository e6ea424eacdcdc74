package com.appdynamics.metricbrowser.api;

import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Metric path helpers. Paths are '|'-separated; entities appear in them as
 * {@code Component:<id>} segments.
 */
public final class MetricPathUtil {

    private static final String SEPARATOR = "|";
    private static final String COMPONENT = "Component:";

    private MetricPathUtil() {
    }

    /** The segments of the path; empty segments are dropped. */
    public static List<String> splitMetricPathToList(String metricPath) {
        List<String> segments = new ArrayList<>();
        if (metricPath == null) {
            return segments;
        }
        for (String segment : metricPath.split("\\|")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /** For example "BTM|Application Summary|Component:12|". */
    public static String getApplicationComponentMetricsPrefix(Long componentId) {
        return BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX + SEPARATOR + COMPONENT + componentId + SEPARATOR;
    }

    /**
     * For example "BTM|Backends|Component:{[UNRESOLVED][7]}|" for backend 7.
     */
    public static String getBackendMetricsPrefix(UnresolvedBackendCallInfo backend) {
        return BusinessTransactionMetrics.BACKENDS_METRICS_PREFIX + SEPARATOR + COMPONENT + "{[UNRESOLVED]["
                + backend.getId() + "]}" + SEPARATOR;
    }
}
