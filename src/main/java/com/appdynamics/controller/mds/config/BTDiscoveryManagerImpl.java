/*
 * Coordinates transient BT discovery and live mode sessions: a session is created through one of
 * two injected discovery services, a transient session is opened on each agent node, and
 * operations such as discovery config, snapshot or URL capture, class and method browsing,
 * interception and payload introspection are sent to those nodes. Agent replies enter through
 * processTransientEventDataFromAgent and are filed in static maps keyed by operation, node or
 * session id, which the getters page or merge after a permission check. Each session has one
 * current operation id; replacing it, closing the session or expireData drops the old operation's
 * cached data.
 */
package com.appdynamics.controller.mds.config;

import appdynamics.pb.Config;

import com.appdynamics.controller.mds.auth.AccountEntityLoader;
import com.appdynamics.controller.mds.base.IRuntimeStatsCollector;
import com.appdynamics.controller.mds.base.MdsBridgeServiceImpl;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.configuration.translation.Translate4_3ToPre4_3;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants.OPERATIONS;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassMethodBrowserConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.ExplorationInterceptorResponse;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.InstrumentationOperation;
import com.fenvetra.ee.controller.api.dto.transientoperations.LiveModeBTSummaryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.PojoIntrospectionOperationConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.ServletIntrospectionOperationConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.ServletPayloadProfileOperationConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.StopTransientURLCaptureConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTInfo;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTSnapshot;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTSnapshotConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTSnapshotResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTURLConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTURLData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTURLDataItem;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationServletPayLoadProfileData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationURLIntrospectionData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationURLIntrospectionDataItem;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionLog;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionStats;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedClassEntity;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedTrafficDiscoveryCounter;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedTrafficDiscoveryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.TransientSessionException;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.events.TransientEventData;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.ConcurrentHashSet;
import org.slf4j.LoggerFactory;

@Singleton
public class BTDiscoveryManagerImpl extends MdsBridgeServiceImpl implements BTDiscoveryManager, BTDiscoveryManagerInternal
{
    private final static org.slf4j.Logger log = LoggerFactory.getLogger(BTDiscoveryManagerImpl.class);
    private static final Logger logger = Logger.getLogger(BTDiscoveryManagerImpl.class.getName());

    private static final long DEFAULT_MAX_MESSAGE_COUNT = 2;
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60;
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000;
    /**
     * Built from the three limits above; every throttled warning in this class goes through this
     * logger, and all but the one in isSessionActive share the key ID_000592.
     */
    private static final RepetitiveMessageLogger repetitiveMessageLogger = new RepetitiveMessageLogger(ServiceMarker.CONFIG, ModuleMarker.BT_DISCOVERY,
            log, DEFAULT_MAX_MESSAGE_COUNT, DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);
    private static final String ID_000592 = "ID000592";

    /**
     * Two implementations of one service interface, told apart by qualifier annotations.
     * getBTDiscoveryService picks between them per session from mdsSessions, while session
     * creation and the per-application lookups pick by isMdsConfigEnabled for the application.
     */
    @Inject
    @MdsAnnotation
    private BTDiscoveryServiceInternal mdsBTDiscoveryService;

    @Inject
    @NonMdsAnnotation
    private BTDiscoveryServiceInternal nonMdsBTDiscoveryService;

    @Inject
    private BTDiscoveryBeanLoader btDiscoveryBeanLoader;

    @Inject
    AccountEntityLoader accountEntityLoader;

    @Inject
    private RequestContextSessionService requestContextService;

    @Inject
    private IRuntimeStatsCollector btDiscoveryStatsCollector;

    /**
     * The snapshot and URL maps hold plain ArrayLists that agent events append to while readers
     * page through them, so appends take the write lock and paging takes the read lock. The locks
     * are static, like the maps they guard, so they are shared across every instance.
     */
    private static ReentrantReadWriteLock snapshotDataLock = new ReentrantReadWriteLock();
    private static ReentrantReadWriteLock urlDataLock = new ReentrantReadWriteLock();

    /**
     * Holds the single current operation id of each session. Start methods replace it and clear
     * the replaced operation's caches; isOperationActive, the result getters and expireCache all
     * compare against the values in this map, so an operation that is no longer here is treated as
     * finished.
     */
    private static ConcurrentHashMap<String, String> sessionIDVSOperationID = new ConcurrentHashMap<>();
    /**
     * Links a BT discovery session to the live mode session started inside it; the reverse map
     * below is written and cleared together with this one in startLiveModeSession and
     * closeLiveModeDiscoverySessionInternal.
     */
    private static ConcurrentHashMap<String, String> btSessionIDVSliveSessionId = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> liveSessionIdVSBtSessionId = new ConcurrentHashMap<>();
    /**
     * Snapshot, browse and URL results per operation id. Class and method browse results are
     * removed when read, so each reply is handed out once; snapshot and URL lists stay until the
     * operation is replaced, stopped or expired.
     */
    private static ConcurrentHashMap<String, List<TransientBTSnapshot>> opIDVSBTSnapshotDataList = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, ClassBrowseOperationResult> opIDVSClassBrowseResult = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, MethodBrowseOperationResult> opIDVSMethodBrowseResult = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, List<TransientBTURLDataItem>> opIDVSURLDataList = new ConcurrentHashMap<>();
    /**
     * Latest discovered-transactions event per node; each new accepted event for a node replaces
     * the old one. Updates happen inside a block synchronized on this map so that the cross-node
     * BT count and the put are done together.
     */
    private static ConcurrentHashMap<Long, TransientEventData> nodeIDVSLatestBTSummaryData = new ConcurrentHashMap<>();

    /**
     * Node id to the discovery session that runs on it, one map for BT discovery and one for live
     * mode. Only nodes whose transient session actually started are entered, and these maps decide
     * whether a node is already busy.
     */
    private static ConcurrentHashMap<Long, TransientDiscoverySession> nodeIDVSTransientBTDiscoverySession = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<Long, TransientDiscoverySession> nodeIDVSTransientLiveModeDiscoverySession = new ConcurrentHashMap<>();
    /**
     * Per-operation aggregators that collect agent replies for interception, live mode BT summary,
     * URL introspection, URL profiling and POJO introspection. Replies for an operation without an
     * aggregator here are dropped, so the start method must register the aggregator under the
     * returned id.
     */
    private static ConcurrentHashMap<String, UninstrumentedClassEntityHolder> opIDVSApplyInterceptorResponse = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, LiveModeBTSummaryResult> opIDVsBtSummaryResult = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, TransientOperationURLIntrospectionDataHolder> opIDVSurlIntrospectionDataHolder = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, TransientOperationURLIntrospectionProfileDataHolder> opIDVSurlIntrospectionProfileDataHolder = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, TransientOperationPOJOIntrospectionDataHolder> opIDVsPojoIntrospectionDataHolder = new ConcurrentHashMap<>();

    /**
     * Uninstrumented traffic call graphs are kept per session id, not per operation, because those
     * events are accepted without an operation check and accumulate for the whole session.
     */
    private static ConcurrentHashMap<String, UninstrumentedStackTraceEntityHolder> sessionIDvsUCDCallGraphs = new ConcurrentHashMap<>();
    /**
     * Session ids created through the Mds-annotated service; getBTDiscoveryService routes by
     * membership here, so an id must stay in this set until its owning service has closed the
     * session.
     */
    private static ConcurrentHashSet<String> mdsSessions = new ConcurrentHashSet<>();
    /**
     * Operation id to application id, used by canCurrentUserViewSensitiveDataForOp. Unlike the
     * maps above it is an instance field; the class is bound as a Guice singleton. expireData
     * prunes it like the other caches, so access checks fail once an operation is no longer
     * current.
     */
    private ConcurrentHashMap<String, Long> opIDVsAppID = new ConcurrentHashMap<>();

    @Inject
    public BTDiscoveryManagerImpl(RequestContextSessionService requestContextService, MdsMappingRowManager mdsMappingRowManager)
    {
        super(requestContextService, mdsMappingRowManager);
    }

    /**
     * Starts an operation on one node's transient session and, when the returned id is non-empty
     * and the node resolves to a positive application id, records that id for later permission
     * checks. A node id of zero or less, or an application id below one, leaves no mapping, so
     * results for that operation are then refused by the access check.
     */
    private String startOperationInternal(TransientSession session, String operation, ITransientOperationParameters[] nvp) throws ServerException {
        String opId =  getTransientEventManager().startOperation(session, operation, nvp);
        if(!StringUtils.isEmpty(opId)) {
            long nodeId = session.getNodeId();
            if(nodeId > 0) {
                long appId = this.btDiscoveryBeanLoader.getApplicationComponentManager().getApplicationIdForNode(nodeId);
                if(appId > 0) { opIDVsAppID.put(opId, appId); }
            }
        }
        return opId;
    }

    /**
     * Returns false for a blank id, an id with no recorded application or an application id below
     * one; otherwise asks the permission manager without throwing. The result getters return null
     * when this is false, so an expired or unknown operation looks the same as denied access.
     */
    private boolean canCurrentUserViewSensitiveDataForOp(String opId) throws ServerException {
        if(StringUtils.isBlank(opId)) {
            return false;
        }
        Long appId = opIDVsAppID.get(opId);
        if(appId != null && appId >= 1){
            return validateAccessToViewSensitiveData(appId, false);
        }
        return false;
    }

    /**
     * With throwExceptionOnDenied true the permission manager is asked to throw on denial, which
     * is how the session start methods reject a caller; with false the boolean result is used for
     * silent checks.
     */
    private boolean validateAccessToViewSensitiveData(long appId, boolean throwExceptionOnDenied) throws ServerException {
        return this.btDiscoveryBeanLoader
                .getPermissionManager().checkPermission(new EntityDefinition(EntityType.APPLICATION, appId), PermissionAction.VIEW_SENSITIVE_DATA, throwExceptionOnDenied);
    }

    /**
     * Operation ids generated locally as UUIDs never pass through startOperationInternal's return
     * value, so this maps them to the session's application directly; empty ids and application
     * ids below one are ignored.
     */
    private void loadSyntheticOpIds(String opId, long appId) {
        if(StringUtils.isEmpty(opId) || appId < 1){
            return;
        }else{
            opIDVsAppID.put(opId, appId);
        }
    }

