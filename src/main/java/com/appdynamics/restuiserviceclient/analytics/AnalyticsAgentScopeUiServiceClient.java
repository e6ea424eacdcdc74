/*
 * Wraps the controller's analytics agent-scope endpoints. These cover listing scope summaries,
 * reading one scope, previewing the agents a scope matches, and listing a scope's agents and log
 * sources, plus create, update and delete. Every method builds a path from a scope id or a fixed
 * segment and calls one inherited read helper. It then casts the result to the type of the
 * template it passes, such as an empty array for list results.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentDetailDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeInfoDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceInfoDTO;

public class AnalyticsAgentScopeUiServiceClient extends
AControllerRestServiceClient
{

    public AnalyticsAgentScopeUiServiceClient(final ControllerInfo aControllerInfo)
    {
        super(aControllerInfo);
    }

    @Override
    public String getServiceUrl()
    {
        return "analytics/scopes";
    }

    public AnalyticsAgentScopeInfoDTO[] getAllAgentScopeInfos()
    {
        return (AnalyticsAgentScopeInfoDTO[])readGetUrl("",
                new AnalyticsAgentScopeInfoDTO[0]);
    }

    public AnalyticsAgentScopeDTO getAgentScope(final long scopeId)
    {
        return (AnalyticsAgentScopeDTO)readGetUrl(String.valueOf(scopeId),
                new AnalyticsAgentScopeDTO());
    }

    /**
     * POSTs the given scope to the preview path and returns the agent details as an array rather
     * than storing anything under an id.
     */
    public AnalyticsAgentDetailDTO[] previewScopedAgents(final AnalyticsAgentScopeDTO previewAgentScopeRequest)
    {
        return (AnalyticsAgentDetailDTO[])readPostUrl("preview",previewAgentScopeRequest,
                new AnalyticsAgentDetailDTO[0]);
    }

    public AnalyticsAgentDetailDTO[] getAgentDetailsByScope(final long scopeId)
    {
        // Sub-resources nest under the scope id: scope 7 gives 7/agents here, and 7/logsources and
        // 7/logsources/config in the two log-source reads below.
        return (AnalyticsAgentDetailDTO[])readGetUrl(scopeId+"/agents",
                new AnalyticsAgentDetailDTO[0]);
    }

    public AnalyticsLogSourceInfoDTO[] getLogSourceInfosByScope(final long scopeId)
    {
        return (AnalyticsLogSourceInfoDTO[])readGetUrl(scopeId+"/logsources",
                new AnalyticsLogSourceInfoDTO[0]);
    }

    public AnalyticsLogSourceConfigDTO[] getLogSourceConfigsByScope(final long scopeId)
    {
        return (AnalyticsLogSourceConfigDTO[])readGetUrl(scopeId+"/logsources/config",
                new AnalyticsLogSourceConfigDTO[0]);
    }

    /**
     * Creation POSTs to the base path itself, with an empty segment. Update POSTs to the id path
     * instead, so scope 42 goes to 42.
     */
    public AnalyticsAgentScopeDTO createAgentScopeConfiguration(final AnalyticsAgentScopeDTO agentScopeConfigDTO)
    {
        return (AnalyticsAgentScopeDTO)readPostUrl("",agentScopeConfigDTO,
                new AnalyticsAgentScopeDTO());
    }

    public AnalyticsAgentScopeDTO updateAgentScopeConfiguration(final long scopeId, final AnalyticsAgentScopeDTO agentScopeConfigDTO)
    {
        return (AnalyticsAgentScopeDTO)readPostUrl(String.valueOf(scopeId),agentScopeConfigDTO,
                new AnalyticsAgentScopeDTO());
    }

    /**
     * Null is passed for both the body and the template, so nothing is read back and the method
     * returns no value.
     */
    public void deleteAgentScopeConfiguration(final long scopeId){
        readDeleteUrl(String.valueOf(scopeId), null, null);
    }
}
