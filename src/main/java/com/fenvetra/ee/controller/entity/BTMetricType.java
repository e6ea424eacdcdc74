/*
 * Defines three business transaction metrics: average response time, calls per minute and errors
 * per minute, each with a display name and its rollup and gap-handling rules. The display name is
 * the lookup key for getTypeByMetricName and the contents of getBTMetricNames.
 * setValueOnPerformanceStatsForType writes the first timeslice of a metric into PerformanceStats.
 * For the two rate metrics it also derives a count from the sum of that timeslice.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

import java.util.HashSet;
import java.util.Set;

/**
 * Business transaction metric type
 */
public enum BTMetricType implements IMetricType {

	AVERAGE_RESPONSE_TIME("Average Response Time (ms)",
			MetricTimeRollupType.AVERAGE,
			MetricClusterRollupType.INDIVIDUAL,
			MetricHoleHandlingType.REGULAR_COUNTER),

	CALLS_PER_MINUTE("Calls per Minute", MetricTimeRollupType.AVERAGE,
			MetricClusterRollupType.COLLECTIVE,
			MetricHoleHandlingType.RATE_COUNTER),

	ERRORS_PER_MINUTE("Errors per Minute",
			MetricTimeRollupType.AVERAGE,
			MetricClusterRollupType.COLLECTIVE,
			MetricHoleHandlingType.RATE_COUNTER);

	private final String metricName;

	private final MetricTimeRollupType timeRollupType;

	private final MetricClusterRollupType clusterRollupType;

	private final MetricHoleHandlingType holeType;

	BTMetricType(String metricName, MetricTimeRollupType timeRollupType,
			MetricClusterRollupType clusterRollupType,
			MetricHoleHandlingType holeType) {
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
	 * Exact, case-sensitive match on the display name; returns null when nothing matches,
	 * including for a null argument.
	 */
	public static BTMetricType getTypeByMetricName(String metricShortName) {
		for (BTMetricType type : BTMetricType.values()) {
			if (type.metricName.equals(metricShortName)) {
				return type;
			}
		}
		return null;
	}

    /**
     * Returns a new mutable set holding the three names.
     */
    public static Set<String> getBTMetricNames()
    {
        Set<String> btMetricNames = new HashSet<String>();
        for (BTMetricType btMetricType : BTMetricType.values())
        {
        	btMetricNames.add(btMetricType.getMetricName());
        }
        return btMetricNames;
    }
    
	public void setValueOnPerformanceStatsForType(MetricData metricData,
			PerformanceStats stats, boolean isDefaultValueZero) {
		PerformanceValue perfValue = PerformanceValue
				.getPerformanceValueForFirstTimeslice(metricData);
		// With isDefaultValueZero, -1 becomes 0; otherwise -1 is kept.
		if (isDefaultValueZero && perfValue.getValue() == -1) {
			perfValue.setValue(0);
		}
		switch (this) {
		case AVERAGE_RESPONSE_TIME:
			stats.setAverageResponseTime(perfValue);
			break;
		case CALLS_PER_MINUTE:
			stats.setCallsPerMinute(perfValue);
			// create number of calls performance value
			MetricValue value = PerformanceValue
					.getMetricValueForFirstTimeslice(metricData);
			// A missing value or a negative sum gives 0 when isDefaultValueZero is set and -1
			// otherwise. For example, a sum of -5 with the flag false gives -1, and a sum of 12
			// gives 12.
			if (value == null || value.getSum() < 0) {
				stats.setNumberOfCalls(new PerformanceValue(-1,
						isDefaultValueZero ? 0 : -1));
			} else {
				stats.setNumberOfCalls(new PerformanceValue(-1, value.getSum()));
			}
			// Mirrors the count into a MetricValue, cast to long.
			stats.getNumberOfCalls().setMetricValue(
					new MetricValue((long) stats.getNumberOfCalls().getValue()));
			break;
		case ERRORS_PER_MINUTE:
			stats.setErrorsPerMinute(perfValue);
			// Reuses the local declared in the CALLS_PER_MINUTE case, which is still in scope in
			// this switch block.
			value = PerformanceValue.getMetricValueForFirstTimeslice(metricData);
			if (value == null || value.getSum() < 0) {
				stats.setNumberOfErrors(new PerformanceValue(-1,
						isDefaultValueZero ? 0 : -1));
			} else {
				stats.setNumberOfErrors(new PerformanceValue(-1, value.getSum()));
			}
			stats.getNumberOfErrors().setMetricValue(
					new MetricValue((long) stats.getNumberOfErrors().getValue()));
			break;
		// All three constants have a case, so this is reached only by a constant added without
		// one.
		default:
			throw new IllegalArgumentException("BT Metric Type [" + this
					+ "] not supported");
		}
	}

}
