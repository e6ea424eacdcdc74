/*
 * Keeps short-lived transaction-discovery and live-mode sessions in memory and stages
 * business-transaction rule edits for them before they are written to the configuration service. A
 * session is created per user and application, gets a new negative virtual tier id, and is indexed
 * by its random session id and by the user id in a map chosen by session type. Rule edits are held
 * in a TransientRulesHolder keyed by that virtual tier id. generateDiscoveryConfig must store that
 * holder before the create, update, delete, apply or read calls that fetch it. Applying replays
 * the held existing, new and deleted rules against the configuration service. Closing a session
 * drops its index entries and its holder, and updates the runtime stats that creation increased.
 */
package com.appdynamics.controller.mds.config;

import appdynamics.pb.Config;

import com.appdynamics.controller.mds.auth.AccountEntityLoader;
import com.appdynamics.controller.mds.base.IRuntimeStatsCollector;
import com.appdynamics.controller.mds.base.MdsBridgeServiceImpl;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.rbac.ControllerIdentityAccessProcessor;
import com.appdynamics.controller.mds.topology.MdsApplicationDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsNodeDualWriteResource;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.configuration.translation.AgentTypeMapper;
import com.appdynamics.platform.configuration.translation.Translate4_3ToPre4_3;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeMetaInfo;
import com.fenvetra.ee.controller.api.dto.RuleScopeSummaryMapping;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.TransientSessionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;

import org.apache.commons.collections.CollectionUtils;

@Singleton
@MdsAnnotation
public class MdsBTDiscoveryServiceImpl extends MdsBridgeServiceImpl implements BTDiscoveryServiceInternal {

    private static final Logger logger = Logger.getLogger(MdsConfigResourceImpl.class.getName());

    @Inject
    private MdsConfigResource configService;
    @Inject
    private TierResource tierService;
    @Inject
    private MdsNodeDualWriteResource nodeService;
    @Inject
    private MdsApplicationDualWriteResource applicationService;
    @Inject
    private RequestContextSessionService requestContextService;
    @Inject
    private ControllerIdentityAccessProcessor controllerIdentityAccessProcessor;
    @Inject
    private MdsFlags mdsFlags;
    @Inject
    private IRuntimeStatsCollector btDiscoveryStatsCollector;
    @Inject
    AccountEntityLoader accountEntityLoader;

    @Inject
    public MdsBTDiscoveryServiceImpl(RequestContextSessionService requestContextService, MdsMappingRowManager mdsMappingRowManager) {
        super(requestContextService, mdsMappingRowManager);
    }

    /**
     * Returns null.
     */
    protected String getMdsTypeName() {
        return null;
    }

    /**
     * Returns null for any reference.
     */
    protected Object getMdsEntity(CommonModel.ObjectReference reference) {
        return null;
    }

    /**
     * Returns null for any id.
     */
    public Object getByLegacyId(long entityId) {
        return null;
    }

    /**
     * Shared by every session in the process; decrementAndGet yields -1 for the first session,
     * then -2, and so on, so each session's virtual tier id is distinct.
     */
    private static final AtomicLong virtualTierIDGenerator = new AtomicLong(0);

    /**
     * Each user key holds at most one BT_DISCOVERY session; createNewSession refuses or replaces
     * an existing entry before putting a new one.
     */
    private static ConcurrentHashMap<String, TransientDiscoverySession> userIDVSTransientDiscoverySession = new ConcurrentHashMap<String, TransientDiscoverySession>();
    /**
     * Same per-user rule as the map above, but for any session type other than BT_DISCOVERY.
     */
    private static ConcurrentHashMap<String, TransientDiscoverySession> userIDVSTransientLiveModeDiscoverySession = new ConcurrentHashMap<String, TransientDiscoverySession>();
    /**
     * Holds every session of both types by its UUID string; the lookups by session id and by
     * virtual tier id, and isSessionActive, all read this map.
     */
    private static ConcurrentHashMap<String, TransientDiscoverySession> sessionIDVSTransientDiscoverySession = new ConcurrentHashMap<String, TransientDiscoverySession>();


