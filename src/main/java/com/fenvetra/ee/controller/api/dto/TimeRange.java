/*
 * A serializable pair of start and end dates, with a helper that returns the span between them in
 * milliseconds.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;
import java.util.Date;

public class TimeRange implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Date endTime;
    private Date startTime;

    /**
     * Length of the range in milliseconds. Throws NullPointerException when a time is missing.
     */
    public long calculateDuration()
    {
        // A start later than the end gives a negative result; for example, start 1000 ms and end
        // 4000 ms yield 3000.
        return getEndTime().getTime() - getStartTime().getTime();
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }
}
