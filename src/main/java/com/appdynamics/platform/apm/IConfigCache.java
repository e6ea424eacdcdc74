/*
 * Declares get, put, set and invalidate operations on configuration state keyed by application id,
 * node id, tier id or account String. The state covers application configurations,
 * backend-resolution timestamps, agent operations, sets of deleted ids, diagnostic sessions,
 * federation configs and agent node properties.
 */
package com.appdynamics.platform.apm;

import com.appdynamics.apm.agentoperation.AppAgentOperationInfoHolder;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederationFriendsConfig;
import com.fenvetra.ee.rest.controller.request.NodeProperties;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Operations on the configuration cache.
 */
public interface IConfigCache {

    ApplicationConfiguration getAppConfigForAppId(long applicationId);

    void putAppConfigForAppId(long applicationId, ApplicationConfiguration configuration);

    void invalidateCacheForApp(long applicationId);

    long getResolveBackendModifiedTimestampForApp(long applicationId);

    /**
     * Takes no timestamp argument, unlike the other setters here, so the caller cannot choose the
     * value written.
     */
    void setResolveBackendModifiedTimestampToCurrentForApp(long applicationId);

    AppAgentOperationInfoHolder getOperationsForNodeAndClearCache(long nodeId);

    void putOperationsForNode(long nodeId, AppAgentOperationInfoHolder operations);

    Set<Long> getDeletedBTsForApp(long applicationId);

    void setDeletedBTsForApp(long applicationId, Set<Long> deletedBTIds);

    Set<Long> getDeletedBackendForApp(long applicationId);

    void setDeletedBackendsForApp(long applicationId, Set<Long> deletedBackendIDs);

    Set<Long> getDeletedJMXRuleIds(long applicationId);

    void setDeletedJMXRuleIds(long applicationId, Set<Long> deletedJMXRuleIds);

    Set<Long> getDeletedSEPADDIdsForTier(long tierId);

    void setDeletedSEPADDIdsForTier(long tierId, Set<Long> deletedSEPADDIds);

    /**
     * The map values are untyped Object arrays, so callers must agree on the order and types of
     * their elements.
     */
    Map<Long, Object[]> getOnDemandDiagnosticSessionsForTier(long tierId);

    void setOnDemandDiagnosticSessionsForTier(long tierId, Map<Long, Object[]> diagnosticSessionInfoMap);

    /**
     * Returns an Optional for the absent case and reads by account name, while the put and
     * invalidate methods below take an account key String.
     */
    Optional<FederationFriendsConfig> getFederationFriendsConfigForAccount(String accountName);

    void putFederationFriendsConfigForAccount(String accountKey, FederationFriendsConfig federationFriendsConfig);

    void invalidateFriendsConfigForAccount(String accountKey);

    TimestampedObject<NodeProperties> addAgentConfigurationIfAbsent(long nodeId, TimestampedObject<NodeProperties> properties);

    void removeAgentConfiguration(long nodeId);

    boolean containsAgentConfiguration(long nodeId);

    /**
     * Takes no arguments and returns nothing, so any reporting happens only as a side effect.
     */
    void reportAgentConfigurationsMetrics();
}
