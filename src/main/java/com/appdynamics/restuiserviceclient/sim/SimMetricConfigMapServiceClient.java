/*
 * Looks up the metric ids that the controller maps to one machine, using the
 * sim/v2/user/metricconfigmap service with an empty base URL. getMetricIdsForMachine GETs a
 * machine-specific path and returns the reply deserialized as a Set of Long.
 */
package com.appdynamics.restuiserviceclient.sim;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimMetricConfigMapServiceClient extends AControllerRestServiceClient
{
    private static final Logger logger = LoggerFactory.getLogger(SimMetricConfigMapServiceClient.class);

    public SimMetricConfigMapServiceClient(ControllerInfo controllerInfo)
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
        return "sim/v2/user/metricconfigmap";
    }

    public Set<Long> getMetricIdsForMachine(long machineId)
    {
        logger.debug("Machine Id: " + machineId);
        // For machine 15 the request path is "machines/15". The TypeReference preserves the
        // Set<Long> element type, so the ids deserialize as Long values.
        Set<Long> metricIdSet = (Set<Long>) readGetUrl("machines/" + machineId, new TypeReference<Set<Long>>() {
        });
        logger.debug("Metric Id Set: " + metricIdSet);
        return metricIdSet;
    }
}