    /**
     * Order matters: the permission check and the busy-node check run before anything is created,
     * then the session is created, per-node transient sessions are opened, and only then is the
     * discovery config built and sent. An empty node array fails in createNewSession when it reads
     * the first node.
     */
    @Override
    public TransientDiscoverySession startDiscoverySession(long applicationId, long[] applicationComponentNodeIds) throws ServerException
    {
        //will do nothing if permitted
        validateAccessToViewSensitiveData(applicationId, true);
        checkForActiveBTDiscoverySessionOnNodes(applicationComponentNodeIds);
        TransientDiscoverySession session = createNewSession(applicationId, applicationComponentNodeIds, TransientOperationConstants.SESSION_TYPE.BT_DISCOVERY);
        Map<Long, TransientSession> nodeIDVSTransientSession = startBTDiscoverySessionOnNode(session);
        session.setNodeIdVSTransientSession(nodeIDVSTransientSession);
        // The config is generated for the first requested node and the session's component id, and
        // the same config is then sent to every node of the session.
        TransientBTDiscoveryConfig discoveryConfig = generateDiscoveryConfig(session.getSessionId(), applicationComponentNodeIds[0], session.getApplicationComponentIdForConfig());
        discoveryConfig.setTransientBTSessionId(session.getSessionId());
        sendDiscoveryConfigOperationToNodes(discoveryConfig, session, TransientOperationConstants.OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS);
        return session;
    }

    private boolean canSendBTDiscoveryConfigToNode(long nodeId, TransientDiscoverySession session) throws ServerException
    {
        ApplicationComponentNode node = btDiscoveryBeanLoader.getApplicationComponentManager().getApplicationComponentNodeById(nodeId);
        String agentVersion = node.getAppAgent().getAgentVersion();
        AgentType agentType = node.getAppAgent().getType();

        if (AgentType.DOT_NET_APP_AGENT == agentType)
        {
            AgentVersion currentVersion = new AgentVersion(agentVersion);
            AgentVersion targetVersion = new AgentVersion(4, 3, 0, 0);
            boolean canSend = currentVersion.compareTo(targetVersion) >= 0;
            if (false == canSend)
            {
                session.setCanBtDiscoveryConfigBeSentToNodes(false);
                logger.warning("No transient BT discovery config will be sent to agent {type: " + agentType + ", version: " + agentVersion + ", nodeId: " + nodeId);
                return false;
            }
        }
        return true;
    }
    /**
     * A node counts as busy only if its mapped session is still active; isSessionActive also
     * closes a stale session it finds, so a leftover mapping from an expired session does not
     * block a new start.
     */
    private void checkForActiveBTDiscoverySessionOnNodes(long[] applicationComponentNodeIds) throws ServerException
    {
        for (long applicationComponentNodeId : applicationComponentNodeIds)
        {
            TransientDiscoverySession session = nodeIDVSTransientBTDiscoverySession.get(applicationComponentNodeId);
            if (null != session && isSessionActive(session.getSessionId()))
            {
                throw new TransientSessionException("A session already exists for node [" + applicationComponentNodeId + "]. Will not start a transient BT discovery session.");
            }
        }
    }

    /**
     * The Mds choice is made per application and account here and then remembered through
     * mdsSessions, because later calls only have the session id to route by.
     */
    private TransientDiscoverySession createNewSession(long applicationId, long[] applicationComponentNodeIds, TransientOperationConstants.SESSION_TYPE sessionType) throws ServerException
    {
        TransientDiscoverySession session;
        if (this.isMdsConfigEnabled(applicationId))
        {
            session = mdsBTDiscoveryService.createNewSession(applicationId, applicationComponentNodeIds, sessionType);
            mdsSessions.add(session.getSessionId());
        }
        else
            session = nonMdsBTDiscoveryService.createNewSession(applicationId, applicationComponentNodeIds, sessionType);

        // Only the first node's agent decides whether discovery config may be sent to the whole
        // session.
        boolean canDiscoveryConfigBeSentToNode =  canSendBTDiscoveryConfigToNode(applicationComponentNodeIds[0], session);
        session.setCanBtDiscoveryConfigBeSentToNodes(canDiscoveryConfigBeSentToNode);
        return session;
    }
    /**
     * A node whose startSession returns null is left out of both the returned map and
     * nodeIDVSTransientBTDiscoverySession, so later sends and closes skip it.
     */
    private Map<Long, TransientSession> startBTDiscoverySessionOnNode(TransientDiscoverySession session) throws ServerException
    {
        long[] applicationComponentIDs = session.getApplicationComponentNodeIds();
        Map<Long, TransientSession> nodeIDVSTransientSession = new HashMap<>();
        for (long nodeId : applicationComponentIDs)
        {
            TransientSession sessionOnNode = getTransientEventManager().startSession(nodeId, TransientOperationConstants.SESSION_TYPE.BT_DISCOVERY.name());
            if (null != sessionOnNode)
            {
                nodeIDVSTransientSession.put(nodeId, sessionOnNode);
                nodeIDVSTransientBTDiscoverySession.put(nodeId, session);
            }
        }
        return nodeIDVSTransientSession;
    }

    /**
     * Routed through the service that owns the session id, since the session was just created and
     * its id may already be in mdsSessions.
     */
    private TransientBTDiscoveryConfig generateDiscoveryConfig(String sessionId, long nodeId, long virtualTierId) throws ServerException
    {
        return getBTDiscoveryService(sessionId)
                .generateDiscoveryConfig(nodeId, virtualTierId);
    }

    /**
     * Files one agent event into the cache for its operation type. Snapshot data is capped at
     * maxSnapshots per operation and discovered BTs at maxTransientBTs across all nodes; URL data
     * is appended without a cap; the other types are handed to aggregators or replace the stored
     * result.
     */
    @Override
    public void processTransientEventDataFromAgent(TransientEventData ted, int maxSnapshots, int maxTransientBTs)
    {
        // By Java precedence this reads: drop the event if the session is inactive, or if its
        // operation is neither discovered transactions nor uninstrumented traffic and its
        // operation id is not the session's current one. Those two types are accepted for any
        // active session whatever their operation id. isSessionActive may close the session as a
        // side effect.
        if (!isSessionActive(ted.getTransientBTSessionId())
                || !ted.getOperation().equals(TransientOperationConstants.OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS.name())
                && !ted.getOperation().equals(TransientOperationConstants.OPERATIONS.OPERATION_GET_UNINSTRUMENTED_TRAFFIC.name())
                && !isOperationActive(ted.getTransientBTSessionOperationId(), ted.getTransientBTSessionId()))
        {
            repetitiveMessageLogger.throttleWithoutArgumentLogWarn(ID_000592, "Failed to Process Transient Event, Session not active or operation not active");
            return;
        }
        
            // opID is taken from the event itself, so the later checks comparing it with the
            // event's operation id reduce to a null check.
            String opID = ted.getTransientBTSessionOperationId();
            // The list is created under the write lock so two events for the same new operation do
            // not each install their own list and lose one.
            if (TransientOperationConstants.OPERATIONS.OPERATION_GET_TRANSACTION_SNAPSHOT_DATA.name().equals(ted.getOperation()))
            {
                try
                {
                    snapshotDataLock.writeLock().lock();
                    List<TransientBTSnapshot> snapshotList = opIDVSBTSnapshotDataList.get(opID);
                    if (null == snapshotList)
                    {
                        snapshotList = new ArrayList<TransientBTSnapshot>();
                        opIDVSBTSnapshotDataList.put(opID, snapshotList);
                    }
                    if (snapshotList.size() < maxSnapshots)
                    {
                        ITransientOperationResult[] result = ted.getData();
                        if (null != result)
                        {
                            // Adds only what fits under the cap: with maxSnapshots 10, 7 stored
                            // and 5 arriving, min(5, 3) is 3, so the first three are kept and the
                            // rest discarded.
                            int max = Math.min(result.length, maxSnapshots - snapshotList.size());
                            for (int i = 0; i < max; i++)
                            {
                                snapshotList.add((TransientBTSnapshot) result[i]);
                            }
                        }
                    }
                } finally
                {
                    snapshotDataLock.writeLock().unlock();
                }
            }
            else if (TransientOperationConstants.OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS.name().equals(ted.getOperation()))
            {
                synchronized (nodeIDVSLatestBTSummaryData)
                {
                    // Counts the BTs already held for all other nodes; this node's previous entry
                    // is excluded because the incoming event will replace it.
                    int currentSize = 0;
                    for (Entry<Long, TransientEventData> entry : nodeIDVSLatestBTSummaryData.entrySet())
                    {
                        TransientEventData transientEventData = entry.getValue();
                        if (null != transientEventData && transientEventData.getNodeId() != ted.getNodeId())
                        {
                            ITransientOperationResult[] result = transientEventData.getData();
                            if (null != result && result.length > 0)
                            {
                                TransientBTDiscoveryResult btDiscoveryResult = (TransientBTDiscoveryResult) result[0];
                                TransientBTInfo[] btInfos = btDiscoveryResult.getTransientBTInfos();
                                if (btInfos != null)
                                {
                                    currentSize += btInfos.length;
                                }
                            }
                        }
                    }

                    int newSize = 0;
                    ITransientOperationResult[] result = ted.getData();
                    if (null != result && result.length > 0)
                    {
                        TransientBTDiscoveryResult btDiscoveryResult = (TransientBTDiscoveryResult) result[0];
                        TransientBTInfo[] btInfos = btDiscoveryResult.getTransientBTInfos();
                        if (btInfos != null)
                        {
                            newSize = btInfos.length;
                        }

                        // With maxTransientBTs 100, 90 BTs on other nodes and 25 arriving, max is
                        // min(25, 10) = 10 and only the first ten are kept. A null BT array gives
                        // newSize 0 and is replaced by an empty array. The truncated array is
                        // written back into the event's own result before the event is stored.
                        if (currentSize < maxTransientBTs)
                        {
                            int max = Math.min(newSize, maxTransientBTs - currentSize);
                            TransientBTInfo[] truncatedList = new TransientBTInfo[max];
                            for (int i = 0; i < max; i++)
                            {
                                truncatedList[i] = btInfos[i];
                            }
                            btDiscoveryResult.setTransientBTInfos(truncatedList);
                            nodeIDVSLatestBTSummaryData.put(ted.getNodeId(), ted);
                        } else
                        {
                            // When the other nodes already fill the limit, the event is not
                            // stored, so this node keeps whatever earlier summary it had.
                            repetitiveMessageLogger.throttleWithoutArgumentLogWarn(ID_000592, "Failed to Register Transient BT, Maximum limit for transient BTs reached. Current Size: " + currentSize);
                        }
                    }
                }
            }
            else if (OPERATIONS.OPERATION_GET_URLS.name().equals(ted.getOperation()))
            {
                // URL data has no size limit; every item of every accepted event is appended to
                // the operation's list.
                try
                {
                    urlDataLock.writeLock().lock();
                    List<TransientBTURLDataItem> urlDataList = opIDVSURLDataList.get(ted.getTransientBTSessionOperationId());
                    if (null == urlDataList)
                    {
                        urlDataList = new ArrayList<>();
                        opIDVSURLDataList.put(opID, urlDataList);
                    }
                    ITransientOperationResult[] result = ted.getData();
                    if (null != result)
                    {
                        for (int i = 0; i < result.length; i++)
                        {
                            urlDataList.add((TransientBTURLDataItem) result[i]);
                        }
                    }
                } finally
                {
                    urlDataLock.writeLock().unlock();
                }
            }
            else if (OPERATIONS.OPERATION_GET_CLASS_INFO.name().equals(ted.getOperation()))
            {
                if (null != opID && opID.equals(ted.getTransientBTSessionOperationId()))
                {
                    ITransientOperationResult[] result = ted.getData();
                    if (null != result && result.length > 0)
                    {
                        ClassBrowseOperationResult classBrowseOperationResult = (ClassBrowseOperationResult) result[0];
                        opIDVSClassBrowseResult.put(opID, classBrowseOperationResult);
                    }
                }
            }
            else if (OPERATIONS.OPERATION_GET_METHODS_INFO.name().equals(ted.getOperation()))
            {
                if (null != opID && opID.equals(ted.getTransientBTSessionOperationId()))
                {
                    ITransientOperationResult[] result = ted.getData();
                    if (null != result && result.length > 0)
                    {
                        MethodBrowseOperationResult methodBrowseOperationResult = (MethodBrowseOperationResult) result[0];
                        opIDVSMethodBrowseResult.put(opID, methodBrowseOperationResult);
                    }
                }
            }
            else if (OPERATIONS.OPERATION_GET_UNINSTRUMENTED_TRAFFIC.name().equals(ted.getOperation()))
            {
                ITransientOperationResult[] data = ted.getData();
                if (null != data && data.length > 0)
                {
                    // Double-checked creation: a fast unsynchronized get, then a check-and-put
                    // under the map's monitor so concurrent first events for a session share one
                    // holder instead of one overwriting the other.
                    UninstrumentedStackTraceEntityHolder holder = sessionIDvsUCDCallGraphs.get(ted.getTransientBTSessionId());
                    if (holder == null)
                    {
                        synchronized (sessionIDvsUCDCallGraphs)
                        {
                            if (!sessionIDvsUCDCallGraphs.containsKey(ted.getTransientBTSessionId()))
                            {
                                holder = new UninstrumentedStackTraceEntityHolder();
                                sessionIDvsUCDCallGraphs.put(ted.getTransientBTSessionId(), holder);
                            }
                            else
                            {
                                holder = sessionIDvsUCDCallGraphs.get(ted.getTransientBTSessionId());
                            }
                        }
                    }
                    // Only the first result of the event is used; the event timestamp is passed
                    // along with it.
                    UninstrumentedTrafficDiscoveryResult uninstrumentedTrafficDiscoveryResult = (UninstrumentedTrafficDiscoveryResult) data[0];
                    holder.processResponse(uninstrumentedTrafficDiscoveryResult, ted.getTimestamp());
                }
            }
            else if (OPERATIONS.UNINSTRUMENTED_INTERCEPTOR_OPERATION.name().equals(ted.getOperation()))
            {
                if (null != opID && opID.equals(ted.getTransientBTSessionOperationId()))
                {
                    ITransientOperationResult[] result = ted.getData();
                    if (null != result && result.length > 0)
                    {
                        // Interception replies are only kept if startMethodInterception registered
                        // a holder for this id; a reply for a stopped or unknown operation is
                        // dropped.
                        UninstrumentedClassEntityHolder entityHolder = opIDVSApplyInterceptorResponse.get(opID);
                        if (entityHolder != null)
                        {
                            entityHolder.processResponse((ExplorationInterceptorResponse)result[0]);
                        }
                    }
                }
            }
            else if (OPERATIONS.OPERATION_POJO_INTROSPECTION.name().equals(ted.getOperation()))
            {
                if (null != opID && opID.equals(ted.getTransientBTSessionOperationId()))
                {
                    ITransientOperationResult[] result = ted.getData();
                    if (null != result && result.length > 0)
                    {
                        TransientOperationPOJOIntrospectionDataHolder entityHolder = opIDVsPojoIntrospectionDataHolder.get(opID);
                        if (entityHolder != null)
                        {
                            entityHolder.processResponse((ExplorationInterceptorResponse)result[0]);
                        }
                    }
                }
            }
            else if (OPERATIONS.OPERATION_LIVEMODE_BT_OVERVIEW.name().equals(ted.getOperation()))
            {
                // The live mode BT summary replaces any earlier one for the operation; it is not
                // removed on read, unlike the class and method browse results.
                if (null != opID)
                {
                    ITransientOperationResult[] result = ted.getData();
                    if (null != result && result.length > 0)
                    {
                        opIDVsBtSummaryResult.put(opID, (LiveModeBTSummaryResult)result[0]);
                    }
                }
            }
            else if (OPERATIONS.OPERATION_URL_INTROSPECTION.name().equals(ted.getOperation()))
            {
                if (null != opID)
                {
                    ITransientOperationResult[] result = ted.getData();
                    if (null != result && result.length > 0)
                    {
                        TransientOperationURLIntrospectionDataHolder entityHolder = opIDVSurlIntrospectionDataHolder.get(opID);
                        if (entityHolder != null)
                        {
                            entityHolder.processResponse((TransientOperationURLIntrospectionDataItem)result[0]);
                        }
                    }
                }
            }
            else if (OPERATIONS.OPERATION_URL_INTROSPECTION_PROFILING.name().equals(ted.getOperation()))
            {
                if (null != opID)
                {
                    ITransientOperationResult[] result = ted.getData();
                    if (null != result && result.length > 0)
                    {
                        TransientOperationURLIntrospectionProfileDataHolder entityHolder = opIDVSurlIntrospectionProfileDataHolder.get(opID);
                        if (entityHolder != null)
                        {
                            entityHolder.processResponse((TransientOperationServletPayLoadProfileData)result[0]);
                        }
                    }
                }
            }
        }

