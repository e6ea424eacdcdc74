/*
 * Reads node details from the controller's sim/v2/user/nodes service with an empty base URL. Both
 * methods GET a path built from the node id and let the inherited readGetUrl deserialize the reply
 * through a TypeReference, then log the result at debug level and return it.
 * getApplicationComponentNodeById reads the node itself as an ApplicationComponentNode, and
 * getDockerInfoForNode reads its Docker information under a deeper subpath.
 */
package com.appdynamics.restuiserviceclient.sim;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.sim.controller.rest.node.SimNodeDataUserDto;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimNodeUserServiceClient extends AControllerRestServiceClient {

    private static final Logger logger = LoggerFactory.getLogger(SimNodeUserServiceClient.class);

    public SimNodeUserServiceClient(ControllerInfo controllerInfo)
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
        return "sim/v2/user/nodes";
    }

    public ApplicationComponentNode getApplicationComponentNodeById(long nodeId) {
        // For node 9 the relative path is just "9", and the reply is cast to
        // ApplicationComponentNode to match the TypeReference.
        ApplicationComponentNode applicationComponentNode = (ApplicationComponentNode)
                readGetUrl("" + nodeId, new TypeReference<ApplicationComponentNode>() {
                });
        logger.debug("ApplicationComponentNode: " + applicationComponentNode);
        return applicationComponentNode;
    }

    public SimNodeDataUserDto getDockerInfoForNode(long nodeId) {
        // For node 9 the relative path is "9/docker/info", and the reply is read as
        // SimNodeDataUserDto.
        SimNodeDataUserDto simNodeDataUserDto = (SimNodeDataUserDto) readGetUrl("" + nodeId + "/" + "docker" + "/" + "info", new TypeReference<SimNodeDataUserDto>() {
        });
        logger.debug("SimNodeDataUserDto: " + simNodeDataUserDto);
        return simNodeDataUserDto;
    }
}
