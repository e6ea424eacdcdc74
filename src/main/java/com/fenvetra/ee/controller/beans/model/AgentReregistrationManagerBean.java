/*
 * Tracks agent re-registration requests for application component nodes in two static structures
 * that every bean instance shares: a TTL cache of node id to ticket, which holds the requests
 * agents can pick up, and a queue of node ids waiting to be staged. Node, component and
 * application requests are all reduced to node ids and go through one permission-checked entry
 * point. If there are no more ids than the configured batch size, tickets are written at once;
 * otherwise the ids are queued, and each later call to processAgentRegistrationRequests turns at
 * most one batch of them into tickets. Move-node tickets carry a new component and application,
 * and a plain request never replaces a pending move ticket.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.util.cache.MaxTTLCache;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.transaction.TransactionSynchronizationRegistry;

import lombok.NonNull;

/**
 * This session bean manages the agent re-registration requests for component nodes.
 */
@Stateless
@Local(value = { IAgentReregistrationManager.class, IAgentReregistrationManagerInternal.class })
@Interceptors({ GuiceInterceptor.class })
public class AgentReregistrationManagerBean extends AControllerSessionBean implements IAgentReregistrationManagerInternal {

    // Used only by the move path, for dummy nodes, which are re-assigned through their machine
    // instead of an app agent.
    @Inject
    private IMachineInstanceManagerInternal machineMgr;

    // Loads node and component entities for existence and agent checks.
    @EJB
    private IApplicationComponentManagerInternal appCompMgr;

    // Supplies the batch size that splits immediate requests from staged ones and limits how many
    // queued ids each processing call handles.
    @EJB
    private IConfigurationManagerInternal configMgr;

    // Lowest agent version that accepts a move-node request; for example, an agent at 3.1.x.x
    // compares below this and is rejected.
    private static final AgentVersion VERSION_3_2_0_0 = new AgentVersion(3, 2, 0, 0);
    private static Logger logger = Logger.getLogger(AgentReregistrationManagerBean.class.getName());
    // Node ids waiting for staged re-registration
    private static Queue<Long> reregistrationQueue = new ConcurrentLinkedQueue<Long>();

    /**
     * Constructor required for EJB
     */
    public AgentReregistrationManagerBean() {
    }

    /**
     * Constructor for unit testing
     */
    @VisibleForTesting
    AgentReregistrationManagerBean(
            final @NonNull Provider<EntityManager> entityManagerProvider,
            final @NonNull RequestContextOptionalProvider requestContextOptionalProvider,
            final @NonNull TransactionSynchronizationRegistry txnSyncRegistry,
            final @NonNull IConfigurationManagerInternal configManager,
            final @NonNull IEventProcessorBus eventProcessor,
            final @NonNull IPermissionsManagerInternal permissionManager,
            final @NonNull IIdentityManager identityManager,
            final @NonNull IMetadataCache metadataCache,
            final @NonNull MdsFlags mdsFlags,
            final @NonNull EntityDefinitionHelper edHelper,
            final @NonNull IApplicationComponentManagerInternal appCompMgr,
            final @NonNull IMachineInstanceManagerInternal machineMgr) {

        // The shared base receives the controller dependencies, and the checks that follow reject
        // any null argument.
        super(entityManagerProvider, requestContextOptionalProvider, txnSyncRegistry, configManager, eventProcessor, permissionManager,
                identityManager, metadataCache, mdsFlags, edHelper);
        // Each argument is required; the first null found throws NullPointerException carrying
        // that parameter's name.
        if (entityManagerProvider == null) {
            throw new NullPointerException("entityManagerProvider");
        }
        if (requestContextOptionalProvider == null) {
            throw new NullPointerException("requestContextOptionalProvider");
        }
        if (txnSyncRegistry == null) {
            throw new NullPointerException("txnSyncRegistry");
        }
        if (configManager == null) {
            throw new NullPointerException("configManager");
        }
        if (eventProcessor == null) {
            throw new NullPointerException("eventProcessor");
        }
        if (permissionManager == null) {
            throw new NullPointerException("permissionManager");
        }
        if (identityManager == null) {
            throw new NullPointerException("identityManager");
        }
        if (metadataCache == null) {
            throw new NullPointerException("metadataCache");
        }
        if (mdsFlags == null) {
            throw new NullPointerException("mdsFlags");
        }
        if (edHelper == null) {
            throw new NullPointerException("edHelper");
        }
        if (appCompMgr == null) {
            throw new NullPointerException("appCompMgr");
        }
        if (machineMgr == null) {
            throw new NullPointerException("machineMgr");
        }
        // The container fills these fields through @Inject and @EJB, so the test constructor must
        // set them itself or the methods would hit null managers.
        this.appCompMgr = appCompMgr;
        this.machineMgr = machineMgr;
        this.configMgr = configManager;
    }

