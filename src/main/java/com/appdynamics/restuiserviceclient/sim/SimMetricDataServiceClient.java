/*
 * Queries, writes, registers and deletes SIM metrics through the controller's sim/v2/user/metrics
 * service with an empty base URL. Query methods POST a filter DTO to a subpath under "query" and
 * return the typed response, using the readPostUrl overload with a trailing true argument.
 * writeMachineMetrics posts raw values for one machine and timestamp and turns any failure into
 * false. registerMetric posts a minimal metric to the service root and returns the full
 * definition. deleteSimMetrics skips the request when there is nothing to delete.
 */
package com.appdynamics.restuiserviceclient.sim;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.sim.common.ui.rest.metrics.SimMachineClusteredMetricDataDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricDataDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricFullDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricMinimalDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricQueryFilterDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricsClusterQueryFilterDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimNodeClusteredMetricDataDto;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimMetricDataServiceClient extends AControllerRestServiceClient
{
    private static final Logger logger = LoggerFactory.getLogger(SimMetricDataServiceClient.class);

    public SimMetricDataServiceClient(ControllerInfo controllerInfo)
    {
        super(controllerInfo);
    }

    @Override
    public String getBaseUrl()
    {
        return "";
    }

    @Override
    public String getServiceUrl()
    {
        return "sim/v2/user/metrics";
    }

    public SimMetricDataDto queryMachineMetrics(SimMetricQueryFilterDto filter)
    {
        // The filter is the POST body and the reply is read as SimMetricDataDto.
        SimMetricDataDto simMetricDataDto = (SimMetricDataDto) readPostUrl("query/machines", filter, new TypeReference<SimMetricDataDto>() {
        }, true);
        logger.debug("SimMetricDataDto: " + simMetricDataDto);
        return simMetricDataDto;
    }

    public SimMetricDataDto queryMachineMetricsByNameExpression(SimMetricQueryFilterDto filter)
    {
        // This differs from queryMachineMetrics only in posting to the "query/machines/match"
        // subpath.
        SimMetricDataDto simMetricDataDto = (SimMetricDataDto) readPostUrl("query/machines/match", filter, new TypeReference<SimMetricDataDto>() {
        }, true);
        logger.debug("SimMetricDataDto: " + simMetricDataDto);
        return simMetricDataDto;
    }

    public SimMetricDataDto queryNodeMetrics(SimMetricQueryFilterDto filter)
    {
        // A null filter is only logged, and the POST below still goes out with it as the body.
        if (filter == null)
        {
            logger.debug("Filter Parameters are null");
        }
        SimMetricDataDto simMetricDataDto = (SimMetricDataDto) readPostUrl("query/nodes", filter, new TypeReference<SimMetricDataDto>() {
        }, true);
        logger.debug("SimMetricDataDto: " + simMetricDataDto);
        return simMetricDataDto;
    }

    public boolean writeMachineMetrics(long machineId, long timeMillis, Map<String, RawMetricValue> metricData)
    {
        // Starts false and becomes true only after readPostUrl returns without throwing.
        boolean writeStatus = false;
        try
        {
            // The path embeds the machine id and the sample time in milliseconds, so machine 5 at
            // time 1000 gives "machines/5/1000". The map of raw values is the body and the reply
            // is not read.
            readPostUrl("machines/" + machineId + "/" + timeMillis, metricData, null);
            writeStatus = true;
        } catch (Exception ex)
        {
            // Any exception, including runtime ones, ends up here and reaches the caller only as a
            // false return, with no cause attached.
            logger.debug("Failed to  write to Controller.");
            return writeStatus;
        }
        logger.debug("WriteStatus: " + writeStatus);
        return writeStatus;
    }

    public SimMetricFullDto registerMetric(SimMetricMinimalDto metric)
    {
        logger.debug("SimMetricMinimalDto: " + metric);
        // The empty subpath posts to the service root, and the reply is the registered metric as a
        // SimMetricFullDto.
        SimMetricFullDto simMetricFullDto = (SimMetricFullDto) readPostUrl("", metric, new TypeReference<SimMetricFullDto>() {
        });
        logger.debug("SimMetricFullDto: " + simMetricFullDto);
        return simMetricFullDto;
    }

    public void deleteSimMetrics(Set<Long> metricIds)
    {
        // Null or empty sets return early, so no request is sent for them.
        if (metricIds == null || metricIds.isEmpty())
        {
            logger.debug("There is no metric ids available to be deleted..");
            return;
        }
        // Deletion is a POST to the "delete" subpath with the id set as body rather than an HTTP
        // DELETE, and the reply is ignored.
        readPostUrl("delete", metricIds, null);
    }

    public SimMachineClusteredMetricDataDto getClusteredMetricForMachines(SimMetricsClusterQueryFilterDto filter)
    {
        logger.debug("SimMetricsClusterQueryFilterDto: " + filter);
        // Cluster query for machines, posted like the other queries with the trailing true
        // argument.
        SimMachineClusteredMetricDataDto simMachineClusteredMetricDataDto = (SimMachineClusteredMetricDataDto) readPostUrl("query/machineCluster", filter, new TypeReference<SimMachineClusteredMetricDataDto>() {
        }, true);
        logger.debug("SimMachineClusteredMetricDataDto: " + simMachineClusteredMetricDataDto);
        return simMachineClusteredMetricDataDto;
    }

    public SimNodeClusteredMetricDataDto getClusteredMetricsForApmNodes(SimMetricsClusterQueryFilterDto filter)
    {
        logger.debug("SimMetricsClusterQueryFilterDto: " + filter);
        // Counterpart for APM nodes, which posts the same filter type to "query/nodeCluster" and
        // reads a SimNodeClusteredMetricDataDto.
        SimNodeClusteredMetricDataDto simNodeClusteredMetricDataDto = (SimNodeClusteredMetricDataDto) readPostUrl("query/nodeCluster", filter, new TypeReference<SimNodeClusteredMetricDataDto>() {
        }, true);
        logger.debug("SimNodeClusteredMetricDataDto: " + simNodeClusteredMetricDataDto);
        return simNodeClusteredMetricDataDto;
    }

}
