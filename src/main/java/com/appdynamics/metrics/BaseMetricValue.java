/*
 * Mutable holder for one slice's aggregates. The setters write straight through with no checks, so
 * a rollup can fold later slices into the same instance in place. TimeRollUpMetricOperator does
 * this by adding sums and counts and widening min and max. Nothing keeps min at or below max.
 */
package com.appdynamics.metrics;

/**
 * The aggregates of a metric for one time slice: sum, count, min, max, current value and the
 * number of entities (group count) the values were rolled up from.
 */
public class BaseMetricValue {
    private long sum;
    private long count;
    private long min;
    private long max;
    private long current;
    /**
     * Divisor when an individual cluster rollup shares a sum or current value over the group.
     * ObservedValuesOperator returns 0 when it is zero; for example, a sum of 90 with groupCount 3
     * gives 30.
     */
    private int groupCount;

    public BaseMetricValue(long sum, long count, long min, long max, long current, int groupCount) {
        this.sum = sum;
        this.count = count;
        this.min = min;
        this.max = max;
        this.current = current;
        this.groupCount = groupCount;
    }

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    @Override
    public String toString() {
        return "BaseMetricValue{sum=" + sum + ", count=" + count + ", min=" + min + ", max=" + max
                + ", current=" + current + ", groupCount=" + groupCount + '}';
    }
}
