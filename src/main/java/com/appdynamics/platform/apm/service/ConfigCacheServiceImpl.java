/*
 * Holds per-application, per-node, per-tier and per-account controller data in concurrent
 * in-memory maps, so callers can store a value once and read it back later without recomputing it.
 * Each pair of put and get methods works on one map. Writes keyed by a long id pass the key
 * through InternedObjectsStore.intern, while reads look up by the autoboxed id; that still matches
 * because Long keys compare by value. Reading agent operations also removes them, federation
 * friend lookups also depend on a controller flag read on each call, and one method reports
 * metrics about the agent configuration map.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.apm.agentoperation.AppAgentOperationInfoHolder;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederationFriendsConfig;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.rest.controller.request.NodeProperties;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice keeps one instance per injector, so every injected user shares these maps, which is why
 * each one is a ConcurrentHashMap.
 */
@Singleton
public class ConfigCacheServiceImpl implements IConfigCache {

    private static final Logger log = LoggerFactory.getLogger(ConfigCacheServiceImpl.class);

    /**
     * Returned by getResolveBackendModifiedTimestampForApp when no timestamp was ever set for the
     * app, so callers can tell "never stamped" apart from a real millisecond value.
     */
    private final Long BACKEND_MODIFIED_TIMESTAMP_NOT_FOUND_VALUE = -1L;

    // appId -> configuration
    private final ConcurrentHashMap<Long, ApplicationConfiguration> appConfigCache = new ConcurrentHashMap<>();

    /**
     * appId -> wall-clock milliseconds of the last call to
     * setResolveBackendModifiedTimestampToCurrentForApp for that app.
     */
    private final ConcurrentHashMap<Long, Long> resolveBackendModifiedTimestampCache = new ConcurrentHashMap<>();

    // nodeId -> pending agent operations
    private final ConcurrentHashMap<Long, AppAgentOperationInfoHolder> agentOperationsCache = new ConcurrentHashMap<>();

    // AppId -> DeletedBTIds
    private final ConcurrentHashMap<Long, Set<Long>> deletedBTIdsCache = new ConcurrentHashMap<>();

    // AppId -> DeletedBackendIds
    private final ConcurrentHashMap<Long, Set<Long>> deletedBackendIdsCache = new ConcurrentHashMap<>();

    // AppId -> DeletedJMXRuleIds
    private final ConcurrentHashMap<Long, Set<Long>> deletedJMXRuleIdsCache = new ConcurrentHashMap<>();

    // TierId -> DeletedSEPADDIds
    private final ConcurrentHashMap<Long, Set<Long>> deletedSEPADDIdsCache = new ConcurrentHashMap<>();

    //Map<tierId, Map<sessionId, sessionDefinition>>
    private final ConcurrentHashMap<Long, Map<Long, Object[]>> diagnosticSessionsMap = new ConcurrentHashMap<>();

    // Map<accountKey, FederationFriendsConfig>
    private final ConcurrentHashMap<String, FederationFriendsConfig> federationFriendsConfigCache = new ConcurrentHashMap<>();

    // Map<nodeId, agentConfig>
    private final ConcurrentHashMap<Long, TimestampedObject<NodeProperties>> agentConfigCache = new ConcurrentHashMap<>();

    /**
     * Read on each federation lookup rather than copied at construction.
     */
    private final ControllerFlags.DTO controllerFlags;

    @Inject
    ConfigCacheServiceImpl(ControllerFlags.DTO controllerFlags) {
        this.controllerFlags = controllerFlags;
    }

    @Override
    public ApplicationConfiguration getAppConfigForAppId(long appId) {
        return appConfigCache.get(appId);
    }

    @Override
    public void putAppConfigForAppId(long appId, ApplicationConfiguration applicationConfiguration) {
        // ConcurrentHashMap rejects null values, so storing a null configuration throws
        // NullPointerException instead of clearing the entry; invalidateCacheForApp is the way to
        // drop it.
        appConfigCache.put(InternedObjectsStore.intern(Long.valueOf(appId)), applicationConfiguration);
    }

    @Override
    public void invalidateCacheForApp(long appId) {
        appConfigCache.remove(appId);
    }

    @Override
    public long getResolveBackendModifiedTimestampForApp(long appId) {
        Long result = resolveBackendModifiedTimestampCache.get(appId);
        // Absent entries yield -1; e.g. an app never stamped returns -1, and one stamped at 5000
        // returns 5000.
        if (result == null) {
            return BACKEND_MODIFIED_TIMESTAMP_NOT_FOUND_VALUE;
        }
        return result;
    }

    @Override
    public void setResolveBackendModifiedTimestampToCurrentForApp(long appId) {
        // Overwrites any earlier stamp, so the stored value is the time of the most recent call.
        resolveBackendModifiedTimestampCache.put(appId, System.currentTimeMillis());
    }

    @Override
    public AppAgentOperationInfoHolder getOperationsForNodeAndClearCache(long nodeId) {
        // remove both returns and deletes the entry, so a node gets its pending operations only
        // once; a second call returns null until putOperationsForNode stores new ones.
        return agentOperationsCache.remove(nodeId);
    }

