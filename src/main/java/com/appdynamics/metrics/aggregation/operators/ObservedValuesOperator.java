package com.appdynamics.metrics.aggregation.operators;

import com.appdynamics.metrics.ClusterRollupType;
import com.appdynamics.metrics.TimeRollupType;

/**
 * Computes the observed value of a metric from its aggregates: the average (sum over count, 0
 * without counts), the sum or the current value. For an individual cluster rollup a sum or
 * current value is shared out over the group count.
 */
public class ObservedValuesOperator {

    public long getObservedValue(TimeRollupType timeRollupType, long sum, long count, long current) {
        switch (timeRollupType) {
            case SUM:
                return sum;
            case CURRENT:
                return current;
            default:
                return count == 0 ? 0 : sum / count;
        }
    }

    public long getObservedValue(TimeRollupType timeRollupType, ClusterRollupType clusterRollupType, long sum, long count,
                                 long current, int groupCount) {
        long value = getObservedValue(timeRollupType, sum, count, current);
        if (clusterRollupType == ClusterRollupType.INDIVIDUAL && timeRollupType != TimeRollupType.AVERAGE) {
            value = groupCount == 0 ? 0 : value / groupCount;
        }
        return value;
    }
}
