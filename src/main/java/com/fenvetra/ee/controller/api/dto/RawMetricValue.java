/*
 * Holds one aggregated metric reading as five longs: sum, count, min, max and current. Values are
 * stored as given, and nothing checks that min is at most max or that count fits the sum.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class RawMetricValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long count;
    private long current;
    private long max;
    private long min;
    private long sum;

    public RawMetricValue()
    {
    }

    /**
     * The argument order is sum, count, min, max, current, which differs from the field order. For
     * example, new RawMetricValue(30, 3, 5, 15, 12) means a sum of 30 over 3 readings, with a min
     * of 5, a max of 15 and a current value of 12.
     */
    public RawMetricValue(long sum, long count, long min, long max, long current)
    {
        setSum(sum);
        setCount(count);
        setMin(min);
        setMax(max);
        setCurrent(current);
    }

    /**
     * A copy of the given value.
     */
    public RawMetricValue(RawMetricValue other)
    {
        // Throws NullPointerException when other is null. All five fields are primitives, so the
        // copy shares nothing with its source.
        this(other.getSum(), other.getCount(), other.getMin(), other.getMax(), other.getCurrent());
    }

    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }

    public long getCurrent()
    {
        return current;
    }

    public void setCurrent(long current)
    {
        this.current = current;
    }

    public long getMax()
    {
        return max;
    }

    public void setMax(long max)
    {
        this.max = max;
    }

    public long getMin()
    {
        return min;
    }

    public void setMin(long min)
    {
        this.min = min;
    }

    public long getSum()
    {
        return sum;
    }

    public void setSum(long sum)
    {
        this.sum = sum;
    }
}
