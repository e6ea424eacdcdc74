/*
 * Creates application component nodes and answers node lookups for the controller. A create call
 * first checks the caller's permission on the owning application, which system-role and agent
 * callers skip. Then, inside one REQUIRED transaction block, it resolves the tier for the current
 * account, checks metering limits, and builds, validates and persists the entity. In the same
 * block it queues indexing and metric tree events, notifies the event manager and lifecycle
 * callbacks, and adds to the meter counts. The MDS dual write is registered on the persistence
 * manager as a successful-transaction listener; tier name uniqueness, cache-backed node-to-machine
 * lookup and the meter references are also exposed to callers.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.mds.topology.MdsNodeDualWriteResource;
import com.appdynamics.limits.EntityLifecycleImpl;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.lifecycle.IEntityLifeCycleCallBackHandler;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.entitycache.ACNLifecycleEvent;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AAppConfigEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Guice singleton: one instance serves all callers, and its fields hold only injected
 * collaborators, so no per-call state is kept here.
 */
@Singleton
public class NodeManager implements INodeManager
{
    private final IEventManagerInternal eventManager;
    private final IEventProcessorBus eventProcessor;
    private final IPersistenceManager persistenceManager;
    private final IPermissionsManagerInternal permissionsManager;
    private final IMetadataCache metadataCache;
    private final ControllerMeteringClient meteringClient;
    private MdsNodeDualWriteResource mdsNodeDualWriteService;

    private static final String APPDYNAMICS_AGENT_UNIQUE_HOST_ID_SYS_PROP = "appdynamics.agent.uniqueHostId";

    private static final Logger logger = Logger.getLogger(NodeManager.class.getName());

    /**
     * Each handler's afterCreate receives the new node id once per successful create, after the
     * meter counts are updated.
     */
    private final Set<IEntityLifeCycleCallBackHandler> callBackHandlers;
    private final AuditLogService auditLogService;

    @Inject
    public NodeManager(IEventManagerInternal eventManager, IEventProcessorBus eventProcessor,
                       IPersistenceManager persistenceManager, IPermissionsManagerInternal permissionsManager,
                       MdsNodeDualWriteResource mdsNodeDualWriteService,
                       ControllerMeteringClient meteringClient,
                       IMetadataCache metadataCache,
                       AuditLogService auditLogService,
                       Set<IEntityLifeCycleCallBackHandler> callBackHandlers)
    {
        this.eventManager = eventManager;
        this.eventProcessor = eventProcessor;
        this.persistenceManager = persistenceManager;
        this.permissionsManager = permissionsManager;
        this.mdsNodeDualWriteService = mdsNodeDualWriteService;
        this.meteringClient = meteringClient;
        this.metadataCache = metadataCache;
        this.auditLogService = auditLogService;
        this.callBackHandlers = callBackHandlers;
    }

    @Override
    public ApplicationComponentNode createApplicationComponentNode(ApplicationComponentNode appComponentNode) throws ServerException
    {
        // Delegates with event forcing off, so unmanaged nodes and nodes whose machine has no
        // machine agent get no metric tree ADD event.
        return createApplicationComponentNode(appComponentNode, false);
    }

