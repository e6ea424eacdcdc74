package com.fenvetra.ee.controller.api.dto;

import static org.testng.Assert.assertEquals;

import java.util.Date;

import org.testng.annotations.Test;

/**
 * The totals that the geo dashboards filter their sub-locations by come from the summed timeslice.
 */
public class EUMPerformanceSummaryTest {

    @Test
    public void setupAverageDataSetsTheTotals() {
        EUMPerformanceSummary summary = new EUMPerformanceSummary();
        MetricData startsPerMinute = new MetricData(1L);
        startsPerMinute.setDataTimeslices(new MetricDataTimeslice(new Date(), new MetricValue(10L, 1L, 20L, 600L, 60L, 10L)));
        summary.setStartsPerMinuteData(startsPerMinute);

        summary.setupAverageData();

        assertEquals(summary.getTotalStarts().getValue(), 600f);
    }
}
