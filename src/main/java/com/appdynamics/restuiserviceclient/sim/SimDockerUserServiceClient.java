/*
 * Fetches the Docker containers that the controller lists for one SIM machine. It uses an empty
 * base URL and the sim/v2/user/machines service path. getDockerContainersForMachine builds an
 * id-based subpath and lets the inherited readGetUrl deserialize the reply into a list of machine
 * DTOs.
 */
package com.appdynamics.restuiserviceclient.sim;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimDockerUserServiceClient extends AControllerRestServiceClient {

    private static final Logger logger = LoggerFactory.getLogger(SimDockerUserServiceClient.class);


    public SimDockerUserServiceClient(ControllerInfo controllerInfo)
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
        return "sim/v2/user/machines";
    }

    public List<SimMachineFullUserDto> getDockerContainersForMachine(long simMachineId) {
        logger.debug("SimMachine id is " + simMachineId);
        // For id 42 the relative path is "42/docker/containers". The anonymous TypeReference keeps
        // the List element type, which makes the cast to List<SimMachineFullUserDto> line up with
        // what is deserialized.
        List<SimMachineFullUserDto> dockerContainerUserDtos = (List<SimMachineFullUserDto>) readGetUrl("" + simMachineId + "/" + "docker" + "/" + "containers", new TypeReference<List<SimMachineFullUserDto>>() {
        });
        logger.debug("DockerContainerUserDto list: " + dockerContainerUserDtos);
        return dockerContainerUserDtos;
    }
}
