/*
 * Serves the analytics agent's JSON endpoints. Registration flattens the request into a string
 * property map and registers it through the agent manager. Config polling records the agent's last
 * contact, updates tags and health when they are sent, and returns log source configurations only
 * when they changed since the hash the agent holds. Each public endpoint reaches the agent-user
 * permission check before calling a package-visible internal method that tests can call directly.
 * Managers are looked up from the global bean context on each call, and ServerException becomes
 * HTTP 500.
 */
package com.fenvetra.ee.controller.servlet.rest.analytics;

import com.appdynamics.analytics.agent.sync.AgentHealth;
import com.appdynamics.analytics.log.shared.agent.ConfigurationConstants;
import com.appdynamics.analytics.log.shared.dto.AgentConfigurationRequest;
import com.appdynamics.analytics.log.shared.dto.AgentRegistrationRequest;
import com.appdynamics.analytics.log.shared.dto.AgentRegistrationResponse;
import com.appdynamics.analytics.log.shared.dto.AgentSourceConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.ui.controllerWeb.util.LogSourceConfigurationUtil;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsAgentManager;
import com.fenvetra.ee.controller.beans.analytics.config.LogSourceConfigurationAssignment;
import com.fenvetra.ee.controller.servlet.api.Resource;
import com.sun.jersey.spi.resource.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.lang3.exception.ExceptionUtils;

@Path("/analytics/agent")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@ManagedBean
@Singleton
public class AnalyticsAgentResource extends Resource {

    private static final Logger logger = Logger.getLogger(AnalyticsAgentResource.class.getName());

