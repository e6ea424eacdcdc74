/*
 * Keeps in-memory, per-user transaction discovery sessions and serves transaction-detection config
 * for each one under a negative virtual tier id, behind the same entry match point manager
 * interface used for real tiers. createNewSession checks the requested nodes and allocates the
 * virtual tier id, and generateDiscoveryConfig seeds that id's config holder with default match
 * point configs. Edits to match point configs and custom match point definitions change the
 * holder, then send the whole config to every node's transient session through the transient event
 * manager. applyConfig copies a holder's config into the persisted component-level config of
 * chosen real tiers. All state sits in static concurrent maps shared by every bean instance, and
 * closing a session, or deleting its application or tier, removes that session's entries.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.controller.mds.base.IRuntimeStatsCollector;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.DefaultTransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeMetaInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.TransientSessionException;
import com.fenvetra.ee.controller.api.services.manage.ITransactionDiscoveryManager;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Bean to manage transient transaction discovery sessions.
 */
@Stateless
@Local(ITransactionDiscoveryManagerInternal.class)
@Interceptors({GuiceInterceptor.class})
public class TransactionDiscoveryManagerBean extends AControllerSessionBean implements ITransactionDiscoveryManager, ITransactionDiscoveryManagerInternal
{
    private static final Logger logger = Logger.getLogger("com.appdynamics.EVENTS.WRITE");

    // Oldest agent version a node may run: createNewSession rejects a node whose agent is not
    // greaterOrEqualsTo 3.9.0.0.
    private static final AgentVersion supportedAgentVersion = new AgentVersion(3,9,0,0);

    // Starts an operation on each node's transient session whenever a changed discovery config is
    // sent out.
    @EJB
    private ITransientEventManager transientEventManager;

    // Persisted entry match point manager: applyConfig writes real tier config through it, and
    // copyEntryMatchPointConfiguration reads source config from it.
    @EJB
    private IEntryMatchPointConfigManager entryMatchPointConfigManager;

    // Resolves the node ids passed to createNewSession into nodes, so their tiers and agents can
    // be checked.
    @EJB
    private IApplicationComponentManagerInternal applicationComponentManager;

    // Looked up to name the application in the duplicate-session error and to decide in
    // isSessionActive whether the application still exists.
    @EJB
    private IApplicationManager applicationManager;

    // Counts sessions per account and application: createNewSession adds one, and
    // closeDiscoverySession and closeLiveModeSession remove one with the same key array.
    @Inject
    private IRuntimeStatsCollector btDiscoveryStatsCollector;

    // Supplies the current user's id, which scopes session lookups and the one-session-per-type
    // rule.
    @Inject
    private IIdentityManager identityManager;

    private static ReentrantReadWriteLock snapshotDataLock = new ReentrantReadWriteLock();

    private static ReentrantReadWriteLock urlDataLock = new ReentrantReadWriteLock();

    // decrementAndGet from 0 gives -1 to the first session, -2 to the second, and so on, so each
    // session in this JVM gets its own virtual tier id.
    private static final AtomicLong virtualTierIDGenerator = new AtomicLong(0);

    // Shared counter for custom match point definition ids; it is also passed into default config
    // generation, and it only counts down, so ids are not handed out twice in this JVM.
    private static final AtomicLong cpmdIDGenerator = new AtomicLong(0);

    /**
     * Each discovery session has a virtual tier ID, a negative long, under which
     * the session's discovery config is kept.
     */
    private static ConcurrentHashMap<String, TransientDiscoverySession> sessionIDVSTransientDiscoverySession
            = new ConcurrentHashMap<String, TransientDiscoverySession>();

    // Config holder per virtual tier id. generateDiscoveryConfig fills it, the config edit methods
    // change it, and closing the session removes it.
    private static ConcurrentHashMap<Long, TransientBTDiscoveryConfigHolder> virtualTierIDVSConfig
            = new ConcurrentHashMap<Long, TransientBTDiscoveryConfigHolder>();

    // Synthetic components built lazily by getApplicationComponentById and keyed by id; closing a
    // session removes the entry for its virtual tier id.
    private static ConcurrentHashMap<Long, ApplicationComponent> componentIDVSComponent
            = new ConcurrentHashMap<Long, ApplicationComponent>();

    // Finds the current user's BT discovery session on the given application by scanning every
    // session; when several match, the map's iteration order decides which is returned.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransientDiscoverySession getActiveTransactionDiscoverySessionForCurrentUser(long applicationId)
            throws ServerException
    {
        long userId = identityManager.getCurrentUserProto().getId();

        for(TransientDiscoverySession session: sessionIDVSTransientDiscoverySession.values())
        {
            // All three conditions must hold: same application, same user and BT discovery type,
            // so a live mode session of the same user is not returned here.
            if(session.getApplicationId() == applicationId && session.getUserId() == userId
                && session.getSessionType() == TransientOperationConstants.SESSION_TYPE.BT_DISCOVERY.name())
            {
                return session;
            }
        }

        // No session of this type for this user and application gives null, not an exception.
        return null;
    }

    // Same scan as the BT discovery lookup above, but it matches the live mode session type.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransientDiscoverySession getActiveLiveModeDiscoverySessionForCurrentUser(long applicationId)
            throws ServerException
    {
        long userId = identityManager.getCurrentUserProto().getId();

        for(TransientDiscoverySession session: sessionIDVSTransientDiscoverySession.values())
        {
            if(session.getApplicationId() == applicationId && session.getUserId() == userId
                    && session.getSessionType() == TransientOperationConstants.SESSION_TYPE.LIVE_MODE.name())
            {
                return session;
            }
        }

        return null;
    }


