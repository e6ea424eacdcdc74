package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.util.List;
import java.util.stream.Collectors;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRule.Part;
import org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum;

/**
 * Converts AnalyticsRecurrenceRule to and from RFC 5545 RRULE strings using org.dmfs. It holds no
 * state and is used through RECURRENCE_RULE_MAPPER.
 */
@TSCodeGen(exclude = true)
public class AnalyticsRecurrenceRuleMapper {
    public static final AnalyticsRecurrenceRuleMapper RECURRENCE_RULE_MAPPER = new AnalyticsRecurrenceRuleMapper();

    //Singletons should have a private constructor
    private AnalyticsRecurrenceRuleMapper() {
    }

    /**
     * Converts an AnalyticsRecurrenceRule to a RFC 5545 String
     *
     * @param uiDto the SLM recurrence rule to serialize.
     * @return the RFC 5545 rule string, or null if uiDto is null
     */
    public String uiToServerDto(AnalyticsRecurrenceRule uiDto, boolean isAllDay) {
        if (uiDto == null) { //allow null recurrence rule
            return null;
        }

        // Converts by enum name. A null freq throws NullPointerException here.
        RecurrenceRule recurrenceRule = new RecurrenceRule(Freq.valueOf(uiDto.getFreq().toString()));
        Integer interval = uiDto.getInterval();
        if (interval != null) {
            recurrenceRule.setInterval(interval);
        } else {
            recurrenceRule.setInterval(1); //default interval to 1 if not set
        }

        Integer count = uiDto.getCount();
        if (count != null) {
            recurrenceRule.setCount(count);
        }

        // until is always serialized as a UTC DateTime
        Long until = uiDto.getUntil();
        if (until != null) {
            // until is read as epoch millis in UTC.
            DateTime untilDateTime = new DateTime(DateTime.UTC, until);
            // per RFC 5545, UNTIL must have the same value type as the start, so all-day rules get an all-day UNTIL
            if (isAllDay) {
                untilDateTime = untilDateTime.toAllDay();
            }
            recurrenceRule.setUntil(untilDateTime);
        }

        List<Integer> byMonthDay = uiDto.getByMonthDay();
        // An empty list is treated like null and emits no BYMONTHDAY part.
        if (byMonthDay != null && !byMonthDay.isEmpty()) {
            try {
                // A rejected value surfaces as IllegalArgumentException that names the offending
                // list.
                recurrenceRule.setByPart(Part.BYMONTHDAY, byMonthDay);
            } catch (InvalidRecurrenceRuleException e) {
                throw new IllegalArgumentException("Could not set days [" + byMonthDay + "] of month in recurrence rule. " +
                        "Possibly a conflicting property has already been set.", e);
            }
        }

        List<AnalyticsRecurrenceRule.WeekDay> byWeekDay = uiDto.getByWeekDay();
        if (byWeekDay != null && !byWeekDay.isEmpty()) {
            List<WeekdayNum> weekdayNums = byWeekDay.stream()
                    .map(this::convertToWeekdayNum)
                    .collect(Collectors.toList());
            recurrenceRule.setByDayPart(weekdayNums);
        }

        return recurrenceRule.toString();
    }

    private WeekdayNum convertToWeekdayNum(AnalyticsRecurrenceRule.WeekDay day) {
        try {
            // must convert via String, the enum values should be the same.
            return WeekdayNum.valueOf(day.toString());
        } catch (InvalidRecurrenceRuleException e) {
            throw new IllegalArgumentException("Could not convert week day enum in recurrence rule: " + day, e);
        }
    }

    /**
     * Inflation method to build the AnalyticsRecurrenceRule from an RFC5545 rule.
     */
    public AnalyticsRecurrenceRule serverToUiDto(String serverDto) {
        if (serverDto == null) { //allow null recurrence rule
            return null;
        }

        RecurrenceRule recurrenceRule;
        try {
            // Parse failures are rethrown as IllegalArgumentException that includes the input
            // string.
            recurrenceRule = new RecurrenceRule(serverDto);
        } catch (InvalidRecurrenceRuleException e) {
            throw new IllegalArgumentException("Could not parse recurrence rule: " + serverDto, e);
        }

        AnalyticsRecurrenceRule analyticsRecurrenceRule = new AnalyticsRecurrenceRule();
        analyticsRecurrenceRule.setFreq(AnalyticsRecurrenceRule.Frequency.valueOf(recurrenceRule.getFreq().toString()));
        analyticsRecurrenceRule.setInterval(recurrenceRule.getInterval());
        analyticsRecurrenceRule.setCount(recurrenceRule.getCount());
        analyticsRecurrenceRule.setByMonthDay(recurrenceRule.getByPart(Part.BYMONTHDAY));

        DateTime until = recurrenceRule.getUntil();
        if (until != null) {
            // Returned as epoch millis, the same unit uiToServerDto accepts.
            analyticsRecurrenceRule.setUntil(until.getTimestamp());
        }

        // byWeekDay stays null when the rule has no BYDAY part. An entry with an ordinal, such as
        // 1MO, matches no WeekDay constant, so valueOf throws IllegalArgumentException.
        if (recurrenceRule.getByDayPart() != null) {
            List<AnalyticsRecurrenceRule.WeekDay> weekDays = recurrenceRule.getByDayPart().stream()
                    .map(day -> AnalyticsRecurrenceRule.WeekDay.valueOf(day.toString()))
                    .collect(Collectors.toList());
            analyticsRecurrenceRule.setByWeekDay(weekDays);
        }

        return analyticsRecurrenceRule;
    }
}
