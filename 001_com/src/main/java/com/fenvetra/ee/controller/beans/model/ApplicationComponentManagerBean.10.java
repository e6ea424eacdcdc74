package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.topology.api.NodeDeleteService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnregisteredComponentNode;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AGlobalHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AgentConfigurationEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.rest.controller.request.NodeProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists and manages ApplicationComponents and their associated Agents.
 *
 * @see com.fenvetra.ee.controller.entity.ApplicationComponentEntity
 */
@Stateless
@Local({IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ApplicationComponentManagerBean extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity> implements IApplicationComponentManager, IApplicationComponentManagerInternal {
    // Logger for general errors; node lookups that miss in the metadata cache go through the
    // repetitive-message logger below instead.
    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);

    // Repeated warnings share this logger and marker; the window argument is in milliseconds, so
    // one minute is passed as 60000.
    private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger("com.appdynamics.APPLICATION_COMPONENT_MANAGER_BEAN",
            10, TimeUnit.MINUTES.toMillis(1), Markers.APPLICATION_COMPONENT_MANAGER_BEAN);


    @Inject
    private IConfigCache configCache;

    @EJB
    private IAgentManagerInternal agentMgr;
    @EJB
    private IAgentReregistrationManager reregistrationMgr;

    @Inject
    private ApplicationDao applicationDao;
    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;
    @Inject
    private MachineInstanceDao machineInstanceDao;
    @Inject
    private EntityLivenessTracker entityLivenessTracker;
    @Inject
    private NodeDeleteService nodeDeleteService;
    @Inject
    private BackendService backendService;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnregisteredComponentNode[] getUnRegisteredComponentNodes() throws ServerException {
        // The array keeps the DAO's order, and its length equals the number of nodes that have no
        // component.
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findComponentNodesWithNoComponent(_getCurrentAccountId());
        UnregisteredComponentNode[] unregisteredNodes = new UnregisteredComponentNode[nodes.size()];
        int i = 0;
        for (ApplicationComponentNodeEntity node : nodes) {
            UnregisteredComponentNode unregisteredNode = new UnregisteredComponentNode();
            unregisteredNode.setComponentNode(node.toDTO());
            unregisteredNode.setHostName(node.getMachine().getInternalName());
            // The node's unique local id is reported as the install directory.
            unregisteredNode.setInstallDir(node.getUniqueLocalId());
            unregisteredNodes[i++] = unregisteredNode;
        }
        return unregisteredNodes;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfos(long applicationId) throws ServerException {
        return backendService.getAllUnresolvedBackendCallInfos(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnresolvedBackendCallInfo[] getResolvedBackendCallInfosForApplicationComponent(long componentId) throws ServerException {
        return backendService.getResolvedBackendCallInfosForApplicationComponent(componentId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refreshCache(long appId) {
        // Detaches every managed entity, so the reads below come from the database rather than the
        // persistence context. Changes in this transaction that have not been flushed stop being
        // tracked.
        getEntityManager().clear();
        final Set<Long> nodeIds = getAllApplicationComponentNodeIds(appId);
        // set up data structures
        Map<EntityType, Set<Long>> entitiesToRefresh = new EnumMap<EntityType, Set<Long>>(EntityType.class);
        // Tiers come from the metadata cache, while node ids are read after the clear above.
        Set<Long> tiersToRefresh = metadataCache.getTierIdsByAppId(appId);
        entitiesToRefresh.put(EntityType.APPLICATION_COMPONENT_NODE, nodeIds);
        entitiesToRefresh.put(EntityType.APPLICATION_COMPONENT, tiersToRefresh);
        entitiesToRefresh.put(EntityType.APPLICATION, Collections.singleton(appId));
        // keys found in the DB, plus null entries for keys that are missing there
        Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> preloadedKeys = new HashMap<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity>();
        for (Map.Entry<EntityType, Set<Long>> entry : entitiesToRefresh.entrySet()) {
            EntityType entityType = entry.getKey();
            Set<Long> entityIds = entitiesToRefresh.get(entityType);
            // Skips types with no ids, so no query is built with an empty IN list.
            if(entityIds.isEmpty()) {
                continue;
            }
            List<AgentConfigurationEntity> dbEntries = getAgentConfigurationEntities(entityType, entityIds);
            for(AgentConfigurationEntity e : dbEntries) {
                preloadedKeys.put(e.getHierarchicalConfigKey().toDTO(), e);
            }
            // Fills in a null for every entity and agent-type pair the database lacked, so the
            // preloaded map covers every key. For example, 3 nodes, 2 tiers and 1 application with
            // 4 agent types give (3 + 2 + 1) * 4 = 24 keys.
            for (long entityId : entityIds) {
                for(AgentType agentType : AgentType.getAgentTypes()) {
                    HierarchicalConfigKey key = new HierarchicalConfigKey(new EntityDefinition(entityType, entityId), agentType);
                    if (!preloadedKeys.containsKey(key)) {
                        preloadedKeys.put(key, null);
                    }
                }
            }
        }
        // shove all values into the cache
        try {
            // The global config cache stays loaded only while the nodes below are refreshed. The
            // finally block always clears it, even if a refresh throws.
            AHierarchicalConfigObjectPersistorBean.initGlobalConfigCache(preloadedKeys);
            for (long nodeId : nodeIds) {
                try{
                    // Forced refresh. A failure on one node is logged and does not stop the
                    // remaining nodes.
                    refreshAgentConfigCache(nodeId, true);
                } catch (Exception e) {
                    log.error("Error refreshing Agent Properties Cache", e);
                }
            }
        } finally {
            AHierarchicalConfigObjectPersistorBean.clearGlobalConfigCache();
        }

    }

    @Override
    @VisibleForTesting
    public List<AgentConfigurationEntity> getAgentConfigurationEntities(EntityType entityType, Set<Long> entityIds) {
        // Entity type is matched by enum name, and agent types are limited to
        // AgentType.getAgentTypes(), the same set refreshCache builds keys for. Callers must pass
        // a non-empty id set; refreshCache skips empty ones.
        Query query = getEntityManager().createNativeQuery("select * from agent_configuration e where e.entity_type = :entityType and e.entity_id IN (:entityIds) and e.agent_type IN (:agentTypes)",
                AgentConfigurationEntity.class)
                .setParameter("entityType", entityType.name())
                .setParameter("entityIds", entityIds)
                .setParameter("agentTypes", AgentTypeUtils.getAgentTypeNames(AgentType.getAgentTypes()));
        @SuppressWarnings("unchecked")
        List<AgentConfigurationEntity> dbEntries = query.getResultList();
        return dbEntries;

    }

    // Returns the cache entry for the node, creating it if needed. The entry can still hold no
    // object if the node has no agent configuration.
    private TimestampedObject<NodeProperties> refreshAgentConfigCache(long nodeId, boolean forceRefresh) throws ServerException {
        TimestampedObject<NodeProperties> newObj = new TimestampedObject<NodeProperties>();
        // Returns the entry already present, or null when newObj was the one stored.
        TimestampedObject<NodeProperties> existingObj = configCache.addAgentConfigurationIfAbsent(nodeId, newObj);
        if (existingObj == null) existingObj = newObj;

        // Lock the cache entry while it is (re)loaded from the agent configuration
        existingObj.lock();
        try{
            // A non-forced call loads only when the entry is still empty, so an entry left empty
            // because no configuration was found is retried on the next call.
            if(forceRefresh || existingObj.getObject() == null){
                AgentConfigurationEntity agentConfigurationEntity = agentMgr.getAgentConfigurationByComponentNodeIdInternal(nodeId);

                if(agentConfigurationEntity != null){
                    NodeProperties nodeProps = new NodeProperties(agentConfigurationEntity.getAgentConfigurationChangeTimestamp(),
                                                agentConfigurationEntity.getAgentConfigurationAsNameValuePairs());
                    // The object and its timestamp are set together under the lock, so readers
                    // comparing timestamps see a matching pair.
                    existingObj.setObject(nodeProps, agentConfigurationEntity.getAgentConfigurationChangeTimestamp());
                }
            }

        }finally {
            existingObj.unlock();
        }
        return existingObj;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnresolvedBackendCallInfo getUnresolvedBackendCallInfoById(long callId) throws ServerException {
        // One id yields a one-element array; index 0 is that call's result.
        return getUnresolvedBackendCallInfosById(callId)[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosById(long... callIds) throws ServerException {
        // errorsOK is false here, unlike getUnresolvedBackendCallInfosByIdErrorsOK.
        return getUnresolvedBackendCallInfosById(false, callIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosByIdErrorsOK(long... callIds) throws ServerException {
        return backendService.getUnresolvedBackendCallInfosByIdErrorsOK(callIds);
    }

    private UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosById(boolean errorsOK, long... callIds) throws ServerException {
        return backendService.getUnresolvedBackendCallInfosById(errorsOK, callIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnresolvedBackendCallInfo getUnresolvedBackendCallInfoInternal(long callId) {
        return backendService.getUnresolvedBackendCallInfoInternal(callId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getDestinationApplicationIdForUnresolvedBackendCallInfoInternal(long callId) {
        return applicationDao.getDestinationApplicationIdForUnresolvedBackendCallInfoInternal(callId);
    }

    @Override
    public UnresolvedBackendCallInfoEntity getBackendCallInternal(long callId) throws ServerException {
        return backendService.getBackendCall(callId, false);
    }

    @Override
    public UnresolvedBackendCallInfoEntity getBackendCallInternalNoErrorIfNotFound(long callId) throws ServerException {
        // Same lookup as getBackendCallInternal, with one extra false argument.
        return backendService.getBackendCall(callId, false, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean isOverFlowBackend(long callId) throws ServerException {
        UnresolvedBackendCallInfoEntity call = backendService.getBackendCall(callId, false);
        return call.isOverFlow();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void resolveBackendCallInfoToApplicationComponent(long callId, long componentId) throws ServerException {
        backendService.resolveBackendCallInfoToApplicationComponent(callId, componentId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UnresolvedBackendCallInfo setUnresolvedBackendCallInfoDisplayName(long callId, String displayName) throws ServerException {
        return backendService.setUnresolvedBackendCallInfoDisplayName(callId, displayName);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UnresolvedBackendCallInfo markUnresolvedBackendCallInfoAsDb2OnzOS(long callId, boolean value) throws ServerException {
        return backendService.markUnresolvedBackendCallInfoAsDb2OnzOS(callId, value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UnresolvedBackendCallInfo setUnresolvedBackendCallInfoVisualization(long callId, NameValuePair[] visualizationProperties) throws ServerException {
        return backendService.setUnresolvedBackendCallInfoVisualization(callId, visualizationProperties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NodeProperties getApplicationComponentNodeAgentConfiguration(long componentNodeId, NodeProperties properties) throws ServerException {
        // Loads the entry only if it is empty; it never forces a reload.
        TimestampedObject<NodeProperties> config = refreshAgentConfigCache(componentNodeId, false);

        // A caller with no cached properties always gets the current object, which can be null if
        // no configuration exists.
        if(properties == null){
            return config.getObject();
        }

        // A matching timestamp means the caller is up to date, and null signals "unchanged". Any
        // other timestamp, older or newer, returns the cached object.
        if(properties.getTimestamp() == config.getLastModifiedTimestamp()){
            return null;
        }
        else{
            return config.getObject();
        }
    }

    // Runs in its own transaction, so the delete commits or rolls back independently of the
    // caller.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean deleteDummyApplicationComponentNodeForMachine(long machineInstanceId, long appId) throws ServerException {
        // The permission check runs before any lookup, so an unauthorized caller learns nothing
        // about the machine.
        checkPermission(EntityType.APPLICATION, appId, PermissionAction.EDIT, true);

        MachineInstanceEntity machine = machineInstanceDao.findById(machineInstanceId);
        if(machine == null) {
            throw new ObjectNotFoundException("Invalid machine id:"+machineInstanceId);
        }
        NodeProto.Node targetDummyNode = null;
        boolean registeredAppServerAgentNodeExists = false;

        // Iterate (locally) over all the nodes registered on this machine to see if there are a dummy node
        // and an app agent node of this application
        // Note: node != agent
        // Using local cache saves an extra query that fetches all the nodes for this machine.
        Set<Long> nodeIds = metadataCache.getRegisteredNodesForMachine(machine.getId());
        for(long nodeId : nodeIds){
            NodeProto.Node node = metadataCache.getNodeById(nodeId);
            if(node == null) {
                // Nodes registered on the machine but absent from the metadata cache are skipped.
                // Their warning goes through the repetitive-message logger.
                repetitiveMessageLogger.warn(Markers.APPLICATION_COMPONENT_MANAGER_BEAN,
                        "ID000365: Node with ID "+nodeId+" not found in metadata cache.");
                continue;
            }
            // Enum.valueOf throws IllegalArgumentException if the stored agent type name has no
            // matching constant.
            AgentType agentType = AgentType.valueOf(node.getAgentType());
            boolean isAppAgent = AgentTypeUtils.isAppAgentType(agentType);
            if(node.getDummy()) {
                // Only the first dummy node whose tier belongs to this application is kept. Dummy
                // nodes in other applications' tiers, or with no cached tier, are ignored.
                if(targetDummyNode == null){
                    // fetch the tier - it should belong to the current application
                    long nodeTierId = node.getTier();
                    TierProto.Tier tier = metadataCache.getTierById(nodeTierId);
                    if(tier != null && tier.getAppId() == appId){
                        targetDummyNode = node;
                    }
                }
            }
            else if(isAppAgent){
                // fetch the tier - it should belong to the current application
                long nodeTierId = node.getTier();
                TierProto.Tier tier = metadataCache.getTierById(nodeTierId);
                if(tier != null && tier.getAppId() == appId){
                    // Only non-dummy app-agent nodes in this application's tiers count. Other
                    // agent types on the machine do not.
                    registeredAppServerAgentNodeExists = true;
                }
            }
            // Both conditions are final once true, so the scan can stop early.
            if(registeredAppServerAgentNodeExists && targetDummyNode != null){
                break; // no need to continue iteration
            }
        }

        // Here check if delete is permissible
        if(registeredAppServerAgentNodeExists && targetDummyNode != null){
            Collection<Long> ids = Collections.singleton(targetDummyNode.getId());
            // Auditing is turned off for this thread during the delete. The previous value is
            // restored in finally, even if the delete throws.
            boolean oldEnabledValue = AuditManager.setEnabledThreadLocal(false);
            try {
                nodeDeleteService.deleteNodes(ids);
                return true;
            } finally {
                AuditManager.setEnabledThreadLocal(oldEnabledValue);
            }
        }
        return false;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAgentReregistration(long nodeId) throws ServerException{
        checkAgentOperationPermission(nodeId);
        reregistrationMgr.requestAgentReregistrationForNodes(nodeId);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAgentsReregistration(long[] nodeIds) throws ServerException {
        // All permissions are checked before any request is made. One failing node throws, and no
        // node in the batch is requested.
        for (long id : nodeIds){
            checkAgentOperationPermission(id);
        }
        reregistrationMgr.requestAgentReregistrationForNodes(nodeIds);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAgentReregistrationWithNewComponentAssignment(long nodeId, long newComponentId) throws ServerException {
        checkAgentOperationPermission(nodeId);
        reregistrationMgr.requestAgentReregistrationWithNewComponentAssignment(nodeId, newComponentId);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAgentReRegistrationRequested(long nodeId) throws ServerException{
        // Unlike the other reregistration methods, this read does no permission check.
        return reregistrationMgr.isAgentReRegistrationRequested(nodeId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public void cancelAgentReregistrationRequest(long nodeId) throws ServerException{
        checkAgentOperationPermission(nodeId);
        reregistrationMgr.cancelAgentReregistrationRequest(nodeId);
    }

    // Throws ObjectNotFoundException for a node unknown to the metadata cache. The boolean result
    // is ignored by the callers here.
    private boolean checkAgentOperationPermission(long nodeId) throws ServerException{
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if(node == null) {
            throw new ObjectNotFoundException("Node with id : "+nodeId+" not found");
        }
        // A node with no tier is checked against application id 0.
        if(!node.hasTier()) { // node without a tier: the permission is checked on application id 0
            EntityDefinition appEntity = new EntityDefinition(EntityType.APPLICATION, 0);
            return checkPermission(appEntity, PermissionAction.CONFIG_AGENT_OPERATIONS, true);
        }
        EntityDefinition componentEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, node.getTier());
        return checkPermission(componentEntity, PermissionAction.CONFIG_AGENT_OPERATIONS,true);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ReregisterNodeTicket getPendingAgentReregistrationRequest(long nodeId, boolean clearPendingRequest) throws ServerException{
        // No permission check is made here, even when clearPendingRequest changes state.
        return reregistrationMgr.getPendingAgentReregistrationRequest(nodeId, clearPendingRequest);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllManagedNodeIdsOfHistoricalStateForAccount(long accountId, boolean historical) {
        return applicationComponentNodeDao.getAllManagedNodeIdsOfHistoricalStateForAccount(accountId, historical);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getApplicationComponentNodesByApplicationId(long applicationId) {
            List<ApplicationComponentNodeEntity> nodes = getComponentNodesForApplicationInternal(applicationId);
            return AEntity.toDTOs(nodes, ApplicationComponentNode.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNode> getApplicationComponentNodesByMachineIdAndAppId(long machineId, long appId) {
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findAppComponentNodesByMachineIdAndAppId(machineId, appId);
        // Returns an immutable list, so callers cannot modify the result.
        return nodes.stream()
                .map(AEntity::toDTO)
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getLiveApplicationComponentNodesWithNoMetaDataByApplicationId(long applicationId, TimeRangeSpecifier timeRangeSpecifier) {
        List<ApplicationComponentNodeEntity> nodeEntities = getComponentNodesForApplicationInternal(applicationId);
        ApplicationComponentNode[] nodes = AEntity.toSummaryDTOs(nodeEntities, ApplicationComponentNode.class);
        // A null time range returns every node of the application without liveness filtering.
        if (timeRangeSpecifier == null) {
            return nodes;
        }
        return entityLivenessTracker.filterObjects(EntityType.APPLICATION_COMPONENT_NODE, nodes, ApplicationComponentNode.class, true, timeRangeSpecifier);
    }

    private List<ApplicationComponentNodeEntity> getComponentNodesForApplicationInternal(long applicationId) {
        Collection<Long> componentIds = metadataCache.getTierIdsByAppId(applicationId);
        // An application with no tiers gets an empty mutable list, and the DAO is never called
        // with an empty collection.
        if (componentIds.isEmpty())  {
            return new ArrayList<>();
        }
        return applicationComponentNodeDao.getComponentNodesForComponents(componentIds, false, true, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getNodesByApplicationId(long applicationId) {
        Collection<Long> componentIds = metadataCache.getTierIdsByAppId(applicationId);
        // An application with no tiers returns an empty array without querying.
        if(componentIds.isEmpty()) {
            return new ApplicationComponentNode[0];
        }
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.getComponentNodesForComponents(componentIds);
        return AEntity.toSummaryDTOs(nodes, ApplicationComponentNode.class);
    }
}
