/*
 * Performs list, read, create, update and delete calls for HTTP sam targets under
 * sim/v2/user/sam/targets/http. The collection is addressed with an empty relative path, and a
 * single target with its numeric id as text. Reads and the create call decode their replies
 * through Jackson TypeReferences. Update and delete pass null for the response type and return
 * nothing. Every call logs at debug level.
 */
package com.appdynamics.restuiserviceclient.sim.sam;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.sim.SimRestClientsPaths;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.controller.rest.sam.SamTargetHttpInputDto;
import com.appdynamics.sim.controller.rest.sam.SamTargetHttpMinimalDto;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamTargetsHttpUserServiceClient extends AControllerRestServiceClient
{

    private static final Logger logger = LoggerFactory.getLogger(SamTargetsHttpUserServiceClient.class);

    public SamTargetsHttpUserServiceClient(ControllerInfo controllerInfo)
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
        return SimRestClientsPaths.ROOT + SimRestClientsPaths.USER + SimRestClientsPaths.SAM_TARGETS_HTTP_SERVICES;
    }


    public List<SamTargetHttpMinimalDto> getSamTargets()
    {
        // An empty relative path addresses the collection root itself.
        List<SamTargetHttpMinimalDto> samTargetHttpMinimalDtoList = readGetUrl("", new TypeReference<List<SamTargetHttpMinimalDto>>(){});
        logger.debug("SamTargetHttpMinimalDto list: " + samTargetHttpMinimalDtoList);
        return samTargetHttpMinimalDtoList;
    }

    public SamTargetHttpFullDto getSamTarget(long id)
    {
        logger.debug("SamMachine id is " + id);
        // Concatenating with the empty string converts the long to decimal text, so id 12 requests
        // path 12 under the service URL.
        SamTargetHttpFullDto samTargetHttpFullDto = readGetUrl("" + id, new TypeReference<SamTargetHttpFullDto>(){});
        logger.debug("SamTargetHttpFullDto: " + samTargetHttpFullDto);
        return samTargetHttpFullDto;
    }

    public SamTargetHttpFullDto registerSamTarget(SamTargetHttpInputDto samTargetHttpInputDto)
    {
        // POSTs the input DTO to the collection root and decodes the reply as a full target DTO.
        SamTargetHttpFullDto samTargetHttpFullDto = readPostUrl("", samTargetHttpInputDto, new TypeReference<SamTargetHttpFullDto>(){});
        logger.debug("SamTargetHttpFullDto: " + samTargetHttpFullDto);
        return samTargetHttpFullDto;
    }

    public void updateSamTarget(long id, SamTargetHttpInputDto samTargetHttpInputDto)
    {
        // PUT to the target's id path with the input DTO as body; the null response type and the
        // ignored return leave any reply unused.
        readPutUrl("" + id, samTargetHttpInputDto, null);
        logger.debug("Updated Sam Target with Id: " + id);
    }

    public void deleteSamTarget(long id)
    {
        // Neither a request body nor a response type is given, only the id path.
        readDeleteUrl("" + id,null, null);
        logger.debug("Deleted Sam Target with Id: " + id);
    }

}