    // Unlike the by-tier lookup below, a missing id is an error here: it throws
    // ObjectNotFoundException instead of returning null.
    @Override
    public TransientDiscoverySession getTransientDiscoverySession(String sessionId) throws ServerException {
        TransientDiscoverySession session = sessionIDVSTransientDiscoverySession.get(sessionId);
        if (null == session) {
            throw new ObjectNotFoundException("Transient discovery session for id ["+ sessionId + "] not found");
        }
        return session;
    }

    // Matches on the session's virtual tier id (getApplicationComponentIdForConfig), not on the
    // real tier its nodes belong to; the first match is returned and null means no session.
    @Override
    public TransientDiscoverySession getTransientDiscoverySessionByTier(long tierId) throws ServerException {
        for (TransientDiscoverySession session : sessionIDVSTransientDiscoverySession.values()) {
            if (session.getApplicationComponentIdForConfig() == tierId) {
                return session;
            }
        }
        return null;
    }

    // Expects generateDiscoveryConfig to have stored a holder for this id already; the holder is
    // converted with toDTO for the caller.
    @Override
    public TransientBTDiscoveryConfig getBTDiscoveryConfig(long virtualTierId) {
        TransientBTDiscoveryConfigHolder config = virtualTierIDVSConfig.get(virtualTierId);
        return config.toDTO();
    }

    // Creates a session of the given type for the current user over the given nodes. It first
    // enforces one session per user and type, then checks every node before changing any state.
    @Override
    public TransientDiscoverySession createNewSession(long applicationId,
                                                      long[] applicationComponentNodeIds,
                                                      TransientOperationConstants.SESSION_TYPE sessionType) throws ServerException
    {
        // The whole creation runs under the session map's monitor, so two concurrent creates for
        // one user cannot both pass the existing-session check below.
        synchronized(sessionIDVSTransientDiscoverySession)
        {
            long userId = identityManager.getCurrentUserProto().getId();
            long accountId = _getCurrentAccountProto().getId();
            // Looks at every session of this user and type, on any application, since a user may
            // hold only one of each type.
            for(TransientDiscoverySession transientDiscoverySession: sessionIDVSTransientDiscoverySession.values())
            {
                if(transientDiscoverySession.getUserId() == userId && transientDiscoverySession.getSessionType().equals(sessionType.name()))
                {
                     /*
                    Reject if the user's existing session of this type is still active, otherwise close it.
                     */
                    if(isSessionActive(transientDiscoverySession.getSessionId()))
                    {
                        // The application is loaded only to name it in the error message; if it is
                        // gone, the message leaves the name out.
                        long appId = transientDiscoverySession.getApplicationId();
                        Application application = applicationManager.getApplicationById(appId);
                        if(null != application)
                        {
                            throw new TransientSessionException("A session already exists for current user on application [" + application.getName() + "] . Will not start a new session type: " + sessionType.name());
                        } else
                        {
                            throw new TransientSessionException("A session already exists for current user. Will not start a new session type: " + sessionType.name());
                        }
                    } else
                    {
                        // An inactive session (application gone, MDS transaction config enabled,
                        // or the check failed) is closed so it can be replaced; removing it while
                        // iterating is allowed by the ConcurrentHashMap's weakly consistent
                        // iterator.
                        closeDiscoverySession(transientDiscoverySession.getSessionId());
                    }
                }
            }

            ApplicationComponentNode[] applicationComponentNodes = applicationComponentManager.getApplicationComponentNodesById(applicationComponentNodeIds);
            for(ApplicationComponentNode applicationComponentNode: applicationComponentNodes)
            {
                // The node's application is found through its tier in the metadata cache, because
                // the node itself only carries a component id.
                long appIdForNode = metadataCache.getTierById(applicationComponentNode.getComponentId()).getAppId();
                if(appIdForNode != applicationId)
                {
                    throw new TransientSessionException("Attempting to start session for app " + applicationId
                                                        + " with node " + applicationComponentNode.getId()
                                                        + " from app " + appIdForNode);
                }
                checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponentNode.getComponentId()), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);

                AgentVersion agentVersion = new AgentVersion(applicationComponentNode.getAppAgent().getAgentVersion());
                if(!agentVersion.greaterOrEqualsTo(supportedAgentVersion))
                {
                    throw new TransientSessionException("Incompatible agent version [" + agentVersion + "] for node [" + applicationComponentNode.getName() +  "]. Will not start a new session type: " + sessionType.name());
                }
            }

            // Counted before the session is stored; the close methods subtract with the same
            // account and application key.
            btDiscoveryStatsCollector.updateStatsOnObjectAddition(new Object[]{accountId, applicationId});

            TransientDiscoverySession session = new TransientDiscoverySession();
            String sessionID = UUID.randomUUID().toString();
            session.setSessionId(sessionID);
            // The session's real tier is the first node's tier, so at least one node id is
            // required: index 0 is read here and again below.
            session.setComponentId(applicationComponentNodes[0].getComponentId());
            session.setUserId(userId);
            session.setApplicationComponentNodeIds(applicationComponentNodeIds);
            session.setApplicationId(applicationId);
            session.setAccountId(accountId);
            session.setSessionType(sessionType.name());
            session.setLastUpdatedTime(ClockUtils.getCurrentTime());
            session.setCreationTime(ClockUtils.getCurrentTime());

