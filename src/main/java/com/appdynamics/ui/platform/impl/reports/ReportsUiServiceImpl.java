/*
 * Forwards each scheduled report operation from the UI to the scheduled report manager, which it
 * fetches from the UI service locator on every call, and keeps no state of its own. Listing is the
 * only method that changes a result. The audit flag is read from the controller flags singleton
 * instead of the manager.
 */
package com.appdynamics.ui.platform.impl.reports;

import com.appdynamics.ui.api.platform.reports.ReportsUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;

/**
 * The scheduled reports of the current account, through the scheduled reports manager, which
 * sends them through the controller's report sender.
 */
public class ReportsUiServiceImpl extends AUiService implements ReportsUiService {

    /**
     * No reports for a user who may not view them.
     */
    @Override
    public ScheduledReport[] listReports() throws ServerException {
        ScheduledReport[] reports = getUIServiceLocator().getScheduledReportManager().getAllScheduledReports();
        // A null result from the manager becomes an empty array, so callers can loop over it
        // without a null check.
        return reports != null ? reports : new ScheduledReport[0];
    }

    @Override
    public void createReport(ScheduledReport report) throws ServerException {
        getUIServiceLocator().getScheduledReportManager().createScheduleReport(report);
    }

    @Override
    public ScheduledReport updateReport(ScheduledReport report) throws ServerException {
        // Returns the manager's result, not the report passed in.
        return getUIServiceLocator().getScheduledReportManager().updateScheduledReport(report);
    }

    @Override
    public void deleteReports(long[] reportIds) throws ServerException {
        getUIServiceLocator().getScheduledReportManager().deleteScheduledReports(reportIds);
    }

    @Override
    public void sendClient(ScheduledReport report) throws ServerException {
        getUIServiceLocator().getScheduledReportManager().sendScheduledReport(report);
    }

    @Override
    public void setEnabled(long[] reportIds, boolean enabled) throws ServerException {
        // Passes the whole id array and the single enabled value to the manager in one call.
        getUIServiceLocator().getScheduledReportManager().setEnabled(reportIds, enabled);
    }

    @Override
    public boolean isAuditApplicationContextEnhancementEnabled() throws ServerException {
        return ControllerFlags.getInstance().isAuditApplicationContextEnhancementEnabled();
    }
}
