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
     * Used to refresh the local cache for all analytics configurations under the account provided.
     *
     * @param accountId The account ID of the configs to invalidate
     */
    @Override
    void refreshCache(long accountId);

    /**
     * Returns the analytics hierarchical configuration for the given AgentType under the given app.
     *
     * @param agentType - The type of agent we want the analytics config for.
     * @param accountId - The account ID that analytics config to get.
     * @param applicationId - The application ID that contains the analytics module configuration we will be returning.
     * @return the Analytics hierarchical configuration.
     */
    AnalyticsConfig getAnalyticsConfigurationForAgent(AgentType agentType, long accountId, long applicationId);
}
