/*
 * Computes an average billable time for each synthetic job schedule and stores it in that
 * schedule's metric view map. setBillableTimeMetricForTimeRange looks up each schedule's cached
 * diagnostic data through the static wrapper. It keeps schedules that have that data and are both
 * system- and user-enabled, and requests two metric paths per kept schedule in a single fetch.
 * populateAverageBillableTimeMetricViewDataFromMetricData then reads the returned array in pairs,
 * matching pair k to acceptedSchedules entry k, so the fetch must return series in the requested
 * path order. The wrapper field is public and reassignable, so tests can substitute the lookup.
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

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMJobBillableTimeQueryHelper {

    /**
     * Injecting an instance of ApplicationDiagnosticDataWrapper allows proper mocking enabled 
     * in the code that calls getCachedADD().
     */
    public static ApplicationDiagnosticDataWrapper applicationDiagnosticDataWrapper =
            new ApplicationDiagnosticDataWrapper();

    /**
     * This wrapper enabes proper mocking the context of an EUMJobBillableTimeQueryHelper for unit tests.
     */
    public static class ApplicationDiagnosticDataWrapper {
        /**
         * Fetches the manager bean from the ContextImpl singleton on each call and asks it for
         * application-scoped data of the given type and uid. The caller treats a null result as no
         * data for the schedule.
         */
        public ApplicationDiagnosticData getCachedADD(
                long applicationId,
                ApplicationDiagnosticDataType type,
                String uidString) {

            IApplicationDiagnosticDataManagerInternal ADDmanager =
                    ContextImpl.getInstance().getGlobalBeanInstance(IApplicationDiagnosticDataManagerInternal.class);
            return ADDmanager.getCachedADD(
                    EntityType.APPLICATION,
                    applicationId,
                    type,
                    uidString);
        }
    }

    public void setBillableTimeMetricForTimeRange(
            TimeRangeSpecifier timeRange,
            int requestedGranularityInMinutes,
            Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleToMetric,
            long appId,
            IUIManager uiManager) throws ServerException {

        // iterate the schedules to find the synthetic job schedules and the billable time & job execution metrics for each one.
        List<EUMCloudSynthScheduleConfig> acceptedSchedules = new ArrayList<EUMCloudSynthScheduleConfig>();
        // Paths are added two per accepted schedule, billable time then job executions, so paths
        // 2k and 2k+1 belong to acceptedSchedules entry k.
        ArrayList<String> metricPaths = new ArrayList<String>();
        for (EUMCloudSynthScheduleConfig schedule : scheduleToMetric.keySet()) {

            ApplicationDiagnosticData adData = applicationDiagnosticDataWrapper.getCachedADD(appId, ApplicationDiagnosticDataType.SYNTH_JOB_REF, schedule.getId());
            // Rejected schedules get no billableTimeAverage entry, and their inner maps are left
            // as they were.
            if (adData != null && schedule.isSystemEnabled() && schedule.isUserEnabled()) {
                metricPaths.add(new EUMJobListMetrics(adData.getId()).BILLABLE_TIME.getMetricPath());
                metricPaths.add(new EUMJobListMetrics(adData.getId()).JOB_EXECUTIONS.getMetricPath());
                acceptedSchedules.add(schedule);
            }
        }

        // collect the metrics
        String[] metricPathsStringArray = metricPaths.toArray(new String[metricPaths.size()]);
        // With no accepted schedules, an empty path array is still passed to the fetch.
        MetricData[] metricData = uiManager
                .fetchMetricSeriesDataForTimeRangeFromMetricPaths(appId, metricPathsStringArray, timeRange, requestedGranularityInMinutes);

        // take the metrics data and calculate the billable time metric viewdata average for each job schedule metric
        populateAverageBillableTimeMetricViewDataFromMetricData(scheduleToMetric, acceptedSchedules, metricData);

    }

    @VisibleForTesting
    public void populateAverageBillableTimeMetricViewDataFromMetricData(
            Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleToMetric,
            List<EUMCloudSynthScheduleConfig> acceptedSchedules,
            MetricData[] metricData) {

        // Any null argument leaves scheduleToMetric untouched.
        if (metricData == null || scheduleToMetric == null || acceptedSchedules == null)
            return;

        //calculate the "average billable time" for each schedule using all of its data after the update time for the schedule.
        for (int i = 0; i < metricData.length; i += 2) {

            // Series i and i+1 belong to schedule i/2: i=0 is schedule 0, and i=2 is schedule 1.
            // The array length must be even and at most twice the number of accepted schedules, or
            // the indexing runs past the end of one of them.
            float billableTimeSum = metricData[i].getSumFromMetricDataTimeslicesAfterSpecificTime(acceptedSchedules.get(i / 2).getUpdated());
            float jobExecutionsSum = metricData[i + 1].getSumFromMetricDataTimeslicesAfterSpecificTime(acceptedSchedules.get(i / 2).getUpdated());
            float averageBillableTime = 0;
            // Zero executions keeps the average at 0 instead of dividing. Otherwise, for example,
            // 3000 billable over 4 executions gives 750.
            if (jobExecutionsSum != 0)
                averageBillableTime = (billableTimeSum / jobExecutionsSum);

            MetricViewData averageBillableTimeMetricViewData = new MetricViewData();
            averageBillableTimeMetricViewData.setValue(averageBillableTime);

            // The schedule must already map to a non-null inner map, and any earlier
            // billableTimeAverage value is replaced.
            scheduleToMetric.get(acceptedSchedules.get(i / 2)).put("billableTimeAverage", averageBillableTimeMetricViewData);
        }

    }

    /**
     * Returns a new BEFORE_NOW specifier on each call, with its duration set to the given minutes,
     * for example 15 for a 15-minute range.
     */
    public TimeRangeSpecifier buildTimeRangeForSpecifiedMinutesBeforeNow(int minutes) {
        TimeRangeSpecifier jobTimeRange = new TimeRangeSpecifier();
        jobTimeRange.setType(TimeRangeSpecifierType.BEFORE_NOW);
        jobTimeRange.setDurationInMinutes(minutes);
        return jobTimeRange;
    }

}
