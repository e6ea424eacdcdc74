/*
 * Tests the paginated performance configuration mapper in both directions. Converting UI to server
 * must throw UnsupportedOperationException. Converting server to UI must copy total, offset and
 * limit and turn the single item into exactly one item. A server page built from nulls must give
 * null paging fields and an empty item list, not null.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfigurationMetadata;
import com.google.common.collect.ImmutableList;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Assert;
import org.junit.Test;

public class AnalyticsPaginatedPerformanceConfigurationsTest {
    /**
     * Builds a UI page with fixed values (1000 total, offset 30, limit 10) around the given items.
     */
    public static AnalyticsPaginatedPerformanceConfigurations createTestAnalyticsPaginatedPerformanceConfigurations(
            List<AnalyticsPerformanceConfiguration> performanceConfigurations) {

        long totalResults = 1000;
        long offset = 30;
        int limit = 10;

        return new AnalyticsPaginatedPerformanceConfigurations(totalResults, offset, limit, performanceConfigurations);
    }

    /**
     * Passes only if the call throws UnsupportedOperationException.
     */
    @Test(expected = java.lang.UnsupportedOperationException.class)
    public void testUiToServerDto() {
        final AnalyticsPaginatedPerformanceConfigurations configs =
                createTestAnalyticsPaginatedPerformanceConfigurations(ImmutableList.of());
        AnalyticsPaginatedPerformanceConfigurationsMapper.PAGINATED_PERFORMANCE_CONFIGURATIONS_MAPPER
                .uiToServerDto(configs);
    }

    @Test
    public void testServerToUiDto() {
        final PerformanceConfigurationMetadata metadata =
                PerformanceConfigurationMetadataHelper.createTestPerformanceConfigurationMetadata();
        final PerformanceConfiguration perfConfig =
                PerformanceConfigurationHelper.createTestPerformanceConfiguration(metadata);
        final PaginatedPerformanceConfigurations paginatedPerfConfigs =
                PaginatedPerformanceConfigurationsHelper.createTestPaginatedPerfConfigs(
                        ImmutableList.of(perfConfig));
        AnalyticsPaginatedPerformanceConfigurations paginatedAnalyticsPerfConfigs =
                AnalyticsPaginatedPerformanceConfigurationsMapper.PAGINATED_PERFORMANCE_CONFIGURATIONS_MAPPER
                        .serverToUiDto(paginatedPerfConfigs);

        TestCase.assertEquals(paginatedPerfConfigs.getTotalResults(), paginatedAnalyticsPerfConfigs.getTotalResults());
        TestCase.assertEquals(paginatedPerfConfigs.getOffset(), paginatedAnalyticsPerfConfigs.getOffset());
        TestCase.assertEquals(paginatedPerfConfigs.getLimit(), paginatedAnalyticsPerfConfigs.getLimit());

        // One server item in gives one UI item out.
        TestCase.assertEquals(1, paginatedAnalyticsPerfConfigs.getItems().size());

        // All six constructor arguments are null, so getItems() is null and the mapper skips its
        // item loop.
        PaginatedPerformanceConfigurations allNull = new PaginatedPerformanceConfigurations(null,
                null, null, null, null, null);
        paginatedAnalyticsPerfConfigs = AnalyticsPaginatedPerformanceConfigurationsMapper.
                PAGINATED_PERFORMANCE_CONFIGURATIONS_MAPPER
                .serverToUiDto(allNull);
        Assert.assertNull(paginatedAnalyticsPerfConfigs.getTotalResults());
        Assert.assertNull(paginatedAnalyticsPerfConfigs.getOffset());
        Assert.assertNull(paginatedAnalyticsPerfConfigs.getLimit());
        // The mapper always creates its own list, so a null server list gives size 0.
        TestCase.assertEquals(0, paginatedAnalyticsPerfConfigs.getItems().size());
    }
}
