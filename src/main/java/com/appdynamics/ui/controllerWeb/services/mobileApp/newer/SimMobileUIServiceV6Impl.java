/*
 * Serves machine data to a mobile client by querying the machines, health and metric services from
 * the service locator and converting the results into V6 mobile DTOs through
 * UiToMobileAppDtoBridge. The name list is fetched in lite format and filtered to the supported
 * machine types. Summaries look up each requested id, then attach health and a fixed set of five
 * list-view metrics, but only to machines whose converted summary is sim enabled. Details reuse
 * the summary path for one machine, then query the detail metrics twice: once at rollup 1 and once
 * with the caller's data-point count. Several methods return null rather than an empty array when
 * nothing is found.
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
import com.appdynamics.sim.common.ui.rest.metrics.SimMeasurementValueDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricDataDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricDataService;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricQueryFilterDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricTimeSeriesDto;
import com.appdynamics.sim.controller.rest.health.SimHealthDataDto;
import com.appdynamics.sim.controller.rest.health.SimHealthDto;
import com.appdynamics.sim.controller.rest.health.SimHealthQueryDto;
import com.appdynamics.sim.controller.rest.machines.MachineResponseFormat;
import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import com.appdynamics.sim.controller.rest.machines.SimMachinesService;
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

@TSCodeGen(exclude = true)
public class SimMobileUIServiceV6Impl extends AUiService implements SimMobileUiServiceV6 {
    /**
     * The five metric paths queried for every sim-enabled summary. getSimMachineSummaries copies
     * them into the query filter and then reads each result back by the same literal string, so a
     * path changed here must also change in the matching getAggregatedMetricDataNew call.
     */
    private static final Set<String> LIST_VIEW_METRICS =
      ImmutableSet.of("Hardware Resources|Volumes|Used (%)",
                      "Hardware Resources|Disks|Avg IO Utilization (%)",
                      "Hardware Resources|Network|Avg Utilization (%)",
                      "Hardware Resources|Memory|Used %",
                      "Hardware Resources|CPU|%Busy");

    public static String OS_NAME_PROP = "OS|Kernel|Name";

    @Override
    public SimMachineRecordV6[] getSimMachineNamesV6() throws ServerException {
        SimMachineRecordV6[] machineRecords = null;
        SimMachinesService simMachinesUserResource = getUIServiceLocator().getSimMachinesUserResource();
        String types = getSupportedTypes();
        List<SimMachineFullUserDto> list =
          simMachinesUserResource.getMachines("",
                                              "",
                                              "",
                                              MachineResponseFormat.LITE.toString(),
                                              "", types,
                                              0,-1);
        if (list != null && list.size() > 0) {
            // The array is sized to the list, and each machine is converted one to one, so entry i
            // corresponds to the i-th machine the service returned.
            machineRecords = new SimMachineRecordV6[list.size()];
            int i = 0;
            for (SimMachineFullUserDto machineFullUserDto : list) {
                SimMachineRecordV6 machineSummaryV6 = UiToMobileAppDtoBridge.convert(machineFullUserDto);
                machineRecords[i] = machineSummaryV6;
                i++;
            }
        }

        return machineRecords;
    }

    @Override
    public SimMachineSummaryV6[] getSimMachineSummaries(String timeRangeString, Long[] machineIds) throws ServerException {
        SimMachinesService simMachinesUserResource = getUIServiceLocator().getSimMachinesUserResource();
        SimMetricDataService simMetricDataResource = getUIServiceLocator().getSimMetricDataResource();

        List<SimMachineFullUserDto> simMachinesList = new ArrayList<>();
        for (Long machineId : machineIds) {
            SimMachineFullUserDto simMachineFullUserDto = simMachinesUserResource.getMachine(machineId);
            if (simMachineFullUserDto != null) {
                simMachinesList.add(simMachineFullUserDto);
            }
        }

        if (simMachinesList.size() <= 0) {
            return null;
        }

        SimMachineSummaryV6[] machineSummaries = new SimMachineSummaryV6[simMachinesList.size()];
        int i = 0;
        // Only sim-enabled machines are collected here, and health and metrics are later requested
        // for just these ids.
        ArrayList<Long> simEnabledMachineIds = new ArrayList<>(simMachinesList.size());
        for (SimMachineFullUserDto machineFullUserDto : simMachinesList) {
            SimMachineSummaryV6 machineSummaryV6 = UiToMobileAppDtoBridge.convertToSimMachineSummary(machineFullUserDto);
            if (machineSummaryV6.isSimEnabled()) {
                simEnabledMachineIds.add(machineFullUserDto.getId());
            }

            machineSummaries[i] = machineSummaryV6;
            i++;
        }

        // Health for all enabled machines is fetched in a single query, and each summary then
        // picks its own entry by id.
        SimHealthQueryDto simHealthQueryDto = new SimHealthQueryDto(timeRangeString, simEnabledMachineIds);

        // Get the Health data for all machines.
        SimHealthDto healthDto = getUIServiceLocator().getSimHealthResource().queryHealth(simHealthQueryDto);

        // Update their summaries with health status.
        for (SimMachineSummaryV6 machineSummary : machineSummaries) {
            if (machineSummary != null && machineSummary.isSimEnabled()) {
                // A machine missing from the health data keeps a summary without a state summary
                // or health, but it still gets its metrics below.
                SimHealthDataDto simHealthData = healthDto.get(machineSummary.getId());
                if (simHealthData != null) {
                   PerformanceStateSummaryV1 stateSummary =
                     new PerformanceStateSummaryV1(simHealthData.getNormalCount(),
                                                   simHealthData.getWarningCount(),
                                                   simHealthData.getCriticalCount());
                    machineSummary.setPerformanceStateSummary(stateSummary);

                    PerformanceStateV5 performanceState = UiToMobileAppDtoBridge.convertToPerformanceStateV5(simHealthData.getHealthStatus());
                    machineSummary.setSimMachineHealth(performanceState);
                }

               // Below  set up metrics for Memory, Network, Disk, CPU
                List<Integer> rollupPoints = ImmutableList.of(1);
                // This query is built and sent inside the loop, once per enabled machine, and each
                // time it covers all enabled ids. With three enabled machines, three identical
                // queries run, and each result is read only for the current machine. The single
                // rollup point of 1 matches the fixed rollup in getAggregatedMetricDataNew.
                SimMetricQueryFilterDto simMetricQueryFilter =
                  new SimMetricQueryFilterDto(timeRangeString,
                                              simEnabledMachineIds,
                                              ImmutableList.copyOf(LIST_VIEW_METRICS),
                                              rollupPoints,
                                              Optional.absent());

               SimMetricDataDto simMetricDataDto =
                  simMetricDataResource.queryMachineMetrics(simMetricQueryFilter);

               // Each lookup returns null when the series or its first value is absent, which
               // leaves that metric field null on the summary.
               SimMeasurementValueDtoV6 memoryData = getAggregatedMetricDataNew(simMetricDataDto, "Hardware Resources|Memory|Used %", machineSummary.getId());
               machineSummary.setMemoryUsed(memoryData);
                SimMeasurementValueDtoV6 networkData = getAggregatedMetricDataNew(simMetricDataDto, "Hardware Resources|Network|Avg Utilization (%)", machineSummary.getId());
                machineSummary.setNetworkIo(networkData);

                SimMeasurementValueDtoV6 diskIo = getAggregatedMetricDataNew(simMetricDataDto, "Hardware Resources|Disks|Avg IO Utilization (%)", machineSummary.getId());
                machineSummary.setDiskIo(diskIo);
                SimMeasurementValueDtoV6 partitionsData = getAggregatedMetricDataNew(simMetricDataDto, "Hardware Resources|Volumes|Used (%)", machineSummary.getId());
                machineSummary.setDiskUsage(partitionsData);

                SimMeasurementValueDtoV6 cpuData = getAggregatedMetricDataNew(simMetricDataDto, "Hardware Resources|CPU|%Busy", machineSummary.getId());
                machineSummary.setCpu(cpuData);
            }
        }

        return machineSummaries;
    }

    @Override
    public SimMachineDetailV6 getSimMachineDetails(long machineId,
                                                   String timeRangeString,
                                                   boolean includeBaseline,
                                                   int maxDataPoints) throws ServerException {
        // A detail object is always returned; if the machine is not found, its summary is simply
        // left unset.
        SimMachineDetailV6 machineDetailV6 = new SimMachineDetailV6();
        SimMachineSummaryV6[] summaries = getSimMachineSummaries(timeRangeString, new Long[]{machineId});
        // Only one id was requested, so a length of 1 means the machine exists and the summary
        // belongs to it.
        if (summaries != null && summaries.length == 1) {
            machineDetailV6.setSummary(summaries[0]);
        }

        // Only the first INFRA application supplies the baseline. When includeBaseline is false or
        // there are no such applications, baselineId stays null and goes into the filter as null.
        Application[] applications = getUIServiceLocator().getApplicationManager().getApplicationsByType(ApplicationType.INFRA);
        Long baselineId = null;
        if (includeBaseline) {
            if (applications != null && applications.length > 0) {
                long simAppId = applications[0].getId();
                baselineId = getUIServiceLocator().getBaselineUiService().getDefaultBaseline(simAppId).getId();
            }
        }

        // Always get rollup data with rollup = 1.
        SimMetricQueryFilterDtoV6 filterDto =
            new SimMetricQueryFilterDtoV6(timeRangeString,
                                          machineId,
                                          SimConstantsV6.getAllDetailMetrics(),
                                          1,
                                          baselineId);

        // The order matters because both queries share one filter object. The rolled query must
        // run before setRollup changes that filter, or both results would use maxDataPoints.
        machineDetailV6.setRolledMetricsData(getSimMachineMetrics(filterDto));

        // Get data with the requested number of data points.
        filterDto.setRollup(maxDataPoints);
        // For example, with maxDataPoints of 60 the filter's rollup becomes 60, and getMetricData
        // then looks up each series under rollup 60.
        machineDetailV6.setMetricData(getSimMachineMetrics(filterDto));
        return machineDetailV6;
    }

    @Override
    public HashMap<String, SimMetricTimeSeriesDtoV6> getSimMachineMetrics(SimMetricQueryFilterDtoV6 queryFilter)
            throws ServerException {
        // A null filter or an empty name list gives null. Otherwise the result is a map, possibly
        // empty, keyed by metric name and holding only the metrics that returned at least one
        // measurement.
        if (queryFilter == null || queryFilter.getMetricNames().length < 1) {
            return null;
        }

        // The map's initial capacity is set to the number of requested metric names.
        HashMap<String, SimMetricTimeSeriesDtoV6> metricResults =
          new HashMap<>(queryFilter.getMetricNames().length);
        SimMetricQueryFilterDto simMetricQueryFilter = UiToMobileAppDtoBridge.convert(queryFilter);
        SimMetricDataService simMetricDataResource = getUIServiceLocator().getSimMetricDataResource();
        SimMetricDataDto simMetricDataDto =
          simMetricDataResource.queryMachineMetrics(simMetricQueryFilter);

        // Process data.
        for (String metricName : queryFilter.getMetricNames()) {
            // The filter's own rollup is passed so each series is looked up under the same rollup
            // value the query was built with.
            SimMetricTimeSeriesDtoV6 measurementValue = getMetricData(simMetricDataDto, metricName, queryFilter.getMachineId(), queryFilter.getRollup());
            if (measurementValue != null) {
                metricResults.put(metricName, measurementValue);
            }
        }
        return metricResults;
    }

    /**
     * Returns null when the series is absent or has no measurements, and getSimMachineMetrics uses
     * that null to leave the name out of its map.
     */
    private SimMetricTimeSeriesDtoV6 getMetricData(SimMetricDataDto simMetricDataDto, String metricName, long machineId, Integer rollup) {
        Optional<SimMetricTimeSeriesDto> partitionDto =
          simMetricDataDto.getTimeSeries(rollup,
                                         machineId,
                                         metricName);
        if (partitionDto.isPresent() && partitionDto.get().getSimMeasurementDtos() != null && partitionDto.get().getSimMeasurementDtos().size() > 0) {
            return UiToMobileAppDtoBridge.convert(partitionDto.get());
        }
        return null;
    }

    private SimMeasurementValueDtoV6 getAggregatedMetricDataNew(SimMetricDataDto simMetricDataDto, String metricName, long machineId) {
        // Fixed at 1 to match the single rollup point that getSimMachineSummaries puts in its
        // metric query.
        int rollup = 1;
        Optional<SimMetricTimeSeriesDto> partitionDto =
                simMetricDataDto.getTimeSeries(rollup,
                        machineId,
                        metricName);

        if (partitionDto.isPresent() && partitionDto.get().getSimMeasurementDtos() != null && partitionDto.get().getSimMeasurementDtos().size() > 0) {
            // Only the first measurement of the series is used as the summary value. If that
            // measurement carries no metric value, the method returns null.
            Optional<SimMeasurementValueDto> measurementValueDtoOptional = partitionDto.get().getSimMeasurementDtos().get(0).getMetricValue();
            if (measurementValueDtoOptional.isPresent()) {
                return UiToMobileAppDtoBridge.convert(measurementValueDtoOptional.get());
            }
        }
        return null;
    }

    protected String getSupportedTypes()
    {
        // Returns a comma-joined pair of machine type names, which getSimMachineNamesV6 passes as
        // its types filter. It is protected and not final, so a subclass may override it to change
        // that filter.
        return SimMachineTypeDto.PHYSICAL.toString()
               + "," +
               SimMachineTypeDto.CONTAINER_AWARE.toString();
    }
}
