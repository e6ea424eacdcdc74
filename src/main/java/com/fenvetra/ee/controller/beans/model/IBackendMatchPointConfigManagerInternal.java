/*
 * Declares the internal view of the backend match-point config manager. It covers cached custom
 * exit point and auto-discovery configs looked up by node and timestamp, and cache refreshes at
 * three scopes: all caches, one component, or one application. It also covers entity and DTO
 * lookups by hierarchical key, and metric creation for instrumentation points.
 */
package com.fenvetra.ee.controller.beans.model;

import appdynamics.pb.Config;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.model.IBackendMatchPointConfigManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.BackendMatchPointConfigDataWrapper;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BackendMatchPointConfigEntity;
import com.fenvetra.ee.controller.entity.InstrumentationPointEntity;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Extends the same config-listener and cache-refresher pair as the component manager, next to the
 * public backend match-point API.
 */
public interface IBackendMatchPointConfigManagerInternal extends IBackendMatchPointConfigManager, IConfigObjectListener, IApplicationCacheRefresher {

    /**
     * Takes one node id and one timestamp. The method below covers a whole application through a
     * tier-to-timestamp map, and only that one declares ServerException.
     */
    CustomExitPointDefinitons getCachedLatestConfigForNode(long componentNodeId, long timestamp);
    /**
     * The result is keyed by tier name, matching the tier-to-timestamp map passed in.
     */
    Map<String, CustomExitPointDefinitons> getCachedCustomExitPointConfigs(long applicationId, Map<String, Long> tierVsTimestamp) throws ServerException;
    /**
     * Uses java.util.Optional, while the component and application manager interfaces use Guava's
     * Optional. The two types are not interchangeable at call sites.
     */
    Optional<Config.AutoDiscoveryBackendConfigsHolder> getCachedAutodiscoveryBackendConfigHolder(long componentNodeId, long timeStamp);



    /**
     * Takes no id, unlike refreshBMPCCache and refreshCache, and declares no checked exception.
     */
    void refreshCaches();

    /**
     * Scoped to one component id. Unlike refreshCache(long), it may throw ServerException.
     */
    void refreshBMPCCache(long componentId) throws ServerException;

    /**
     * Returns the entity rather than the DTO. The DTO lookup by key takes checkAncestors as its
     * boolean instead of forUpdate, and swapping the two flags compiles without error.
     */
    BackendMatchPointConfigEntity getBackendMatchPointConfigEntityByKey(HierarchicalConfigKey key, boolean forUpdate) throws ServerException;

    /**
     * Redeclared from the public interface, so its signature has to stay override-compatible.
     */
    @Override
    BackendDiscoveryConfig createBackendDiscoveryConfig(BackendDiscoveryConfig dto) throws ServerException;

    /**
     * The untyped Object[] means callers must cast each element. A wrong cast fails only at
     * runtime with ClassCastException.
     */
    Object[] getBackendDiscoveryConfigsInternal(HierarchicalConfigKey key, boolean invokeTransformer) throws ServerException;

    /**
     * Implements the cache-refresher contract, which declares no checked exception, so
     * ServerException cannot be thrown from it.
     */
    @Override
    void refreshCache(long applicationId);

    void getDefaultConfigurationOfAgentTypeForBatchImport(EntityDefinition entity, Set<String> uniqueConstraintKeys, BackendMatchPointConfigDataWrapper wrapper);

    /**
     * Both metric creators take the same instrumentation point, application and metricsPrefix
     * arguments.
     */
    void createInfoPointMetricDefinitionMetric(InstrumentationPointEntity instrumentationPoint, ApplicationEntity app,
                                               String metricsPrefix) throws ServerException;

    void createInstrumentationPointMetrics(InstrumentationPointEntity instrumentationPoint, ApplicationEntity application, String metricsPrefix) throws ServerException;

    BackendMatchPointConfig createBackendMatchPointConfig(BackendMatchPointConfig dto) throws ServerException;

    BackendMatchPointConfig updateBackendMatchPointConfig(BackendMatchPointConfig dto) throws ServerException;

    BackendMatchPointConfig getBackendMatchPointConfigByKey(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException;

    /**
     * Declares no checked exception, unlike the by-key lookup above.
     */
    BackendMatchPointConfig[] getBackendMatchPointConfigsByEntityDef(EntityDefinition entityDef);

    /**
     * The ids are varargs, so a call with no ids compiles.
     */
    CustomExitPointDefinition[] getCustomExitPointDefinitionsById(long... ids) throws ServerException;
}
