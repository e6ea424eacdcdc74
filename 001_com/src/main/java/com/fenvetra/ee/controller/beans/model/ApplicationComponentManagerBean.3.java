package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.entity.api.HibernateSessionFactoryWrapper;
import com.appdynamics.entity.impl.HibernateSessionFactoryWrapperImpl;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metricbrowser.event.ApplicationComponentMetricTreeEvent;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.ITransactionListener;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.ActivityDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.EUMConfigurationDao;
import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.appdynamics.platform.apm.db.WorkflowActionDao;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.appdynamics.topology.api.NodeDeleteService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.ControllerTimerTaskBean;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.ITransactionDiscoveryManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.collections.CollectionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import org.hibernate.Session;
import org.hibernate.impl.SessionFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local(value = { IApplicationComponentManager.class, IApplicationComponentManagerInternal.class })
@Interceptors(value = { GuiceInterceptor.class })
public class ApplicationComponentManagerBean extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity>
        implements IApplicationComponentManager, IApplicationComponentManagerInternal
{
    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);

    @EJB
    private ITransactionDiscoveryManagerInternal transactionDiscoveryManager;

    @Inject
    private AsyncTransactionConfigService asyncTransactionConfigService;

    @Inject
    private ControllerMeteringClient meteringClient;

    @EJB
    private IBackendMatchPointConfigManagerInternal bmpcMgr;

    @EJB
    private IHealthMetricDefinitionManagerInternal healthDefsMgr;

    // This is a container reference to this same bean. Calls made through it get the target
    // method's transaction attribute, which a plain this-call would not.
    @EJB
    private IApplicationComponentManagerInternal myself;

    @EJB
    private IMetricQueryManagerInternal metricMgr;

    @Inject
    private BtService btService;

    @Inject
    private CustomDashboardServiceInternal customDashboardMgr;

    @Inject
    private IPolicyManagerInternal policyMgr;

    @EJB
    private IApplicationDiagnosticDataManagerInternal appDiagnosticDataMgr;

    @EJB
    private IMemoryConfigurationManagerInternal memoryMgr;

    @EJB
    private IEntryMatchPointConfigManagerInternal empcMgr;

    @EJB
    private IAgentManagerInternal agentMgr;

    @EJB
    private IAccountRoleManagerInternal accountRoleMgr;

    @EJB
    private IServiceEndpointConfigManagerInternal sepManager;

    @EJB
    private IEventManagerInternal eventManager;

    @Inject
    private ApplicationDao applicationDao;

    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;

    @Inject
    private ActivityDao activityDao;

    @Inject
    private WorkflowActionDao workflowActionDao;

    @Inject
    private UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;

    @Inject
    private EUMConfigurationDao eumConfigurationDao;

    @Inject
    private INodeManager nodeManager;

    @Inject
    private MdsDualWriteJournalManager mdsDualWriteJournalManager;

    @Inject
    private AgentBtConfigService agentBtConfigService;

    @EJB
    private IAnalyticsConfigManagerInternal analyticsConfigMgr;

    @EJB
    private IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigMgr;

    @Inject
    private HibernateSessionCacheHelper hibernateSessionCacheHelper;

    @Inject
    private EntityLivenessTracker entityLivenessTracker;
    @Inject
    private NodeDeleteService nodeDeleteService;
    @Inject
    private BackendService backendService;
    @Inject
    private AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService;

    @Inject
    private MetricQueryDataCache metricQueryDataCache;

    // NOT_SUPPORTED makes the eviction run outside any caller transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void clearSecondLevelCacheForAppComponents() {
        Session session = AEntity.getHibernateSession(getEntityManager());
        // This cast only works when the session factory is Hibernate's SessionFactoryImpl; any
        // other factory fails here with ClassCastException.
        HibernateSessionFactoryWrapper wrapper = new HibernateSessionFactoryWrapperImpl((SessionFactoryImpl) session.getSessionFactory());
        hibernateSessionCacheHelper.invalidate2ndLevelCaches(ApplicationComponentEntity.class, wrapper);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponent createApplicationComponent(ApplicationComponent obj)
            throws ServerException {
        return createApplicationComponentInternal(obj, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponent createApplicationComponentWithPermissionCheck(ApplicationComponent obj)
            throws ServerException {
        return createApplicationComponentInternal(obj, true);
    }

    // Each tier counts against two TOTAL meters: one keyed by the owning account's key and one
    // keyed by the fixed controller id. The same pair is built on create and on delete, so the
    // increments and decrements match.
    private Set<MeterReference> getApplicationComponentMeterReferences(ApplicationComponentEntity componentEntity) {
        AccountEntity accountEntity = componentEntity.getApplication().getAccount();

        String mdsAccountId = accountEntity.getKey();
        Set<MeterReference> meterReferences = new HashSet<>();
        meterReferences.add(new MeterReference(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString(), AuthMetadata.Account_ENTITY_TYPE_ID.getIdString(), mdsAccountId, MeterType.TOTAL));
        meterReferences.add(new MeterReference(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString(), "Controller", "00000000-0000-0000-0000-0000000000CC", MeterType.TOTAL));
        return meterReferences;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponent createApplicationComponentInternal(ApplicationComponent obj, boolean checkPermission)
            throws ServerException {
        // The entity is created before the permission check runs.
        ApplicationComponentEntity componentEntity = _createEntity(obj);
        // The returned DTO comes from the entity here. The rebuilt obj below is only handed to the
        // listeners.
        ApplicationComponent dto = componentEntity.toDTO();
        final long applicationId = obj.getApplicationId();
        // The check is skipped when checkPermission is false. Otherwise EDIT on the application or
        // CREATE_APPLICATIONS on the account is enough.
        if (checkPermission && !checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.EDIT, false)
                && !checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CREATE_APPLICATIONS, false)) {
            throw new PermissionException("Current user does not have permission to add tiers to this application.");
        }

        // This is a fresh DTO holding only id, name, component type and application id.
        obj = new ApplicationComponent();
        obj.setId(componentEntity.getId());
        obj.setName(componentEntity.getName());
        obj.setComponentType(componentEntity.getComponentType().toDTO());
        obj.setApplicationId(applicationId);

        Set<MeterReference> meterReferences = getApplicationComponentMeterReferences(componentEntity);
        // Limits are checked before any listener runs or any count is added, so an over-limit tier
        // triggers no create callbacks.
        meteringClient.checkLimits(meterReferences);

        log.info("ID000234 Creating Tier {} for app {}", componentEntity.getId(), applicationId);
        healthDefsMgr.onCreate(obj);
        memoryMgr.onCreate(obj);
        eventManager.onCreate(obj);

        // Notify event processor of the new app component added.
        eventProcessor.enqueueEvent(new ApplicationComponentMetricTreeEvent(
                ApplicationMetricTreeEventType.ADD,
                componentEntity.getApplication().getAccount().getId(),
                applicationId,
                obj.getId()));

        // The count is added inside the transaction. The listener below takes it back if the
        // transaction does not commit.
        meteringClient.addCounts(meterReferences, 1);

        registerTransactionListener(new ITransactionListener() {
            @Override
            public void beforeCompletion() {
            }

            @Override
            public void afterCompletion(boolean success) {
                // Only on commit is the app's cached tier id list dropped, so the next read
                // reloads it with the new tier.
                if(success) {
                    metadataCache.removeTierIdsForApp(applicationId);
                } else {
                    // Rollback undoes the +1 from above, so the meter ends where it started.
                    meteringClient.addCounts(meterReferences, -1);
                }
            }
        });

        registerCreateMdsTierEntityTransactionListener(componentEntity);

        return dto;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void postApplicationComponentBatchCreate(ApplicationComponentEntity componentEntity) throws com.fenvetra.ee.controller.api.exceptions.ServerException
    {
        // Unlike the single create, this path runs no permission check, no meter limit or count,
        // and no health or memory onCreate. It only notifies the event manager, refreshes the tier
        // cache, posts the metric tree event and journals the create.
        final long applicationId = componentEntity.getApplication().getId();

        // Fire event
        ApplicationComponent obj = new ApplicationComponent();
        obj.setId(componentEntity.getId());
        obj.setName(componentEntity.getName());
        obj.setComponentType(componentEntity.getComponentType().toDTO());
        obj.setApplicationId(applicationId);

        eventManager.onCreate(obj);

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                metadataCache.removeTierIdsForApp(applicationId);
            }
        });

        eventProcessor.enqueueEvent(new ApplicationComponentMetricTreeEvent(
                ApplicationMetricTreeEventType.ADD,
                componentEntity.getApplication().getAccount().getId(),
                applicationId,
                obj.getId()));

        // Record the creation in the MDS dual-write journal
        String mdsAccountId = componentEntity.getApplication().getAccount().getKey();
        // The journal entry carries the rebuilt DTO as its payload, under the account key as the
        // MDS account id.
        MdsDualWriteJournal journal = new MdsDualWriteJournal(obj.getVersion(), mdsAccountId,
                EntityType.APPLICATION_COMPONENT, obj.getId(), JournalOperationType.CREATE, obj);
        mdsDualWriteJournalManager.addJournal(journal);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode createApplicationComponentNode(ApplicationComponentNode appComponentNode) throws ServerException
    {
        // SUPPORTS joins a caller's transaction if there is one, and runs without one otherwise.
        return nodeManager.createApplicationComponentNode(appComponentNode);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponent(long componentId) throws ServerException
    {
        // check permission
        checkTierDeletePermission(componentId);
        // Flush pushes the cascaded deletes to the database now. Clear then detaches entities that
        // may still refer to the removed rows.
        deleteApplicationComponentInternal(componentId);
        getEntityManager().flush();
        getEntityManager().clear();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponentInternal(long componentId) throws ServerException
    {
        // Grab the account and application for the meter reference.
        ApplicationComponentEntity entity = getApplicationComponentEntityInternal(componentId, false);
        // A missing tier or a tier with no application is a silent no-op. No meter change and no
        // listener are registered.
        if (entity == null) {
            // can't delete what doesn't exist ...
            return;
        }
        ApplicationEntity app = entity.getApplication();
        if (app == null) {
            // no owning application
            return;
        }
        log.info("ID000230 Deleting Tier {} for app {}", componentId, app.getId());

        Set<MeterReference> meterReferences = getApplicationComponentMeterReferences(entity);
        // This is registered before _delete, while the entity is still loaded.
        registerDeleteMdsTierEntityTransactionListener(entity);

        // Do cascading delete
        _delete(componentId);

        // These are copied into finals so the listener uses plain ids after the entity is gone.
        final long appid = app.getId();
        final long tierId = entity.getId();
        // Everything in here runs only after a successful commit. On rollback the caches, the
        // meters and the liveness entry are left untouched. Create adds its count before commit;
        // delete removes it only after commit.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Caches to clear on success
                MemoryEfficientEntityDefinition entityDefinition = new MemoryEfficientEntityDefinition(
                        EntityType.APPLICATION_COMPONENT,
                        componentId
                );
                metadataCache.removeTierByTierId(appid, tierId);

                Set<IEntityDefinition> definitions = Collections.singleton((IEntityDefinition)entityDefinition);
                metricQueryDataCache.removeMetricsForEntityDefAsync(definitions);
                HealthRuleMetricDataCache
                    .Factory
                    .getMetricDataCache()
                    .onApplicationComponentDelete(appid, tierId);

                // remove meters for deleted components
                meteringClient.addCounts(meterReferences, -1);
                entityLivenessTracker.remove(entityDefinition);
            }
        });
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponents(long[] componentIds) throws ServerException
    {
        // Each id goes through the full single delete, so each gets its own permission check and
        // flush/clear. The first exception stops the loop, and the remaining ids are not
        // attempted.
        for (long componentId : componentIds) {
            deleteApplicationComponent(componentId);
        }
    }

    // All rejecting checks come before any side effect. A refused delete therefore enqueues no
    // event and cascades nothing.
    @Override
    protected void validateOnDelete(ApplicationComponentEntity component) throws ServerException
    {
        // Don't allow delete the component when there are still workflow activities referring to it.
        ApplicationEntity application = component.getApplication();

        // Tiers of built-in applications may only be deleted by the system account.
        if (application.isBuiltIn() && !_getCurrentAccount().isSystemAccount()) {
            throw new IllegalOperationException("Cannot delete component for built-in application");
        }
        if (!activityDao.findApplicationComponentActivities(component).isEmpty()) {
            throw new IllegalOperationException(
                "Cannot delete application component id: " + component.getId() + " as some workflow activities refer to it");
        }

        if (!workflowActionDao.findApplicationComponentWorkflowActions(component).isEmpty()) {
            throw new IllegalOperationException(
                "Cannot delete application component id: " + component.getId() + " as the runtime activity parameters for some workflow actions refer to it");
        }

        // Node ids are read before the cascade below deletes the nodes, so the DELETE event can
        // still name them.
        List<Long> nodeIds = getMonitoredNodeIdsForComponent(component.getId());

        // Notify event processor to remove application component nodes
        // associated with the given tier id.
        eventProcessor.enqueueEvent(new ApplicationComponentMetricTreeEvent(
                ApplicationMetricTreeEventType.DELETE,
                component.getApplication().getAccount().getId(),
                component.getApplication().getId(),
                component.getId(),
                nodeIds)
        );

        Set<Long> ids = Collections.singleton(component.getId());
        cascadeDeleteApplicationComponents(ids);
    }

    /**
     * Cascade delete application components with appCompIds
     *
     * @param appCompIds ids of the application components to delete
     * @throws ServerException
     */
    private void cascadeDeleteApplicationComponents(Set<Long> appCompIds) throws ServerException
    {
        // An empty set skips every callback.
        if (appCompIds.isEmpty()) {
            // ignore empty list
            return;
        }

        // The generic before-delete callbacks run ahead of the per-manager ones.
        doBeforeDeleteCallBacks(appCompIds, EntityType.APPLICATION_COMPONENT);

        agentMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        bmpcMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        healthDefsMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        btService.onBeforeDelete(ApplicationComponent.class, appCompIds);
        empcMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        customDashboardMgr.cascadeDeleteDashboardRelatedObjects(ApplicationComponent.class, appCompIds);
        policyMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        agentTransactionMatchPointConfigService.onBeforeDelete(ApplicationComponent.class, appCompIds);
        agentBtConfigService.onBeforeDelete(ApplicationComponent.class, appCompIds);
        appDiagnosticDataMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        // Historical nodes are included, so nodes already marked historical are deleted with the
        // tier.
        List<Long> nodeIds = applicationComponentNodeDao.getNodesIncludingHistoricalForComponents(appCompIds);
        nodeDeleteService.cascadeDeleteNodes(nodeIds);
        metricMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        memoryMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        accountRoleMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        sepManager.onBeforeDelete(ApplicationComponent.class, appCompIds);
        transactionDiscoveryManager.onBeforeDelete(ApplicationComponent.class, appCompIds);
        // Backends found through unresolved call info for these tiers are removed along with them.
        List<Long> backendIds = unresolvedBackendCallInfoDao.findByComponents(appCompIds);
        backendService.deleteBackends(backendIds);
        // The affected application ids are looked up while the tier rows still exist, for the
        // listener registered next.
        List<Long> applicationIds = applicationDao.findByComponentIDs(appCompIds);
        registerSetResolveBackendModifiedTimestampTransactionListenter(applicationIds);
        asyncTransactionConfigService.onBeforeDelete(ApplicationComponent.class, appCompIds);
        // drop all references from eum configurations
        eumConfigurationDao.deleteEUMConfigReferences(appCompIds);
        analyticsConfigMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        analyticsDynamicServiceConfigMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getApplicationComponentNodeNamesByIds(long... nodeIds) {
        // Ids missing from the metadata cache are skipped. The result can be shorter than the
        // input, and positions need not match the ids.
        List<String> results = new ArrayList<String>();
        for (long nodeId : nodeIds) {
            NodeProto.Node cacheNode = metadataCache.getNodeById(nodeId);
            if (cacheNode != null) {
                results.add(cacheNode.getName());
            }
        }

        return results.toArray(new String[results.size()]);
    }

    /**
     * Marks registered, non-historical nodes historical if they were started
     * more than one license checker period ago.
     *
     * @return the number of nodes marked historical
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public int markNodesHistorical() {

        // The cutoff is the current time minus LICENSE_CHECKER_PERIOD. With a period of 100 and a
        // current time of 1000, nodes started before 900 qualify.
        Set<Long> allNodesBeforeRetentionPeriod = applicationComponentNodeDao.findRegisteredNonHistoricalNodesStartedBeforeTime(
                ClockUtils.getCurrentTime() - ControllerTimerTaskBean.LICENSE_CHECKER_PERIOD);

        // At most getMaxNodesToSoftDelete nodes are handled per run. The rest stay registered
        // until a later run picks them up.
        Set<Long> historicalNodes = CollectionHelper.getElementsOfMaxSize(
                allNodesBeforeRetentionPeriod, configManager.getMaxNodesToSoftDelete());

        log.info("Marking nodes " + historicalNodes + " historical");

        if (historicalNodes.isEmpty()) {
            return 0;
        }

        int totalNodesMarkedHistorical = 0;

        // NEVER means there is no transaction here. Calling through myself gives each node its own
        // container-managed call, so one failure does not undo the others.
        for (Long nodeId : historicalNodes) {
            try {
                myself.markApplicationComponentNodeHistoricalInternal(nodeId.longValue(), false);
                // Only successful marks are counted, so the return value can be lower than the
                // size of the batch.
                totalNodesMarkedHistorical++;
            } catch (ServerException e) {
                // keep going; whatever is left is picked up on the next run
                log.warn("Failed to mark node id:" + nodeId + " historical because of " + e.getMessage()
                        + ". Will retry on the next run.");
            }
        }
        return totalNodesMarkedHistorical;
    }

    protected long getAppId(long nodeId) {
        // A node missing from the metadata cache yields 0, and the permission check below then
        // runs against application id 0.
        final long UNKNOWN_APP_ID = 0;
        ApplicationProto.Application app = metadataCache.getApplicationForNode(nodeId);
        if (app != null) {
            return app.getId();
        }
        return UNKNOWN_APP_ID;
    }

    /**
     * Requires CONFIG_NODE permission on the node's application unless the
     * caller is an agent user or has the system role.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean markApplicationComponentNodeHistorical(long nodeId, boolean verifySameAccount) throws ServerException {
        long appId = getAppId(nodeId);
        final EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, appId);

        if (!UserLoginContext.isAgentUser() && !UserLoginContext.isSystemRole()
                && !checkPermission(entityDefinition, PermissionAction.CONFIG_NODE, false)) {
            throw new PermissionException(
                    "Current user does not have access to method markApplicationComponentNodeHistorical");
        }

        // This call goes straight through this, not myself, so it runs inside the new transaction
        // opened above.
        return markApplicationComponentNodeHistoricalInternal(nodeId, verifySameAccount);
    }

}
