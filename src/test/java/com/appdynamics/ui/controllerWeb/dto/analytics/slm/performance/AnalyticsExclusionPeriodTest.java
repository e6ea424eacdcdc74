/*
 * Checks that an exclusion period survives a trip between the UI form (millisecond timestamps, an
 * all-day flag and a recurrence rule object) and the server form (strings: a start date or
 * date-time, an ISO duration and a rule text). The two fixtures use the same recurrence rule and
 * differ only in times and the all-day flag, which shows how the flag changes each string. Each
 * test converts one way, checks the strings or numbers, then converts back and compares with the
 * input.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.ExclusionPeriod;

import java.util.TimeZone;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.Freq;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.internal.matchers.apachecommons.ReflectionEquals;

public class AnalyticsExclusionPeriodTest {

    public static AnalyticsExclusionPeriod createAnalyticsExclusionPeriod_allDay() {
        AnalyticsExclusionPeriod analyticsExclusionPeriod = new AnalyticsExclusionPeriod();
        analyticsExclusionPeriod.setUid("ALL_DAY");

        // The rfc5545 DateTime month is zero-based, so month 11 is December; that is why the
        // expected start is "20171225".
        DateTime dtStartDate = new DateTime(TimeZone.getTimeZone("UTC"), 2017, 11, 25, 0, 0, 0);
        // Exactly one day after the start, so the mapper gives "P1D".
        DateTime dtEndDate = new DateTime(TimeZone.getTimeZone("UTC"), 2017, 11, 26, 0, 0, 0);

        analyticsExclusionPeriod.setDtStart(dtStartDate.getTimestamp());
        analyticsExclusionPeriod.setDtEnd(dtEndDate.getTimestamp());
        analyticsExclusionPeriod.setRrule(AnalyticsRecurrenceRuleTest.createAnalyticsRecurrenceRule());
        analyticsExclusionPeriod.setAllDay(true);

        return analyticsExclusionPeriod;
    }

    /**
     * Builds a period that is not all day, from 02:00 UTC on Dec 25 to 10:00 UTC on Dec 26.
     */
    public static AnalyticsExclusionPeriod createAnalyticsExclusionPeriod_notAllDay() {
        AnalyticsExclusionPeriod analyticsExclusionPeriod = new AnalyticsExclusionPeriod();
        analyticsExclusionPeriod.setUid("NOT_ALL_DAY");

        DateTime dtStartDate = new DateTime(TimeZone.getTimeZone("UTC"), 2017, 11, 25, 2, 0, 0);
        // 02:00 on Dec 25 to 10:00 on Dec 26 is 32 hours, which the mapper writes as "P1DT8H".
        DateTime dtEndDate = new DateTime(TimeZone.getTimeZone("UTC"), 2017, 11, 26, 10, 0, 0);

        analyticsExclusionPeriod.setDtStart(dtStartDate.getTimestamp());
        analyticsExclusionPeriod.setDtEnd(dtEndDate.getTimestamp());
        analyticsExclusionPeriod.setRrule(AnalyticsRecurrenceRuleTest.createAnalyticsRecurrenceRule());
        analyticsExclusionPeriod.setAllDay(false);

        return analyticsExclusionPeriod;
    }

    @Test
    public void testUiToServerDto_allDay() {
        AnalyticsExclusionPeriod analyticsExclusionPeriod =
            createAnalyticsExclusionPeriod_allDay();
        analyticsExclusionPeriod.setAllDay(true);
        ExclusionPeriod exclusionPeriod =
            AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER.uiToServerDto(
                analyticsExclusionPeriod);

        Assert.assertEquals(exclusionPeriod.getUid(), analyticsExclusionPeriod.getUid());
        // All day, so the start is written as a date only, with no time or zone.
        Assert.assertEquals(exclusionPeriod.getDtStart(), "20171225");
        Assert.assertEquals(exclusionPeriod.getDuration(), "P1D");
        // The UNTIL of the same rule is date-only here but a UTC date-time in the not-all-day
        // test, so the mapper formats it according to the all-day flag.
        Assert.assertEquals(exclusionPeriod.getRrule(), "FREQ=WEEKLY;UNTIL=20181225");

        AnalyticsExclusionPeriod convertedExclusionPeriod =
            AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER.serverToUiDto(exclusionPeriod);
        assertAnalyticsExclusionPeriodsEqual(analyticsExclusionPeriod, convertedExclusionPeriod);
    }

    @Test
    public void testUiToServerDto_notAllDay() {
        AnalyticsExclusionPeriod analyticsExclusionPeriod =
            createAnalyticsExclusionPeriod_notAllDay();
        ExclusionPeriod exclusionPeriod =
            AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER.uiToServerDto(
                analyticsExclusionPeriod);

        Assert.assertEquals(exclusionPeriod.getUid(), analyticsExclusionPeriod.getUid());
        // Not all day, so the start keeps its time and a Z suffix for UTC.
        Assert.assertEquals(exclusionPeriod.getDtStart(), "20171225T020000Z");
        Assert.assertEquals(exclusionPeriod.getDuration(), "P1DT8H");
        Assert.assertEquals(exclusionPeriod.getRrule(), "FREQ=WEEKLY;UNTIL=20181225T000000Z");

        AnalyticsExclusionPeriod convertedExclusionPeriod =
            AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER.serverToUiDto(exclusionPeriod);
        assertAnalyticsExclusionPeriodsEqual(analyticsExclusionPeriod, convertedExclusionPeriod);
    }

    @Test
    public void testServerToUiDto() {
        ExclusionPeriod exclusionPeriod = new ExclusionPeriod("1", "20180112",
            "P1D", "FREQ=WEEKLY");

        AnalyticsExclusionPeriod analyticsExclusionPeriod = AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER.
            serverToUiDto(exclusionPeriod);

        Assert.assertEquals(analyticsExclusionPeriod.getUid(), analyticsExclusionPeriod.getUid());
        // "20180112" as UTC midnight: 2018-01-01 is 1514764800 seconds, plus 11 days (950400)
        // gives 1515715200, times 1000.
        Assert.assertEquals((long) analyticsExclusionPeriod.getDtStart(), 1515715200000L);
        // End is start plus P1D: 1515715200000 + 86400000 = 1515801600000.
        Assert.assertEquals((long) analyticsExclusionPeriod.getDtEnd(), 1515801600000L);
        Assert.assertEquals(analyticsExclusionPeriod.getRrule().getFreq().toString(), Freq.WEEKLY.toString());

        ExclusionPeriod convertedExclusionPeriod =
            AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER.uiToServerDto(analyticsExclusionPeriod);
        // ReflectionEquals compares field by field, so the rule must come back exactly
        // "FREQ=WEEKLY", with no UNTIL added.
        Assert.assertTrue(new ReflectionEquals(convertedExclusionPeriod).matches(exclusionPeriod));
    }

    private void assertAnalyticsExclusionPeriodsEqual(
        AnalyticsExclusionPeriod analyticsExclusionPeriod1,
        AnalyticsExclusionPeriod analyticsExclusionPeriod2) {

        Assert.assertEquals(analyticsExclusionPeriod1.getUid(), analyticsExclusionPeriod2.getUid());
        Assert.assertEquals(analyticsExclusionPeriod1.getDtStart(), analyticsExclusionPeriod2.getDtStart());
        Assert.assertEquals(analyticsExclusionPeriod1.getDtEnd(), analyticsExclusionPeriod2.getDtEnd());
        // Rules are compared through their toString forms, not with equals.
        Assert.assertEquals(analyticsExclusionPeriod1.getRrule().toString(), analyticsExclusionPeriod2.getRrule().toString());
    }
}
