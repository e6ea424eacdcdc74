/*
 * Builds an AnalyticsMetricUiService whose locator is replaced by Mockito mocks, so that listing
 * the metrics reads one scheduled query report from a stubbed request manager for a blank current
 * account. The test then checks which event type name the listing reports for that report.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.analytics.controller.dto.scheduledquery.AnalyticsScheduledQueryReport;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQueryRequestManager;

import java.util.Collections;

import org.testng.annotations.Test;

/**
 * A saved metric is listed with the event type the user chose, not the index it is stored under.
 */
public class AnalyticsMetricUiServiceTest {

    @Test
    public void aSavedMetricIsListedWithItsEventTypeName() throws Exception {
        AnalyticsScheduledQueryReport report = new AnalyticsScheduledQueryReport();
        report.setEventType("log_v1");
        AnalyticsScheduledQueryRequestManager queries = mock(AnalyticsScheduledQueryRequestManager.class);
        // Any account, any second argument and any long return the same one-element list, so the
        // result does not depend on the arguments the service passes.
        when(queries.getScheduledQueriesReportForAccount(any(), any(), anyLong()))
                .thenReturn(Collections.singletonList(report));
        IAccountManager accounts = mock(IAccountManager.class);
        when(accounts.getCurrentAccount()).thenReturn(new Account());
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getAccountManager()).thenReturn(accounts);
        when(locator.getAnalyticsScheduledQueryRequestManager()).thenReturn(queries);
        // Overriding getUIServiceLocator is the only seam. Every collaborator the service reaches
        // must come through this locator, and any other getter it calls on the mock returns null.
        AnalyticsMetricUiService service = new AnalyticsMetricUiService() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };

        // The stored type log_v1 must come back as LOG. Index 0 is the single report stubbed
        // above.
        assertEquals(service.getAllAnalyticsMetrics()[0].getEventType(), "LOG");
    }
}
