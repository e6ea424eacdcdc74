package com.appdynamics.metrics.aggregation.operators;

import com.appdynamics.metrics.BaseMetricValue;
import com.appdynamics.metrics.TimeRollupMetricValue;

/**
 * Folds one time slice into a running time rollup: sums and counts add up, min and max widen,
 * and the current value and group count follow the newest slice.
 */
public class TimeRollUpMetricOperator {

    public void doRollUp(TimeRollupMetricValue result, TimeRollupMetricValue slice) {
        BaseMetricValue target = result.getValue();
        BaseMetricValue other = slice.getValue();
        target.setSum(target.getSum() + other.getSum());
        target.setCount(target.getCount() + other.getCount());
        target.setMin(Math.min(target.getMin(), other.getMin()));
        target.setMax(Math.max(target.getMax(), other.getMax()));
        if (slice.getLatestTime() > result.getLatestTime()) {
            target.setCurrent(other.getCurrent());
            target.setGroupCount(other.getGroupCount());
            result.setLatestTime(slice.getLatestTime());
        }
    }
}
