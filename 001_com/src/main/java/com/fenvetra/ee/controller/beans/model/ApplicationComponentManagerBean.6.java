package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.metric.query.MetricReceiverBean;
import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEvent;
import com.fenvetra.ee.controller.beans.manage.entitycache.ACNLifecycleEvent;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.NameValuePairComponentUtil;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ApplicationComponentManagerBean extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity> implements IApplicationComponentManager, IApplicationComponentManagerInternal
{
    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);

    @EJB
    private IApplicationComponentManagerInternal myself;
    @EJB
    private IEventManagerInternal eventManager;
    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;
    @Inject
    private INodeManager nodeManager;
    @Inject
    private AuditLogService auditLogService;
    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;
    // One lock per tier id, static so all bean instances in this JVM share it. It serializes
    // renaming by sequence number and reuse of historical nodes on the same tier, so two callers
    // cannot pick the same number or the same historical node.
    private static final ConcurrentHashMap<Long, ReentrantLock> historicalNodeMap = new ConcurrentHashMap<Long, ReentrantLock>();

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager#setApplicationComponentNodeNameByReusingNodeNames(long, java.lang.String)
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationComponentNode setApplicationComponentNodeNameByReusingNodeNames(final long nodeId, final String nodePrefix) throws ServerException
    {
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.EDIT, true);

        ApplicationComponentNodeEntity compNode = getComponentNodeForUpdate(nodeId);
        // Only registered nodes may be renamed this way.
        if (compNode.isUnregistered())
        {
            throw new IllegalStateException("Node id:" + nodeId + " is not registered");
        }
        ApplicationComponentEntity component = compNode.getComponent();
        final EntityManager entityManager = getEntityManager();
        final ReentrantLock newLock = new ReentrantLock();
        // putIfAbsent returns the lock another thread stored first, if any. Only when it returns
        // null is our new lock the shared one, so every caller for the tier ends up locking the
        // same instance.
        ReentrantLock lock = historicalNodeMap.putIfAbsent(component.getId(), newLock);
        if (lock == null)
        {
            lock = newLock;
        }
        lock.lock();
        try
        {
            List<String> nodeNames = applicationComponentNodeDao.findComponentNodeNamesForComponent(component);
            int seqNumber = getImmediateSeqNumberFor(nodePrefix, nodeNames);
            ApplicationComponentNode dto = compNode.toDTO();
            // Names take the form prefix--N, for example web--3.
            dto.setName(nodePrefix + "--" + seqNumber);
            // Called through the bean's own EJB reference so the container applies the callee's
            // transaction attribute. A plain this-call would bypass the container.
            myself.updateApplicationComponentNode(dto);
            // The update ran in a separate container call, so the held node and tier are reloaded
            // before the uniqueness check sees them.
            entityManager.refresh(compNode);
            entityManager.refresh(component);
            nodeManager.verifyUniqueAppComponentNodeName(component, compNode);
        } catch (ObjectAlreadyExistsException e)
        {
            try
            {
                Thread.sleep(300);
            } catch (InterruptedException e1)
            {
                // ignore
            }
        } finally
        {
            lock.unlock();
        }

        return compNode.toDTO();
    }

    /**
     * Updates a node to tell it that it is likely being used on a certain tier in a certain app agent provisioning config.
     * @param nodeId The id of the node to update.
     * @param lastKnownTierAndAppConfig The last known tier/app type combination using the node.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void setLastKnownTierAndAppConfigOptimisticLockRecovery(final long nodeId, final String lastKnownTierAndAppConfig) throws ServerException
    {
        final String failureMsg = "Optimistic locking failures when attempting to update node id: " + nodeId + " with lastKnownTierApp " + lastKnownTierAndAppConfig;
        AEntityUpdateStrategy<ApplicationComponentNodeEntity> updateStrategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg)
        {
            @Override
            public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException
            {
                // Goes through the EJB reference so REQUIRES_NEW takes effect for each retry.
                return myself.doUpdateLastKnownTierAndApp(nodeId, lastKnownTierAndAppConfig);
            }
        };

        optimisticLockRecoveryHelper.doEntityUpdate(updateStrategy);
    }

    /**
     * Does the update of the last known tier app in an isolated transaction.
     * @return The entity that was updated.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity doUpdateLastKnownTierAndApp(final long nodeId, String lastKnownTierAndAppConfig) throws ServerException
    {
        ApplicationComponentNodeEntity compNode = getComponentNodeForUpdate(nodeId);

        compNode.setEntityWriteLock();
        compNode.setLastKnownTierAppConfig(lastKnownTierAndAppConfig);
        optimisticLockRecoveryHelper.beforeReturn();
        registerUpdateMdsNodeEntityTransactionListener(compNode);
        return compNode;
    }
    
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public ApplicationComponentNode getReusableNodeSummary(IAppAgentControllerConfigurationRequest request, String applicationComponentName) throws ServerException
    {
        return getReusableNodeSummary(request.getApplicationName(), applicationComponentName, request.getNodeNamePrefix(), 
                request.getJVMInfo(), request.getAgentType(), request.getInstallDir(), request.getAgentVersion(),
                request.getNumberOfLicenseUnits());
    }

    // Returns null when the application or the tier is not found by name, rather than throwing.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponentNode getReusableNodeSummary(String applicationName, String applicationComponentName, String nodeNamePrefix, 
            String jvmInfo, AgentType agentType, String installDir, String agentVersion, int numberOfLicenseUnits) throws ServerException
    {
        // Look up the application and its tier by name
        Application application = applicationManager.getApplicationByName(applicationName);
        
        if (application == null)
        {
            return null;
        }
        
        ApplicationComponent component = getApplicationComponentByName(application.getId(), applicationComponentName);

        if (component == null)
        {
            return null;
        }
        
        long applicationComponentId = component.getId();
        
        ApplicationComponentNode applicationComponentNode = getReusableNodeSummary(applicationName, applicationComponentId, applicationComponentName, 
                nodeNamePrefix, jvmInfo, agentType, installDir, agentVersion, numberOfLicenseUnits);
        
        return applicationComponentNode;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponentNode getReusableNodeSummary(String applicationName, long applicationComponentId, String applicationComponentName, 
            String nodeNamePrefix, String jvmInfo, AgentType agentType, String installDir, String agentVersion, int numberOfLicenseUnits) throws ServerException
    {
        checkPermission(EntityType.APPLICATION_COMPONENT, applicationComponentId, PermissionAction.VIEW, true);
        if(StringUtils.isEmpty(applicationName))
        {
            throw new IllegalOperationException("Application name is not specified to register node with reuse node names");
        }
        if(StringUtils.isEmpty(applicationComponentName))
        {
            throw new IllegalOperationException("Tier name is not specified to register node with reuse node names");
        }
        // Same per-tier lock as the rename path, so reuse and renaming on one tier never run at
        // once.
        final ReentrantLock newLock = new ReentrantLock();
        ReentrantLock lock = historicalNodeMap.putIfAbsent(applicationComponentId, newLock);
        if (lock == null)
        {
            lock = newLock;
        }
        lock.lock();
        try
        {
            List<ApplicationComponentNodeEntity> historicalNodes = applicationComponentNodeDao.findHistoricalComponentNodeForComponent(applicationComponentId);
            ApplicationComponentNodeEntity selectedHistoricalNode = selectNodeForReuse(historicalNodes, nodeNamePrefix);
            if(selectedHistoricalNode == null)
            {
                return null;
            }

            // The chosen node stops being historical and is tied to the requesting application and
            // tier.
            selectedHistoricalNode.setHistorical(false);
            selectedHistoricalNode.setLastKnownTierAppConfig(applicationName, applicationComponentName);

            selectedHistoricalNode = updateNodeAgent(jvmInfo, agentType, installDir, agentVersion, numberOfLicenseUnits, 
                    selectedHistoricalNode, false, true);

            return selectedHistoricalNode.toSummaryDTO();
        } 
        finally
        {
            lock.unlock();
        }
    }

    // Picks the historical node with the lowest sequence number for the prefix. Nodes without a
    // number for that prefix are ignored, and null is returned when none match. For web--5, web--2
    // and app--1 with prefix web, web--2 is chosen.
    private ApplicationComponentNodeEntity selectNodeForReuse(List<ApplicationComponentNodeEntity> historicalNodes, String nodeNamePrefix)
    {
        if(historicalNodes.size()<1)
        {
            log.debug("selectNodeForReuse:No historical nodes found");
            return null;
        }
        String nodePrefix = nodeNamePrefix + "--";
        ApplicationComponentNodeEntity selectedHistoricalNode = null;
        Integer selectedNodeSequenceNumber = Integer.MAX_VALUE;
        for(ApplicationComponentNodeEntity historicalNode : historicalNodes)
        {
            Integer nodeSequenceNumber = historicalNode.getNodeSequenceNumber(nodePrefix);
            // Uses <= so a node numbered Integer.MAX_VALUE still qualifies. On equal numbers the
            // later node in the list wins.
            if(nodeSequenceNumber != null && nodeSequenceNumber <= selectedNodeSequenceNumber)
            {
                selectedNodeSequenceNumber = nodeSequenceNumber;
                selectedHistoricalNode = historicalNode;
            }
        }
        if(selectedHistoricalNode != null && log.isDebugEnabled())
        {
            log.debug("selectNodeForReuse: node name-" + selectedHistoricalNode.getName() + "node id " + selectedHistoricalNode.getId());
        }
        if(selectedHistoricalNode==null)        
        {
            log.debug("selectNodeForReuse: Returning null ");
        }
        return selectedHistoricalNode;
    }

    /** Gets the lowest sequence number, starting from 1, not yet taken by a node name with the given prefix. */
    private int getImmediateSeqNumberFor(String nodePrefix, List<String> nodeNames)
    {
        SortedSet<Integer> sortedNodeNumbers = new TreeSet<Integer>();
        for (String nodeName : nodeNames)
        {
            // Only names containing the prefix count. The number is whatever follows the last
            // "--", and names whose tail is not an integer are skipped.
            if (nodeName.contains(nodePrefix))
            {
                int index = nodeName.lastIndexOf("--");
                if (index >= 0)
                {
                    try
                    {
                        int nodeSeqNumber = Integer.parseInt(nodeName.substring(index + "--".length()));
                        sortedNodeNumbers.add(nodeSeqNumber);
                    } catch (NumberFormatException e)
                    {
                        // ignore
                    }
                }
            }
        }
        // Finds the lowest free number from 1 upward by walking the sorted numbers already in use.
        // For web--1, web--2 and web--4 the set is {1, 2, 4}: 1 and 2 advance the index to 3, 4
        // does not match, so 3 is returned.
        int currentIndex = 1;
        for (int seqNumber : sortedNodeNumbers)
        {
            if (seqNumber < currentIndex)
            {
                break;
            } else if (seqNumber == currentIndex)
            {
                currentIndex++;
            }
        }

        return currentIndex;
    }

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager#updateApplicationComponentNodeOptimisticLockingRecovery(long, java.lang.String, long, boolean, com.fenvetra.ee.controller.api.constants.AgentType, java.lang.String, boolean)
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationComponentNode updateApplicationComponentNodeOptimisticLockingRecovery(final long nodeId, final String nodeName, final long componentId, final boolean isMoveNodeRequestedByUI, final AgentType requestingAgentType,
                                                                                            final String lastKnowTierAndApp, final boolean enableAudit)
            throws ServerException
    {
        // The audit setting is thread-local. The previous value is kept and restored in finally so
        // later work on the same thread is not affected.
        boolean oldEnabledValue = AuditManager.setEnabledThreadLocal(enableAudit);
        try {
            checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.EDIT, true);
            final String failureMsg = "Optimistic locking failures when attempting to update node id: "
                                      + nodeId + " with node name: "
                                      + nodeName + "; component id:" + componentId
                                      + "; isMoveNodeRequestedByUI: " + isMoveNodeRequestedByUI;
            AEntityUpdateStrategy<ApplicationComponentNodeEntity> updateStrategy =
                    new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg) {
                        @Override
                        public ApplicationComponentNodeEntity doEntityUpdate()
                                throws ServerException {
                            // A null name or config and a component id of -1 each mean "leave
                            // unchanged".
                            return myself.updateApplicationComponentNode(nodeId, nodeName, componentId,
                                    isMoveNodeRequestedByUI, requestingAgentType, lastKnowTierAndApp);
                        }
                    };

            ApplicationComponentNodeEntity updatedNode =
                    (ApplicationComponentNodeEntity) optimisticLockRecoveryHelper.doEntityUpdate(updateStrategy);
            return updatedNode == null ? null : updatedNode.toDTO();
        }
        finally
        {
            AuditManager.setEnabledThreadLocal(oldEnabledValue);   
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateApplicationComponentNode(long nodeId, String nodeName, long componentId, boolean isMoveNodeRequestedByUI, AgentType requestingAgentType, String lastKnownTierAndAppConfig) throws ServerException
    {
        EntityManager entityManager = getEntityManager();
        ApplicationComponentNodeEntity node = entityManager.find(ApplicationComponentNodeEntity.class, nodeId);
        // A node belonging to another account is reported the same way as a missing one.
        if (node == null || !node.isAssignedToAccount(_getCurrentAccountId()))
        {
            throw new ObjectNotFoundException("Invalid application component node id:" + nodeId);
        }

        auditLogService.attachAuditSession(node);

        // With nothing to change, the node is returned without a write lock, but beforeReturn is
        // still called as on the update path.
        if (nodeName == null && componentId == -1 && lastKnownTierAndAppConfig == null)
        {
            // nothing to update
            optimisticLockRecoveryHelper.beforeReturn();
            return node;
        }
        node.setEntityWriteLock();
        ApplicationComponentNode nodeToUpdate = node.toDTO();
        if (nodeName != null)
        {
            nodeToUpdate.setName(nodeName);
        }
        if (componentId != -1)
        {
            nodeToUpdate.setComponentId(Long.valueOf(componentId));
        }
        if (lastKnownTierAndAppConfig != null) {
            nodeToUpdate.setLastKnownTierAppConfig(lastKnownTierAndAppConfig);
        }

        // Any component id other than -1 counts as a move request, even if it names the current
        // tier.
        ApplicationComponentNodeEntity entity =  doApplicationComponentNodeUpdate(node, nodeToUpdate, componentId != -1, isMoveNodeRequestedByUI);
        optimisticLockRecoveryHelper.beforeReturn();
        return entity;
    }

    private ApplicationComponentNodeEntity doApplicationComponentNodeUpdate(ApplicationComponentNodeEntity existingNode, ApplicationComponentNode newNodeState, boolean isMoveNodeRequested, boolean isMoveNodeRequestedByUI) throws ServerException
    {

        EntityManager entityManager = getEntityManager();
        String existingNodeName = existingNode.getName();
        //keep a reference to existing component
        ApplicationComponentEntity existingComponent = existingNode.getComponent();

        // is the node unregistered?
        boolean unregistered = existingNode.isUnregistered();
        ApplicationComponentEntity component = nodeManager.getApplicationComponent(newNodeState);
        // A fresh entity is built from the DTO and merged over the existing row. Fields the DTO
        // does not carry (agent, meta info, creation time) are copied from the existing node, with
        // a null creation time stored as 0.
        ApplicationComponentNodeEntity newAppComponentNode = new ApplicationComponentNodeEntity();

        newAppComponentNode.fromDTO(newNodeState, entityManager);

        // Uniqueness is checked against the target tier before anything is merged.
        nodeManager.verifyUniqueAppComponentNodeName(component, newAppComponentNode);

        //app agent, meta info and creation time come from the existing node
        newAppComponentNode.setAppAgent(existingNode.getAppAgent());
        newAppComponentNode.setMetaInfo(NameValuePairComponentUtil.toDTOs(existingNode.getMetaInfo()));
        newAppComponentNode.setCreationTimestamp(existingNode.getCreationTimestamp() == null? 0 : existingNode.getCreationTimestamp());

        newAppComponentNode = entityManager.merge(newAppComponentNode);

        // Moves and re-registration restart the creation time. It is set on the merged managed
        // instance so it is saved with the rest.
        if (unregistered || isMoveNodeRequested || isMoveNodeRequestedByUI) {
            newAppComponentNode.setCreationTimestamp(ClockUtils.getCurrentTime());
        }

        // Notify listeners about the node update
        boolean agentsPresentOnNode = newAppComponentNode.isAppAgentPresent() || (!newAppComponentNode.isUnmanaged() && newAppComponentNode.getMachine().isMachineAgentPresent());
        // A tier change is only detected when both the old and new tiers are known and their ids
        // differ.
        boolean movingAcrossTiers = existingComponent != null && component != null && !existingComponent.getId().equals(component.getId());
        // Move path: the old metric tree entry is removed if the node was registered, a move event
        // is added for tier changes, and add events follow only if the node is now registered.
        // onCreate fires in every case.
        if(isMoveNodeRequested || movingAcrossTiers) {

            List<IEvent> events = new ArrayList<IEvent>(3);

            //delete metric tree events for the old registered node
            if (!unregistered && existingComponent != null)
            {
                events.add(new ACNMetricTreeEvent(
                        ApplicationMetricTreeEventType.DELETE,
                        existingComponent.getApplication().getAccount().getId(),
                        existingComponent.getApplication().getId(),
                        existingComponent.getId(),
                        existingNode.getId()));
            }
            if(movingAcrossTiers) {
                events.add(ACNLifecycleEvent.createForNodeMove(existingNode.getAccountId(), existingNode.getId(), existingComponent.getId()));
            }
            if (newAppComponentNode.isRegistered()) {
                //add events for the new registered node

                ApplicationComponentEntity newComponent = newAppComponentNode.getComponent();

                events.add(new ACNMetricTreeEvent(ApplicationMetricTreeEventType.ADD,
                        newComponent.getApplication().getAccount().getId(),
                        newComponent.getApplication().getId(),
                        newComponent.getId(),
                        newAppComponentNode.getId()
                ));

                events.add(ACNLifecycleEvent.createForAdd(newAppComponentNode.getAccountId(), newAppComponentNode.getId()));
            }
            ApplicationComponentNode dto = newAppComponentNode.toSummaryDTO();
            eventManager.onCreate(dto);
            eventProcessor.enqueueEvents(events);
        }
        else if(newAppComponentNode.isRegistered() && unregistered) {
            //register events for the new registered node
            if (agentsPresentOnNode && component != null) {
                eventProcessor.enqueueEvent(new ACNMetricTreeEvent(ApplicationMetricTreeEventType.ADD,
                        component.getApplication().getAccount().getId(),
                        component.getApplication().getId(),
                        component.getId(),
                        newAppComponentNode.getId()
                ));

                eventProcessor.enqueueEvent(ACNLifecycleEvent.createForAdd(newAppComponentNode.getAccountId(), newAppComponentNode.getId()));
            }
            ApplicationComponentNode dto = newAppComponentNode.toSummaryDTO();
            eventManager.onCreate(dto);
        }
        else if (!existingNodeName.equals(newAppComponentNode.getName()) && !unregistered && agentsPresentOnNode) {
            //add event if name changed and only for registered node

            eventProcessor.enqueueEvent(
                    new ACNMetricTreeEvent(ApplicationMetricTreeEventType.RENAME,
                            component.getApplication().getAccount().getId(),
                            component.getApplication().getId(),
                            component.getId(),
                            newAppComponentNode.getId()));

            eventProcessor.enqueueEvent(
                    new ACNLifecycleEvent(ApplicationMetricTreeEventType.RENAME,
                            newAppComponentNode.getAccountId(),
                            newAppComponentNode.getId()));
        }
        //node moved to another application: drop it from the zero cache
        if(existingComponent != null && existingComponent.getApplication() != null && component != null && component.getApplication() != null
        && !existingComponent.getApplication().getId().equals(component.getApplication().getId()))
        {
            MetricReceiverBean.removeFromZeroCache(existingNode.getId());
        }
        
        optimisticLockRecoveryHelper.beforeReturn();
        
        // Registered last, after all changes to the merged entity.
        registerUpdateMdsNodeEntityTransactionListener(newAppComponentNode);
        
        return newAppComponentNode;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponentNodeEntity getComponentNodeForUpdate(long nodeId) throws ServerException
    {
        ApplicationComponentNodeEntity node = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);
        // A missing node and a node of another account give different messages, but both raise
        // ObjectNotFoundException.
        if (node == null)
        {
            throw new ObjectNotFoundException("Application component node id:" + nodeId + " does not exist");
        }
        if (!node.isAssignedToAccount(_getCurrentAccountId()))
        {
            throw new ObjectNotFoundException("Invalid application component node id:" + nodeId);
        }

        // Attach audit session so that this component & node gets an audit trail
        auditLogService.attachAuditSession(node);

        return node;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds) throws ServerException
    {
        // Only application deletions are handled here. An empty id set is rejected.
        ConfigObjectListenerHelper.assertType(objectClass, Application.class);
        if (objectIds.isEmpty())
        {
            throw new IllegalArgumentException("Application object ids cannot be null or empty");
        }
        final Set<Long> applicationIds = objectIds; // to set var as final
        // Tier ids are dropped from the metadata cache only after the transaction succeeds, so a
        // rollback leaves the cache unchanged.
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                for (Long appId : applicationIds)
                {
                    metadataCache.removeTierIdsForApp(appId);
                }
            }
        });
        // The application's tiers are collected and cascaded first, then deleted by id. The id set
        // is turned into a primitive array for deleteApplicationComponents.
        Set<Long> componentIds = getAllEntityIdsForApplications(applicationIds);
        cascadeDeleteApplicationComponents(componentIds);
        Long[] idsObjects = new Long[componentIds.size()];
        idsObjects = componentIds.toArray(idsObjects);
        long[] ids = ArrayUtils.toPrimitive(idsObjects);
        this.deleteApplicationComponents(ids);
    }
}
