/*
 * Contract for analytics settings stored per HierarchicalConfigKey, where a key's configuration
 * can be read, updated, copied to another key, pushed down to its children or deleted.
 */
package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.AnalyticsHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.dto.AppenderConfiguration;

public interface IAnalyticsHierarchicalConfigManager
{
    AnalyticsHierarchicalConfiguration getAnalyticsHierarchicalConfiguration(HierarchicalConfigKey hierarchicalConfigKey, boolean checkAncestors) throws ServerException;

    AnalyticsHierarchicalConfiguration updateAnalyticsHierarchicalConfiguration(AnalyticsHierarchicalConfiguration config) throws ServerException;

    /**
     * Returns a boolean rather than the updated configuration, telling the caller whether the
     * appender patterns for the key were updated.
     */
    boolean updateLogAppenderPatterns(HierarchicalConfigKey key, AppenderConfiguration[] updatedConfigs) throws ServerException;

    void copyAnalyticsHierarchicalConfiguration(HierarchicalConfigKey src, HierarchicalConfigKey dest) throws ServerException;

    void overrideChildrenAnalyticsHierarchicalConfiguration(HierarchicalConfigKey parentKey) throws ServerException;

    void deleteAnalyticsHierarchicalConfigurationByKey(HierarchicalConfigKey key) throws ServerException;

    /**
     * Addressed by application id instead of by key, and returns summaries for every configuration
     * under that application.
     */
    AnalyticsHierarchicalConfiguration[] getAllSummaryAnalyticsHierarchicalConfigurationsUnderApplication(long applicationId) throws ServerException;
}
