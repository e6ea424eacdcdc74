/*
 * Keeps a per-application cache of backend (exit call) resolution configuration and turns it into
 * responses for agents. refreshCache checks the account, picks the tier-specific setting and calls
 * refreshResolvedBackendCache, which rebuilds a BackendResolutionInfo through
 * buildBackendResolutionInfoForCache when flags or the application's config timestamp have
 * changed. The entries live in a static map shared by every instance in the JVM. The two
 * getResolvedBackendConfigFromCache methods read the entry for a node's application and return
 * null when it is absent. The flag setters either refresh every active application or patch the
 * cached entries in place, and onBeforeDelete evicts entries only after a committed application
 * delete.
 */
package com.appdynamics.platform.apm.service.backend;

import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederatedResolvedBackendResolution;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.BackendConfigCacheService;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.bt.BackendResolutionInfo;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.INodeManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.NameValuePairFieldUtil;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.rest.controller.request.AppAgentExitCallInfo;
import com.fenvetra.ee.rest.controller.request.ExitCallInfo;
import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;
import com.fenvetra.ee.util.compress.CompressedObject;
import com.fenvetra.ee.util.compress.CompressionUtility;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.Slf4JLogger;
import com.fenvetra.ee.util.version.AgentVersion;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-request state of its own apart from the injected collaborators; all cached data
 * sits in the static backendResolutionConfigMap, so two instances read and write the same entries.
 */
public class BackendConfigCacheServiceImpl implements BackendConfigCacheService {


    /**
     * Feature flags read on every request and refresh; the setters in this class write them too,
     * so a change here is seen by every later call that reads the same flags object.
     */
    private final ControllerFlags.DTO controllerFlags;
    private final INodeManager nodeManager;
    private final IMetadataCache metadataCache;
    /**
     * A Provider rather than an EntityManager, so each old-way request resolves whichever manager
     * is current when it runs.
     */
    private final Provider<EntityManager> entityManagerProvider;
    private final TransactionSyncRegistry transactionSyncRegistry;
    private final IPermissionsManagerInternal permissionManager;
    private final IConfigCache configCache;
    private final IApplicationManagerInternal appMgr;
    private final IApplicationComponentManagerInternal appCompMgr;
    private final BackendService backendService;
    private final AccountDao accountDao;

    /**
     * Shared sentinel 0: the component id given to unresolved backends, the result for backend ids
     * above the cached maximum, and the only inner key of the pre-3.7 ip map.
     */
    public static final Long ZERO = 0L;

    /**
     * Keyed by application id; each value pairs the built BackendResolutionInfo with the config
     * timestamp it was built for. Because it is static, the map outlives any single instance, and
     * holders are mutated in place by later refreshes rather than replaced.
     */
    private static final ConcurrentHashMap<Long, TimestampedObject<BackendResolutionInfo>> backendResolutionConfigMap =
            new ConcurrentHashMap<>();

    private static Logger logger = Logger.getLogger(BackendConfigCacheServiceImpl.class.getName());
    private static ILogger iLogger = new Slf4JLogger(LoggerFactory.getLogger(BackendConfigCacheServiceImpl.class));

    /**
     * Reads the current value of the sequence row that numbers unresolved backend call info
     * records; getNextUnresolvedBackendCallInfoId runs it and treats the first column of the first
     * row as the next id.
     */
    private static final String getUnresolvedBackendCallInfoId = "SELECT seq_value FROM sequence WHERE seq_name = 'unresolved_backend_call_info'";

    @Inject
    public BackendConfigCacheServiceImpl(ControllerFlags.DTO controllerFlags, INodeManager nodeManager,
                                         IMetadataCache metadataCache, Provider<EntityManager> entityManagerProvider,
                                         TransactionSyncRegistry transactionSyncRegistry,
                                         IPermissionsManagerInternal permissionManager, IConfigCache configCache,
                                         IApplicationManagerInternal appMgr,
                                         IApplicationComponentManagerInternal appCompMgr,
                                         BackendService backendService, AccountDao accountDao) {

        this.controllerFlags = controllerFlags;
        this.nodeManager = nodeManager;
        this.metadataCache = metadataCache;
        this.entityManagerProvider = entityManagerProvider;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.permissionManager = permissionManager;
        this.configCache = configCache;
        this.appMgr = appMgr;
        this.appCompMgr = appCompMgr;
        this.backendService = backendService;
        this.accountDao = accountDao;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void setNewAgentBackendResolutionEnabled(boolean value) {
        // The flag must be set before the refresh loop, because refreshResolvedBackendCache
        // compares it with the protocol setting stored in each cached info and forces a rebuild on
        // mismatch.
        controllerFlags.setNewAgentBackendResolutionEnabled(value);
        // refresh the caches of all active applications
        for (long appId : appMgr.getAllActiveApplicationIds()) {
            // Only active applications are refreshed here, and refreshCache itself skips
            // applications whose account is missing or marked deleted, so their entries keep
            // whatever protocol setting they were built with.
            refreshCache(appId);
        }
    }

    @Override
    public boolean doesBackendResolutionConfigExistsInCache(Long appId) {
        // Tests only for the key; a holder inserted by putIfAbsent whose object was never set
        // still counts as existing here, although the readers treat it as uninitialized.
        return backendResolutionConfigMap.containsKey(appId);
    }


    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public AppAgentExitCallInfo getResolvedBackendConfigFromCacheNewWay(long[] backendIdsToResolve,
                                                                        long machineId,
                                                                        long componentNodeId,
                                                                        long configurationTimeStamp,
                                                                        boolean agentCanHandleTierSpecificConfig) throws ServerException {

        // The permission check comes before the flag and cache reads, so it applies even when the
        // method would go on to return null.
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, componentNodeId), PermissionAction.VIEW, true);

