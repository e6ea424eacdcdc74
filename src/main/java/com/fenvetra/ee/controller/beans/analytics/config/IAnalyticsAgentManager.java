/*
 * Contract for the controller side of analytics agents. It covers registration from a host name, a
 * four-part version, runtime, install directory and properties, plus lookup by id or in bulk and
 * removal of expired or single agents. It also covers timestamp updates, change checks for log
 * source configuration, the log source assignment for one agent, tag storage and hashing, and
 * health updates. Through IAnalyticsAgentRetriever it also lists raw AgentEntity objects.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;

public interface IAnalyticsAgentManager extends IAnalyticsAgentRetriever {

    void refreshCache();

    /**
     * Takes the unique host name, a four-part version, the agent runtime and install directory and
     * the agent properties, and returns the registered agent.
     */
    AAppDynamicsAgent register(String uniqueHostName, int majorVersion, int minorVersion, int pointRelease, int agentPointRelease,
                               String agentRuntime, String installDir, Map<String, String> agentProperties, boolean defaultEnabled)
            throws ServerException;

    List<AAppDynamicsAgent> getAllAnalyticsAgents() throws ServerException;

    void deleteExpiredAnalyticsAgents() throws ServerException;

    AAppDynamicsAgent getAnalyticsAgentById(long id) throws ServerException;

    /**
     * Takes a boxed Long id, unlike the primitive long ids most other methods here use, so a null
     * can be passed at compile time.
     */
    void updateAgentTimestamp(Long id) throws ServerException;

    boolean hasAgentLogSourceConfigurationChanged(long agentId, long timestamp);

    LogSourceConfigurationAssignment getLscForAgent(Long agentId) throws ServerException;

    void delete(long id) throws ServerException;

    int getAgentTagsHashForAgent(long id) throws ServerException;

    Map<String, String> getAnalyticsAgentTagsByAgentId(long id) throws ServerException;

    void updateAgentTagsForAgent(long id, Map<String, String> analyticsMetaInfo) throws ServerException;

    void updateAgentHealthForAgent(long agentId, boolean enabled, boolean healthStatus) throws ServerException;
}