    /**
     * Staged rules per session, keyed by the session's negative virtual tier id;
     * generateDiscoveryConfig puts entries and the two close methods remove them.
     */
    private static ConcurrentHashMap<Long, TransientRulesHolder> virtualTierIDVSConfig = new ConcurrentHashMap<Long, TransientRulesHolder>();


    @Override
    @MdsRequestContext
    public TransientDiscoverySession getActiveTransactionDiscoverySessionForCurrentUser(long applicationId) throws ServerException {
        // Only a session on the requested application counts; a session the user holds on another
        // application yields null here.
        String userID = getCurrentUserId();
        TransientDiscoverySession session = userIDVSTransientDiscoverySession.get(userID);
        if (session != null && session.getApplicationId() == applicationId) {
            return session;
        }
        return null;
    }

    @Override
    @MdsRequestContext
    public TransientDiscoverySession getActiveLiveModeDiscoverySessionForCurrentUser(long applicationId) throws ServerException {
        // Mirrors the method above but reads the live-mode map, so a user's BT_DISCOVERY session
        // is never returned.
        String userID = getCurrentUserId();
        TransientDiscoverySession session = userIDVSTransientLiveModeDiscoverySession.get(userID);
        if (session != null && session.getApplicationId() == applicationId) {
            return session;
        }
        return null;
    }

    @Override
    @MdsRequestContext
    public TransientDiscoverySession createNewSession(long applicationId, long[] applicationComponentNodeIds, TransientOperationConstants.SESSION_TYPE sessionType) throws ServerException {
        // BT_DISCOVERY selects the discovery map and every other session type selects the
        // live-mode map.
        ConcurrentHashMap<String, TransientDiscoverySession> userIDVSDiscoverySession = ( sessionType == TransientOperationConstants.SESSION_TYPE.BT_DISCOVERY ) ? userIDVSTransientDiscoverySession : userIDVSTransientLiveModeDiscoverySession;
        // Locking the shared session map serializes concurrent creations, so the check for an
        // existing session and the two puts below happen as one step.
        synchronized (sessionIDVSTransientDiscoverySession) {
            String userID = getCurrentUserId();
            long accountId = accountEntityLoader.getCurrentAccountId();
            TransientDiscoverySession currentSession = userIDVSDiscoverySession.get(userID);

            if (currentSession != null) {
                // An entry counts as active only if its id is still in the session map,
                // transaction config is enabled for its application and the application still
                // exists. An active session makes the call fail, naming the application when it
                // can be found. A stale session is closed first, so the user gets a fresh one.
                if (isSessionActive(currentSession.getSessionId())) {
                    long appId = currentSession.getApplicationId();
                    Model.Application application = applicationService.getByLegacyId(appId);
                    if (null != application) {
                        throw new TransientSessionException("A session already exists for current user on application [" + application.getName() +
                                "] . Will not start a new session type: " + sessionType.name());
                    } else {
                        throw new TransientSessionException("A session already exists for current user. Will not start a new session type: " + sessionType.name());
                    }
                } else {
                    closeDiscoverySession(currentSession.getSessionId());
                }
            }

            currentSession = new TransientDiscoverySession();
            String sessionID = UUID.randomUUID().toString();
            currentSession.setSessionId(sessionID);
            // Runs before the session is stored, so a permission failure here leaves no trace in
            // the maps or the stats.
            checkNodeValidity(currentSession, applicationComponentNodeIds);
            currentSession.setApplicationComponentNodeIds(applicationComponentNodeIds);
            currentSession.setApplicationId(applicationId);
            currentSession.setAccountId(accountId);
            currentSession.setMdsUserId(userID);
            currentSession.setSessionType(sessionType.name());
            currentSession.setLastUpdatedTime(System.currentTimeMillis());
            currentSession.setCreationTime(System.currentTimeMillis());

            //update stats
            btDiscoveryStatsCollector.updateStatsOnObjectAddition(accountId, applicationId);

            // Reads index 0, so the node id array must hold at least one id.
            currentSession.setFirstNodeInSession(applicationComponentNodeIds[0]);
            // virtual tier ids are negative so they never collide with real tier ids
            long virtualTierID = virtualTierIDGenerator.decrementAndGet();
            currentSession.setApplicationComponentIdForConfig(virtualTierID);

            // The session becomes visible to lookups by id and by user only here, after all its
            // fields are set.
            sessionIDVSTransientDiscoverySession.put(sessionID, currentSession);
            userIDVSDiscoverySession.put(userID, currentSession);
            return currentSession;
        }
    }


