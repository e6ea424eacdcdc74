/*
 * Serves the mobile API's infrastructure-machine views by fetching machines, health and hardware
 * metrics from services obtained through the UI service locator. UiToMobileAppDtoBridge converts
 * each result into a mobile DTO. A machine summary combines a lookup of each machine, one health
 * query for all monitoring-enabled machines, and single-slice aggregated values for five hardware
 * metrics. The detail view reuses the summary path for one machine, then runs the same metric
 * query twice: once rolled up to one point and once at the caller's point count. No state is kept
 * between calls apart from the constant metric-name set.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.SimMobileUiServiceV6;
import com.appdynamics.mobileapp.dto.v1.PerformanceStateSummaryV1;
import com.appdynamics.mobileapp.dto.v5.PerformanceStateV5;
import com.appdynamics.mobileapp.dto.v6.SimConstantsV6;
import com.appdynamics.mobileapp.dto.v6.SimMachineDetailV6;
import com.appdynamics.mobileapp.dto.v6.SimMachineRecordV6;
import com.appdynamics.mobileapp.dto.v6.SimMachineSummaryV6;
import com.appdynamics.mobileapp.dto.v6.SimMeasurementValueDtoV6;
import com.appdynamics.mobileapp.dto.v6.SimMetricQueryFilterDtoV6;
import com.appdynamics.mobileapp.dto.v6.SimMetricTimeSeriesDtoV6;
import com.appdynamics.sim.common.rest.machines.SimMachineTypeDto;
import com.appdynamics.sim.controller.rest.health.SimHealthDataDto;
import com.appdynamics.sim.controller.rest.health.SimHealthDto;
import com.appdynamics.sim.controller.rest.health.SimHealthQueryDto;
import com.appdynamics.sim.controller.rest.machines.MachineResponseFormat;
import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import com.appdynamics.sim.controller.rest.machines.SimMachinesService;
import com.appdynamics.sim.controller.rest.metrics.SimMeasurementDto;
import com.appdynamics.sim.controller.rest.metrics.SimMeasurementValueDto;
import com.appdynamics.sim.controller.rest.metrics.SimMetricDataDto;
import com.appdynamics.sim.controller.rest.metrics.SimMetricDataService;
import com.appdynamics.sim.controller.rest.metrics.SimMetricQueryFilterDto;
import com.appdynamics.sim.controller.rest.metrics.SimMetricTimeSeriesDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.UiToMobileAppDtoBridge;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@TSCodeGen(exclude=true)
public class SimMobileUIServiceV6Impl extends AUiService implements SimMobileUiServiceV6 {
    /**
     * These are the five hardware metric paths shown in the list view. getSimMachineSummaries
     * reads each one back by its exact name, so renaming an entry here means changing the matching
     * string there too, or that value comes back null.
     */
    private static final Set<String> LIST_VIEW_METRICS = ImmutableSet.of (
            "Hardware Resources|Volumes|Used (%)",
            "Hardware Resources|Disks|Avg IO Utilization (%)",
            "Hardware Resources|Network|Avg Utilization (%)",
            "Hardware Resources|Memory|Used %",
            "Hardware Resources|CPU|%Busy"
    );

    public static String OS_NAME_PROP = "OS|Kernel|Name";
    
    /**
     * Returns lite records for the machines of the supported types, in the order the service lists
     * them. Returns null, not an empty array, when the service returns null or an empty list.
     */
    @Override
    public SimMachineRecordV6[] getSimMachineNamesV6 () throws ServerException {
        SimMachineRecordV6 [] machineRecords = null;
        SimMachinesService simMachinesUserResource = getUIServiceLocator().getSimMachinesUserResource();
        String types = getSupportedTypes();
        // The types argument comes from getSupportedTypes, so a subclass override changes which
        // machine types are listed here.
        List<SimMachineFullUserDto> list = simMachinesUserResource.getMachines("", "", "",
                                                                                MachineResponseFormat.LITE.toString(), "",
                                                                                types, 0, -1);

        if (list != null && list.size() > 0) {
           // The array is sized from the list, so the counter i fills it in list order with one
           // converted record per machine.
           machineRecords = new SimMachineRecordV6[list.size()];
           int i = 0;
           for (SimMachineFullUserDto machineFullUserDto : list) {
              SimMachineRecordV6 machineSummaryV6 = UiToMobileAppDtoBridge.convert (machineFullUserDto);
              machineRecords[i] = machineSummaryV6;
              i++;
           }
        }
        return machineRecords;
     } 
    
    /**
     * Builds one summary per machine id that resolves, in input order, and returns null when none
     * resolve. Each monitoring-enabled machine also gets health counts and state plus five
     * aggregated metric values. Any of these stays null when the services have no data for it.
     */
    @Override
    public SimMachineSummaryV6 [] getSimMachineSummaries (final String timeRangeString, final Long [] machineIds) throws ServerException {

        SimMachinesService simMachinesUserResource = getUIServiceLocator().getSimMachinesUserResource();
        SimMetricDataService simMetricDataResource = getUIServiceLocator().getSimMetricDataResource();
 
        // Get corresponding SimMachine objects
        List<SimMachineFullUserDto> simMachinesList = new ArrayList<SimMachineFullUserDto> ();
        // Each id is looked up on its own and ids that return null are skipped, so the result can
        // be shorter than machineIds. For example, ids {4, 9, 12} with 9 unknown give two
        // summaries, for 4 and 12.
        for (Long machineId : machineIds) {
            SimMachineFullUserDto simMachineFullUserDto = simMachinesUserResource.getMachine (machineId);
            if (simMachineFullUserDto != null) {
                simMachinesList.add (simMachineFullUserDto);
            }
        }

        // Returning early avoids building a health query over no machines. Callers,
        // getSimMachineDetails among them, must handle the null.
        if (simMachinesList.size () <= 0) {
            return null;
        }
 
        SimMachineSummaryV6 [] machineSummaries = new SimMachineSummaryV6 [simMachinesList.size()];
        int i = 0;
        // Only enabled machines' ids go into the health and metric queries. Disabled machines
        // still get a summary, but its health and metric fields are left unset.
        ArrayList<Long> simEnabledMachineIds = new ArrayList<Long> (simMachinesList.size());
        for (SimMachineFullUserDto machineFullUserDto : simMachinesList) {
           SimMachineSummaryV6 machineSummaryV6 = UiToMobileAppDtoBridge.convertToSimMachineSummary(machineFullUserDto);
           if (machineSummaryV6.isSimEnabled ()) {
               simEnabledMachineIds.add (machineFullUserDto.getId());
           }
           machineSummaries [i] = machineSummaryV6;
           i++;
        }

        /*
         * Get health info
         */ 

        SimHealthQueryDto simHealthQueryDto = new SimHealthQueryDto (timeRangeString, simEnabledMachineIds);
        // A single health query covers every enabled machine for the time range, and the loop
        // below picks each machine's entry out by id.
        SimHealthDto healthDto = getUIServiceLocator().getSimHealthResource().queryHealth (simHealthQueryDto); 
        /*
         * Get performance summary and health status
         */
        for (SimMachineSummaryV6 machineSummary : machineSummaries) {
            // Disabled machines are skipped here, so no health or metric values are read for them.
            if (machineSummary == null || !machineSummary.isSimEnabled()) {
                continue;
            }
            SimHealthDataDto simHealthData = healthDto.get(machineSummary.getId());
            // A machine with no health entry gets no performance summary or health state, but its
            // metrics are still read below.
            if (simHealthData != null) {
                PerformanceStateSummaryV1 stateSummary = new PerformanceStateSummaryV1 (
                        simHealthData.getNormalCount(),
                        simHealthData.getWarningCount(), simHealthData.getCriticalCount());
                machineSummary.setPerformanceStateSummary(stateSummary);
                PerformanceStateV5 performanceState = UiToMobileAppDtoBridge.convertToPerformanceStateV5(simHealthData.getHealthStatus());
                machineSummary.setSimMachineHealth(performanceState);
            }

            /*
             * Get metric data aggregated
             */
            List<Integer> rollupPoints = ImmutableList.of (1); // Single slice covering the entire time range

            // The query asks for all five list-view metrics for every enabled machine with one
            // rollup point. Each series then holds a single value aggregated over the whole time
            // range. getAggregatedMetricDataNew reads that value back with rollup 1 to match,
            // taking only the current machine's series from the response.
            SimMetricQueryFilterDto simMetricQueryFilter =
                    new SimMetricQueryFilterDto (timeRangeString, simEnabledMachineIds, ImmutableList.copyOf (LIST_VIEW_METRICS), rollupPoints, Optional.absent());
            SimMetricDataDto simMetricDataDto = simMetricDataResource.queryMachineMetrics(simMetricQueryFilter);

            /*
             * Memory used percentage
             */
            SimMeasurementValueDtoV6 memoryData = getAggregatedMetricDataNew (simMetricDataDto, "Hardware Resources|Memory|Used %", machineSummary.getId());
            // Each of the five reads uses a name from LIST_VIEW_METRICS. A name outside that set
            // is never requested, so its setter would receive null.
            machineSummary.setMemoryUsed(memoryData);
            /*
             * Network IO percentage
             */
            SimMeasurementValueDtoV6 networkData = getAggregatedMetricDataNew (simMetricDataDto, "Hardware Resources|Network|Avg Utilization (%)", machineSummary.getId());
            machineSummary.setNetworkIo(networkData);
            /*
             * Disk IO percentage
             */
            SimMeasurementValueDtoV6 diskIo = getAggregatedMetricDataNew (simMetricDataDto, "Hardware Resources|Disks|Avg IO Utilization (%)", machineSummary.getId());
            machineSummary.setDiskIo(diskIo);
            /*
             * Partitions Used percentage
             */
            SimMeasurementValueDtoV6 partitionsData = getAggregatedMetricDataNew (simMetricDataDto, "Hardware Resources|Volumes|Used (%)", machineSummary.getId()); 
            machineSummary.setDiskUsage(partitionsData);
            /*
             * CPU %Busy
             */
            SimMeasurementValueDtoV6 cpuData = getAggregatedMetricDataNew (simMetricDataDto, "Hardware Resources|CPU|%Busy", machineSummary.getId()); 
            machineSummary.setCpu(cpuData);
        }
        return machineSummaries;
    }

    /**
     * Builds the detail view for one machine. The summary comes from getSimMachineSummaries and is
     * left unset when the machine isn't found. An optional baseline is taken from the first
     * infrastructure application. Two metric maps are then built over all detail metrics, one
     * rolled up and one at maxDataPoints.
     */
    @Override
    public SimMachineDetailV6 getSimMachineDetails (final long machineId, final String timeRangeString, final boolean includeBaseline, final int maxDataPoints) throws ServerException {
        SimMachineDetailV6 machineDetailV6 = new SimMachineDetailV6();

        /*
         * Set machine summary
         */
        SimMachineSummaryV6 [] summaries = getSimMachineSummaries (timeRangeString, new Long [] {machineId});

        // With a single id, getSimMachineSummaries returns either null or a one-element array, so
        // this check covers the not-found case.
        if (summaries != null && summaries.length == 1) { // Only if the machine was found
            machineDetailV6.setSummary (summaries[0]);
        }

        /*
         * Get the baseline of the infrastructure application
         */
        Application[] applications = getUIServiceLocator().getApplicationManager().getApplicationsByType(ApplicationType.INFRA);
        Long baselineId = null;
        /*
         * The first infrastructure application is used
         */
        if (includeBaseline&& applications != null && applications.length > 0) {
            // The default baseline of the first INFRA application is used only when
            // includeBaseline is true and at least one exists. Otherwise baselineId stays null and
            // goes into the filter as null.
            long simAppId = applications[0].getId();
            baselineId = getUIServiceLocator().getBaselineUiService().getDefaultBaseline(simAppId).getId();
        }

        // Rollup 1 asks for one aggregated point per metric; these results fill rolledMetricsData.
        SimMetricQueryFilterDtoV6 filterDto =
                new SimMetricQueryFilterDtoV6 (timeRangeString, machineId, SimConstantsV6.getAllDetailMetrics(), 1, baselineId);
        /*
         * Set rolled metric data
         */
        machineDetailV6.setRolledMetricsData (getSimMachineMetrics (filterDto));

        /*
         * Set metric data 
         */
        filterDto.setRollup(maxDataPoints);
        // The shared filter was switched to maxDataPoints just before this call. The rolled query
        // therefore had to run first; swapping the two calls would make both maps use
        // maxDataPoints.
        machineDetailV6.setMetricData (getSimMachineMetrics (filterDto));

        return machineDetailV6;
    }

    /**
     * Returns null for a null filter or an empty metric-name list. Otherwise it runs one metric
     * query for the filter's machine and maps each metric name to its series. Names with no data
     * are left out, so the map can be empty.
     */
    @Override
    public HashMap<String, SimMetricTimeSeriesDtoV6> getSimMachineMetrics (final SimMetricQueryFilterDtoV6 queryFilter) throws ServerException {
        if ( queryFilter == null || queryFilter.getMetricNames().length < 1) {
            return null;
        }
        HashMap<String, SimMetricTimeSeriesDtoV6> metricResults = new HashMap<String, SimMetricTimeSeriesDtoV6> (queryFilter.getMetricNames().length);
        SimMetricQueryFilterDto simMetricQueryFilter = UiToMobileAppDtoBridge.convert(queryFilter);
        SimMetricDataService simMetricDataResource = getUIServiceLocator().getSimMetricDataResource();
        SimMetricDataDto simMetricDataDto = simMetricDataResource.queryMachineMetrics(simMetricQueryFilter);

        for (String metricName : queryFilter.getMetricNames()) {
            // The rollup passed here must equal the one sent in the query, because getTimeSeries
            // looks series up by rollup, machine id and name together.
            SimMetricTimeSeriesDtoV6 measurementValue = getMetricData (simMetricDataDto, metricName, queryFilter.getMachineId(), queryFilter.getRollup());
            if (measurementValue == null) {
                continue;
            }
            metricResults.put (metricName, measurementValue);
        }
        return metricResults;
    }

    /**
     * Returns the converted series, or null when the series is absent or holds no measurements.
     */
    private SimMetricTimeSeriesDtoV6 getMetricData (SimMetricDataDto simMetricDataDto,
                                     String metricName, long machineId, Integer rollup) {
        Optional<SimMetricTimeSeriesDto> partitionDto = simMetricDataDto.getTimeSeries(rollup,
               machineId,metricName);
        if (partitionDto.isPresent() && partitionDto.get().getSimMeasurementDtos() != null && partitionDto.get().getSimMeasurementDtos().size() > 0) {
            return UiToMobileAppDtoBridge.convert(partitionDto.get());
        }
        return null;
    }

    /**
     * Converts the value of the first measurement in the single-slice series. Returns null when
     * the series, its measurements or that value are missing.
     */
    private SimMeasurementValueDtoV6 getAggregatedMetricDataNew(SimMetricDataDto simMetricDataDto,
                                                  String metricName, long machineId) {
        // This must match the single rollup point requested in getSimMachineSummaries; any other
        // value finds no series.
        int rollup = 1;
        Optional<SimMetricTimeSeriesDto> partitionDto = simMetricDataDto.getTimeSeries(rollup, machineId,
                                                                                                 metricName);
        if (partitionDto.isPresent() && partitionDto.get().getSimMeasurementDtos() != null && partitionDto.get().getSimMeasurementDtos().size() > 0) {
            // With rollup 1 the series holds one slice, so element 0 is the aggregate for the
            // whole range.
            Optional<SimMeasurementValueDto> measurementValueDtoOptional =  ((SimMeasurementDto) partitionDto.get().getSimMeasurementDtos().get(0)).getMetricValue();
            if (measurementValueDtoOptional.isPresent()) {
                return UiToMobileAppDtoBridge.convert (measurementValueDtoOptional.get());
            }
        }
        return null;
    }

    /*
     * Overridable by subclasses
     */
    protected String getSupportedTypes() {
        // Joins the two machine type names with a comma into the one string that
        // getSimMachineNamesV6 passes to the machines service as its types filter.
        return SimMachineTypeDto.PHYSICAL.toString () + "," + SimMachineTypeDto.CONTAINER_AWARE.toString (); 
    }
}
