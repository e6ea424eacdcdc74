/*
 * Tests the information point service against a mocked gatherer config manager: creating a config,
 * listing an application's configs with their performance over a time range, and deleting several
 * by id. The list view joins each config with the performance summary that carries its id, and
 * configs without a summary still appear. The service is a spy whose locator returns the mocks, so
 * its real code runs throughout.
 */
package com.appdynamics.ui.apm.impl.config.informationPoints;

import com.appdynamics.ui.api.apm.config.informationPoints.InformationPointsListViewData;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.InfoPointCustomMetricValue;
import com.fenvetra.ee.controller.api.dto.InfoPointObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;

import org.testng.annotations.Test;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

/**
 * Information points saved through the service read back from it, in its list with their
 * performance.
 */
public class InformationPointsUiServiceImplTest {

    private static final long APP_ID = 3L;
    /**
     * Passed as it stands to the service, which turns it into the specifier that the summary stub
     * accepts with any.
     */
    private static final String LAST_HOUR = "last_1_hour.BEFORE_NOW.-1.-1.60";

    @Test
    public void savedInformationPointIsListedWithItsPerformanceMostCalledFirst() throws Exception {
        IInfoPointGathererConfigManager manager = mock(IInfoPointGathererConfigManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getInfoPointGathererConfigManager()).thenReturn(manager);
        // An unstubbed application manager mock, so any call the service makes on it gets
        // Mockito's default answers.
        when(locator.getApplicationManager()).thenReturn(mock(IApplicationManager.class));
        InformationPointsUiServiceImpl service = spy(new InformationPointsUiServiceImpl());
        doReturn(locator).when(service).getUIServiceLocator();

        AgentSpecificInfoPointGathererConfig checkout = config(21L, "checkout");
        when(manager.createInfoPointGathererConfig(checkout)).thenReturn(checkout);
        // The service hands back the config the manager returns from creation.
        assertEquals(service.createInfoPointGathererConfig(checkout), checkout);

        AgentSpecificInfoPointGathererConfig quiet = config(22L, "quiet");
        // Quiet is listed before checkout, so their order in the view can't come from this array.
        when(manager.getAllInfoPointGathererConfigsForApplication(APP_ID))
                .thenReturn(new AgentSpecificInfoPointGathererConfig[]{quiet, checkout});
        // Only checkout (21) has a summary, with 40 calls; quiet (22) has none.
        when(manager.getInfoPointObjectPerformanceSummaries(eq(APP_ID), any(TimeRangeSpecifier.class)))
                .thenReturn(new InfoPointObjectPerformanceSummary[]{summary(21L, 40f)});

        InformationPointsListViewData data = service.getAllInfoPointsListViewData(APP_ID, LAST_HOUR);
        assertEquals(data.informationPointsListViewEntries.size(), 2);
        // Checkout comes first with the 40 calls of its summary, matched to it through the
        // summary's config id 21.
        assertEquals(data.informationPointsListViewEntries.get(0).name, "checkout");
        assertEquals(data.informationPointsListViewEntries.get(0).numberOfCalls, 40f);
        assertEquals(data.informationPointsListViewEntries.get(1).name, "quiet");
        // Quiet has no summary, so its call count is -1 and it comes after checkout.
        assertEquals(data.informationPointsListViewEntries.get(1).numberOfCalls, -1f);

        // Each id in the array is deleted with its own manager call.
        service.deleteInformationPoints(new long[]{21L, 22L});
        verify(manager).deleteInfoPointGathererConfig(21L);
        verify(manager).deleteInfoPointGathererConfig(22L);
    }

    /**
     * A config holding its id, which summaries are matched on, its name and the test application's
     * id.
     */
    private static AgentSpecificInfoPointGathererConfig config(long id, String name) {
        AgentSpecificInfoPointGathererConfig config = new AgentSpecificInfoPointGathererConfig();
        config.setId(id);
        config.setName(name);
        config.setApplicationId(APP_ID);
        return config;
    }

    /**
     * Builds a summary with every default metric set: 40 calls give 40/60 calls per minute, and
     * both error metrics are zero.
     */
    private static InfoPointObjectPerformanceSummary summary(long infoPointId, float calls) {
        PerformanceStats stats = new PerformanceStats();
        stats.setAverageResponseTime(new PerformanceValue(-1, 12f));
        stats.setCallsPerMinute(new PerformanceValue(-1, calls / 60));
        stats.setErrorsPerMinute(new PerformanceValue(-1, 0f));
        stats.setNumberOfErrors(new PerformanceValue(-1, 0f));
        stats.setNumberOfCalls(new PerformanceValue(-1, calls));
        InfoPointObjectPerformanceSummary summary = new InfoPointObjectPerformanceSummary();
        summary.setInfoPointGathererConfigId(infoPointId);
        summary.setDefaultMetricsStats(stats);
        // Set to an empty array, so the summary carries no custom metrics.
        summary.setCustomMetricValues(new InfoPointCustomMetricValue[0]);
        return summary;
    }
}
