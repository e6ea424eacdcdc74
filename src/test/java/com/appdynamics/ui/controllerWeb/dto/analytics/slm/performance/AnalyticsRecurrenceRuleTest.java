/*
 * Tests round trips between AnalyticsRecurrenceRule and its server string form through
 * AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER. Each test sets a frequency and one other
 * option, converts with uiToServerDto and checks the string for the matching RFC 5545 parts. It
 * then parses the string back with serverToUiDto and compares the two rules with
 * assertAnalyticsRecurrenceRuleEqual. The boolean passed to uiToServerDto decides the UNTIL form:
 * with true the tests expect a date only, with false a date and time in UTC.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.google.common.collect.ImmutableList;

import java.util.TimeZone;

import org.dmfs.rfc5545.DateTime;
import org.junit.Assert;
import org.junit.Test;

public class AnalyticsRecurrenceRuleTest {

    /**
     * Builds a weekly rule ending at a UTC midnight. getTimestamp turns the dmfs DateTime into
     * epoch milliseconds, the unit setUntil takes elsewhere in these tests.
     */
    public static AnalyticsRecurrenceRule createAnalyticsRecurrenceRule() {

        AnalyticsRecurrenceRule analyticsRecurrenceRule = new AnalyticsRecurrenceRule();
        DateTime untilDate = new DateTime(TimeZone.getTimeZone("UTC"), 2018, 11, 25, 0, 0, 0);
        analyticsRecurrenceRule.setUntil(untilDate.getTimestamp());
        analyticsRecurrenceRule.setFreq(AnalyticsRecurrenceRule.Frequency.WEEKLY);
        return analyticsRecurrenceRule;
    }

    @Test
    public void testUiToServerDto_repeatsForever() {

        AnalyticsRecurrenceRule originalUiDto = new AnalyticsRecurrenceRule();
        originalUiDto.setFreq(AnalyticsRecurrenceRule.Frequency.WEEKLY);

        // With no count or until set, the expected string has only the frequency part, and parsing
        // it back must leave count, interval and until as they were on the original.
        String serverDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.uiToServerDto(originalUiDto,
                false);

        Assert.assertTrue(serverDto.contains("FREQ=WEEKLY"));

        AnalyticsRecurrenceRule convertedUiDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.serverToUiDto(serverDto);
        assertAnalyticsRecurrenceRuleEqual(originalUiDto, convertedUiDto);
    }

    @Test
    public void testUiToServerDto_repeatsCount() {

        AnalyticsRecurrenceRule originalUiDto = new AnalyticsRecurrenceRule();
        originalUiDto.setFreq(AnalyticsRecurrenceRule.Frequency.WEEKLY);
        originalUiDto.setCount(2);

        String serverDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.uiToServerDto(originalUiDto,
                false);

        Assert.assertTrue(serverDto.contains("FREQ=WEEKLY"));
        Assert.assertTrue(serverDto.contains("COUNT=2"));

        AnalyticsRecurrenceRule convertedUiDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.serverToUiDto(serverDto);
        assertAnalyticsRecurrenceRuleEqual(originalUiDto, convertedUiDto);
    }

    @Test
    public void testUiToServerDto_repeatsUntil_allDay() {

        AnalyticsRecurrenceRule originalUiDto = new AnalyticsRecurrenceRule();
        originalUiDto.setFreq(AnalyticsRecurrenceRule.Frequency.WEEKLY);
        // Dec 25, 2017 00:00
        originalUiDto.setUntil(1514160000000L);

        // Passing true asks for the all-day form, so the UNTIL value is expected without a time
        // part.
        String serverDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.uiToServerDto(originalUiDto, true);

        Assert.assertTrue(serverDto.contains("FREQ=WEEKLY"));
        Assert.assertTrue(serverDto.contains("UNTIL=20171225"));

        AnalyticsRecurrenceRule convertedUiDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.serverToUiDto(serverDto);
        assertAnalyticsRecurrenceRuleEqual(originalUiDto, convertedUiDto);
    }

    @Test
    public void testUiToServerDto_repeatsUntil_allDay_roundsToBeginningOfDay() {

        AnalyticsRecurrenceRule originalUiDto = new AnalyticsRecurrenceRule();
        originalUiDto.setFreq(AnalyticsRecurrenceRule.Frequency.WEEKLY);
        // Dec 25, 2017 02:00
        originalUiDto.setUntil(1514167200000L);

        // The until value is 7,200,000 ms (two hours) past the midnight used above, yet with true
        // the UNTIL part keeps only the day. The test stops before a round trip because parsing
        // that date back gives the midnight value, two hours off the original.
        String serverDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.uiToServerDto(originalUiDto, true);

        Assert.assertTrue(serverDto.contains("FREQ=WEEKLY"));
        Assert.assertTrue(serverDto.contains("UNTIL=20171225"));
    }

    @Test
    public void testUiToServerDto_repeatsUntil_notAllDay() {

        AnalyticsRecurrenceRule originalUiDto = new AnalyticsRecurrenceRule();
        originalUiDto.setFreq(AnalyticsRecurrenceRule.Frequency.WEEKLY);
        // Dec 25, 2017 00:00
        originalUiDto.setUntil(1514160000000L);

        // The same midnight with false must keep the time and a trailing Z, giving the full
        // date-time UNTIL form.
        String serverDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.uiToServerDto(originalUiDto, false);

        Assert.assertTrue(serverDto.contains("FREQ=WEEKLY"));
        Assert.assertTrue(serverDto.contains("UNTIL=20171225T000000Z"));

        AnalyticsRecurrenceRule convertedUiDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.serverToUiDto(serverDto);
        assertAnalyticsRecurrenceRuleEqual(originalUiDto, convertedUiDto);
    }

    @Test
    public void testUiToServerDto_repeatsOnWeekDays() {

        AnalyticsRecurrenceRule originalUiDto = new AnalyticsRecurrenceRule();
        originalUiDto.setFreq(AnalyticsRecurrenceRule.Frequency.WEEKLY);
        originalUiDto.setByWeekDay(ImmutableList.of(AnalyticsRecurrenceRule.WeekDay.MO,
                AnalyticsRecurrenceRule.WeekDay.TU, AnalyticsRecurrenceRule.WeekDay.WE,
                AnalyticsRecurrenceRule.WeekDay.TH, AnalyticsRecurrenceRule.WeekDay.FR));

        String serverDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.uiToServerDto(originalUiDto,
                false);

        Assert.assertTrue(serverDto.contains("FREQ=WEEKLY"));
        // The weekday order must survive both ways, since the helper compares the weekday lists
        // with equals.
        Assert.assertTrue(serverDto.contains("BYDAY=MO,TU,WE,TH,FR"));

        AnalyticsRecurrenceRule convertedUiDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.serverToUiDto(serverDto);
        assertAnalyticsRecurrenceRuleEqual(originalUiDto, convertedUiDto);
    }

    @Test
    public void testUiToServerDto_repeatsOnMonthDays() {

        AnalyticsRecurrenceRule originalUiDto = new AnalyticsRecurrenceRule();
        originalUiDto.setFreq(AnalyticsRecurrenceRule.Frequency.MONTHLY);
        // The helper compares only the size of the month-day lists, so a round trip that reordered
        // or changed these days would still pass.
        originalUiDto.setByMonthDay(ImmutableList.of(2, 4, 6));

        String serverDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.uiToServerDto(originalUiDto, false);

        Assert.assertTrue(serverDto.contains("FREQ=MONTHLY"));
        Assert.assertTrue(serverDto.contains("BYMONTHDAY=2,4,6"));

        AnalyticsRecurrenceRule convertedUiDto = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.serverToUiDto(serverDto);
        assertAnalyticsRecurrenceRuleEqual(originalUiDto, convertedUiDto);
    }

    /**
     * Compares frequency, count, interval and until directly. Month days are compared only by list
     * size and weekdays by list equality, each only when the original list is non-null. A non-null
     * original month-day list with a null converted list throws NullPointerException rather than
     * failing an assertion.
     */
    private void assertAnalyticsRecurrenceRuleEqual(AnalyticsRecurrenceRule originalUiDto,
                                                    AnalyticsRecurrenceRule convertedUiDto) {

        Assert.assertEquals(originalUiDto.getFreq(), convertedUiDto.getFreq());
        if (originalUiDto.getByMonthDay() != null) {
            Assert.assertEquals(originalUiDto.getByMonthDay().size(), convertedUiDto.getByMonthDay().size());
        }

        if (originalUiDto.getByWeekDay() != null) {
            Assert.assertEquals(originalUiDto.getByWeekDay(), convertedUiDto.getByWeekDay());
        }

        Assert.assertEquals(originalUiDto.getCount(), convertedUiDto.getCount());
        Assert.assertEquals(originalUiDto.getInterval(), convertedUiDto.getInterval());
        Assert.assertEquals(originalUiDto.getUntil(), convertedUiDto.getUntil());
    }

}
