/*
 * Carries one metric data point as long aggregates (value, min, max, sum, count, current, group
 * count and standard deviation), an int occurrence count and a range flag. Each constructor fills
 * one common subset of fields and leaves the rest at 0 or false; the setters fill the others.
 * getTypedValue is the one place that maps a FunctionType to a field. A caller can therefore ask
 * for, say, the MAX of this point without knowing which getter to call.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import java.io.Serializable;

public class MetricValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long count;
    private long current;
    private long groupCount;
    private long max;
    private long min;
    /**
     * Unlike the other counters this is an int; getTypedValue widens it to long for OCCURRENCES.
     */
    private int occurances;
    /**
     * getTypedValue cannot select standardDeviation or useRange; only their own getters read them.
     */
    private long standardDeviation;
    private long sum;
    private boolean useRange;
    private long value;

    public MetricValue()
    {
    }

    public MetricValue(long value)
    {
        setValue(value);
    }

    public MetricValue(long value, long count)
    {
        setValue(value);
        setCount(count);
    }

    /**
     * Sets six fields; groupCount, occurances and standardDeviation stay 0, and useRange stays
     * false.
     */
    public MetricValue(long value, long min, long max, long sum, long count, long current)
    {
        setValue(value);
        setMin(min);
        setMax(max);
        setSum(sum);
        setCount(count);
        setCurrent(current);
    }

    /**
     * The part of this value that the function asks for. GROUP_COUNT reads the group count.
     */
    public long getTypedValue(FunctionType functionType)
    {
        // A null functionType makes the enum switch throw NullPointerException before any case
        // runs.
        switch (functionType)
        {
            case MIN:
                return getMin();
            case MAX:
                return getMax();
            case SUM:
                return getSum();
            case COUNT:
                return getCount();
            case GROUP_COUNT:
                return getGroupCount();
            case CURRENT:
                return getCurrent();
            case OCCURRENCES:
                return getOccurances();
            // VALUE, and any FunctionType constant without a case of its own, both return value.
            case VALUE:
            default:
                return getValue();
        }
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

    public long getGroupCount()
    {
        return groupCount;
    }

    public void setGroupCount(long groupCount)
    {
        this.groupCount = groupCount;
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

    public int getOccurances()
    {
        return occurances;
    }

    public void setOccurances(int occurances)
    {
        this.occurances = occurances;
    }

    public long getStandardDeviation()
    {
        return standardDeviation;
    }

    public void setStandardDeviation(long standardDeviation)
    {
        this.standardDeviation = standardDeviation;
    }

    public long getSum()
    {
        return sum;
    }

    public void setSum(long sum)
    {
        this.sum = sum;
    }

    public boolean isUseRange()
    {
        return useRange;
    }

    public void setUseRange(boolean useRange)
    {
        this.useRange = useRange;
    }

    public long getValue()
    {
        return value;
    }

    public void setValue(long value)
    {
        this.value = value;
    }
}
