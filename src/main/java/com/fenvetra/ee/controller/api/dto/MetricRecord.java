/*
 * Mutable holder for one rolled-up metric sample: a timestamp in seconds plus min, max, count,
 * sum, group count, occurrences, current and a single value field. The constructors fill the
 * rollup fields directly, copy them from a MetricValue, or set only value, leaving the rest at 0.
 * getTypedValue picks one of these fields by FunctionType, so callers can read the sample without
 * knowing which field a function maps to.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.constants.FunctionType;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class MetricRecord implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Seconds since the epoch held in an int, unlike the millisecond values passed to Date in
     * MetricData.
     */
    private int ts;//time in seconds since 1970
    private long minVal;
    private long maxVal;
    private long countVal;
    private long sumVal;
    private long groupCountVal;
    private int occurrencesVal;
    private long curVal;
    private long value;

    public MetricRecord()
    {
    }

    /**
     * Sets seven fields while occurrencesVal and value stay 0; mind the argument order: cur, group
     * count, sum, count, min, max.
     */
    public MetricRecord(int ts, long curVal, long groupCountVal, long sumVal, long countVal, long minVal, long maxVal)
    {
        this.ts = ts;
        this.curVal = curVal;
        this.groupCountVal = groupCountVal;
        this.countVal = countVal;
        this.maxVal = maxVal;
        this.minVal = minVal;
        this.sumVal = sumVal;
    }

    /**
     * The constructor for the single value metric
     * @param mval
     */
    public MetricRecord(MetricValue mval)
    {
        // mval must not be null; ts and group count are set to 0 because MetricValue supplies
        // neither, and value is copied afterwards since the seven-argument constructor does not
        // take it.
        this(0, mval.getCurrent(), 0, mval.getSum(), mval.getCount(), mval.getMin(), mval.getMax());
        this.setValue(mval.getValue());
    }

    /**
     * The constructor for a single value metric
     * @param value
     */
    public MetricRecord(long value)
    {
        // Every field other than value, including ts, stays 0.
        this.setValue(value);
    }


    /**
     * Returns value for given function type
     * @param function
     * @return
     */
    public long getTypedValue(FunctionType function)
    {
        // Maps each FunctionType to one field, e.g. SUM returns sumVal and VALUE returns value,
        // while OCCURRENCES widens the int count to long. A null function throws
        // NullPointerException from the switch, and a constant not listed falls through to the
        // RuntimeException below.
        switch (function)
        {
            case CURRENT:
                return this.getCurVal();
            case SUM:
                return this.getSumVal();
            case COUNT:
                return this.getCountVal();
            case GROUP_COUNT:
                return this.getGroupCountVal();
            case OCCURRENCES:
                return this.getOccurrencesVal();
            case MIN:
                return this.getMinVal();
            case MAX:
                return this.getMaxVal();
            case VALUE:
                return this.getValue();
        }

        throw new RuntimeException("invalid function type for get rollup value: " + function);

    }

    public int getTs()
    {
        return ts;
    }

    public void setTs(int ts)
    {
        this.ts = ts;
    }

    public long getMinVal()
    {
        return minVal;
    }

    public void setMinVal(long minVal)
    {
        this.minVal = minVal;
    }

    public long getMaxVal()
    {
        return maxVal;
    }

    public void setMaxVal(long maxVal)
    {
        this.maxVal = maxVal;
    }

    public long getCountVal()
    {
        return countVal;
    }

    public void setCountVal(long countVal)
    {
        this.countVal = countVal;
    }

    public long getSumVal()
    {
        return sumVal;
    }

    public void setSumVal(long sumVal)
    {
        this.sumVal = sumVal;
    }

    public long getGroupCountVal()
    {
        return groupCountVal;
    }

    public void setGroupCountVal(long groupCountVal)
    {
        this.groupCountVal = groupCountVal;
    }

    public int getOccurrencesVal()
    {
        return occurrencesVal;
    }

    public void setOccurrencesVal(int occurrencesVal)
    {
        this.occurrencesVal = occurrencesVal;
    }

    public long getCurVal()
    {
        return curVal;
    }

    public void setCurVal(long curVal)
    {
        this.curVal = curVal;
    }

    public long getValue()
    {
        return value;
    }

    public void setValue(long value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        String TAB = "    ";
        // Omits occurrencesVal and value, so two records that differ only there print alike.
        return "Metric Record" + " ( " + super.toString() +

                TAB + "time(sec) = " + this.ts +
                TAB + "sum = " + this.sumVal +
                TAB + "count = " + this.countVal +
                TAB + "group count = " + this.groupCountVal +
                TAB + "min = " + this.minVal +
                TAB + "max = " + this.maxVal +
                TAB + "cur = " + this.curVal +
                TAB + " )";
    }
}
