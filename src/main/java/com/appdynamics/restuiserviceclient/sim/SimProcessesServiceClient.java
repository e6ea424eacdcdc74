/*
 * Lists and deletes the processes of one machine through the service path sim/v2/user/machines.
 * Each method builds a path relative to that service URL, starting with the machine id. It hands
 * the path to an inherited read helper with a Jackson TypeReference naming the expected response
 * type. It then logs the decoded result at debug level and returns it.
 */
package com.appdynamics.restuiserviceclient.sim;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.sim.processes.ui.rest.SimProcessBucketDto;
import com.appdynamics.sim.processes.ui.rest.SimProcessDtoSortingType;
import com.appdynamics.sim.processes.ui.rest.SimProcessesDeleteStatusDto;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimProcessesServiceClient extends AControllerRestServiceClient
{
    private static final Logger logger = LoggerFactory.getLogger(SimProcessesServiceClient.class);

    public SimProcessesServiceClient(ControllerInfo controllerInfo)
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
        // Yields sim/v2/user/machines. ROOT carries no slashes and USER brings its own leading
        // one, so only MACHINES needs the explicit "/" separator.
        return  SimRestClientsPaths.ROOT + SimRestClientsPaths.USER + "/" + SimRestClientsPaths.MACHINES;
    }


    public List<SimProcessBucketDto> getProcesses(long machineId, String timeRange, Integer limit, SimProcessDtoSortingType sortingType)
    {
        // Machine 42 with limit 10 gives 42/processes?timeRange=...&limit=10&sortBy= followed by
        // the enum's toString. A null limit or sorting type is written as the text null.
        String getProcessesUrl = "" + machineId + "/" + SimRestClientsPaths.PROCESSES
        + "?" + "timeRange=" + timeRange + "&limit=" + limit + "&sortBy=" + sortingType;


        List<SimProcessBucketDto> simProcessBucketDtoList = readGetUrl(getProcessesUrl, new TypeReference<List<SimProcessBucketDto>>() {});
        logger.debug("SimProcessBucketDto list: " + simProcessBucketDtoList);
        return simProcessBucketDtoList;
    }

    public SimProcessesDeleteStatusDto deleteProcesses(long machineId, String classIdsString)
    {
        String deleteProcessesUrl = "" + machineId + "/" + SimRestClientsPaths.PROCESSES + "?classIds=" + classIdsString;

        SimProcessesDeleteStatusDto simProcessesDeleteStatusDto = readDeleteUrl(deleteProcessesUrl, null, new TypeReference<SimProcessesDeleteStatusDto>() {});
        logger.debug("SimProcessesDeleteStatusDto: " + simProcessesDeleteStatusDto);
        return simProcessesDeleteStatusDto;
    }
}
