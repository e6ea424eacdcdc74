/*
 * Lists the metrics an info point reports, each with a display name, how its values roll up over
 * time and across a cluster, and how gaps are handled. A display name maps back to a constant
 * through a linear search, and a fixed subset of the constants is offered as defaults. For one
 * metric's data, setValueOnPerformanceStatsForType takes the first timeslice and stores it in the
 * matching PerformanceStats field. The two per-minute rates also derive a count field from that
 * timeslice's sum.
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

public enum InfoPointMetricType implements IMetricType
{
    AVERAGE_RESPONSE_TIME("Average Response Time (ms)", MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, MetricHoleHandlingType.REGULAR_COUNTER),
    CALLS_PER_MINUTE("Calls per Minute", MetricTimeRollupType.AVERAGE, MetricClusterRollupType.COLLECTIVE, MetricHoleHandlingType.RATE_COUNTER),
    ERRORS_PER_MINUTE("Errors per Minute", MetricTimeRollupType.AVERAGE, MetricClusterRollupType.COLLECTIVE, MetricHoleHandlingType.RATE_COUNTER),
    NUMBER_OF_CALLS("Number of Calls", MetricTimeRollupType.SUM, MetricClusterRollupType.COLLECTIVE, MetricHoleHandlingType.REGULAR_COUNTER),
    ;

	private final String metricName;

	private final MetricTimeRollupType timeRollupType;

    private final MetricClusterRollupType clusterRollupType;

    private final MetricHoleHandlingType holeType;

    private static final InfoPointMetricType[] defaultTypes;

    /**
     * Holds three of the four constants, in an order that differs from declaration order: calls
     * per minute, then average response time, then errors per minute.
     */
    static
    {
        // NUMBER_OF_CALLS is not one of the default types
        defaultTypes = new InfoPointMetricType[]{CALLS_PER_MINUTE, AVERAGE_RESPONSE_TIME, ERRORS_PER_MINUTE};
    }

	private InfoPointMetricType(String metricName, MetricTimeRollupType timeRollupType,
                                MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeType)
    {
		this.metricName = metricName;
        this.timeRollupType = timeRollupType;
        this.clusterRollupType = clusterRollupType;
        this.holeType = holeType;
    }

	public String getMetricName() 
	{
		return metricName;
    }

	@Override
	public MetricTimeRollupType getTimeRollupType() 
	{
		return timeRollupType;
	}

    public MetricClusterRollupType getClusterRollupType()
    {
        return clusterRollupType;
    }

    public MetricHoleHandlingType getHoleType()
    {
        return holeType;
    }

    /**
     * Returns the shared array itself, not a copy, so a change a caller makes to its elements is
     * seen by every later caller.
     */
    public static InfoPointMetricType[] getDefaultMetricTypes()
    {
        return defaultTypes;
    }

    /**
     * Matches on the display name, case-sensitively, so "Calls per Minute" gives CALLS_PER_MINUTE.
     * An unknown name gives null, and so does a null argument, since equals(null) is false.
     */
    public static InfoPointMetricType getTypeByMetricName(String metricShortName)
    {
        for(InfoPointMetricType type : InfoPointMetricType.values())
            if(type.metricName.equals(metricShortName))
                return type;
        return null;
    }

    public void setValueOnPerformanceStatsForType(MetricData metricData, PerformanceStats stats, boolean isDefaultValueZero)
    {
        PerformanceValue performanceValue = PerformanceValue.getPerformanceValueForFirstTimeslice(metricData);
        // With isDefaultValueZero set, a value of exactly -1 is replaced by 0 and any other value
        // is kept; without it, -1 passes through unchanged.
        if(isDefaultValueZero && performanceValue.getValue() == -1f)
            performanceValue.setValue(0);

        switch(this)
        {
            case AVERAGE_RESPONSE_TIME:
                stats.setAverageResponseTime(performanceValue);
                break;
            case CALLS_PER_MINUTE:
                stats.setCallsPerMinute(performanceValue);
                // The count comes from the sum of the first timeslice's MetricValue, or is 0 or -1
                // depending on isDefaultValueZero when there is none. Its float value is then cast
                // to long, dropping any fraction, so 12.7 becomes 12.
                MetricValue value = PerformanceValue.getMetricValueForFirstTimeslice(metricData);
                if (value == null)
                    stats.setNumberOfCalls(new PerformanceValue(-1, isDefaultValueZero ? 0 : -1));
                else
                    stats.setNumberOfCalls(new PerformanceValue(-1, value.getSum()));
                // also set the metricValue of the number of calls value created with the above statement
                stats.getNumberOfCalls().setMetricValue(new MetricValue((long) stats.getNumberOfCalls().getValue()));
                break;
            case ERRORS_PER_MINUTE:
                stats.setErrorsPerMinute(performanceValue);
                // Same derivation as the calls case, with the sum going into the number-of-errors
                // field; value is the local declared in the calls case and reused here.
                value = PerformanceValue.getMetricValueForFirstTimeslice(metricData);
                if (value == null)
                    stats.setNumberOfErrors(new PerformanceValue(-1, isDefaultValueZero ? 0 : -1));
                else
                    stats.setNumberOfErrors(new PerformanceValue(-1, value.getSum()));
                // also set the metricValue of the number of errors value created with the above statement
                stats.getNumberOfErrors().setMetricValue(new MetricValue((long) stats.getNumberOfErrors().getValue()));
                break;
            case NUMBER_OF_CALLS:
                // Overwrites any count that an earlier CALLS_PER_MINUTE call derived from the
                // rate's sum, so the result depends on which type is applied last to the same
                // stats.
                stats.setNumberOfCalls(performanceValue);
                break;
            default:
                throw new IllegalArgumentException("Info Point Metric Type [" + this + "] not supported");
        }
    }
}