    /**
     * Replaces the session's current operation with a new UUID, clears the old operation's caches,
     * and sends the snapshot config to every node. A missing session throws before any state
     * changes.
     */
    @Override
    public String startTransientBTSnapshotDataCapture(String sessionID, String btName, String entryPointType, int maxCapturePerMin) throws ServerException
    {
        final TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        String newOperationID = UUID.randomUUID().toString();
        // put returns the previous current operation, which is cleared immediately so its snapshot
        // or URL data cannot be read under the new id.
        String oldOpID = sessionIDVSOperationID.put(sessionID, newOperationID);
        clearCachesForOperation(oldOpID);
        loadSyntheticOpIds(newOperationID, session.getApplicationId());
        TransientBTSnapshotConfig config = new TransientBTSnapshotConfig(sessionID, newOperationID, btName, entryPointType, maxCapturePerMin);
        sendSnapshotDataCaptureOperationToNodes(config, session, TransientOperationConstants.OPERATIONS.OPERATION_GET_TRANSACTION_SNAPSHOT_DATA);
        session.setLastUpdatedTime(ClockUtils.getCurrentTime());
        return newOperationID;
    }

    /**
     * Every node of the session gets the same config, which carries the locally generated
     * operation id; the ids returned by the event manager are not kept as the current operation.
     */
    private void sendSnapshotDataCaptureOperationToNodes(TransientBTSnapshotConfig snapshotConfig, TransientDiscoverySession transientDiscoverySession,
            OPERATIONS operation) throws ServerException
    {
        Collection<TransientSession> sessions = transientDiscoverySession.getNodeIdVSTransientSession().values();
        for (TransientSession sessionOnNode : sessions)
        {
            startOperationInternal(sessionOnNode, operation.name(), new ITransientOperationParameters[] { snapshotConfig });
        }
    }

    /**
     * Same replace-clear-send sequence as snapshot capture, with a URL config that carries the
     * session id and the new operation id.
     */
    @Override
    public String startURLCapture(String sessionID) throws ServerException
    {
        final TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        String newOperationID = UUID.randomUUID().toString();
        String oldOpID = sessionIDVSOperationID.put(sessionID, newOperationID);
        clearCachesForOperation(oldOpID);
        loadSyntheticOpIds(newOperationID, session.getApplicationId());
        TransientBTURLConfig config = new TransientBTURLConfig();
        config.setTransientSessionId(sessionID);
        config.setTransientSessionOpId(newOperationID);
        sendURLCaptureOperationToNodes(session, OPERATIONS.OPERATION_GET_URLS, config);
        session.setLastUpdatedTime(ClockUtils.getCurrentTime());
        return newOperationID;
    }

    /**
     * Returns without doing anything unless operationID is the session's current operation;
     * otherwise it drops the mapping and cached URLs first and then tells every node to stop.
     */
    @Override
    public void stopURLCapture(String sessionID, String operationID) throws ServerException
    {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        if (operationID == null || !operationID.equals(sessionIDVSOperationID.get(sessionID)))
            return;
        sessionIDVSOperationID.remove(session.getSessionId());
        clearCachesForOperation(operationID);
        StopTransientURLCaptureConfig config = new StopTransientURLCaptureConfig(sessionID, operationID);
        sendTransientOperationToNodes(session, OPERATIONS.OPERATION_STOP_URLS_CAPTURE, (ITransientOperationParameters) config);
    }

    /**
     * Sends one parameter to every node of the session and discards the operation ids the nodes
     * return.
     */
    private void sendTransientOperationToNodes(TransientDiscoverySession transientDiscoverySession, OPERATIONS operation, ITransientOperationParameters config)
            throws ServerException
    {
        Collection<TransientSession> sessions = transientDiscoverySession.getNodeIdVSTransientSession().values();
        for (TransientSession sessionOnNode : sessions)
        {
            startOperationInternal(sessionOnNode, operation.name(), new ITransientOperationParameters[] { config });
        }
    }

    /**
     * Pages through captured URLs: items from pageBeginIndex up to pageBeginIndex + pageSize, with
     * the total count set on the result. Returns null when access is denied, no list exists or the
     * start index is past the end. A negative pageSize makes len smaller than pageBeginIndex and
     * the array allocation throws.
     */
    @Override
    public TransientBTURLData getCapturedURLs(String operationID, int pageBeginIndex, int pageSize) throws ServerException
    {
        if(!canCurrentUserViewSensitiveDataForOp(operationID)){
            return null;
        }

        // The list reference is read before the lock is taken; the lock only guards its contents
        // against concurrent appends.
        List<TransientBTURLDataItem> urlData = opIDVSURLDataList.get(operationID);
        if (urlData != null)
        {
            try
            {
                urlDataLock.readLock().lock();
                if (pageBeginIndex < urlData.size())
                {
                    // With 25 stored items, pageBeginIndex 20 and pageSize 10, len is min(30, 25)
                    // = 25, so 5 items are returned and size is 25.
                    int len = Math.min(pageBeginIndex + pageSize, urlData.size());
                    TransientBTURLData result = new TransientBTURLData();
                    TransientBTURLDataItem urlDataItems[] = new TransientBTURLDataItem[len - pageBeginIndex];
                    for (int i = pageBeginIndex; i < len; i++)
                    {
                        urlDataItems[i - pageBeginIndex] = urlData.get(i);
                    }
                    result.setUrlDataItems(urlDataItems);
                    result.setSize(urlData.size());
                    return result;
                }
            } finally
            {
                urlDataLock.readLock().unlock();
            }
        }
        return null;
    }