    // A map from node ids to re-registration requests
    private static final MaxTTLCache<Long, ReregisterNodeTicket> nodeId2ReregistrationRequest
        = new MaxTTLCache<Long, ReregisterNodeTicket>(300);

    // Permission is checked before the node is loaded, so a node missing from the metadata cache
    // fails there first. Having nothing to cancel is not an error: the call only logs it.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void cancelAgentReregistrationRequest(final long nodeId) throws ServerException {
        // check permission to cancel agent re-registration
        checkAgentOperationPermission(nodeId);
        
            // A missing node or a node without an app agent throws before either structure is
            // touched.
            ApplicationComponentNodeEntity node = appCompMgr.getApplicationComponentNodeEntity(nodeId, false, false);
            if (node == null) {
                throw new ObjectNotFoundException("Application component node id:" + nodeId + " is not present");
            }
            if (!node.isAppAgentPresent()) {
                throw new IllegalOperationException("Application component node id:" + nodeId + " does not have an installed app agent");
            }
            //delete the entry from the map.
            boolean wasInProgress = nodeId2ReregistrationRequest.remove(nodeId) != null;
            // One removal is enough, because enqueueing never adds an id that is already pending.
            boolean wasQueued = reregistrationQueue.remove(nodeId);
            if (!wasInProgress && !wasQueued) {
                logger.info("App Agent re-registration request cannot be canceled for application component node id:" + nodeId +
                        ". The request already may have been fulfilled, timed out, or cancelled.");
            } else {
                logger.info("App Agent re-registration request canceled for application component node id:" + nodeId);
            }

    }

    // Reads only the ticket cache, so an id that is still queued returns null until a processing
    // call turns it into a ticket. With clearPendingRequest true the ticket is consumed, so a
    // second call returns null.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ReregisterNodeTicket getPendingAgentReregistrationRequest(final long nodeId, final boolean clearPendingRequest)
            throws ServerException {
        
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if (node == null) {
            throw new ObjectNotFoundException("Application component node id:" + nodeId + " is not present");
        }
        AccountProto.Account currentAccount = _getCurrentAccountProto();
        // A system account may read any node's ticket; any other account must own the node.
        if (!isSystemAccount()
                && node.getAccount() != currentAccount.getId()) {
            throw new PermissionException("Current account is not system account and node with id: " + nodeId + " and account: "
                    + node.getAccount() + " does not belong to current account with id: " + currentAccount.getId());
        }
        if (clearPendingRequest) {
            return nodeId2ReregistrationRequest.remove(nodeId);
        } else {
            return nodeId2ReregistrationRequest.get(nodeId);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAgentReRegistrationRequested(final long nodeId) throws ServerException {
        // The public variant always runs the node existence check.
        return isAgentReRegistrationRequestedInternal(nodeId, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAgentReRegistrationRequestedInternal(final long nodeId, final boolean skipAccountLevelCheck) throws ServerException {
        // The lookup serves only to reject unknown nodes; skipAccountLevelCheck true skips it and
        // answers from the shared state alone.
        if (!skipAccountLevelCheck && appCompMgr.getApplicationComponentNodeEntity(nodeId, false, false) == null) {
            throw new ObjectNotFoundException("Application component node id:" + nodeId + " is not present");
        }

        // A node counts as requested whether its ticket is ready or it is still waiting in the
        // queue.
        return nodeId2ReregistrationRequest.containsKey(nodeId) || reregistrationQueue.contains(nodeId);
    }

    private void requestAgentReregistrationForNode(final long nodeId) throws ServerException {
        ApplicationComponentNodeEntity node = appCompMgr.getApplicationComponentNodeEntity(nodeId, false, false);
        if (node == null) {
            throw new ObjectNotFoundException("Application component node id:" + nodeId + " is not present");
        }
        // Shared by the immediate path; the staged path loads its entity separately and calls the
        // same builder.
        requestAgentReregistration(node);
    }

    // Builds a plain (non-move) ticket and stores it, replacing any earlier plain ticket for the
    // same node.
    private void requestAgentReregistration(ApplicationComponentNodeEntity node) throws ServerException {
        long nodeId = node.getId();
        if (!node.isAppAgentPresent()) {
            throw new IllegalOperationException("Application component node id:" + nodeId + " does not have an installed app agent");
        }
        ReregisterNodeTicket pendingTicket = nodeId2ReregistrationRequest.get(nodeId);
        // A pending move ticket wins: storing a plain ticket here would erase the new component
        // and application the move carries.
        if (pendingTicket != null && pendingTicket.isMoveNode()) {
            logger.info("Ignoring App Agent re-registration request for application component node id:" + nodeId + " since there already is"
                    + " a pending move node request.");
            return;
        }
        logger.info("App Agent re-registration requested for application component node id:" + nodeId);

        ReregisterNodeTicket ticket = new ReregisterNodeTicket();
        ticket.setMoveNode(false);
        ticket.setNodeId(nodeId);
        ticket.setNodeUniqueLocalId(node.getUniqueLocalId());
        // For an unregistered node the ticket keeps only the node id and unique local id. For a
        // registered node the current and new names are the same, since a plain re-registration
        // keeps the node where it is.
        if (node.isRegistered()) {
            ApplicationComponentEntity component = node.getComponent();
            ApplicationEntity application = component.getApplication();
            ticket.setCurrentNodeName(node.getName());
            ticket.setCurrentComponentName(component.getName());
            ticket.setCurrentApplicationName(application.getName());
            ticket.setNewNodeName(node.getName());
            ticket.setNewComponentName(component.getName());
            ticket.setNewApplicationName(application.getName());
        }
        nodeId2ReregistrationRequest.put(nodeId, ticket);
    }

    // Boxes the ids so that the collection-based overload can also serve the application path.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAgentReregistrationForComponents(long... componentIds) throws ServerException {
        // build component ids as longs
        Collection<Long> componentIdsAsLongs = new ArrayList<Long>(componentIds.length);
        for(long componentId : componentIds) {
           componentIdsAsLongs.add(componentId);
        }
        requestAgentReregistrationForComponents(componentIdsAsLongs);

    }

    // Expands components into their nodes and hands the flattened ids to the public node method,
    // so the permission check and the batch-size split apply to the whole set. For example, 3
    // components with 4 nodes each give 12 node ids, and those 12 are compared with the batch
    // size.
    private void requestAgentReregistrationForComponents(Collection<Long> componentIds) throws ServerException {
        // get the component id - nodes map
        Map<Long, List<ApplicationComponentNodeEntity>> componentToNodesMap = appCompMgr.getApplicationComponentToNodesMapping(componentIds, false, false);

        // build node ids as longs
        Collection<Long> nodeIdsAsLongs = new LinkedList<Long>(); 
        // Nodes from every component go into one list in map iteration order; the ids are then
        // copied into a primitive array for the varargs call.
        for(List<ApplicationComponentNodeEntity> nodeList : componentToNodesMap.values()) {
            for(ApplicationComponentNodeEntity node : nodeList) 
                nodeIdsAsLongs.add(node.getId());
        }

        // build node ids as primitive long array
        long[] nodeIds = new long[nodeIdsAsLongs.size()];
        int i = 0;
        for(Long nodeId : nodeIdsAsLongs) {
            nodeIds[i++] = nodeId;
        }

        // call upper block
        requestAgentReregistrationForNodes(nodeIds);

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAgentReregistrationForApplications(long... applicationIds) throws ServerException {

        Collection<Long> componentIds = new LinkedList<Long>();
        // build component ids as longs
        for(long applicationId : applicationIds) {
            // Tier ids come from the metadata cache and are treated as component ids by the
            // component path.
            Set<Long> componentIdForApp = metadataCache.getTierIdsByAppId(applicationId);
            componentIds.addAll(componentIdForApp);
        }

        // call upper block
        requestAgentReregistrationForComponents(componentIds);

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAgentReregistrationForNodes(long... nodeIds) throws ServerException {

        //First check if user has permission to re-register agent
        checkAgentOperationPermission(nodeIds);

        // Permissions for every node are checked before this branch, so one failing node stops the
        // whole request before anything is stored or queued. With a batch size of 10, 10 ids get
        // tickets now, while 11 ids are all queued.
        if (nodeIds.length <= configMgr.getAgentBatchRestartSize()) {
            requestImmediateAgentsReregistration(nodeIds);
        } else {
            //Too many, need to enqueue, 
            //agents will be re-registered in batches by processAgentRegistrationRequests
            enqueueAgentRegistrationRequests(nodeIds, false);
            logger.fine("Request to reset " + nodeIds.length + "is too big for immediate execution. Scheduling it for staged execution.");
        }

    }

    // Runs in order; if one node throws, the tickets already stored for earlier nodes stay in
    // place.
    private void requestImmediateAgentsReregistration(long[] nodeIds) throws ServerException {
        for (long nodeId : nodeIds) {
            requestAgentReregistrationForNode(nodeId);
        }
    }

    // With skipAccountLevelCheck false, unknown nodes are logged and skipped rather than thrown.
    // With true, ids are queued without any lookup.
    private void enqueueAgentRegistrationRequests(long[] nodeIds, boolean skipAccountLevelCheck) throws ServerException {
        for (long nodeId : nodeIds) {
            //check for existence
            ApplicationComponentNodeEntity node;
            if (!skipAccountLevelCheck) {
                if ((node = appCompMgr.getApplicationComponentNodeEntity(nodeId, false, false)) == null) {
                    logger.warning("Request to reset non-existent node with nodeId: " + nodeId);
                    continue;
                }
            }
            //only queue if not already queued
            synchronized (reregistrationQueue) {
                // The check and the add sit in one synchronized block, so two callers here cannot
                // both queue the same id. An id that already has a ticket is not queued again.
                if (isAgentReRegistrationRequestedInternal(nodeId, skipAccountLevelCheck)) {
                    logger.fine("Request to reset node with nodeId: " + nodeId + ", which is already queued for resetting");
                } else {
                    reregistrationQueue.add(nodeId);
                    logger.fine("Enqueued node with nodeId: " + nodeId);
                }
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void processAgentRegistrationRequests() {

        Long nodeId;
        // Each call drains at most one batch; ids beyond it stay queued for the next call.
        int agentBatchRestartSize = configMgr.getAgentBatchRestartSize();

        for (int i = 0; i < agentBatchRestartSize; i++) {
            nodeId = reregistrationQueue.poll();
            // The queue is empty, so there is nothing left to stage in this call.
            if (nodeId == null) {
                return;
            }

            try {
                // Looks the node up by primary key through the entity manager rather than through
                // appCompMgr.
                ApplicationComponentNodeEntity node = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);
                if (node == null) {
                    throw new ObjectNotFoundException("Application component node id:" + nodeId + " is not present");
                }
                requestAgentReregistration(node);
            } catch (ServerException e) {
                logger.severe("Can't request agent reregistration: " + e);
            }
        }
    }

    // Builds a move ticket and stores it directly, without going through the queue. It overwrites
    // any pending ticket, including a plain one, and a queued plain request for the same node is
    // later ignored because of it.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAgentReregistrationWithNewComponentAssignment(final long nodeId, final long newComponentId) throws ServerException {

        //First check if user has permission to reset agent
        checkAgentOperationPermission(nodeId);

        // The entity is fetched with different flags from the other lookups here, and its result
        // is used without a null check.
        ApplicationComponentNodeEntity node = appCompMgr.getApplicationComponentNodeEntity(nodeId, true, true);
        // A dummy node stands for an unregistered machine, so the move is delegated through the
        // machine id; an unmanaged dummy node has no usable machine and is rejected.
        if (node.isDummyNode()) {
            // unregistered machine node
            if (node.isUnmanaged()) {
                throw new IllegalObjectStateException("Application component node id: " + nodeId + " should have an assigned machine instance.");
            }
            machineMgr.requestAgentReregistrationWithNewComponentAssignment(node.getMachine().getId(), newComponentId);
            return;
        }
        if (!node.isAppAgentPresent()) {
            throw new IllegalOperationException("Application component node id:" + nodeId + " does not have an installed app agent");
        }
        AgentVersion agentVersion = node.getAppAgent().getAgentVersion();
        if (agentVersion.compareTo(VERSION_3_2_0_0) < 0) {
            throw new IllegalOperationException("MOVE NODE is not supported for application component node id:" + nodeId + " at version: " + agentVersion);
        }
        ApplicationComponentEntity newComponent = appCompMgr.getApplicationComponentEntity(newComponentId, true);

        ApplicationComponentEntity oldComponent = node.getComponent();
        // Moving a node to the component it already belongs to is rejected instead of producing a
        // no-op ticket.
        if (oldComponent.getId().equals(newComponentId)) {
            throw new IllegalOperationException("node id:" + nodeId + " new component id:" + newComponentId + " is the same as the old component id.");
        }
        ApplicationEntity newApplication = newComponent.getApplication();
        ReregisterNodeTicket ticket = new ReregisterNodeTicket();
        ticket.setMoveNode(true);
        ticket.setNodeId(nodeId);
        ticket.setNodeUniqueLocalId(node.getUniqueLocalId());
        ticket.setCurrentNodeName(node.getName());
        ticket.setCurrentComponentName(oldComponent.getName());
        ticket.setCurrentApplicationName(oldComponent.getApplication().getName());
        ticket.setNewNodeName(node.getName());
        ticket.setNewComponentName(newComponent.getName());
        ticket.setNewApplicationName(newApplication.getName());
        logger.info("App Agent MOVE NODE re-registration requested for application component " + "node [id,name]: [" + nodeId + "," + node.getName()
                + "]; " + "new application [id,name]: [" + newApplication.getId() + "," + newApplication.getName() + "]; " + "new component [id,name]: ["
                + newComponent.getId() + "," + newComponent.getName() + "]");
        nodeId2ReregistrationRequest.put(nodeId, ticket);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAgentReregistrationForNodesInternal(long... nodeIds) throws ServerException {
        // Always staged, whatever the count, and with neither permission nor existence checks.
        enqueueAgentRegistrationRequests(nodeIds, true);
    }

    /** Checks if current user has permissions to do agent operations like reset agent etc.
     *
     * @param nodeIds
     * @return  true
     * @throws ServerException
     */
    private boolean checkAgentOperationPermission(long[] nodeIds) throws ServerException {
        // Stops at the first node that fails, so the request is all or nothing.
        for (long nodeId : nodeIds) {
            checkAgentOperationPermission(nodeId);
        }
        return true;
    }

    private boolean checkAgentOperationPermission(long nodeId) throws ServerException {
        EntityDefinition entity;
        // Node lookup uses the metadata cache, so a node unknown there fails even if its entity
        // exists.
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if (node == null) {
            throw new ObjectNotFoundException("Node with id : " + nodeId + " not found");
        }
        // A node without a tier is checked against application id 0; a node with a tier is checked
        // against that component.
        if (!node.hasTier()) {
            entity = new EntityDefinition(EntityType.APPLICATION, 0L);
            return permissionManager.checkPermission(entity, PermissionAction.CONFIG_AGENT_OPERATIONS, true);
        } else {
            entity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, node.getTier());
            return permissionManager.checkPermission(entity, PermissionAction.CONFIG_AGENT_OPERATIONS, true);
        }
    }
}