    @Override
    public void putOperationsForNode(long nodeId, AppAgentOperationInfoHolder infoHolder) {
        agentOperationsCache.put(InternedObjectsStore.intern(Long.valueOf(nodeId)), infoHolder);
    }

    @Override
    public Set<Long> getDeletedBTsForApp(long appId) {
        // Returns null when nothing is cached for the app
        return deletedBTIdsCache.get(appId);
    }

    @Override
    public void setDeletedBTsForApp(long appId, Set<Long> deletedBTIds) {
        // The caller's set object itself is stored, so later changes the caller makes to it are
        // seen by readers; a null set throws NullPointerException.
        deletedBTIdsCache.put(InternedObjectsStore.intern(Long.valueOf(appId)), deletedBTIds);
    }

    @Override
    public Set<Long> getDeletedBackendForApp(long appId) {
        // Returns null when nothing is cached for the app
        return deletedBackendIdsCache.get(appId);
    }

    @Override
    public void setDeletedBackendsForApp(long appId, Set<Long> deletedBackendIds) {
        deletedBackendIdsCache.put(InternedObjectsStore.intern(Long.valueOf(appId)), deletedBackendIds);
    }

    @Override
    public Set<Long> getDeletedJMXRuleIds(long appId) {
        return deletedJMXRuleIdsCache.get(appId);
    }

    @Override
    public void setDeletedJMXRuleIds(long appId, Set<Long> jmxRuleIds) {
        deletedJMXRuleIdsCache.put(InternedObjectsStore.intern(Long.valueOf(appId)), jmxRuleIds);
    }

    @Override
    public Set<Long> getDeletedSEPADDIdsForTier(long tierId) {
        return deletedSEPADDIdsCache.get(tierId);
    }

    @Override
    public void setDeletedSEPADDIdsForTier(long tierId, Set<Long> deletedSEPADDIds) {
        deletedSEPADDIdsCache.put(InternedObjectsStore.intern(Long.valueOf(tierId)), deletedSEPADDIds);
    }

    @Override
    public Map<Long, Object[]> getOnDemandDiagnosticSessionsForTier(long tierId) {
        return diagnosticSessionsMap.get(tierId);
    }

    @Override
    public void setOnDemandDiagnosticSessionsForTier(long tierId, Map<Long, Object[]> sessions) {
        diagnosticSessionsMap.put(InternedObjectsStore.intern(Long.valueOf(tierId)), sessions);
    }

    @Override
    public Optional<FederationFriendsConfig> getFederationFriendsConfigForAccount(String accountKey) {
        // With the flag off the method returns empty even if a config was stored, because
        // putFederationFriendsConfigForAccount does not check the flag.
        if (controllerFlags.isFederatedAppCorrelationEnabled()) {
            FederationFriendsConfig federationFriendsConfig = federationFriendsConfigCache.get(accountKey);
            return Optional.ofNullable(federationFriendsConfig);
        } else {
            return Optional.empty();
        }
    }

    @Override
    public void putFederationFriendsConfigForAccount(String accountKey, FederationFriendsConfig config) {
        // A null key or config throws NullPointerException from ConcurrentHashMap.
        federationFriendsConfigCache.put(accountKey, config);
    }

    @Override
    public void invalidateFriendsConfigForAccount(String accountKey) {
        federationFriendsConfigCache.remove(accountKey);
    }

    @Override
    public void reportAgentConfigurationsMetrics() {
        try {
            // values() is a live, weakly consistent view, so under concurrent updates the size and
            // the property total may reflect slightly different moments.
            Collection<TimestampedObject<NodeProperties>> cachedAgentProperties = agentConfigCache.values();

            AgentReportingHelper.reportAverageMetric("JVM|Caches|Agent Configurations|Cache Size", cachedAgentProperties.size());

            // Sums name-value pairs over all cached nodes; e.g. three nodes with 4, 0 and 6 pairs
            // report a cache size of 3 and 10 properties.
            int numPropertiesInCache = 0;
            for (TimestampedObject<NodeProperties> agentProperty : cachedAgentProperties) {
                // Entries with a null wrapper or null properties are skipped, so they add nothing
                // to the total.
                if (agentProperty == null) {
                    continue;
                }

                NodeProperties properties = agentProperty.getObject();
                if (properties == null) {
                    continue;
                }

                numPropertiesInCache += properties.getNameValuePairsCount();
            }
            AgentReportingHelper.reportAverageMetric("JVM|Caches|Agent Configurations|Num Properties", numPropertiesInCache);
        } catch (Throwable t) {
            log.error("Error while reporting Agent Config metrics", t);
        }
    }

    @Override
    public TimestampedObject<NodeProperties> addAgentConfigurationIfAbsent(long nodeId, TimestampedObject<NodeProperties> timestampedObject) {
        // putIfAbsent leaves an existing entry untouched and returns it; null means the given
        // object was stored, so the caller can tell whether its insert took effect.
        return agentConfigCache.putIfAbsent(nodeId, timestampedObject);
    }

    @Override
    public void removeAgentConfiguration(long nodeId) {
        agentConfigCache.remove(nodeId);
    }

    @Override
    public boolean containsAgentConfiguration(long nodeId) {
        return agentConfigCache.containsKey(nodeId);
    }

}
