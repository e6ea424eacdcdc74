/*
 * Tests both directions of the singleton metadata mapper, comparing each time as epoch millis and
 * each user id by value. The server direction gets a fixture from a helper and then an all-null
 * object. The UI direction gets the data built by createTestAnalyticsPerfConfigMetadata and then
 * an all-null object. A separate test feeds in a server time in a non-UTC zone to show that only
 * the zone changes on the way to the UI, never the instant.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfigurationMetadata;

import junit.framework.TestCase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Assert;
import org.junit.Test;

/**
 * Checks both mapping directions and that all-null input maps to all-null output.
 */
public class AnalyticsPerformanceConfigurationMetadataTest {

    /**
     * Generate test data
     *
     * @return the AnalyticsPerformanceConfigurationMetadata object
     */
    public static AnalyticsPerformanceConfigurationMetadata createTestAnalyticsPerfConfigMetadata() {

        // The trailing Z fixes the instant, so the millis do not depend on the JVM default zone.
        long creationTime = (new DateTime("2016-08-05T22:15:19.000Z")).getMillis();
        // This is five days after the creation time, so the two time fields hold different values
        // and a mapper that swapped them would fail the assertions.
        long lastModifiedTime = (new DateTime("2016-08-10T22:15:19.000Z")).getMillis();
        long createdBy = 1L;
        long lastModifiedBy = 2L;
        return new AnalyticsPerformanceConfigurationMetadata(creationTime, lastModifiedTime, 1L, 2L);
    }

    @Test
    public void testServerToUiDto() {
        // The assertions below call getMillis on both times of this fixture, so the helper must
        // return non-null times or the test stops with a NullPointerException.
        PerformanceConfigurationMetadata perfConfigMetadata =
                PerformanceConfigurationMetadataHelper.createTestPerformanceConfigurationMetadata();
        AnalyticsPerformanceConfigurationMetadata analyticsPerfConfigMetadata =
                AnalyticsPerformanceConfigurationMetadataMapper.PERFORMANCE_CONFIGURATION_METADATA_MAPPER
                        .serverToUiDto(perfConfigMetadata);

        // The UI gets the instant of each server time.
        TestCase.assertEquals(
                perfConfigMetadata.getCreationTime().getMillis(),
                analyticsPerfConfigMetadata.getCreationTime().longValue());

        TestCase.assertEquals(
                perfConfigMetadata.getLastModifiedTime().getMillis(),
                analyticsPerfConfigMetadata.getLastModifiedTime().longValue());

        // The ids are boxed Longs, so assertEquals compares them with equals, by value; a null on
        // one side only would fail.
        TestCase.assertEquals(perfConfigMetadata.getCreatedBy(), analyticsPerfConfigMetadata.getCreatedBy());
        TestCase.assertEquals(perfConfigMetadata.getLastModifiedBy(),
                analyticsPerfConfigMetadata.getLastModifiedBy());

        // null condition
        analyticsPerfConfigMetadata =
                AnalyticsPerformanceConfigurationMetadataMapper.PERFORMANCE_CONFIGURATION_METADATA_MAPPER
                        .serverToUiDto(new PerformanceConfigurationMetadata(null, null, null, null));

        // Absent server values must stay null rather than turning into zero or the epoch.
        Assert.assertNull(analyticsPerfConfigMetadata.getCreationTime());
        Assert.assertNull(analyticsPerfConfigMetadata.getLastModifiedTime());
        Assert.assertNull(analyticsPerfConfigMetadata.getCreatedBy());
        Assert.assertNull(analyticsPerfConfigMetadata.getLastModifiedBy());

    }

    /**
     * This covers server times that are not already in UTC, which the round trip in
     * testUiToServerDto never produces.
     */
    @Test
    public void testServerToUiDtoKeepsTheInstantOfAnotherZone() {
        // Ten o'clock at +02:00 is 08:00 UTC. Passing the same value as both times checks both
        // conversions the same way.
        DateTime tenOClockAtPlusTwo = new DateTime(2016, 8, 5, 10, 0, DateTimeZone.forOffsetHours(2));
        AnalyticsPerformanceConfigurationMetadata analyticsPerfConfigMetadata =
                AnalyticsPerformanceConfigurationMetadataMapper.PERFORMANCE_CONFIGURATION_METADATA_MAPPER
                        .serverToUiDto(new PerformanceConfigurationMetadata(tenOClockAtPlusTwo, tenOClockAtPlusTwo, 1L, 1L));

        // If the mapper kept the local fields instead of the instant, the UI millis would read
        // 10:00 UTC, 7,200,000 ms later, and this assertion would fail.
        TestCase.assertEquals(tenOClockAtPlusTwo.getMillis(), analyticsPerfConfigMetadata.getCreationTime().longValue());
        TestCase.assertEquals(tenOClockAtPlusTwo.getMillis(), analyticsPerfConfigMetadata.getLastModifiedTime().longValue());
    }

    @Test
    public void testUiToServerDto() {
        // TestData
        AnalyticsPerformanceConfigurationMetadata analyticsPerfConfigMetadata = createTestAnalyticsPerfConfigMetadata();
        // The input millis become UTC DateTimes here, which the assertions below turn back into
        // millis for comparison.
        PerformanceConfigurationMetadata perfConfigMetadata =
                AnalyticsPerformanceConfigurationMetadataMapper.PERFORMANCE_CONFIGURATION_METADATA_MAPPER
                        .uiToServerDto(analyticsPerfConfigMetadata);

        // The mapper builds UTC DateTimes, so the retain-fields conversion leaves the millis
        // unchanged and this is a true round trip.
        TestCase.assertEquals(analyticsPerfConfigMetadata.getCreationTime().longValue(),
                perfConfigMetadata.getCreationTime().withZoneRetainFields(DateTimeZone.UTC).getMillis());

        // The last-modified time goes through the same UTC construction, so it too must come back
        // equal to the UI millis.
        TestCase.assertEquals(analyticsPerfConfigMetadata.getLastModifiedTime().longValue(),
                perfConfigMetadata.getLastModifiedTime().withZoneRetainFields(DateTimeZone.UTC).getMillis());

        TestCase.assertEquals(analyticsPerfConfigMetadata.getCreatedBy(), perfConfigMetadata.getCreatedBy());
        TestCase.assertEquals(analyticsPerfConfigMetadata.getLastModifiedBy(),
                perfConfigMetadata.getLastModifiedBy());

        // null condition
        perfConfigMetadata =
                AnalyticsPerformanceConfigurationMetadataMapper.PERFORMANCE_CONFIGURATION_METADATA_MAPPER
                        .uiToServerDto(new AnalyticsPerformanceConfigurationMetadata(null, null, null, null));

        // Null UI times must give null DateTimes rather than the epoch.
        Assert.assertNull(perfConfigMetadata.getCreationTime());
        Assert.assertNull(perfConfigMetadata.getLastModifiedTime());
        // Ids pass straight through with no conversion, so null ids stay null in the server object
        // as well.
        Assert.assertNull(perfConfigMetadata.getCreatedBy());
        Assert.assertNull(perfConfigMetadata.getLastModifiedBy());

    }

}