            // The agent type comes from the first node's persisted entity; if that entity cannot
            // be found, the agent type stays unset.
            if (applicationComponentNodeIds.length > 0) {
                ApplicationComponentNodeEntity compNode = getEntityManager().find(ApplicationComponentNodeEntity.class, applicationComponentNodeIds[0]);
                if (compNode != null) {
                    session.setAgentType(compNode.getAppAgent().getType());
                }
            }
            session.setFirstNodeInSession(applicationComponentNodeIds[0]);

            // One metadata entry per node, holding just its id and a single "name" pair taken from
            // the node's name.
            NodeMetaInfo[] nodesMetadata = new NodeMetaInfo[applicationComponentNodeIds.length];
            for(int i=0;i<applicationComponentNodes.length;i++)
            {
                ApplicationComponentNode node = applicationComponentNodes[i];
                nodesMetadata[i] = new NodeMetaInfo(node.getId(), new NameValuePair[]{new NameValuePair("name", node.getName())});
            }
            session.setNodesMetaData(nodesMetadata);

            // The session's config is kept under this fresh negative id. No holder exists yet, so
            // generateDiscoveryConfig must be called with it before config lookups find anything.
            long virtualTierID = virtualTierIDGenerator.decrementAndGet();
            session.setApplicationComponentIdForConfig(virtualTierID);

            // Stored last, so other callers only see the session once every field has been set.
            sessionIDVSTransientDiscoverySession.put(sessionID, session);

