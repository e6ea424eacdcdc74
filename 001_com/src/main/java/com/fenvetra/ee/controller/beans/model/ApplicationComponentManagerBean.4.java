package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.appdynamics.metricbrowser.event.MachineInstanceMetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.topology.api.NodeDeleteService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.event.ITransactionDiscoveryManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.entitycache.ACNLifecycleEvent;
import com.fenvetra.ee.controller.beans.manage.entitycache.MachineLifecycleEvent;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.util.collections.CollectionHelper;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages tiers and their nodes: lookups, marking nodes historical, and batched node deletion,
 * with permission checks on the changing calls.
 */
@Stateless
@Local({IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors({ GuiceInterceptor.class })
public class ApplicationComponentManagerBean extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity> implements IApplicationComponentManager, IApplicationComponentManagerInternal
{
    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);
    @EJB
    private ITransactionDiscoveryManagerInternal transactionDiscoveryManager;

    @Inject
    private IIdentityManager identityManager;

    @EJB
    private IApplicationComponentManagerInternal myself;

    @Inject
    private IPolicyManagerInternal policyMgr;

    @Inject
    private ApplicationDao applicationDao;

    @Inject
    private ApplicationComponentDao applicationComponentDao;

    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;

    @Inject
    private AccountDao accountDao;

    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

    @Inject
    private EntityLivenessTracker entityLivenessTracker;

    @Inject
    private ControllerFlags.DTO controllerFlags;

    @Inject
    private NodeDeleteService nodeDeleteService;

    @Inject
    private ISimApplicationManagerInternal simApplicationManager;


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean markApplicationComponentNodeHistoricalTxnRequired(long nodeId,
                                                                     boolean verifySameAccount) throws ServerException
    {
        // S:PERM
        long appId = getAppId(nodeId);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, appId);

        // Agent users and the system role skip the check. Everyone else needs CONFIG_NODE on the
        // application that owns the node.
        if ((!UserLoginContext.isAgentUser() && !UserLoginContext.isSystemRole()) &&
                !(checkPermission(entityDefinition, PermissionAction.CONFIG_NODE, false)))
        {
            throw new PermissionException("Current user does not have access to method " +
                    "markApplicationComponentNodeHistoricalTxnRequired");
        }

        return markNodeHistoricalInternal(nodeId, verifySameAccount);
    }

    // Same as the public method but with no permission check. Only code in this package can reach
    // it.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    boolean markNodeHistoricalInternal(long nodeId,
                                       boolean verifySameAccount) throws ServerException
    {
        return markNodeHistorical(nodeId, verifySameAccount);
    }

    // Internal interface entry point. Unlike the public variant, it does no permission check.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean markApplicationComponentNodeHistoricalInternal(long nodeId,
                                                                 boolean verifySameAccount) throws ServerException
    {
        return markNodeHistorical(nodeId, verifySameAccount);
    }

    // Returns true only when this call changes the node to historical. It returns false for a
    // missing node or one that is already historical, and then queues no events.
    private boolean markNodeHistorical(long nodeId,
                                       boolean verifySameAccount) throws ServerException
    {
        ApplicationComponentNodeEntity node = applicationComponentNodeDao.findById(nodeId);
        if (node == null) {
            return false;
        }

        // The account check comes before any state change, so a node from another account is left
        // untouched and rejected with an error.
        if (verifySameAccount && !node.isAssignedToAccount(_getCurrentAccountId()))
        {
            throw new InternalServerException("Invalid node[" + node.getId() + "]");
        }
        // A repeat call is a no-op, so marking the same node twice does not queue duplicate events
        // or repeat policy removal.
        if (node.isHistorical())
        {
            // Already marked historical
            return false;
        }
        node.setHistorical(true);

        Optional<MachineInstanceEntity> machineEntityOptional = getMachine(node);
        // This node is set historical first, so the machine check counts it. The machine becomes
        // historical only when every node on it is historical.
        if (machineEntityOptional.isPresent() && machineEntityOptional.get().isAllNodesHistorical())
        {
            MachineInstanceEntity machine = machineEntityOptional.get();
            machine.setHistorical(true);
            // Both the machine lifecycle event and the machine metric tree event are queued, so
            // both views show the machine as historical.
            eventProcessor.enqueueEvent(new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                    machine.getAccountId(),
                    machine.getId()));
            eventProcessor.enqueueEvent(new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE,
                    machine.getAccountId(),
                    machine.getId()));
        }

        // A node lifecycle update is queued on every successful mark, whether or not the machine
        // changed.
        eventProcessor.enqueueEvent(ACNLifecycleEvent.createForUpdate(node.getAccountId(), node.getId()));

        enqueueNodeHistoricalStateUpdateEvent(node);

        // Policies that refer to this node are removed now that it is historical.
        policyMgr.removeAffectedPolicies(EntityType.APPLICATION_COMPONENT_NODE, node.getId(), true, false);

        optimisticLockRecoveryHelper.beforeReturn();

        registerUpdateMdsNodeEntityTransactionListener(node);

        return true;
    }

    @VisibleForTesting
    Optional<MachineInstanceEntity> getMachine(ApplicationComponentNodeEntity node) {
        // A null node gives absent rather than an error.
        if (node == null) {
            return Optional.absent();
        }
        if (node.getMachine() != null) {
            return Optional.of(node.getMachine());
        }
        // Used when the node has no machine entity attached; the lookup goes through the sim
        // application manager instead.
        return simApplicationManager.getMachineInstanceByNodeId(node.getId());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void deleteApplicationComponentNodes(long[] appComponentNodeIds) throws ServerException
    { // Intentionally uses TransactionAttributeType.NEVER.  the real work in is in deleteApplicationComponentNodeBatch
        // A null array is treated as nothing to delete.
        if (appComponentNodeIds == null) {
            return;
        }

        // The HashSet drops duplicate ids, so a node listed twice is deleted once. An empty array
        // gives an empty first batch and no delete calls.
        Set<Long> nodeIds = new HashSet<Long>(Arrays.asList(ArrayUtils.toObject(appComponentNodeIds)));
        int batchSize = controllerFlags.getNodeDeleteBatchSize();
        Set<Long> appComponentNodeBatchIds;
        // The loop ends only when an empty batch comes back. Each call must therefore take its
        // returned ids out of nodeIds, or this never stops.
        while (true)
        {
            // The batch size comes from controller flags; each batch is at most that many ids.
            appComponentNodeBatchIds = CollectionHelper.getElementsOfMaxSize(nodeIds, batchSize);
            if (appComponentNodeBatchIds.isEmpty()) {
                break;
            }
            // Called through the container proxy rather than this, so REQUIRED takes effect and
            // each batch runs in its own transaction. The outer method is NEVER, so a failing
            // batch does not undo batches that already finished.
            myself.deleteApplicationComponentNodeBatch(appComponentNodeBatchIds);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponentNodeBatch(Set<Long> appComponentNodeIds) throws ServerException
    {
        // Permission is checked for every id in the batch before any metric tree event is queued
        // or any cascade delete starts. One denied node stops the whole batch.
        checkNodeDeletePermission(appComponentNodeIds);
        verifyApplicationComponentNodesAndDeleteFromMetricBrowser(appComponentNodeIds);
        nodeDeleteService.cascadeDeleteNodes(appComponentNodeIds);
    }

    //Delete a node from metric browser.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponentNode(long appComponentNodeId) throws ServerException
    {
        // Runs in the caller's transaction as one batch of one, with no batch-size splitting.
        deleteApplicationComponentNodeBatch(Collections.singleton(appComponentNodeId));
    }

    // Ids with no entity are skipped silently. A node from another account is reported as not
    // found rather than forbidden, and the throw stops the rest of the batch.
    private void verifyApplicationComponentNodesAndDeleteFromMetricBrowser (Set<Long> appComponentNodeIds) throws ServerException
    {
        //verify that the IDs exist
        for (Long appComponentNodeId : appComponentNodeIds)
        {
            ApplicationComponentNodeEntity appComponentNode = applicationComponentNodeDao.findById(appComponentNodeId);
            if (appComponentNode == null)
            {
                continue;
            }

            ApplicationComponentEntity component = appComponentNode.getComponent();
            if (component != null)
            {
                if (!component.isAssignedToAccount(_getCurrentAccountId()))
                {
                    handleNodeNotFound(appComponentNodeId);
                }

                log.info("ID000233 Deleting Node {} for Tier {}", appComponentNodeId, component.getId());
                // Delete an existing node in the metric browser
                eventProcessor.enqueueEvent(new ACNMetricTreeEvent(ApplicationMetricTreeEventType.DELETE,
                    component.getApplication().getAccount().getId(),
                    component.getApplication().getId(),
                    component.getId(),
                    appComponentNodeId));
                continue;
            }

            // A node with no tier is checked by its machine's account. It only gets a log line,
            // with no metric tree event.
            if (!appComponentNode.getMachine().isAssignedToAccount(_getCurrentAccountId()))
            {
                handleNodeNotFound(appComponentNodeId);
            }

            log.info("ID000233 Deleting Node {} for Machine {}", appComponentNodeId, appComponentNode.getMachine().getId());
        }
    }

    private static void handleNodeNotFound(long nodeId) throws ObjectNotFoundException
    {
        throw new ObjectNotFoundException("Application component node by id:" + nodeId + " is not present");
    }

    /**
     * Check if the current user has permissions to delete the nodes requested to be deleted.
     */
    private void checkNodeDeletePermission (Set<Long> nodeIds) throws ServerException
    {
        for (Long nodeId : nodeIds)
        {
            ApplicationComponentNodeEntity node = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);
            if (node == null)
            {
                continue;
            }
            // A node whose tier or application is gone has no application to check, so its delete
            // goes ahead without a permission check.
            if ( node.getComponent() == null || node.getComponent().getApplication() == null)
            {
                // let the node delete happen if the component or its application is missing
                continue;
            }
            if (!checkAppDeletePermission(node.getComponent().getApplication().getId()))
            {
                throw new PermissionException("The current user '" + identityManager.getCurrentIdentityProto().getName() +
                                              "' does not have permission to do this.  (action: " +
                                               PermissionAction.DELETE + " entity: " + node.getName() + " " + node.getId() +")");
            }
        }
    }

    // A missing tier, or a tier with no application, lets the delete go ahead. Otherwise the user
    // needs DELETE on the tier's application.
    private void checkTierDeletePermission (long tierId) throws ServerException
    {
        ApplicationComponentEntity tier = getEntityManager().find(ApplicationComponentEntity.class, tierId);
        // if the tier or its app is missing, let the delete go ahead
        if (tier == null || tier.getApplication() == null)
        {
            return;
        }
        if (!checkAppDeletePermission(tier.getApplication().getId()))
        {
            throw new PermissionException("The current user '" + identityManager.getCurrentIdentityProto().getName() +
                                          "' does not have permission to do this.  (action: " +
                                           PermissionAction.DELETE + " entity: " + tier.getName() + " " + tier.getId() +")");
        }
    }

    // Deleting a tier or a node both need DELETE on the owning application, not on the tier or
    // node itself.
    private boolean checkAppDeletePermission (long applicationId) throws ServerException
    {
        return checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.DELETE, false);
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllApplicationComponentNames(long applicationId)
        throws ServerException
    {
        return  _getAllNamesForApplication(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent[] getAllLiveApplicationComponents(long applicationId, TimeRangeSpecifier timeRangeSpecifier)
        throws ServerException
    {
        ApplicationComponent[] applicationComponents = _getAllForApplication(applicationId, false);
        // Keeps only tiers seen live within the time range. Node counts are added after filtering,
        // so only the tiers returned get them.
        applicationComponents = entityLivenessTracker.filterObjects(EntityType.APPLICATION_COMPONENT,
                applicationComponents, ApplicationComponent.class, true,timeRangeSpecifier);

        decorateApplicationComponentDtoWithLiveNodeCount(Arrays.asList(applicationComponents), timeRangeSpecifier);

        return applicationComponents;
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent[] getAllApplicationComponentsInternal(long applicationId)
    {
        return  _getAllForApplicationInternal(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentEntity> getApplicationComponentsByIds(long appId, long... componentIds) {
        return applicationComponentDao.findAllAppComponentsForAppAndIds(appId, componentIds, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentEntity> getApplicationComponentsByNames(long appId, List<String> names) {
        return applicationComponentDao.findAllAppComponentsForAppAndNames(appId, names, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllAccountComponentIds(long accountId){
        // Built from the metadata cache, not the database, so it reflects whatever the cache holds
        // right now.
        Set<Long> ids = new HashSet<Long>();
        Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);
        for(Long appId : appIds){
            ids.addAll(metadataCache.getTierIdsByAppId(appId));
        }
        return ids;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllAccountComponentNodeIds(long accountId) {
        Set<Long> ids = new HashSet<Long>();
        Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);
        for (Long appId : appIds){
            // Goes through the per-application method, so historical nodes are left out of the
            // account total.
            ids.addAll(getAllApplicationComponentNodeIds(appId.longValue()));
        }
        return ids;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, Set<Long>> getAccountIdVsComponentIds(Set<Long> componentIds) {
        return accountDao.getAccountIdVsComponentIds(componentIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllApplicationComponentNodeIds(long applicationId){
        Set<Long> nodeIds = new HashSet<>();

        Set<Long> nodeIdsForApp = metadataCache.getNodeIdsByAppId(applicationId);
        // Skips the node lookup when the application has no nodes in the metadata cache.
        if(!nodeIdsForApp.isEmpty()){
            Map<Long, NodeProto.Node> nodesForApp = metadataCache.getNodesByIds(nodeIdsForApp);

            // Filter historical nodes but keep inactive ones.
            for(Map.Entry<Long,NodeProto.Node> nodeEntry : nodesForApp.entrySet()){
                // Only historical nodes are dropped, so inactive nodes still appear in the result.
                if(!nodeEntry.getValue().getHistorical()){
                    nodeIds.add(nodeEntry.getKey());
                }
            }
        }

        return nodeIds;
    }

    /**
     * This method returns ids present in the input on the basis of metadata cache
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getExistingApplicationComponentNodeIds(long applicationId, long... nodeIds){
        Set<Long> existingNodeIds = new HashSet<Long>();

        Set<Long> allNodeIdsForApp = metadataCache.getNodeIdsByAppId(applicationId);

        // Ids outside this application's cached node set are dropped. Duplicates in the input
        // collapse, and input order is not kept.
        for(long nodeId : nodeIds){
            if(allNodeIdsForApp.contains(nodeId)){
                existingNodeIds.add(nodeId);
            }
        }

        return existingNodeIds;
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    
    public long[] getAllApplicationComponentNodeIds(long[] applicationIds)
    {
        return applicationComponentNodeDao.getAllApplicationComponentNodeIds(applicationIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesForApp(long applicationId)
    {
        return applicationComponentNodeDao.getApplicationComponentNodesForApp(applicationId);
    }
    /**
     * This method is similar to getApplicationComponentNodesForApp API except it only
     * returns the node entities for the list of id specified
     * @see {@link com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager#getExistingApplicationComponentNodes(long, long...)}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeEntity> getExistingApplicationComponentNodes(long applicationId,
                                                                                     long... nodeIds)
    {
        return applicationComponentNodeDao.getApplicationComponentNodesForAppWithIds(applicationId, nodeIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypes(long applicationId, AgentType... agentTypes)
    {
        return applicationComponentNodeDao.getApplicationComponentNodesForAppAndTypes(applicationId, agentTypes);
    }

    /**
     * @see {@link com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager#getApplicationComponentNodesForAppAndTypesAndIds(long, com.fenvetra.ee.controller.api.constants.AgentType[], long...)}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypesAndIds(long applicationId,
                                                                                                 AgentType[] agentTypes,
                                                                                                 long... nodeIds)
    {
        return applicationComponentNodeDao.getApplicationComponentNodesForAppAndTypesAndIds(applicationId, agentTypes, nodeIds);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager#getApplicationComponentNodesForAppAndTypesAndComponentIds(long,
     *      com.fenvetra.ee.controller.api.constants.AgentType[], long...).
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypesAndComponentIds(long applicationId,
                                                                                                 AgentType[] agentTypes,
                                                                                                 long... componentIds)
    {
        return applicationComponentNodeDao.getApplicationComponentNodesForAppAndTypesAndComponentIds(applicationId, agentTypes, componentIds);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager#getApplicationComponentNodesByComponentId(long,
     *      long...).
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesByComponentId(long applicationId,
                                                                                          long... componentIds)
    {
        return applicationComponentNodeDao.getApplicationComponentNodesByComponentId(applicationId, componentIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getLastKnownTierAndAppConfig(long nodeId) throws ServerException {

        ApplicationComponentNodeEntity applicationComponentNodeEntity = getComponentNodeForUpdate(nodeId);
        return applicationComponentNodeEntity.getLastKnownTierAppConfig();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getApplicationComponentIdByName(long applicationId, String appComponentName)
    {
        ApplicationEntity applicationEntity = applicationDao.findById(applicationId);
        if (applicationEntity == null)
        {
            // -1 means either the application or the tier name was not found; callers cannot tell
            // which.
            return -1;
        }

        Optional<ApplicationComponentEntity> component = applicationComponentDao.findAppComponentByCompName(applicationEntity, appComponentName
       );
        if (component.isPresent())
        {
            return component.get().getId();
        }

        return -1;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getApplicationIdByNodeId(long nodeId) throws ServerException {
        // check the permission
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.VIEW, true);

        return applicationDao.getApplicationIdByNodeId(nodeId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getApplicationComponentNodeSummariesByMachineId(long machineId) throws ServerException {
        //S:PERM
        MachineInstanceEntity machine = getMachine(machineId);
        Collection<ApplicationComponentNodeEntity> appComponentNodes = machine.getApplicationComponentNodes(true);
        return AEntity.toSummaryDTOs(appComponentNodes, ApplicationComponentNode.class);
    }

    // A missing machine and a machine from another account both raise the same not-found error, so
    // callers cannot tell whether an id exists in another account.
    private MachineInstanceEntity getMachine(long machineId) throws ServerException
    {
        MachineInstanceEntity machine = getEntityManager().find(MachineInstanceEntity.class, machineId);
        if (machine ==  null || !machine.isAssignedToAccount(_getCurrentAccountId())) {
            throw new ObjectNotFoundException("Machine with id:" + machineId + " does not exist");
        }
        return machine;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent getApplicationComponentById(long componentId) throws ServerException
    {
        // Negative component ids are looked up by the transaction discovery manager. The result is
        // returned without a node count.
        if (componentId < 0)
        {
            return transactionDiscoveryManager.getApplicationComponentById(componentId);
        }
        ApplicationComponent applicationComponent = (ApplicationComponent) _getById(componentId);
        // An unknown id gives null here rather than an exception.
        if (applicationComponent == null) {
            return null;
        }

        decorateApplicationComponentDtoWithNodeCount(Collections.singletonList(applicationComponent));
        return applicationComponent;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent getApplicationComponentByNodeId(long appComponentNodeId) throws ServerException
    {
        // Null when no node entity is found for the id.
        ApplicationComponentNodeEntity node = (ApplicationComponentNodeEntity)getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        if (node == null) {
            return null;
        }
        ApplicationComponent applicationComponent = node.getComponent().toDTO();

        decorateApplicationComponentDtoWithNodeCount(Collections.singletonList(applicationComponent));
        return applicationComponent;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentEntity getApplicationComponentEntity(long id, boolean throwException) throws ServerException {
        return getConfigEntity(id, throwException);
    }


}
