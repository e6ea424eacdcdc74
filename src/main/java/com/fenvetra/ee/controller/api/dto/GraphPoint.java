/*
 * One graph point: a long timestamp plus a boxed Double, so a point can hold null where it has no
 * value.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class GraphPoint implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long time;
    private Double value;

    public GraphPoint()
    {
    }

    /**
     * Takes the value before the time, the reverse of the field order.
     */
    public GraphPoint(Double value, long time)
    {
        setValue(value);
        setTime(time);
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public Double getValue()
    {
        return value;
    }

    public void setValue(Double value)
    {
        this.value = value;
    }
}
