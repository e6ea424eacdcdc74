/*
 * Builds one dashboard row per application by joining the applications array with performance
 * summaries on application id. Summaries are first indexed in a map, then each application gets a
 * row with its name, id and type info, plus whatever stats, health counts and severity its summary
 * carries. Rows go into a fixed-size array, either at the loop index or at the slot a position map
 * gives for the application id. The result is returned as a list view over that array.
 */
package com.fenvetra.ee.controller.api.dto.util;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationDashboardItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class DTOTranslationUtil {

    /**
	 * Returns a list in the same order as the applications array.
	 * @param applications
	 * @param summaries
	 * @return
	 */
	public static List<AllApplicationDashboardItem> translateToAllApplicationDashboardItem(
			Application[] applications, ApplicationPerformanceSummary[] summaries) {
		
		// A null positionIndexer keeps the rows in the same order as applications.
		return translateToAllApplicationDashboardItem(applications, null, summaries);
	}
	
	/**
	 * @param applications list of applications for which summary/{@link AllApplicationDashboardItem} 
	 * 			has to be generated.
	 * @param positionIndexer if present, application dashboard items are placed into the list at position indicated by the value. 
	 * @param summaries
	 * @return ordered list of application dashboardItems as per positionIndexer if it is not null or as per applications
	 */
	public static List<AllApplicationDashboardItem> translateToAllApplicationDashboardItem(
			Application[] applications, Map<Long, Integer> positionIndexer, ApplicationPerformanceSummary[] summaries) {
		// Returns before summaries is read, so summaries is not used at all when there are no
		// applications.
		if (applications.length == 0) {
			return Collections.<AllApplicationDashboardItem>emptyList();
		}
		
		// build a quick find map
		Map<Long, ApplicationPerformanceSummary> summaryHashMap = new HashMap<Long, ApplicationPerformanceSummary>();
		// If two summaries share an application id, the later one overwrites the earlier, so only
		// the last one is used.
		for(final ApplicationPerformanceSummary aps : summaries) {
			summaryHashMap.put(aps.getApplicationId(), aps);
		}
		
		// The array length fixes the valid positions at 0 to applications.length minus 1. Any slot
		// that no application fills stays null in the returned list.
		AllApplicationDashboardItem[] orderedApplications = new AllApplicationDashboardItem[applications.length];
		
		for(int i = 0; i<applications.length; i++) {
			final Application app = applications[i];
			final AllApplicationDashboardItem appSummary = new AllApplicationDashboardItem();
			appSummary.setName(app.getName());
			appSummary.setId(app.getId());
			appSummary.setApplicationTypeInfo(app.getApplicationTypeInfo());
			// build performance stats
			final ApplicationPerformanceSummary summary = summaryHashMap.get(app.getId());
			// An application with no matching summary still gets a row, with only name, id and
			// type info set.
			if(summary != null) {
				
				// general stats
				final PerformanceStats stats = summary.getStats();
				if(stats != null) {
					// Each figure is copied only when its value object is present, so missing
					// figures keep the row's default.
					if(stats.getNumberOfCalls() != null)
						appSummary.setNumberOfCalls(stats.getNumberOfCalls().getValue());
					
					if(stats.getCallsPerMinute() != null)
						appSummary.setCallsPerMinute(stats.getCallsPerMinute().getValue());
					
					if(stats.getErrorsPerMinute() != null)
						appSummary.setErrorsPerMinute(stats.getErrorsPerMinute().getValue());
					
					if(stats.getNumberOfErrors() != null)
						appSummary.setNumberOfErrors(stats.getNumberOfErrors().getValue());
					
					if(stats.getAverageResponseTime() != null)
						appSummary.setAverageResponseTime(stats.getAverageResponseTime().getValue());
					
					// Unlike the figures above, the error percentage is copied without a null
					// check whenever stats exist.
					appSummary.setErrorsPercent(stats.getErrorPercentage());
				}
				
				// transaction stats
				final PerformanceStateSummary busTxHealthsummary = summary.getTransactionsStateSummary();
				if(busTxHealthsummary != null) {
					appSummary.setBtHealthCritical(busTxHealthsummary.getCritical());
					appSummary.setBtHealthWarning(busTxHealthsummary.getWarning());
					appSummary.setBtHealthNormal(busTxHealthsummary.getNormal());
				}
				
				// server health
				final PerformanceStateSummary serverHealthSummary = summary.getNodesHealthStateSummary();
				if (serverHealthSummary != null) {
					appSummary.setServerHealthCritical(serverHealthSummary.getCritical());
					appSummary.setServerHealthWarning(serverHealthSummary.getWarning());
					appSummary.setServerHealthNormal(serverHealthSummary.getNormal());
				}
				
				// severity
				final SeveritySummary severitySummary = summary.getIncidentSeveritySummary();
				if(severitySummary != null) {
					appSummary.setSeveritySummary(severitySummary);
				}
			}
			
			appSummary.setApplicationTypeInfo(app.getApplicationTypeInfo());
			
			if(positionIndexer==null) {
				orderedApplications[i] = appSummary;				
			}
			else {
				// Each application id must be in positionIndexer, or unboxing the null position
				// throws. For example, with the map {7→0, 3→1} and applications [app 3, app 7],
				// the list comes out as [row for 7, row for 3].
				orderedApplications[positionIndexer.get(app.getId())] = appSummary;
			}
		}
		// Arrays.asList returns a fixed-size list backed by the array, so add or remove on it
		// throws UnsupportedOperationException.
		return Arrays.<AllApplicationDashboardItem>asList(orderedApplications);
	}
}
