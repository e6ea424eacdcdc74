/*
 * Enumerates three per-request metrics, each keyed by a display name and sharing the same rollup
 * and hole-handling settings. setStats takes the first-timeslice value from a MetricData and
 * writes it into the matching field of an ExtraRequestStats. getTypeByMetricName maps a display
 * name back to its constant through a static table built once at class initialization.
 */
package com.fenvetra.ee.controller.beans.agent.bt;

import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.ExtraRequestStats;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum ExtraRequestMetricType implements IMetricType {


	AVERAGE_CPU_USED_TIME("Average CPU Used (ms)"),
	AVERAGE_BLOCK_TIME("Average Block Time (ms)"),
	AVERATE_WAIT_TIME("Average Wait Time (ms)");

	private final String metricShortName;

	private final MetricTimeRollupType metricTimeRollupType;

	private final MetricClusterRollupType metricClusterRollupType;

	private final MetricHoleHandlingType metricHoleHandlingType;

	private static final Map<String, ExtraRequestMetricType> shortNameVsType;

	static
    {
        // Enum constants are created before this static block runs, so values() already holds all
        // three. Keys are display names, so if two constants shared a name, only the last one
        // would be kept.
        Map<java.lang.String, ExtraRequestMetricType> map = new HashMap<java.lang.String, ExtraRequestMetricType>();
        for(ExtraRequestMetricType t : ExtraRequestMetricType.values())
        {
            map.put(t.metricShortName, t);
        }
        shortNameVsType = Collections.unmodifiableMap(map);
    }

	/**
	 * All three rollup and hole settings are fixed here for every constant rather than passed per
	 * constant.
	 */
	private ExtraRequestMetricType(String metricShortName)
	{

		this.metricShortName = metricShortName;
		this.metricTimeRollupType = MetricTimeRollupType.AVERAGE;
		this.metricClusterRollupType = MetricClusterRollupType.INDIVIDUAL;
		this.metricHoleHandlingType = MetricHoleHandlingType.REGULAR_COUNTER;


	}


	@Override
	public MetricHoleHandlingType getHoleType()
	{
		return metricHoleHandlingType;
	}


	@Override
	public String getMetricName() {
		return metricShortName;
	}

	@Override
	public MetricClusterRollupType getClusterRollupType() {
		return metricClusterRollupType;
	}


	@Override
	public MetricTimeRollupType getTimeRollupType() {
		return metricTimeRollupType;
	}

	public void setStats(MetricData metricData, ExtraRequestStats extraRequestStats, boolean isDefaultValueZero) {

		PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(metricData);
		// A value of -1 marks a missing sample. With isDefaultValueZero set, such a slice is
		// stored as 0; otherwise -1 passes through. The PerformanceValue object is modified in
		// place.
		if(isDefaultValueZero && perfValue.getValue() == -1.0F)
		{
			perfValue.setValue(0F);
		}
		switch(this)
		{
			case AVERAGE_BLOCK_TIME:
				extraRequestStats.setAverageBlockTime(perfValue);
				break;

			case AVERAGE_CPU_USED_TIME:
				extraRequestStats.setAverageCpuUsed(perfValue);
				break;

			case AVERATE_WAIT_TIME:
				extraRequestStats.setAverageWaitTime(perfValue);
				break;

			default:

				// This branch is reached only by a constant that has no case above; the three
				// current constants all have one.
				throw new IllegalArgumentException("Type " + this + " is not supported");
		}
	}

	public static ExtraRequestMetricType getTypeByMetricName(String metricShortName)
    {
		// The lookup must match exactly and returns null for an unknown name, for example "Average
		// Wait Time" without the "(ms)" suffix.
		return shortNameVsType.get(metricShortName);
    }

}
