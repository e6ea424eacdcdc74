package com.appdynamics.metricbrowser.api;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.List;

/**
 * Parses end user monitoring chain metric names, for example
 * {@code BTM|EUM Chain Metrics|BT:12|BASE_PAGE:34|Server Time|Average Response Time (ms)}: the
 * last segment is the metric name, {@code BT:<id>} names a business transaction,
 * {@code <diagnostic data type>:<id>} a page or other diagnostic data, and any other segment a
 * phase.
 */
public final class EUMMetricChainParser {

    private static final String BT = "BT";

    private EUMMetricChainParser() {
    }

    public static void parse(String metricPath, EUMMetricChainVisitor visitor) {
        String path = metricPath.startsWith(BusinessTransactionMetrics.EUM_CHAIN_METRICS_PREFIX)
                ? metricPath.substring(BusinessTransactionMetrics.EUM_CHAIN_METRICS_PREFIX.length()) : metricPath;
        List<String> segments = MetricPathUtil.splitMetricPathToList(path);
        for (int i = 0; i < segments.size(); i++) {
            String segment = segments.get(i);
            if (i == segments.size() - 1) {
                visitor.visitMetricName(segment);
                continue;
            }
            int colon = segment.lastIndexOf(':');
            Long id = colon > 0 ? parseId(segment.substring(colon + 1)) : null;
            if (id == null) {
                visitor.visitPhase(segment);
                continue;
            }
            String kind = segment.substring(0, colon);
            if (BT.equals(kind)) {
                visitor.visitBT(id);
            } else {
                ApplicationDiagnosticDataType addType = addType(kind);
                if (addType != null) {
                    visitor.visitADD(addType, id);
                } else {
                    visitor.visitPhase(segment);
                }
            }
        }
    }

    private static Long parseId(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static ApplicationDiagnosticDataType addType(String name) {
        try {
            return ApplicationDiagnosticDataType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
