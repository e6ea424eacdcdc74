/*
 * Wraps the controller's resource timing violation endpoints, each method building a path under
 * the service URL and passing it to the inherited readGetUrl or readPostUrl. The three reads put
 * the application id, and for the config read also an entity type, into the path. The two writes
 * turn an EUMRTAConfigDataQuery into a JSON string and post that string as the body. In every call
 * the last argument is an empty instance whose type fixes the type of the result.
 */
package com.appdynamics.restuiserviceclient.eum.resourcePerformance;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.eum.resourcePerformance.EUMRTAConfigDataQuery;
import com.appdynamics.ui.api.eum.resourcePerformance.Violation;
import com.appdynamics.ui.api.eum.resourcePerformance.ViolationConfig;
import com.appdynamics.ui.api.eum.resourcePerformance.ViolationsMetadata;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * REST API client for the resource timing violations UI service.
 */
public class ResourceViolationsUiServiceClient extends AControllerRestServiceClient
{

    public ResourceViolationsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    /**
     * One mapper per client; writeValueAsString can throw JsonProcessingException, which the two
     * posting methods pass on to their callers.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    
    
    @Override
    public String getServiceUrl()
    {
        return "resourceViolationsUiService";
    }

    public Violation[] getResourceTimingViolations(long applicationId)
    {
        Violation[] violations = readGetUrl("getResourceTimingViolations/" + applicationId, new Violation[0]);
        return violations;
    }

    public ViolationsMetadata getResourceTimingViolationsMetadata(long applicationId)
    {
        ViolationsMetadata violationsMetadata = readGetUrl("getResourceTimingViolationsMetadata/" + applicationId, new ViolationsMetadata());
        return violationsMetadata;
    }

    public ViolationConfig getResourceTimingViolationConfig(long applicationId, String affectedEntityType)
    {
        // Both values become path segments, so application 7 with type "PAGE" gives
        // getResourceTimingViolationConfig/7/PAGE.
        ViolationConfig violationConfig = readGetUrl("getResourceTimingViolationConfig/" + applicationId + "/" + affectedEntityType,
                new ViolationConfig());
        return violationConfig;
    }

    public void saveResourceTimingViolationConfig(EUMRTAConfigDataQuery dataQuery) throws JsonProcessingException
    {
        // The empty string makes the response come back as a String, which is then dropped.
        readPostUrl("saveResourceTimingViolationConfig", this.objectMapper.writeValueAsString(dataQuery), "");
    }

    public ViolationConfig resetResourceTimingConfig(EUMRTAConfigDataQuery dataQuery) throws JsonProcessingException
    {
        ViolationConfig violationConfig = readPostUrl("resetResourceTimingConfig", this.objectMapper.writeValueAsString(dataQuery),
                new ViolationConfig());
        return violationConfig;
    }

}
