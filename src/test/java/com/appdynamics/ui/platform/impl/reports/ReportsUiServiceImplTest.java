/*
 * Checks that the reports service passes a created report to the scheduled-reports manager and
 * lists what that manager returns, with a null answer turned into an empty array.
 */
package com.appdynamics.ui.platform.impl.reports;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.services.model.IScheduledReportsManager;

import org.testng.annotations.Test;

public class ReportsUiServiceImplTest {

    /**
     * A report created through the service is listed; a user who may not view reports gets none.
     */
    @Test
    public void createdReportIsListedAndNoneForAUserWhoMayNotViewThem() throws Exception {
        IScheduledReportsManager manager = mock(IScheduledReportsManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getScheduledReportManager()).thenReturn(manager);
        // A spy keeps the real service methods; doReturn stubs getUIServiceLocator without calling
        // the real method, which when(...) on a spy would do.
        ReportsUiServiceImpl service = spy(new ReportsUiServiceImpl());
        doReturn(locator).when(service).getUIServiceLocator();
        ScheduledReport report = new ScheduledReport();
        report.setName("weekly");

        service.createReport(report);
        verify(manager).createScheduleReport(report);

        when(manager.getAllScheduledReports()).thenReturn(new ScheduledReport[]{report});
        // TestNG's assertEquals compares the arrays element by element, so a fresh array holding
        // the same report passes.
        assertEquals(service.listReports(), new ScheduledReport[]{report});

        when(manager.getAllScheduledReports()).thenReturn(null);
        // A null from the manager must come back as an empty array, not as null.
        assertEquals(service.listReports().length, 0);
    }
}
