package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.lifecycle.IEntityLifeCycleCallBackHandler;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.RequestContext;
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
import com.google.common.base.Predicate;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.beans.agent.event.ITransactionDiscoveryManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.StaleEntityHelper;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

@Stateless
@Local({ IApplicationComponentManager.class,
         IApplicationComponentManagerInternal.class })
@Interceptors({ GuiceInterceptor.class })
public class ApplicationComponentManagerBean extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity>
                implements IApplicationComponentManager, IApplicationComponentManagerInternal {
    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);
    // Public so other code can build and split node names with the same separator; changing it
    // breaks names already built with "--".
    public static final String NODE_NAME_REUSE_DELIMITER = "--";
    private static final int MAX_LOG_MESSAGE_PER_MIN = 10;
    // Rate-limited logger: the cap of 10 applies per window of TimeUnit.MINUTES.toMillis(1), which
    // is 60000 ms.
    private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(
                    "com.appdynamics.APPLICATION_COMPONENT_MANAGER_BEAN", MAX_LOG_MESSAGE_PER_MIN,
                    TimeUnit.MINUTES.toMillis(1), new Marker[] { Markers.APPLICATION_COMPONENT_MANAGER_BEAN });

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

    @Inject
    private IIdentityManager identityManager;

    @EJB
    private IBackendMatchPointConfigManagerInternal bmpcMgr;

    @EJB
    private IHealthMetricDefinitionManagerInternal healthDefsMgr;

    // Reference to this same bean through the container. Calls made through it pass through
    // container interception and transaction handling, which a plain call on "this" skips.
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

    @Inject
    private MetricBrowserService metricBrowser;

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

    @Inject
    @Apm
    private Predicate<ApplicationComponent> apmAppCompPredicate;

    @Inject
    @Apm
    private Predicate<ApplicationComponentNode> apmAppCompNodePredicate;

    @Inject
    private AuditLogService auditLogService;

    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

    @Inject
    private HibernateSessionCacheHelper hibernateSessionCacheHelper;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    @Inject
    private EntityLivenessTracker entityLivenessTracker;

    @Inject
    private ControllerFlags.DTO controllerFlags;

    @Inject
    @ControllerDataSource
    private DataSource dataSource;

    @Inject
    private NodeDeleteService nodeDeleteService;

    @Inject
    private BackendService backendService;

    @Inject
    private AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService;

    @Inject
    private ISimApplicationManagerInternal simApplicationManager;

    @Inject
    private MetricQueryServiceAdapter metricQueryServiceAdapter;

    @Inject
    private MetricQueryDataCache metricQueryDataCache;

    // Static so that every pooled instance shares one lock per key. A per-instance map would give
    // each instance its own lock for the same key, and nothing would be excluded.
    private static final ConcurrentHashMap<String, ReentrantLock> applicationComponentWriteLockMap = new ConcurrentHashMap<String, ReentrantLock>();

    /**
     * System property to allow toggling of creation of jvm heap utilization rules for all new nodes
     */
    private static final String CREATE_JVM_HEAP_UTILIZATION_RULES_FOR_NEW_NODES = "create.jvm.heap.utilization.rules.for.new.nodes";
    // Starts at -1, meaning no value has been assigned yet. Volatile so a value written by one
    // thread is seen by beans on other threads.
    private static volatile int maxTierIdVal = -1;

    // Created once when the class loads and shared by all instances for the life of the class.
    private final static SkippingExecutor APPLICATION_COMPONENT_MANAGER_EXECUTOR = createApplicationComponentManagerExecutor();

    // Same sharing rule as the lock map above, keyed by a Long id instead of a String.
    private static final ConcurrentHashMap<Long, ReentrantLock> historicalNodeMap = new ConcurrentHashMap<Long, ReentrantLock>();

    // Volatile covers only the reference, not the HashSet contents, so readers see a consistent
    // set only when it is replaced whole rather than changed in place.
    private static volatile Set<String> activeContextualLoggingSessions = new HashSet<String>();

    // Public and volatile, so it can be switched at run time after the static block has set its
    // first value, and every thread sees the change.
    public static volatile boolean createJVMHeapUtilRulesForNewNodes;

    // Starts as the immutable empty set, so adding to it throws UnsupportedOperationException.
    // Changes must assign a new set; volatile then makes the new reference visible to every
    // thread.
    private static volatile Set<Long> componentIDsToSkip = Collections.emptySet();

    static {
        // Unset means rules are created. Once the property is set, only "true" in any letter case
        // keeps them on, so a value such as "yes" or "1" turns creation off.
        String createRules = System.getProperty(CREATE_JVM_HEAP_UTILIZATION_RULES_FOR_NEW_NODES);
        // default is true
        createJVMHeapUtilRulesForNewNodes = (createRules == null) || Boolean.parseBoolean(createRules);
    }

}
