/*
 * Holds one measured value as four independent numbers (count, current, sum and value) and a flag,
 * useRange. Nothing here derives one from another. For example, setting sum to 30 and count to 3
 * leaves value at whatever was set, 0.0 by default.
 */
package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class SimMeasurementValueDtoV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long count;
    private double current;
    private double sum;
    private boolean useRange;
    private double value;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public boolean isUseRange() {
        return useRange;
    }

    public void setUseRange(boolean useRange) {
        this.useRange = useRange;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
