/*
 * Queries machine health from the controller's sim/v2/user/health service with an empty base URL.
 * queryHealth POSTs the query DTO to the service root and reads the reply back as a SimHealthDto,
 * logging both at debug level.
 */
package com.appdynamics.restuiserviceclient.sim;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.sim.controller.rest.health.SimHealthDto;
import com.appdynamics.sim.controller.rest.health.SimHealthQueryDto;
import com.fasterxml.jackson.core.type.TypeReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimHealthServiceClient extends AControllerRestServiceClient
{
    private static final Logger logger = LoggerFactory.getLogger(SimHealthServiceClient.class);

    public SimHealthServiceClient(ControllerInfo controllerInfo)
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
        return "sim/v2/user/health";
    }

    public SimHealthDto queryHealth(SimHealthQueryDto healthQuery)
    {
        logger.debug("SimHealthQueryDto: " + healthQuery);
        // The empty subpath targets the service path itself, and the TypeReference tells
        // readPostUrl which type to build from the response.
        SimHealthDto simHealthDto = (SimHealthDto) readPostUrl("", healthQuery, new TypeReference<SimHealthDto>() {
        });
        logger.debug("SimHealthDto: " + simHealthDto);
        return simHealthDto;
    }
}
