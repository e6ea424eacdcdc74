/*
 * Reads the events recorded for a sam target through the service path sim/v2/user/sam/target. Each
 * method builds a path that starts with the target id and passes it to the inherited readGetUrl
 * with a Jackson TypeReference for the expected result. It then logs the result at debug level and
 * returns it. The two getTargetEvents overloads differ only in whether a count and a time range
 * are sent as query parameters. getTargetEventDetails addresses one event under its target.
 */
package com.appdynamics.restuiserviceclient.sim.sam;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.sim.SimRestClientsPaths;
import com.appdynamics.sim.controller.rest.sam.events.SamEventDetailsDto;
import com.appdynamics.sim.controller.rest.sam.events.SamEventDto;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamEventsUserServiceClient extends AControllerRestServiceClient
{

    private static final Logger logger = LoggerFactory.getLogger(SamEventsUserServiceClient.class);

    public SamEventsUserServiceClient(ControllerInfo controllerInfo)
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
        return SimRestClientsPaths.ROOT + SimRestClientsPaths.USER + SimRestClientsPaths.SAM_TARGET;
    }


    /**
     * The long id leads the concatenation and so becomes text: target 7 with 50 events and
     * specifier S gives 7/events?maxCount=50&timerange=S.
     */
    public List<SamEventDto> getTargetEvents( long targetId , int maxEventsToReturn , String timeRangeSpecifier )
    {
        String getSamEventsUrl =  targetId + "/events?maxCount=" + maxEventsToReturn + "&timerange=" + timeRangeSpecifier;
        List<SamEventDto> samEventDtoList = readGetUrl(getSamEventsUrl, new TypeReference<List<SamEventDto>>() {});
        logger.debug("SamEventDto list : " + samEventDtoList);
        return samEventDtoList;
    }

    public List<SamEventDto> getTargetEvents( long targetId )
    {
        // Sends neither a maxCount nor a timerange parameter.
        String getSamEventsUrl =  targetId + "/events";
        List<SamEventDto> samEventDtoList = readGetUrl(getSamEventsUrl, new TypeReference<List<SamEventDto>>() {});

        logger.debug("SamEventDto list : " + samEventDtoList);

        return samEventDtoList;
    }

    public SamEventDetailsDto getTargetEventDetails( long targetId , long eventId )
    {
        // Target 7 and event 3 give 7/events/3/details.
        String getSamEventsUrl =  targetId + "/" + "events/" + eventId + "/details";
        SamEventDetailsDto samEventDetailsDto = readGetUrl(getSamEventsUrl, new TypeReference<SamEventDetailsDto>() {});

        logger.debug("SamEventDto list : " + samEventDetailsDto);

        return samEventDetailsDto;
    }

}
