/*
 * Computes an average billable time per synthetic job schedule over a time range and stores it in
 * each schedule's metric map under the key "billableTimeAverage".
 * setBillableTimeMetricForTimeRange keeps only schedules that have a cached diagnostic data entry
 * and are both system- and user-enabled. It builds two metric paths per kept schedule, fetches all
 * series in one call, and hands the result to
 * populateAverageBillableTimeMetricViewDataFromMetricData, which reads the array in pairs. The
 * static applicationDiagnosticDataWrapper is shared by every instance and can be replaced, as the
 * tests do. buildTimeRangeForSpecifiedMinutesBeforeNow stands apart from that flow.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMJobListMetrics;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMJobBillableTimeQueryHelper {
	
	/**
	 * Wraps the global bean lookup in an overridable instance method so callers can substitute a
	 * mock instead of going through ContextImpl.
	 */
	public static class ApplicationDiagnosticDataWrapper {
		public ApplicationDiagnosticData getCachedADD(long applicationId, ApplicationDiagnosticDataType type, String addRefStr) {
			IApplicationDiagnosticDataManagerInternal addMgr = ContextImpl.getInstance()
					.getGlobalBeanInstance(IApplicationDiagnosticDataManagerInternal.class);
			return addMgr.getCachedADD(EntityType.APPLICATION, applicationId, type, addRefStr);
		}
	}
	
	/**
	 * Static and public, so reassigning it changes the lookup for every helper instance in the
	 * JVM, not just one.
	 */
	public static ApplicationDiagnosticDataWrapper applicationDiagnosticDataWrapper = new ApplicationDiagnosticDataWrapper();
	
	public void setBillableTimeMetricForTimeRange(TimeRangeSpecifier timeRange, int granularityInMinutes, Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleConfigToMetricMap, long applicationId, IUIManager uiManager) throws ServerException{
		
		// Kept in the same order as metricPaths: schedule k owns paths 2k and 2k+1, which is how
		// the populate step maps results back with i/2.
		List<EUMCloudSynthScheduleConfig> scheduleViewed = new ArrayList<EUMCloudSynthScheduleConfig>();
		ArrayList<String> metricPaths = new ArrayList<String>();
		MetricData[] metricDatas = null;
		// Map iteration order does not matter because paths and scheduleViewed are filled together
		// in the same pass.
		for(EUMCloudSynthScheduleConfig scheduleConfig : scheduleConfigToMetricMap.keySet()){
			ApplicationDiagnosticData add = applicationDiagnosticDataWrapper.getCachedADD(applicationId, ApplicationDiagnosticDataType.SYNTH_JOB_REF, scheduleConfig.getId());
			// A schedule without a cached entry has no id to build paths from, and a disabled one
			// is not queried, so neither gets an average.
			if(add == null || scheduleConfig.isSystemEnabled() == false || scheduleConfig.isUserEnabled() == false){
				continue;
			}
			
			// Billable time must come before job executions, since the populate step treats even
			// indices as billable time and odd ones as executions.
			metricPaths.add(new EUMJobListMetrics(add.getId()).BILLABLE_TIME.getMetricPath());
			metricPaths.add(new EUMJobListMetrics(add.getId()).JOB_EXECUTIONS.getMetricPath());
		
			scheduleViewed.add(scheduleConfig);
		}
		
		String metricPathsStringArray[] = new String[metricPaths.size()];
		metricPathsStringArray = metricPaths.toArray(metricPathsStringArray);
		
		// If every schedule was skipped, an empty path array is sent.
		metricDatas = uiManager.fetchMetricSeriesDataForTimeRangeFromMetricPaths(applicationId, metricPathsStringArray, timeRange, granularityInMinutes);
		populateAverageBillableTimeMetricViewDataFromMetricData(scheduleConfigToMetricMap, scheduleViewed, metricDatas);
	}
	
	/**
	 * Populates average billable time for each schedule viewed
	 * 
	 * @param scheduleConfigToMetricMap
	 * @param scheduleViewed
	 * @param metricDatas
	 */
	@VisibleForTesting
	public void populateAverageBillableTimeMetricViewDataFromMetricData(
			Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleConfigToMetricMap, List<EUMCloudSynthScheduleConfig> scheduleViewed,
			MetricData[] metricDatas) {
		// Any null input leaves the maps untouched, including the case where the fetch returned no
		// data.
		if(metricDatas == null || scheduleConfigToMetricMap == null || scheduleViewed == null){
			return;
		}
		
		// Steps by two over paired results; with four entries, i=0 covers schedule 0 and i=2
		// covers schedule 1, so the array length must be twice scheduleViewed's size.
		for (int i = 0; i < metricDatas.length; i+=2) {
			// Only timeslices after the schedule's updated time are summed, so data from before
			// the last change is left out.
			float billableTimeSum = metricDatas[i].getSumFromMetricDataTimeslicesAfterSpecificTime(scheduleViewed.get(i/2).getUpdated());
			float jobExecutionsSum = metricDatas[i+1].getSumFromMetricDataTimeslicesAfterSpecificTime(scheduleViewed.get(i/2).getUpdated());
			
			float averageBillableTime = 0;
			// Zero executions leaves the average at 0 instead of dividing; with sums 15 and 3 the
			// average is 5.
			if(jobExecutionsSum != 0){
				averageBillableTime = billableTimeSum/jobExecutionsSum;
			}
			
			MetricViewData averageBillableTimeMetricViewData = new MetricViewData();
			averageBillableTimeMetricViewData.setValue(averageBillableTime);
			// The key matches EUMJobMetricEntity.BILLABLE_TIME_AVERAGE, and the schedule must
			// already be a key in the map.
			scheduleConfigToMetricMap.get(scheduleViewed.get(i/2)).put("billableTimeAverage", averageBillableTimeMetricViewData);
		}
		
	}

	/**
	 * Produces a range relative to the current time, e.g. 60 gives the last hour.
	 */
	public TimeRangeSpecifier buildTimeRangeForSpecifiedMinutesBeforeNow(int minutesBeforeNow) {
		TimeRangeSpecifier tr = new TimeRangeSpecifier();
		tr.setType(TimeRangeSpecifierType.BEFORE_NOW);
		tr.setDurationInMinutes(minutesBeforeNow);
		return tr;
	}
}
