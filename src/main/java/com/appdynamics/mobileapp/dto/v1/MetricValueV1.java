/*
 * Serializable read-only copy of one metric value's statistics, filled from a MetricValue by the
 * copy constructor. It holds the count, current, min, max, sum, standard deviation, value, group
 * count, occurances and a range flag.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.MetricValue;
import java.io.Serializable;

public class MetricValueV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long count;
    private long current;
    /**
     * groupCount alone is a double, so it can hold fractions that the long statistics cannot.
     */
    private double groupCount;
    private long max;
    private long min;
    /**
     * occurances is an int while the other counts are long, so it tops out at 2,147,483,647.
     */
    private int occurances;
    private long standardDeviation;
    private long sum;
    private boolean useRange;
    private long value;

    public long getCount() {
        return count;
    }

    public long getCurrent() {
        return current;
    }

    public double getGroupCount() {
        return groupCount;
    }

    public long getMax() {
        return max;
    }

    public long getMin() {
        return min;
    }

    public int getOccurances() {
        return occurances;
    }

    public long getStandardDeviation() {
        return standardDeviation;
    }

    public long getSum() {
        return sum;
    }

    public boolean isUseRange() {
        return useRange;
    }

    public long getValue() {
        return value;
    }

    public MetricValueV1() {
    }

    /**
     * Copies the matching values of the given MetricValue.
     */
    public MetricValueV1(MetricValue that) {
        // A null source throws NullPointerException; all ten fields are copied.
        this.count = that.getCount();
        this.current = that.getCurrent();
        this.groupCount = that.getGroupCount();
        this.max = that.getMax();
        this.min = that.getMin();
        this.occurances = that.getOccurances();
        this.standardDeviation = that.getStandardDeviation();
        this.sum = that.getSum();
        this.useRange = that.isUseRange();
        this.value = that.getValue();
    }
}
