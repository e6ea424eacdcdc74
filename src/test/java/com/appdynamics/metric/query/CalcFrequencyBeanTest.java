/*
 * Stubs the configuration with 4 hours of one-minute retention and 48 hours of ten-minute
 * retention. It then asks CalcFrequencyBean about ranges that end now and start at a set distance
 * in the past. A start 15 minutes ago lies within 4 hours and must give ONE_MIN. A start 10 hours
 * ago lies past 4 hours but within 48, and must give TEN_MIN.
 */
package com.appdynamics.metric.query;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.testng.annotations.Test;

/**
 * The data frequency of a range follows the retention periods, which the configuration keeps in
 * hours (the seeded 4 hours of one-minute data and 48 hours of ten-minute data).
 */
public class CalcFrequencyBeanTest {

    @Test
    public void rangeStartingWithinTheRetentionHoursReadsThatFrequency() {
        IConfigurationManager configurationManager = mock(IConfigurationManager.class);
        // The retention values are in hours: 4 here means four hours of one-minute data.
        when(configurationManager.getMetricsMinRetentionPeriod()).thenReturn(4);
        when(configurationManager.getMetricsTenMinRetentionPeriod()).thenReturn(48);
        CalcFrequencyBean bean = new CalcFrequencyBean(configurationManager);

        assertEquals(bean.calcFrequency(startingAgo(TimeUnit.MINUTES.toMillis(15))), MetricDataFrequency.ONE_MIN);
        assertEquals(bean.calcFrequency(startingAgo(TimeUnit.HOURS.toMillis(10))), MetricDataFrequency.TEN_MIN);
    }

    /**
     * The start is the current time minus millis; the end is read from the clock again, a moment
     * later.
     */
    private static TimeRange startingAgo(long millis) {
        TimeRange range = new TimeRange();
        range.setStartTime(new Date(System.currentTimeMillis() - millis));
        range.setEndTime(new Date());
        return range;
    }
}