    private void sendURLCaptureOperationToNodes(TransientDiscoverySession transientDiscoverySession, OPERATIONS operation, TransientBTURLConfig config)
            throws ServerException
    {
        Collection<TransientSession> sessions = transientDiscoverySession.getNodeIdVSTransientSession().values();
        for (TransientSession sessionOnNode : sessions)
        {
            startOperationInternal(sessionOnNode, operation.name(), new ITransientOperationParameters[] { config });
        }
    }

    /**
     * The caller's config object is filled in with the session and new operation id, then sent to
     * the first node of the session only.
     */
    @Override
    public String startMethodBrowseOperation(String sessionID, ClassMethodBrowserConfig config) throws ServerException
    {
        final TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        String newOperationID = UUID.randomUUID().toString();
        String oldOpID = sessionIDVSOperationID.put(sessionID, newOperationID);
        clearCachesForOperation(oldOpID);
        loadSyntheticOpIds(newOperationID, session.getApplicationId());
        config.setTransientSessionId(sessionID);
        config.setTransientSessionOpId(newOperationID);
        sendMethodsInfoOperationToNodes(session, OPERATIONS.OPERATION_GET_METHODS_INFO, config);
        session.setLastUpdatedTime(ClockUtils.getCurrentTime());
        return newOperationID;
    }

    @Override
    public MethodBrowseOperationResult getMethodsInfo(String operationID) throws ServerException
    {
        if(!canCurrentUserViewSensitiveDataForOp(operationID)){
            return null;
        }

        // remove makes the result one-shot: a second call returns null until the agent sends
        // another reply for this operation.
        MethodBrowseOperationResult result = opIDVSMethodBrowseResult.remove(operationID);
        return result;
    }

    private void sendMethodsInfoOperationToNodes(TransientDiscoverySession transientDiscoverySession, OPERATIONS operation, ClassMethodBrowserConfig config)
            throws ServerException
    {
        sendOperationWithParameterToNodes(transientDiscoverySession, operation, config);
    }

    @Override
    public String startClassBrowseOperation(String sessionID, ClassMethodBrowserConfig config) throws ServerException
    {
        final TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        String newOperationID = UUID.randomUUID().toString();
        String oldOpID = sessionIDVSOperationID.put(sessionID, newOperationID);
        clearCachesForOperation(oldOpID);
        loadSyntheticOpIds(newOperationID, session.getApplicationId());
        config.setTransientSessionId(sessionID);
        config.setTransientSessionOpId(newOperationID);
        sendClassesInfoOperationToNodes(session, OPERATIONS.OPERATION_GET_CLASS_INFO, config);
        session.setLastUpdatedTime(ClockUtils.getCurrentTime());
        return newOperationID;
    }

    @Override
    public ClassBrowseOperationResult getClassesInfo(String operationID) throws ServerException
    {
        if(!canCurrentUserViewSensitiveDataForOp(operationID)){
            return null;
        }

        ClassBrowseOperationResult result = opIDVSClassBrowseResult.remove(operationID);
        return result;
    }

    private void sendClassesInfoOperationToNodes(TransientDiscoverySession transientDiscoverySession, OPERATIONS operation, ClassMethodBrowserConfig config)
            throws ServerException
    {
        sendOperationWithParameterToNodes(transientDiscoverySession, operation, config);
    }

    /**
     * Class, method, interception and payload operations go to the first node in the session only,
     * and the id returned by that node becomes the operation id for the start methods that use it.
     */
    private String sendOperationWithParameterToNodes(TransientDiscoverySession transientDiscoverySession, OPERATIONS operation, ITransientOperationParameters config)
            throws ServerException
    {
        long nodeIdForClassMethodOperations = transientDiscoverySession.getFirstNodeInSession();
        TransientSession sessionOnNode = transientDiscoverySession.getNodeIdVSTransientSession().get(nodeIdForClassMethodOperations);
        return startOperationInternal(sessionOnNode, operation.name(), new ITransientOperationParameters[] { config });
    }

    /**
     * Delegates entirely to the service that owns the session; nothing is sent to nodes here.
     */
    @Override
    public BTDiscoveryApplyConfigResult applyConfig(String sessionId, long[] componentIdsToApply, AgentType agentType) throws ServerException
    {
        return getBTDiscoveryService(sessionId).applyConfig(sessionId, componentIdsToApply, agentType);
    }

    /**
     * The report is only assembled when FINEST logging is enabled, so expireData pays nothing for
     * it otherwise.
     */
    private void logCacheSizes(){
        if(logger.isLoggable(Level.FINEST)){
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            sb.append("======================================= Cache sizes ========================================").append("\n");
            sb.append(getCacheSizesString());
            sb.append("nodeIdVSLatestBTSummary = ").append(nodeIDVSLatestBTSummaryData.size()).append("\n");
            sb.append("============================================================================================").append("\n");

            logger.log(Level.FINEST, sb.toString());
        }
    }

    /**
     * The owning service updates the session's rules and returns a new discovery config, which is
     * pushed to the nodes; the config is only sent if the session's agents passed the version
     * check.
     */
    @Override
    public TransientDiscoverySession createRuleInSession(Config.RuleScopeSummaryMapping ruleScopeSummaryMapping, String sessionGuid) throws ServerException {
        final TransientDiscoverySession session = getTransientDiscoverySession(sessionGuid);
        TransientBTDiscoveryConfig discoveryConfig = getBTDiscoveryService(sessionGuid).createRuleInSession(ruleScopeSummaryMapping, sessionGuid);
        sendDiscoveryConfigOperationToNodes(discoveryConfig, session, OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS);
        return session;
    }

    @Override
    public TransientDiscoverySession updateRuleInSession(Config.RuleScopeSummaryMapping ruleScopeSummaryMapping, String sessionGuid) throws ServerException {
        final TransientDiscoverySession session = getTransientDiscoverySession(sessionGuid);
        TransientBTDiscoveryConfig discoveryConfig = getBTDiscoveryService(sessionGuid).updateRuleInSession(ruleScopeSummaryMapping, sessionGuid);
        sendDiscoveryConfigOperationToNodes(discoveryConfig, session, OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS);
        return session;
    }

    @Override
    public TransientDiscoverySession deleteRulesInSession(String[] ruleIds, String sessionGuid) throws ServerException {
        final TransientDiscoverySession session = getTransientDiscoverySession(sessionGuid);
        TransientBTDiscoveryConfig discoveryConfig = getBTDiscoveryService(sessionGuid).deleteRulesInSession(ruleIds, sessionGuid);
        sendDiscoveryConfigOperationToNodes(discoveryConfig, session, OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS);
        return session;
    }

    /**
     * Unlike create, update and delete, applying a rule sends nothing to the nodes.
     */
    @Override
    public TransientDiscoverySession applyRuleInSession(String ruleId, String sessionGuid) throws ServerException {
        return getBTDiscoveryService(sessionGuid).applyRuleInSession(ruleId, sessionGuid);
    }

    /**
     * Rule lookups go to the Mds-annotated service regardless of which service owns any session.
     */
    @Override
    public Config.Rule getRuleById(String ruleId, String accountId) throws ServerException {
        return mdsBTDiscoveryService.getRuleById(ruleId, accountId);
    }

    /**
     * Returns all rules
     *
     * @return Rules
     * @throws ServerException
     */
    @Override
    public Config.RuleScopeSummaryMappingArr getAllRules(String sessionId) throws ServerException {
        return mdsBTDiscoveryService.getAllRules(sessionId);
    }

    /**
     * The flag is read per node, but it is a property of the whole session, so either every node
     * gets the config or none does.
     */
    private void sendDiscoveryConfigOperationToNodes(TransientBTDiscoveryConfig discoveryConfig, TransientDiscoverySession session, OPERATIONS operation)
            throws ServerException
    {
        for (TransientSession transientSession : session.getNodeIdVSTransientSession().values())
        {
            if (session.isCanBtDiscoveryConfigBeSentToNodes())
            {
                startOperationInternal(transientSession, operation.name(), new ITransientOperationParameters[] { discoveryConfig });
            }
        }
    }

    /**
     * Merges the latest summary of every node in the session into one list keyed by BT name and
     * type. Returns null when the caller may not view sensitive data or when no node has reported
     * data; a node without data only logs a throttled warning.
     */
    @Override
    public TransientBTDiscoveryResult getTransientBTSummaryData(String sessionID) throws ServerException
    {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        if(!validateAccessToViewSensitiveData(session.getApplicationId(), false)){
            repetitiveMessageLogger.throttleWithoutArgumentLogWarn(ID_000592, "Failed to Retrieve Transient BT, Permission check failed while retrieving transient BT Summary data");
            return null;
        }

        boolean dataExistsFromAtleastOneNode = false;
        Map<TransientBTKey, TransientBTInfo> result = new HashMap<>();
        TransientBTSummary summaryHistogram = new TransientBTSummary();
        for (Long nodeId : session.getNodeIdVSTransientSession().keySet())
        {
            TransientEventData ted = nodeIDVSLatestBTSummaryData.get(nodeId);
            if (null != ted)
            {
                ITransientOperationResult[] data = ted.getData();
                if (null != data && data.length > 0)
                {
                    dataExistsFromAtleastOneNode = true;
                    TransientBTDiscoveryResult summaryData = (TransientBTDiscoveryResult) data[0];
                    TransientBTInfo[] transientBTInfos = summaryData.getTransientBTInfos();
                    if (null != transientBTInfos)
                    {
                        for (TransientBTInfo transientBTInfo : transientBTInfos)
                        {
                            TransientBTKey key = new TransientBTKey(transientBTInfo.getName(), transientBTInfo.getType());
                            TransientBTInfo existing = result.get(key);
                            if (null == existing)
                            {
                                // A copy, so merging other nodes' load below leaves the cached node data unchanged.
                                result.put(key, SerializationUtils.clone(transientBTInfo));
                                // counted once per distinct BT across all nodes
                                summaryHistogram.increment(transientBTInfo.getType());
                            } else
                            {
                                // For a BT seen on several nodes, load is summed and the earliest
                                // discovery time kept: load 5 at 1000 on one node and load 3 at
                                // 800 on another give load 8 at 800.
                                existing.setLoad(existing.getLoad() + transientBTInfo.getLoad());
                                existing.setDiscoverTimestamp(Math.min(existing.getDiscoverTimestamp(), transientBTInfo.getDiscoverTimestamp()));
                            }
                        }
                    }
                }
            } else
            {
                repetitiveMessageLogger.throttleWithoutArgumentLogWarn(ID_000592, "Failed to Retrieve Transient BT, No transient event data found for node id: " + nodeId);
            }
        }
        // An empty merged map still yields a result if at least one node sent a non-empty data
        // array, so an empty BT list differs from the null returned when no data arrived.
        if (dataExistsFromAtleastOneNode)
        {
            TransientBTDiscoveryResult dto = new TransientBTDiscoveryResult();
            Collection<TransientBTInfo> transientBTInfos = result.values();
            dto.setTransientBTInfos(transientBTInfos.toArray(new TransientBTInfo[transientBTInfos.size()]));
            dto.setSummary(summaryHistogram.toDTO());
            return dto;
        }
        return null;
    }

