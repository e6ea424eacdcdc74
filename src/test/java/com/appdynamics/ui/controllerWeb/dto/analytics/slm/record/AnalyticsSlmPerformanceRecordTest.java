/*
 * Checks that the performance-record mapper carries config id, version, both counts, percent,
 * CRITICAL level and DAILY period from a server record into the UI record. Two public static
 * factories build matching fixtures that can be called from outside this class. The UI fixture
 * holds exactly the values the mapper should produce from the server fixture.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.record;

import com.appdynamics.analytics.shared.rest.dto.slm.ReportingPeriod;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmPerformanceRecord;

import org.junit.Assert;
import org.junit.Test;

public class AnalyticsSlmPerformanceRecordTest {

    public static AnalyticsSlmPerformanceRecord createTestAnalyticsSlmResult() {
        return new AnalyticsSlmPerformanceRecord(
                "config123",
                1L,
                10L,
                8L,
                0.8,
                AnalyticsComplianceLevel.CRITICAL,
                AnalyticsReportingPeriod.DAILY
        );
    }

    public static SlmPerformanceRecord createTestSlmPerformanceRecord() {
        // The server record takes extra leading and middle arguments that the UI record has no
        // field for, and the assertions below do not check them.
        return new SlmPerformanceRecord("recordId123", "config123", 1L, 1000L, 2000L, 10L, 8L, 0.8,
                SlmPerformanceRecord.ComplianceLevel.CRITICAL, ReportingPeriod.DAILY);
    }

    @Test
    public void testServerToUiDto() {
        SlmPerformanceRecord testSlmPerformanceRecord = createTestSlmPerformanceRecord();
        AnalyticsSlmPerformanceRecord uiDto = AnalyticsSlmPerformanceRecordMapper.ANALYTICS_SLM_RESULTS_MAPPER.serverToUiDto(testSlmPerformanceRecord);

        Assert.assertEquals("config123", uiDto.getSlmConfigId());
        Assert.assertEquals(1L, uiDto.getSlmConfigVersion());
        Assert.assertEquals(10L, uiDto.getTotalTransactions());
        Assert.assertEquals(8L, uiDto.getCompliantTransactions());
        // The fixture's percent matches 8 compliant out of 10 total, giving 0.8, a fraction rather
        // than 80. The delta absorbs floating-point error in the comparison.
        Assert.assertEquals(0.8, uiDto.getCompliantTransactionsPercent(), 0.01);
        Assert.assertEquals(AnalyticsComplianceLevel.CRITICAL, uiDto.getAnalyticsComplianceLevel());
        Assert.assertEquals(AnalyticsReportingPeriod.DAILY, uiDto.getAnalyticsReportingPeriod());
    }
}
