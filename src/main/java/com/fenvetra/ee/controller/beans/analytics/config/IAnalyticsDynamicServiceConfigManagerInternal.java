package com.fenvetra.ee.controller.beans.analytics.config;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionConfigs;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsDynamicServiceHierarchicalConfigManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.entity.AnalyticsDynamicServiceHierarchicalConfigEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * All retrievers and logic for retrieving analytics specific dynamic service configurations.
 */
public interface IAnalyticsDynamicServiceConfigManagerInternal extends
        IAnalyticsDynamicServiceHierarchicalConfigManager,
        IApplicationCacheRefresher,
        IConfigObjectListener,
        IAnalyticsBTTypeConfigManager
{
    /**
     * Used to refresh the local cache for all dynamic service configurations under the application provided.
     *
     * @param appId The application ID of the configs to invalidate
     */
    @Override
    void refreshCache(long appId);

    /**
     * Retrieves the dynamic service configurations cached for a node.
     *
     * @param nodeId the node ID
     * @param agentTimestamp the timestamp of the configuration the agent already has
     */
    AnalyticsDynamicServiceConfig getAnalyticsDynamicServiceConfig(long nodeId,
                                                                   long agentTimestamp);

    /**
     * Retrieves the dynamic service configurations for a node.
     *
     * @param nodeId the node ID
     * @param agentTimestamp the timestamp of the configuration the agent already has
     * @param supportsAgentless If this is set to true, an enabled configuration also carries the data collection settings
     */
    AnalyticsDynamicServiceConfig getAnalyticsDynamicServiceConfig(long nodeId,
                                                                   long agentTimestamp,
                                                                   boolean supportsAgentless,
                                                                   boolean supportsDataCollection)
            throws ServerException;


    /**
     * Builds hierarchical config entities from batch import configurations, using the batch import
     * data given.
     */
    Collection<AnalyticsDynamicServiceHierarchicalConfigEntity> generateHierarchicalConfigEntitiesForBatchImport(
            Collection<AnalyticsDynamicServiceHierarchicalConfiguration> batchImportHierarchicalConfigurations,
            MySQLBatchImportData batchImportData)
            throws ServerException;

    /**
     * Returns an Optional rather than null for an application's BT type conversion configs.
     */
    Optional<AnalyticsBTTypeConversionConfigs> getBTTypeConversionConfigsForApp(
            long agentTimestamp,
            long appId
    );

    /**
     * Maps each given APM config id to its display name; fails with UnauthorizedAccessException,
     * like the lookup by APM config id.
     */
    Map<String, String> fetchMidcApmConfigIdToDisplayNames(
            List<String> apmConfigIds
    ) throws UnauthorizedAccessException;

    /**
     * The HTTP variant takes no ids and fails with ServerException.
     */
    Map<String, String> fetchHttpApmConfigIdToDisplayNames() throws ServerException;

    /**
     * Replaces the analytics client provider; marked for test use.
     */
    @VisibleForTesting
    void setClientProvider(IAnalyticsClientProvider clientProvider);

    boolean isTransactionAnalyticsLicensed();
}
