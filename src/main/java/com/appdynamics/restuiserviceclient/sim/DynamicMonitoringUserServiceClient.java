/*
 * Pushes a dynamic monitoring mode change for machines to the controller. getBaseUrl returns an
 * empty string and getServiceUrl names the sim/v2/user/dmm service. updateMachinesMode PUTs the
 * DTO to the "machines" subpath and logs before and after the call.
 */
package com.appdynamics.restuiserviceclient.sim;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.sim.controller.rest.dmm.DynamicMonitoringDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicMonitoringUserServiceClient extends AControllerRestServiceClient
{

    private static final Logger logger = LoggerFactory.getLogger(DynamicMonitoringUserServiceClient.class);

    public DynamicMonitoringUserServiceClient(ControllerInfo controllerInfo)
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
        return "sim/v2/user/dmm";
    }

    public void updateMachinesMode(DynamicMonitoringDto dynamicMonitoringDto)
    {
        logger.debug("DynamicMonitoringDto: " + dynamicMonitoringDto);
        // With a null response type the PUT's reply is not read, and the info log below is reached
        // only if readPutUrl returns without throwing.
        readPutUrl("machines", dynamicMonitoringDto, null);
        logger.info("Updated Machine Mode");
    }
}
