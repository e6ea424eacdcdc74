package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import java.io.Serializable;
import java.util.Date;

public class TimeRangeSpecifier implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final long MILLIS_PER_MINUTE = 60L * 1000L;

    private TimeRangeSpecifierType type;
    private int durationInMinutes;
    private Date startTime;
    private Date endTime;
    /**
     * The resolved range. getTimeRange fills it on first use and keeps it; prepareForStorage and
     * setTimeRange(null) clear it so it is resolved again.
     */
    private TimeRange timeRange;
    private boolean timeRangeAdjusted;

    public TimeRangeSpecifier()
    {
    }

    public TimeRangeSpecifier(long startTime, long endTime)
    {
        this(new Date(startTime), new Date(endTime));
    }

    public TimeRangeSpecifier(Date startTime, Date endTime)
    {
        this.type = TimeRangeSpecifierType.BETWEEN_TIMES;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public TimeRangeSpecifier(TimeRangeSpecifierType type, int durationInMinutes, Date startTime, Date endTime)
    {
        this.type = type;
        this.durationInMinutes = durationInMinutes;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public TimeRangeSpecifierType getType()
    {
        return type;
    }

    public void setType(TimeRangeSpecifierType type)
    {
        this.type = type;
    }

    public int getDurationInMinutes()
    {
        return durationInMinutes;
    }

    public void setDurationInMinutes(int durationInMinutes)
    {
        this.durationInMinutes = durationInMinutes;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public boolean isTimeRangeAdjusted()
    {
        return timeRangeAdjusted;
    }

    public void setTimeRangeAdjusted(boolean timeRangeAdjusted)
    {
        this.timeRangeAdjusted = timeRangeAdjusted;
    }

    public void setTimeRange(TimeRange timeRange)
    {
        this.timeRange = timeRange;
    }

    /**
     * Resolves the range on first call and keeps the result, so a BEFORE_NOW range stays fixed
     * at the instant of that first call.
     */
    public TimeRange getTimeRange()
    {
        if (timeRange == null)
        {
            timeRange = readTimeRangeWithoutMutate();
        }
        return timeRange;
    }

    /**
     * Resolves the range without keeping the result. Throws IllegalStateException when the type
     * or the times it needs are missing, or when the start lies after the end.
     */
    public TimeRange readTimeRangeWithoutMutate()
    {
        if (timeRange != null)
        {
            return timeRange;
        }
        if (type == null)
        {
            throw new IllegalStateException("Time range type is not set");
        }
        long durationMillis = durationInMinutes * MILLIS_PER_MINUTE;
        Date start;
        Date end;
        switch (type)
        {
            case BEFORE_NOW:
                long now = System.currentTimeMillis();
                end = new Date(now);
                start = new Date(now - durationMillis);
                break;
            case BEFORE_TIME:
                requireTime(endTime, "end");
                end = new Date(endTime.getTime());
                start = new Date(endTime.getTime() - durationMillis);
                break;
            case AFTER_TIME:
                requireTime(startTime, "start");
                start = new Date(startTime.getTime());
                end = new Date(startTime.getTime() + durationMillis);
                break;
            case BETWEEN_TIMES:
                requireTime(startTime, "start");
                requireTime(endTime, "end");
                start = new Date(startTime.getTime());
                end = new Date(endTime.getTime());
                break;
            case ALL:
            default:
                start = new Date(0L);
                end = new Date(System.currentTimeMillis());
                break;
        }
        if (start.after(end))
        {
            throw new IllegalStateException("Time range start " + start + " is after its end " + end);
        }
        TimeRange result = new TimeRange();
        result.setStartTime(start);
        result.setEndTime(end);
        return result;
    }

    private void requireTime(Date time, String which)
    {
        if (time == null)
        {
            throw new IllegalStateException("Time range of type " + type + " has no " + which + " time");
        }
    }

    /**
     * Checks that the specifier can be resolved and drops the resolved range, so a relative range
     * is resolved again after it is read back. Throws IllegalStateException when it is invalid.
     */
    public void prepareForStorage()
    {
        timeRange = null;
        readTimeRangeWithoutMutate();
    }

    /**
     * A copy with its own Date objects; a resolved range is carried over.
     */
    public TimeRangeSpecifier copy()
    {
        TimeRangeSpecifier copy = new TimeRangeSpecifier(type, durationInMinutes,
                startTime == null ? null : new Date(startTime.getTime()),
                endTime == null ? null : new Date(endTime.getTime()));
        copy.setTimeRangeAdjusted(timeRangeAdjusted);
        if (timeRange != null)
        {
            TimeRange range = new TimeRange();
            range.setStartTime(timeRange.getStartTime() == null ? null : new Date(timeRange.getStartTime().getTime()));
            range.setEndTime(timeRange.getEndTime() == null ? null : new Date(timeRange.getEndTime().getTime()));
            copy.setTimeRange(range);
        }
        return copy;
    }

    /**
     * The form read by TimeRangeUtil.createFromPreferenceString: label, type, end ms, start ms and
     * duration in minutes, joined by the delimiter. A missing time is written as -1.
     */
    public String convertToPreferenceString(String delimiter)
    {
        String label = TimeRangeUtil.TimeRangeLabel.getTextForMinutes(durationInMinutes);
        if (label == null || type == TimeRangeSpecifierType.BETWEEN_TIMES)
        {
            label = "Custom_Time_Range";
        }
        return label + delimiter + type + delimiter + (endTime == null ? -1L : endTime.getTime())
                + delimiter + (startTime == null ? -1L : startTime.getTime()) + delimiter + durationInMinutes;
    }

    @Override
    public String toString()
    {
        return "TimeRangeSpecifier(type=" + type + ", durationInMinutes=" + durationInMinutes + ", startTime="
                + startTime + ", endTime=" + endTime + ")";
    }
}