    /**
     * For each node, the cached summary is dropped and a reset operation is sent to the nodes of
     * the session through sendResetBTSummaryOperationToNodes.
     */
    @Override
    public void resetTransientBTSummaryData(String sessionID) throws ServerException
    {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        for (Long nodeId : session.getNodeIdVSTransientSession().keySet())
        {
            nodeIDVSLatestBTSummaryData.remove(nodeId);
            sendResetBTSummaryOperationToNodes(session, OPERATIONS.OPERATION_RESET_TRANSIENT_BT_SUMMARY);
        }
    }

    /**
     * Clears the session's call graphs under the holder's monitor but keeps the holder, so later
     * uninstrumented traffic events keep using it.
     */
    @Override
    public void clearUCDData(String sessionID)
    {
        UninstrumentedStackTraceEntityHolder callGraphs = sessionIDvsUCDCallGraphs.get(sessionID);
        if(callGraphs != null) {
            synchronized (callGraphs) {
                callGraphs.clear();
            }
        }
    }

    /**
     * The reset operation carries no parameters.
     */
    private void sendResetBTSummaryOperationToNodes(TransientDiscoverySession transientDiscoverySession, OPERATIONS operation) throws ServerException
    {
        for (TransientSession sessionOnNode : transientDiscoverySession.getNodeIdVSTransientSession().values())
        {
            startOperationInternal(sessionOnNode, operation.name(), new ITransientOperationParameters[] {});
        }
    }

    /**
     * Returns a page of snapshots only for the session's current operation; a stale id, an empty
     * list or a start index past the end gives null. A null operationID is refused by the access
     * check before the equals call.
     */
    @Override
    public TransientBTSnapshotResult getTransientBTSnapshotData(String sessionID, String operationID, int pageBeginIndex, int pageSize)
            throws ServerException
    {
        if(!canCurrentUserViewSensitiveDataForOp(operationID)){
            return null;
        }

        List<TransientBTSnapshot> result = new ArrayList<>();
        try
        {
            snapshotDataLock.readLock().lock();
            // The current-operation check runs under the read lock, and the finally block releases
            // it on every return path.
            String opID = sessionIDVSOperationID.get(sessionID);
            if (null == opID || !operationID.equals(opID))
            {
                return null;
            }
            List<TransientBTSnapshot> snapshotList = opIDVSBTSnapshotDataList.get(opID);
            if (null != snapshotList && snapshotList.size() > 0)
            {
                if (pageBeginIndex < snapshotList.size())
                {
                    // With 12 snapshots, pageBeginIndex 10 and pageSize 5, len is min(15, 12) =
                    // 12, so 2 snapshots are returned and the result size is 2, the page size
                    // rather than the total.
                    int len = Math.min(pageBeginIndex + pageSize, snapshotList.size());
                    for (int i = pageBeginIndex; i < len; i++)
                    {
                        result.add(snapshotList.get(i));
                    }
                }
                if (result.isEmpty())
                {
                    return null;
                }
                TransientBTSnapshotResult transientBTSnapshotResult = new TransientBTSnapshotResult(result.size(), result.toArray(new TransientBTSnapshot[result.size()]));
                return transientBTSnapshotResult;
            }
        } finally
        {
            snapshotDataLock.readLock().unlock();
        }
        return null;
    }

    /**
     * Only the snapshot list is removed; the operation stays current, so new agent snapshots for
     * it start a fresh list.
     */
    @Override
    public void resetTransientBTSnapshotData(String operationID) throws ServerException
    {
        opIDVSBTSnapshotDataList.remove(operationID);
    }

    /**
     * Used when only a node is known; failures are logged and not rethrown, so the caller
     * continues even if the close fails.
     */
    @Override
    public void closeDiscoverySession(long nodeId)
    {
        TransientDiscoverySession session = nodeIDVSTransientBTDiscoverySession.get(nodeId);
        if (null != session)
        {
            try
            {
                closeDiscoverySession(session.getSessionId());
            } catch (Exception e)
            {
                logger.log(Level.WARNING, "Failed to close discovery session : " + session.getSessionId(), e);
            }
        }
    }

    /**
     * The owning service closes the session first, while its id is still in mdsSessions; the
     * internal cleanup then removes the id, so reversing the order would send the close to the
     * wrong service.
     */
    @Override
    public void closeDiscoverySession(String sessionGuid) throws ServerException
    {
        TransientDiscoverySession session = closeBTDiscoverySession(sessionGuid);
        closeBTDiscoverySessionInternal(session);
    }

    /**
     * Drops the session's call graphs, current operation and its caches, closes each node's
     * transient session and its node mappings, forgets the Mds membership, and finally closes a
     * linked live mode session. A null session, as returned for an unknown id, does nothing.
     */
    private void closeBTDiscoverySessionInternal(TransientDiscoverySession session) throws ServerException
    {
        if (null != session)
        {
            sessionIDvsUCDCallGraphs.remove(session.getSessionId());
            String operationID = sessionIDVSOperationID.remove(session.getSessionId());
            clearCachesForOperation(operationID);
            for (Entry<Long, TransientSession> entry : session.getNodeIdVSTransientSession().entrySet())
            {
                TransientSession transientSession = entry.getValue();
                Long nodeID = entry.getKey();
                getTransientEventManager().closeSession(transientSession.getSessionId(), nodeID);
                nodeIDVSLatestBTSummaryData.remove(nodeID);
                nodeIDVSTransientBTDiscoverySession.remove(nodeID);
            }

            if(mdsSessions.contains(session.getSessionId()))
                mdsSessions.remove(session.getSessionId());
        }

        // Closing the linked live mode session also removes both link entries, through
        // closeLiveModeDiscoverySessionInternal.
        if (null != session && btSessionIDVSliveSessionId.containsKey(session.getSessionId())) {
            final String liveSessionId = btSessionIDVSliveSessionId.get(session.getSessionId());
            closeLiveModeSession(liveSessionId);
        }
    }

    private TransientDiscoverySession closeBTDiscoverySession(String sessionGuid) throws ServerException
    {
        return getBTDiscoveryService(sessionGuid)
                .closeDiscoverySession(sessionGuid);
    }

    /**
     * Any id not recorded in mdsSessions, including null or unknown ids, is routed to the non-Mds
     * service.
     */
    public BTDiscoveryServiceInternal getBTDiscoveryService(String sessionId) {
        boolean mdsConfigEnabled;

        if(mdsSessions.contains(sessionId))
            mdsConfigEnabled = true;
        else
            mdsConfigEnabled = false;

        return (mdsConfigEnabled) ?mdsBTDiscoveryService :nonMdsBTDiscoveryService;
    }

    /**
     * The decision depends on both the application and the current request's account id.
     */
    private boolean isMdsConfigEnabled(long applicationId)
    {
        long accountId = this.accountEntityLoader.getCurrentAccountId();
        return this.btDiscoveryBeanLoader.isMdsEnabled(applicationId, accountId);
    }
    private ITransientEventManager getTransientEventManager()
    {
        return this.btDiscoveryBeanLoader.getTransientEventManager();
    }

    /**
     * A null id, as when a session had no current operation, is ignored; otherwise the id is
     * removed from every per-operation cache and from the application map, which also ends access
     * to its results.
     */
    private void clearCachesForOperation(String operationID)
    {
        if (null == operationID)
        {
            return;
        }
        opIDVSBTSnapshotDataList.remove(operationID);
        opIDVSURLDataList.remove(operationID);
        opIDVSMethodBrowseResult.remove(operationID);
        opIDVSClassBrowseResult.remove(operationID);
        opIDVSApplyInterceptorResponse.remove(operationID);
        opIDVSurlIntrospectionDataHolder.remove(operationID);
        opIDVSurlIntrospectionProfileDataHolder.remove(operationID);
        opIDVsBtSummaryResult.remove(operationID);
        opIDVsPojoIntrospectionDataHolder.remove(operationID);
        opIDVsAppID.remove(operationID);
    }

    /**
     * Closes every session idle longer than the timeout, then prunes each per-operation cache of
     * ids that are no longer any session's current operation. With a 600000 ms timeout, a session
     * last updated 700000 ms ago is closed; one updated 500000 ms ago is kept.
     */
    @Override
    public void expireData(long transientSessionTimeoutInMillis)
    {
        Collection<TransientDiscoverySession> sessions = getAllDiscoverySessions();
        long currentTime = ClockUtils.getCurrentTime();
        for (TransientDiscoverySession session : sessions)
        {
            if (currentTime - session.getLastUpdatedTime() > transientSessionTimeoutInMillis)
            {
                try
                {
                    // Any session type other than BT discovery is closed as a live mode session.
                    // The owning service is chosen from mdsSessions before the internal cleanup
                    // removes the id.
                    if (session.getSessionType().equals(TransientOperationConstants.SESSION_TYPE.BT_DISCOVERY.name())) {
                        if (mdsSessions.contains(session.getSessionId())) {
                            mdsBTDiscoveryService.closeDiscoverySession(session.getSessionId());
                        } else {
                            nonMdsBTDiscoveryService.closeDiscoverySession(session.getSessionId());
                        }
                        closeBTDiscoverySessionInternal(session);
                    } else {
                        if (mdsSessions.contains(session.getSessionId())) {
                            mdsBTDiscoveryService.closeLiveModeSession(session.getSessionId());
                        } else {
                            nonMdsBTDiscoveryService.closeLiveModeSession(session.getSessionId());
                        }
                        closeLiveModeDiscoverySessionInternal(session);
                    }
                    // The internal close methods already remove this mapping; the removal here is
                    // repeated for sessions that end up with it still present.
                    sessionIDVSOperationID.remove(session.getSessionId());
                } catch (ServerException e)
                {
                    logger.log(Level.WARNING, "Failed to close discovery session : " + session.getSessionId(), e);
                }
            }
        }
        // Runs after the closes so that operations of sessions closed above, now missing from
        // sessionIDVSOperationID, are pruned in the same pass.
        expireCache(opIDVSURLDataList);
        expireCache(opIDVSBTSnapshotDataList);
        expireCache(opIDVSClassBrowseResult);
        expireCache(opIDVSMethodBrowseResult);
        expireCache(opIDVSApplyInterceptorResponse);
        expireCache(opIDVSurlIntrospectionDataHolder);
        expireCache(opIDVSurlIntrospectionProfileDataHolder);
        expireCache(opIDVsBtSummaryResult);
        expireCache(opIDVsPojoIntrospectionDataHolder);
        expireCache(opIDVsAppID);
        logCacheSizes();
    }

