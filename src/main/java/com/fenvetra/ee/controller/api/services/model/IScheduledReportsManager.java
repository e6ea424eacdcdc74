/*
 * Local EJB contract for scheduled reports: create, update, delete singly or in bulk, listings
 * overall or per user within an account, bulk enabling, sending, and recording last trigger and
 * retry times. It takes an IScheduledReportsSender through setReportSender; that interface's
 * single method delivers a report with a UUID, origin URL and protocol.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface IScheduledReportsManager {


    void setReportSender(IScheduledReportsSender sender);

    public ScheduledReport createScheduleReport(ScheduledReport report) throws ObjectAlreadyExistsException, ServerException;

    public void deleteScheduledReport(long reportId) throws ObjectNotFoundException, ServerException;

    /**
     * Bulk form of deleteScheduledReport taking a plain array and declaring the same not-found
     * exception.
     */
    public void deleteScheduledReports(long[] ids) throws ObjectNotFoundException, ServerException;

    public ScheduledReport updateScheduledReport(ScheduledReport report) throws ObjectNotFoundException, ServerException;

    public ScheduledReport[] getAllScheduledReports() throws ServerException;

    public ScheduledReport[] getAllScheduledReportsForUser(String userName, long accountId) throws ServerException;

    public ScheduledReport getScheduledReportById(long id)  throws ServerException;

    public void sendScheduledReport(ScheduledReport report) throws ServerException;

    public void sendScheduledReportOnce(ScheduledReport report) throws ServerException;

    /**
     * Like updateLastRetryTime and setReportSender, this declares no checked exception, so a
     * failure can only appear as an unchecked one.
     */
    public void updateLastTriggeredTime(long reportId);

    public void updateLastRetryTime(long reportId);

    void setEnabled(long[] ids, boolean enabled) throws ServerException;
}