        // Null here is the same answer as an uninitialized cache: the caller gets no backend
        // configuration at all.
        if (!controllerFlags.isSendApplicationBackendsCacheEnabled()) {
            return null;
        }

        NodeProto.Node node = nodeManager.getNodeByNodeIdAndMachineId(machineId, componentNodeId);
        long applicationId = node.getApplication();

        // The cache is per application, so every node of the same application reads the same
        // entry.
        TimestampedObject<BackendResolutionInfo> timestampedObject = backendResolutionConfigMap.get(applicationId);

        if (timestampedObject == null || timestampedObject.getObject() == null) {
            iLogger.warn("Backend Resolution Config Map cache is not initialized for application Id: " + applicationId);
            return null;
        } else {

            long timestamp = timestampedObject.getLastModifiedTimestamp();
            BackendResolutionInfo backendInfo = timestampedObject.getObject();

            Boolean sendTierSpecificBackendConfig = backendInfo.isSendTierSpecificBackendResolutionConfigToAgents();
            // Tier-specific mode needs both the cached setting and the agent's capability; the
            // cached value is null whenever the info was built with the new protocol off. Example:
            // cached true and agent false gives false, so the agent gets the full map.
            final boolean tierSpecificConfig = sendTierSpecificBackendConfig != null && sendTierSpecificBackendConfig && agentCanHandleTierSpecificConfig;

            AppAgentExitCallInfo exitCallInfo = new AppAgentExitCallInfo();
            exitCallInfo.setConfigurationTimestamp(timestamp);

            final boolean debug = iLogger.isDebugEnabled();
            if (tierSpecificConfig) {
                // CASE 1 : AGENT IS MAPPING BACKEND CALL TO ID and so we need send the backend mapping info
                // only for the backendId available in the backendIdsToResolveList
                if (debug) {
                    iLogger.debug("Sending TIER SPECIFIC backend configuration to node id:" + componentNodeId + "; current agent " +
                            "config timestamp=" + configurationTimeStamp + "; backendIdsToResolve=" + ArrayUtils.toString(backendIdsToResolve, "null"));
                }
                exitCallInfo.setFullBackendResolutionMapResponse(false);
                if (backendIdsToResolve != null) {
                    Map<Long, Long> backendIdVsComponentId = backendInfo.getBackendIdVsComponentId();
                    // Parallel to backendIdsToResolve: slot i holds the answer for
                    // backendIdsToResolve[i].
                    long[] resolvedCompIds = new long[backendIdsToResolve.length];
                    long currentMaxBackendId = backendInfo.getCurrentMaxBackendId();
                    for (int i = 0; i < backendIdsToResolve.length; i++) {
                        long backendId = backendIdsToResolve[i];
                        Long compId = backendIdVsComponentId.get(backendId);
                        if (compId != null) {
                            resolvedCompIds[i] = compId;
                        } else {
                            // Example with currentMaxBackendId 100: id 42 mapped to component 7
                            // yields 7; id 50 with no mapping yields -1; id 150, created after the
                            // cache was built, yields 0, the same value stored for known
                            // unresolved backends.
                            if (backendId <= currentMaxBackendId) {
                                resolvedCompIds[i] = -1;
                            } else {
                                resolvedCompIds[i] = ZERO;
                            }
                        }
                    }
                    exitCallInfo.setResolvedBackendComponentIds(resolvedCompIds);
                }

                // also send the backend ids resolved to this node's tier
                Set<Long> resolvedBackendIds = backendInfo.getComponentIdVsResolvedBackendIds().get(node.getTier());
                long[] agentSelfResolutionBackendIds;
                if (resolvedBackendIds != null && !resolvedBackendIds.isEmpty()) {
                    // The array follows the HashSet's iteration order, so its order is not sorted
                    // or stable across rebuilds.
                    agentSelfResolutionBackendIds = ArrayUtils.toPrimitive(resolvedBackendIds.toArray(new Long[0]));
                } else {
                    agentSelfResolutionBackendIds = ArrayUtils.EMPTY_LONG_ARRAY;
                }
                exitCallInfo.setAgentSelfResolutionBackendIds(agentSelfResolutionBackendIds);
            } else {

                // CASE 2 : SEND THE ENTIRE INFO AT ONCE TO MAINTAIN BACKWARD COMPATIBILITY
                if (debug) {
                    iLogger.debug("Sending FULL backend configuration to node id:" + componentNodeId + "; backendIdsToResolve=" + ArrayUtils.toString(backendIdsToResolve, "null"));
                }
                exitCallInfo.setFullBackendResolutionMapResponse(true);

                // In full mode a matching timestamp returns a response carrying only the timestamp
                // and the full-map flag, without exit call info; tier-specific mode never takes
                // this shortcut and always sends its per-id answers.
                if (configurationTimeStamp == timestamp) {
                    return exitCallInfo;
                }

                // The agent's type and version, read from the metadata cache, decide below whether
                // the compressed or plain arrays are sent.
                AgentProto.Agent agent = metadataCache.getAgentForNode(componentNodeId);
                AgentProto.Agent.AgentVersion version = agent.getVersion();
                AgentVersion av = new AgentVersion(version.getMajor(), version.getMinor(), version.getPoint(), version.getAgentPoint());

                ExitCallInfo exitCalls = new ExitCallInfo();
                // Federated resolutions are attached in both branches; they are null unless the
                // build found at least one.
                exitCalls.setFederatedResolvedBackends(backendInfo.getFederatedResolvedBackends());

                // Compressed and plain forms are alternatives: a compression-capable agent
                // receives only the compressed objects, any other only the plain arrays.
                if (backendInfo.isCompressionSupported(
                        AgentType.valueOf(agent.getType()),
                        av)) {
                    exitCalls.setCompressedResolutionInfo(backendInfo.getAllBackendsCompressedObject());
                    exitCalls.setCompressedCrossAppResolutionInfo(backendInfo.getCrossAppBackendsCompressedObject());
                } else {
                    exitCalls.setResolutionInfo(backendInfo.getAllBackends());
                    exitCalls.setCrossAppResolutionInfo(backendInfo.getCrossAppBackends());
                }
                exitCallInfo.setExitCallInfo(exitCalls);
            }
            return exitCallInfo;
        }
    }


    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public MachinesIPPortConfig getResolvedBackendConfigFromCacheOldWay(long machineId, long componentNodeId,
                                                                        long configurationTimeStamp)
            throws ServerException {

        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, componentNodeId),
                PermissionAction.VIEW, true);

        NodeProto.Node node = nodeManager.getNodeByNodeIdAndMachineId(machineId, componentNodeId);
        // Both a tier and an application are required; a node missing either gets an
        // IllegalOperationException instead of null.
        if (node.hasTier() && node.hasApplication()) {
            long applicationId = node.getApplication();

            TimestampedObject<BackendResolutionInfo> timestampedObject = backendResolutionConfigMap.get(applicationId);
            if (timestampedObject == null || timestampedObject.getObject() == null) {
                logger.log(Level.WARNING, "Backend Resolution Config Map cache is not initialized for application Id: " +
                        applicationId);
                return null;
            } else {
                // Unlike the new-way method, an unchanged timestamp yields null rather than a
                // timestamp-only response.
                if (configurationTimeStamp == timestampedObject.getLastModifiedTimestamp()) {
                    return null;
                } else {
                    MachinesIPPortConfig machinesConfig = new MachinesIPPortConfig();
                    // The response carries the node's tier, the application and the cached
                    // timestamp, which the agent sends back on its next request for this
                    // comparison.
                    machinesConfig.setCurrentNodeComponentId(node.getTier());
                    machinesConfig.setApplicationId(applicationId);
                    machinesConfig.setTimestamp(timestampedObject.getLastModifiedTimestamp());

                    BackendResolutionInfo backendInfo = timestampedObject.getObject();

                    EntityManager entityManager = entityManagerProvider.get();
                    // The agent's type and version come from the JPA node entity here, while the
                    // new-way method reads them from the metadata cache.
                    ApplicationComponentNodeEntity acn = entityManager.find(ApplicationComponentNodeEntity.class, componentNodeId);
                    AgentEntity appAgent = acn.getAppAgent();

                    AgentVersion agentVersion = appAgent.getAgentVersion();
                    CompressedObject compressedObject =
                            backendInfo.getCompressedIpInfo(agentVersion);
                    // Three formats, chosen in order: the compressed object when one exists for
                    // this agent version and the agent supports compression; otherwise the map
                    // keyed by unresolved backend id for agents that use it; otherwise the pre-3.7
                    // map whose only inner key is ZERO.
                    if (compressedObject != null
                            && backendInfo.isCompressionSupported(appAgent.getType(), agentVersion)) {
                        machinesConfig.setCompressedIpInfo(compressedObject);
                    } else {
                        // send the 3.7 format which requires unresolved id for a backend id
                        if (backendInfo.useIPInfoWithUnresolvedBackendId(appAgent.getType(), agentVersion)) {
                            machinesConfig.setComponentIdVsUnresolvedIdVsResolutionInfo(backendInfo.getIpInfoWithUnresolvedBackendId());
                        } else {
                            machinesConfig.setComponentIdVsNodeIdVsResolutionInfo(backendInfo.getIpInfo());
                        }
                    }

                    return machinesConfig;
                }
            }
        } else {
            throw new IllegalOperationException("Node with Id: " + componentNodeId + " machine Id: " + machineId +
                    " doesnot have tier or applicatiomn");
        }
    }

    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Boolean setTierSpecificBackendResolutionConfigSentToAgents(Boolean value) throws IllegalOperationException {
        // Tier-specific mode is only meaningful under the new protocol, so the call is rejected
        // while that protocol is off.
        if (!controllerFlags.isNewAgentBackendResolutionEnabled()) {
            throw new IllegalOperationException("New Agent Backend Resolution Protocol is NOT Enabled");
        }
        logger.info("Setting TIER SPECIFIC backend configuration override via direct API call; value=" + value);
        Boolean oldValue = controllerFlags.isSendTierSpecificBackendResolutionToAgents();
        // The cached entries are patched in place, with no rebuild and no timestamp change;
        // because each cached value now equals the flag, a later refreshResolvedBackendCache does
        // not force a rebuild on that account.
        controllerFlags.setSendTierSpecificBackendResolutionToAgents(value);

        for (TimestampedObject<BackendResolutionInfo> timestampedObject : backendResolutionConfigMap.values()) {
            BackendResolutionInfo resolutionInfo = timestampedObject.getObject();
            // Holders whose build has not completed have a null object and are skipped; they pick
            // the flag up when refreshCache builds them.
            if (resolutionInfo != null) {
                resolutionInfo.setSendTierSpecificBackendResolutionConfigToAgents(value);
            }
        }
        // Returns the previous flag value, which may be null if it was never set.
        return oldValue;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCache(long appId) {
        Optional<AccountEntity> account = accountDao.getAccountForApplication(appId);
        // Applications without an account, or whose account is marked deleted, are not refreshed
        // and keep any existing entry.
        if (account.isPresent() && !account.get().isMarkedAsDeleted()) {
            // Auditing is switched off for this thread during the rebuild and restored in the
            // finally block, even when the build throws.
            AuditManager.setEnabledThreadLocal(false);
            try {
                // A null override counts as false, so tier-specific mode stays off until the flag
                // is set explicitly.
                Boolean overrideValue = controllerFlags.isSendTierSpecificBackendResolutionToAgents();
                boolean sendTierSpecificBackendResolutionConfigToAgents;
                if (overrideValue != null) {
                    sendTierSpecificBackendResolutionConfigToAgents = overrideValue;
                } else {
                    sendTierSpecificBackendResolutionConfigToAgents = false;
                }
                refreshResolvedBackendCache(appId, sendTierSpecificBackendResolutionConfigToAgents);
            } finally {
                AuditManager.setEnabledThreadLocal(true);
            }
        }
    }

    @Override
    public void reportMetrics() {
        // Reports the number of cached applications, including holders whose object is still null.
        AgentReportingHelper.reportAverageMetric("JVM|Caches|Agent Configurations|Backend Resolution Cache Size",
                backendResolutionConfigMap.size());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, final Set<Long> ids) {
        // Only application deletes evict entries; deletes of any other persistent type are ignored
        // here.
        if (Application.class.isAssignableFrom(objectClass)) {
            // Register listener to initiate services after transaction is completed
            // In case there is an exception and transaction rolls back then their won't
            // be any special thing done
            transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    for (Long id : ids) {
                        backendResolutionConfigMap.remove(id);
                    }
                }
            });
        }
    }

    @VisibleForTesting
    void refreshResolvedBackendCache(long applicationId, boolean sendTierSpecificBackendResolutionConfigToAgents) {
        // putIfAbsent keeps one holder per application: when a holder already exists, newObj is
        // discarded and the existing one is updated in place, so readers holding it see the new
        // object.
        TimestampedObject<BackendResolutionInfo> newObj = new TimestampedObject<>();
        TimestampedObject<BackendResolutionInfo> timestampedObject =
                backendResolutionConfigMap.putIfAbsent(applicationId, newObj);
        if (timestampedObject == null) {
            timestampedObject = newObj;
        }
        // This timestamp is the version compared against the holder's own timestamp here and
        // handed to agents, who send it back to skip unchanged configuration.
        long lastModifiedTimestamp = configCache.getResolveBackendModifiedTimestampForApp(applicationId);

        boolean isNewAgentBackendResolutionEnabled = controllerFlags.isNewAgentBackendResolutionEnabled();
        BackendResolutionInfo existingInfo = timestampedObject.getObject();
        boolean forceRefresh = false;
        if (existingInfo != null) {
            // A rebuild is forced when the protocol flag differs from the one the info was built
            // with, or, with the protocol on, when its tier-specific value is null or differs.
            // Example: built with tier-specific false and now true forces a rebuild though the
            // timestamp is unchanged.
            if (existingInfo.isNewBackendResolutionProtocolEnabled() != isNewAgentBackendResolutionEnabled) {
                forceRefresh = true;
            } else if (isNewAgentBackendResolutionEnabled) {
                Boolean value = existingInfo.isSendTierSpecificBackendResolutionConfigToAgents();
                forceRefresh = value == null || value != sendTierSpecificBackendResolutionConfigToAgents;
            }
        }

        if (forceRefresh) {
            logger.info("Backend Resolution Config Map forced to refresh due to toggling of new agent backend resolution protocol settings, application id : " + applicationId);
        }
        // A holder with no previous object is never forced; it is built only when the app
        // timestamp differs from the holder's current timestamp.
        if (forceRefresh || lastModifiedTimestamp != timestampedObject.getLastModifiedTimestamp()) {
            BackendResolutionInfo backendInfo = buildBackendResolutionInfoForCache(applicationId, isNewAgentBackendResolutionEnabled, sendTierSpecificBackendResolutionConfigToAgents);
            // The object and its timestamp are set in one call, and the application's timestamp is
            // stored even on a forced rebuild.
            timestampedObject.setObject(backendInfo, lastModifiedTimestamp);
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Finished updating Backend Resolution Config Map for application id : " + applicationId);
            }
        }

    }

    @VisibleForTesting
    ConcurrentHashMap<Long, TimestampedObject<BackendResolutionInfo>> getBackendResolutionConfigCache() {
        // Returns the live static map itself, so changes made through it affect every instance.
        return backendResolutionConfigMap;
    }

    @VisibleForTesting
    BackendResolutionInfo buildBackendResolutionInfoForCache(Long applicationId,
                                                             boolean isNewAgentBackendResolutionEnabled,
                                                             boolean sendTierSpecificBackendResolutionConfigToAgents) {

        // The sequence value minus one is the starting maximum; since that value is at least 1,
        // the maximum starts at 0 or more and is raised below by any larger resolved or unresolved
        // id.
        long currentMaxBackendId = getNextUnresolvedBackendCallInfoId() - 1;

        List<Object[]> backendsResolvedToNodes = backendService.getBackendsResolvedToOnlyNodesForApplication(applicationId);
        List<Object[]> backendsResolvedToComponent = backendService.getBackendsResolvedToOnlyComponentsForApplication(applicationId);
        // Stays empty unless cross-application correlation is enabled, so no cross-app backends
        // are built.
        List<Object[]> backendsResolvedToOtherApps = new LinkedList<>();
        if (controllerFlags.isCrossAppCorrelationEnabled()) {
            backendsResolvedToOtherApps = backendService.getBackendsResolvedToNodesInOtherAppsForApplication(applicationId);
        }

        // Rows resolved to other applications are unpacked with idsAreApplications true, so their
        // destination ids are read as applications rather than components; the lists are
        // concatenated in node, component, other-app order.
        List<TempBackendInfo> resolvedBackendInfoList = unpackResolvedBackendQueryResults(backendsResolvedToNodes, false);
        resolvedBackendInfoList.addAll(unpackResolvedBackendQueryResults(backendsResolvedToComponent, false));
        resolvedBackendInfoList.addAll(unpackResolvedBackendQueryResults(backendsResolvedToOtherApps, true));

        // Pre-3.7 shape: component id to a single ZERO key holding every resolution for that
        // component. Post-3.7 shape: component id to unresolved backend id to a one-element array.
        Map<Long, Map<Long, List<NodeResolutionInfo>>> pre3dot7ListNodeInfo = new HashMap<>();
        Map<Long, Map<Long, NodeResolutionInfo[]>> post3dot7NodeInfo = new HashMap<>(); // back/forward compatible ip info
        Map<Long, Long> backendIdVsComponentId = new HashMap<>();
        Map<Long, Set<Long>> componentIdVsResolvedBackendIds = new HashMap<>();
        List<UnresolvedBackendCallInfo> inAppResolvedBackends = new LinkedList<>();
        List<UnresolvedBackendCallInfo> crossAppResolvedBackends = new LinkedList<>();

        for (TempBackendInfo resolvedInfo : resolvedBackendInfoList) {

            // generate the node resolution info
            NodeResolutionInfo nodeResolutionInfo = generateNodeResolutionInfo(resolvedInfo);

            // Cross-app backends never reach the ip maps; they only go into
            // crossAppResolvedBackends when the new protocol is on.
            if (!resolvedInfo.isResolvedToOtherApp()) {
                addToPre3dot7Map(pre3dot7ListNodeInfo, resolvedInfo, nodeResolutionInfo);
                addToPost3dot7Map(post3dot7NodeInfo, resolvedInfo, nodeResolutionInfo);
            }

            // The id-to-component map, tier sets, backend arrays and maximum are only filled under
            // the new protocol; with it off they stay empty and are never set on the info.
            if (isNewAgentBackendResolutionEnabled) {
                if (!resolvedInfo.isResolvedToOtherApp()) {
                    backendIdVsComponentId.put(resolvedInfo.getUnresolvedBackendId(), resolvedInfo.getDestinationComponentId());
                    addToComponentIdVsResolvedBackendIdsMap(componentIdVsResolvedBackendIds, resolvedInfo);
                    inAppResolvedBackends.add(generateUnresolvedBackendCallInfoForTier(resolvedInfo, nodeResolutionInfo));
                } else {
                    crossAppResolvedBackends.add(generateUnresolvedBackendCallInfoForApp(resolvedInfo, nodeResolutionInfo));
                }

                // Example: starting maximum 99 and a resolved backend with id 120 raises it to
                // 120, so readers answer 0 only for ids above 120.
                if (currentMaxBackendId < resolvedInfo.getUnresolvedBackendId()) {
                    currentMaxBackendId = resolvedInfo.getUnresolvedBackendId();
                }
            }
        }

        if (isNewAgentBackendResolutionEnabled) {
            List<UnresolvedBackendCallInfoEntity> unresolvedBackends = backendService.getAllUnresolvedBackendCallInfoEntities(applicationId);
            // Unresolved backends are added after the resolved ones, so an id present in both
            // lists ends up mapped to ZERO in backendIdVsComponentId and appears twice in
            // inAppResolvedBackends.
            for (UnresolvedBackendCallInfoEntity unresolvedInfo : unresolvedBackends) {
                long backendId = unresolvedInfo.getId();
                backendIdVsComponentId.put(backendId, ZERO); // unresolved backends map to component id 0
                UnresolvedBackendCallInfo info = getUnresolvedBackendCallInfo(backendId, unresolvedInfo.getResolutionInfo());
                inAppResolvedBackends.add(info);

                if (currentMaxBackendId < backendId) {
                    currentMaxBackendId = backendId;
                }
            }
        }

        // Converted only after the loop, once every resolution has been appended to the
        // per-component lists.
        Map<Long, Map<Long, NodeResolutionInfo[]>> pre3dot7NodeInfo = convertToArrayValues(pre3dot7ListNodeInfo);

        // assemble the resolution info
        BackendResolutionInfo backendInfo = new BackendResolutionInfo();
        backendInfo.setNewBackendResolutionProtocolEnabled(isNewAgentBackendResolutionEnabled);

        List<FederatedResolvedBackendResolution> federatedResolvedBackends =
                backendService.getBackendCallsResolvedToFederatedBackend(applicationId);
        // Left unset when the query finds none, so readers see whatever default the info holds
        // rather than an empty list.
        if (!federatedResolvedBackends.isEmpty()) {
            backendInfo.setFederatedResolvedBackends(federatedResolvedBackends);
        }

        backendInfo.setIpInfo(pre3dot7NodeInfo);
        backendInfo.setIpInfoWithUnresolvedBackendId(post3dot7NodeInfo);

        // generate compressed objects
        try {
            // Both old formats are compressed whatever the protocol flag; if the first compression
            // throws, the second is not attempted and neither compressed field is set.
            backendInfo.setPre37CompressedObject(compressObject(pre3dot7NodeInfo));
            backendInfo.setPost37CompressedObject(compressObject(post3dot7NodeInfo));
        } catch (IOException iex) {
            // non-fatal: logged and the uncompressed info is still set
            logger.log(Level.WARNING, "Failed to compress the OLD agent backend resolution " +
                    " information for application id:" + applicationId, iex);
        }

        if (isNewAgentBackendResolutionEnabled) {
            backendInfo.setSendTierSpecificBackendResolutionConfigToAgents(sendTierSpecificBackendResolutionConfigToAgents);
            backendInfo.setCurrentMaxBackendId(currentMaxBackendId);
            backendInfo.setBackendIdVsComponentId(backendIdVsComponentId);
            backendInfo.setComponentIdVsResolvedBackendIds(componentIdVsResolvedBackendIds);
            UnresolvedBackendCallInfo[] inAppBackendsArray = inAppResolvedBackends.toArray(new UnresolvedBackendCallInfo[0]);
            backendInfo.setAllBackends(inAppBackendsArray);
            UnresolvedBackendCallInfo[] crossAppBackendsArray = crossAppResolvedBackends.toArray(new UnresolvedBackendCallInfo[0]);
            backendInfo.setCrossAppBackends(crossAppBackendsArray);
            // Catches any Exception, not only IOException, so a failure here leaves the plain
            // arrays set above in place.
            try {
                backendInfo.setAllBackendsCompressedObject(compressObject(inAppBackendsArray));
                backendInfo.setCrossAppBackendsCompressedObject(compressObject(crossAppBackendsArray));
            } catch (Exception iex) {
                // non-fatal: logged and the uncompressed info is still set
                logger.log(Level.WARNING, "Failed to compress the NEW agent backend resolution " +
                        " information for application id:" + applicationId, iex);
            }
        } else {
            backendInfo.setSendTierSpecificBackendResolutionConfigToAgents(null); // remove ALL state related to FF
        }

        return backendInfo;
    }


    @VisibleForTesting
    UnresolvedBackendCallInfo generateUnresolvedBackendCallInfoForTier(TempBackendInfo resolvedInfo,
                                                                       NodeResolutionInfo nodeResolutionInfo) {
        // Builds the in-application entry from the unresolved backend id, the destination
        // component and the parsed resolution info.
        return UnresolvedBackendCallInfo.createBackendResolvedToTier(resolvedInfo.getUnresolvedBackendId(),
                resolvedInfo.getDestinationComponentId(),
                nodeResolutionInfo);
    }

    @VisibleForTesting
    UnresolvedBackendCallInfo generateUnresolvedBackendCallInfoForApp(TempBackendInfo resolvedInfo,
                                                                      NodeResolutionInfo nodeResolutionInfo) {
        // Builds the cross-application entry, keyed by destination application instead of
        // component.
        return UnresolvedBackendCallInfo.createBackendResolvedToApp(resolvedInfo.getUnresolvedBackendId(),
                resolvedInfo.getDestinationApplicationId(),
                nodeResolutionInfo);
    }


    @VisibleForTesting
    NodeResolutionInfo generateNodeResolutionInfo(TempBackendInfo resolvedInfo) {
        // The stored identifier properties are parsed into interned name-value pairs and combined
        // with the exit point type and subtype.
        NameValuePair[] properties = NameValuePairFieldUtil.parseAndInternNameValuePairs(resolvedInfo.getIdentifierProperties());
        return new NodeResolutionInfo(resolvedInfo.getExitPointType(), resolvedInfo.getExitPointSubtype(), properties);
    }

    @VisibleForTesting
    CompressedObject compressObject(Object obj) throws IOException {
        // Delegates to CompressionUtility; any IOException propagates to the caller, which logs it
        // and keeps the plain data.
        return CompressionUtility.compressObject(obj);
    }

    @VisibleForTesting
    UnresolvedBackendCallInfo getUnresolvedBackendCallInfo(long backendId, NodeResolutionInfo nodeResolutionInfo) {
        // Used for backends with no destination: only the id and the resolution info are recorded.
        return new UnresolvedBackendCallInfo(backendId, nodeResolutionInfo);
    }

    /**
     * This is expected to always return a number greater than ZERO. For all practical purposes,
     * once the controller has started & the backends configuration cache is refreshed for the first time,
     * if the resolved backend table is non-empty expect to see this number to be atleast 1.
     *
     * @return the next value to be used for assigning for the next unresolved back call info
     */
    @VisibleForTesting
    long getNextUnresolvedBackendCallInfoId() {
        // The result stays 0 when the query returns no row or throws SQLException, and Math.max
        // then turns it into 1. Example: a sequence value of 501 returns 501; no row returns 1.
        long result = 0;
        ResultSet rs = null;
        Statement stmt = null;
        Connection conn = null;
        try {
            DataSource dataSource = ContextImpl.getInstance().getDataSource();
            conn = dataSource.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(getUnresolvedBackendCallInfoId);
            if (rs.next()) {
                result = rs.getLong(1);
            }
        } catch (SQLException sqle) {
            logger.log(Level.WARNING, "Exception while getting next unresolved backend call info id, returning 1", sqle);
        } finally {
            // Statement, result set and connection are closed in the finally block whether the
            // query succeeded or not.
            PerfDataUtils.close(stmt, rs);
            PerfDataUtils.close(conn);
        }
        return Math.max(result, 1);
    }


    @VisibleForTesting
    List<TempBackendInfo> unpackResolvedBackendQueryResults(List<Object[]> rows, boolean idsAreApplications) {
        // One TempBackendInfo per row, in row order; the flag decides how each row's destination
        // id is read.
        List<TempBackendInfo> results = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            results.add(TempBackendInfo.createFromDbArray(row, idsAreApplications));
        }
        return results;
    }

    @VisibleForTesting
    void addToPre3dot7Map(Map<Long, Map<Long, List<NodeResolutionInfo>>> nodeInfoMap0,
                          TempBackendInfo info,
                          NodeResolutionInfo nodeResolutionInfo) {

        // The first resolution for a component creates its inner map with a single ZERO key
        // holding a fresh list.
        Map<Long, List<NodeResolutionInfo>> zeroMap = nodeInfoMap0.get(info.getDestinationComponentId());
        if (zeroMap == null) {
            List<NodeResolutionInfo> infoList = new LinkedList<>();
            zeroMap = new HashMap<>();
            zeroMap.put(ZERO, infoList);
            nodeInfoMap0.put(info.getDestinationComponentId(), zeroMap);
        }
        List<NodeResolutionInfo> nodeResolutionInfos = zeroMap.get(ZERO);
        if (nodeResolutionInfos == null) {
            nodeResolutionInfos = new LinkedList<>();
        }
        // Appends to the list stored under ZERO, so every resolution for a component collects in
        // that one list.
        nodeResolutionInfos.add(nodeResolutionInfo);
    }


    @VisibleForTesting
    void addToPost3dot7Map(Map<Long, Map<Long, NodeResolutionInfo[]>> map,
                           TempBackendInfo info,
                           NodeResolutionInfo nodeResolutionInfo) {

        // One entry per unresolved backend id within a component; a repeated id for the same
        // component replaces the earlier array.
        Map<Long, NodeResolutionInfo[]> backendIdMap = map.get(info.getDestinationComponentId());
        if (backendIdMap == null) {
            backendIdMap = new HashMap<>();
            map.put(info.getDestinationComponentId(), backendIdMap);
        }
        backendIdMap.put(info.getUnresolvedBackendId(), getNodeResolutionInfos(nodeResolutionInfo));
    }

    @VisibleForTesting
    NodeResolutionInfo[] getNodeResolutionInfos(NodeResolutionInfo nodeResolutionInfo) {
        // Wraps the single resolution in a one-element array, the value type of the post-3.7 map.
        return new NodeResolutionInfo[]{nodeResolutionInfo};
    }

    @VisibleForTesting
    void addToComponentIdVsResolvedBackendIdsMap(Map<Long, Set<Long>> componentIdVsResolvedBackendIds, TempBackendInfo info) {
        // A HashSet per component, so a backend id listed twice for the same component is kept
        // once.
        Set<Long> backendIds = componentIdVsResolvedBackendIds.get(info.getDestinationComponentId());
        if (backendIds == null) {
            backendIds = new HashSet<>();
            componentIdVsResolvedBackendIds.put(info.getDestinationComponentId(), backendIds);
        }
        backendIds.add(info.getUnresolvedBackendId());
    }

    @VisibleForTesting
    Map<Long, Map<Long, NodeResolutionInfo[]>> convertToArrayValues(Map<Long, Map<Long, List<NodeResolutionInfo>>> nodeInfoMap0) {
        Map<Long, Map<Long, NodeResolutionInfo[]>> nodeInfoMap2 = new HashMap<>();
        for (Map.Entry<Long, Map<Long, List<NodeResolutionInfo>>> entry : nodeInfoMap0.entrySet()) {
            // Relies on every inner map having a ZERO key, as addToPre3dot7Map creates; each
            // result value is a fixed singleton map from ZERO to the converted array.
            List<NodeResolutionInfo> infoList = entry.getValue().get(ZERO);
            NodeResolutionInfo[] array = infoList.toArray(new NodeResolutionInfo[0]);
            nodeInfoMap2.put(entry.getKey(), Collections.singletonMap(ZERO, array));
        }
        return nodeInfoMap2;
    }

}
