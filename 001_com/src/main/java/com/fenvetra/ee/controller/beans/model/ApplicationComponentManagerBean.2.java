package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.lifecycle.IEntityLifeCycleCallBackHandler;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.ActivityDao;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.EUMConfigurationDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.appdynamics.platform.apm.db.WorkflowActionDao;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.appdynamics.topology.api.NodeDeleteService;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicate;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.beans.agent.event.ITransactionDiscoveryManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.StaleEntityHelper;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.sql.DataSource;
import javax.transaction.TransactionSynchronizationRegistry;

import lombok.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class ApplicationComponentManagerBean
        extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity>
        implements IApplicationComponentManager, IApplicationComponentManagerInternal {
    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);

    @EJB
    private IControllerManagerInternal controllerManager;

    @EJB
    private ITransactionDiscoveryManagerInternal transactionDiscoveryManager;

    @Inject
    private AsyncTransactionConfigService asyncTransactionConfigService;

    @EJB
    private IDBMonService dbMonService;

    @EJB
    private IEventReceiver eventReceiver;

    @Inject
    private StaleEntityHelper staleEntityHelper;

    @Inject
    private IConfigCache configCache;

    @Inject
    private RequestContextProvider<RequestContext> requestContext;

    @Inject
    private ControllerMeteringClient meteringClient;

    @EJB
    private IBackendMatchPointConfigManagerInternal bmpcMgr;

    @EJB
    private IHealthMetricDefinitionManagerInternal healthDefsMgr;

    // Container reference to this same bean. Calls made through it pass through the EJB proxy, so
    // transaction attributes and interceptors apply; calls on this would bypass them.
    @EJB
    private IApplicationComponentManagerInternal myself;

    @Inject
    private IMachineInstanceManagerInternal machineMngr;

    @EJB
    private IComponentTypeManager componentTypeMgr;

    @EJB
    private INodeTypeManagerInternal nodeTypeMngr;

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
    private IAgentReregistrationManager reregistrationMgr;

    @EJB
    private IServiceEndpointConfigManagerInternal sepManager;

    @EJB
    private IEventManagerInternal eventManager;

    @Inject
    private ApplicationDao applicationDao;

    @Inject
    private ApplicationComponentDao applicationComponentDao;

    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;

    @Inject
    private AccountDao accountDao;

    @Inject
    private ActivityDao activityDao;

    @Inject
    private WorkflowActionDao workflowActionDao;

    @Inject
    private UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;

    @Inject
    private EUMConfigurationDao eumConfigurationDao;

    @Inject
    private MachineInstanceDao machineInstanceDao;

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
    private Set<IEntityLifeCycleCallBackHandler> callBackHandlers;

    // The @Apm qualifier selects which Predicate binding is injected, so this and the node
    // predicate below are not interchangeable with an unqualified Predicate of the same type.
    @Inject @Apm
    private Predicate<ApplicationComponent> apmAppCompPredicate;

    @Inject @Apm
    private Predicate<ApplicationComponentNode> apmAppCompNodePredicate;

    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

    @Inject
    private EntityLivenessTracker entityLivenessTracker;

    @Inject
    private ControllerFlags.DTO controllerFlags;

    // The qualifier picks the controller's data source binding rather than any other DataSource
    // bound in the injector.
    @Inject @ControllerDataSource
    private DataSource dataSource;

    @Inject
    private NodeDeleteService nodeDeleteService;

    @Inject
    private BackendService backendService;

    @Inject
    private ISimApplicationManagerInternal simApplicationManager;

    // Builds a SkippingExecutor named after this manager. Thread count and skip timeout are passed
    // as suppliers over ControllerFlags.getInstance(), not as fixed numbers, so each time the
    // executor asks it gets the flag values current at that moment rather than those at creation.
    // Measured wait times go to reportSkippingExecutorWaitTime.
    private static SkippingExecutor createApplicationComponentManagerExecutor() {
        return SkippingExecutor.create("ApplicationComponentManager",
                () -> ControllerFlags.getInstance().getApplicationComponentManagerThreads(),
                () -> ControllerFlags.getInstance().getApplicationComponentManagerSkipTimeoutMillis(),
                ApplicationComponentManagerBean::reportSkippingExecutorWaitTime);
    }

    // Callback for the executor's wait time in milliseconds. It is only logged, and only at debug
    // level.
    private static void reportSkippingExecutorWaitTime(long waitTimeMillis) {
        // The guard avoids building the message string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("ApplicationComponentManager's SkippingExecutor wait time was "+waitTimeMillis +" ms.");
        }
    }

    // Test entry point; the container fills the annotated fields instead. Every argument is
    // required except eventReceiver, configCache, accountDao, workflowActionDao and
    // machineInstanceDao, which carry no @NonNull and no explicit check below, so they may be
    // stored as null.
    @VisibleForTesting
    ApplicationComponentManagerBean(@NonNull Provider<EntityManager> entityManagerProvider,
                                           @NonNull RequestContextOptionalProvider requestContextOptionalProvider,
                                           @NonNull OptimisticLockRecoveryHelper optimisticLockRecoveryHelper,
                                           @NonNull TransactionSynchronizationRegistry txnSyncRegistry,
                                           @NonNull IConfigurationManagerInternal configManager,
                                           @NonNull IEventProcessorBus eventProcessor,
                                           @NonNull IPermissionsManagerInternal permissionManager,
                                           @NonNull IIdentityManager identityManager,
                                           @NonNull IMetadataCache metadataCache,
                                           @NonNull SessionContext context,
                                           @NonNull IApplicationManagerInternal applicationManager,
                                           @NonNull DataSource dataSource,
                                           @NonNull IControllerManagerInternal controllerManager,
                                           @NonNull ITransactionDiscoveryManagerInternal transactionDiscoveryManager,
                                           @NonNull AsyncTransactionConfigService asyncTransactionConfigService,
                                           @NonNull IDBMonService dbMonService,
                                           IEventReceiver eventReceiver,
                                           @NonNull StaleEntityHelper staleEntityHelper,
                                           IConfigCache configCache,
                                           @NonNull RequestContextProvider<RequestContext> requestContext,
                                           @NonNull ControllerMeteringClient meteringClient,
                                           @NonNull IBackendMatchPointConfigManagerInternal bmpcMgr,
                                           @NonNull IHealthMetricDefinitionManagerInternal healthDefsMgr,
                                           @NonNull IApplicationComponentManagerInternal myself,
                                           @NonNull IMachineInstanceManagerInternal machineMngr,
                                           @NonNull IComponentTypeManager componentTypeMgr,
                                           @NonNull INodeTypeManagerInternal nodeTypeMngr,
                                           @NonNull IMetricQueryManagerInternal metricMgr,
                                           @NonNull BtService btService,
                                           @NonNull CustomDashboardServiceInternal customDashboardMgr,
                                           @NonNull IPolicyManagerInternal policyMgr,
                                           @NonNull IApplicationDiagnosticDataManagerInternal appDiagnosticDataMgr,
                                           @NonNull IMemoryConfigurationManagerInternal memoryMgr,
                                           @NonNull IEntryMatchPointConfigManagerInternal empcMgr,
                                           @NonNull IAgentManagerInternal agentMgr,
                                           @NonNull IAccountRoleManagerInternal accountRoleMgr,
                                           @NonNull IAgentReregistrationManager reregistrationMgr,
                                           @NonNull IServiceEndpointConfigManagerInternal sepManager,
                                           @NonNull IEventManagerInternal eventManager,
                                           @NonNull ApplicationDao applicationDao,
                                           @NonNull ApplicationComponentDao applicationComponentDao,
                                           @NonNull ApplicationComponentNodeDao applicationComponentNodeDao,
                                           AccountDao accountDao,
                                           @NonNull ActivityDao activityDao,
                                           WorkflowActionDao workflowActionDao,
                                           @NonNull UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao,
                                           @NonNull EUMConfigurationDao eumConfigurationDao,
                                           MachineInstanceDao machineInstanceDao,
                                           @NonNull INodeManager nodeManager,
                                           @NonNull MdsDualWriteJournalManager mdsDualWriteJournalManager,
                                           @NonNull AgentBtConfigService agentBtConfigService,
                                           @NonNull IAnalyticsConfigManagerInternal analyticsConfigMgr,
                                           @NonNull IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigMgr,
                                           @NonNull Set<IEntityLifeCycleCallBackHandler> callBackHandlers,
                                           @NonNull Predicate<ApplicationComponent> apmAppCompPredicate,
                                           @NonNull Predicate<ApplicationComponentNode> apmAppCompNodePredicate,
                                           @NonNull EntityLivenessTracker entityLivenessTRacker,
                                           @NonNull ControllerFlags.DTO controllerFlags,
                                           @NonNull AuditLogService auditLogService,
                                           @NonNull MdsFlags mdsFlags,
                                           @NonNull EntityDefinitionHelper edHelper,
                                           @NonNull NodeDeleteService nodeDeleteService,
                                           @NonNull BackendService backendService,
                                           @NonNull ISimApplicationManagerInternal simApplicationManager) {
        // Java requires the superclass call to come first, so these arguments reach the superclass
        // constructor before the explicit null checks below run. A null among them may therefore
        // fail inside the superclass rather than with the named exception.
        super(entityManagerProvider,
                requestContextOptionalProvider,
                txnSyncRegistry,
                configManager,
                eventProcessor,
                permissionManager,
                identityManager,
                metadataCache,
                context,
                applicationManager,
                auditLogService,
                mdsFlags,
                edHelper
                );

        // Checks run in parameter order. Each throws NullPointerException carrying the parameter
        // name, so a test that omits a dependency fails at construction instead of at first use.
        if (entityManagerProvider == null) {
            throw new NullPointerException("entityManagerProvider");
        }
        if (requestContextOptionalProvider == null) {
            throw new NullPointerException("requestContextOptionalProvider");
        }
        // Not passed to the superclass; checked here and assigned to this class's own field
        // further down.
        if (optimisticLockRecoveryHelper == null) {
            throw new NullPointerException("optimisticLockRecoveryHelper");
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
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (applicationManager == null) {
            throw new NullPointerException("applicationManager");
        }
        // Also not passed to the superclass; this check guards the assignment to this class's
        // dataSource field.
        if (dataSource == null) {
            throw new NullPointerException("dataSource");
        }
        if (controllerManager == null) {
            throw new NullPointerException("controllerManager");
        }
        if (transactionDiscoveryManager == null) {
            throw new NullPointerException("transactionDiscoveryManager");
        }
        if (asyncTransactionConfigService == null) {
            throw new NullPointerException("asyncTransactionConfigService");
        }
        if (dbMonService == null) {
            throw new NullPointerException("dbMonService");
        }
        if (staleEntityHelper == null) {
            throw new NullPointerException("staleEntityHelper");
        }
        if (requestContext == null) {
            throw new NullPointerException("requestContext");
        }
        if (meteringClient == null) {
            throw new NullPointerException("meteringClient");
        }
        if (bmpcMgr == null) {
            throw new NullPointerException("bmpcMgr");
        }
        if (healthDefsMgr == null) {
            throw new NullPointerException("healthDefsMgr");
        }
        if (myself == null) {
            throw new NullPointerException("myself");
        }
        if (machineMngr == null) {
            throw new NullPointerException("machineMngr");
        }
        if (componentTypeMgr == null) {
            throw new NullPointerException("componentTypeMgr");
        }
        if (nodeTypeMngr == null) {
            throw new NullPointerException("nodeTypeMngr");
        }
        if (metricMgr == null) {
            throw new NullPointerException("metricMgr");
        }
        if (btService == null) {
            throw new NullPointerException("btService");
        }
        if (customDashboardMgr == null) {
            throw new NullPointerException("customDashboardMgr");
        }
        if (policyMgr == null) {
            throw new NullPointerException("policyMgr");
        }
        if (appDiagnosticDataMgr == null) {
            throw new NullPointerException("appDiagnosticDataMgr");
        }
        if (memoryMgr == null) {
            throw new NullPointerException("memoryMgr");
        }
        if (empcMgr == null) {
            throw new NullPointerException("empcMgr");
        }
        if (agentMgr == null) {
            throw new NullPointerException("agentMgr");
        }
        if (accountRoleMgr == null) {
            throw new NullPointerException("accountRoleMgr");
        }
        if (reregistrationMgr == null) {
            throw new NullPointerException("reregistrationMgr");
        }
        if (sepManager == null) {
            throw new NullPointerException("sepManager");
        }
        if (eventManager == null) {
            throw new NullPointerException("eventManager");
        }
        if (applicationDao == null) {
            throw new NullPointerException("applicationDao");
        }
        if (applicationComponentDao == null) {
            throw new NullPointerException("applicationComponentDao");
        }
        if (applicationComponentNodeDao == null) {
            throw new NullPointerException("applicationComponentNodeDao");
        }
        if (activityDao == null) {
            throw new NullPointerException("activityDao");
        }
        if (unresolvedBackendCallInfoDao == null) {
            throw new NullPointerException("unresolvedBackendCallInfoDao");
        }
        if (eumConfigurationDao == null) {
            throw new NullPointerException("eumConfigurationDao");
        }
        if (nodeManager == null) {
            throw new NullPointerException("nodeManager");
        }
        if (mdsDualWriteJournalManager == null) {
            throw new NullPointerException("mdsDualWriteJournalManager");
        }
        if (agentBtConfigService == null) {
            throw new NullPointerException("agentBtConfigService");
        }
        if (analyticsConfigMgr == null) {
            throw new NullPointerException("analyticsConfigMgr");
        }
        if (analyticsDynamicServiceConfigMgr == null) {
            throw new NullPointerException("analyticsDynamicServiceConfigMgr");
        }
        if (callBackHandlers == null) {
            throw new NullPointerException("callBackHandlers");
        }
        if (apmAppCompPredicate == null) {
            throw new NullPointerException("apmAppCompPredicate");
        }
        if (apmAppCompNodePredicate == null) {
            throw new NullPointerException("apmAppCompNodePredicate");
        }
        // The parameter spelling differs in case from the field it is assigned to; the message
        // uses the parameter spelling.
        if (entityLivenessTRacker == null) {
            throw new NullPointerException("entityLivenessTRacker");
        }
        if (controllerFlags == null) {
            throw new NullPointerException("controllerFlags");
        }
        // auditLogService, mdsFlags and edHelper are only handed to the superclass; this class
        // keeps no field for them, so the check exists purely to fail early with a clear name.
        if (auditLogService == null) {
            throw new NullPointerException("auditLogService");
        }
        if (mdsFlags == null) {
            throw new NullPointerException("mdsFlags");
        }
        if (edHelper == null) {
            throw new NullPointerException("edHelper");
        }
        if (nodeDeleteService == null) {
            throw new NullPointerException("nodeDeleteService");
        }
        if (backendService == null) {
            throw new NullPointerException("backendService");
        }
        if (simApplicationManager == null) {
            throw new NullPointerException("simApplicationManager");
        }

        // Only fields declared in this class are assigned here; the superclass arguments were
        // already handed over above. Nothing is read during assignment, so the order of these
        // lines does not matter.
        this.controllerManager = controllerManager;
        this.transactionDiscoveryManager = transactionDiscoveryManager;
        this.asyncTransactionConfigService = asyncTransactionConfigService;
        this.dbMonService = dbMonService;
        // eventReceiver, configCache, accountDao, workflowActionDao and machineInstanceDao are
        // assigned without a check and may be null in tests.
        this.eventReceiver = eventReceiver;
        this.staleEntityHelper = staleEntityHelper;
        this.configCache = configCache;
        this.requestContext = requestContext;
        this.meteringClient = meteringClient;
        this.bmpcMgr = bmpcMgr;
        this.healthDefsMgr = healthDefsMgr;
        this.myself = myself;
        this.machineMngr = machineMngr;
        this.componentTypeMgr = componentTypeMgr;
        this.nodeTypeMngr = nodeTypeMngr;
        this.metricMgr = metricMgr;
        this.btService = btService;
        this.customDashboardMgr = customDashboardMgr;
        this.policyMgr = policyMgr;
        this.appDiagnosticDataMgr = appDiagnosticDataMgr;
        this.memoryMgr = memoryMgr;
        this.empcMgr = empcMgr;
        this.agentMgr = agentMgr;
        this.accountRoleMgr = accountRoleMgr;
        this.reregistrationMgr = reregistrationMgr;
        this.sepManager = sepManager;
        this.eventManager = eventManager;
        this.applicationDao = applicationDao;
        this.applicationComponentDao = applicationComponentDao;
        this.applicationComponentNodeDao = applicationComponentNodeDao;
        this.accountDao = accountDao;
        this.activityDao = activityDao;
        this.workflowActionDao = workflowActionDao;
        this.unresolvedBackendCallInfoDao = unresolvedBackendCallInfoDao;
        this.eumConfigurationDao = eumConfigurationDao;
        this.machineInstanceDao = machineInstanceDao;
        this.nodeManager = nodeManager;
        this.mdsDualWriteJournalManager = mdsDualWriteJournalManager;
        this.agentBtConfigService = agentBtConfigService;
        this.analyticsConfigMgr = analyticsConfigMgr;
        this.analyticsDynamicServiceConfigMgr = analyticsDynamicServiceConfigMgr;
        this.callBackHandlers = callBackHandlers;
        this.apmAppCompPredicate = apmAppCompPredicate;
        this.apmAppCompNodePredicate = apmAppCompNodePredicate;
        // The only assignment of this field; the superclass does not receive it.
        this.optimisticLockRecoveryHelper = optimisticLockRecoveryHelper;
        // The only assignment of this field; the superclass does not receive it.
        this.dataSource = dataSource;
        // Stored under the field's spelling, entityLivenessTracker.
        this.entityLivenessTracker = entityLivenessTRacker;
        this.controllerFlags = controllerFlags;
        this.nodeDeleteService = nodeDeleteService;
        this.backendService = backendService;
        this.simApplicationManager = simApplicationManager;
    }

    // Does no reporting of its own; the agent configuration metrics come entirely from the config
    // cache.
    @Override
    public void reportMetrics() {
        configCache.reportAgentConfigurationsMetrics();
    }
}