    @Override
    public ApplicationComponentNode createApplicationComponentNode(ApplicationComponentNode appComponentNode, boolean forceEventsEvenIfNodeIsUnmanaged) throws ServerException
    {
        //check for permissions
        if(!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser()) {
            // Resolving the application id goes through getApplicationComponent, so a tier not
            // assigned to the current account fails with ObjectNotFoundException before the
            // CREATE_NODE check runs.
            permissionsManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, getApplicationId(appComponentNode)), PermissionAction.CREATE_NODE, true);
        }

        //complete the req w/ the db
        return createApplicationComponentNodeInternal(appComponentNode, forceEventsEvenIfNodeIsUnmanaged);
    }

    /**
     * Looks the tier up through the account-scoped getApplicationComponent and returns its
     * application's id, which becomes the permission target above.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    long getApplicationId(ApplicationComponentNode appComponentNode) throws ServerException
    {
        ApplicationComponentEntity appComponent = getApplicationComponent(appComponentNode);
        return appComponent.getApplication().getId();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    ApplicationComponentNode createApplicationComponentNodeInternal(ApplicationComponentNode appComponentNode, boolean forceEventsEvenIfNodeIsUnmanaged) throws ServerException
    {
        // REQUIRED joins a caller's transaction if one is active, so every step below, including
        // event queueing and metering, runs inside it.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
            //have to fetch here since we're not sure when it will be updated
            ApplicationComponentEntity component = getApplicationComponent(appComponentNode);

            // The account key, not the numeric account id, identifies the account in the meter
            // references; the numeric id goes into the metric tree event below.
            final String mdsAccountId = component.getApplication().getAccount().getKey();

            Set<MeterReference> meterReferences = getMeterReferences(mdsAccountId);
            // Limits are checked against both references before the entity is built or persisted.
            meteringClient.checkLimits(meterReferences);

            // Building the entity also runs the tier name uniqueness check, so a duplicate throws
            // ObjectAlreadyExistsException here, before any event is queued or count added.
            ApplicationComponentNodeEntity appComponentNodeEntity = createApplicationComponentNodeEntity(component, appComponentNode);
            final ApplicationComponentNode dto = appComponentNodeEntity.toDTO();
            // && binds tighter than ||, so this reads force || (managed && machine agent present);
            // with force false, a managed node whose machine has no machine agent gives false,
            // while force true gives true for any node.
            boolean shouldEnqueueEvents = forceEventsEvenIfNodeIsUnmanaged || !appComponentNodeEntity.isUnmanaged()
                    && appComponentNodeEntity.getMachine().isMachineAgentPresent();


            // Delegate the indexing of the node
            eventProcessor.enqueueEvent(ACNLifecycleEvent.createForAdd(appComponentNodeEntity.getAccountId(),
                    appComponentNodeEntity.getId()));

            // The lifecycle add event above is queued for every new node; the metric tree ADD
            // event also needs the node to be registered, whatever the forcing flag.
            if(appComponentNodeEntity.isRegistered() && shouldEnqueueEvents) {
                eventProcessor.enqueueEvent(new ACNMetricTreeEvent(ApplicationMetricTreeEventType.ADD,
                        component.getApplication().getAccount().getId(),
                        component.getApplication().getId(),
                        component.getId(),
                        appComponentNodeEntity.getId()));
            }

            // A second DTO is taken for the event manager, the callbacks and the return value; the
            // first one goes only to the dual write.
            final ApplicationComponentNode result = appComponentNodeEntity.toDTO();

            eventManager.onCreate(result);

            logger.log(Level.INFO, "ID000233 Created node {0}", result);

            // update node count metric
            this.meteringClient.addCounts(meterReferences, 1);

            // An exception from any handler propagates out of the block, and the handlers after it
            // are not called.
            doAfterCreateCallBacks(result.getId());

            // The dual write is not run inline; it is registered as a successful-transaction
            // listener and gets the DTO taken right after persist.
            persistenceManager.registerSuccessfulTransactionListener(() -> {
                Model.Node node =  mdsNodeDualWriteService.createMdsEntity(dto);
                //TODO cache and add ?
            });

            return result;
        });
    }

    @Override
    public ApplicationComponentEntity getApplicationComponent(ApplicationComponentNode appComponentNode) throws ServerException
    {
        // SUPPORTS joins a running transaction without starting one; a tier not assigned to the
        // current account is reported as ObjectNotFoundException naming the requested id.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, () -> {
            ApplicationComponentEntity component = persistenceManager.getEntityManager()
                    .find(ApplicationComponentEntity.class, appComponentNode.getComponentId());

            if (!AAppConfigEntity.isEntityAssignedToAccount(component, EJBManagerBean.getEJBManagerDirect().getCurrentAccountDirect()))
            {
                throw new ObjectNotFoundException("Application component by id:" + appComponentNode.getComponentId() + " not present");
            }
            return component;
        });
    }

    @Override
    public void verifyUniqueAppComponentNodeName(ApplicationComponentEntity component, ApplicationComponentNodeEntity appComponentNode) throws ServerException
    {
        persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, () -> {
            // A null tier skips the check and returns without error.
            if (component == null)
            {
                return null;
            }
            // Selects nodes in the same tier with the same name; the entity name in the JPQL comes
            // from the class's simple name.
            Query query  = persistenceManager.getEntityManager().createQuery("select e from " + ApplicationComponentNodeEntity.class.getSimpleName() +
                    " e where e.applicationComponent.id = :tierId and e.name = :name");
            query.setParameter("name", appComponentNode.getName());
            query.setParameter("tierId", component.getId());
            Collection<ApplicationComponentNodeEntity> existingAppComponentNodes = (Collection<ApplicationComponentNodeEntity>) query.getResultList();

            for (ApplicationComponentNodeEntity existingAppComponentNode : existingAppComponentNodes) {
                // Rows with the checked node's own id are skipped; if the checked entity's id is
                // null, equals returns false, so every same-name row is examined.
                if (existingAppComponentNode.getName().equals(appComponentNode.getName()) && (!existingAppComponentNode.getId().equals(appComponentNode.getId())))
                {
                    // The same name on the same machine is allowed only when exactly one of the two nodes is a dummy node

                    StringBuilder excptMsg = new StringBuilder();
                    // Starts as a collision; only two managed nodes on the same machine with
                    // exactly one dummy clear it, and if either node is unmanaged it stays a
                    // collision.
                    boolean nodeNameCollision = true;

                    if (!existingAppComponentNode.isUnmanaged() && !appComponentNode.isUnmanaged()) {

                        if (existingAppComponentNode.getMachine().getId().equals(appComponentNode.getMachine().getId())) {
                            // Example: an existing dummy node and a new non-dummy node on machine
                            // 7 give true == false, so no collision; two non-dummy nodes on
                            // machine 7 collide.
                            nodeNameCollision = (existingAppComponentNode.isDummyNode() == appComponentNode.isDummyNode());
                        }
                        else {
                            // Two managed nodes with the same name on different machines still
                            // collide; the message gains a hint about the host id JVM property.
                            excptMsg.append("If you specified the JVM property [");
                            excptMsg.append(APPDYNAMICS_AGENT_UNIQUE_HOST_ID_SYS_PROP);
                            excptMsg.append("] for the Application Agent, you MUST set this JVM property to the same value for the Machine Agent that is associated with this Application");
                        }
                    }
                    if (nodeNameCollision) {
                        excptMsg.insert(0, "Application Component Node with name [" + appComponentNode.getName() + "] already exists for Component with name [" + component.getName() + "]. The existing Application Component Node has id [" + existingAppComponentNode.getId() + "]. ");
                        ObjectAlreadyExistsException e = new ObjectAlreadyExistsException(excptMsg.toString());
                        e.disableLoggingExceptionInInterceptor();
                        throw e;
                    }
                }
            }
            return null;
        });
    }

    @Override
    public NodeProto.Node getNodeByNodeIdAndMachineId(long machineId, long componentNodeId) throws IllegalOperationException
    {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);

        if(node == null)
        {
            throw new IllegalOperationException("There is no node found with node id:" + componentNodeId + " and machine Id: "+machineId);
        }
        // The cached node's machine must be positive and equal to machineId; a node with machine 0
        // fails even when machineId is 0, with the machine message rather than the not-found one.
        if(node.getMachine() > 0 && node.getMachine() == machineId)
        {
            return node;
        } else
        {
            throw new IllegalOperationException("There is no machine associated with node id:" + componentNodeId + " and machine id:" + machineId);
        }
    }

    @VisibleForTesting
    ApplicationComponentNodeEntity createApplicationComponentNodeEntity(ApplicationComponentEntity component, ApplicationComponentNode appComponentNode) throws ServerException
    {
        // Called inside the create transaction block, so persist joins that transaction.
        EntityManager entityManager = persistenceManager.getEntityManager();

        ApplicationComponentNodeEntity appComponentNodeEntity = new ApplicationComponentNodeEntity();
        // The audit session is attached before the fields are copied from the DTO.
        auditLogService.attachAuditSession(appComponentNodeEntity);

        appComponentNodeEntity.fromDTO(appComponentNode, entityManager);
        // Stores the current application and tier names on the node, next to the creation time
        // from ClockUtils.
        appComponentNodeEntity.setLastKnownTierAppConfig(component.getApplication().getName(), component.getName());
        appComponentNodeEntity.setCreationTimestamp(ClockUtils.getCurrentTime());

        // Checked before persist, so a duplicate name leaves nothing persisted by this call.
        verifyUniqueAppComponentNodeName(component, appComponentNodeEntity);

        entityManager.persist(appComponentNodeEntity);

        logger.log(Level.INFO, "ID000233 Created Node {0} for Tier {1}",
                new Object[]{appComponentNodeEntity.getId(), component.getId()});

        EntityLifecycleImpl.reportChurnMetric(EntityType.APPLICATION_COMPONENT_NODE);

        return appComponentNodeEntity;
    }

    /**
     * Calls afterCreate on each injected handler with the node id; an empty set does nothing.
     */
    private void doAfterCreateCallBacks(Long objId) throws ServerException
    {
        for (IEntityLifeCycleCallBackHandler callBackHandler : callBackHandlers)
        {
            callBackHandler.afterCreate(objId, EntityType.APPLICATION_COMPONENT_NODE);
        }
    }

    @Override
    public Set<MeterReference> getMeterReferences(final String mdsAccountId) {
        // Returns two TOTAL references for the node entity type: one scoped to the given account
        // key and one controller-level reference with a constant id, so each limit check and count
        // update covers both; a new set is built on every call.
        final Set<MeterReference> meterReferences = new HashSet<>();
        final MeterReference accountMeterReference = new MeterReference(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString(), AuthMetadata.Account_ENTITY_TYPE_ID.getIdString(),
                mdsAccountId, MeterType.TOTAL);
        meterReferences.add(accountMeterReference);
        final MeterReference coreNodeMeterReference = new MeterReference(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString(), "Controller",
                "00000000-0000-0000-0000-0000000000CC", MeterType.TOTAL);
        meterReferences.add(coreNodeMeterReference);
        return meterReferences;
    }
}
