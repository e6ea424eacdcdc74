/*
 * Converts exclusion periods between the UI form (epoch-millisecond start and end plus an all-day
 * flag) and the server form (RFC 5545 start, duration and rule strings). uiToServerDto builds UTC
 * datetimes, cut to whole days when all-day, and gets the duration from getDuration. serverToUiDto
 * parses the start and the duration and adds them to get the end back. Recurrence rules go through
 * AnalyticsRecurrenceRuleMapper in both directions. Callers use the single static instance.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.ExclusionPeriod;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.DtoMapper;
import com.google.common.base.Preconditions;

import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.Duration;

@TSCodeGen(exclude = true)
public final class AnalyticsExclusionPeriodMapper implements DtoMapper<ExclusionPeriod, AnalyticsExclusionPeriod> {

    public static final AnalyticsExclusionPeriodMapper EXCLUSION_PERIOD_MAPPER =
            new AnalyticsExclusionPeriodMapper();

    /**
     * 86400 seconds, used to split a total number of seconds into days and remainder.
     */
    private static final long NUM_SECONDS_IN_DAY = ChronoUnit.DAYS.getDuration().getSeconds();

    private AnalyticsExclusionPeriodMapper() {
    }

    @Override
    public ExclusionPeriod uiToServerDto(AnalyticsExclusionPeriod uiDto) {
        // Missing required fields fail at once with NullPointerException, before any date work.
        Preconditions.checkNotNull(uiDto);
        Preconditions.checkNotNull(uiDto.getUid());
        Preconditions.checkNotNull(uiDto.getDtStart());
        Preconditions.checkNotNull(uiDto.getDtEnd());

        final String dtStart;
        final String duration;
        // For all-day periods both ends become UTC dates. The start then prints date-only, and the
        // duration counts whole days with no remainder. For example, 10:00 UTC on one day to 09:00
        // UTC two days later gives two days.
        if(uiDto.isAllDay()) {
            final DateTime startDay = getTruncatedDay(uiDto.getDtStart());
            final DateTime endDay = getTruncatedDay(uiDto.getDtEnd());
            dtStart = startDay.toString();
            duration = getDuration(startDay, endDay).toString();
        } else {
            // Build UTC datetimes from the epoch milliseconds sent by the UI.
            final DateTime startTime = new DateTime(DateTime.UTC, uiDto.getDtStart());
            final DateTime endTime = new DateTime(DateTime.UTC, uiDto.getDtEnd());
            dtStart = startTime.toString();
            duration = getDuration(startTime, endTime).toString();
        }

        // The rule, which may be null, and the all-day flag go to the recurrence mapper, and its
        // result is the server's rule string.
        final String rrule = AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.uiToServerDto(
                uiDto.getRrule(), uiDto.isAllDay()
        );

        return new ExclusionPeriod(uiDto.getUid(), dtStart, duration, rrule);
    }

    /**
     * Return the UTC day containing the time specified by the epoch millisecond {@code timeAsLong}.
     *
     * @param timeAsLong  num milliseconds since epoch in UTC
     * @return  an all-day date in the UTC timezone
     */
    private DateTime getTruncatedDay(Long timeAsLong) {
        // 1) get the UTC date
        final DateTime dtStartInRfc5545 = new DateTime(DateTime.UTC, timeAsLong);

        // 2) drop the time fields
        return dtStartInRfc5545.toAllDay();
    }

    /**
     * Compute the duration between two datetimes as whole days plus remaining seconds.
     *
     * @param startDateTime  datetime representing the start time
     * @param endDateTime  datetime representing the end time
     * @return  a duration between the two datetimes, with sub-second precision dropped
     */
    private Duration getDuration(DateTime startDateTime, DateTime endDateTime) {
        // Integer division drops sub-second milliseconds and truncates toward zero, and an end
        // before the start gives negative parts. For example, 90061500 ms becomes 90061 s, which
        // is 1 day with 3661 s left over.
        final long numSecondsTotal = (endDateTime.getTimestamp() - startDateTime.getTimestamp()) / 1000;
        final long numDays = numSecondsTotal / NUM_SECONDS_IN_DAY;
        final long numSecondsRemainder = numSecondsTotal - numDays * NUM_SECONDS_IN_DAY;

        try {
            // toIntExact throws ArithmeticException if the days or seconds exceed the int range.
            // That exception is turned into an HTTP 500 below.
            return new Duration(1, Math.toIntExact(numDays), Math.toIntExact(numSecondsRemainder));
        } catch (ArithmeticException e) {
            final String message = "Internal error while converting SLM exclusion period.";
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                                                              .entity(message).build());
        }
    }

    @Override
    public AnalyticsExclusionPeriod serverToUiDto(ExclusionPeriod serverDto) {
        Preconditions.checkNotNull(serverDto);
        Preconditions.checkNotNull(serverDto.getUid());
        Preconditions.checkNotNull(serverDto.getDtStart());
        Preconditions.checkNotNull(serverDto.getDuration());

        final AnalyticsExclusionPeriod exclusionPeriod = new AnalyticsExclusionPeriod();

        // The start is parsed in UTC. A date-only value gives an all-day DateTime, which sets
        // allDay below.
        final DateTime dtStart = DateTime.parse(TimeZone.getTimeZone("UTC"), serverDto.getDtStart());
        final Duration duration = Duration.parse(serverDto.getDuration());

        exclusionPeriod.setUid(serverDto.getUid());
        exclusionPeriod.setDtStart(dtStart.getTimestamp());
        // The end is the start plus the duration, the inverse of getDuration. A start with a
        // one-day duration gives an end one day later.
        exclusionPeriod.setDtEnd(dtStart.addDuration(duration).getTimestamp());
        exclusionPeriod.setAllDay(dtStart.isAllDay());
        exclusionPeriod.setRrule(
            AnalyticsRecurrenceRuleMapper.RECURRENCE_RULE_MAPPER.serverToUiDto(serverDto.getRrule())
        );

        return exclusionPeriod;

    }
}
