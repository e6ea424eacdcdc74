/*
 * Wraps the controller's scheduled-report service to create, list, update and delete reports, and
 * adds a lookup by name. Deleting by name depends on getScheduledReport, which fetches and scans
 * the full report list on each call.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IScheduledReportsManager;

import org.testng.Assert;

public class ScheduledReportsManager extends ControllerManager {

	private final IScheduledReportsManager scheduledReportsManager;

	public ScheduledReportsManager() {
		this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
	}
	
	public ScheduledReportsManager(ControllerClient controllerClient) {
		super(controllerClient);
		// The service is obtained once here and reused by every method below.
		this.scheduledReportsManager = getScheduledReportsManager();
	}
	
	public ScheduledReport createScheduledReport(ScheduledReport report) throws ServerException{
		return scheduledReportsManager.createScheduleReport(report);
	}
	
	public ScheduledReport[] getAllScheduledReports() throws ServerException{
		ScheduledReport[] reports = scheduledReportsManager.getAllScheduledReports();
		return reports;
	}
	
	public ScheduledReport updateScheduledReport(ScheduledReport report) throws ServerException{
		return scheduledReportsManager.updateScheduledReport(report);
	}
	
	public void deleteScheduledReport(String reportName) throws ServerException{
		ScheduledReport report = getScheduledReport(reportName);
		// Deleting a name that matches no report does nothing, because the lookup returns null.
		if(report != null){
			scheduledReportsManager.deleteScheduledReport(report.getId());
		}
	}
	
	/**
	 * Matches names case-insensitively and returns the first hit in list order, or null when none
	 * match.
	 */
	public ScheduledReport getScheduledReport(String reportName){
		ScheduledReport[] reports = null;
		try {
			reports = scheduledReportsManager.getAllScheduledReports();
		} catch (ServerException e) {
			// Assert.fail throws, so a server error ends the call here and the loop below never
			// runs on a null array.
			Assert.fail("Failed to get all scheduled reports", e);
		}
		
		for(ScheduledReport report : reports){
			if (report.getName().equalsIgnoreCase(reportName)) return report;
		}
		
		return null;
	}
}