    @VisibleForTesting
    AgentRegistrationResponse saveAgentInternal(AgentRegistrationRequest request) {
        // Every value is stored as a string under an "analytics-agent-" key; the connection
        // timestamp is the current epoch milliseconds.
        Map<String, String> agentProperties = new HashMap<>();
        agentProperties.put("analytics-agent-name", request.getName());
        agentProperties.put("analytics-agent-host-name", request.getHostName());
        agentProperties.put("analytics-agent-connection-timestamp", String.valueOf(System.currentTimeMillis()));

        // agents are enabled by default
        boolean defaultEnabled = true;

        // Agent tags.
        if (request.getAgentTags() != null) {
            for (Map.Entry<String, String> tagValue : request.getAgentTags().entrySet()) {
                // Each tag becomes its own key with the tag name as suffix, e.g. tag env=prod
                // gives "analytics-agent-tag-env" mapped to "prod".
                agentProperties.put("analytics-agent-tag-" + tagValue.getKey(), tagValue.getValue());
            }
        }

        // Agent health
        AgentHealth agentHealth = request.getAgentHealth();
        if (agentHealth != null) {
            // The health flags are stored as "true" or "false", and only when the request carries
            // health.
            agentProperties.put("analytics-agent-biz-txns-healthy", String.valueOf(agentHealth.isBizTxnsHealthy()));
            agentProperties.put("analytics-agent-logs-healthy", String.valueOf(agentHealth.isLogsHealthy()));
        }

        AgentRegistrationResponse registrationResponse = new AgentRegistrationResponse();
        // Long.MIN_VALUE stays as the id when the manager returns null, and enabled is then not
        // set here.
        registrationResponse.setAgentId(Long.MIN_VALUE);
        try {
            AAppDynamicsAgent agent =
                    ContextImpl.getInstance().getGlobalBeanInstance(IAnalyticsAgentManager.class)
                            .register(request.getHostName(), request.getMajorVersion(), request.getMinorVersion(),
                                    request.getPointRelease(), request.getAgentPointRelease(),
                                    request.getAgentRuntime(), request.getInstallDir(), agentProperties, defaultEnabled);

            if (agent != null) {
                registrationResponse.setAgentId(agent.getId());
                // The response reports enabled as the inverse of the agent's stored disable flag.
                registrationResponse.setEnabled(!agent.isDisable());
            }
            return registrationResponse;
        } catch (ServerException e) {
            // Logs at SEVERE, then answers 500 with the ServerException kept as the cause.
            logger.log(Level.SEVERE, String.format("ServerException failed. %s", ExceptionUtils.getRootCauseStackTrace(e)));
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
    }

    @POST
    @Path("register")
    public AgentRegistrationResponse saveAgent(AgentRegistrationRequest request) {
        // Permission is checked before any registration work.
        checkPermissionForAgentUser();
        return saveAgentInternal(request);
    }

    @VisibleForTesting
    AgentSourceConfiguration getLogSourceConfigsForAgentWithTagsInternal(long agentId, long prevConfigHash,
                                                                         AgentConfigurationRequest configRequest) {
        try {
            // Update Agent tags if needed.
            Map<String, String> agentTags = configRequest.getAgentTags();
            // Map.hashCode depends only on the entries, so the same tags in any order give the
            // same hash; a null tag map throws NullPointerException before any update.
            int agentTagsHash = agentTags.hashCode();
            IAnalyticsAgentManager analyticsAgentManager =
                    ContextImpl.getInstance().getGlobalBeanInstance(IAnalyticsAgentManager.class);
            int prevAgentTagsHash = analyticsAgentManager.getAgentTagsHashForAgent(agentId);
            // Tags are written only when this hash differs from the stored one, so a poll with
            // unchanged tags does no write.
            if (prevAgentTagsHash != agentTagsHash) {
                analyticsAgentManager.updateAgentTagsForAgent(agentId, agentTags);
            }

            // Update agent health if required
            AgentHealth agentHealth = configRequest.getAgentHealth();
            if (agentHealth != null) {
                analyticsAgentManager.updateAgentHealthForAgent(
                        agentId, agentHealth.isBizTxnsHealthy(), agentHealth.isLogsHealthy());
            }
        } catch (ServerException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }

        // Calls the public GET method, which checks permission again before it records the
        // timestamp and builds the configuration.
        return getLogSourceConfigsForAgent(agentId, prevConfigHash);
    }

    @POST
    @Path("{agentId}/config")
    public AgentSourceConfiguration getLogSourceConfigsForAgentWithTags(@PathParam("agentId") long agentId,
                                                                        @QueryParam("prevConfigHash") long prevConfigHash,
                                                                        AgentConfigurationRequest configRequest) {
        checkPermissionForAgentUser();
        return getLogSourceConfigsForAgentWithTagsInternal(agentId, prevConfigHash, configRequest);
    }

    @POST
    @Path("/v2/{agentId}/config")
    public AgentSourceConfiguration getLogSourceAndBTConfigsForAgentWithTags(@PathParam("agentId") long agentId,
                                                                             @QueryParam("prevConfigHash") long prevConfigHash,
                                                                             AgentConfigurationRequest configRequest) {
        // Delegates unchanged, so v2 returns the same configuration as the first version,
        // including both permission checks on that path.
        return getLogSourceConfigsForAgentWithTags(agentId, prevConfigHash, configRequest);
    }


    /**
     *
     * @param agentId - Id of the agent
     * @param prevConfigHash - config hash the agent last received
     * @return the source configuration for the agent
     */

    @VisibleForTesting
    AgentSourceConfiguration getLogSourceConfigsForAgentInternal(long agentId, long prevConfigHash) {

        AgentSourceConfiguration agentSourceConfiguration = new AgentSourceConfiguration();
        try {
            IAnalyticsAgentManager analyticsAgentManager =
                    ContextImpl.getInstance().getGlobalBeanInstance(IAnalyticsAgentManager.class);

            // The timestamp is updated on every poll, before the change check, so it marks contact
            // even when no configurations are returned.
            analyticsAgentManager.updateAgentTimestamp(agentId);
            // Yields either the converted configurations with their new hash, or the no-change
            // sentinel with a null list.
            LscDtoAssignment lscDtoAssignment = getUpdatedLogSourceConfigurationDTOsIfRequired(analyticsAgentManager, agentId, prevConfigHash);
            agentSourceConfiguration.setLogSourceConfigurationDTOs(lscDtoAssignment.getLscDtos());
            agentSourceConfiguration.setLscConfigHash(lscDtoAssignment.getConfigHash());
            agentSourceConfiguration.setDisableAllSources(shouldDisableAllSources(analyticsAgentManager, agentId));
            // The local-sources flag comes from an account property, so it is the same for every
            // agent.
            agentSourceConfiguration.setDisableAllLocalSources(shouldDisableAllLocalSources());

            // Populating the three configuration properties.
            agentSourceConfiguration.setConfigSyncIntervalMinMillis(60000L);
            agentSourceConfiguration.setConfigSyncIntervalMaxMillis(300000L);

            // Starts at five minutes and is held within the one-to-five-minute range, so 300000 is
            // sent.
            long syncInterval = 300000L;
            if (syncInterval < 60000L) {
                syncInterval = 60000L;
            } else if (syncInterval > 300000L) {
                syncInterval = 300000L;
            }

            agentSourceConfiguration.setConfigSyncIntervalMillis(syncInterval);
            agentSourceConfiguration.setHealthErrorThreshold(0.005);
            return agentSourceConfiguration;
        } catch (ServerException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
    }

    @GET
    @Path("{agentId}/config")
    public AgentSourceConfiguration getLogSourceConfigsForAgent(@PathParam("agentId") long agentId,
                                                                @QueryParam("prevConfigHash") long prevConfigHash) {
        checkPermissionForAgentUser();
        return getLogSourceConfigsForAgentInternal(agentId, prevConfigHash);
    }

    private LscDtoAssignment getUpdatedLogSourceConfigurationDTOsIfRequired(IAnalyticsAgentManager analyticsAgentManager,
                                                                            long agentId, long prevConfigHash) throws ServerException {
        // Configurations are fetched and converted only when the manager reports a change against
        // the agent's hash.
        if (analyticsAgentManager.hasAgentLogSourceConfigurationChanged(agentId, prevConfigHash)) {

            LscDtoAssignment lscDtoAssignment = getLscDtoAssignment(analyticsAgentManager, agentId);
            // An empty list with a non-zero hash is answered with the sentinel and a null list,
            // the same as no change; an empty list with hash 0 is returned as it is.
            if (lscDtoAssignment.getLscDtos().isEmpty() && (lscDtoAssignment.getConfigHash() != 0)) {
                return new LscDtoAssignment(ConfigurationConstants.CONFIG_NO_CHANGE_SENTINEL, null);
            }
            return lscDtoAssignment;
        } else {
            return new LscDtoAssignment(ConfigurationConstants.CONFIG_NO_CHANGE_SENTINEL, null);
        }
    }

    private LscDtoAssignment getLscDtoAssignment(IAnalyticsAgentManager analyticsAgentManager,
                                                 long agentId) throws ServerException {
        LogSourceConfigurationAssignment lscAssignment = analyticsAgentManager.getLscForAgent(agentId);
        List<AnalyticsLogSourceConfigDTO> analyticsLogSourceConfigList =
                lscAssignment.getAnalyticsLogSourceConfigDTOs();
        // Pairs the manager's hash with the converted list.
        return new LscDtoAssignment(lscAssignment.getConfigHash(), getAgentConfigurationFromUiDto(analyticsLogSourceConfigList));
    }

    private List<LogSourceConfigurationDTO> getAgentConfigurationFromUiDto(List<AnalyticsLogSourceConfigDTO> analyticsLogSourceConfigList) {
        List<LogSourceConfigurationDTO> returnList = new ArrayList<>();
        for (AnalyticsLogSourceConfigDTO dto : analyticsLogSourceConfigList) {
            // Each UI DTO is converted one to one, keeping the order.
            returnList.add(LogSourceConfigurationUtil.convertLogSourceConfigurationDTO(dto));
        }
        return returnList;
    }

    private boolean shouldDisableAllSources(IAnalyticsAgentManager analyticsAgentManager, long agentId) throws ServerException{
        AAppDynamicsAgent agentInfo = analyticsAgentManager.getAnalyticsAgentById(agentId);
        // An agent id the manager does not know gives false rather than an error.
        return (agentInfo != null && agentInfo.isDisable());
    }

    private boolean shouldDisableAllLocalSources() throws ServerException{
        IAccountConfigurationManager analyticsAgentManager =
                ContextImpl.getInstance().getGlobalBeanInstance(IAccountConfigurationManager.class);
        String disableAllLocalSourcesValue = analyticsAgentManager.getPropertyValue(
                "DISABLE_ALL_LOCAL_LOG_SOURCES");
        // Only a value that parses as true, in any case, disables local sources; a missing
        // property or any other text gives false.
        return disableAllLocalSourcesValue != null && Boolean.parseBoolean(disableAllLocalSourcesValue);
    }

    /**
     * Lombok generates the getters, equals, hashCode, toString and the constructor that takes the
     * hash first, then the list.
     */
    @Data
    @AllArgsConstructor
    private static class LscDtoAssignment {

        private final long configHash;
        /**
         * Null when the no-change sentinel is returned.
         */
        private final List<LogSourceConfigurationDTO> lscDtos;
    }
}
