package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionContainer;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointConfigManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;

import java.util.Map;

import javax.ejb.Local;

@Local
public interface IServiceEndpointConfigManagerInternal 
		extends IServiceEndpointConfigManager, IApplicationCacheRefresher, IConfigObjectListener {

	/**
	 * Creates and workflows default entity configuration if no application configuration is already present
	 * @param entityDefinition
	 */
	void createDefaultConfigurationInternal(EntityDefinition entityDefinition) throws ServerException;

	/**
	 * Get service endpoint definitions if the given timestamp is older than the current one
	 * @param hierarchicalConfigKey
	 * @param isIncludeExcludeInfo
	 * @param timestamp
	 */
	ServiceEndpointDefinitionsWrapper getServiceEndpointDefinitionsIfUpdatedAfter(HierarchicalConfigKey hierarchicalConfigKey, boolean isIncludeExcludeInfo, long timestamp) throws ServerException;

	/**
	 * Currently this method gets configuration from cache.
	 * In the future if cache implementation is expanded and begins to store configurations
	 * that have their settings only partially propagated to the child components, this method will need to
	 * take a component type as an input parameter and iterate up the configuration hierarchy to fetch a configuration
	 * that has everything fully propagated
	 * @param applicationId
	 * @param componentIdsToTimestamps
	 */
	Map<String, ServiceEndpointDefinitionsWrapper> getCachedServiceEndpointDefinitionsForApp(
			long applicationId, Map<String, Long> componentIdsToTimestamps) throws ServerException;

	/**
	 * This is keyed by entity id, while the match-config variant below is keyed by application id.
	 * Both are long, so a swapped call compiles.
	 */
	ServiceEndpointDefinitionsWrapper getCachedServiceEndpointDefinitionsUpdatedAfter(
			long entityId, long timestamp);

	ServiceEndpointMatchConfig[] getCachedServiceEndpointMatchConfigsUpdatedAfter(
			long componentId, long timeLastRefreshed);

	/**
	 * These three methods take identical arguments and differ only in the return type.
	 */
	ServiceEndpointDefinitionContainer getServiceEndpointDefinitionContainerInternal(
			HierarchicalConfigKey hierarchicalConfigKey, boolean isIncludeExcludeInfo) throws ServerException;

	ServiceEndpointMatchConfig[] getServiceEndpointMatchConfigsInternal(
			HierarchicalConfigKey hierarchicalConfigKey, boolean isIncludeExcludeInfo) throws ServerException;

	ServiceEndpointDefinition[] getServiceEndpointDefinitionsInternal(
			HierarchicalConfigKey hierarchicalConfigKey, boolean isIncludeExcludeInfo) throws ServerException;

	/**
	 * This refreshes by component id, unlike the application-id refreshCache below.
	 */
	void refreshServiceEndpointDefinitionCache(long componentId)  throws ServerException;

	/**
	 * This re-declares the inherited single-application refresh. refreshCaches below takes no id
	 * and covers all applications.
	 */
	@Override
	void refreshCache(long applicationId);

	void refreshCaches();
}
