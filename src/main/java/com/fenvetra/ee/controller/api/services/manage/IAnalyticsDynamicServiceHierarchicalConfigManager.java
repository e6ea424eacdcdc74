package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsEnabledInfo;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Business object for Analytics dynamic service Hierarchical configuration object
 *
 * Supporting API Management of:
 *  - Get for Inherited and hierarchical configuration
 *  - Update, create and override children for configuration
 *  - Deletion of configuration
 *  - Alterations to Analytics available application values
 */
public interface IAnalyticsDynamicServiceHierarchicalConfigManager {

	/**
	 * Update the hierarchical analytics configuration, to this effect it will get the configuration corresponding to the config key (app, tier, node, etc..) retrieved from the
	 * given configuration, apply the agent configuration from the supplied configuration on top of it and return it
	 *
	 * @param analyticsDynamicServiceHierarchicalConfiguration
	 * @throws ServerException
	 */
	public AnalyticsDynamicServiceHierarchicalConfiguration updateHierarchicalConfiguration(AnalyticsDynamicServiceHierarchicalConfiguration analyticsDynamicServiceHierarchicalConfiguration)
			throws ServerException;

	/**
	 * Update the {@link AnalyticsDynamicServiceHierarchicalConfiguration} via the key
	 * @param key
	 * @param analyticsDynamicServiceConfiguration
	 * @throws ServerException
	 */
	public boolean updateAnalyticsDynamicServiceConfiguration(HierarchicalConfigKey key, AnalyticsDynamicServiceConfiguration analyticsDynamicServiceConfiguration)
			throws ServerException;

	/**
	 * Copy the hierarchical configuration from the source key to the target key and add it to the target
	 *
	 * @param sourceKey
	 * @param targetKey
	 * @throws ServerException
	 */
	public void copyHierarchicalConfiguration(HierarchicalConfigKey sourceKey, HierarchicalConfigKey targetKey)
			throws ServerException;

	/**
	 * Override the target's children configuration with the configuration of the target
	 *
	 * @param key
	 * @throws ServerException
	 */
	public void overrideChildHierarchicalConfigurations(HierarchicalConfigKey key)
			throws ServerException;

	/**
	 * Delete the hierarchical configuration at the given key
	 * @param key
	 * @throws ServerException
	 */
	public void deleteHierarchicalConfiguration(HierarchicalConfigKey key)
			throws ServerException;

	/**
	 * Return all dynamic service hierarchy key configurations for a given application
	 */
	public AnalyticsDynamicServiceHierarchicalConfiguration[] getHierarchicalConfigurationSummaries(long applicationId)
			throws ServerException;

	/**
	 * Return the {@link AnalyticsDynamicServiceHierarchicalConfiguration} object identified by the {@link HierarchicalConfigKey}
	 * The second argument is to help restrict hierarchical to local or inherit configuration at that level
	 */
	public AnalyticsDynamicServiceHierarchicalConfiguration getHierarchicalConfiguration(HierarchicalConfigKey key, boolean includeHigherLevelConfigAssociation) throws ServerException;

	/**
	 * Both trailing arguments are booleans, so swapping includeDisabled and
	 * evenIfNoPlansAreDefined still compiles and silently changes the result. The two-argument
	 * getHierarchicalConfiguration above takes a different flag,
	 * includeHigherLevelConfigAssociation, so the two lookups are not interchangeable.
	 */
	public AnalyticsDynamicServiceHierarchicalConfiguration getAnalyticsDynamicServiceHierarchicalConfiguration (HierarchicalConfigKey key, boolean includeDisabled, boolean evenIfNoPlansAreDefined) throws ServerException;

	/**
	 * No Exception is thrown here as the only time differences occur will be with tier to node inheritance
	 *
	 * @param entityDefinition
	 */
	public AnalyticsDynamicServiceHierarchicalConfiguration[] getHierarchicalConfigurations(EntityDefinition entityDefinition);

	/**
	 * Returns all AnalyticsEnabledApplications and applications that are not under descendants
	 */
	public AnalyticsEnabledInfo[] getAllVisibleApplicationsWithAnalyticsEnabledInfo() throws ServerException;


	/**
	 * Returns all visible analytics enabled applications
	 */
	public Application[] getAllVisibleAnalyticsEnabledApplications() throws ServerException;

	/**
	 * add or update auto enable analytics for newly created apps
	 * @throws ServerException
	 */
	public void addOrUpdateAutoEnableAnalyticsForNewAppsConfig(boolean enableAnalyticsForNewApps) throws ServerException;

	/**
	 * method to check to get auto enable analytics for newly created apps config
	 * @throws ServerException
	 */
	public boolean getAutoEnableAnalyticsForNewAppsConfig() throws ServerException;

}
