/*
 * Feeds GeoDashboardUiService one performance summary for the Canada sub-location of mobile app
 * MyApp through mocked UI and mobile application managers. The test then checks the crash figure
 * listed for that sub-location. The summary's crash total and its crashes-per-minute data differ
 * (120 and 2), so the assertion tells which of the two the list item shows.
 */
package com.appdynamics.ui.controllerWeb.services.eum.common;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileGeoDashboardListItem;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileMapQuery;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryResults;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.services.model.IMobileApplicationManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;

import java.util.Date;
import java.util.List;

import org.testng.annotations.Test;

/**
 * A mobile sub-location lists its crashes per minute, not its crash total over the range.
 */
public class GeoDashboardUiServiceTest {

    @Test
    public void aMobileSubLocationShowsItsCrashesPerMinute() throws Exception {
        EUMPerformanceSummary canada = new EUMPerformanceSummary();
        EUMIdentifer identifier = new EUMIdentifer();
        // The folder path carries the platform iOS and app name MyApp that the query and the
        // stubbed application use, and ends in the sub-location Canada.
        identifier.setMetricFolderPath(new String[] {"Mobile", "iOS", "Apps", "MyApp", "Geo", "Canada"});
        canada.setIdentifier(identifier);
        // Starts 600 and crashes 120 are totals; neither equals the per-minute value 2.
        canada.setTotalStarts(new PerformanceValue(1L, 600f));
        canada.setTotalCrashes(new PerformanceValue(2L, 120f));
        MetricData crashesPerMinute = new MetricData(2L);
        // A single timeslice with metric value 2 is the crashes-per-minute value the item must
        // show.
        crashesPerMinute.setDataTimeslices(new MetricDataTimeslice(new Date(), new MetricValue(2L)));
        canada.setCrashesPerMinuteData(crashesPerMinute);
        IUIManager uiManager = mock(IUIManager.class);
        when(uiManager.getEUMPerformanceSummaries(any(), any()))
                .thenReturn(new EUMPerformanceSummaryResults(new EUMPerformanceSummary[] {canada}, ""));
        IMobileApplicationManager applications = mock(IMobileApplicationManager.class);
        MobileApplication myApp = new MobileApplication();
        myApp.setName("MyApp");
        // Application 4, the id set on the query below, resolves to MyApp.
        when(applications.getMobileApplicationById(4L)).thenReturn(myApp);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getUIManager()).thenReturn(uiManager);
        when(locator.getMobileApplicationManager()).thenReturn(applications);
        GeoDashboardUiService service = new GeoDashboardUiService() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
        EUMMobileMapQuery query = new EUMMobileMapQuery();
        query.setMobileApplicationId(4L);
        query.setPlatform("iOS");
        // Here the fields of the range string are separated by dots.
        query.setTimeRangeString("last_1_hour.BEFORE_NOW.-1.-1.60");

        List<EUMMobileGeoDashboardListItem> items = service.getEUMMobileGeoDashboardSubLocationsData(query);

        // crashesPerMinute is read as a field and compared as a Long: it must be 2, not the total
        // 120.
        assertEquals(items.get(0).crashesPerMinute, Long.valueOf(2L));
    }
}