    /**
     * A session counts as active if either service says so. When neither does but a session object
     * still exists, it is closed here, so this check also cleans up sessions the services consider
     * finished; a failure during that close is only logged.
     */
    private boolean isSessionActive(String sessionID)
    {
        boolean sessionActive = mdsBTDiscoveryService.isSessionActive(sessionID) || nonMdsBTDiscoveryService.isSessionActive(sessionID);
        try {
            if(!sessionActive) {
                if (null != getTransientDiscoverySession(sessionID, false))
                    closeDiscoverySession(sessionID);
            }
        } catch (Exception e) {
            repetitiveMessageLogger.throttleWithoutArgumentLogWarn("ID000442", "Failed to close discovery session : {0} ", sessionID);
        }

        return sessionActive;
    }

    /**
     * True only when the session has a current operation and it equals operationID; a null
     * operationID therefore gives false.
     */
    @Override
    public boolean isOperationActive(String operationID, String sessionID)
    {
        String opID = sessionIDVSOperationID.get(sessionID);
        return null != opID && opID.equals(operationID);
    }

    /**
     * Removes each key that is not currently the operation of any session. containsValue scans all
     * sessions for every key, and removing during iteration is allowed by ConcurrentHashMap's
     * weakly consistent iterator.
     */
    private void expireCache(ConcurrentHashMap cache)
    {
        Iterator itr = cache.keySet().iterator();
        while (itr.hasNext())
        {
            Object operationId = itr.next();
            if (!sessionIDVSOperationID.containsValue(operationId))
            {
                cache.remove(operationId);
            }
        }
    }

    /**
     * A new list, so callers such as expireData can close sessions while iterating without
     * touching the services' own collections.
     */
    private Collection<TransientDiscoverySession> getAllDiscoverySessions()
    {
        Collection<TransientDiscoverySession> retList = new ArrayList<>();
        retList.addAll(mdsBTDiscoveryService.getAllDiscoverySessions());
        retList.addAll(nonMdsBTDiscoveryService.getAllDiscoverySessions());
        return retList;
    }

    /**
     * These lookups choose the service by application, not by session id, since only the
     * application id is known.
     */
    @Override
    public TransientDiscoverySession getActiveTransactionDiscoverySessionForCurrentUser(long applicationId) throws ServerException {
        if(isMdsConfigEnabled(applicationId))
            return mdsBTDiscoveryService.getActiveTransactionDiscoverySessionForCurrentUser(applicationId);
        return nonMdsBTDiscoveryService.getActiveTransactionDiscoverySessionForCurrentUser(applicationId);
    }

    @Override
    public TransientDiscoverySession getActiveLiveModeDiscoverySessionForCurrentUser(long applicationId) throws ServerException {
        if(isMdsConfigEnabled(applicationId))
            return mdsBTDiscoveryService.getActiveLiveModeDiscoverySessionForCurrentUser(applicationId);
        return nonMdsBTDiscoveryService.getActiveLiveModeDiscoverySessionForCurrentUser(applicationId);
    }

    /**
     * Returns transient session for the given GUID.  Will throw an exception if not found.
     *
     */
    private TransientDiscoverySession getTransientDiscoverySession(String sessionId) throws ServerException {
        return getTransientDiscoverySession(sessionId, true);
    }

    /**
     * Returns transient session for the given GUID.  Will throw an exception if not found and throwExceptionIfNotFound is true.
     *
     */
    private TransientDiscoverySession getTransientDiscoverySession(String sessionId, boolean throwExceptionIfNotFound) throws ServerException {
        TransientDiscoverySession session = getBTDiscoveryService(sessionId).getTransientDiscoverySession(sessionId);
        if (null == session && throwExceptionIfNotFound)
        {
            throw new TransientSessionException("Transient discovery session with id [" + sessionId + "] does not exist");
        }
        return session;
    }

    @Override
    public TransientDiscoverySession[] getAllActiveDiscoverySessionsForApplication(long applicationId) throws ServerException {
        if (this.isMdsConfigEnabled(applicationId))
            return this.mdsBTDiscoveryService.getAllActiveDiscoverySessionsForApplication(applicationId);
        return this.nonMdsBTDiscoveryService.getAllActiveDiscoverySessionsForApplication(applicationId);
    }

    /**
     * Only BT discovery sessions are considered, not live mode ones. A session covering several of
     * the nodes appears once because of the set, and sessions of other applications are skipped.
     */
    @Override
    public TransientDiscoverySession[] getAllActiveDiscoverySessionsForNodes(long applicationId, long[] applicationComponentNodeIds) throws ServerException {
        Set<TransientDiscoverySession> sessionsCoveringTheNodes = new HashSet<>();
        for(long nodeId: applicationComponentNodeIds) {
            TransientDiscoverySession session = nodeIDVSTransientBTDiscoverySession.get(nodeId);
            if(null != session && session.getApplicationId() == applicationId) {
                sessionsCoveringTheNodes.add(session);
            }
        }
        if(!sessionsCoveringTheNodes.isEmpty())
            return sessionsCoveringTheNodes.toArray(new TransientDiscoverySession[sessionsCoveringTheNodes.size()]);
        return new TransientDiscoverySession[0];
    }

