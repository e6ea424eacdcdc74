package com.fenvetra.ee.controller.beans.analytics.config;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AnalyticsConfig;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsHierarchicalConfigManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;

/**
 * All retrievers and logic for retrieving analytics specific hierarchical configurations
 */
public interface IAnalyticsConfigManagerInternal extends
        IAnalyticsHierarchicalConfigManager,
        IApplicationCacheRefresher,
        IConfigObjectListener {

    /**
     * Used to refresh the local cache for all analytics configurations under the application provided.
     *
     * @param appId The application ID of the configs to invalidate
     */
    @Override
    void refreshCache(long appId);

    /**
     * Returns the analytics hierarchical configuration for the given AgentType on the given node.
     *
     * @param agentType - The type of agent we want the analytics config for.
     * @param nodeId - The node whose analytics config to get.
     * @param agentTimestamp - The timestamp of the configuration the agent already has; null is returned when it is current.
     * @return the Analytics hierarchical configuration.
     */
    AnalyticsConfig getAnalyticsConfigurationForAgent(AgentType agentType, long nodeId, long agentTimestamp);
}
