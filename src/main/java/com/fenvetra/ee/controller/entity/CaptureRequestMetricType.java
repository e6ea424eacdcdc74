/*
 * Defines the three capture-request metrics, each with a display name and its time rollup, cluster
 * rollup and hole-handling settings; all three are summed, collective and regular counters. A
 * caller resolves a constant from a metric name with getTypeByMetricName. It then calls
 * setValueOnCaptureRequestStatsForType to copy the first timeslice of that metric's data into the
 * matching slot of a CaptureRequestStats.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CaptureRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

public enum CaptureRequestMetricType
        implements IMetricType {

    NUMBER_OF_SLOW(
            "Number of Slow Calls",
            MetricTimeRollupType.SUM,
            MetricClusterRollupType.COLLECTIVE,
            MetricHoleHandlingType.REGULAR_COUNTER),
    NUMBER_OF_VERY_SLOW(
            "Number of Very Slow Calls",
            MetricTimeRollupType.SUM,
            MetricClusterRollupType.COLLECTIVE,
            MetricHoleHandlingType.REGULAR_COUNTER),
    STALL_COUNT(
            "Stall Count",
            MetricTimeRollupType.SUM,
            MetricClusterRollupType.COLLECTIVE,
            MetricHoleHandlingType.REGULAR_COUNTER);
    /**
     * Display name, and also the key that getTypeByMetricName compares against.
     */
    private final String metricName;
    private final MetricTimeRollupType timeRollupType;
    private final MetricClusterRollupType clusterRollupType;
    private final MetricHoleHandlingType holeType;

    private CaptureRequestMetricType(String metricName, MetricTimeRollupType timeRollupType,
                                     MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeType) {
        this.metricName = metricName;
        this.timeRollupType = timeRollupType;
        this.clusterRollupType = clusterRollupType;
        this.holeType = holeType;
    }

    public MetricHoleHandlingType getHoleType() {
        return this.holeType;
    }

    public String getMetricName() {
        return this.metricName;
    }

    public MetricTimeRollupType getTimeRollupType() {
        return this.timeRollupType;
    }

    public MetricClusterRollupType getClusterRollupType() {
        return this.clusterRollupType;
    }

    /**
     * Scans values() in order with a case-sensitive equals on the display name. "Stall Count"
     * finds STALL_COUNT, but "stall count", an unknown name or a null argument returns null.
     */
    public static CaptureRequestMetricType getTypeByMetricName(String metricShortName) {
        for (CaptureRequestMetricType crmt : values()) {
            if (crmt.metricName.equals(metricShortName)) {
                return crmt;
            }
        }
        return null;
    }

    /**
     * Sets the value of the first timeslice of the given metric data on the field of the
     * CaptureRequestStats that matches this metric type.
     *
     * @param metricDataForMetricType
     * @param stats
     * @param isDefaultValueZero if true, an unassigned value (-1) is replaced by 0
     */
    public void setValueOnCaptureRequestStatsForType(MetricData metricDataForMetricType, CaptureRequestStats stats, boolean isDefaultValueZero) {
        PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(metricDataForMetricType);
        // Only the exact -1 value is replaced. With the flag true, -1 becomes 0; with the flag
        // false it stays -1. Any other value, such as 3, passes through unchanged either way.
        if (isDefaultValueZero && perfValue.getValue() == -1.0F) {
            perfValue.setValue(0.0F);
        }
        // Each of the three constants has its own case, so the default throws only for a constant
        // that lacks one.
        switch (this) {
            case NUMBER_OF_SLOW:
                stats.setSlow(perfValue);
                break;
            case NUMBER_OF_VERY_SLOW:
                stats.setExtremelySlow(perfValue);
                break;
            case STALL_COUNT:
                stats.setStalls(perfValue);
                break;
            default:
                throw new IllegalArgumentException("Capture Metric Type [" + this + "] not supported");
        }
    }
}
