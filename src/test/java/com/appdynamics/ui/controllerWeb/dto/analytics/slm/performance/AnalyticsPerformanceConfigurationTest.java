/*
 * Tests the mapper between the UI performance configuration and the server
 * PerformanceConfiguration in both directions, once for each of four timezone values: null, the
 * UTC id and two named zones. Each direction has one private helper that builds a fixture, maps it
 * through the PERFORMANCE_CONFIGURATION_MAPPER singleton and compares the fields one by one, and
 * the @Test methods only choose the timezone. A null timezone is expected to come out as UTC on
 * the mapped side. The public static factories also build the UI fixture and can be called from
 * other classes.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfigurationMetadata;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;

import static com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsExclusionPeriodTest.createAnalyticsExclusionPeriod_allDay;
import static com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPerformanceConfigurationMetadataTest.createTestAnalyticsPerfConfigMetadata;
import static com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.PerformanceConfigurationMetadataHelper.createTestPerformanceConfigurationMetadata;
import static junit.framework.TestCase.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AnalyticsPerformanceConfigurationTest {

    public static final String AMERICA_LOS_ANGELES = "America/Los_Angeles";
    public static final String ASIA_KOLKATA = "Asis/Kolkata";

    /**
     * Passes a null timezone, so callers of this overload get a fixture that exercises the
     * mapper's UTC default.
     */
    public static AnalyticsPerformanceConfiguration createTestAnalyticsPerformanceConfiguration() {
        AnalyticsPerformanceConfigurationMetadata metadata = createTestAnalyticsPerfConfigMetadata();
        return createTestAnalyticsPerformanceConfiguration(metadata, null);
    }

    public static AnalyticsPerformanceConfiguration createTestAnalyticsPerformanceConfiguration(String timezone) {
        AnalyticsPerformanceConfigurationMetadata metadata = createTestAnalyticsPerfConfigMetadata();
        return createTestAnalyticsPerformanceConfiguration(metadata, timezone);
    }

    /**
     * The fixed values are what the helpers compare against, so changing one here needs no change
     * in the assertions. The numeric fields are strings that are compared with toPlainString of
     * the server's numbers, so each must be written exactly as that form prints it. For example,
     * "300.10" must keep its trailing zero and "92" must have no decimal point.
     */
    public static AnalyticsPerformanceConfiguration createTestAnalyticsPerformanceConfiguration(AnalyticsPerformanceConfigurationMetadata metadata, String timezone) {
        String id = "12345";
        long version = 1L;
        String configurationName = "Test Config";
        String eventType = "biz_txn_v1";
        String eventField = "responseTime";
        String criteria = "application = 'Prod'";

        String thresholdValue = "300.10";
        String thresholdOperator = ">";
        String normalThresholdPercent = "99.52";
        String warningThresholdPercent = "92";

        // The start date is midnight UTC of 2016-02-10 in epoch millis. The assertions rebuild
        // millis from the server LocalDate at UTC start of day, so a value that was not a UTC
        // midnight would not compare equal after the round trip.
        long startDate = new LocalDate("2016-02-10").toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
        CompliancePeriod compliancePeriod = CompliancePeriod.WEEKLY;
        boolean includeErrors = true;
        boolean active = true;

        // Exactly one all-day exclusion period, which is the size that both helpers assert.
        List<AnalyticsExclusionPeriod> analyticsExclusionPeriods = ImmutableList.of(createAnalyticsExclusionPeriod_allDay());

        // The arguments are positional, so their order must match the constructor's parameter
        // order, with timezone just after startDate and metadata just before the exclusion list.
        return new AnalyticsPerformanceConfiguration(id, version, configurationName, eventType, eventField, criteria, thresholdValue, thresholdOperator, normalThresholdPercent, warningThresholdPercent, startDate, timezone, compliancePeriod, includeErrors, active, metadata, analyticsExclusionPeriods);
    }

    /**
     * The four serverToUiDto tests differ only in the timezone they hand to the shared helper.
     */
    @Test
    public void testServerToUiDto_nullTimezone() {
        testServerToUiDto(null);
    }

    @Test
    public void testServerToUiDto_UTC() {
        testServerToUiDto(DateTimeZone.UTC.getID());
    }

    @Test
    public void testServerToUiDto_PST() {
        testServerToUiDto(AMERICA_LOS_ANGELES);
    }

    @Test
    public void testServerToUiDto_IST() {
        testServerToUiDto(ASIA_KOLKATA);
    }

    /**
     * The four uiToServerDto tests mirror the server-side tests with the same four timezones.
     */
    @Test
    public void testUiToServerDto_nullTimezone() {
        testUiToServerDto(null);
    }

    @Test
    public void testUiToServerDto_UTC() {
        testUiToServerDto(DateTimeZone.UTC.getID());
    }

    @Test
    public void testUiToServerDto_PST() {
        testUiToServerDto(AMERICA_LOS_ANGELES);
    }

    @Test
    public void testUiToServerDto_IST() {
        testUiToServerDto(ASIA_KOLKATA);
    }

    /**
     * Builds the UI fixture, maps it and builds the server object, then checks each field. Decimal
     * fields are compared through toPlainString, and the start date is compared after converting
     * the server LocalDate back to UTC millis.
     */
    private void testUiToServerDto(String timezone) {
        AnalyticsPerformanceConfigurationMetadata metadata = createTestAnalyticsPerfConfigMetadata();
        AnalyticsPerformanceConfiguration analyticsPerfConfig = createTestAnalyticsPerformanceConfiguration(metadata, timezone);

        PerformanceConfiguration perfConfig = AnalyticsPerformanceConfigurationMapper.PERFORMANCE_CONFIGURATION_MAPPER.uiToServerDto(analyticsPerfConfig).build();
        assertEquals(analyticsPerfConfig.getId(), perfConfig.getId());
        // The UI fixture has no account name, so the mapped server object is expected to leave it
        // null.
        assertNull(perfConfig.getAccountName());
        assertEquals(analyticsPerfConfig.getConfigurationName(), perfConfig.getConfigurationName());
        assertEquals(analyticsPerfConfig.getEventType(), perfConfig.getEventType());
        assertEquals(analyticsPerfConfig.getEventField(), perfConfig.getEventField());
        assertEquals(analyticsPerfConfig.getCriteria(), perfConfig.getCriteria());
        assertEquals(analyticsPerfConfig.getThresholdValue(), perfConfig.getThresholdValue().toPlainString());
        assertEquals(analyticsPerfConfig.getThresholdOperator(), perfConfig.getThresholdOperator());
        assertEquals(analyticsPerfConfig.getNormalThresholdPercent(), perfConfig.getNormalThresholdPercent().toPlainString());
        assertEquals(analyticsPerfConfig.getWarningThresholdPercent(), perfConfig.getWarningThresholdPercent().toPlainString());
        assertEquals(analyticsPerfConfig.getStartDate().longValue(), perfConfig.getStartDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis());

        // A null UI timezone is expected to become the UTC id on the server side, not to stay
        // null.
        if (timezone != null) {
            assertEquals(timezone, perfConfig.getTimeZone());
        } else {
            assertEquals(DateTimeZone.UTC.getID(), perfConfig.getTimeZone());
        }
        assertEquals(analyticsPerfConfig.getCompliancePeriod().name(), perfConfig.getCompliancePeriod().name());
        assertEquals(analyticsPerfConfig.isIncludeErrors(), perfConfig.getIncludeErrors().booleanValue());
        assertEquals(analyticsPerfConfig.isActive(), perfConfig.getActive().booleanValue());

        // This size check reads the UI fixture's exclusion list, not the mapped server object. It
        // therefore confirms the fixture's input and does not test the mapping.
        assertEquals(analyticsPerfConfig.getExclusionPeriodList().size(), 1);
        assertNotNull(perfConfig.getMetadata());
    }

    /**
     * Builds the server fixture through PerformanceConfigurationHelper and maps it to the UI DTO.
     * Unlike the other direction, this one also checks the version.
     */
    private void testServerToUiDto(String timezone) {
        PerformanceConfigurationMetadata metadata = createTestPerformanceConfigurationMetadata();
        PerformanceConfiguration perfConfig = PerformanceConfigurationHelper.createTestPerformanceConfiguration(metadata, timezone);

        AnalyticsPerformanceConfiguration analyticsPerfConfig = AnalyticsPerformanceConfigurationMapper.PERFORMANCE_CONFIGURATION_MAPPER.serverToUiDto(perfConfig);
        assertEquals(perfConfig.getId(), analyticsPerfConfig.getId());
        assertEquals(perfConfig.getVersion(), analyticsPerfConfig.getVersion());
        assertEquals(perfConfig.getConfigurationName(), analyticsPerfConfig.getConfigurationName());
        assertEquals(perfConfig.getEventType(), analyticsPerfConfig.getEventType());
        assertEquals(perfConfig.getEventField(), analyticsPerfConfig.getEventField());
        assertEquals(perfConfig.getCriteria(), analyticsPerfConfig.getCriteria());
        assertEquals(perfConfig.getThresholdValue().toPlainString(), analyticsPerfConfig.getThresholdValue());
        assertEquals(perfConfig.getThresholdOperator(), analyticsPerfConfig.getThresholdOperator());
        assertEquals(perfConfig.getNormalThresholdPercent().toPlainString(), analyticsPerfConfig.getNormalThresholdPercent());
        assertEquals(perfConfig.getWarningThresholdPercent().toPlainString(), analyticsPerfConfig.getWarningThresholdPercent());
        assertEquals(perfConfig.getStartDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis(), analyticsPerfConfig.getStartDate().longValue());

        // With a timezone set, the UI value must equal both the input and the server's value. With
        // none, the server keeps null while the UI side shows UTC.
        if (timezone != null) {
            assertEquals(timezone, analyticsPerfConfig.getTimeZone());
            assertEquals(perfConfig.getTimeZone(), analyticsPerfConfig.getTimeZone());
        } else {
            assertEquals(DateTimeZone.UTC.toString(), analyticsPerfConfig.getTimeZone());
            assertEquals(null, perfConfig.getTimeZone());
        }
        assertEquals(perfConfig.getCompliancePeriod().name(), analyticsPerfConfig.getCompliancePeriod().name());
        assertEquals(perfConfig.getIncludeErrors().booleanValue(), analyticsPerfConfig.isIncludeErrors());
        assertEquals(perfConfig.getActive().booleanValue(), analyticsPerfConfig.isActive());

        // Checks the server fixture's exclusion list and metadata rather than the mapped UI
        // object's.
        assertEquals(perfConfig.getExclusionPeriods().size(), 1);
        assertNotNull(perfConfig.getMetadata());

        // An empty builder checks how the mapper treats unset fields. Strings, the start date, the
        // compliance period and the metadata must come out null, and unset Boolean flags must
        // become false. The timezone must still be filled, because the UTC default applies here
        // too.
        analyticsPerfConfig = AnalyticsPerformanceConfigurationMapper.PERFORMANCE_CONFIGURATION_MAPPER.serverToUiDto(PerformanceConfiguration.builder().build());
        assertNull(analyticsPerfConfig.getId());
        assertNull(analyticsPerfConfig.getConfigurationName());
        assertNull(analyticsPerfConfig.getEventType());
        assertNull(analyticsPerfConfig.getEventField());
        assertNull(analyticsPerfConfig.getCriteria());
        assertNull(analyticsPerfConfig.getThresholdValue());
        assertNull(analyticsPerfConfig.getThresholdOperator());
        assertNull(analyticsPerfConfig.getNormalThresholdPercent());
        assertNull(analyticsPerfConfig.getWarningThresholdPercent());
        assertNull(analyticsPerfConfig.getStartDate());
        assertNotNull(analyticsPerfConfig.getTimeZone());
        assertNull(analyticsPerfConfig.getCompliancePeriod());
        assertFalse(analyticsPerfConfig.isIncludeErrors());
        assertFalse(analyticsPerfConfig.isActive());
        assertNull(analyticsPerfConfig.getMetadata());
    }
}