    /**
     * Loads each node and records its name under the key "name" in the session's node metadata, in
     * input order. Only the first node's parent tier is checked: the user needs
     * CONFIG_TRANSACTION_DETECTION permission on it, and its type sets the session's agent type.
     * If that tier is not found, neither the permission check nor the agent type step runs.
     */
    private void checkNodeValidity(TransientDiscoverySession session, long[] applicationComponentNodeIds) throws ServerException {
        NodeMetaInfo[] nodesMetadata = new NodeMetaInfo[applicationComponentNodeIds.length];
        for (int i = 0; i < applicationComponentNodeIds.length; i++) {
            long nodeId = applicationComponentNodeIds[i];
            Model.Node node = nodeService.getByLegacyId(nodeId);

            if (i == 0) {
                Model.Tier parentTier = tierService.getForNode(node.getObjectReference());
                if (parentTier != null) {
                    if (!controllerIdentityAccessProcessor.checkPermission(parentTier.getObjectReference().getAccountId(),
                            parentTier.getObjectReference().getId(), AccessibleEntityType.TIER,
                            PermissionAction.CONFIG_TRANSACTION_DETECTION.toString())) {
                        throw new TransientSessionException("User doesn't have CONFIG_TRANSACTION_DETECTION permission on tier " + parentTier.getName());
                    }
                    session.setAgentType(AgentTypeMapper.getAgentType(parentTier.getType().toString()));
                }
            }

            nodesMetadata[i] = new NodeMetaInfo(nodeId, new NameValuePair[]{new NameValuePair("name", node.getName())});
        }
        session.setNodesMetaData(nodesMetadata);
    }

    @Override
    @PermitAll
    @MdsRequestContext
    public TransientDiscoverySession closeDiscoverySession(String sessionGuid) throws ServerException {
        // Removing by guid first makes a second close of the same guid throw, and it also stops
        // any later lookup of the session by id.
        TransientDiscoverySession session = sessionIDVSTransientDiscoverySession.remove(sessionGuid);
        if (session == null) {
            throw new TransientSessionException("Incorrect session guid " + sessionGuid);
        }
        String userId = session.getMdsUserId();
        // Removes by user key when one is present; otherwise it scans the map's values and removes
        // the entry holding this exact session object.
        if (userIDVSTransientDiscoverySession.containsKey(userId)) {
            userIDVSTransientDiscoverySession.remove(userId);
        } else {
            userIDVSTransientDiscoverySession.values().remove(session);
        }
        long virtualTierID = session.getApplicationComponentIdForConfig();
        // Drops the staged rules for the session, so later rule calls for its virtual tier id find
        // no holder.
        virtualTierIDVSConfig.remove(virtualTierID);
        //update stats
        btDiscoveryStatsCollector.updateStatsOnObjectRemoval(session.getAccountId(), session.getApplicationId());
        return session;
    }

    @Override
    @PermitAll
    @MdsRequestContext
    public TransientDiscoverySession closeLiveModeSession(String sessionGuid) throws ServerException {
        // Same steps as closeDiscoverySession, but the user entry is removed from the live-mode
        // map by key only.
        TransientDiscoverySession session = sessionIDVSTransientDiscoverySession.remove(sessionGuid);
        if (session == null) {
            throw new TransientSessionException("Incorrect session guid " + sessionGuid);
        }
        String userId = session.getMdsUserId();
        userIDVSTransientLiveModeDiscoverySession.remove(userId);

        long virtualTierID = session.getApplicationComponentIdForConfig();
        virtualTierIDVSConfig.remove(virtualTierID);
        btDiscoveryStatsCollector.updateStatsOnObjectRemoval(session.getAccountId(), session.getApplicationId());
        return session;
    }