            return session;
        }
    }


    // Builds the default app-agent match point configs attached to the virtual tier entity, with
    // ids drawn from the shared counter, and stores them in a new holder that replaces any earlier
    // holder for that id, earlier edits included.
    @Override
    public TransientBTDiscoveryConfig generateDiscoveryConfig(long nodeId, long virtualTierID)
            throws ServerException
    {
        EntityDefinition virtualTierEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, virtualTierID);
        List<TransactionMatchPointConfig> defaultConfigs = DefaultTransactionMatchPointConfig.getDefaultTransactionMatchPointConfigs(
                AgentType.APP_AGENT, virtualTierEntity, cpmdIDGenerator);

        TransientBTDiscoveryConfigHolder configHolder = new TransientBTDiscoveryConfigHolder();
        configHolder.setConfigList(defaultConfigs);
        virtualTierIDVSConfig.put(virtualTierID, configHolder);

        TransientBTDiscoveryConfig discoveryConfig = configHolder.toDTO();
        return discoveryConfig;
    }


    // Removes the session first, and cleans up only if it was there: a second close of the same id
    // returns null, leaves the maps alone and does not decrement the stats again.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransientDiscoverySession closeDiscoverySession(String sessionGuid)
                                                            throws ServerException
    {
        TransientDiscoverySession session = sessionIDVSTransientDiscoverySession.remove(sessionGuid);
        if (session != null)
        {
            // The virtual tier id keys both the config map and the component cache, so both
            // entries go with the session.
            virtualTierIDVSConfig.remove(session.getApplicationComponentIdForConfig());
            componentIDVSComponent.remove(session.getApplicationComponentIdForConfig());

            btDiscoveryStatsCollector.updateStatsOnObjectRemoval(new Object[]{session.getAccountId(), session.getApplicationId()});
        }
        return session;
    }


    // Does exactly the same cleanup as closeDiscoverySession and does not check the session's
    // type.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransientDiscoverySession closeLiveModeSession(String sessionGuid)
                                                            throws ServerException
    {
        TransientDiscoverySession session = sessionIDVSTransientDiscoverySession.remove(sessionGuid);
        if (session != null)
        {
            virtualTierIDVSConfig.remove(session.getApplicationComponentIdForConfig());
            componentIDVSComponent.remove(session.getApplicationComponentIdForConfig());

            btDiscoveryStatsCollector.updateStatsOnObjectRemoval(new Object[]{session.getAccountId(), session.getApplicationId()});
        }
        return session;
    }


    // Requires CONFIG_TRANSACTION_DETECTION on the application, then returns every user's sessions
    // of every type for it; with none, the result is an empty array, not null.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransientDiscoverySession[] getAllActiveDiscoverySessionsForApplication( long applicationId) throws ServerException
    {
        checkPermission( new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        List<TransientDiscoverySession> sessions = new ArrayList<TransientDiscoverySession>();

        for(TransientDiscoverySession session: sessionIDVSTransientDiscoverySession.values())
        {
            if(session.getApplicationId() == applicationId)
            {
                sessions.add(session);
            }
        }

        if(!sessions.isEmpty())
        {
            return sessions.toArray(new TransientDiscoverySession[sessions.size()]);
        }

        return new TransientDiscoverySession[0];
    }


    // There is no hierarchy for a virtual tier: only its own holder is read, and an id with no
    // holder gives an empty array.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransactionMatchPointConfig[] getTransactionMatchPointConfigs(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException {
        /**
         * The key's entity id is the virtual tier id
         */
        long virtualTierId = key.getAttachedEntity().getEntityId();
        TransientBTDiscoveryConfigHolder configHolder = virtualTierIDVSConfig.get(virtualTierId);
        if (null != configHolder) {
            return configHolder.getTransactionMatchPointConfigs();
        }
        return new TransactionMatchPointConfig[0];
    }


    // Needs both a session and a holder for the virtual tier id in the config's attached entity,
    // otherwise it throws. It stores the config, sends the full config tagged with the session id
    // to the nodes, and refreshes the session's last-updated time.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransactionMatchPointConfig updateTransactionMatchPointConfig(TransactionMatchPointConfig config) throws ServerException {

        long virtualTierID = config.getAttachedEntity().getEntityId();
        TransientBTDiscoveryConfigHolder configHolder = virtualTierIDVSConfig.get(virtualTierID);
        // The session is found by scanning for its virtual tier id, the same key the holder uses.
        TransientDiscoverySession session = getSessionForComponentId(virtualTierID);

        if (null != session && null != configHolder) {
            // Ids are filled in before storing, so the holder and the nodes both see the new
            // exclude rules with nonzero ids.
            setIdOnNewExcludeRules(config);
            configHolder.updateTransactionMatchPointConfig(config);

            TransientBTDiscoveryConfig discoveryConfig = configHolder.toDTO();
            discoveryConfig.setTransientBTSessionId(session.getSessionId());
            sendDiscoveryConfigOperationToNodes(discoveryConfig, virtualTierID, TransientOperationConstants.OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS);

            session.setLastUpdatedTime(ClockUtils.getCurrentTime());
        } else {
            throw new TransientSessionException("Transient BT Discovery Session for virtual tier ID [" + virtualTierID + "] does not exist");
        }
        // Returns the caller's own object, which now carries any exclude rule ids assigned above.
        return config;
    }

    // An exclude rule with id 0 counts as new and gets the next value from the shared
    // DefaultTransactionMatchPointConfig counter; rules that already have an id keep it. A config
    // with no excludes is left alone.
    private void setIdOnNewExcludeRules(TransactionMatchPointConfig config) {
        ExcludeRule[] excludeRules = config.getDiscoveryConfig().getExcludes();
        if (null != excludeRules) {
            for (ExcludeRule excludeRule : excludeRules) {
                if (excludeRule.getId() == 0) {
                    excludeRule.setId(DefaultTransactionMatchPointConfig.idGenerator.decrementAndGet());
                }
            }
        }
    }


    // An id with no holder, or a holder with no definitions, gives an empty array rather than
    // null.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomMatchPointDefinition[] getCustomMatchPointDefinitions(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException {
        /**
         * The key's entity id is the virtual tier id
         */
        long virtualTierId = key.getAttachedEntity().getEntityId();
        TransientBTDiscoveryConfigHolder configHolder = virtualTierIDVSConfig.get(virtualTierId);
        if (null == configHolder) {
            return new CustomMatchPointDefinition[0];
        }
        List<CustomMatchPointDefinition> result = configHolder.getCustomMatchPointDefinitions();

        if (!result.isEmpty()) {
            return result.toArray(new CustomMatchPointDefinition[result.size()]);
        }
        return new CustomMatchPointDefinition[0];
    }


    // Searches every session's holder and returns the first definition with this id. Because ids
    // come from shared counters, normally only one holder has it. No match throws
    // ObjectNotFoundException.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomMatchPointDefinition getCustomMatchPointDefinitionById(long id) throws ObjectNotFoundException {
        for (TransientBTDiscoveryConfigHolder configHolder : virtualTierIDVSConfig.values()) {
            CustomMatchPointDefinition def = configHolder.getCustomMatchPointDefinition(id);
            if (null != def) {
                return def;
            }
        }
        throw new ObjectNotFoundException("No custom match point definition found for id = " + id);
    }


    // Adds a new definition to the virtual tier in its attached entity; its id is replaced with a
    // fresh negative one.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomMatchPointDefinition createCustomMatchPointDefinition(CustomMatchPointDefinition customMPD)
                                                        throws SecurityException, ServerException
    {
        return updateCustomMatchPointDefinitionInternal(customMPD, true);
    }

    // Replaces a definition already in the virtual tier's holder; the caller's id is kept.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomMatchPointDefinition updateCustomMatchPointDefinition(CustomMatchPointDefinition config)
                                                        throws ServerException
    {
        return updateCustomMatchPointDefinitionInternal(config, false);
    }


    // Tries the delete in every holder that still has a session. Only holders that report a
    // deletion send the new config and refresh the session time; an id found nowhere is ignored
    // without error.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void deleteCustomMatchPointDefinitionById(long id) throws ServerException {
        for (Map.Entry<Long, TransientBTDiscoveryConfigHolder> entry : virtualTierIDVSConfig.entrySet()) {
            TransientBTDiscoveryConfigHolder configHolder = entry.getValue();
            long virtualTierId = entry.getKey();
            TransientDiscoverySession session = getSessionForComponentId(virtualTierId);
            if (null != session) {
                if (configHolder.deleteCustomMatchPointDefinition(id)) {
                    TransientBTDiscoveryConfig config = configHolder.toDTO();
                    config.setTransientBTSessionId(session.getSessionId());
                    sendDiscoveryConfigOperationToNodes(config, virtualTierId, TransientOperationConstants.OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS);

                    session.setLastUpdatedTime(ClockUtils.getCurrentTime());
                }
            }
        }
    }


    // Never returns null: the config carries only the key's agent type and attached entity,
    // whatever the key names.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EntryMatchPointConfig getEntryMatchPointConfiguration(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException {
        // Just return an empty EntryMatchPointConfig
        EntryMatchPointConfig config = new EntryMatchPointConfig();
        config.setAgentType(key.getAgentType());
        config.setAttachedEntity(key.getAttachedEntity());
        return config;
    }


    /**
     * Copies the virtual tier's config to each selected tier.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTDiscoveryApplyConfigResult applyConfig(String sessionId, long[] componentIdsToApply, AgentType agentType) throws ServerException {
        // Rejects a null or empty tier list with IllegalArgumentException before touching any
        // session state.
        if (null == componentIdsToApply || componentIdsToApply.length == 0) {
            throw new IllegalArgumentException("ComponentIdsToApply is empty. Please specify a valid list of tier ids");
        }
        /*
         * Configs in the virtual tier can be accessed via TDS
         */
        TransientDiscoverySession session = sessionIDVSTransientDiscoverySession.get(sessionId);
        // An unknown session id is an error, unlike the null return when the session may not send
        // config.
        if (null == session) {
            throw new TransientSessionException("Transient discovery session with id [" + sessionId +"] does not exist");
        }

        // When the session says its config may not be sent to nodes, nothing is applied and null
        // is returned.
        if(!session.isCanBtDiscoveryConfigBeSentToNodes())
        {
            return null;
        }

        long virtualTierId = session.getApplicationComponentIdForConfig();

        // A session whose holder was never generated, or was removed, has nothing to copy, so this
        // throws.
        TransientBTDiscoveryConfigHolder configHolder = virtualTierIDVSConfig.get(virtualTierId);
        if(null == configHolder)
        {
            throw new TransientSessionException( "No configuration exists for virtual tier id = " + virtualTierId);
        }

        /*
         * Copy configuration to each selected tier
         */
        TransientBTDiscoveryConfig transientBTDiscoveryConfig = configHolder.toDTO();
        // Virtual tier configs keyed by entry point type string; each real tier config is paired
        // with the one that has the same type string.
        Map<String, TransactionMatchPointConfig> configMap = transientBTDiscoveryConfig.getConfigMap();
        // Reads and deletes below touch only each tier's own config, not values inherited from the
        // application.
        boolean checkAncestors = false;
        // Each tier is checked in turn: it must belong to the session's application and the user
        // needs CONFIG_TRANSACTION_DETECTION on it, otherwise this throws before that tier is
        // changed.
        for (long componentId : componentIdsToApply) {
            long appIdForComponent = metadataCache.getTierById(componentId).getAppId();
            if(session.getApplicationId() != appIdForComponent)
            {
                throw new TransientSessionException(
                        "Trying to apply config from session for application " + session.getApplicationId()
                                + " to component " + componentId + " from application " + appIdForComponent);
            }
            checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);

            /**
             * 1) Make the component level config an overriding config
             */
            EntityDefinition componentEntityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
            // Key for this real tier and the caller's agent type; every read, delete and update
            // below for this tier uses it.
            HierarchicalConfigKey componentLevelConfigKey = new HierarchicalConfigKey(componentEntityDef, agentType);

            EntryMatchPointConfig entryMatchPointConfig = entryMatchPointConfigManager.getEntryMatchPointConfiguration(componentLevelConfigKey, checkAncestors);
            // When the tier has no config of its own, the application-level config is copied down
            // first, so the read below finds one to mark as override.
            if (null == entryMatchPointConfig) {
                // No config found for component level. So copy application level config to component level.
                EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, session.getApplicationId());
                HierarchicalConfigKey appLevelConfigKey = new HierarchicalConfigKey(entityDefinition, agentType);
                entryMatchPointConfigManager.copyEntryMatchPointConfiguration(appLevelConfigKey, componentLevelConfigKey);
            }
            // override the component level config
            entryMatchPointConfig = entryMatchPointConfigManager.getEntryMatchPointConfiguration(componentLevelConfigKey, checkAncestors);
            // The config is read again after the copy, marked as override and saved before its
            // match point configs are changed.
            entryMatchPointConfig.setOverride(true);
            entryMatchPointConfigManager.updateEntryMatchPointConfiguration(entryMatchPointConfig);

            /**
             * 2) Now apply the transaction match point configs
             */
            TransactionMatchPointConfig[] currentTierConfigs = entryMatchPointConfigManager.getTransactionMatchPointConfigs(componentLevelConfigKey, checkAncestors);
            // Delete old custom match point definitions for current tier
            entryMatchPointConfigManager.deleteAllCustomMatchPointDefinitions(componentLevelConfigKey, checkAncestors);

            // Every custom definition on the tier was deleted just above. Only entry types that
            // also exist in the virtual tier get their fields and definitions copied, so a type
            // missing there keeps its settings but loses its custom definitions.
            for(TransactionMatchPointConfig currentTierConfig: currentTierConfigs)
            {
                TransactionMatchPointConfig virtualTierConfig = configMap.get(currentTierConfig.getEntryPointTypeString());
                if (null == virtualTierConfig) {
                    continue;
                }

                /**
                 * Copy config from virtual tier: entry point enabled, discovery enabled,
                 * naming scheme properties and naming config
                 */
                currentTierConfig.setEnabled(virtualTierConfig.isEnabled());
                currentTierConfig.getDiscoveryConfig().setEnabled(virtualTierConfig.getDiscoveryConfig().isEnabled());
                currentTierConfig.getDiscoveryConfig().setNamingSchemeProperties(virtualTierConfig.getDiscoveryConfig().getNamingSchemeProperties());
                // The tier keeps its own naming config object; only its scheme type and properties
                // are overwritten.
                DiscoveryNamingConfig namingConfig = currentTierConfig.getDiscoveryConfig().getNamingConfig();
                namingConfig.setNamingSchemeType(virtualTierConfig.getDiscoveryConfig().getNamingConfig().getNamingSchemeType());
                namingConfig.setProperties(virtualTierConfig.getDiscoveryConfig().getNamingConfig().getProperties());

                /**
                 * Copy exclude rules. Change match point rules only.
                 */
                ExcludeRule[] virtualTierExcludeRules = virtualTierConfig.getDiscoveryConfig().getExcludes();
                ExcludeRule[] currentTierExcludeRules = currentTierConfig.getDiscoveryConfig().getExcludes();
                // The merge runs only when either side has exclude rules; when both are null or
                // empty, the tier's excludes are left as they are.
                if ((null != virtualTierExcludeRules && virtualTierExcludeRules.length != 0)
                        || (null != currentTierExcludeRules && currentTierExcludeRules.length != 0)) {

                    // Virtual tier rules keyed by name; with duplicate names, the first rule wins.
                    HashMap<String, ExcludeRule> virtualTierRulesMap = new HashMap<String, ExcludeRule>();
                    if (null != virtualTierExcludeRules) {
                        for (ExcludeRule rule : virtualTierExcludeRules) {
                            if (!virtualTierRulesMap.containsKey(rule.getName())) {
                                virtualTierRulesMap.put(rule.getName(), rule);
                            }
                        }
                    }
                    List<ExcludeRule> rulesToUpdateOrCreate = new ArrayList<ExcludeRule>();
                    if (null != currentTierExcludeRules) {
                        for (ExcludeRule existingRule : currentTierExcludeRules) {
                            // Removing the match both pairs the rules and marks the virtual rule
                            // as used, so it is not added again below. A tier rule with no virtual
                            // rule of the same name is dropped.
                            ExcludeRule virtualTierRule = virtualTierRulesMap.remove(existingRule.getName());
                            if (null != virtualTierRule) {
                                // A matched tier rule keeps its own id and other fields and takes
                                // only the virtual rule's match point rule. For example, tier
                                // rules A and B with virtual rules B and C give tier B with the
                                // virtual match rule, then C, and A is removed.
                                existingRule.setMatchPointRule(virtualTierRule.getMatchPointRule());
                                rulesToUpdateOrCreate.add(existingRule);
                            }
                        }
                    }

                    if (!virtualTierRulesMap.isEmpty()) {
                        // Virtual rules with no tier rule of the same name are added as they are.
                        rulesToUpdateOrCreate.addAll(virtualTierRulesMap.values());
                    }
                    currentTierConfig.getDiscoveryConfig().setExcludes(rulesToUpdateOrCreate.toArray(new ExcludeRule[rulesToUpdateOrCreate.size()]));
                }

                // Now we can call the manager to update this TransactionMatchPointConfig
                entryMatchPointConfigManager.updateTransactionMatchPointConfig(currentTierConfig);

                // Apply custom match point definitions for current tier
                List<CustomMatchPointDefinition> customMatchPointDefinitions = virtualTierConfig.getCustomMatchPointDefinitionsAsArrayList();
                // Each virtual definition is attached to the real tier and agent type, then
                // created through the persisted manager.
                if (null != customMatchPointDefinitions) {
                    for (CustomMatchPointDefinition customMatchPointDefinition : customMatchPointDefinitions) {
                        customMatchPointDefinition.setAttachedEntity(componentEntityDef);
                        customMatchPointDefinition.setAgentType(agentType);
                        entryMatchPointConfigManager.createCustomMatchPointDefinition(customMatchPointDefinition);
                    }
                }
            }
        }

        // Every path that completes returns null; no apply result object is built.
        return null;
    }

    // Diagnostic text giving the sizes of the session map and the config holder map.
    @Override
    public String getCacheSizesString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("======================================= Cache sizes ========================================").append("\n");
        sb.append("sessionIdVSTDS = " + sessionIDVSTransientDiscoverySession.size()).append("\n");
        sb.append("virtualTeirIDVSConfig = " + virtualTierIDVSConfig.size()).append("\n");
        sb.append("============================================================================================").append("\n");

        return sb.toString();

    }

    // Shared by create and update: the virtual tier id comes from the definition's attached
    // entity, and both a session and a holder must exist or it throws TransientSessionException.
    private CustomMatchPointDefinition updateCustomMatchPointDefinitionInternal(CustomMatchPointDefinition customMPD, boolean create) throws ServerException, SecurityException {
        long virtualTierID = customMPD.getAttachedEntity().getEntityId();
        TransientBTDiscoveryConfigHolder configHolder = virtualTierIDVSConfig.get(virtualTierID);
        TransientDiscoverySession session = getSessionForComponentId(virtualTierID);

        if (null != session && null != configHolder) {
            if (create) {
                // A create always replaces the caller's id with the next negative value from the
                // shared counter, so the id in the request does not count.
                customMPD.setId(cpmdIDGenerator.decrementAndGet());
                configHolder.addCustomMatchPointDefinition(customMPD);
            } else {
                configHolder.updateCustomMatchPointDefinition(customMPD);
            }
            TransientBTDiscoveryConfig discoveryConfig = configHolder.toDTO();
            discoveryConfig.setTransientBTSessionId(session.getSessionId());
            // The whole config, not just this definition, goes to the nodes tagged with the
            // session id, then the session's last-updated time is refreshed.
            sendDiscoveryConfigOperationToNodes(discoveryConfig, virtualTierID, TransientOperationConstants.OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS);

            session.setLastUpdatedTime(ClockUtils.getCurrentTime());
        } else {
            throw new TransientSessionException("Transient BT Discovery Session for virtual tier ID [" + virtualTierID + "] does not exist");
        }
        return customMPD;
    }

    /**
     * A session is active if it exists, its application exists and MDS transaction config
     * is not enabled for that application.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isSessionActive(String sessionID)
    {
        // Only sessions still in the map can be active; closed sessions have already been removed.
        TransientDiscoverySession session = sessionIDVSTransientDiscoverySession.get(sessionID);

        if(session == null)
        {
            return false;
        }

        // Any exception while checking counts as inactive, so createNewSession then closes the
        // session instead of rejecting a new one.
        try
        {
            long appId = session.getApplicationId();
            Application application = applicationManager.getApplicationById(appId);
            // A deleted application, or one with MDS transaction config enabled, makes the session
            // inactive.
            if (application == null || mdsFlags.isMdsTransactionConfigEnabledForApp(appId))
            {
                return false;
            } else
            {
                return true;
            }
        } catch(Exception e)
        {
            return false;
        }
    }

    // Every session of every user and application, copied into an array in the map's iteration
    // order.
    @Override
    public TransientDiscoverySession[] getAllDiscoverySessions() {
        Collection<TransientDiscoverySession> coll = sessionIDVSTransientDiscoverySession.values();
        TransientDiscoverySession[] discoverySessions = coll.toArray(new TransientDiscoverySession[coll.size()]);
        return discoverySessions;
    }

    // Finds the session that owns a virtual tier id by scanning entries; the first match wins and
    // no match gives null.
    private TransientDiscoverySession getSessionForComponentId(long componentId) {
        for (Map.Entry<String, TransientDiscoverySession> entry : sessionIDVSTransientDiscoverySession.entrySet()) {
            TransientDiscoverySession session = entry.getValue();
            if (session.getApplicationComponentIdForConfig() == componentId) {
                return session;
            }
        }
        return null;
    }

    // Replaces a virtual tier's config with copies of the source key's persisted config, inherited
    // values included, and sends it to the nodes. The destination must belong to a live session or
    // this throws.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void copyEntryMatchPointConfiguration(HierarchicalConfigKey srcKey, HierarchicalConfigKey destKey) throws ServerException {
        long virtualTierId = destKey.getAttachedEntity().getEntityId();
        TransientDiscoverySession session = getSessionForTierId(virtualTierId);
        if (null == session) {
            throw new TransientSessionException("Transient BT Session for virtual tier [" + virtualTierId + "] is no longer active");
        }
        // Same id as virtualTierId above; when no holder exists, nothing is copied or sent.
        TransientBTDiscoveryConfigHolder configHolder = virtualTierIDVSConfig.get(destKey.getAttachedEntity().getEntityId());
        if (null != configHolder) {
            List<TransactionMatchPointConfig> newConfigList = new ArrayList<TransactionMatchPointConfig>();
            TransactionMatchPointConfig[] configs = entryMatchPointConfigManager.getTransactionMatchPointConfigs(srcKey, true);
            // Each copied config is attached to the virtual tier and gets fresh negative ids for
            // itself and for every exclude rule, so its ids do not repeat the source's persisted
            // ids.
            for (TransactionMatchPointConfig config : configs) {
                config.setAttachedEntity(destKey.getAttachedEntity());
                config.setId(DefaultTransactionMatchPointConfig.idGenerator.decrementAndGet());
                ExcludeRule[] excludeRules = config.getDiscoveryConfig().getExcludes();
                if (null != excludeRules) {
                    for (ExcludeRule excludeRule : excludeRules) {
                        excludeRule.setId(DefaultTransactionMatchPointConfig.idGenerator.decrementAndGet());
                    }
                }
                newConfigList.add(config);
            }

            // Definitions are read with ancestors too, renumbered from the shared counter and
            // grouped by entry point type string; for example, definitions of types X, X and Y
            // give X with two and Y with one.
            CustomMatchPointDefinition[] defs = entryMatchPointConfigManager.getCustomMatchPointDefinitions(srcKey, true);
            if (null != defs) {
                Map<String, List<CustomMatchPointDefinition>> entryTypeToCPMD = new HashMap<String, List<CustomMatchPointDefinition>>();
                for (CustomMatchPointDefinition def : defs) {
                    def.setAttachedEntity(destKey.getAttachedEntity());
                    def.setId(cpmdIDGenerator.decrementAndGet());
                    List<CustomMatchPointDefinition> _defs = entryTypeToCPMD.get(def.getEntryPointTypeString());
                    if (null == _defs) {
                        _defs = new ArrayList<CustomMatchPointDefinition>();
                        entryTypeToCPMD.put(def.getEntryPointTypeString(), _defs);
                    }
                    _defs.add(def);
                }

                // Each config gets the list for its own entry point type; a group with no config
                // of that type is not kept.
                for (TransactionMatchPointConfig config : newConfigList) {
                    List<CustomMatchPointDefinition> __defs = entryTypeToCPMD.get(config.getEntryPointTypeString());
                    if (null != __defs) {
                        config.setCustomDefinitions(__defs);
                    }
                }
            }
            // The holder's whole config list is replaced, so earlier edits in this session are
            // discarded.
            configHolder.setConfigList(newConfigList);

            TransientBTDiscoveryConfig discoveryConfig = configHolder.toDTO();
            discoveryConfig.setTransientBTSessionId(session.getSessionId());
            sendDiscoveryConfigOperationToNodes(discoveryConfig, virtualTierId, TransientOperationConstants.OPERATIONS.OPERATION_GET_DISCOVERED_TRANSACTIONS);
        }
    }

    // Sends one operation per node transient session of the session owning this virtual tier id,
    // each with the same config as its single parameter. The session must exist, and a session
    // with no node transient sessions sends nothing.
    private void sendDiscoveryConfigOperationToNodes(TransientBTDiscoveryConfig discoveryConfig, long virtualTierID,
                                                        TransientOperationConstants.OPERATIONS operation)
                                                        throws ServerException
    {
        TransientDiscoverySession session = getTransientDiscoverySessionByTier(virtualTierID);
        for (TransientSession transientSession : session.getNodeIdVSTransientSession().values()) {
            transientEventManager.startOperation(transientSession, operation.name(), new ITransientOperationParameters[]{discoveryConfig});
        }
    }

    // Same scan by virtual tier id as getSessionForComponentId, returning null when no session
    // owns it.
    private TransientDiscoverySession getSessionForTierId(long tierId) {
        for (TransientDiscoverySession session : sessionIDVSTransientDiscoverySession.values()) {
            if (session.getApplicationComponentIdForConfig() == tierId) {
                return session;
            }
        }
        return null;
    }

    // This and the other persisted-only operations below have no meaning for a virtual tier and
    // throw UnsupportedOperationException.
    @Override
    public void overrideEntryMatchPointConfigurations(HierarchicalConfigKey key)
            throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public EntryMatchPointConfig[] getEntryMatchPointConfigsByEntityDef(EntityDefinition entityDef) {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public EntryMatchPointConfig updateEntryMatchPointConfiguration(EntryMatchPointConfig dto) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public EntryMatchPointConfig[] getAllSummaryEntryMatchConfigurationsUnderApplication(long applicationId)
            throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public void deleteEntryMatchPointConfig(long id) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public void markCustomMatchPointDefinitionsAsBackground(boolean background, long... ids) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public void deleteCustomMatchPointDefinitionById(long[] ids) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public void deleteAllCustomMatchPointDefinitions(
            HierarchicalConfigKey configKey, boolean checkAncestors)
            throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    // Scans every session's holder for a match point config with this id; the first match wins,
    // and no match throws ObjectNotFoundException.
    @Override
    public TransactionMatchPointConfig getTransactionMatchPointConfigById(long id) throws ObjectNotFoundException {
        for (TransientBTDiscoveryConfigHolder configHolder : virtualTierIDVSConfig.values()) {
            TransactionMatchPointConfig[] configs = configHolder.getTransactionMatchPointConfigs();
            if (null != configs) {
                for (TransactionMatchPointConfig config : configs) {
                    if (config.getId() == id) {
                        return config;
                    }
                }
            }
        }
        throw new ObjectNotFoundException("TransactionMatchPointConfig not found for id [" + id + "]");
    }

    @Override
    public void enableTransactionMatchPointConfig(boolean enable, long configId) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    public void enableMatchPointDiscoveryConfig(boolean enable, long configId) throws ServerException {
        throw new UnsupportedOperationException("This method is not supported for transient bt discovery sessions");
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent getApplicationComponentById(long componentId) throws ServerException {
        ApplicationComponent component = componentIDVSComponent.get(componentId);
        if (null == component) {
            component = new ApplicationComponent();
            component.setId(componentId);
            component.setName("Virtual Tier");
            ComponentType componentType = new ComponentType();
            componentType.setAgentType(AgentType.APP_AGENT);
            component.setComponentType(componentType);
            // putIfAbsent decides which instance wins when two callers build one at once, so every
            // caller gets the same cached component.
            ApplicationComponent oldComponent = componentIDVSComponent.putIfAbsent(componentId, component);
            if (null != oldComponent) {
                component = oldComponent;
            }
        }
        return component;
    }

    // Creation of persistent objects needs no session work here.
    @Override
    public void onCreate(APersistentObject object) throws ServerException {
        // Ignore
    }

    // Before applications or tiers are deleted, closes every session that refers to one of them;
    // deletes of other object classes are ignored.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids) throws ServerException {

        if (objectClass.equals(Application.class)) {
            for (TransientDiscoverySession session : sessionIDVSTransientDiscoverySession.values()) {
                for (Long id : ids) {
                    // Long is unboxed against the primitive application id, so the ids are
                    // compared by value; the break stops a session from being closed twice.
                    if (session.getApplicationId() == id) {
                        closeDiscoverySession(session.getSessionId());
                        break;
                    }
                }
            }
        } else if (objectClass.equals(ApplicationComponent.class)) {
            for (TransientDiscoverySession session : sessionIDVSTransientDiscoverySession.values()) {
                // Compared with the session's real tier, the first node's tier, not its virtual
                // tier id.
                long componentId = session.getComponentId();
                for (Long id : ids) {
                    if (id == componentId) {
                        closeDiscoverySession(session.getSessionId());
                        break;
                    }
                }
            }
        }
    }
}
