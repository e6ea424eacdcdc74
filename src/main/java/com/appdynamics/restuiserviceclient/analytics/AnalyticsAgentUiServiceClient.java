/*
 * Reads and deletes analytics agents through the controller's analytics/agents endpoints. Each
 * method turns an agent id or a fixed segment into a path for one inherited read helper and casts
 * the result to its template's type.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentDetailDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsAgentUiServiceClient extends
AControllerRestServiceClient
{

    public AnalyticsAgentUiServiceClient(final ControllerInfo aControllerInfo)
    {
        super(aControllerInfo);
    }

    @Override
    public String getServiceUrl()
    {
        return "analytics/agents";
    }

    public List<AnalyticsAgentDetailDTO> getAllAgents(){
        return (List<AnalyticsAgentDetailDTO>) readGetUrl("", new ArrayList<AnalyticsAgentDetailDTO>());
    }

    public List<AnalyticsAgentDetailDTO> getAllAnalyticsAgentsStatus(){
        // A Jackson TypeReference keeps the element type List<AnalyticsAgentDetailDTO> available
        // at runtime. The ArrayList instance passed by getAllAgents carries no element type,
        // because of erasure.
        return (List<AnalyticsAgentDetailDTO>) readGetUrl("agentsStatus", new TypeReference<List<AnalyticsAgentDetailDTO>>() {});
    }

    public AnalyticsAgentDetailDTO getAgent(final long agentId){
        // Agent 12 gives path 12/detail, and getAllLogSourceConfigsByAgent uses 12/config for the
        // same agent.
        return (AnalyticsAgentDetailDTO) readGetUrl(agentId+"/detail", new AnalyticsAgentDetailDTO());
    }

    public AnalyticsLogSourceConfigDTO[] getAllLogSourceConfigsByAgent(final long agentId){
        return (AnalyticsLogSourceConfigDTO[]) readGetUrl(agentId+"/config", new AnalyticsLogSourceConfigDTO[0]);
    }

    public void deleteAgent(final long agentId){
        readDeleteUrl(String.valueOf(agentId), null, null);
    }
}
