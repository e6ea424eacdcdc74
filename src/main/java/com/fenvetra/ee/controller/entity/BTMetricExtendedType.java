/*
 * Defines seven business transaction metrics, each with a display name and the rules for rolling
 * it up over time and across a cluster and for handling gaps. The display name is the lookup key:
 * getTypeByMetricName finds a constant by it, and getBTMetricNames collects all seven.
 * setValueOnPerformanceStatsForType takes the first timeslice of a metric's data and writes it
 * into the matching slot. Response, call, error and latency values go to PerformanceStats, while
 * the slow, very slow and stalled end-to-end counts go to CaptureRequestStats.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CaptureRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

import java.util.HashSet;
import java.util.Set;

public enum BTMetricExtendedType implements IMetricType {

    /**
     * Averages of time use INDIVIDUAL cluster rollup, per-minute rates use COLLECTIVE with
     * RATE_COUNTER, and the end-to-end counts are summed over time.
     */
    AVERAGE_RESPONSE_TIME("Average Response Time (ms)", MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL,
            MetricHoleHandlingType.REGULAR_COUNTER), CALLS_PER_MINUTE("Calls per Minute", MetricTimeRollupType.AVERAGE,
            MetricClusterRollupType.COLLECTIVE, MetricHoleHandlingType.RATE_COUNTER), ERRORS_PER_MINUTE(
            "Errors per Minute", MetricTimeRollupType.AVERAGE, MetricClusterRollupType.COLLECTIVE,
            MetricHoleHandlingType.RATE_COUNTER), AVERAGE_END_TO_END_LATENCY("Average End-to-end Latency Time (ms)",
            MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, MetricHoleHandlingType.REGULAR_COUNTER),
            END_TO_END_SLOW("Number of slow End-to-end Latency Times", MetricTimeRollupType.SUM,
                    MetricClusterRollupType.COLLECTIVE, MetricHoleHandlingType.REGULAR_COUNTER),
            END_TO_END_VERY_SLOW("Number of very slow End-to-end Latency Times", MetricTimeRollupType.SUM,
                    MetricClusterRollupType.COLLECTIVE, MetricHoleHandlingType.REGULAR_COUNTER), END_TO_END_STALLED(
                    "Number of stalled End-to-end Latency Times", MetricTimeRollupType.SUM,
                    MetricClusterRollupType.COLLECTIVE, MetricHoleHandlingType.REGULAR_COUNTER);

    private final String metricName;

    private final MetricTimeRollupType timeRollupType;

    private final MetricClusterRollupType clusterRollupType;

    private final MetricHoleHandlingType holeType;

    BTMetricExtendedType(String metricName, MetricTimeRollupType timeRollupType,
            MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeType) {
        this.metricName = metricName;
        this.timeRollupType = timeRollupType;
        this.clusterRollupType = clusterRollupType;
        this.holeType = holeType;
    }

    @Override
    public MetricHoleHandlingType getHoleType() {
        return holeType;
    }

    @Override
    public String getMetricName() {
        return metricName;
    }

    @Override
    public MetricTimeRollupType getTimeRollupType() {
        return timeRollupType;
    }

    @Override
    public MetricClusterRollupType getClusterRollupType() {
        return clusterRollupType;
    }

    /**
     * Linear scan with an exact, case-sensitive match on the display name; returns null when
     * nothing matches, including for a null argument.
     */
    public static BTMetricExtendedType getTypeByMetricName(String metricShortName) {
        for (BTMetricExtendedType type : BTMetricExtendedType.values()) {
            if (type.metricName.equals(metricShortName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns a new mutable set on each call; the seven names are distinct, so it always has seven
     * entries, in no set order.
     */
    public static Set<String> getBTMetricNames() {
        Set<String> btMetricNames = new HashSet<String>();
        for (BTMetricExtendedType btMetricExtendedType : BTMetricExtendedType.values()) {
            btMetricNames.add(btMetricExtendedType.getMetricName());
        }
        return btMetricNames;
    }

    public void setValueOnPerformanceStatsForType(MetricData metricData, PerformanceStats performanceStats,
            CaptureRequestStats captureRequestStats, boolean isDefaultValueZero) {

        PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(metricData);
        // Turns -1 into 0 only when isDefaultValueZero is set. For example, -1 with the flag false
        // stays -1.
        if (isDefaultValueZero && perfValue.getValue() == -1) {
            perfValue.setValue(0);
        }
        switch (this) {
        case AVERAGE_RESPONSE_TIME:
            performanceStats.setAverageResponseTime(perfValue);
            break;
        case CALLS_PER_MINUTE:
            performanceStats.setCallsPerMinute(perfValue);
            // create number of calls performance value
            MetricValue value = PerformanceValue.getMetricValueForFirstTimeslice(metricData);
            if (value == null) {
                performanceStats.setNumberOfCalls(new PerformanceValue(-1, isDefaultValueZero ? 0 : -1));
            } else {
                performanceStats.setNumberOfCalls(new PerformanceValue(-1, value.getSum()));
            }
            // Mirrors the count into a MetricValue, cast to long.
            performanceStats.getNumberOfCalls().setMetricValue(
                    new MetricValue((long) performanceStats.getNumberOfCalls().getValue()));
            break;
        case ERRORS_PER_MINUTE:
            performanceStats.setErrorsPerMinute(perfValue);
            // Reuses the local declared in the CALLS_PER_MINUTE case, which is still in scope in
            // this switch block but must be assigned again here.
            value = PerformanceValue.getMetricValueForFirstTimeslice(metricData);
            if (value == null) {
                performanceStats.setNumberOfErrors(new PerformanceValue(-1, isDefaultValueZero ? 0 : -1));
            } else {
                performanceStats.setNumberOfErrors(new PerformanceValue(-1, value.getSum()));
            }
            performanceStats.getNumberOfErrors().setMetricValue(
                    new MetricValue((long) performanceStats.getNumberOfErrors().getValue()));
            break;
        case AVERAGE_END_TO_END_LATENCY:
            performanceStats.setEndToEndLatencyTime(perfValue);
            break;
        // The three end-to-end count cases write only to captureRequestStats, so that argument
        // must not be null for them, while performanceStats is left untouched.
        case END_TO_END_SLOW:
            captureRequestStats.setSlow(perfValue);
            break;
        case END_TO_END_VERY_SLOW:
            captureRequestStats.setExtremelySlow(perfValue);
            break;
        case END_TO_END_STALLED:
            captureRequestStats.setStalls(perfValue);
            break;
        // Every one of the seven constants has a case, so this is reached only by a constant added
        // without one.
        default:
            throw new IllegalArgumentException("BT Metric Extended Type [" + this + "] not supported");
        }
    }
}