    @Override
    @PermitAll
    public TransientDiscoverySession[] getAllActiveDiscoverySessionsForApplication(long applicationId) throws ServerException {
        List<TransientDiscoverySession> sessions = new ArrayList<TransientDiscoverySession>();
        // Scans the shared map, so sessions of both types are returned, and isSessionActive is not
        // consulted. For example, two sessions on application 7 and one on application 9 give a
        // two-element array for 7.
        for (TransientDiscoverySession session : sessionIDVSTransientDiscoverySession.values()) {
            if (session.getApplicationId() == applicationId) {
                sessions.add(session);
            }
        }
        if (!sessions.isEmpty()) {
            return sessions.toArray(new TransientDiscoverySession[sessions.size()]);
        } else {
            return new TransientDiscoverySession[0];
        }
    }

    @Override
    public TransientDiscoverySession getTransientDiscoverySession(String sessionID) throws ServerException {
        // Unknown or already closed ids throw ObjectNotFoundException, which is how every rule
        // method below rejects a closed session.
        TransientDiscoverySession session = sessionIDVSTransientDiscoverySession.get(sessionID);
        if (null == session) {
            throw new ObjectNotFoundException("Transient discovery session for id [" + sessionID + "] not found");
        }
        return session;
    }

    @Override
    public TransientBTDiscoveryConfig createRuleInSession(Config.RuleScopeSummaryMapping ruleScopeSummaryMapping, String sessionGuid) throws ServerException {

        TransientDiscoverySession session = getTransientDiscoverySession(sessionGuid);
        long virtualTierID = session.getApplicationComponentIdForConfig();
        // Relies on generateDiscoveryConfig having stored a holder under this session's virtual
        // tier id.
        TransientRulesHolder configHolder = virtualTierIDVSConfig.get(virtualTierID);

        configHolder.addRule(ruleScopeSummaryMapping);

        TransientBTDiscoveryConfig discoveryConfig = configHolder.toDTO();
        // The DTO built from the holder does not carry the session id, so it is stamped on here
        // for the caller.
        discoveryConfig.setTransientBTSessionId(sessionGuid);

        //Add to session
        addAppliedRulesToDiscoverySession(session, configHolder);

        return discoveryConfig;
    }

    @Override
    public TransientBTDiscoveryConfig updateRuleInSession(Config.RuleScopeSummaryMapping ruleScopeSummaryMapping, String sessionGuid) throws ServerException {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionGuid);
        long virtualTierID = session.getApplicationComponentIdForConfig();
        TransientRulesHolder configHolder = virtualTierIDVSConfig.get(virtualTierID);

        // The change stays in the holder; nothing reaches the configuration service until
        // applyConfig or applyRuleInSession.
        configHolder.updateRule(ruleScopeSummaryMapping);

        TransientBTDiscoveryConfig discoveryConfig = configHolder.toDTO();
        discoveryConfig.setTransientBTSessionId(sessionGuid);

