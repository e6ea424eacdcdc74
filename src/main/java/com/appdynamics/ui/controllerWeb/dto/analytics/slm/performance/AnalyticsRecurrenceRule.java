package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Analytics RecurrenceRule wraps an org.dmfs.rfc5545.recur.RecurrenceRule.  See RFC5545 section 3.3.10 for details.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AnalyticsRecurrenceRule {
    /**
     * Constant names must equal the org.dmfs Freq names, because the mapper converts in both
     * directions by name.
     */
    @UiCodeGen
    public enum Frequency {
        DAILY,
        WEEKLY,
        MONTHLY,
        YEARLY
    }

    /**
     * Day of the Week.
     * Note that the numerical value (i.e., 1, 2, or -1) is omitted since we don't support extracting nDay from a date.
     */
    @UiCodeGen
    public enum WeekDay {
        /**
         * Constant names must equal the library weekday names with no ordinal. The mapper converts
         * both ways through toString and valueOf, so renaming a constant breaks conversion.
         */
        MO,
        TU,
        WE,
        TH,
        FR,
        SA,
        SU
    }


    /**
     * Specifies the type of recurrence frequency.  Required field.
     */
    @NotNull
    private Frequency freq;

    /**
     * The interval between each occurrence of the defined freq.  For example, a freq of WEEKLY with an interval
     * of 2 would mean every other week.
     * Only positive values are supported.  If not set, will default to 1.
     */
    @NotNull
    private Integer interval = 1;

    /**
     * If set, specifies how many occurrences of this recurrence rule there will be.  This is mutually exclusive
     * with until (a recurrence rule cannot define both).
     */
    @Nullable
    private Integer count;

    /**
     * If set, cancels recurrences at this point.  This is mutually exclusive with count. Stored as Unix Millis.
     */
    @Nullable
    private Long until;

    /**
     * If set, limits occurrences to these days of the month.  Only positive values are supported.  This
     * restricts occurrences based on the current event's day of the month.  If this value causes the
     * current event to not occur (e.g., the 30th day of the month in a February event), the event
     * will be skipped.
     */
    @Nullable
    private List<Integer> byMonthDay;

    /**
     * If set, limits occurrences to these week days.
     */
    @Nullable
    private List<WeekDay> byWeekDay;
}