    /**
     * Closes all active transient discovery and live mode sessions of the application and updates the stats.
     *
     * @param applicationId the id of the application
     * @throws ServerException for any error
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void endAllDiscoverSessionsForApplication(long applicationId) throws ServerException {
        // Live mode sessions are closed through the live mode path and every other type through
        // the BT discovery path; an exception from any close stops the loop before the stats
        // update.
        TransientDiscoverySession[] sessions = this.getAllActiveDiscoverySessionsForApplication(applicationId);
        for(TransientDiscoverySession discoverySession : sessions)
        {
            if(TransientOperationConstants.SESSION_TYPE.LIVE_MODE.name().equals(discoverySession.getSessionType())) {
                closeLiveModeSession(discoverySession.getSessionId());
            } else {
                closeDiscoverySession(discoverySession.getSessionId());
            }
        }
        this.btDiscoveryStatsCollector.updateStatsOnApplicationRemoval(applicationId);
    }

    /**
     * An empty array, never null, is returned when the session has no call graphs, the session is
     * not found or the caller may not view sensitive data.
     */
    @Override
    public UninstrumentedTrafficDiscoveryCounter[] getUninstrumentedTrafficData(String sessionID) throws ServerException {
        UninstrumentedStackTraceEntityHolder holder = sessionIDvsUCDCallGraphs.get(sessionID);
        if (holder == null)
        {
            return new UninstrumentedTrafficDiscoveryCounter[0];
        }
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID, false);
        if (null == session || !validateAccessToViewSensitiveData(session.getApplicationId(), false))
        {
            return new UninstrumentedTrafficDiscoveryCounter[0];
        }
        return holder.toEntity();
    }

    /**
     * Builds an interception request of type add for one method and starts it through the overload
     * below.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String startMethodInterception(String sessionID, String clazz, String methodName) throws ServerException {
        InstrumentationOperation instrumentationOperation = new InstrumentationOperation();
        instrumentationOperation.setClassName(clazz);
        instrumentationOperation.setMethodName(methodName);
        instrumentationOperation.setOperationType("add");
        return startMethodInterception(sessionID, instrumentationOperation);
    }

    /**
     * Stops the session's previous operation first, then sends the request to the first node and
     * makes the node-returned id current, with a new holder to collect replies. If the previous
     * operation was not an interception, the stop only clears the session's current id.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String startMethodInterception(String sessionID, InstrumentationOperation operation) throws ServerException {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        String oldOpID = sessionIDVSOperationID.get(sessionID);
        if(oldOpID != null) {
            stopMethodInstrumentation(sessionID, oldOpID);
        }
        // The operation id comes from the agent node, so loadSyntheticOpIds is not needed;
        // startOperationInternal has already recorded its application.
        String newOperationID = sendOperationWithParameterToNodes(session, OPERATIONS.UNINSTRUMENTED_INTERCEPTOR_OPERATION, operation);
        sessionIDVSOperationID.put(sessionID, newOperationID);
        opIDVSApplyInterceptorResponse.put(newOperationID, new UninstrumentedClassEntityHolder(operation));
        session.setLastUpdatedTime(ClockUtils.getCurrentTime());
        return newOperationID;
    }

    /**
     * Reuses the stored interception request with its type switched to remove and sends it to the
     * first node, returning that node's new operation id. The session lookup runs first, so a
     * missing session throws before the holder is taken.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String stopMethodInstrumentation(String sessionID, String operationId) throws ServerException {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        UninstrumentedClassEntityHolder entityHolder = opIDVSApplyInterceptorResponse.remove(operationId);
        try {
            if(entityHolder == null) {
                return null;
            }

            InstrumentationOperation interceptionOp = entityHolder.getInstrumentationOperation();
            interceptionOp.setOperationType("remove");
            clearCachesForOperation(operationId);
            String newOperationID = sendOperationWithParameterToNodes(session, OPERATIONS.UNINSTRUMENTED_INTERCEPTOR_OPERATION, interceptionOp);
            session.setLastUpdatedTime(ClockUtils.getCurrentTime());
            return newOperationID;
        } finally {
            // The two-argument remove only clears the mapping if operationId is still the current
            // operation, so stopping an older id leaves a newer operation in place; it runs even
            // when no holder was found.
            sessionIDVSOperationID.remove(sessionID, operationId);
        }
    }

    /**
     * Refuses any id that is not the session's current operation before the permission check; the
     * holder is read, not removed, so repeated calls see the growing result.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UninstrumentedClassEntity getMethodInterceptionResult(String sessionID, String operationID) throws ServerException {
        if (!StringUtils.equals(sessionIDVSOperationID.get(sessionID), operationID))
        {
            return null;
        }
        if(!canCurrentUserViewSensitiveDataForOp(operationID)){
            return null;
        }
        UninstrumentedClassEntityHolder responseAggregator = opIDVSApplyInterceptorResponse.get(operationID);
        return responseAggregator != null ? responseAggregator.toEntity() : null;
    }

    /**
     * Concatenates both services' reports, separated by a newline.
     */
    private String getCacheSizesString()
    {
        return mdsBTDiscoveryService.getCacheSizesString() + "\n" + nonMdsBTDiscoveryService.getCacheSizesString();
    }

    /**
     * Returns the shared static map itself, so changes made through it affect this class's URL
     * data.
     */
    public ConcurrentMap<String, List<TransientBTURLDataItem>> getOpIDVSURLDataList() { return opIDVSURLDataList; }

    /* ==========================================================================================================================================================
     *
     *                                                                  DISCOVERY & LIVEMODE API'S
     *
     * ==========================================================================================================================================================
     */

    protected String getMdsTypeName() {
        return null;
    }

    protected Object getMdsEntity(CommonModel.ObjectReference ref) {
        return null;
    }

    public Object getByLegacyId(long legacyId) {
        return null;
    }

    /**
     * Refreshes the session's last update time and, for a live mode session linked to a BT
     * discovery session, the parent's time too, so the parent is not expired by expireData while
     * the live mode session is in use.
     */
    private void updateLastSessionActivity(TransientDiscoverySession session) {
        long lastActivityTime = ClockUtils.getCurrentTime();
        session.setLastUpdatedTime(lastActivityTime);

        // Update the time on the BT Detection Session
        if(liveSessionIdVSBtSessionId.containsKey(session.getSessionId())) {
            // A parent that is no longer found or fails to load is ignored.
            String btDiscoverySessionId = liveSessionIdVSBtSessionId.get(session.getSessionId());
            try {
                TransientDiscoverySession btDiscoverySession = getTransientDiscoverySession(btDiscoverySessionId, false);
                if(btDiscoverySession != null)
                    btDiscoverySession.setLastUpdatedTime(lastActivityTime);
            } catch (ServerException e) {
                /* No op */
            }
        }
    }

    /**
     * Defaults to failing when a live mode session already exists on any of the nodes.
     */
    @Override
    public TransientDiscoverySession startLiveModeSession(long applicationId, long[] applicationComponentNodeIds, String btDiscoverySessionGuid) throws ServerException {
        boolean autoCloseExisting = false;
        return this.startLiveModeSession(applicationId, applicationComponentNodeIds, btDiscoverySessionGuid, autoCloseExisting);
    }

    /**
     * The permission check throws on denial. When a BT discovery id is given, each node must
     * already have a BT discovery session; the caller then chooses between closing existing live
     * mode sessions or failing. The new session is linked both ways to the BT discovery session
     * and its activity time set.
     */
    @Override
    public TransientDiscoverySession startLiveModeSession(long applicationId, long[] applicationComponentNodeIds, String btDiscoverySessionGuid, boolean autoCloseExisting) throws ServerException {
        validateAccessToViewSensitiveData(applicationId, true);
        if(btDiscoverySessionGuid != null && btDiscoverySessionGuid.length() > 0)
          checkIfBTDiscoverySessionDoesNotExistOnNodes(applicationComponentNodeIds);

        // Either close already active live mode sessions on the nodes or fail if one exists
        if(autoCloseExisting) {
            closeActiveLiveModeSessionOnNodes(applicationComponentNodeIds);
        } else {
            checkForActiveLiveModeSessionOnNodes(applicationComponentNodeIds);
        }
        TransientDiscoverySession session = createNewSession(applicationId, applicationComponentNodeIds, TransientOperationConstants.SESSION_TYPE.LIVE_MODE);
        Map<Long, TransientSession> nodeIDVSTransientSession = startLiveModeSessionOnNode(session, session.getApplicationComponentNodeIds());
        session.setNodeIdVSTransientSession(nodeIDVSTransientSession);

        if(btDiscoverySessionGuid != null && btDiscoverySessionGuid.length() > 0) {
            liveSessionIdVSBtSessionId.put(session.getSessionId(), btDiscoverySessionGuid);
            btSessionIDVSliveSessionId.put(btDiscoverySessionGuid, session.getSessionId());
        }
        updateLastSessionActivity(session);
        return session;
    }

    /**
     * Any mapped live mode session blocks the start; unlike the BT discovery check, activity is
     * not tested here.
     */
    private void checkForActiveLiveModeSessionOnNodes(long[] applicationComponentNodeIds) throws ServerException
    {
        for (long applicationComponentNodeId : applicationComponentNodeIds)
        {
            if (nodeIDVSTransientLiveModeDiscoverySession.containsKey(applicationComponentNodeId))
            {
                throw new TransientSessionException("A session already exists for node [" + applicationComponentNodeId + "]. Will not start a transient LiveMode discovery session.");
            }
        }
    }

    /**
     * Closing removes the node entries from the live mode map, through
     * closeLiveModeDiscoverySessionInternal.
     */
    private void closeActiveLiveModeSessionOnNodes(long[] applicationComponentNodeIds) throws ServerException {
        for (long applicationComponentNodeId : applicationComponentNodeIds) {
            if (nodeIDVSTransientLiveModeDiscoverySession.containsKey(applicationComponentNodeId)) {
                TransientDiscoverySession transientDiscoverySession = nodeIDVSTransientLiveModeDiscoverySession.get(applicationComponentNodeId);
                closeLiveModeSession(transientDiscoverySession.getSessionId());
            }
        }
    }

    /**
     * Throws as soon as one node has no entry in nodeIDVSTransientBTDiscoverySession; it passes
     * only when every node has one.
     */
    private void checkIfBTDiscoverySessionDoesNotExistOnNodes(long[] applicationComponentNodeIds) throws ServerException
    {
        for (long applicationComponentNodeId : applicationComponentNodeIds)
        {
            if (!nodeIDVSTransientBTDiscoverySession.containsKey(applicationComponentNodeId))
            {
                throw new TransientSessionException("A BTDiscovery session does not exist for node [" + applicationComponentNodeId + "]. Will not start a transient LiveMode discovery session inside BT Discovery.");
            }
        }
    }

    /**
     * As for BT discovery, a node whose transient session could not be started is left out of both
     * maps.
     */
    private Map<Long, TransientSession> startLiveModeSessionOnNode(TransientDiscoverySession session, long[] applicationComponentIDs) throws ServerException
    {
        Map<Long, TransientSession> nodeIDVSTransientSession = new HashMap<>();

        for (long nodeId : applicationComponentIDs)
        {
            TransientSession sessionOnNode = getTransientEventManager().startSession(nodeId, TransientOperationConstants.SESSION_TYPE.LIVE_MODE.name());
            if (null != sessionOnNode)
            {
                nodeIDVSTransientSession.put(nodeId, sessionOnNode);
                nodeIDVSTransientLiveModeDiscoverySession.put(nodeId, session);
            }
        }
        return nodeIDVSTransientSession;
    }

    private TransientDiscoverySession closeLiveModeDiscoverySession(String sessionGuid) throws ServerException
    {
        return getBTDiscoveryService(sessionGuid)
                .closeLiveModeSession(sessionGuid);
    }

    /**
     * The owning service closes the session first, while the id is still in mdsSessions; the
     * internal cleanup then removes it.
     */
    @Override
    public void closeLiveModeSession(String liveModeSessionGuid) throws ServerException
    {
        TransientDiscoverySession session = closeLiveModeDiscoverySession(liveModeSessionGuid);
        closeLiveModeDiscoverySessionInternal(session);
    }

    /**
     * Clears the current operation and its caches, closes each node's transient session and its
     * live mode mapping, forgets the Mds membership and unlinks the session from its BT discovery
     * parent. A null session does nothing.
     */
    private void closeLiveModeDiscoverySessionInternal(TransientDiscoverySession session) throws ServerException
    {
        if (null != session)
        {
            String operationID = sessionIDVSOperationID.remove(session.getSessionId());
            clearCachesForOperation(operationID);
            for (Entry<Long, TransientSession> entry : session.getNodeIdVSTransientSession().entrySet())
            {
                TransientSession transientSession = entry.getValue();
                Long nodeID = entry.getKey();
                getTransientEventManager().closeSession(transientSession.getSessionId(), nodeID);
                nodeIDVSTransientLiveModeDiscoverySession.remove(nodeID);
            }

            if(mdsSessions.contains(session.getSessionId()))
                mdsSessions.remove(session.getSessionId());

            if(liveSessionIdVSBtSessionId.containsKey(session.getSessionId())) {
                String btDiscoverySessionId = liveSessionIdVSBtSessionId.get(session.getSessionId());
                liveSessionIdVSBtSessionId.remove(session.getSessionId());
                btSessionIDVSliveSessionId.remove(btDiscoverySessionId);
            }
        }
    }

    /**
     * Converts the rule to a custom match point, stops the session's previous operation, sends a
     * start request to the first node, makes its id current and registers a holder for replies.
     * When the session is a live mode session inside BT discovery, the parent id travels with the
     * request.
     */
    @Override
    public String startPOJOPayLoadBrowseOperation(String sessionID, Config.Rule rule) throws ServerException {
        CustomMatchPointDefinition customMatchPointDefinition = Translate4_3ToPre4_3.getCustomMatchPointForRule(rule);
        PojoIntrospectionOperationConfig pojoIntrospectionOperationConfig = new PojoIntrospectionOperationConfig();
        pojoIntrospectionOperationConfig.setOperationType("start");
        pojoIntrospectionOperationConfig.setCustomMatchPointDefinition(customMatchPointDefinition);

        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        pojoIntrospectionOperationConfig.setTransientSessionId(sessionID);
        if(liveSessionIdVSBtSessionId.containsKey(sessionID)) {
            pojoIntrospectionOperationConfig.setParentTransientSessionId(liveSessionIdVSBtSessionId.get(sessionID));
        }
        // The previous operation is stopped through the POJO stop, which only sends a stop for ids
        // with a POJO holder; for other kinds it just clears the session's current id.
        String oldOpID = sessionIDVSOperationID.get(sessionID);
        if(oldOpID != null) {
            stopPOJOPayLoadBrowseOperation(sessionID, oldOpID);
        }
        String newOperationID = sendOperationWithParameterToNodes(session, OPERATIONS.OPERATION_POJO_INTROSPECTION, pojoIntrospectionOperationConfig);
        sessionIDVSOperationID.put(sessionID, newOperationID);
        opIDVsPojoIntrospectionDataHolder.put(newOperationID, new TransientOperationPOJOIntrospectionDataHolder(pojoIntrospectionOperationConfig));
        updateLastSessionActivity(session);
        return newOperationID;
    }

    @Override
    public String stopPOJOPayLoadBrowseOperation(String sessionID, String operationId) throws ServerException {
        // The BT summary for the operation is dropped even when the session lookup below throws.
        opIDVsBtSummaryResult.remove(operationId);
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        TransientOperationPOJOIntrospectionDataHolder entityHolder = opIDVsPojoIntrospectionDataHolder.remove(operationId);
        try {
            if(entityHolder == null) {
                return null;
            }
            PojoIntrospectionOperationConfig pojoIntrospectionOperationConfig = entityHolder.getPojoIntrospectionOperationConfig();
            pojoIntrospectionOperationConfig.setOperationType("stop");
            clearCachesForOperation(operationId);
            String newOperationID = sendOperationWithParameterToNodes(session, OPERATIONS.OPERATION_POJO_INTROSPECTION, pojoIntrospectionOperationConfig);
            updateLastSessionActivity(session);
            return newOperationID;
        } finally {
            sessionIDVSOperationID.remove(sessionID, operationId);
        }
    }

    /**
     * The permission check runs first, then the current-operation check; the holder is read, not
     * removed.
     */
    @Override
    public UninstrumentedClassEntity getPojoPayloadOperationResult(String sessionID, String operationID) throws ServerException {
        if(!canCurrentUserViewSensitiveDataForOp(operationID)){
            return null;
        }
        if(!StringUtils.equals(sessionIDVSOperationID.get(sessionID), operationID)){
            return null;
        }
        TransientOperationPOJOIntrospectionDataHolder introspectionOperationResponseHolder = opIDVsPojoIntrospectionDataHolder.get(operationID);
        return introspectionOperationResponseHolder != null ? introspectionOperationResponseHolder.toEntity() : null;
    }

    @Override
    public LiveModeBTSummaryResult getLiveModeBtSummaryData(String sessionID, String operationID) throws ServerException {
        return getPojoLiveModeBtSummaryData(sessionID, operationID);
    }

    /**
     * The session lookup only makes a missing session throw; the summary is returned without
     * removing it, so repeated polls see the latest reply.
     */
    @Override
    public LiveModeBTSummaryResult getPojoLiveModeBtSummaryData(String sessionID, String operationID) throws ServerException {
        if(!canCurrentUserViewSensitiveDataForOp(operationID)){
            return null;
        }
        getTransientDiscoverySession(sessionID);
        if(opIDVsBtSummaryResult.containsKey(operationID)) {
            return opIDVsBtSummaryResult.get(operationID);
        }
        return null;
    }

    /**
     * Mirrors the POJO start, using the URL introspection operation and holder; a previous
     * operation is stopped through the servlet browse stop.
     */
    @Override
    public String startServletPayLoadBrowseOperation(String sessionID, Config.Rule rule) throws ServerException {
        CustomMatchPointDefinition customMatchPointDefinition = Translate4_3ToPre4_3.getCustomMatchPointForRule(rule);
        ServletIntrospectionOperationConfig servletIntrospectionOperationConfig = new ServletIntrospectionOperationConfig();
        servletIntrospectionOperationConfig.setOperationType("start");
        servletIntrospectionOperationConfig.setCustomMatchPointDefinition(customMatchPointDefinition);

        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        servletIntrospectionOperationConfig.setTransientSessionId(sessionID);
        if(liveSessionIdVSBtSessionId.containsKey(sessionID)) {
            servletIntrospectionOperationConfig.setParentTransientSessionId(liveSessionIdVSBtSessionId.get(sessionID));
        }
        String oldOpID = sessionIDVSOperationID.get(sessionID);
        if(oldOpID != null) {
            stopServletPayLoadBrowseOperation(sessionID, oldOpID);
        }
        String newOperationID = sendOperationWithParameterToNodes(session, OPERATIONS.OPERATION_URL_INTROSPECTION, servletIntrospectionOperationConfig);
        sessionIDVSOperationID.put(sessionID, newOperationID);
        opIDVSurlIntrospectionDataHolder.put(newOperationID, new TransientOperationURLIntrospectionDataHolder(servletIntrospectionOperationConfig));
        updateLastSessionActivity(session);
        return newOperationID;
    }

    /**
     * Switches the stored request to stop and sends it to the first node, clearing the operation's
     * caches first; with no holder it only clears the session's current id, in the finally block.
     */
    @Override
    public String stopServletPayLoadBrowseOperation(String sessionID, String operationId) throws ServerException {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);

        opIDVsBtSummaryResult.remove(operationId);
        TransientOperationURLIntrospectionDataHolder entityHolder = opIDVSurlIntrospectionDataHolder.remove(operationId);
        try {
            if(entityHolder == null) {
                return null;
            }
            ServletIntrospectionOperationConfig servletIntrospectionOperationConfig = entityHolder.getServletIntrospectionOperationConfig();
            servletIntrospectionOperationConfig.setOperationType("stop");
            clearCachesForOperation(operationId);
            String newOperationID = sendOperationWithParameterToNodes(session, OPERATIONS.OPERATION_URL_INTROSPECTION, servletIntrospectionOperationConfig);
            updateLastSessionActivity(session);
            return newOperationID;
        } finally {
            sessionIDVSOperationID.remove(sessionID, operationId);
        }
    }

    /**
     * The current-operation check runs before the permission check, the reverse of the POJO
     * getter; both return null on failure.
     */
    @Override
    public TransientOperationURLIntrospectionData getServletPayloadOperationResult(String sessionID, String operationID) throws ServerException {
        if(!StringUtils.equals(sessionIDVSOperationID.get(sessionID), operationID)){
            return null;
        }
        if(!canCurrentUserViewSensitiveDataForOp(operationID)){
            return null;
        }
        TransientOperationURLIntrospectionDataHolder responseAggregator = opIDVSurlIntrospectionDataHolder.get(operationID);
        return responseAggregator != null ? responseAggregator.toEntity() : null;
    }

    @Override
    public LiveModeBTSummaryResult getServletLiveModeBtSummaryData(String sessionID, String operationID) throws ServerException {
        return getLiveModeBtSummaryData(sessionID, operationID);
    }

    /**
     * Only the listed profile types start an operation; any other value throws, and a null
     * profileType throws NullPointerException from the string switch.
     */
    @Override
    public String startServletPayLoadProfileOperation(String sessionID, Config.Rule rule, String profileType) throws ServerException {
        switch (profileType) {
            case "cookies":
            case "headers":
            case "parameters":
            case "hostName":
            case "port":
            case "uri":
            case "classMatch":
            case "servlet":
                {
                    CustomMatchPointDefinition customMatchPointDefinition = Translate4_3ToPre4_3.getCustomMatchPointForRule(rule);
                    ServletPayloadProfileOperationConfig servletPayloadProfileOperationConfig = new ServletPayloadProfileOperationConfig();
                    servletPayloadProfileOperationConfig.setOperationType("start");
                    servletPayloadProfileOperationConfig.setCustomMatchPointDefinition(customMatchPointDefinition);
                    servletPayloadProfileOperationConfig.setProfileType(profileType);

                    TransientDiscoverySession session = getTransientDiscoverySession(sessionID);

                    servletPayloadProfileOperationConfig.setTransientSessionId(sessionID);
                    // The previous operation is stopped through the servlet browse stop, which
                    // only sends a stop for ids with a URL introspection holder; otherwise it just
                    // clears the session's current id.
                    String oldOpID = sessionIDVSOperationID.get(sessionID);
                    if(oldOpID != null) {
                        stopServletPayLoadBrowseOperation(sessionID, oldOpID);
                    }
                    String newOperationID = sendOperationWithParameterToNodes(session, OPERATIONS.OPERATION_URL_INTROSPECTION_PROFILING, servletPayloadProfileOperationConfig);
                    sessionIDVSOperationID.put(sessionID, newOperationID);
                    opIDVSurlIntrospectionProfileDataHolder.put(newOperationID, new TransientOperationURLIntrospectionProfileDataHolder(servletPayloadProfileOperationConfig));
                    updateLastSessionActivity(session);
                    return newOperationID;
                }
            default:
                throw new TransientSessionException("Not supported profile-type: " + profileType);
        }
    }

    /**
     * Mirrors the servlet browse stop, using the profiling holder map and operation.
     */
    @Override
    public String stopServletPayLoadProfileOperation(String sessionID, String operationId) throws ServerException {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        TransientOperationURLIntrospectionProfileDataHolder entityHolder = opIDVSurlIntrospectionProfileDataHolder.remove(operationId);
        try {
            if(entityHolder == null) {
                return null;
            }
            ServletPayloadProfileOperationConfig servletPayloadProfileOperationConfig = entityHolder.getServletIntrospectionProfileOperationConfig();
            servletPayloadProfileOperationConfig.setOperationType("stop");
            clearCachesForOperation(operationId);
            String newOperationID = sendOperationWithParameterToNodes(session, OPERATIONS.OPERATION_URL_INTROSPECTION_PROFILING, servletPayloadProfileOperationConfig);
            updateLastSessionActivity(session);
            return newOperationID;
        } finally {
            sessionIDVSOperationID.remove(sessionID, operationId);
        }
    }

    /**
     * Returns the latest profile reply for the operation without checking that it is the session's
     * current operation; null when access is denied or no holder exists.
     */
    @Override
    public TransientOperationServletPayLoadProfileData getServletLiveModeProfileData(String sessionID, String operationID, String profileType) throws ServerException {
        if(!canCurrentUserViewSensitiveDataForOp(operationID)){
            return null;
        }

        TransientOperationURLIntrospectionProfileDataHolder entityHolder = opIDVSurlIntrospectionProfileDataHolder.get(operationID);
        if(entityHolder != null) {
            return entityHolder.getLatestProfileDataResponse();
        }
        return null;
    }

    /**
     * Snapshots the current key set into a primitive array; order follows ConcurrentHashMap
     * iteration.
     */
    @Override
    public long[] nodesWithActiveBTDiscoverySessions() throws ServerException
    {
        Set<Long> nodeIdSet = nodeIDVSTransientBTDiscoverySession.keySet();
        return ArrayUtils.toPrimitive(nodeIdSet.toArray(new Long[nodeIdSet.size()]));
    }

    @Override
    public long[] nodesWithActiveLiveModeSessions() throws ServerException
    {
        Set<Long> nodeIdSet = nodeIDVSTransientLiveModeDiscoverySession.keySet();
        return ArrayUtils.toPrimitive(nodeIdSet.toArray(new Long[nodeIdSet.size()]));
    }

    /**
     * Drains the logs of every node's transient session and joins them in node iteration order.
     */
    @Override
    public TransientSessionLog[] drainSessionLogs(String sessionID) throws ServerException {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
        Collection<TransientSession> transientSessions = session.getNodeIdVSTransientSession().values();
        List<TransientSessionLog> logs = null;
        if(transientSessions != null && transientSessions.size() > 0){
            for (TransientSession transientSession : transientSessions) {
                TransientSessionLog[] list = getTransientEventManager().drainSessionLogs(transientSession.getSessionId());
                if(list != null && list.length > 0){
                    if(logs == null){ logs = new ArrayList<>(); }
                    Collections.addAll(logs, list);
                }
            }
        }
        // Returns null, not an empty array, when no node had any logs.
        return logs != null ? logs.toArray(new TransientSessionLog[logs.size()]) : null;
    }

    /**
     * Any failure, including a missing session, yields null instead of an exception; elapsed time
     * is measured from the session's creation time to now.
     */
    @Override
    public TransientSessionStats getSessionStats(String sessionID){
        try {
            TransientDiscoverySession session = getTransientDiscoverySession(sessionID);
            TransientSessionStats sessionStats  = new TransientSessionStats(session.getSessionId(), session.getCreationTime());
            sessionStats.setElapsedTimeInMillisFromStart(ClockUtils.getCurrentTime() - session.getCreationTime());
            return sessionStats;
        } catch (Throwable x) {
            return null;
        }
    }
}