        //Add to session
        addAppliedRulesToDiscoverySession(session, configHolder);
        return discoveryConfig;
    }

    @Override
    public TransientBTDiscoveryConfig deleteRulesInSession(String[] ruleIds, String sessionGuid) throws ServerException {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionGuid);
        long virtualTierID = session.getApplicationComponentIdForConfig();
        TransientRulesHolder configHolder = virtualTierIDVSConfig.get(virtualTierID);


        // The ids are passed to the holder as a list; the response DTO below is built from the
        // holder after the removal.
        configHolder.removeRule(Arrays.asList(ruleIds));

        Config.Rule[] remainingRules = getAllRules(configHolder);

        Collection<TransactionMatchPointConfig> remainingDTOs = getOldDTOsFromNew(Arrays.asList(remainingRules));
        List<TransactionMatchPointConfig> configList = new ArrayList<>();
        configList.addAll(remainingDTOs);
        TransientBTDiscoveryConfig discoveryConfig = configHolder.toDTO();
        discoveryConfig.setTransientBTSessionId(sessionGuid);

        //Add to session
        addAppliedRulesToDiscoverySession(session, configHolder);
        return discoveryConfig;
    }

    @Override
    public BTDiscoveryApplyConfigResult applyConfig(String sessionId, long[] componentIdsToApply, final AgentType agentType) throws ServerException {
        // Updates existing rules, then creates new ones, then deletes removed ones; conflicting rules are reported in the result

        BTDiscoveryApplyConfigResult result = applyDiscoverySessionConfig(sessionId);

        return result;
    }

    /**
     * Returns an empty result when the session is flagged as not sendable to nodes. Otherwise it
     * updates existing rules, then creates new rules, then deletes removed rules in one batch.
     * Conflicting rule ids are collected. Each failure or conflict replaces the status, so only
     * the last message remains; a failed step does not stop the later ones.
     */
    private BTDiscoveryApplyConfigResult applyDiscoverySessionConfig(String sessionGuid) throws ServerException {
        BTDiscoveryApplyConfigResult result = new BTDiscoveryApplyConfigResult();
        List<String> conflictingRulesList = new ArrayList<String>();
        TransientDiscoverySession session = getTransientDiscoverySession(sessionGuid);
        if (!session.isCanBtDiscoveryConfigBeSentToNodes()) {
            return result;
        }
        CommonModel.ObjectReference mdsApplicationRef = getMdsApplicationRef(session.getApplicationId());

        long virtualTierId = session.getApplicationComponentIdForConfig();
        TransientRulesHolder discoveryConfig = virtualTierIDVSConfig.get(virtualTierId);
        for (Config.RuleScopeSummaryMapping ruleScopeSummaryMapping : discoveryConfig.getExistingRules()) {// Existing rules
            List<CommonModel.ObjectShortSummary> scopeSummariesList = ruleScopeSummaryMapping.getScopeSummariesList();
            // Only the first scope summary is used as the rule's scope; with no scope summaries,
            // or a first summary with a null id, the rule goes out with a null scope.
            CommonModel.ObjectReference scopeRef = (scopeSummariesList != null && scopeSummariesList.size() > 0) ? getObjectRef(ruleScopeSummaryMapping.getScopeSummaries(0)) : null;
            Config.OperationResult updateResult = configService.updateRule(ruleScopeSummaryMapping.getRule(), scopeRef, mdsApplicationRef);
            Config.OperationResult.ResultType resultType = updateResult.getResultType();
            if (resultType == Config.OperationResult.ResultType.CONFLICT) {
                conflictingRulesList.add(ruleScopeSummaryMapping.getRule().getSummary().getId());
                result.setStatus("Conflicting changes to rules:" + getMessages(updateResult));
            } else if (resultType == Config.OperationResult.ResultType.FAILURE) {
                result.setStatus("Error updating rules:" + getMessages(updateResult));
            }
        }
        // Conflicting ids are set only when there is at least one, so a result with no conflicts
        // keeps its default for that field.
        if (conflictingRulesList.size() > 0) {
            String[] conflictingRules = new String[conflictingRulesList.size()];
            conflictingRulesList.toArray(conflictingRules);

            result.setConflictingRules(conflictingRules);
        }

        for (Config.RuleScopeSummaryMapping ruleScopeSummaryMapping : discoveryConfig.getNewRules()) {// New rules
            List<CommonModel.ObjectShortSummary> scopeSummariesList = ruleScopeSummaryMapping.getScopeSummariesList();
            CommonModel.ObjectReference scopeRef = (scopeSummariesList != null && scopeSummariesList.size() > 0) ? getObjectRef(ruleScopeSummaryMapping.getScopeSummaries(0)) : null;
            Config.OperationResult createResult = configService.createRule(ruleScopeSummaryMapping.getRule(), scopeRef, mdsApplicationRef);
            if (createResult.getResultType() == Config.OperationResult.ResultType.FAILURE) {
                result.setStatus("Error creating new rules:" + getMessages(createResult));
            }
        }
        List<String> deletedRules = discoveryConfig.getDeletedRules();
        if (deletedRules.size() > 0) {
            String[] idsToDelete = new String[deletedRules.size()];
            deletedRules.toArray(idsToDelete);
            // Delete references take the application's account id and the config-rule entity type,
            // since the held ids carry neither.
            Config.OperationResult deleteResult = configService.deleteRules(getObjectRefs(idsToDelete, mdsApplicationRef.getAccountId(), ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID.getIdString()));
            if (deleteResult.getResultType() == Config.OperationResult.ResultType.FAILURE) {
                result.setStatus("Error deleting rules:" + getMessages(deleteResult));
            }
        }
        return result;
    }

    /**
     * Joins the result's messages, each on its own indented line; for messages "a" and "b" this
     * gives a newline, two spaces, "a;", a newline, two spaces and "b". With no messages it gives
     * an empty string, so the status ends at its colon.
     */
    private String getMessages(Config.OperationResult updateResult) {
        List<String> messageList = updateResult.getMessagesList();
        return (CollectionUtils.isEmpty(messageList) ? "" : "\n  " + Joiner.on(";\n  ").join(messageList));
    }

    /**
     * A summary with a null id maps to a null reference, which callers pass as "no scope".
     */
    private CommonModel.ObjectReference getObjectRef(CommonModel.ObjectShortSummary summary) {
        if (summary.getId() == null) {
            return null;
        } else {
            return CommonModel.ObjectReference.newBuilder().setId(summary.getId()).setType(summary.getType()).setAccountId(summary.getAccountId()).build();
        }
    }

    private CommonModel.ObjectReference getObjectRef(String id, String accountId, String type) {
        if (id == null) {
            return null;
        } else {
            return CommonModel.ObjectReference.newBuilder().setId(id).setType(type).setAccountId(accountId).build();
        }
    }

    /**
     * Null or empty input gives an empty array, and null entries are skipped. For example, ids
     * "r1", null and "r2" yield two references.
     */
    private CommonModel.ObjectReference[] getObjectRefs(String ids[], String accountId, String type) {
        if (ids == null || ids.length < 1) {
            return new CommonModel.ObjectReference[0];
        }
        List<CommonModel.ObjectReference> references = new LinkedList<CommonModel.ObjectReference>();
        for (String id : ids) {
            if (id == null) {
                //ignore
            } else {
                references.add(CommonModel.ObjectReference.newBuilder().setId(id).setAccountId(accountId).setType(type).build());
            }
        }
        return references.toArray(new CommonModel.ObjectReference[references.size()]);
    }

    private CommonModel.ObjectReference getMdsApplicationRef(long applicationId) {
        // The application is found by its legacy id to get the reference that the configuration
        // service calls take.
        Model.Application application = applicationService.getByLegacyId(applicationId);
        return application.getObjectReference();
    }

    @Override
    public TransientDiscoverySession applyRuleInSession(String ruleId, String sessionGuid) throws ServerException {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionGuid);
        CommonModel.ObjectReference mdsApplicationRef = getMdsApplicationRef(session.getApplicationId());
        long virtualTierId = session.getApplicationComponentIdForConfig();
        TransientRulesHolder discoveryConfig = virtualTierIDVSConfig.get(virtualTierId);

        Config.RuleScopeSummaryMapping newRuleScopeMapping = discoveryConfig.getRuleScopeMapping(ruleId);
        Config.RuleScopeSummaryMapping currentRuleScopeMapping = configService.getRuleMapping(getObjectRef(ruleId, mdsApplicationRef.getAccountId(), ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID.getIdString()));
        Config.Rule currentRule = currentRuleScopeMapping.getRule();

        Config.Rule.Builder ruleBuilder = Config.Rule.newBuilder(newRuleScopeMapping.getRule());
        ruleBuilder.setVersion(currentRule.getVersion());
        Config.Rule newRule = ruleBuilder.build();
        List<CommonModel.ObjectShortSummary> scopeSummariesList = newRuleScopeMapping.getScopeSummariesList();
        CommonModel.ObjectReference scopeRef = (scopeSummariesList != null && scopeSummariesList.size() > 0) ? getObjectRef(newRuleScopeMapping.getScopeSummaries(0)) : null;
        configService.updateRule(newRule, scopeRef, mdsApplicationRef);
        return session;
    }


    /**
     * Converts every held mapping into a rule id plus its scope ids, in the same order. It
     * replaces the session's applied rules as a whole rather than adding to them.
     */
    private TransientDiscoverySession addAppliedRulesToDiscoverySession(TransientDiscoverySession session, TransientRulesHolder discoveryConfig) {
        List<Config.RuleScopeSummaryMapping> ruleScopeSummaryMappingList = discoveryConfig.getRules().getRuleScopeSummaryMappingsList();
        RuleScopeSummaryMapping[] ruleScopeSummaryMappingArr = new RuleScopeSummaryMapping[ruleScopeSummaryMappingList.size()];
        int i = 0;
        for (Config.RuleScopeSummaryMapping ruleScopeSummaryMapping : ruleScopeSummaryMappingList) {
            RuleScopeSummaryMapping ruleScopeMapping = new RuleScopeSummaryMapping();
            ruleScopeMapping.setRuleId(ruleScopeSummaryMapping.getRule().getSummary().getId());
            String[] scopeIds = new String[ruleScopeSummaryMapping.getScopeSummariesCount()];
            int j = 0;
            for (CommonModel.ObjectShortSummary scopeSummary : ruleScopeSummaryMapping.getScopeSummariesList()) {
                scopeIds[j++] = scopeSummary.getId();
            }
            ruleScopeMapping.setScopeIds(scopeIds);
            ruleScopeSummaryMappingArr[i++] = ruleScopeMapping;
        }
        session.setAppliedRules(ruleScopeSummaryMappingArr);
        return session;
    }

    // Reloads the rules of the node's tier and replaces any rules held for the virtual tier,
    // discarding changes made to them so far.
    @Override
    public TransientBTDiscoveryConfig generateDiscoveryConfig(long nodeId, long virtualTierID) throws ServerException {
        // Loads the rules of the tier of the given node.
        List<Config.Rule> newDTOs = new ArrayList<Config.Rule>();
        Config.RuleScopeSummaryMappingArr rules = getRulesForNode(nodeId);
        for (Config.RuleScopeSummaryMapping ruleScopeSummaryMapping : rules.getRuleScopeSummaryMappingsList()) {
            newDTOs.add(ruleScopeSummaryMapping.getRule());
        }
        Collection<TransactionMatchPointConfig> configs = getOldDTOsFromNew(newDTOs);

        List<TransactionMatchPointConfig> configList = new ArrayList<TransactionMatchPointConfig>();
        configList.addAll(configs);

        // A new holder replaces any held for this virtual tier id, so edits staged under it are
        // lost.
        TransientRulesHolder configHolder = new TransientRulesHolder();
        configHolder.setRules(rules); // Existing rules
        virtualTierIDVSConfig.put(virtualTierID, configHolder);

        TransientBTDiscoveryConfig discoveryConfig = configHolder.toDTO();
        return discoveryConfig;
    }

    @Override
    public TransientBTDiscoveryConfig getBTDiscoveryConfig(long virtualTierID) {
        // Needs a holder stored for this id by generateDiscoveryConfig.
        TransientRulesHolder config = virtualTierIDVSConfig.get(virtualTierID);
        return config.toDTO();
    }

    /**
     * Resolves node to parent tier to that tier's rules.
     */
    private Config.RuleScopeSummaryMappingArr getRulesForNode(long nodeId) throws ServerException {
        Model.Node node = nodeService.getByLegacyId(nodeId);
        Model.Tier tier = tierService.getForNode(node.getObjectReference());
        return configService.getRulesForTier(tier.getObjectReference());
    }

    @Override
    public Config.Rule getRuleById(String ruleId, String accountId) throws ServerException {
        return getRuleScopeSummaryMapping(ruleId, accountId).getRule();
    }

    private Config.RuleScopeSummaryMapping getRuleScopeSummaryMapping(String ruleId, String accountId) throws ServerException {
        return configService.getRuleMapping(getObjectRef(ruleId, accountId, ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID.getIdString()));
    }

    @Override
    public Config.RuleScopeSummaryMappingArr getAllRules(String sessionGuid) throws ServerException {
        TransientDiscoverySession session = getTransientDiscoverySession(sessionGuid);
        long virtualTierId = session.getApplicationComponentIdForConfig();
        TransientRulesHolder discoveryConfig = virtualTierIDVSConfig.get(virtualTierId);
        // Unlike the rule-editing methods, a session with no holder yet gives an empty rule set
        // instead of failing.
        return (discoveryConfig != null) ? discoveryConfig.getRules() : Config.RuleScopeSummaryMappingArr.newBuilder().build();
    }

    /**
     * Copies the rule out of each held mapping, keeping their order.
     */
    private Config.Rule[] getAllRules(TransientRulesHolder discoveryConfig) throws ServerException {
        Config.Rule[] rules = new Config.Rule[discoveryConfig.getRules().getRuleScopeSummaryMappingsList().size()];
        int i = 0;
        for (Config.RuleScopeSummaryMapping ruleScopeSummaryMapping : discoveryConfig.getRules().getRuleScopeSummaryMappingsList()) {
            rules[i++] = ruleScopeSummaryMapping.getRule();
        }
        return rules;
    }

    /**
     * Maps one rule to a custom match point definition through the translation class.
     */
    private CustomMatchPointDefinition getOldDTOFromNew(Config.Rule newDTO) throws ServerException {
        return Translate4_3ToPre4_3.getCustomMatchPointForRule(newDTO);
    }

    /**
     * Translates rules into older match-point config DTOs through the same translation class.
     */
    private Collection<TransactionMatchPointConfig> getOldDTOsFromNew(List<Config.Rule> newDTOs) throws ServerException {
        return Translate4_3ToPre4_3.getOldDTOs(newDTOs);
    }

    @Override
    public Collection<TransientDiscoverySession> getAllDiscoverySessions() {
        // ConcurrentHashMap.values() is a live view: callers see later changes to the map, and
        // removing through the view removes sessions from the map.
        return sessionIDVSTransientDiscoverySession.values();
    }

    @Override
    public String getCacheSizesString() {
        // Only the session-id map and the virtual-tier rule map are reported; the two per-user
        // maps are not.
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("======================================= Cache sizes ========================================").append("\n");
        sb.append("sessionIdVSTDS = " + sessionIDVSTransientDiscoverySession.size()).append("\n");
        sb.append("virtualTeirIDVSConfig = " + virtualTierIDVSConfig.size()).append("\n");
        sb.append("============================================================================================").append("\n");
        return sb.toString();
    }

    @Override
    public boolean isSessionActive(String sessionID) {
        TransientDiscoverySession session = sessionIDVSTransientDiscoverySession.get(sessionID);
        if (session != null) {
            if (mdsFlags.isMdsTransactionConfigEnabledForApp(session.getApplicationId())) {
                if (applicationService.getByLegacyId(session.getApplicationId()) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public TransientDiscoverySession getTransientDiscoverySession(long tierId) {
        // Linear scan by virtual tier id; null when no stored session has that id.
        for (TransientDiscoverySession session : sessionIDVSTransientDiscoverySession.values()) {
            if (session.getApplicationComponentIdForConfig() == tierId) {
                return session;
            }
        }
        return null;
    }

    private String getCurrentUserId() {
        // The principal id of the current request is the key of both per-user session maps.
        return requestContextService.getCurrentPrincipalId();
    }

}
