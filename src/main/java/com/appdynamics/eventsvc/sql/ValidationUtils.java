package com.appdynamics.eventsvc.sql;

import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.Date;

/**
 * Checks of query input.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * Returns a time range specifier over the same start and end times, or null when the given
     * one has no range, a missing bound, or a start after its end.
     */
    public static TimeRangeSpecifier validateTimeRangeSpecifier(TimeRangeSpecifier trs) {
        if (trs == null || trs.getTimeRange() == null) {
            return null;
        }
        Date start = trs.getTimeRange().getStartTime();
        Date end = trs.getTimeRange().getEndTime();
        if (start == null || end == null || start.getTime() < 0 || start.after(end)) {
            return null;
        }
        TimeRange range = new TimeRange();
        range.setStartTime(new Date(start.getTime()));
        range.setEndTime(new Date(end.getTime()));
        TimeRangeSpecifier valid = new TimeRangeSpecifier();
        valid.setType(trs.getType());
        valid.setDurationInMinutes(trs.getDurationInMinutes());
        valid.setTimeRange(range);
        return valid;
    }
}
