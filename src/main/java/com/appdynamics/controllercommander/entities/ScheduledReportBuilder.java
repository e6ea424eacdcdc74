/*
 * Fills a scheduled report through chainable setters after the constructor sets its name, type and
 * enabled flag and resolves the application name to the report's single data ID. The schedule and
 * time-range setters each overwrite the same fields, so the last call wins.
 */
package com.appdynamics.controllercommander.entities;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Date;

public class ScheduledReportBuilder {
    protected ScheduledReport report= new ScheduledReport();
    /**
     * Field initializers run before the constructor body, so this manager already exists when the
     * constructor uses it. Each builder creates its own manager.
     */
    private final ApplicationManager applicationManager=new ApplicationManager();

    public ScheduledReportBuilder setRecipients(final String[] recipients){
        report.setRecipients(recipients);
        return this;
    }
    public ScheduledReportBuilder setHourlySchedule(){
        report.setMinute("0");
        // Lists all 24 hours, 0 through 23, and together with minute 0 this gives a run at the
        // start of every hour.
        report.setHours("0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23");
        return this;
    }

    public ScheduledReportBuilder setDailySchedule(){
        report.setMinute("0");
        report.setHours("12");
        return this;
    }


    public ScheduledReportBuilder setFifteenMinuteTimeRange() {
        this.report.setTimeRange("last_15_minutes.BEFORE_NOW.-1.-1.15");
        return this;
    }

    public ScheduledReportBuilder setOneDayTimeRange() {
        this.report.setTimeRange("last_1_day.BEFORE_NOW.-1.-1.1440");
        return this;
    }

    public ScheduledReportBuilder setStartTime(final Date startTime){
        report.setStartTime(startTime);
        return this;
    }

    public ScheduledReportBuilder setEndTime(final Date endTime) {
        report.setEndTime(endTime);
        return this;
    }

    public ScheduledReportBuilder(final String applicationName, final String reportName, final ScheduledReportType reportType)throws ServerException{
        this.report.setName(reportName);
        this.report.setType(reportType);
        this.report.setEnabled(true);
        // The report covers exactly one application, whose ID is looked up once here at
        // construction.
        this.report.setReportDataIds(new long[]{applicationManager.getApplicationId(applicationName)});

    }
    public ScheduledReport build() {

        return report;
    }
}
