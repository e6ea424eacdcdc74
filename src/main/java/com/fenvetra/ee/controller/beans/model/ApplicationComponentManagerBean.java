/*
 * Manages tiers (application components) and their nodes: creating, renaming, moving, deleting and
 * marking them historical, registering nodes for agents, recording agent runtime changes as
 * events, and answering lookups from the metadata cache or the DAOs. Public entry points check
 * permissions first. They then either do the work in the caller's transaction or call back through
 * the container-provided self reference, so that REQUIRES_NEW and REQUIRED take effect per step,
 * often inside an optimistic-lock recovery strategy. Work that must wait for a commit, such as
 * cache eviction, meter corrections and MDS dual-write journal entries, is registered as a
 * transaction listener at the point of change. Static state shared by all bean instances holds
 * per-name and per-tier locks, the active contextual logging keys, the tier ids to skip and the
 * cached maximum tier id.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.entity.api.HibernateSessionFactoryWrapper;
import com.appdynamics.entity.impl.HibernateSessionFactoryWrapperImpl;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.lifecycle.IEntityLifeCycleCallBackHandler;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricReceiverBean;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.appdynamics.metricbrowser.event.ApplicationComponentMetricTreeEvent;
import com.appdynamics.metricbrowser.event.MachineInstanceMetricTreeEvent;
import com.appdynamics.modules.apm.registration.agent.model.AgentRegistrationInfo;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.ITransactionListener;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.IApplicationService;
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
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.page.ApplicationComponentNodeIdPair;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.appdynamics.topology.api.NodeDeleteService;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingSession;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeMetaInfo;
import com.fenvetra.ee.controller.api.dto.NodeResourceData;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnregisteredComponentNode;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;
import com.fenvetra.ee.controller.api.util.ProductTypeMapper;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.ControllerTimerTaskBean;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.beans.agent.event.ITransactionDiscoveryManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsNameUtils;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.dbmon.DBMonNamingHelper;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEvent;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.StaleEntityHelper;
import com.fenvetra.ee.controller.beans.manage.entitycache.ACNLifecycleEvent;
import com.fenvetra.ee.controller.beans.manage.entitycache.MachineLifecycleEvent;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AGlobalHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentConfigurationEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentIDGenEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;
import com.fenvetra.ee.controller.entity.ContextualLoggingSessionEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.NameValuePairComponentUtil;
import com.fenvetra.ee.controller.entity.NodeTypeEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.rest.controller.request.NodeProperties;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;
import com.fenvetra.ee.util.JavaLogging.JavaLogger;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.collections.CollectionHelper;
import com.fenvetra.ee.util.version.AgentVersion;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;
import javax.sql.DataSource;
import javax.transaction.TransactionSynchronizationRegistry;
import lombok.NonNull;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.hibernate.Session;
import org.hibernate.impl.SessionFactoryImpl;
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
    // Separator between a node-name prefix and its sequence number when node names are reused, so
    // prefix web and number 3 give web--3. The reuse code below spells the same separator as a
    // literal, so both must change together.
    public static final String NODE_NAME_REUSE_DELIMITER = "--";
    // Cap on how many messages the throttled logger below lets through in each one-minute window.
    private static final int MAX_LOG_MESSAGE_PER_MIN = 10;
    // Throttled logger for warnings that can repeat per node or per event batch, such as skipped
    // event saves and nodes missing from the metadata cache. It is built once for the class with
    // the cap above and a one-minute window.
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

	// Reference to this bean through the container rather than through this. Calls such as
	// createApplicationComponent, updateNodeHistoricalState or
	// markApplicationComponentNodeHistoricalInternal therefore pass through the EJB proxy and get
	// their own transaction attributes. A plain this call would run in whatever transaction is
	// current and ignore REQUIRES_NEW.
	@EJB
	private IApplicationComponentManagerInternal myself;

    /**
     * Machine Instance Manager.
     */
    @Inject
    private IMachineInstanceManagerInternal machineMngr;

    @EJB
    private IComponentTypeManager componentTypeMgr;

    /**
     * Node Type Manager.
     */
    @EJB
    private INodeTypeManagerInternal nodeTypeMngr;

    @EJB
    private IMetricQueryManagerInternal metricMgr;

    @Inject
    private BtService btService;

    @Inject
    private CustomDashboardServiceInternal customDashboardMgr;

    /**
     * Policy manager.
     */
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

    /**
     * Node dao.
     */
    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;

    /**
     * Account dao.
     */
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

    /**
     * Node manager.
     */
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

    // Lifecycle handlers notified after a node is created and before tiers are cascade-deleted. An
    // exception from any handler propagates and stops the remaining ones.
    @Inject
    private Set<IEntityLifeCycleCallBackHandler> callBackHandlers;

    // Decides which tiers count as visible for isApplicationComponentVisible; the node predicate
    // below plays the same part for nodes.
    @Inject @Apm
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

    @Inject @ControllerDataSource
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

    // Locks keyed by applicationId|tierName that serialize createApplicationComponentDupsOk for
    // one tier name across all bean instances. The entry is removed once the creating call
    // finishes, so the map holds only creations in progress.
    private static final ConcurrentHashMap<String, ReentrantLock> applicationComponentWriteLockMap =
            new ConcurrentHashMap<String, ReentrantLock>();

    /**
     * System property to allow toggling of creation of jvm heap utilization rules for all new nodes
     */
    private static final String CREATE_JVM_HEAP_UTILIZATION_RULES_FOR_NEW_NODES = "create.jvm.heap.utilization.rules.for.new.nodes";
    // Largest tier id the metric data tables can hold, read once from the database schema. The
    // value -1 means it has not been read yet.
    private static volatile int maxTierIdVal = -1;

    // Shared executor that saves agent configuration change events off the request thread. Its
    // thread count and skip timeout come from ControllerFlags through suppliers.
    private final static SkippingExecutor APPLICATION_COMPONENT_MANAGER_EXECUTOR = createApplicationComponentManagerExecutor();

    // Per-tier locks keyed by tier id. They serialize node-name reuse and historical node reuse
    // within one tier, so two agents cannot pick the same sequence number or revive the same
    // historical node.
    private static final ConcurrentHashMap<Long, ReentrantLock> historicalNodeMap = new ConcurrentHashMap<Long, ReentrantLock>();

    // Keys of the form nodeId:TYPE for contextual logging sessions that were active at the last
    // refresh. refreshContextualLogging replaces the whole set, so readers see either the old
    // snapshot or the new one, never a half-built set.
    private static volatile Set<String> activeContextualLoggingSessions = new HashSet<String>();

    // Whether JVM heap utilization rules are created for new nodes; taken from a system property
    // when the class loads.
    public static volatile boolean createJVMHeapUtilRulesForNewNodes;

    // Sequence values that getNextAvailableTierID must not hand out because they are already in
    // use as EUM fake tier ids or as existing tier ids. init fills it and swaps it in as one
    // unmodifiable set.
    private static volatile Set<Long> componentIDsToSkip = Collections.emptySet();

    static {
        // An absent property yields true. Any value that is present goes through
        // Boolean.parseBoolean, so only true, in any letter case, keeps the rules on; values such
        // as yes or 1 turn them off.
        String createRules = System.getProperty(CREATE_JVM_HEAP_UTILIZATION_RULES_FOR_NEW_NODES);
        // default is true
        createJVMHeapUtilRulesForNewNodes = (createRules == null) || Boolean.parseBoolean(createRules);
    }

    // No-argument constructor for the container, which fills the @EJB and @Inject fields after
    // construction.
    public ApplicationComponentManagerBean() {
    }

    // Constructor marked for testing that wires every collaborator directly: the base-class
    // services go to super and the rest go to fields. Fields that are not parameters here, such as
    // the Hibernate cache helper and the metric query data cache, stay null with this constructor.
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
                                           @NonNull ISimApplicationManagerInternal simApplicationManager,
                                           @NonNull IApplicationService applicationService) {
        // super runs before the null checks below, so a null argument meant for the base class
        // reaches the base constructor first.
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
                edHelper,
                applicationService
                );

        // Each required collaborator is checked by name, so a missing one fails with a
        // NullPointerException that names it. eventReceiver, configCache, accountDao,
        // workflowActionDao and machineInstanceDao are not checked and may be null.
        if (entityManagerProvider == null) {
            throw new NullPointerException("entityManagerProvider");
        }
        if (requestContextOptionalProvider == null) {
            throw new NullPointerException("requestContextOptionalProvider");
        }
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
        if (entityLivenessTRacker == null) {
            throw new NullPointerException("entityLivenessTRacker");
        }
        if (controllerFlags == null) {
            throw new NullPointerException("controllerFlags");
        }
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

        this.controllerManager = controllerManager;
        this.transactionDiscoveryManager = transactionDiscoveryManager;
        this.asyncTransactionConfigService = asyncTransactionConfigService;
        this.dbMonService = dbMonService;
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
        this.optimisticLockRecoveryHelper = optimisticLockRecoveryHelper;
        this.dataSource = dataSource;
        // The parameter spelled entityLivenessTRacker lands in the entityLivenessTracker field.
        this.entityLivenessTracker = entityLivenessTRacker;
        this.controllerFlags = controllerFlags;
        this.nodeDeleteService = nodeDeleteService;
        this.backendService = backendService;
        this.simApplicationManager = simApplicationManager;
    }

    // Passes the thread count and skip timeout as suppliers over ControllerFlags rather than as
    // fixed numbers, so the executor can read the flag values when it needs them instead of the
    // values at class load. The last argument receives each measured wait time.
    private static SkippingExecutor createApplicationComponentManagerExecutor() {
        return SkippingExecutor.create("ApplicationComponentManager",
                () -> ControllerFlags.getInstance().getApplicationComponentManagerThreads(),
                () -> ControllerFlags.getInstance().getApplicationComponentManagerSkipTimeoutMillis(),
                ApplicationComponentManagerBean::reportSkippingExecutorWaitTime);
    }

    // Wait-time callback for the executor above. It only logs, and only with debug enabled, so the
    // message string is not built otherwise.
    private static void reportSkippingExecutorWaitTime(long waitTimeMillis) {
        if (log.isDebugEnabled()) {
            log.debug("ApplicationComponentManager's SkippingExecutor wait time was "+waitTimeMillis +" ms.");
        }
    }

    @Override
    public void reportMetrics() {
        // Delegates to the config cache, which reports metrics about the cached agent
        // configurations.
        configCache.reportAgentConfigurationsMetrics();
    }

    // Runs with no transaction and evicts every ApplicationComponentEntity from Hibernate's
    // second-level cache, so later reads go to the database. The session factory is cast to
    // Hibernate's SessionFactoryImpl, so this needs that implementation behind the entity manager.
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void clearSecondLevelCacheForAppComponents() {
        Session session = AEntity.getHibernateSession(getEntityManager());
        HibernateSessionFactoryWrapper wrapper = new HibernateSessionFactoryWrapperImpl((SessionFactoryImpl) session.getSessionFactory());
        hibernateSessionCacheHelper.invalidate2ndLevelCaches(ApplicationComponentEntity.class, wrapper);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponent createApplicationComponent(ApplicationComponent obj)
            throws ServerException {
        // Creates a tier with no permission check; createApplicationComponentWithPermissionCheck
        // below is the checked variant.
        return createApplicationComponentInternal(obj, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponent createApplicationComponentWithPermissionCheck(ApplicationComponent obj)
            throws ServerException {
        // Same creation path with the permission check on. It accepts EDIT on the application or
        // CREATE_APPLICATIONS on the account.
        return createApplicationComponentInternal(obj, true);
    }

    // Builds the two TOTAL meters a tier counts against: one keyed by the owning account's key and
    // one keyed to a fixed Controller-level id. Creation checks limits and adds one to both;
    // deletion subtracts one from both after commit. Both paths must therefore use this same set.
    private Set<MeterReference> getApplicationComponentMeterReferences(ApplicationComponentEntity componentEntity) {
        AccountEntity accountEntity = componentEntity.getApplication().getAccount();

        String mdsAccountId = accountEntity.getKey();
        Set<MeterReference> meterReferences = new HashSet<>();
        meterReferences.add(new MeterReference(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString(), AuthMetadata.Account_ENTITY_TYPE_ID.getIdString(), mdsAccountId, MeterType.TOTAL));
        meterReferences.add(new MeterReference(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString(), "Controller", "00000000-0000-0000-0000-0000000000CC", MeterType.TOTAL));
        return meterReferences;
    }

    // Creates the tier entity, checks permission, then rebuilds obj as a minimal DTO for the
    // onCreate listeners. Meter limits are checked before counting. The count is added at once and
    // subtracted again if the transaction rolls back, so an account at 5 tiers reads 6 during the
    // transaction and 5 after a rollback. A commit evicts the application's cached tier ids and
    // queues an MDS create journal entry. The returned DTO is the one taken from the entity right
    // after creation, not the rebuilt obj.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponent createApplicationComponentInternal(ApplicationComponent obj, boolean checkPermission)
            throws ServerException {
        ApplicationComponentEntity componentEntity = _createEntity(obj);
        ApplicationComponent dto = componentEntity.toDTO();
        final long applicationId = obj.getApplicationId();
        // Either permission is enough: EDIT on the owning application, or CREATE_APPLICATIONS on
        // the account. The check runs after _createEntity, so a refused caller reaches this point
        // with the entity already created in the current transaction.
        if (checkPermission && !checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.EDIT, false)
                && !checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CREATE_APPLICATIONS, false)) {
            throw new PermissionException("Current user does not have permission to add tiers to this application.");
        }

        // From here on, obj is a fresh DTO carrying only id, name, component type and application
        // id; the caller's DTO is no longer used.
        obj = new ApplicationComponent();
        obj.setId(componentEntity.getId());
        obj.setName(componentEntity.getName());
        obj.setComponentType(componentEntity.getComponentType().toDTO());
        obj.setApplicationId(applicationId);

        Set<MeterReference> meterReferences = getApplicationComponentMeterReferences(componentEntity);
        // Runs before the counts are added and before any onCreate listener sees the tier.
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

        // Counted now rather than after commit; the listener below reverses this on rollback.
        meteringClient.addCounts(meterReferences, 1);

        // On commit, the application's cached tier ids are dropped so the next read reloads them
        // with the new tier. On rollback, the meter count added above is taken back.
        registerTransactionListener(new ITransactionListener() {
            @Override
            public void beforeCompletion() {
            }

            @Override
            public void afterCompletion(boolean success) {
                if(success) {
                    metadataCache.removeTierIdsForApp(applicationId);
                } else {
                    meteringClient.addCounts(meterReferences, -1);
                }
            }
        });

        // Queues the MDS create entry for after commit, using the DTO and account key read at this
        // point.
        registerCreateMdsTierEntityTransactionListener(componentEntity);

        return dto;
    }

    // Follows up a tier created in a batch elsewhere. It notifies the event manager, evicts the
    // application's cached tier ids after commit, announces the tier to the metric tree and writes
    // an MDS create journal entry. Unlike createApplicationComponentInternal, it touches no meters
    // and no health or memory listeners, and it adds the journal entry at once instead of after
    // commit.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void postApplicationComponentBatchCreate(ApplicationComponentEntity componentEntity) throws com.fenvetra.ee.controller.api.exceptions.ServerException
    {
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
        MdsDualWriteJournal journal = new MdsDualWriteJournal(obj.getVersion(), mdsAccountId,
                EntityType.APPLICATION_COMPONENT, obj.getId(), JournalOperationType.CREATE, obj);
        mdsDualWriteJournalManager.addJournal(journal);
    }

    // Node creation lives in the node manager. SUPPORTS lets it join the caller's transaction when
    // there is one.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode createApplicationComponentNode(ApplicationComponentNode appComponentNode) throws ServerException
    {
        return nodeManager.createApplicationComponentNode(appComponentNode);
    }

    // Checks DELETE permission on the tier's application and deletes the tier. It then flushes, so
    // the deletes reach the database now, and clears the persistence context, so nothing later in
    // this transaction reads stale tier or node entities. The clear also detaches any entity the
    // caller still holds.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponent(long componentId) throws ServerException
    {
        // check permission
        checkTierDeletePermission(componentId);
        deleteApplicationComponentInternal(componentId);
        getEntityManager().flush();
        getEntityManager().clear();
    }

    // Deletes one tier without a permission check. A missing tier, or a tier with no application,
    // returns silently. Only after a successful commit is the tier dropped from the metadata
    // cache, its metric and health-rule data caches cleared, its meters reduced by one and its
    // liveness entry removed. A rollback leaves all of these as they were.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponentInternal(long componentId) throws ServerException
    {
        // Grab the account and application for the meter reference.
        ApplicationComponentEntity entity = getApplicationComponentEntityInternal(componentId, false);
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

        // Meter references are read here, before _delete, while the tier and its account can still
        // be read.
        Set<MeterReference> meterReferences = getApplicationComponentMeterReferences(entity);
        // Registered before _delete, so the DTO and account key it captures come from the live
        // entity.
        registerDeleteMdsTierEntityTransactionListener(entity);

        // Do cascading delete
        _delete(componentId);

        // Copied into final locals for the listener, which runs after the transaction has ended.
        final long appid = app.getId();
        final long tierId = entity.getId();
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
                // Metric data for the tier is removed from the query cache asynchronously, so it
                // may still be visible briefly after commit.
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

    // Deletes tiers one by one in a single transaction through deleteApplicationComponent, so each
    // tier gets its own permission check, flush and clear. The first exception stops the loop and
    // leaves the remaining ids untouched.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponents(long[] componentIds) throws ServerException
    {
        for (long componentId : componentIds) {
            deleteApplicationComponent(componentId);
        }
    }

    // Runs the delete guards, then starts the cascade. Tiers of built-in applications can only be
    // removed by the system account. A tier referenced by workflow activities, or by the runtime
    // parameters of workflow actions, is refused with IllegalOperationException.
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

        // Read here because cascadeDeleteApplicationComponents removes the nodes; after the
        // cascade this list would no longer reflect them, and the DELETE event needs the ids.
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
        // Cascades with a single-id set. The same cascade also serves whole applications through
        // onBeforeDelete.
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
        if (appCompIds.isEmpty()) {
            // ignore empty list
            return;
        }

        // Lifecycle handlers see the tiers first. Then each dependent manager drops what refers to
        // them, in this fixed order: agents, backend match points, health rules, business
        // transactions, entry match points, dashboards, policies, match point and BT agent
        // configs, and diagnostics. Nodes come next, then metrics, memory, roles, service
        // endpoints, discovery, backends, async config, EUM references and analytics. Place a new
        // listener where the data it reads still exists.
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
        // Includes historical nodes, which ordinary node queries leave out, so no node is left
        // pointing at a deleted tier.
        Set<Long> nodeIds = applicationComponentNodeDao.getNodesIncludingHistoricalForComponents(appCompIds);
        nodeDeleteService.cascadeDeleteNodes(nodeIds);
        metricMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        memoryMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        accountRoleMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        sepManager.onBeforeDelete(ApplicationComponent.class, appCompIds);
        transactionDiscoveryManager.onBeforeDelete(ApplicationComponent.class, appCompIds);
        List<Long> backendIds = unresolvedBackendCallInfoDao.findByComponents(appCompIds);
        backendService.deleteBackends(backendIds);
        // Application ids are read before the backends and tiers are gone. After commit, each of
        // these applications has its resolve-backend timestamp set to now.
        List<Long> applicationIds = applicationDao.findByComponentIDs(appCompIds);
        registerSetResolveBackendModifiedTimestampTransactionListenter(applicationIds);
        asyncTransactionConfigService.onBeforeDelete(ApplicationComponent.class, appCompIds);
        // drop all references from eum configurations
        eumConfigurationDao.deleteEUMConfigReferences(appCompIds);
        analyticsConfigMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
        analyticsDynamicServiceConfigMgr.onBeforeDelete(ApplicationComponent.class, appCompIds);
    }

    // Looks names up in the metadata cache only. Ids the cache does not know are skipped, so the
    // result can be shorter than the input and positions do not line up: for ids 4, 7 and 9 with 7
    // unknown, the result holds two names.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getApplicationComponentNodeNamesByIds(long... nodeIds) {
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

        // Runs with no transaction, so each node is marked in a transaction of its own through
        // myself and a failure rolls back only that node. The count includes every call that did
        // not throw, even one that found the node missing or already historical.
        Set<Long> allNodesBeforeRetentionPeriod = applicationComponentNodeDao.findRegisteredNonHistoricalNodesStartedBeforeTime(
                ClockUtils.getCurrentTime() - ControllerTimerTaskBean.LICENSE_CHECKER_PERIOD);

        // Caps the run at configManager.getMaxNodesToSoftDelete. For example, 1,200 candidates
        // with a cap of 500 mark at most 500 now and leave the rest for later runs.
        Set<Long> historicalNodes = CollectionHelper.getElementsOfMaxSize(
                allNodesBeforeRetentionPeriod, configManager.getMaxNodesToSoftDelete());

        log.info("Marking nodes " + historicalNodes + " historical");

        if (historicalNodes.isEmpty()) {
            return 0;
        }

        int totalNodesMarkedHistorical = 0;

        // The call goes through myself, so each node gets its own REQUIRED transaction; a
        // ServerException rolls back only that node.
        for (Long nodeId : historicalNodes) {
            try {
                myself.markApplicationComponentNodeHistoricalInternal(nodeId.longValue(), false);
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
        // Runs in a new transaction of its own, so the node is committed as historical even if the
        // caller's transaction later rolls back. A node unknown to the metadata cache resolves to
        // application id 0, and the permission check is then made against that id.
        long appId = getAppId(nodeId);
        final EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, appId);

        if (!UserLoginContext.isAgentUser() && !UserLoginContext.isSystemRole()
                && !checkPermission(entityDefinition, PermissionAction.CONFIG_NODE, false)) {
            throw new PermissionException(
                    "Current user does not have access to method markApplicationComponentNodeHistorical");
        }

        return markApplicationComponentNodeHistoricalInternal(nodeId, verifySameAccount);
    }

    // Same permission rule as markApplicationComponentNodeHistorical, but it joins the caller's
    // transaction, so the change commits or rolls back with the caller's work.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean markApplicationComponentNodeHistoricalTxnRequired(long nodeId,
                                                                     boolean verifySameAccount) throws ServerException
    {
        // S:PERM
        long appId = getAppId(nodeId);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, appId);

        if ((!UserLoginContext.isAgentUser() && !UserLoginContext.isSystemRole()) &&
                !(checkPermission(entityDefinition, PermissionAction.CONFIG_NODE, false)))
        {
            throw new PermissionException("Current user does not have access to method " +
                    "markApplicationComponentNodeHistoricalTxnRequired");
        }

        return markNodeHistoricalInternal(nodeId, verifySameAccount);
    }

    // Package-private step without a permission check that goes straight to markNodeHistorical. It
    // is called directly from the method above, so its own transaction attribute does not apply.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    boolean markNodeHistoricalInternal(long nodeId,
                                       boolean verifySameAccount) throws ServerException
    {
        return markNodeHistorical(nodeId, verifySameAccount);
    }

    // Unchecked entry point used by markNodesHistorical through myself. Each call there gets its
    // own REQUIRED transaction because the caller runs with none.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean markApplicationComponentNodeHistoricalInternal(long nodeId,
                                                                 boolean verifySameAccount) throws ServerException
    {
        return markNodeHistorical(nodeId, verifySameAccount);
    }

    // Flips one node to historical and propagates the change. It returns false without changes
    // when the node is missing or already historical. It throws InternalServerException when an
    // account check is asked for and the node belongs to another account. It queues node lifecycle
    // and metric tree events, removes affected policies and queues an MDS update for after commit.
    private boolean markNodeHistorical(long nodeId,
                                       boolean verifySameAccount) throws ServerException
    {
        ApplicationComponentNodeEntity node = applicationComponentNodeDao.findById(nodeId);
        if (node == null) {
            return false;
        }

        if (verifySameAccount && !node.isAssignedToAccount(_getCurrentAccountId()))
        {
            throw new InternalServerException("Invalid node[" + node.getId() + "]");
        }
        if (node.isHistorical())
        {
            // Already marked historical
            return false;
        }
        node.setHistorical(true);

        Optional<MachineInstanceEntity> machineEntityOptional = getMachine(node);
        // Checked after this node's flag is set. When the machine's node collection holds this
        // same managed entity, the node already counts as historical, so a machine whose only node
        // this is becomes historical here and two machine events are queued.
        if (machineEntityOptional.isPresent() && machineEntityOptional.get().isAllNodesHistorical())
        {
            MachineInstanceEntity machine = machineEntityOptional.get();
            machine.setHistorical(true);
            eventProcessor.enqueueEvent(new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                    machine.getAccountId(),
                    machine.getId()));
            eventProcessor.enqueueEvent(new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE,
                    machine.getAccountId(),
                    machine.getId()));
        }

        eventProcessor.enqueueEvent(ACNLifecycleEvent.createForUpdate(node.getAccountId(), node.getId()));

        enqueueNodeHistoricalStateUpdateEvent(node);

        // Policies that target this node are pruned; updateNodeHistoricalState re-enables them
        // when a node comes back.
        policyMgr.removeAffectedPolicies(EntityType.APPLICATION_COMPONENT_NODE, node.getId(), true, false);

        optimisticLockRecoveryHelper.beforeReturn();

        registerUpdateMdsNodeEntityTransactionListener(node);

        return true;
    }

    // Prefers the machine linked on the node entity and falls back to the sim application
    // manager's lookup by node id. A null node gives absent.
    @VisibleForTesting
    Optional<MachineInstanceEntity> getMachine(ApplicationComponentNodeEntity node) {
        if (node == null) {
            return Optional.absent();
        }
        if (node.getMachine() != null) {
            return Optional.of(node.getMachine());
        }
        return simApplicationManager.getMachineInstanceByNodeId(node.getId());
    }

    // Duplicates collapse in the set, and a null array does nothing. Each batch of at most
    // getNodeDeleteBatchSize ids is deleted through myself in its own transaction, so earlier
    // batches stay deleted if a later one fails. For example, 250 ids with a batch size of 100 run
    // as 100, 100 and 50.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void deleteApplicationComponentNodes(long[] appComponentNodeIds) throws ServerException
    { // Intentionally uses TransactionAttributeType.NEVER.  the real work in is in deleteApplicationComponentNodeBatch
        if (appComponentNodeIds == null) {
            return;
        }

        Set<Long> nodeIds = new HashSet<Long>(Arrays.asList(ArrayUtils.toObject(appComponentNodeIds)));
        int batchSize = controllerFlags.getNodeDeleteBatchSize();
        Set<Long> appComponentNodeBatchIds;
        while (true)
        {
            // The loop ends only because each call takes its batch out of nodeIds. If the helper
            // left the set intact, the same batch would be returned every time.
            appComponentNodeBatchIds = CollectionHelper.getElementsOfMaxSize(nodeIds, batchSize);
            if (appComponentNodeBatchIds.isEmpty()) {
                break;
            }
            myself.deleteApplicationComponentNodeBatch(appComponentNodeBatchIds);
        }
    }

    // Checks DELETE permission for every node, verifies ownership and queues metric tree DELETE
    // events, then cascades the delete. The checks run first so a refused node stops the batch
    // before anything is removed.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponentNodeBatch(Set<Long> appComponentNodeIds) throws ServerException
    {
        checkNodeDeletePermission(appComponentNodeIds);
        verifyApplicationComponentNodesAndDeleteFromMetricBrowser(appComponentNodeIds);
        nodeDeleteService.cascadeDeleteNodes(appComponentNodeIds);
    }

    //Delete a node from metric browser.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteApplicationComponentNode(long appComponentNodeId) throws ServerException
    {
        // Single-node form of the batch delete, running in the caller's transaction.
        deleteApplicationComponentNodeBatch(Collections.singleton(appComponentNodeId));
    }

    // Ids no longer in the database are skipped. A node with a tier is checked against the current
    // account through that tier and gets a metric tree DELETE event. A node without a tier is
    // checked through its machine, which must then be set. A node of another account raises
    // ObjectNotFoundException, so it is reported as absent rather than forbidden.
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

            // Reached only for nodes without a tier, which are owned through their machine.
            if (!appComponentNode.getMachine().isAssignedToAccount(_getCurrentAccountId()))
            {
                handleNodeNotFound(appComponentNodeId);
            }

            log.info("ID000233 Deleting Node {} for Machine {}", appComponentNodeId, appComponentNode.getMachine().getId());
        }
    }

    // Shared by the ownership checks above, so a node of another account reads the same as a
    // missing one.
    private static void handleNodeNotFound(long nodeId) throws ObjectNotFoundException
    {
        throw new ObjectNotFoundException("Application component node by id:" + nodeId + " is not present");
    }

    /**
     * Check if the current user has permissions to delete the nodes requested to be deleted.
     */
    private void checkNodeDeletePermission (Set<Long> nodeIds) throws ServerException
    {
        // Requires DELETE on each node's application, reading each node with a primary-key find.
        // Nodes already gone are skipped. The first refusal throws a PermissionException naming
        // the current identity, the node name and its id.
        for (Long nodeId : nodeIds)
        {
            ApplicationComponentNodeEntity node = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);
            if (node == null)
            {
                continue;
            }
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

    // Requires DELETE on the tier's application. When the tier or its application is missing, no
    // check is made, and deleteApplicationComponentInternal then returns quietly.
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

    // Returns the result of the check called with false, so callers can build their own
    // PermissionException message.
    private boolean checkAppDeletePermission (long applicationId) throws ServerException
    {
        return checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.DELETE, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllApplicationComponentNames(long applicationId)
        throws ServerException
    {
        // Tier names for the application, read through the base class.
        return  _getAllNamesForApplication(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent[] getAllLiveApplicationComponents(long applicationId, TimeRangeSpecifier timeRangeSpecifier)
        throws ServerException
    {
        // Liveness filtering runs first. Then each surviving tier's node count is overwritten with
        // the number of its nodes alive in the range, so the count reflects live nodes, not all
        // nodes.
        ApplicationComponent[] applicationComponents = _getAllForApplication(applicationId, false);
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
        // Restricted to tiers of the given application; ids that belong elsewhere or do not exist
        // are simply absent from the list.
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
        // Built from the metadata cache, not the database: the account's application ids, then
        // each application's tier ids, merged into one set.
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
        // Same walk as above, but it collects node ids through getAllApplicationComponentNodeIds,
        // so historical nodes are left out.
        Set<Long> ids = new HashSet<Long>();
        Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);
        for (Long appId : appIds){
            ids.addAll(getAllApplicationComponentNodeIds(appId.longValue()));
        }
        return ids;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, Set<Long>> getAccountIdVsComponentIds(Set<Long> componentIds) {
        // Groups the given tier ids by owning account in one DAO call.
        return accountDao.getAccountIdVsComponentIds(componentIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllApplicationComponentNodeIds(long applicationId){
        // Reads node ids, then node records, from the metadata cache. An application with no
        // cached nodes returns an empty set without the second lookup.
        Set<Long> nodeIds = new HashSet<>();

        Set<Long> nodeIdsForApp = metadataCache.getNodeIdsByAppId(applicationId);
        if(!nodeIdsForApp.isEmpty()){
            Map<Long, NodeProto.Node> nodesForApp = metadataCache.getNodesByIds(nodeIdsForApp);

            // Filter historical nodes but keep inactive ones.
            for(Map.Entry<Long,NodeProto.Node> nodeEntry : nodesForApp.entrySet()){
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
        // Tests membership against the application's cached node ids. Ids in other applications or
        // unknown to the cache are dropped, and repeated ids collapse: input 3, 3, 8 with 8
        // unknown returns {3}.
        Set<Long> existingNodeIds = new HashSet<Long>();

        Set<Long> allNodeIdsForApp = metadataCache.getNodeIdsByAppId(applicationId);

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
        // Straight DAO read across all the given applications.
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

        // Uses the for-update lookup. A missing node, or one from another account, throws
        // ObjectNotFoundException, and the node gets an audit session even though only one field
        // is read.
        ApplicationComponentNodeEntity applicationComponentNodeEntity = getComponentNodeForUpdate(nodeId);
        return applicationComponentNodeEntity.getLastKnownTierAppConfig();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getApplicationComponentIdByName(long applicationId, String appComponentName)
    {
        // Returns -1 both when the application is missing and when it has no tier of that name, so
        // callers cannot tell the two cases apart.
        ApplicationEntity applicationEntity = applicationDao.findById(applicationId);
        if (applicationEntity == null)
        {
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

        // Needs VIEW on the node. The DAO result is returned as is; callers below compare it with
        // -1.
        return applicationDao.getApplicationIdByNodeId(nodeId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getApplicationComponentNodeSummariesByMachineId(long machineId) throws ServerException {
        //S:PERM
        MachineInstanceEntity machine = getMachine(machineId);
        // getMachine throws ObjectNotFoundException for a missing machine or one of another
        // account, so only owned machines reach this line.
        Collection<ApplicationComponentNodeEntity> appComponentNodes = machine.getApplicationComponentNodes(true);
        return AEntity.toSummaryDTOs(appComponentNodes, ApplicationComponentNode.class);
    }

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
        // Negative ids are not stored tiers. They go to the transaction discovery manager and come
        // back without node counts.
        if (componentId < 0)
        {
            return transactionDiscoveryManager.getApplicationComponentById(componentId);
        }
        // Null when the base lookup finds nothing. Otherwise the node count is filled in with one
        // batched query.
        ApplicationComponent applicationComponent = _getById(componentId);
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
        // Null when the node is missing or belongs to another account. The tier DTO is taken
        // through the node and then gets its node count.
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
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
        // Base-class lookup; throwException chooses between an exception and null for a missing
        // tier.
        return getConfigEntity(id, throwException);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent getApplicationComponentSummaryInternal(long id) {
        // Looks the tier up by primary key with no account filter, then fills in the node count.
        ApplicationComponentEntity component =
                getEntityManager().find(ApplicationComponentEntity.class, id);
        if (component == null) {
            return null;
        }
        ApplicationComponent applicationComponent = component.toSummaryDTO();
        decorateApplicationComponentDtoWithNodeCount(Collections.singletonList(applicationComponent));
        return applicationComponent;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getMonitoredNodeIdsForComponent(long componentId) {
        // Monitored node ids of one tier. They are used for delete events and to decide whether a
        // tier's type may change.
        return applicationComponentNodeDao.getMonitoredNodeIdsForComponent(componentId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodes() throws ServerException {
        long accountId = _getCurrentAccountId();
        return getAllMonitoredApplicationComponentNodesInternal(accountId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeIdPair> getAllMonitoredApplicationComponentNodeIdsWithExtraField(
            @NonNull DomainColumn sortColumn, @NonNull SortDirection direction,
            @NonNull List<DomainColumn> filterColumns, @NonNull String filterQuery) throws ServerException {
        // Rejects a null sort column, direction, filter column list or query with a
        // NullPointerException that names the parameter, before the account is read.
        if (sortColumn == null) throw new NullPointerException("sortColumn");
        if (direction == null) throw new NullPointerException("direction");
        if (filterColumns == null) throw new NullPointerException("filterColumns");
        if (filterQuery == null) throw new NullPointerException("filterQuery");

        long accountId = _getCurrentAccountId();
        return getAllMonitoredApplicationComponentNodeIdsWithExtraFieldInternal(accountId, sortColumn, direction,
                filterColumns, filterQuery);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesById(List<Long> ids) throws ServerException {
        long accountId = _getCurrentAccountId();
        return getAllMonitoredApplicationComponentNodesByIdInternal(accountId, ids);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode getApplicationComponentNodeById(long appComponentNodeId) throws ServerException {
        // Null for a missing node or a node of another account; otherwise the full DTO, including
        // meta info.
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        return node == null ? null : node.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode getApplicationComponentNodeByIdForExternalUser(long appComponentNodeId,
                                                                                   boolean nodeMetaInfoNeeded) throws ServerException {
        //we need to do permission check explicitly to enforce only view access for external/api use

        //get Application for the node
        ApplicationProto.Application application = metadataCache.getApplicationForNode(appComponentNodeId);
        // Needs VIEW on the node's application as resolved by the metadata cache, checked before
        // the node is read. nodeMetaInfoNeeded chooses the full DTO over the summary.
        checkPermission(new EntityDefinition(EntityType.APPLICATION, application.getId()), PermissionAction.VIEW, true);
        //get node ApplicationComponentNode
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        ApplicationComponentNode applicationComponentNode = null;
        if (node != null) {
            if (nodeMetaInfoNeeded) {
                applicationComponentNode = node.toDTO();
            } else {
                applicationComponentNode = node.toSummaryDTO();
            }
        }
        return applicationComponentNode;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getApplicationComponentNodeNameById(long appComponentNodeId) throws ServerException {
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        return node == null ? null : node.getName();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Long getApplicationComponentIdByNodeId(long appComponentNodeId) throws ServerException {
        // Null for a missing node or a node of another account; otherwise the id of the node's
        // tier.
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        return node == null ? null : node.getComponent().getId();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AAppDynamicsAgent getAppAgentByComponentNodeId(long appComponentNodeId)
            throws ServerException {
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        if (node == null) {
            return null;
        }

        // Null when the node has no app agent.
        AgentEntity agent = node.getAppAgent();
        if (agent != null) {
            return agent.toDTO();
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNodeEntity getApplicationComponentNodeEntity(
            long appComponentNodeId, boolean throwExceptionIfNotPresent, boolean checkIfNodeIsRegistered)
            throws ServerException {
        // Binds the lookup to the current account and entity manager; the private overload does
        // the work.
        long accountId = _getCurrentAccountId();
        EntityManager entityManager = getEntityManager();
        return getApplicationComponentNodeEntity(appComponentNodeId, throwExceptionIfNotPresent, checkIfNodeIsRegistered,
                accountId, entityManager);
    }

    private ApplicationComponentNodeEntity getApplicationComponentNodeEntity(
            long appComponentNodeId, boolean throwExceptionIfNotPresent, boolean checkIfNodeIsRegistered, long accountId, EntityManager entityManager)
            throws ObjectNotFoundException, IllegalOperationException {
        // A node of another account is treated exactly like a missing one.
        // throwExceptionIfNotPresent turns absence into ObjectNotFoundException.
        // checkIfNodeIsRegistered refuses an existing but unregistered node with
        // IllegalOperationException; a missing node is never refused for being unregistered.
        ApplicationComponentNodeEntity node = entityManager.find(
                ApplicationComponentNodeEntity.class, appComponentNodeId);
        AccountEntity currentAccount = entityManager.find(AccountEntity.class, accountId);
        if (node != null && (!node.isAssignedToAccount(currentAccount))) {
            node = null;
        }

        if (throwExceptionIfNotPresent && node == null) {
            throw new ObjectNotFoundException("Invalid application component node id:"
                    + appComponentNodeId + " specified");
        }
        if (checkIfNodeIsRegistered && node != null && node.isUnregistered()) {
            throw new IllegalOperationException("Operation is not supported for application component " +
                    "node whose component is not specified");
        }

        return node;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNodeEntity getApplicationComponentNodeByIdRaw(long appComponentNodeId, boolean cacheQuery) {
        // Raw DAO lookup with no account filter; cacheQuery is handed to the DAO.
        return applicationComponentNodeDao.getApplicationComponentNodeByIdRaw(appComponentNodeId, cacheQuery);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode getApplicationComponentNodeSummaryInternal(long appComponentNodeId) {
        // Primary-key lookup with no account filter, returning the summary DTO or null.
        ApplicationComponentNodeEntity node = getEntityManager().find(ApplicationComponentNodeEntity.class, appComponentNodeId);
        if (node == null) {
            return null;
        }
        return node.toSummaryDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeEntity> getAllApplicationComponentNodes(boolean disableAutoFlush) {
        return applicationComponentNodeDao.getAllApplicationComponentNodes(disableAutoFlush);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, List<ApplicationComponentNodeEntity>> getApplicationComponentToNodesMapping(Collection<Long> componentIds, boolean includeHistoricalNodes, boolean cacheQuery) {
        // Public form, with app agent prefetching off.
        return doGetApplicationComponentToNodesMapping(componentIds, includeHistoricalNodes, cacheQuery, false);
    }

    // Groups nodes by tier id using one DAO query. Every requested id becomes a key. Ids with no
    // nodes map to an immutable empty list, so callers must not add to the lists they get back.
    // For ids 1, 2 and 3 with nodes only in 1 and 3, the map is {1: [...], 3: [...], 2: []}. An
    // empty id collection returns an immutable empty map without a query.
    private Map<Long, List<ApplicationComponentNodeEntity>> doGetApplicationComponentToNodesMapping(Collection<Long> componentIds, boolean includeHistoricalNodes, boolean cacheQuery, boolean prefetchAppAgentsOnly) {
        if (componentIds.isEmpty()) {
            return Collections.emptyMap();
        }

        List<ApplicationComponentNodeEntity> results = applicationComponentNodeDao
                .getComponentNodesForComponents(componentIds, includeHistoricalNodes, cacheQuery, prefetchAppAgentsOnly);

        Map<Long, List<ApplicationComponentNodeEntity>> mapping = new HashMap<Long, List<ApplicationComponentNodeEntity>>();

        // even though we have a valid results list for the entire set of componentIds, we need to build a map per ID
        for (ApplicationComponentNodeEntity node : results) {
            // Nodes come back for all ids at once, so each node is filed under its own tier id.
            Long compId = node.getComponent().getId();
            List<ApplicationComponentNodeEntity> nodes = mapping.computeIfAbsent(compId, k -> new ArrayList<ApplicationComponentNodeEntity>());
            nodes.add(node);
        }

        // some IDs might have no nodes, create an empty list to correctly report that in the map
        Collection<Long> componentIdsNotInMapping = new HashSet<Long>(componentIds);
        componentIdsNotInMapping.removeAll(mapping.keySet());
        for (Long compId : componentIdsNotInMapping) {
            mapping.put(compId, Collections.<ApplicationComponentNodeEntity>emptyList());
        }

        return mapping;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AgentVersion getAppAgentVersionByComponentNodeId(long componentNodeId) {
        // Non-positive ids and nodes the cache cannot resolve both yield a default AgentVersion
        // rather than null. The cache is asked a second time when the first read finds nothing.
        if (componentNodeId <= 0) {
            return new AgentVersion();
        }
        AgentProto.Agent agent = metadataCache.getAgentForNode(componentNodeId);
        if (agent == null) {
            // make another attempt to see if it resolves
            agent = metadataCache.getAgentForNode(componentNodeId);
        }
        if (agent != null) {
            AgentProto.Agent.AgentVersion version = agent.getVersion();
            return new com.fenvetra.ee.util.version.AgentVersion(version.getMajor(), version.getMinor(),
                    version.getPoint(), version.getAgentPoint());
        }
        return new AgentVersion();
    }

    @Override
    public String getAppAgentVersionStrByComponentNodeId(long appComponentNodeId) throws ServerException {
        // Needs VIEW on the node, then renders the version found above as a string.
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, appComponentNodeId, PermissionAction.VIEW, true);
        return getAppAgentVersionByComponentNodeId(appComponentNodeId).toString();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent getApplicationComponentByName(long applicationId,
                                                              String componentName) throws ServerException {
        // Base-class lookup by name within the application. A found tier gets its node count
        // filled in; a missing one gives null.
        ApplicationComponent applicationComponent = _getByNameForApplication(applicationId, componentName, false);
        if (applicationComponent != null) {
            decorateApplicationComponentDtoWithNodeCount(Collections.singletonList(applicationComponent));
            return applicationComponent;
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent getAppComponentByNameForAppInternal(String componentName, long applicationId) {
        // Empty names and non-positive application ids return null at once. Otherwise the
        // application must exist and hold a tier of that name. No permission check is made here.
        if (!StringUtils.isEmpty(componentName) && (applicationId > 0)) {
            ApplicationEntity applicationEntity = applicationDao.findById(applicationId);
            if (applicationEntity == null) {
                return null;
            }
            Optional<ApplicationComponentEntity> component = applicationComponentDao
                    .findAppComponentByCompName(applicationEntity, componentName);
            if (component.isPresent()) {

                ApplicationComponent applicationComponent = component.get().toDTO();
                decorateApplicationComponentDtoWithNodeCount(Collections.singletonList(applicationComponent));
                return applicationComponent;
            }
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getApplicationComponentNodesByName(long applicationId, String nodeName)
            throws ServerException {
        // checkAccount comes from the base class; a false result reports the application as
        // missing rather than forbidden.
        if (!checkAccount(applicationId)) {
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }
        List<ApplicationComponentNodeEntity> entities = applicationComponentNodeDao
                .findAppComponentNodeByName(applicationId, nodeName);

        return AEntity.toDTOs(entities, ApplicationComponentNode.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getApplicationComponentNodeIdsByName(long applicationId, String nodeName) throws ServerException {
        if (!checkAccount(applicationId)) {
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }
        return applicationComponentNodeDao.findAppComponentNodeIdsByName(applicationId, nodeName);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public ApplicationComponent updateApplicationComponent(ApplicationComponent component) throws ServerException {
        // Permission passes with EDIT on the tier. Failing that, a system or agent user, or a user
        // with CONFIG_COMPONENT on the application, may still update. Anyone else gets a
        // PermissionException.
        EntityDefinition tierDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());
        if (!checkPermission(tierDefinition, PermissionAction.EDIT, false)) {
            EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, component.getApplicationId());
            if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser() && !checkPermission(entityDefinition, PermissionAction.CONFIG_COMPONENT, false)) {
                throw new PermissionException("Current user does not have access to method updateApplicationComponent");
            }
        }
        return updateApplicationComponentInternal(component);
    }

    @VisibleForTesting
    ApplicationComponent updateApplicationComponentInternal(ApplicationComponent component) throws ServerException {
        // _updateEntity from the base class applies the DTO; validateOnUpdate and
        // setCustomUpdateProperties below override base-class hooks. After commit, the tier's
        // related entries in the metadata cache are evicted. An MDS update journal entry is queued
        // using the DTO read now.
        final ApplicationComponentEntity result = _updateEntity(component, true);

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                metadataCache.removeTiersRelatedCache(result.getId());
            }

        });

        optimisticLockRecoveryHelper.beforeReturn();

        registerUpdateMdsTierEntityTransactionListener(result);

        return result.toDTO();
    }

    @Override
    protected void validateOnUpdate(ApplicationComponent dto, ApplicationComponentEntity existingComponent)
            throws ServerException {
        // Tiers of built-in applications can only be changed by the system account. A change of
        // tier type is refused when the current type has an app agent type and the tier still has
        // monitored nodes: a tier typed for an app agent with two monitored nodes cannot be
        // retyped, while one with none can.
        ApplicationEntity application = existingComponent.getApplication();
        if (application.isBuiltIn() && !_getCurrentAccount().isSystemAccount()) {
            throw new IllegalOperationException("Cannot update tier for built-in application");
        }
        ComponentTypeEntity componentType = existingComponent.getComponentType();
        if ((!componentType.toDTO().equals(dto.getComponentType()))
                && (componentType.getAgentType() != null)
                && AgentTypeUtils.isAppAgentType(componentType.getAgentType())) {
            List<Long> monitoredNodeIds = getMonitoredNodeIdsForComponent(existingComponent.getId());
            if (!monitoredNodeIds.isEmpty()) {
                throw new IllegalOperationException("The [" + existingComponent.getName()
                        + "] tier type cannot be changed from [" + componentType.getName()
                        + "] since the type is already a managed application server type and the tier is currently being monitored by application agents");
            }
        }
    }

    @Override
    protected void setCustomUpdateProperties(ApplicationComponentEntity component, ApplicationComponent dto, ApplicationComponentEntity existingComponent) {
        // The match point change timestamp is copied from the stored tier onto the updated one, so
        // an ordinary update keeps it. A rename or type change queues a metric tree RENAME event
        // for the tier, and an MDS update journal entry is queued for after commit.
        component.setMatchPointConfigChangeTimestamp(existingComponent.getMatchPointConfigChangeTimestamp());
        if (!component.getName().equals(existingComponent.getName())
                || !component.getComponentType().equals(existingComponent.getComponentType())) {
            eventProcessor
                    .enqueueEvent(new ApplicationComponentMetricTreeEvent(ApplicationMetricTreeEventType.RENAME,
                            component.getApplication().getAccount().getId(),
                            component.getApplication().getId(), component.getId()));
        }
        registerUpdateMdsTierEntityTransactionListener(component);
    }

    // No transaction attribute is declared here, so the EJB default, REQUIRED, applies and the
    // update joins the caller's transaction. Users other than system and agent users need EDIT on
    // the node.
    @Override
    public ApplicationComponentNode updateApplicationComponentNode(ApplicationComponentNode appComponentNode) throws ServerException {

        // System and agent users may update the node without the edit permission
        if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser()) {
            if (!checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, appComponentNode.getId()), PermissionAction.EDIT, false)) {
                throw new PermissionException("Current user does not have access to method updateApplicationComponentNode");
            }
        }
        return updateApplicationComponentNodeInternal(appComponentNode);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponentNode updateApplicationComponentNodeInternal(ApplicationComponentNode appComponentNode)
            throws ServerException {

        // Throws ObjectNotFoundException for a missing node or one from another account. The
        // update is not treated as a move, so the creation timestamp is kept unless the node was
        // unregistered.
        ApplicationComponentNodeEntity existingNode = getComponentNodeForUpdate(appComponentNode.getId());
        final ApplicationComponentNodeEntity updatedNode =
                doApplicationComponentNodeUpdate(existingNode, appComponentNode, false, false);

        ApplicationComponentNode result = null;
        if (updatedNode != null) {
            // Registered only for a non-null result. The listener runs after the transaction and
            // touches only machine and node ids.
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    // Add the node to its machine's node list in the metadata cache.
                    if (updatedNode.getMachine() != null) {
                        metadataCache.addNodeToMachine(updatedNode.getMachine().getId(), updatedNode.getId());
                    }
                }
            });

            registerUpdateMdsNodeEntityTransactionListener(updatedNode);

            result = updatedNode.toDTO();
        }

        return result;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void updateApplicationComponentNodesDisableStatus(long[] nodeIds, boolean disable, boolean disableMonitoring)
            throws ServerException {

        // The set serves only the cache invalidation after commit. It holds every requested id,
        // including nodes without an app agent.
        final Set<Long> nodes = new HashSet<Long>(Arrays.asList(ArrayUtils.toObject(nodeIds)));
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // The metadata cache is fetched from the global injector here, not from the bean's
                // field, and the cached agents of these nodes are invalidated.
                GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).invalidateAgentByNodeId(nodes);
            }
        });


        // Each node must exist in the current account, or the whole call throws. Nodes without an
        // app agent are passed over. Both flags are set on the agent, which is persisted with an
        // audit session attached.
        for (long nodeId : nodeIds) {
            ApplicationComponentNodeEntity node = getComponentNodeForUpdate(nodeId);

            AgentEntity agentEntity = node.getAppAgent();
            if (agentEntity != null) {
                agentEntity.setDisable(disable);
                agentEntity.setDisableMonitoring(disableMonitoring);
                EntityManager entityManager = getEntityManager();
                auditLogService.attachAuditSession(agentEntity);
                entityManager.persist(agentEntity);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager#setApplicationComponentNodeNameByReusingNodeNames(long, java.lang.String)
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationComponentNode setApplicationComponentNodeNameByReusingNodeNames(final long nodeId, final String nodePrefix) throws ServerException
    {
        // Needs EDIT on the node. Runs with no transaction. The per-tier lock is held while the
        // number is chosen and while the rename commits through myself, so two callers on one tier
        // cannot pick the same number. With names web--1, web--2 and web--4 and prefix web, the
        // node becomes web--3. If uniqueness still fails with ObjectAlreadyExistsException, the
        // method waits 300 ms and returns the node as it then stands; an interrupt during that
        // wait is ignored.
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.EDIT, true);

        ApplicationComponentNodeEntity compNode = getComponentNodeForUpdate(nodeId);
        if (compNode.isUnregistered())
        {
            throw new IllegalStateException("Node id:" + nodeId + " is not registered");
        }
        ApplicationComponentEntity component = compNode.getComponent();
        final EntityManager entityManager = getEntityManager();
        final ReentrantLock newLock = new ReentrantLock();
        // putIfAbsent makes every caller for one tier share the first lock stored. A caller that
        // loses the race drops its new lock and uses the stored one.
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
            dto.setName(nodePrefix + "--" + seqNumber);
            myself.updateApplicationComponentNode(dto);
            // Refreshed after the rename has committed in its own transaction, so the uniqueness
            // check and the returned DTO see the new name.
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
        // Runs with no transaction, so each attempt by the recovery helper calls
        // doUpdateLastKnownTierAndApp through myself in a new transaction. failureMsg names the
        // node and value for optimistic locking failures.
        final String failureMsg = "Optimistic locking failures when attempting to update node id: " + nodeId + " with lastKnownTierApp " + lastKnownTierAndAppConfig;
        AEntityUpdateStrategy<ApplicationComponentNodeEntity> updateStrategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg)
        {
            @Override
            public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException
            {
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
        // A new transaction per attempt keeps an optimistic locking conflict inside this one
        // update. The write lock is set on the node before the value changes, and an MDS update
        // entry is queued for after commit.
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
        // Unpacks the agent's configuration request: application name, node name prefix, JVM info,
        // agent type, install dir, version and license units.
        return getReusableNodeSummary(request.getApplicationName(), applicationComponentName, request.getNodeNamePrefix(), 
                request.getJVMInfo(), request.getAgentType(), request.getInstallDir(), request.getAgentVersion(),
                request.getNumberOfLicenseUnits());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponentNode getReusableNodeSummary(String applicationName, String applicationComponentName, String nodeNamePrefix, 
            String jvmInfo, AgentType agentType, String installDir, String agentVersion, int numberOfLicenseUnits) throws ServerException
    {
        // Look up the application and its tier by name
        Application application = applicationManager.getApplicationByName(applicationName);
        
        // Returns null when the application, or its tier, cannot be found by name, meaning no node
        // is reused.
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
        
        // Passes the resolved tier id along with both names, which the overload below stores as
        // the node's last known configuration.
        ApplicationComponentNode applicationComponentNode = getReusableNodeSummary(applicationName, applicationComponentId, applicationComponentName, 
                nodeNamePrefix, jvmInfo, agentType, installDir, agentVersion, numberOfLicenseUnits);
        
        return applicationComponentNode;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponentNode getReusableNodeSummary(String applicationName, long applicationComponentId, String applicationComponentName, 
            String nodeNamePrefix, String jvmInfo, AgentType agentType, String installDir, String agentVersion, int numberOfLicenseUnits) throws ServerException
    {
        // Needs VIEW on the tier, and both names must be non-empty. Under the per-tier lock shared
        // with the node rename above, it picks the historical node with the lowest sequence number
        // for the prefix. That node is made non-historical, records this application and tier as
        // its last known configuration, and gets its agent refreshed in a recovered, flushed
        // update. Returns null when no historical node matches.
        checkPermission(EntityType.APPLICATION_COMPONENT, applicationComponentId, PermissionAction.VIEW, true);
        if(StringUtils.isEmpty(applicationName))
        {
            throw new IllegalOperationException("Application name is not specified to register node with reuse node names");
        }
        if(StringUtils.isEmpty(applicationComponentName))
        {
            throw new IllegalOperationException("Tier name is not specified to register node with reuse node names");
        }
        final ReentrantLock newLock = new ReentrantLock();
        ReentrantLock lock = historicalNodeMap.putIfAbsent(applicationComponentId, newLock);
        if (lock == null)
        {
            lock = newLock;
        }
        lock.lock();
        try
        {
            // Read inside the lock, so two agents cannot both revive the same historical node.
            List<ApplicationComponentNodeEntity> historicalNodes = applicationComponentNodeDao.findHistoricalComponentNodeForComponent(applicationComponentId);
            ApplicationComponentNodeEntity selectedHistoricalNode = selectNodeForReuse(historicalNodes, nodeNamePrefix);
            if(selectedHistoricalNode == null)
            {
                return null;
            }

            selectedHistoricalNode.setHistorical(false);
            selectedHistoricalNode.setLastKnownTierAppConfig(applicationName, applicationComponentName);

            // The entity returned by the agent refresh replaces the local reference, so the
            // summary reflects the new agent details.
            selectedHistoricalNode = updateNodeAgent(jvmInfo, agentType, installDir, agentVersion, numberOfLicenseUnits, 
                    selectedHistoricalNode, false, true);

            return selectedHistoricalNode.toSummaryDTO();
        } 
        finally
        {
            lock.unlock();
        }
    }

    // Among historical nodes whose name carries the prefix plus -- and a number, picks the one
    // with the smallest number; because of <=, a later node with an equal number wins. For web--3,
    // web--1 and api--0 with prefix web, the choice is web--1. Nodes for which
    // getNodeSequenceNumber gives null are never chosen, and an empty list gives null.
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
        // Collects the number after the last -- in each name that contains the prefix anywhere,
        // ignoring names where that text is not an integer. The ascending walk then advances the
        // candidate each time it meets it: taken numbers 1, 2 and 4 give 3; taken 2 and 3 give 1;
        // no taken numbers give 1.
        SortedSet<Integer> sortedNodeNumbers = new TreeSet<Integer>();
        for (String nodeName : nodeNames)
        {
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
        // A number below the candidate ends the walk. Because the set is sorted and free of
        // repeats, only numbers at or below zero can do that, and only at the start.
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
        // Sets the audit thread-local flag for this call and restores the previous value in
        // finally, so the caller's setting survives an exception. Needs EDIT on the node. The
        // REQUIRES_NEW update through myself is handed to the recovery helper, and the resulting
        // entity comes back as a DTO, or null.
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

    // Applies a partial update in its own transaction. A null name, a component id of -1 and a
    // null last-known config each mean leave unchanged; when all three are unchanged, the node is
    // returned without taking a write lock. A component id other than -1 is passed on as a move
    // request. The node must exist in the current account, and an audit session is attached before
    // anything changes.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateApplicationComponentNode(long nodeId, String nodeName, long componentId, boolean isMoveNodeRequestedByUI, AgentType requestingAgentType, String lastKnownTierAndAppConfig) throws ServerException
    {
        EntityManager entityManager = getEntityManager();
        ApplicationComponentNodeEntity node = entityManager.find(ApplicationComponentNodeEntity.class, nodeId);
        if (node == null || !node.isAssignedToAccount(_getCurrentAccountId()))
        {
            throw new ObjectNotFoundException("Invalid application component node id:" + nodeId);
        }

        auditLogService.attachAuditSession(node);

        if (nodeName == null && componentId == -1 && lastKnownTierAndAppConfig == null)
        {
            // nothing to update
            optimisticLockRecoveryHelper.beforeReturn();
            return node;
        }
        // The write lock is taken only once a change is known to be needed.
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

        ApplicationComponentNodeEntity entity =  doApplicationComponentNodeUpdate(node, nodeToUpdate, componentId != -1, isMoveNodeRequestedByUI);
        optimisticLockRecoveryHelper.beforeReturn();
        return entity;
    }

    // Rebuilds the node from newNodeState into a fresh entity and merges it over the stored one.
    // The merge keeps the stored app agent, meta info and creation time, with null becoming 0. The
    // name is checked for uniqueness in the target tier before the merge. The creation time is
    // reset to now when the node was unregistered or a move was asked for. The method then queues
    // events for a move, a first registration or a rename, drops the node from the metric
    // receiver's zero cache on an application change, and queues an MDS update.
    private ApplicationComponentNodeEntity doApplicationComponentNodeUpdate(ApplicationComponentNodeEntity existingNode, ApplicationComponentNode newNodeState, boolean isMoveNodeRequested, boolean isMoveNodeRequestedByUI) throws ServerException
    {

        EntityManager entityManager = getEntityManager();
        String existingNodeName = existingNode.getName();
        //keep a reference to existing component
        ApplicationComponentEntity existingComponent = existingNode.getComponent();

        // is the node unregistered?
        boolean unregistered = existingNode.isUnregistered();
        // Resolved from the new state, so this is the target tier; existingComponent above is the
        // source tier.
        ApplicationComponentEntity component = nodeManager.getApplicationComponent(newNodeState);
        ApplicationComponentNodeEntity newAppComponentNode = new ApplicationComponentNodeEntity();

        newAppComponentNode.fromDTO(newNodeState, entityManager);

        nodeManager.verifyUniqueAppComponentNodeName(component, newAppComponentNode);

        //app agent, meta info and creation time come from the existing node
        newAppComponentNode.setAppAgent(existingNode.getAppAgent());
        newAppComponentNode.setMetaInfo(NameValuePairComponentUtil.toDTOs(existingNode.getMetaInfo()));
        newAppComponentNode.setCreationTimestamp(existingNode.getCreationTimestamp() == null? 0 : existingNode.getCreationTimestamp());

        // merge returns the managed instance and leaves its argument detached, so every later
        // change goes to the returned entity.
        newAppComponentNode = entityManager.merge(newAppComponentNode);

        if (unregistered || isMoveNodeRequested || isMoveNodeRequestedByUI) {
            newAppComponentNode.setCreationTimestamp(ClockUtils.getCurrentTime());
        }

        // Notify listeners about the node update
        boolean agentsPresentOnNode = newAppComponentNode.isAppAgentPresent() || (!newAppComponentNode.isUnmanaged() && newAppComponentNode.getMachine().isMachineAgentPresent());
        // Agents count as present when the node has an app agent, or when it is managed and its
        // machine has a machine agent; the machine is not read for an unmanaged node. A move
        // across tiers needs both tiers known with different ids, so moving a tierless node into a
        // tier does not count as one.
        boolean movingAcrossTiers = existingComponent != null && component != null && !existingComponent.getId().equals(component.getId());
        // On a requested move or a tier change: the old tier's metric tree entry is deleted if the
        // node was registered there, a move event records the source tier, and a registered result
        // is added to its new tier. All these events are queued together after
        // eventManager.onCreate.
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
                // ADD events are queued only when agents are present and the tier resolved.
                // eventManager.onCreate runs for every first registration either way.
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

            // A rename of a registered node with agents is announced to both the metric tree and
            // the node lifecycle stream. Renaming a node with no agents queues nothing.
            eventProcessor.enqueueEvent(
                    new ACNLifecycleEvent(ApplicationMetricTreeEventType.RENAME,
                            newAppComponentNode.getAccountId(),
                            newAppComponentNode.getId()));
        }
        //node moved to another application: drop it from the zero cache
        if(existingComponent != null && existingComponent.getApplication() != null && component != null && component.getApplication() != null
        && !existingComponent.getApplication().getId().equals(component.getApplication().getId()))
        {
            // Runs only when both tiers and both applications are known and the application ids
            // differ. The stored node's id is used, which is the same node id after the merge.
            MetricReceiverBean.removeFromZeroCache(existingNode.getId());
        }
        
        optimisticLockRecoveryHelper.beforeReturn();
        
        registerUpdateMdsNodeEntityTransactionListener(newAppComponentNode);
        
        return newAppComponentNode;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponentNodeEntity getComponentNodeForUpdate(long nodeId) throws ServerException
    {
        // Loads a node the caller intends to change. A missing node and a node of another account
        // both raise ObjectNotFoundException, with different messages. Runs in the caller's
        // transaction, or in a new one when there is none.
        ApplicationComponentNodeEntity node = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);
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
        // Listener for application deletes: only Application ids are accepted, and an empty set is
        // refused with IllegalArgumentException. Each application's cached tier ids are evicted
        // only after commit, so a rolled-back delete keeps the cache as it was.
        ConfigObjectListenerHelper.assertType(objectClass, Application.class);
        if (objectIds.isEmpty())
        {
            throw new IllegalArgumentException("Application object ids cannot be null or empty");
        }
        final Set<Long> applicationIds = objectIds; // to set var as final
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
        // The application's tiers are collected and cascaded first, then deleted by id, without a
        // user's permission check: the application's delete was checked, and its purge runs on a
        // timer with no user.
        Set<Long> componentIds = getAllEntityIdsForApplications(applicationIds);
        // Passes the whole set at once, so each manager's onBeforeDelete sees every tier of the
        // deleted applications in one call.
        cascadeDeleteApplicationComponents(componentIds);
        for (long componentId : componentIds) {
            deleteApplicationComponentInternal(componentId);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void onCreate(APersistentObject object) throws ServerException {
        // Listener for new applications: only Application objects are accepted, and each new
        // application gets an EUM fake tier id and node id.
        ConfigObjectListenerHelper.assertAConfigObjectType(object, com.fenvetra.ee.controller.api.dto.Application.class);

        ApplicationEntity application = getEntityManager().find(ApplicationEntity.class, object.getId());
        setEUMComponentAndNodeSequenceIds(application);
    }

    private void setEUMComponentAndNodeSequenceIds(ApplicationEntity application) {

        // The fake tier id comes from getNextAvailableTierID, so it skips known ids and respects
        // the metric tables' limit; the fake node id is the next node sequence value.
        // Validate.isTrue throws IllegalArgumentException if either id is not positive.
        EntityManager entityManager = getEntityManager();

        long componentId = getNextAvailableTierID(entityManager);
        Validate.isTrue(componentId > 0);
        application.setEumFakeComponentId(componentId);

        long nodeId = AEntity.getNextSequenceId(ApplicationComponentNodeEntity.class, entityManager);
        Validate.isTrue(nodeId > 0);
        application.setEumFakeNodeId(nodeId);
    }

    public static long getNextAvailableTierID(EntityManager entityManager) {

        // Draws tier sequence values until one is not in componentIDsToSkip; each draw uses up a
        // value. The skip test comes before the limit test, so a skipped id is never reported as
        // overflow. With a limit of 65535 and ids 1001 and 1002 to skip, draws of 1001, 1002 and
        // 1003 log two skips and return 1003. A draw at or above the limit throws
        // RuntimeException.
        int maxTierId = getMaxTierId(entityManager);
        while (true) {

            long nextSequenceId = AEntity.getNextSequenceId(ApplicationComponentIDGenEntity.class, entityManager);
            if (!componentIDsToSkip.contains(nextSequenceId)) {
                if (nextSequenceId >= maxTierId)
                    throw new RuntimeException("Unable to create a new tier id " + nextSequenceId + " due to overflow in metric data tables (" + maxTierId + ")");
                return nextSequenceId;
            } else {
                log.info("Skipping tier id " + nextSequenceId + " due to collision with eum_fake_tier_id or application_component id");
            }
        }

    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponent createApplicationComponentDupsOk(ApplicationComponent component,
                                                                 boolean checkAgentTypeCompatible)
            throws ServerException {

        // Creates a tier only if none of that name exists, returning the existing tier otherwise.
        // Needs EDIT on the application and a non-null name. Runs with no transaction, so the
        // create commits in its own transaction through myself before the application's caches are
        // refreshed. When checkAgentTypeCompatible is set, the tier's agent type must match the
        // request's.
        long applicationId = component.getApplicationId();

        checkPermission(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, applicationId,
                com.fenvetra.ee.controller.api.constants.PermissionAction.EDIT, true);

        String componentName = component.getName();
        if (componentName == null) {
            throw new IllegalObjectStateException("Application tier name is not specified");
        }

        // One lock per application and tier name, so creators of different names do not wait on
        // each other; for application 12 and name web, the key is 12|web.
        String key = applicationId + "|" + componentName;

        ReentrantLock newLock = new ReentrantLock();
        // Same putIfAbsent pattern as for node names: every caller for one key shares the first
        // lock stored.
        ReentrantLock lock = applicationComponentWriteLockMap.putIfAbsent(key, newLock);
        if (lock == null) {
            lock = newLock;
        }

        // Unlocked lookup first, so the common case of an existing tier returns without touching
        // the lock.
        ApplicationComponent existingComp = _getByNameForApplication(applicationId, componentName, true);
        if (existingComp == null) {

            try {

                //acquire lock to create new one
                lock.lockInterruptibly();

                // Looked up again under the lock, because another caller may have created the tier
                // between the first lookup and acquiring the lock.
                existingComp = _getByNameForApplication(applicationId, componentName, true);

                if (existingComp == null) {

                    try {
                        existingComp = myself.createApplicationComponent(component);

                        controllerManager.refreshCachesForApplication(existingComp.getApplicationId());

                    } catch (IllegalObjectStateException e) {
                        // Invalid input is rethrown as is. Any other ServerException may mean a
                        // concurrent creator won, so the tier is looked up once more, and the
                        // original exception is thrown only if the tier is still missing.
                        throw e;
                    } catch (ServerException e) {

                        // Have a look again if the entity already exists
                        existingComp = _getByNameForApplication(applicationId, componentName, true);
                        if (existingComp == null) {
                            // It still does not exist so throw the original exception
                            throw e;
                        }

                        if (checkAgentTypeCompatible) {
                            checkComponentAgentTypeCompatibility(component, existingComp);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting for the lock is logged, and the method carries on
                // with the result of the first lookup, which was null on this path.
                log.warn("Write lock for application '" + componentName + "' got interrupted!");
            } finally {
                // The key is removed after each attempt, so later callers start with a new lock; a
                // tier created by then is found by the unlocked lookup.
                lock.unlock();
                applicationComponentWriteLockMap.remove(key);
            }
        }

        // Applies to a tier found on the first lookup as well as to one just created.
        if (checkAgentTypeCompatible) {
            checkComponentAgentTypeCompatibility(component, existingComp);
        }

        return existingComp;
    }

    private void checkComponentAgentTypeCompatibility(ApplicationComponent component,
                                                      ApplicationComponent existingComp) throws ServerException {

        // A request without a tier type cannot be compared and is refused with
        // IllegalObjectStateException. Differing agent types are refused with
        // IllegalOperationException naming both, for example an APP_AGENT request against a tier
        // typed DOT_NET_APP_AGENT.
        ComponentType componentTypeToCheck = component.getComponentType();
        if (componentTypeToCheck == null) {
            throw new IllegalObjectStateException(
                    "Cannot check agent type compatibility since the [" +
                            component.getName() + "] tier does not have a specified tier type");
        }

        if (componentTypeToCheck.getAgentType() != existingComp.getComponentType().getAgentType()) {
            throw new IllegalOperationException(
                    "The agent type [" +
                            componentTypeToCheck.getAgentType() +
                            "] is not compatible with the agent type [" +
                            existingComp.getComponentType().getAgentType() +
                            "] specified for the [" + component.getName() +
                            "] tier. Is your agent attempting to register to the wrong tier?");
        }

    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode createApplicationComponentNodeDupsOk(ApplicationComponentNode appComponentNode)
            throws ServerException {

        // Creates a node only if none exists, keyed by unique local id and machine id. Needs EDIT
        // on the target tier, a non-blank local id and a positive machine id. An existing node is
        // returned as is. Otherwise the node is created through myself in its own transaction;
        // after a failure other than invalid input, the node created by a concurrent caller is
        // returned if there is one.
        checkPermission(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION_COMPONENT, appComponentNode.getComponentId(),
                com.fenvetra.ee.controller.api.constants.PermissionAction.EDIT, true);

        String uniqueLocalId = appComponentNode.getUniqueLocalId();
        long machineId = appComponentNode.getMachineId();
        if (StringUtils.isBlank(uniqueLocalId)) {
            throw new IllegalObjectStateException("Application component node image node local id is not specified");
        }

        if (machineId <= 0) {
            throw new IllegalObjectStateException("Application component node machine id is invalid: " + machineId);
        }

        ApplicationComponentNodeEntity existingCompEntity = getApplicationComponentNode(uniqueLocalId, machineId);

        if (existingCompEntity != null) {
            return existingCompEntity.toDTO();
        }

        ApplicationComponentNode createdNode;
        try {
            createdNode = myself.createApplicationComponentNode(appComponentNode);
        } catch (IllegalObjectStateException e) {
            throw e;
        } catch (ServerException e) {

            // Have a look again if the entity already exists
            existingCompEntity = getApplicationComponentNode(uniqueLocalId, machineId);

            if (existingCompEntity == null) {
                // It still does not exist so throw the original exception
                throw e;
            }
            createdNode = existingCompEntity.toDTO();
        }
        return createdNode;
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode createApplicationComponentNodeDupsOk(ApplicationComponentNode appComponentNode, boolean enableAudit) throws ServerException {
        // Sets the audit thread-local for the nested call and restores the previous value even
        // when the call throws.
        boolean oldEnabledValue = AuditManager.setEnabledThreadLocal(enableAudit);
        try {
            return createApplicationComponentNodeDupsOk(appComponentNode);
        } finally {
            AuditManager.setEnabledThreadLocal(oldEnabledValue);
        }
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode updateMachineForApplicationComponentNode(
            long nodeId,
            String machineInternalName,
            String machineInfo,
            com.fenvetra.ee.controller.api.constants.AgentType agentType,
            String agentVersion)
            throws ServerException {

        // Needs EDIT on the node, then parses the version string and moves the node to the named
        // machine.
        checkPermission(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION_COMPONENT_NODE, nodeId,
                com.fenvetra.ee.controller.api.constants.PermissionAction.EDIT, true);

        return updateApplicationComponentNodeMachineId(
                nodeId,
                machineInternalName,
                machineInfo,
                agentType,
                new AgentVersion(agentVersion));
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode updateApplicationComponentNodeMachineId(
            long nodeId,
            String machineInternalName,
            String machineInfo,
            com.fenvetra.ee.controller.api.constants.AgentType agentType,
            AgentVersion agentVersion)
            throws ServerException {

        // Registers or finds the machine by internal name and info. It then moves the node there
        // with optimistic lock recovery, which also removes a dummy node of the application from
        // the new machine. The result is re-read through the entity manager, so the summary
        // reflects what the nested transactions committed.
        MachineInstance machine = machineMngr.registerMachine(machineInternalName, machineInfo, null, null, null, null, false, null);

        ApplicationComponentNodeEntity nodeEntity = updateNodeForMoveAcrossMachines(nodeId, machine, agentType,
                agentVersion);

        return getEntityManager().find(ApplicationComponentNodeEntity.class, nodeEntity.getId()).toSummaryDTO();


    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode registerApplicationComponentNode(
            String machineInternalName,
            String nodeUniqueLocalId,
            String machineInfo,
            String agentRuntime,
            com.fenvetra.ee.controller.api.constants.AgentType agentType,
            String agentInstallDir,
            String agentVersion,
            String serverVersion,
            int noOfLicenseUnits,
            boolean isInitialAgentRegistrationAttempt)
            throws ServerException {

        // Overload without registration info. The names stay unknown, so only the unique local id
        // and machine can match an existing node.
        return registerApplicationComponentNode(
                machineInternalName,
                nodeUniqueLocalId,
                machineInfo,
                agentRuntime,
                agentType,
                agentInstallDir,
                agentVersion,
                serverVersion,
                noOfLicenseUnits,
                null,
                isInitialAgentRegistrationAttempt);

    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode registerApplicationComponentNode(String machineInternalName, String nodeUniqueLocalId, String machineInfo, String agentRuntime, AgentType agentType, String agentInstallDir, String agentVersion, String serverVersion, int noOfLicenseUnits, AgentRegistrationInfo agentRegistrationInfo, boolean isInitialAgentRegistrationAttempt) throws ServerException {

        // Without registration info, the node cannot be looked up by application, tier and node
        // name. With it, that lookup is enabled only when the info is complete for an app agent.
        if (agentRegistrationInfo == null) {
            return registerApplicationComponentNode(machineInternalName, nodeUniqueLocalId, machineInfo, agentRuntime, agentType, agentInstallDir, agentVersion, serverVersion, noOfLicenseUnits, false, null, null, null, isInitialAgentRegistrationAttempt);
        } else {
            return registerApplicationComponentNode(machineInternalName, nodeUniqueLocalId, machineInfo, agentRuntime, agentType, agentInstallDir, agentVersion, serverVersion, noOfLicenseUnits, agentRegistrationInfo.isFullAgentRegistrationInfoSpecified(AgentType.APP_AGENT), agentRegistrationInfo.getApplicationName(), agentRegistrationInfo.getTierName(), agentRegistrationInfo.getNodeName(), isInitialAgentRegistrationAttempt);
        }
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode registerApplicationComponentNode(
            String machineInternalName,
            String nodeUniqueLocalId,
            String machineInfo,
            String agentRuntime,
            com.fenvetra.ee.controller.api.constants.AgentType agentType,
            String agentInstallDir,
            String agentVersion,
            String serverVersion,
            int noOfLicenseUnits,
            boolean fullAgentRegistrationInfoSpecified,
            String appName,
            String componentName,
            String nodeName,
            boolean isInitialAgentRegistrationAttempt)
            throws ServerException {

        // Registers an app agent's node. The machine is registered or found first. Permission is
        // EDIT on the named application if it exists, otherwise CREATE_APPLICATIONS on the
        // account. A node already on this machine with this local id is reused, with its node type
        // re-resolved and its historical flag cleared. Failing that, with complete registration
        // info, a node found by application, tier and node name is reused, moved here if allowed,
        // and given nodeName as its local id. Otherwise a new node is created. Finally, the agent
        // details are handled.
        if (log.isDebugEnabled()) {
            log.debug("Registering node of info: " +
                    " machineInternalName:" + machineInternalName +
                    ", nodeUniqueLocalId:" + nodeUniqueLocalId +
                    ", installDir:" + agentInstallDir +
                    ", agentType:" + agentType +
                    ", agentVersion:" + agentVersion +
                    ", machineInfo:" + machineInfo +
                    ", fullAgentRegistrationInfoSpecified" + fullAgentRegistrationInfoSpecified +
                    ", applicationName:" + appName +
                    ",componentName:" + componentName +
                    ",nodeName" + nodeName +
                    ", isInitialAgentRegistrationAttempt:" + isInitialAgentRegistrationAttempt);
        }
        try {
            // Any failure of the type check, whatever its exception, becomes
            // IllegalOperationException naming the type.
            AgentTypeUtils.verifyAppAgentType(agentType);
        } catch (Exception e) {
            throw new IllegalOperationException("Agent type " + agentType + " not supported for app agent registration");
        }

        MachineInstance machine = machineMngr.registerMachine(machineInternalName, machineInfo, null, null, null, null, false, null);

        com.appdynamics.metadata.protobuf.generated.ApplicationProto.Application application = metadataCache.getApplicationByNameAndAccountId(appName, _getCurrentAccountId());
        if (application == null) {
            checkPermission(new com.fenvetra.ee.controller.api.dto.EntityDefinition(
                    com.fenvetra.ee.controller.api.constants.EntityType.ACCOUNT),
                    com.fenvetra.ee.controller.api.constants.PermissionAction.CREATE_APPLICATIONS, true);
        } else {
            checkPermission(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, application.getId(),
                    PermissionAction.EDIT, true);
        }

        ApplicationComponentNodeEntity node = getApplicationComponentNode(nodeUniqueLocalId,machine.getId());
        if (node != null) {

            // Re-resolve the node type from the server version so that a changed node type is picked up
            node = resolveNodeTypeFromServerVersionOptimisticLockRecovery(node.getId(), serverVersion);

            if (node.isHistorical()) {
                node = updateNodeHistoricalStateOptimisticLockRecovery(node.getId(), false, true);
            }
        } else {

            if (fullAgentRegistrationInfoSpecified) {
                // Only with complete registration info; otherwise appName, componentName and
                // nodeName are not used for a lookup.
                node = getApplicationComponentNodeEntity(appName, componentName, nodeName);
            }

            if (node != null) {
                long oldMachineId = node.getMachine().getId();
                // A node found by name on another machine is moved only when node-machine
                // reassociation is enabled. Otherwise it stays where it was and a warning is
                // logged.
                if (oldMachineId != machine.getId()) {
                    AgentVersion version = new AgentVersion(agentVersion);

                    if (appAgentCanChangeNodeMachineAssociation(agentType, version, oldMachineId)) {
                        node = updateNodeForMoveAcrossMachines(node.getId(), machine, agentType,
                                version);

                    } else {
                        log.warn("Unexpectedly registering node " + node.getName() + " with new machine. Old: " +
                                "\"" + machineInternalName + "\".  New: " + "\"" + node.getMachine().getName() + "\".");
                    }

                }
                // A node found by name takes the registering node name as its unique local id, so
                // the next registration finds it by local id and machine.
                if (!nodeName.equals(node.getUniqueLocalId())) {
                    node = updateNodeUniqueLocalIdOptimisticLockingRecovery(node.getId(), nodeName);
                }
            } else {
                // Created in its own transaction through myself, named from the machine's internal
                // name and the local id, with metering applied.
                node = myself.createApplicationComponentNode(nodeUniqueLocalId, machine.getId(), serverVersion, noOfLicenseUnits);

            }
        }
        // A repeat registration of a node that already has an app agent only refreshes the
        // metadata cache. A first attempt, or a node without an agent, stores the agent details
        // with recovery and flush.
        if (!isInitialAgentRegistrationAttempt && node.isAppAgentPresent()) {
            metadataCache.addNode(node);
        } else {
            node = updateNodeAgent(
                    agentRuntime,
                    agentType,
                    agentInstallDir,
                    agentVersion,
                    noOfLicenseUnits,
                    node,
                    true,
                    true);

        }

        // Re-read so the summary reflects the updates committed in the nested transactions.
        return getEntityManager().find(ApplicationComponentNodeEntity.class, node.getId()).toSummaryDTO();
    }

    private ApplicationComponentNodeEntity updateNodeForMoveAcrossMachines(long nodeId,
                                                                           MachineInstance machine,
                                                                           AgentType agentType,
                                                                           AgentVersion agentVersion)
            throws ServerException {

        // Moves the node with optimistic lock recovery. If the node's application is known, that
        // application's dummy node on the new machine is then deleted in its own transaction. The
        // lookup needs VIEW on the node, and a result of -1 skips the dummy-node removal.
        ApplicationComponentNodeEntity nodeEntity = updateNodeForMoveAcrossMachinesOptimisticLockingRecovery(nodeId, machine.getId(),
                agentType, agentVersion);

        long appId = getApplicationIdByNodeId(nodeEntity.getId());
        if (appId != -1) {
            myself.deleteDummyApplicationComponentNodeForMachine(machine.getId(), appId);
        }
        return nodeEntity;
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode registerApplicationComponentNode(String appName, String tierName, String nodeName, String nodeUniqueLocalId, long machineId, String agentRuntime, AgentType agentType, String agentInstallDir, String agentVersion) throws ServerException {

        // Registers a node by names. The application and tier are created if missing; the tier is
        // typed for DB_COLLECTOR and the node is typed DB Collector. Node creation runs without
        // audit, then the node is marked non-historical and its agent details are stored. The
        // returned DTO is the one from creation, not re-read.
        Application app = new Application();
        app.setName(appName);
        app = applicationManager.createApplicationDupsOk(app);

        ApplicationComponent tier = new ApplicationComponent();
        tier.setName(tierName);
        tier.setApplicationId(app.getId());
        tier.setComponentType(componentTypeMgr.getAppServerType(AgentType.DB_COLLECTOR));
        tier = myself.createApplicationComponentDupsOk(tier, false);

        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setName(nodeName);
        node.setComponentId(tier.getId());
        node.setNodeType(nodeTypeMngr.getNodeTypeByName("DB Collector"));
        node.setMachineId(machineId);

        if ((nodeUniqueLocalId != null) && (!nodeUniqueLocalId.isEmpty())) {
            node.setUniqueLocalId(nodeUniqueLocalId);
        } else {
            // A missing or empty local id falls back to the application's dummy-node id, so
            // repeated calls for one application on the same machine find the same node.
            node.setUniqueLocalId(ApplicationComponentNodeEntity.getNodeUniqueLocalIdForDummyNode(app.getId()));
        }

        node = myself.createApplicationComponentNodeDupsOk(node, false);
        long nodeId = node.getId();

        myself.updateNodeHistoricalState(nodeId, false, true);

        updateNodeAgent(agentRuntime, agentType, agentInstallDir, agentVersion, 0, getApplicationComponentNodeEntity(nodeId, true, true), true, true);

        return node;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public ApplicationComponentNode updateDBMonStandaloneNodeAndMachineIfExist(long nodeId, DBMonitorConfig config) throws ServerException {

        // Branches on the tier name: nodes under the Database Monitoring tier take the V40 path,
        // all others the V42 path.
        ApplicationComponentNode node = getApplicationComponentNodeById(nodeId);
        if ("Database Monitoring".equals(node.getApplicationComponentName())) {
            return updateDBMonStandaloneNodeAndMachineIfExistForV40(node, config);
        } else {
            return updateDBMonStandaloneNodeAndMachineIfExistForV42(node, config);
        }
    }

    private ApplicationComponentNode updateDBMonStandaloneNodeAndMachineIfExistForV40(ApplicationComponentNode node, DBMonitorConfig config) throws ServerException {
        // Renames the node to the name derived from the config if it differs, then renames its
        // machine in place; the node keeps its machine id.
        String nodeName = DBMonNamingHelper.getNodeName(config, false);
        if (!nodeName.equals(node.getName())) {
            //rename
            node.setName(nodeName);
            node = updateApplicationComponentNodeInternal(node);
        }
        machineMngr.updateMachineName(node.getMachineId(), DBMonNamingHelper.getMachineInternalName(config, false));
        return node;
    }

    private ApplicationComponentNode updateDBMonStandaloneNodeAndMachineIfExistForV42(ApplicationComponentNode node, DBMonitorConfig config) throws ServerException {

        // The node's name and unique local id both follow the config-derived node name. If the
        // machine's internal name no longer matches, the node is pointed at a machine with the new
        // name, created if needed, and deleteMachineIfNecessary is called on the old one. A config
        // change that alters both names yields one node update and one machine swap.
        boolean update = false;
        String newNodeName = DBMonNamingHelper.getNodeName(config, true);
        if (!newNodeName.equals(node.getName())) {
            node.setName(newNodeName);
            node.setUniqueLocalId(newNodeName);
            update = true;
        }

        long oldMachineId = node.getMachineId();
        MachineInstance machine = machineMngr.getMachineById(oldMachineId);
        String newMachineInternalName = DBMonNamingHelper.getMachineInternalName(config, true);
        if (!newMachineInternalName.equals(machine.getInternalName())) {
            // The machine info passed here is the literal string os.name.
            MachineInstance newMachine = machineMngr.createMachineDupsOK(newMachineInternalName, "os.name");
            node.setMachineId(newMachine.getId());
            update = true;
        }
        if (update) {
            node = updateApplicationComponentNodeInternal(node);
        }

        // Compared after the update, so the old machine is handled only when the node actually
        // moved off it.
        if (oldMachineId != node.getMachineId()) {
            machineMngr.deleteMachineIfNecessary(oldMachineId);
        }

        return node;
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public Optional<ApplicationComponentNode> getApplicationComponentNodeByNodeNameAndMachineInternalName(String nodeName, String machineInternalName) throws UnauthorizedAccessException {

        // Returns the first match only, as a summary; no match gives absent. Runs with no
        // transaction.
        List<ApplicationComponentNodeEntity> oldFashionedNode = applicationComponentNodeDao.getApplicationComponentNodeForDBCollector(_getCurrentAccountId(), nodeName, machineInternalName);
        if (oldFashionedNode.size() > 0) {
            ApplicationComponentNodeEntity applicationComponentNodeEntity = oldFashionedNode.iterator().next();
            return Optional.of(applicationComponentNodeEntity.toSummaryDTO());
        }
        return Optional.absent();
    }

    @Override
    @TransactionAttribute (TransactionAttributeType.NEVER)
    public ApplicationComponentNodeEntity updateNodeWithNewAgent(String agentRuntime, AgentType agentType, String agentInstallDir, String agentVersion,
                                                                 int noOfLicenseUnits, long nodeId,
                                                                 boolean optimisticLockingRecovery, boolean flush)
            throws ServerException {
        // Requires the node to exist in the current account and be registered. The agent update
        // then always takes the recovered and flushed path.
        ApplicationComponentNodeEntity alienNodeEntity = getApplicationComponentNodeEntity(nodeId, true, true);

        return updateNodeAgent(agentRuntime, agentType, agentInstallDir, agentVersion, noOfLicenseUnits,
                alienNodeEntity, true, true);
    }

    private ApplicationComponentNodeEntity updateNodeAgent(String agentRuntime, AgentType agentType, String agentInstallDir, String agentVersion,
                                                           int noOfLicenseUnits, ApplicationComponentNodeEntity node,
                                                           boolean optimisticLockingRecovery, boolean flush)
            throws ServerException {
        // The new agent description inherits the disable and disable-monitoring flags of the
        // node's current agent, so re-registration does not re-enable an agent that was switched
        // off. With no current agent, both flags start false.
        AAppDynamicsAgent appAgent = new AAppDynamicsAgent();
        appAgent.setAgentVersion(agentVersion);
        appAgent.setType(agentType);
        appAgent.setInstallDir(agentInstallDir);
        appAgent.setLatestAgentRuntime(agentRuntime);
        AgentEntity appAgentEntity = node.getAppAgent();
        boolean isDisabled = false, isMonitoringDisabled = false;
        if (appAgentEntity != null) {
            isDisabled = appAgentEntity.isDisable();
            isMonitoringDisabled = appAgentEntity.isDisableMonitoring();
        }
        appAgent.setDisable(isDisabled);
        appAgent.setDisableMonitoring(isMonitoringDisabled);

        // With flush, the recovery path runs the update through the helper and myself in a new
        // transaction, while the plain path calls updateApplicationComponentNodeAgentInfo on this,
        // in the current transaction. Without flush, only the recovered path is allowed: it
        // updates in the current transaction and returns the node reference it was given. Neither
        // flush nor recovery throws IllegalObjectStateException.
        if (flush) {
            node = optimisticLockingRecovery ?
                    getUpdatedApplicationComponentNodeAgentInfo(node.getId(), appAgent, noOfLicenseUnits, true)
                    : updateApplicationComponentNodeAgentInfo(node.getId(), appAgent, noOfLicenseUnits, false);
        }
        else {
            if (optimisticLockingRecovery) {
                updateApplicationComponentNodeAgentInfoNoFlush(node.getId(), appAgent, noOfLicenseUnits, true);
            }
            else throw new IllegalObjectStateException("Should never be trying to update node agent with neither flush nor recovery.");
        }
        return node;
    }

    @Override
    @TransactionAttribute (TransactionAttributeType.NEVER)
    public void updateApplicationComponentNodeAgentRuntimeStateOptimisticLockingRecovery(final long nodeId,
                                                                        final String[] latestVmStartupOptions,
                                                                        final NameValuePair[] latestVmSystemProperties,
                                                                        final NameValuePair[] latestEnvironmentVariables,
                                                                        final NameValuePair[] nodeMetaInfo)
            throws ServerException {
        // Needs EDIT on the node. The runtime state is then written through myself inside the
        // recovery helper's strategy.
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.EDIT, true);

        optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<AgentEntity>(
                "Optimistic locking error while updating agent runtime state for node id:" +
                nodeId) {
            @Override
            public AgentEntity doEntityUpdate()
                    throws ServerException {
                return myself.updateApplicationComponentNodeAgentRuntimeState(nodeId, latestVmStartupOptions, latestVmSystemProperties, latestEnvironmentVariables, nodeMetaInfo);
            }
        });

    }

    @Override
    @TransactionAttribute (TransactionAttributeType.NEVER)
    public void updateApplicationComponentNodeAgentRuntimeStateOptimisticLockingRecovery(final long nodeId,
                                                                        final String[] latestVmStartupOptions,
                                                                        final NameValuePair[] latestVmSystemProperties,
                                                                        final NameValuePair[] latestEnvironmentVariables,
                                                                        final NameValuePair[] nodeMetaInfo,
                                                                        boolean enableAudit)
            throws ServerException {
        // Same as the overload above, with the audit thread-local set for the call and restored
        // afterwards.
        boolean oldEnabledValue = AuditManager.setEnabledThreadLocal(enableAudit);
        try {
            checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.EDIT, true);

            optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<AgentEntity>(
                    "Optimistic locking error while updating agent runtime state for node id:" +
                    nodeId) {
                @Override
                public AgentEntity doEntityUpdate()
                        throws ServerException {
                    return myself.updateApplicationComponentNodeAgentRuntimeState(nodeId, latestVmStartupOptions, latestVmSystemProperties, latestEnvironmentVariables, nodeMetaInfo);
                }
            });

        }
        finally {
            AuditManager.setEnabledThreadLocal(oldEnabledValue);
        }

    }

    private static MapDifference<String, String> nameValuePairArraysDifference(NameValuePair[] left, NameValuePair[] right) {

        // Both sides become ordered maps copied into ImmutableMaps, which reject a null name or
        // value with a NullPointerException. Maps.difference then sorts the keys into three
        // groups. For old {a=1, b=2} and new {b=3, c=4}: c=4 is only on the right (added), a=1
        // only on the left (removed), and b differs (2 to 3).
        Map<String, String> leftMap = ImmutableMap.copyOf(NameValuePair.convertNameValuePairsToOrderedMap(left));
        Map<String, String> rightMap = ImmutableMap.copyOf(NameValuePair.convertNameValuePairsToOrderedMap(right));
        MapDifference<String, String> difference = Maps.difference(leftMap, rightMap);
        return difference;
    }

    @Override
    @TransactionAttribute (TransactionAttributeType.REQUIRED)
    public AgentEntity updateApplicationComponentNodeAgentRuntimeState(long nodeId,
                                                                       String[] latestVmStartupOptions,
                                                                       NameValuePair[] latestVmSystemProperties,
                                                                       NameValuePair[] latestEnvironmentVariables,
                                                                       NameValuePair[] nodeMetaInfo)
            throws ServerException {
        // Records an agent's runtime state. Node meta info is written when given. Then, if the
        // node has an app agent and any of the three lists is given, startup options, system
        // properties and environment variables are each filtered by the agent type's rules, stored
        // in the agent's history when changed, and turned into an archived
        // APPLICATION_CONFIG_CHANGE event listing what was added, removed or modified. Events are
        // saved asynchronously. Returns the agent, or null when the node has none.
        ApplicationComponentNodeEntity node = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);
        if (node == null) {
            throw new ObjectNotFoundException("Application component node id:" + nodeId + " does not exist");
        }

        // Meta info is written even when the node has no app agent, which is why it comes before
        // that check.
        if (nodeMetaInfo != null) {
            node.setEntityWriteLock();
            node.setMetaInfo(nodeMetaInfo);
        }

        if (!node.isAppAgentPresent()) {
            return null;
        }

        AgentEntity agent = node.getAppAgent();
        // Nothing else to record, so the agent is returned without a write lock.
        if (latestVmStartupOptions == null && latestVmSystemProperties == null &&
                latestEnvironmentVariables == null) {
            return agent;
        }

        agent.setEntityWriteLock();
        LinkedList<AgentEventData> configChangeEvents = new LinkedList<AgentEventData>();
        // Every event from this call is stamped with the agent's last start time, not the current
        // time.
        long timestamp = agent.getLastAgentStartTimestamp();
        // Startup option changes are not tracked for .NET agents
        if (latestVmStartupOptions != null && agent.getType() != AgentType.DOT_NET_APP_AGENT) {
            // Exclusion rules drop options that are not compared, for example -Dcomm= options for
            // the agent types that have such a rule.
            List<AgentChangeEventRules.Rule> rules = AgentChangeEventRules.Rules.getRules(agent.getType(),
                    AgentChangeEventRules.PropertyType.STARTUP_OPTIONS, AgentChangeEventRules.RuleType.EXCLUDE);
            latestVmStartupOptions = applyRules(latestVmStartupOptions, rules);
            // A non-null result holds the previous options and marks a change; null means no event
            // is produced.
            String [] oldVmStartupOptions =
                    agent.addStartupOptionsToHistoryIfChanged(latestVmStartupOptions, timestamp);

            if (oldVmStartupOptions != null) {
                // Compared as sets, so reordering options or repeating one is not reported. The
                // counters number the entries, as in Added Option 1: and Removed Option 1:.
                ImmutableSet<String> oldVmStartupOptionsSet = ImmutableSet.copyOf(oldVmStartupOptions);
                ImmutableSet<String> latestVmStartupOptionsSet = ImmutableSet.copyOf(latestVmStartupOptions);
                Map<String, String> eventDetails = new LinkedHashMap<String, String>();
                Set<String> addedElements = Sets.difference(latestVmStartupOptionsSet, oldVmStartupOptionsSet);
                int counter = 1;
                for (String addedElement: addedElements) {
                    eventDetails.put("Added Option " + counter++ + ":", addedElement);
                }
                Set<String> removedElements = Sets.difference(oldVmStartupOptionsSet, latestVmStartupOptionsSet);
                counter = 1;
                for (String removedElement: removedElements) {
                    eventDetails.put("Removed Option " + counter++ + ":", removedElement);
                }
                AgentEventData agentEventData = new AgentEventData(timestamp,
                        NotificationSeverity.INFO, EventType.APPLICATION_CONFIG_CHANGE,
                        eventDetails,
                        EventMessage.SERVER_VM_STARTUP_OPTIONS_CHANGED);
                agentEventData.setArchived(true);
                configChangeEvents.add(agentEventData);
            }
        }

        if (latestVmSystemProperties != null) {
            List<AgentChangeEventRules.Rule> rules = AgentChangeEventRules.Rules.getRules(agent.getType(),
                AgentChangeEventRules.PropertyType.SYSTEM_PROP, AgentChangeEventRules.RuleType.EXCLUDE);
            // System properties get only exclusion rules; for agent types without any, the array
            // passes through unchanged.
            latestVmSystemProperties = applyRules(latestVmSystemProperties, rules);
            NameValuePair[] oldVmSystemProperties =
                    agent.addSystemPropertiesToHistoryIfChanged(latestVmSystemProperties, timestamp);

            if (oldVmSystemProperties != null) {
                // Old values are on the left and new values on the right, so right-only entries
                // are additions and left-only entries are removals. A property whose value changed
                // is written as name=old (changed to) name=new.
                MapDifference<String, String> propertiesDifference = nameValuePairArraysDifference(oldVmSystemProperties,
                        latestVmSystemProperties);
                Map<String, String> eventDetails = new LinkedHashMap<String, String>();

                Map<String,String> addedEntries = propertiesDifference.entriesOnlyOnRight();
                int counter = 1;
                for (Map.Entry<String, String> addedEntry : addedEntries.entrySet()) {
                    eventDetails.put("Added Property " + counter++ + ":",
                            addedEntry.getKey() + "=" + addedEntry.getValue());
                }
                Map<String, String> removedEntries = propertiesDifference.entriesOnlyOnLeft();
                counter = 1;
                for (Map.Entry<String, String> removedEntry : removedEntries.entrySet()) {
                    eventDetails.put("Removed Property " + counter++ + ":",
                            removedEntry.getKey() + "=" + removedEntry.getValue());
                }
                Map<String, MapDifference.ValueDifference<String>> modifiedEntries = propertiesDifference.entriesDiffering();
                counter = 1;
                for (Map.Entry<String, MapDifference.ValueDifference<String>> modifiedEntry : modifiedEntries.entrySet()) {
                    eventDetails.put("Modified Property " + counter++ + ":",
                            modifiedEntry.getKey() + "=" + modifiedEntry.getValue().leftValue() + " (changed to) "
                            + modifiedEntry.getKey() + "=" + modifiedEntry.getValue().rightValue());
                }
                AgentEventData agentEventData = new AgentEventData(timestamp,
                        NotificationSeverity.INFO, EventType.APPLICATION_CONFIG_CHANGE,
                        eventDetails,
                        EventMessage.SERVER_VM_SYSTEM_PROPERTIES_CHANGED);
                agentEventData.setArchived(true);
                configChangeEvents.add(agentEventData);
            }
        }

        if (latestEnvironmentVariables != null) {
            List<AgentChangeEventRules.Rule> rules = AgentChangeEventRules.Rules.getRules(agent.getType(),
                AgentChangeEventRules.PropertyType.ENV_PROP, AgentChangeEventRules.RuleType.REPLACE);
            // Environment variables get only replacement rules, which rename variables such as
            // JAVA_MAIN_CLASS_123 to JAVA_MAIN_CLASS, so a changing suffix is not reported as a
            // change.
            latestEnvironmentVariables = applyRules(latestEnvironmentVariables, rules);
            NameValuePair[] oldEnvironmentVariables =
                    agent.addEnvironmentVariablesToHistoryIfChanged(latestEnvironmentVariables, timestamp);

            if (oldEnvironmentVariables != null) {
                MapDifference<String, String> environmentVariablesDifference =
                        nameValuePairArraysDifference(oldEnvironmentVariables, latestEnvironmentVariables);
                Map<String, String> eventDetails = new LinkedHashMap<String, String>();

                Map<String,String> addedEntries = environmentVariablesDifference.entriesOnlyOnRight();
                int counter = 1;
                for (Map.Entry<String, String> addedEntry : addedEntries.entrySet()) {
                    eventDetails.put("Added Variable " + counter++ + ":",
                            addedEntry.getKey() + "=" + addedEntry.getValue());
                }
                Map<String, String> removedEntries = environmentVariablesDifference.entriesOnlyOnLeft();
                counter = 1;
                for (Map.Entry<String, String> removedEntry : removedEntries.entrySet()) {
                    eventDetails.put("Removed Variable " + counter++ + ":",
                            removedEntry.getKey() + "=" + removedEntry.getValue());
                }
                Map<String, MapDifference.ValueDifference<String>> modifiedEntries = environmentVariablesDifference.entriesDiffering();
                counter = 1;
                for (Map.Entry<String, MapDifference.ValueDifference<String>> modifiedEntry : modifiedEntries.entrySet()) {
                    eventDetails.put("Modified Variable " + counter++ + ":",
                            modifiedEntry.getKey() + "=" + modifiedEntry.getValue().leftValue() + " (changed to) "
                            + modifiedEntry.getKey() + "=" + modifiedEntry.getValue().rightValue());
                }
                AgentEventData agentEventData = new AgentEventData(timestamp,
                        NotificationSeverity.INFO, EventType.APPLICATION_CONFIG_CHANGE,
                        eventDetails,
                        EventMessage.SERVER_ENV_VARS_CHANGED);
                agentEventData.setArchived(true);
                configChangeEvents.add(agentEventData);
            }
        }

        // Events go to the executor instead of being saved in this transaction, so a slow save
        // does not hold the transaction open and a failed save does not roll it back.
        saveEventsAsync(configChangeEvents, nodeId, node);
        optimisticLockRecoveryHelper.beforeReturn();
        return agent;
    }

    @VisibleForTesting
    SkippingExecutor getApplicationComponentManagerExecutor() {
        // Package-visible accessor over the shared executor, so tests can substitute it.
        return APPLICATION_COMPONENT_MANAGER_EXECUTOR;
    }

    @VisibleForTesting
    void saveEventsAsync(final List<AgentEventData> configChangeEvents, final long nodeId, ApplicationComponentNodeEntity node) {
        // An empty list leaves the executor untouched. Unmanaged nodes have no machine, so their
        // events are dropped with a warning. The task captures only the list and the two ids,
        // since it runs on another thread after this transaction.
        if (!configChangeEvents.isEmpty()) {
            if (!node.isUnmanaged()) {
                final Long machineId = node.getMachine().getId();
                getApplicationComponentManagerExecutor()
                        .submit(() -> saveEvents(configChangeEvents, nodeId, machineId))
                        .exceptionally(throwable -> {
                                    // The handler looks at the wrapped cause. A SkippedException
                                    // from the executor, and any other failure, both go to the
                                    // throttled logger instead of propagating.
                                    if (throwable.getCause() instanceof SkippingExecutor.SkippedException) {
                                        repetitiveMessageLogger.warn(Markers.APPLICATION_COMPONENT_MANAGER_BEAN,
                                                "ID000486 Skipping of saving {} events [node:{}, machine:{}]. {}",
                                                configChangeEvents.size(), nodeId, machineId,
                                                throwable.getCause().getLocalizedMessage());

                                    } else {
                                        repetitiveMessageLogger.warn(Markers.APPLICATION_COMPONENT_MANAGER_BEAN,
                                                "ID000487 Failed to execute of saving {} events because of unexpected error. [node:{}, machine:{}].",
                                                configChangeEvents.size(), nodeId, machineId, throwable);
                                    }
                                    return null;
                                }
                        );
            } else {
                log.warn("Encountered node id:" + nodeId + " that should be assigned to a machine but is not.");
            }
        }
    }

    private void saveEvents(List<AgentEventData> configChangeEvents, long nodeId, long machineId) {
        try {
            // Wraps ServerException in a RuntimeException so the failure completes the future
            // exceptionally and reaches the handler in saveEventsAsync.
            eventReceiver.saveEvents(configChangeEvents, 0, nodeId, machineId,
                    new JavaLogger(java.util.logging.Logger.getLogger("com.appdynamics.AGENT.EVENTS_UPLOAD")));
        } catch (ServerException e) {
            throw new RuntimeException("Unexpected exception while saving events: " + e.getLocalizedMessage(), e);
        }
    }

    private String[] applyRules(String[] values, List<AgentChangeEventRules.Rule> rules) {
        // With no rules, the same array is returned. Otherwise each value goes through applyRule,
        // and values it excludes are left out, so the result can be shorter than the input.
        if (rules.isEmpty()) return values;
        List<String> newValues = new ArrayList<String>();
        for (String value: values) {
            String newValue = applyRule(value, rules);
            if (newValue != null) {
                newValues.add(newValue);
            }
        }
        return newValues.toArray(new String[newValues.size()]);
    }

    private String applyRule(String value, List<AgentChangeEventRules.Rule> rules) {
        // Applies the rules to one value in order. An EXCLUDE that matches returns null at once. A
        // REPLACE that matches swaps in the whole replacement, which later rules then see. For
        // value -Dcomm=host:1 and a starts-with -Dcomm= exclusion, the value is dropped. A REPLACE
        // rule that is not a ReplaceRule, or an unknown type, is logged and skipped.
        for (AgentChangeEventRules.Rule rule: rules) {
            switch (rule.matchType) {
                case STARTS_WITH:
                    switch (rule.ruleType) {
                        case EXCLUDE:
                            if (value.startsWith(rule.getRuleMatchString())) return null;
                            break;
                        case REPLACE:
                            try {
                                AgentChangeEventRules.ReplaceRule replaceRule = ((AgentChangeEventRules.ReplaceRule)rule);
                                if (value.startsWith(rule.getRuleMatchString())) value = replaceRule.getReplaceWith();
                            } catch (ClassCastException ce) {
                                log.warn("Incompatible rule: " + rule.ruleMatchString + " and ruleType REPLACE.");
                            }
                            break;
                        default:
                            log.warn("Invalid rule type:" + rule.ruleType);
                    }
                    break;
                case EQUALS:
                    switch (rule.ruleType) {
                        case EXCLUDE:
                            if (value.equals(rule.getRuleMatchString())) return null;
                            break;
                        case REPLACE:
                            try {
                                AgentChangeEventRules.ReplaceRule replaceRule = ((AgentChangeEventRules.ReplaceRule)rule);
                                if (value.equals(rule.getRuleMatchString())) value = replaceRule.getReplaceWith();
                            } catch (ClassCastException ce) {
                                log.warn("Incompatible rule: " + rule.ruleMatchString + " and ruleType REPLACE.");
                            }
                            break;
                        default:
                            log.warn("Invalid rule type:" + rule.ruleType);
                    }
                    break;
                default:
                    log.warn("Invalid match type:" + rule.matchType);
            }
        }
        return value;
    }

    private NameValuePair[] applyRules (NameValuePair[] nameValuePairs, List<AgentChangeEventRules.Rule> rules){
        if (rules.isEmpty()) {
            return nameValuePairs;
        }
        // Works like the string version but on names only, and it renames the given NameValuePair
        // objects in place, so the caller's array elements change too. An exclude match marks the
        // pair, and later rules still run on it. Two variables such as JAVA_MAIN_CLASS_1 and
        // JAVA_MAIN_CLASS_2 both come out named JAVA_MAIN_CLASS.
        List<NameValuePair> newNVPs = new ArrayList<NameValuePair>();
        for (NameValuePair nameValuePair : nameValuePairs) {
            boolean exclude = false;
            for (AgentChangeEventRules.Rule rule : rules){
                switch (rule.matchType){
                    case STARTS_WITH:
                        switch (rule.ruleType){
                            case EXCLUDE:
                                if (nameValuePair.getName().startsWith(rule.getRuleMatchString())){
                                    exclude = true;
                                }
                                break;
                            case REPLACE:
                                try {
                                    AgentChangeEventRules.ReplaceRule replaceRule = (AgentChangeEventRules.ReplaceRule) rule;
                                    if (nameValuePair.getName().startsWith(rule.getRuleMatchString())){
                                        nameValuePair.setName(replaceRule.getReplaceWith());
                                    }
                                } catch (ClassCastException e){
                                    log.warn("Incompatible rule: " + rule.ruleMatchString + " and ruleType REPLACE.");
                                }
                                break;
                            default:
                                log.warn("Invalid rule type:" + rule.ruleType);
                                break;
                        }
                        break;
                    case EQUALS:
                        switch (rule.ruleType){
                            case EXCLUDE:
                                if (nameValuePair.getName().equals(rule.getRuleMatchString())){
                                    exclude = true;
                                }
                                break;
                            case REPLACE:
                                try {
                                    AgentChangeEventRules.ReplaceRule replaceRule = (AgentChangeEventRules.ReplaceRule) rule;
                                    if (nameValuePair.getName().equals(rule.getRuleMatchString())){
                                        nameValuePair.setName(replaceRule.getReplaceWith());
                                    }
                                } catch (ClassCastException e){
                                    log.warn("Incompatible rule: " + rule.ruleMatchString + " and ruleType REPLACE.");
                                }
                                break;
                            default:
                                log.warn("Invalid rule type:" + rule.ruleType);
                                break;
                        }
                        break;
                    default:
                        log.warn("Invalid match type:" + rule.matchType);
                }
            }
            if (!exclude){
                newNVPs.add(nameValuePair);
            }
        }

        return newNVPs.toArray(new NameValuePair[newNVPs.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationComponentNodeEntity updateNodeHistoricalStateOptimisticLockRecovery(final long nodeId, final boolean historical, final boolean checkAccount) throws ServerException {
        // Wraps updateNodeHistoricalState in the recovery helper; each attempt runs through myself
        // in a new transaction.
        String failureMsg = "Optimistic locking failures when attempting to set node id: " + nodeId + " historical state to " + historical;
        AEntityUpdateStrategy<ApplicationComponentNodeEntity> strategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg) {

            @Override
            public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException {
                return myself.updateNodeHistoricalState(nodeId, historical, checkAccount);}
        };
        return (ApplicationComponentNodeEntity)optimisticLockRecoveryHelper.doEntityUpdate(strategy);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateNodeHistoricalState(final long appComponentNodeId, final boolean historical, final boolean checkAccount) throws ServerException {

        // Loads the node with a write lock; checkAccount makes a node of another account look
        // missing. The flag changes only when it differs, but policies are adjusted every time:
        // removed when historical, re-enabled otherwise. Events follow the node's resulting state.
        ApplicationComponentNodeEntity node = optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, appComponentNodeId);
        if (checkAccount && !node.isAssignedToAccount(_getCurrentAccountId())){
            throw new ObjectNotFoundException("Invalid application component node id:" + appComponentNodeId);
        }
        if (node.isHistorical() && !historical) {
            node.setHistorical(false);
        } else if (!node.isHistorical() && historical) {
            node.setHistorical(true);
        }
        if (historical) {
            policyMgr.removeAffectedPolicies(EntityType.APPLICATION_COMPONENT_NODE, appComponentNodeId, true, false);
        } else {
            policyMgr.enableAffectedPolicies(EntityType.APPLICATION_COMPONENT_NODE, appComponentNodeId);
        }
        enqueueNodeHistoricalStateUpdateEvent(node);
        optimisticLockRecoveryHelper.beforeReturn();
        return node;
    }

    // Always queues a lifecycle update. A registered node also gets a metric tree DELETE when
    // historical or an ADD when active, so the tree follows the flag. Unregistered nodes have no
    // tier to name and get only the lifecycle event.
    private void enqueueNodeHistoricalStateUpdateEvent(ApplicationComponentNodeEntity node){
        eventProcessor.enqueueEvent(ACNLifecycleEvent.createForUpdate(node.getAccountId(), node.getId()));
        if (node.isUnregistered()){
            return;
        }
        if (node.isHistorical()){
            eventProcessor.enqueueEvent(new ACNMetricTreeEvent(ApplicationMetricTreeEventType.DELETE, node.getComponent().getApplication().getAccount().getId(), node.getComponent().getApplication().getId(), node.getComponent().getId(), node.getId()));
        }
        else{
            eventProcessor.enqueueEvent(new ACNMetricTreeEvent(ApplicationMetricTreeEventType.ADD, node.getComponent().getApplication().getAccount().getId(), node.getComponent().getApplication().getId(), node.getComponent().getId(), node.getId()));
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateNodeForMoveAcrossMachinesInternal(final long appComponentNodeId, final long machineId, final AgentType agentType, AgentVersion agentVersion) throws ServerException {
        // find machine
        MachineInstanceEntity machineEntity = machineMngr.getMachine( machineId, true );

        // Moves a node to another machine in its own transaction. Nothing moves when the machine
        // is the same or reassociation is disabled. The new machine is asked to re-register when
        // the application is not present on it. The old machine is deleted if
        // deleteMachineIfNecessary agrees, or else asked to re-register. After commit, the old
        // machine-to-node link leaves the cache. The MDS update is queued in every case.
        ApplicationComponentNodeEntity node = optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, appComponentNodeId);

        // if machine has not changed, update not necessary
        final long oldMachineId = node.getMachine().getId();
        // The account checks sit inside this branch, so a call that moves nothing returns the node
        // without them. When moving, the node must belong to the current account and to the
        // machine's account.
        if (oldMachineId != machineId && appAgentCanChangeNodeMachineAssociation(agentType, agentVersion, oldMachineId) ){
            log.info(String.format("Moving node %d to new machine. Old: %d (\"%s\").  New: %d (\"%s\").",
                                   appComponentNodeId,
                                   oldMachineId,
                                   node.getMachine().getName(),
                                   machineId,
                                   machineEntity.getName()));

            if (!node.isAssignedToAccount(_getCurrentAccountId())){
                throw new ObjectNotFoundException("Invalid application component node id:" + appComponentNodeId);
            }
            if (!node.isAssignedToAccount(machineEntity.getAccountId())){
                throw new ObjectNotFoundException("Attempting to assign node with id " + appComponentNodeId + " from account " + node.getAccountId() + " to machine from account " + machineEntity.getAccountId());
            }

            final long appId = getApplicationIdByNodeId(node.getId());
            if (appId != -1) {
                if (!machineMngr.isApplicationPresentOnMachine(machineId, appId)) {
                    // ask the new machine to re-register
                    machineMngr.requestAgentReregistration(machineId);
                }
            }

            node.setMachine( machineEntity );

            // clean up the old machine
            boolean didDelete = machineMngr.deleteMachineIfNecessary(oldMachineId);
            if (!didDelete){
                machineMngr.requestAgentReregistration(oldMachineId);
            }

            registerTransactionListener(new SuccessfulTransactionListener(){
                @Override
                protected void doSuccessfulAfterCompletion(){
                    // Reads only the final oldMachineId and the node id, since it runs after the
                    // transaction.
                    metadataCache.removeMachineToNodesRelationsFromCache(oldMachineId, Collections.singleton(node.getId()));
                }
            });
            eventProcessor.enqueueEvent(ACNLifecycleEvent.createForUpdate(node.getAccountId(), node.getId()));
        }
        optimisticLockRecoveryHelper.beforeReturn();
        registerUpdateMdsNodeEntityTransactionListener(node);
        return node;
    }

    //This operation executes in its own transaction
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateNodeUniqueLocalId(long appComponentNodeId,
                                                                  String nodeUniqueLocalId) throws ServerException {
        // Write-locked load in a new transaction; a node of another account is reported missing.
        // The MDS update is queued for after commit.
        ApplicationComponentNodeEntity node = optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, appComponentNodeId);
        if (!node.isAssignedToAccount(_getCurrentAccountId())){
            throw new ObjectNotFoundException("Invalid application component node id:" + appComponentNodeId);
        }
        node.setUniqueLocalId(nodeUniqueLocalId);
        optimisticLockRecoveryHelper.beforeReturn();
        registerUpdateMdsNodeEntityTransactionListener(node);
        return node;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationComponentNodeEntity resolveNodeTypeFromServerVersionOptimisticLockRecovery(final long nodeId, final String serverVersion) throws ServerException {
        // Cheap check first, outside any transaction. Only a node with no type, or a node typed
        // Other while a non-blank server version is given, needs resolving, and only then does the
        // recovery helper run the write. Any other node is returned as read.
        ApplicationComponentNodeEntity node = getApplicationComponentNodeByIdRaw(nodeId, true);
        if (node == null || !node.isAssignedToAccount(_getCurrentAccountId())) {
            throw new ObjectNotFoundException("Invalid application component node id:" + nodeId);
        }
        NodeTypeEntity nodeType = node.getNodeType();
        if (nodeType == null || (nodeType.getName().equals("Other") && !StringUtils.isBlank(serverVersion)) ) {
            String failureMsg = "Optimistic locking failures when attempting to resolve node type for node id: " + nodeId + " using server version " + serverVersion;
            AEntityUpdateStrategy<ApplicationComponentNodeEntity> strategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg) {

                @Override
                public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException {
                    return myself.resolveNodeTypeFromServerVersion(nodeId, serverVersion);
                }
            };
            return (ApplicationComponentNodeEntity)optimisticLockRecoveryHelper.doEntityUpdate(strategy);
        } else {
            return node;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity resolveNodeTypeFromServerVersion(long appComponentNodeId, String serverVersion) throws ServerException {
        // The node type is replaced only when the server version maps to a different one; an
        // unchanged type skips beforeReturn and the MDS update.
        ApplicationComponentNodeEntity node = optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, appComponentNodeId);
        if (!node.isAssignedToAccount(_getCurrentAccountId())){
            throw new ObjectNotFoundException("Invalid application component node id:" + appComponentNodeId);
        }
        NodeTypeEntity newNodeType = nodeTypeMngr.getNodeTypeByServerVersion(serverVersion);
        if (!Objects.equals(node.getNodeType(), newNodeType)) {
            node.setNodeType(newNodeType);
            optimisticLockRecoveryHelper.beforeReturn();
            registerUpdateMdsNodeEntityTransactionListener(node);
        }
        return node;
    }

    /*
     * Updates the node's App Agent information through the optimistic lock recovery helper
     */
    private ApplicationComponentNodeEntity getUpdatedApplicationComponentNodeAgentInfo(final long nodeId, final AAppDynamicsAgent appAgent, final int noOfLicenseUnits, final boolean optimisticLockingRecovery) throws ServerException {
        // Runs updateApplicationComponentNodeAgentInfo through myself inside the recovery helper,
        // so each attempt is its own REQUIRES_NEW transaction.
        return (ApplicationComponentNodeEntity)optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<ApplicationComponentNodeEntity>("Optimistic locking error while setting app agent info for node id:" + nodeId) {

            @Override
            public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException {
                return myself.updateApplicationComponentNodeAgentInfo(nodeId, appAgent, noOfLicenseUnits, optimisticLockingRecovery);}
        });
    }

    private ApplicationComponentNodeEntity updateApplicationComponentNodeAgentInfoNoFlush(long nodeId, AAppDynamicsAgent appAgent, final int noOfLicenseUnits, boolean optimisticLockingRecovery) throws ServerException{
        // Fills defaults on the caller's agent object, including the current time when no start
        // time is given. The node is loaded with a write lock on the recovery path and with a
        // plain find otherwise. A node without an agent gets a new AgentEntity of that type; an
        // existing agent is write-locked on the recovery path. The agent records the details under
        // the node's account, the license units are stored, and a lifecycle update and an MDS
        // update are queued.
        if(appAgent.getType() == null) {
            // Default to an app agent when no agent type is given
            appAgent.setType(AgentType.APP_AGENT);
        }

        if (appAgent.getLastStartTime() == null) {
            appAgent.setLastStartTime(new Date(ClockUtils.getCurrentTime()));
        }
        EntityManager entityManager =  getEntityManager();
        ApplicationComponentNodeEntity node = optimisticLockingRecovery ? optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, nodeId) :
                                                                 entityManager.find(ApplicationComponentNodeEntity.class, nodeId);
        AgentEntity agent;
        if (!node.isAppAgentPresent()) {
            agent = new AgentEntity();
            agent.setType(appAgent.getType());
            node.setAppAgent(agent);
        } else {
            agent = node.getAppAgent();
            if (optimisticLockingRecovery) {
                agent.setEntityWriteLock();
            }
        }
        agent.registerAgentInfo(appAgent, entityManager, node.getAccountId());
        node.setNumberOfLicenseUnits(noOfLicenseUnits);
        eventProcessor.enqueueEvent(ACNLifecycleEvent.createForUpdate(node.getAccountId(), nodeId));
        registerUpdateMdsNodeEntityTransactionListener(node);
        return node;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateApplicationComponentNodeAgentInfo(long nodeId, AAppDynamicsAgent appAgent, final int noOfLicenseUnits, boolean optimisticLockingRecovery) throws ServerException{
        // Same update as above, closed with beforeReturn; called through myself, it gets its own
        // transaction.
        ApplicationComponentNodeEntity node = updateApplicationComponentNodeAgentInfoNoFlush(nodeId, appAgent, noOfLicenseUnits, optimisticLockingRecovery);
        optimisticLockRecoveryHelper.beforeReturn();
        return node;
    }

    /*
     * Updates the node's unique local id through the optimistic lock recovery helper
     */
    private ApplicationComponentNodeEntity updateNodeUniqueLocalIdOptimisticLockingRecovery(final long nodeId, final String nodeUniqueLocalId) throws ServerException {
        // Wraps updateNodeUniqueLocalId in the recovery helper, with each attempt through myself
        // in a new transaction.
        String failureMsg = "Optimistic locking failures when attempting to set unique local id: " + nodeUniqueLocalId + " for node id: " + nodeId;
        AEntityUpdateStrategy<ApplicationComponentNodeEntity> strategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg) {

            @Override
            public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException{
                return myself.updateNodeUniqueLocalId(nodeId, nodeUniqueLocalId);}
        };
        return (ApplicationComponentNodeEntity)(optimisticLockRecoveryHelper.doEntityUpdate(strategy));
    }

    private ApplicationComponentNodeEntity getApplicationComponentNode(String nodeUniqueLocalId, long machineId){
        // Null for a null local id or no match. When several nodes match, a warning is logged and
        // the first row wins.
        if (nodeUniqueLocalId == null){
            return null;
        }
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findComponentNodeByUniqueLocalId(nodeUniqueLocalId, machineId);
        if (nodes.isEmpty()){
            return null;
        }
        if (nodes.size() > 1){
            log.warn("Encountered multiple application component nodes with unique local id [" + nodeUniqueLocalId + "] assigned to machine id:" + machineId);
        }
        return nodes.get(0);
    }

    //This operation executes in its own transaction
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity createApplicationComponentNode(String nodeUniqueLocalId,
                                                                         long machineId,
                                                                         String serverVersion,
                                                                         int numberOfLicenseUnits) throws ServerException {

        // Creates a node without a tier, in its own transaction, for a registering agent.
        RequestContext context = requestContext.get();
        AccountEntity accountEntity = accountDao.findById(context.getAccountId());
        String mdsAccountId = accountEntity.getKey();
        // The meter references come from the node manager for the account's key; the limit check
        // runs before the node is built.
        Set<MeterReference> meterReferences = this.nodeManager.getMeterReferences(mdsAccountId);

        meteringClient.checkLimits(meterReferences);
        // getMachine throws ObjectNotFoundException for a missing machine or one of another
        // account, before anything is persisted. The node name is the machine's internal name, a
        // dash and the local id, so host7 with local id 1 gives host7-1.
        MachineInstanceEntity machine = getMachine( machineId );
        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setName(machine.getInternalName() + "-" + nodeUniqueLocalId);
        node.setUniqueLocalId(nodeUniqueLocalId);
        node.setMachineId(machineId);
        node.setNodeType(nodeTypeMngr.getNodeTypeByServerVersion(serverVersion).toDTO());
        node.setAppAgentPresent(true);
        EntityManager entityManager =  getEntityManager();
        ApplicationComponentNodeEntity entity = new ApplicationComponentNodeEntity();
        auditLogService.attachAuditSession( entity );
        entity.fromDTO(node, entityManager);
        entity.setNumberOfLicenseUnits(numberOfLicenseUnits);
        entity.setCreationTimestamp(ClockUtils.getCurrentTime());
        entityManager.persist(entity);
        eventProcessor.enqueueEvent(ACNLifecycleEvent.createForAdd(entity.getAccountId(), entity.getId()));
        log.info("ID000233 Created Node {} for Machine {}", entity.getId(),machineId);
        // Counted once the entity is persisted in this transaction, then handed to the
        // after-create handlers.
        meteringClient.addCounts(meterReferences, 1L);
        doAfterCreateCallBacks(entity.getId(), EntityType.APPLICATION_COMPONENT_NODE);
        // Not journalled yet: the node has no tier, which MDS needs. The update that puts it in its
        // tier journals it.
        return entity;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesByComponentName(long appId
            , String componentName, List<String> nodeNames) {

        return applicationComponentNodeDao.getNodesByAppIdAndComponentNameAndNodeNames(appId, componentName, nodeNames);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnregisteredComponentNode[] getUnRegisteredComponentNodes() throws ServerException {
        // Nodes of the current account that have no tier, each paired with its machine's internal
        // name; the unique local id is reported as the install directory.
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findComponentNodesWithNoComponent(_getCurrentAccountId());
        UnregisteredComponentNode[] unregisteredNodes = new UnregisteredComponentNode[nodes.size()];
        int i = 0;
        for (ApplicationComponentNodeEntity node : nodes) {
            UnregisteredComponentNode unregisteredNode = new UnregisteredComponentNode();
            unregisteredNode.setComponentNode(node.toDTO());
            unregisteredNode.setHostName(node.getMachine().getInternalName());
            unregisteredNode.setInstallDir(node.getUniqueLocalId());
            unregisteredNodes[i++] = unregisteredNode;
        }
        return unregisteredNodes;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfos(long applicationId) throws ServerException {
        // The backend call lookups and changes from here on delegate to the backend service.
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
        // Clears the persistence context so every read below comes from the database. For the
        // application's non-historical nodes, its tiers and the application itself, all stored
        // agent configuration rows are loaded, and every entity and agent type pair without a row
        // is entered as null. For 2 nodes, 1 tier and the application with 5 agent types, that
        // makes 20 keys. Each node's configuration is then reloaded into the config cache, and the
        // global cache is cleared in finally.
        getEntityManager().clear();
        final Set<Long> nodeIds = getAllApplicationComponentNodeIds(appId);
        // set up data structures
        Map<EntityType, Set<Long>> entitiesToRefresh = new EnumMap<EntityType, Set<Long>>(EntityType.class);
        Set<Long> tiersToRefresh = metadataCache.getTierIdsByAppId(appId);
        entitiesToRefresh.put(EntityType.APPLICATION_COMPONENT_NODE, nodeIds);
        entitiesToRefresh.put(EntityType.APPLICATION_COMPONENT, tiersToRefresh);
        entitiesToRefresh.put(EntityType.APPLICATION, Collections.singleton(appId));
        // keys found in the DB, plus null entries for keys that are missing there
        Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> preloadedKeys = new HashMap<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity>();
        for (Map.Entry<EntityType, Set<Long>> entry : entitiesToRefresh.entrySet()) {
            EntityType entityType = entry.getKey();
            Set<Long> entityIds = entitiesToRefresh.get(entityType);
            // Skipped so that no query runs for an empty id set.
            if(entityIds.isEmpty()) {
                continue;
            }
            List<AgentConfigurationEntity> dbEntries = getAgentConfigurationEntities(entityType, entityIds);
            for(AgentConfigurationEntity e : dbEntries) {
                preloadedKeys.put(e.getHierarchicalConfigKey().toDTO(), e);
            }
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
            AHierarchicalConfigObjectPersistorBean.initGlobalConfigCache(preloadedKeys);
            for (long nodeId : nodeIds) {
                try{
                    // A failure for one node is logged, and the other nodes still refresh.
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
        // Native query over the agent_configuration table that matches one entity type, the given
        // ids and every known agent type name; the rows map to AgentConfigurationEntity.
        Query query = getEntityManager().createNativeQuery("select * from agent_configuration e where e.entity_type = :entityType and e.entity_id IN (:entityIds) and e.agent_type IN (:agentTypes)",
                AgentConfigurationEntity.class)
                .setParameter("entityType", entityType.name())
                .setParameter("entityIds", entityIds)
                .setParameter("agentTypes", AgentTypeUtils.getAgentTypeNames(AgentType.getAgentTypes()));
        @SuppressWarnings("unchecked")
        List<AgentConfigurationEntity> dbEntries = query.getResultList();
        return dbEntries;

    }

    private TimestampedObject<NodeProperties> refreshAgentConfigCache(long nodeId, boolean forceRefresh) throws ServerException {
        // putIfAbsent keeps one shared entry per node: the first caller's new object is stored,
        // and later callers use it. The entry's own lock makes concurrent loads of one node take
        // turns. The entry is reloaded when forced or still empty. When no configuration entity
        // exists, the entry keeps what it had, which may be no object.
        TimestampedObject<NodeProperties> newObj = new TimestampedObject<NodeProperties>();
        TimestampedObject<NodeProperties> existingObj = configCache.addAgentConfigurationIfAbsent(nodeId, newObj);
        if (existingObj == null) existingObj = newObj;

        // Lock the cache entry while it is (re)loaded from the agent configuration
        existingObj.lock();
        try{
            if(forceRefresh || existingObj.getObject() == null){
                AgentConfigurationEntity agentConfigurationEntity = agentMgr.getAgentConfigurationByComponentNodeIdInternal(nodeId);

                if(agentConfigurationEntity != null){
                    NodeProperties nodeProps = new NodeProperties(agentConfigurationEntity.getAgentConfigurationChangeTimestamp(),
                                                agentConfigurationEntity.getAgentConfigurationAsNameValuePairs());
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
        // Takes the first element of the lookup for this one id.
        return getUnresolvedBackendCallInfosById(callId)[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosById(long... callIds) throws ServerException {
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
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBackendCallInfos(long... unresolvedBackendCallInfoIds) throws ServerException {
        backendService.deleteBackendCallInfos(unresolvedBackendCallInfoIds);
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
        // Answers a polling agent. With no properties, the caller gets the current object. When
        // its timestamp equals the entry's last modified timestamp, it gets null, meaning nothing
        // changed; otherwise it gets the current object. A caller holding 1000 against an entry at
        // 1000 gets null; against an entry at 1200 it gets the new properties.
        TimestampedObject<NodeProperties> config = refreshAgentConfigCache(componentNodeId, false);

        if(properties == null){
            return config.getObject();
        }

        if(properties.getTimestamp() == config.getLastModifiedTimestamp()){
            return null;
        }
        else{
            return config.getObject();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean deleteDummyApplicationComponentNodeForMachine(long machineInstanceId, long appId) throws ServerException {
        // Needs EDIT on the application, and the machine must exist. The application's dummy node
        // on this machine is deleted only when the machine also has a registered app-agent node of
        // the same application. Returns whether a node was deleted.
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
        // A node missing from the cache is logged through the throttled logger and skipped. An
        // agent type name unknown to AgentType makes valueOf throw.
        for(long nodeId : nodeIds){
            NodeProto.Node node = metadataCache.getNodeById(nodeId);
            if(node == null) {
                repetitiveMessageLogger.warn(Markers.APPLICATION_COMPONENT_MANAGER_BEAN,
                        "ID000365: Node with ID "+nodeId+" not found in metadata cache.");
                continue;
            }
            AgentType agentType = AgentType.valueOf(node.getAgentType());
            boolean isAppAgent = AgentTypeUtils.isAppAgentType(agentType);
            // The first dummy node whose tier belongs to appId becomes the target; app-agent nodes
            // only set the flag. The scan stops once both are found.
            if(node.getDummy()) {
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
                    registeredAppServerAgentNodeExists = true;
                }
            }
            if(registeredAppServerAgentNodeExists && targetDummyNode != null){
                break; // no need to continue iteration
            }
        }

        // Here check if delete is permissible
        if(registeredAppServerAgentNodeExists && targetDummyNode != null){
            Collection<Long> ids = Collections.singleton(targetDummyNode.getId());
            // Auditing is turned off for this delete and restored afterwards.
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
        // Checks CONFIG_AGENT_OPERATIONS for the node before the re-registration request is
        // recorded.
        checkAgentOperationPermission(nodeId);
        reregistrationMgr.requestAgentReregistrationForNodes(nodeId);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAgentsReregistration(long[] nodeIds) throws ServerException {
        // Every node is checked before the single batched request is made.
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
        // Read-only, with no permission check.
        return reregistrationMgr.isAgentReRegistrationRequested(nodeId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public void cancelAgentReregistrationRequest(long nodeId) throws ServerException{
        checkAgentOperationPermission(nodeId);
        reregistrationMgr.cancelAgentReregistrationRequest(nodeId);
    }

    // The node must be in the metadata cache, otherwise ObjectNotFoundException. A node with a
    // tier is checked for CONFIG_AGENT_OPERATIONS on that tier.
    private boolean checkAgentOperationPermission(long nodeId) throws ServerException{
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if(node == null) {
            throw new ObjectNotFoundException("Node with id : "+nodeId+" not found");
        }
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
            // Tier ids come from the metadata cache and nodes from the DAO without historical
            // ones, converted to full DTOs.
            List<ApplicationComponentNodeEntity> nodes = getComponentNodesForApplicationInternal(applicationId);
            return AEntity.toDTOs(nodes, ApplicationComponentNode.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNode> getApplicationComponentNodesByMachineIdAndAppId(long machineId, long appId) {
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findAppComponentNodesByMachineIdAndAppId(machineId, appId);
        return nodes.stream()
                .map(AEntity::toDTO)
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getLiveApplicationComponentNodesWithNoMetaDataByApplicationId(long applicationId, TimeRangeSpecifier timeRangeSpecifier) {
        List<ApplicationComponentNodeEntity> nodeEntities = getComponentNodesForApplicationInternal(applicationId);
        // Summary DTOs. A null time range returns all of them; otherwise only nodes alive in the
        // range are kept.
        ApplicationComponentNode[] nodes = AEntity.toSummaryDTOs(nodeEntities, ApplicationComponentNode.class);
        if (timeRangeSpecifier == null) {
            return nodes;
        }
        return entityLivenessTracker.filterObjects(EntityType.APPLICATION_COMPONENT_NODE, nodes, ApplicationComponentNode.class, true, timeRangeSpecifier);
    }

    private List<ApplicationComponentNodeEntity> getComponentNodesForApplicationInternal(long applicationId) {
        // An application with no cached tiers gives a new empty list without a query. Otherwise
        // the non-historical nodes of those tiers are read with the query cache on.
        Collection<Long> componentIds = metadataCache.getTierIdsByAppId(applicationId);
        if (componentIds.isEmpty())  {
            return new ArrayList<>();
        }
        return applicationComponentNodeDao.getComponentNodesForComponents(componentIds, false, true, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getNodesByApplicationId(long applicationId) {
        Collection<Long> componentIds = metadataCache.getTierIdsByAppId(applicationId);
        if(componentIds.isEmpty()) {
            return new ApplicationComponentNode[0];
        }
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.getComponentNodesForComponents(componentIds);
        return AEntity.toSummaryDTOs(nodes, ApplicationComponentNode.class);
    }

	@Override
	public List<ApplicationComponentNode> getNodesMetadataFromCache(long[] tierIds) {
		// Collects the node ids of all given tiers from the cache and builds DTOs from cached
		// records only.
		Set<Long> nodeIdSet = new HashSet<>();
		for (long tierId : tierIds) {
			nodeIdSet.addAll(metadataCache.getNodeIdsByTierId(tierId));
		}

		return _getNodesFromCacheByNodeIds(nodeIdSet);
	}

	@Override
	public List<ApplicationComponentNode> getAliveNodesMetadataFromCache(long[] tierIds, TimeRangeSpecifier timeRangeSpecifier) {
		// Keeps only node ids the liveness tracker reports alive in the range; with liveness
		// filtering off, all are kept.
		Set<Long> nodeIdSet = new HashSet<>();
		for (long tierId : tierIds) {
			Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);
			nodeIdSet.addAll(getAliveEntityIds(nodeIds, EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier));
		}

		return _getNodesFromCacheByNodeIds(nodeIdSet);
	}

	@Override
	public List<ApplicationComponentNode> getStaleNodesMetadataFromCache(long[] tierIds, TimeRangeSpecifier timeRangeSpecifier){
		// Complement of the method above: nodes not alive in the range, or none when liveness
		// filtering is off.
		Set<Long> nodeIdSet	= new HashSet<>();
		for (long tierId : tierIds) {
			Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);
			nodeIdSet.addAll(getStaleEntityIds(nodeIds, EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier));
		}

		return _getNodesFromCacheByNodeIds(nodeIdSet);
	}

	@Override
	public List<ApplicationComponentNode> getNodesMetadataFromCache(long applicationId) {
		Set<Long> nodeIdSet = metadataCache.getNodeIdsByAppId(applicationId);
		return _getNodesFromCacheByNodeIds(nodeIdSet);
	}

	@Override
	public List<ApplicationComponentNode> getAliveNodesMetadataFromCache(long applicationId, TimeRangeSpecifier timeRangeSpecifier) {
		Set<Long> nodeIdSet = metadataCache.getNodeIdsByAppId(applicationId);
		return _getNodesFromCacheByNodeIds(getAliveEntityIds(nodeIdSet, EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier));
	}

	@Override
	public List<ApplicationComponentNode> getStaleNodesMetadataFromCache(long applicationId, TimeRangeSpecifier timeRangeSpecifier) {
		Set<Long> nodeIdSet = metadataCache.getNodeIdsByAppId(applicationId);
		return _getNodesFromCacheByNodeIds(getStaleEntityIds(nodeIdSet, EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier));
	}

	private Set<Long> getAliveEntityIds(Set<Long> entityIdSet, EntityType entityType, TimeRangeSpecifier timeRangeSpecifier) {
		// With filtering off, every id counts as alive, and the given set itself is returned, not
		// a copy.
		if (!entityLivenessTracker.isEntityLivenessFilterEnabled()) {
			return entityIdSet;
		}
		return entityIdSet.stream()
				.filter(entityId -> entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(entityType, entityId), timeRangeSpecifier))
				.collect(Collectors.toSet());
	}

	private Set<Long> getStaleEntityIds(Set<Long> entityIdSet, EntityType entityType, TimeRangeSpecifier timeRangeSpecifier) {
		// With filtering off, nothing is stale and the result is empty. Otherwise the result holds
		// the ids not alive in the range.
		if (!entityLivenessTracker.isEntityLivenessFilterEnabled()) {
			return Collections.emptySet();
		}
		return entityIdSet.stream()
				.filter(entityId -> !entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(entityType, entityId), timeRangeSpecifier))
				.collect(Collectors.toSet());
	}

	@VisibleForTesting
	List<ApplicationComponentNode> _getNodesFromCacheByNodeIds(Set<Long> nodeIdSet) {
		// Builds node DTOs from the metadata cache in two batched reads: nodes first, then their
		// tiers. Null records and historical nodes are left out. A node whose tier is missing
		// still comes back, without tier name, id or type, and the gap is logged through the
		// throttled logger.
		List<ApplicationComponentNode> nodeList = new ArrayList<>(nodeIdSet.size());
		if (CollectionUtils.isEmpty(nodeIdSet)) {
			return nodeList;
		}

		Map<Long, NodeProto.Node> nodeIdVsNodes = metadataCache.getNodesByIds(nodeIdSet);

		Set<Long> tierIdSet = new HashSet<>();
		for (NodeProto.Node node : nodeIdVsNodes.values()) {
			if (node != null) {
				tierIdSet.add(node.getTier());
			}
		}

		Map<Long, TierProto.Tier> tierIdVsTiers = metadataCache.getTiersByIds(tierIdSet);

		for (NodeProto.Node nodeProto : nodeIdVsNodes.values()) {
			if (nodeProto == null || nodeProto.getHistorical()) {
				continue;
			}
			TierProto.Tier tierProto = tierIdVsTiers.get(nodeProto.getTier());
			ApplicationComponentNode node = new ApplicationComponentNode();
			if (tierProto != null) {
				node.setApplicationComponentName(tierProto.getName());
				node.setComponentId(tierProto.getId());
				AgentType agentType = AgentType.valueOf(tierProto.getAgentType());
				node.setComponentType(getComponentTypeFromTierProto(tierProto, agentType));
			} else {
				repetitiveMessageLogger.info(Markers.APPLICATION_COMPONENT_MANAGER_BEAN,
						"ID000486 There is no tier for node name: {}, id: {}.", nodeProto.getName(), nodeProto.getId());
			}
			node.setDummyNode(nodeProto.getDummy());
			node.setHistorical(nodeProto.getHistorical());
			node.setId(nodeProto.getId());
			node.setName(nodeProto.getName());
			node.setUniqueLocalId(nodeProto.getUniqueLocalId());
			node.setUnmanaged(nodeProto.getUnmanaged());
			node.setUnregistered(nodeProto.getUnregistered());

			nodeList.add(node);
		}
		return nodeList;
	}

	@Override
	public List<ApplicationComponent> getTiersMetadataFromCache(long applicationId) {
		// Tier DTOs built from the application's cached tier records.
		Map<Long, TierProto.Tier> tierIdVsTiers = metadataCache.getTiersByAppId(applicationId);
		List<ApplicationComponent> tierList = new ArrayList<>(tierIdVsTiers.size());

		for (TierProto.Tier tierProto : tierIdVsTiers.values()) {
			ApplicationComponent tier = tierProtoToDTO(tierProto);
			tierList.add(tier);
		}
		return tierList;
	}

	@Override
	public List<ApplicationComponent> getAliveTiersMetadataFromCache(long applicationId, TimeRangeSpecifier timeRangeSpecifier) {
		Set<Long> aliveTierIds = getAliveEntityIds(metadataCache.getTierIdsByAppId(applicationId),
				EntityType.APPLICATION_COMPONENT, timeRangeSpecifier);
		return getTierEntitiesByIds(aliveTierIds);
	}

	@Override
	public List<ApplicationComponent> getStaleTiersMetadataFromCache(long applicationId, TimeRangeSpecifier timeRangeSpecifier){
		Set<Long> staleTierIds = getStaleEntityIds(metadataCache.getTierIdsByAppId(applicationId),
				EntityType.APPLICATION_COMPONENT, timeRangeSpecifier);
		return getTierEntitiesByIds(staleTierIds);
	}

	private List<ApplicationComponent> getTierEntitiesByIds(Set<Long> tierIds) {
		// Each id is fetched from the cache one by one; the ids come from the cache's own tier
		// list for the application.
		List<ApplicationComponent> tierList = new ArrayList<>();
		tierIds.forEach(tierId -> {
			TierProto.Tier tierProto = metadataCache.getTierById(tierId);
			ApplicationComponent tier = tierProtoToDTO(tierProto);
			tierList.add(tier);
		});
		return tierList;
	}

	private ApplicationComponent tierProtoToDTO(TierProto.Tier tierProto) {
		// Copies the cached tier record into a DTO. The BT limit's set flag follows whether the
		// record has a limit, and the faas type is copied only when present. An agent type name
		// unknown to AgentType makes valueOf throw.
		ApplicationComponent tier = new ApplicationComponent();
		tier.setId(tierProto.getId());
		tier.setName(tierProto.getName());
		tier.setApplicationId(tierProto.getAppId());
		tier.setBtTimestampMillis(tierProto.getBtTimestampMillis());
		tier.setDiscoveredBTLimit(tierProto.getDiscoveredBTLimit());
		tier.setDiscoveredBTLimitSet(tierProto.hasDiscoveredBTLimit());
		AgentType agentType = AgentType.valueOf(tierProto.getAgentType());
		tier.setComponentType(getComponentTypeFromTierProto(tierProto, agentType));
		if (tierProto.hasFaasType()) {
			tier.setFaasType(tierProto.getFaasType());
		}
		return tier;
	}

	private ComponentType getComponentTypeFromTierProto(TierProto.Tier tierProto, AgentType agentType) {
		// The product type is set only when ProductTypeMapper maps the agent type and the record's
		// product type to one.
		ComponentType componentType = new ComponentType();
		componentType.setAgentType(agentType);
		componentType.setName(tierProto.getComponentType());
		java.util.Optional<String> productType = ProductTypeMapper.getProductType(agentType, tierProto.getProductType());
		productType.ifPresent(type -> componentType.setProductType(type));
		return componentType;
	}

	@Override
	public List<ApplicationComponent> getTiersMetadataFromCache(Set<Long> tierIds) {
		Map<Long, TierProto.Tier> tierIdVsTiers = metadataCache.getTiersByIds(tierIds);
		List<ApplicationComponent> tierList = new ArrayList<>(tierIdVsTiers.size());

		for (TierProto.Tier tierProto : tierIdVsTiers.values()) {
			ApplicationComponent tier = tierProtoToDTO(tierProto);
			tierList.add(tier);
		}
		return tierList;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponent[] getAllApplicationComponents(long applicationId) throws ServerException {
		return _getAllForApplication(applicationId, false);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public ApplicationComponent[] getAllApplicationComponentsWithNodeCounts(long applicationId) throws ServerException {
		// Declared REQUIRED, so the tiers and their node counts are read in one transaction.
		ApplicationComponent[] applicationComponents = _getAllForApplication(applicationId, false);
		decorateApplicationComponentDtoWithNodeCount(Arrays.asList(applicationComponents));
		return applicationComponents;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponentNode[] getApplicationComponentNodesByComponentId(long applicationComponentId) {
		List<ApplicationComponentNodeEntity> applicationComponentNodes = applicationComponentNodeDao.getComponentNodesForComponents(ImmutableSet.of(applicationComponentId));
		return AEntity.toDTOs(applicationComponentNodes, ApplicationComponentNode.class);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponentNode[] getLiveApplicationComponentNodesByComponentId(long applicationComponentId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
		ApplicationComponentNode[] nodes = getApplicationComponentNodesByComponentId(applicationComponentId);
		return entityLivenessTracker.filterObjects(EntityType.APPLICATION_COMPONENT_NODE, nodes, ApplicationComponentNode.class, true, timeRangeSpecifier);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Set<Long> filterLiveTiers(Set<Long> tierIds, TimeRangeSpecifier timeRangeSpecifier) {
		// With filtering off, the input set is returned as is. Otherwise a tier is live when any
		// of its cached nodes was alive in the range; the inner loop stops at the first such node,
		// and a tier with no nodes is never live. Tiers 1 and 2, where only tier 2 has a live
		// node, give {2}.
		if (!entityLivenessTracker.isEntityLivenessFilterEnabled()) {
			return tierIds;
		}
		Set<Long> liveTiers = new HashSet<>();

		for (Long tierId : tierIds) {
			Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);
			for (Long nodeId : nodeIds) {
				MemoryEfficientEntityDefinition document = new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
				if (entityLivenessTracker.wasAlive(document, timeRangeSpecifier)) {
					liveTiers.add(tierId);
					break;
				}
			}

		}

		return liveTiers;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public ApplicationComponentNode[] getApplicationComponentNodesWithNoMetaDataByComponentId(long applicationComponentId) throws ServerException {
		// Throws for a missing tier; otherwise summary DTOs for its nodes.
		ApplicationComponentEntity component = this.getApplicationComponentEntity(applicationComponentId, true);
		return AEntity.toSummaryDTOs(component.getApplicationComponentNodes(true), ApplicationComponentNode.class);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Long> getNodeIdsByComponentId(long componentId) {
		return applicationComponentNodeDao.getNodeIdsByComponentId(componentId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponentNode[] getApplicationComponentNodesById(long... ids) throws ServerException {

		if (ArrayUtils.isEmpty(ids)) {
			return new ApplicationComponentNode[]{};
		}

		Collection<ApplicationComponentNodeEntity> nodes = new ArrayList<ApplicationComponentNodeEntity>(ids.length);

		// Missing nodes and nodes of other accounts are dropped silently, so the result can be
		// shorter than the input.
		for (long id : ids) {
			ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(id, false, false);
			if (node != null) {
				nodes.add(node);
			}
		}

		return AEntity.toSummaryDTOs(nodes, ApplicationComponentNode.class);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponent[] getApplicationComponentsById(long... unfilteredIds) throws ServerException {

		if (ArrayUtils.isEmpty(unfilteredIds)) {
			return new ApplicationComponent[]{};
		}

		// Missing ids are dropped, and the remaining tiers get their node counts in one batched
		// query.
		List<ApplicationComponentEntity> components = lookupTiersByIds(unfilteredIds);
		ApplicationComponent[] applicationComponents = AEntity.toSummaryDTOs(components, ApplicationComponent.class);
		decorateApplicationComponentDtoWithNodeCount(Arrays.asList(applicationComponents));
		return applicationComponents;
	}

	private List<ApplicationComponentEntity> lookupTiersByIds(long... tierIds) throws ServerException {

		ImmutableList.Builder<ApplicationComponentEntity> componentsBuilder = ImmutableList.builder();
		for (long id : tierIds) {
			ApplicationComponentEntity component = this.getApplicationComponentEntity(id, false);

			if (component != null) {
				componentsBuilder.add(component);
			}
		}

		return componentsBuilder.build();
	}

	/**
	 * Decorates the application component dtos with their node counts.
	 */
	private void decorateApplicationComponentDtoWithNodeCount(Collection<ApplicationComponent> applicationComponents) {
		if (applicationComponents == null || applicationComponents.isEmpty()) {
			return;
		}

		// One count query for all tiers; a tier absent from the result map has no nodes and gets
		// 0.
		List<Long> tierIds = applicationComponents.stream().map(comp -> comp.getId()).collect(Collectors.toList());
		Map<Long, Integer> tierIdToNodeCountMap = applicationComponentNodeDao.getApplicationComponentNodeCountMapByTierIds(tierIds);
		for (ApplicationComponent applicationComponent : applicationComponents) {
			int numberOfNodes = tierIdToNodeCountMap.getOrDefault(applicationComponent.getId(), 0);
			applicationComponent.setNumberOfApplicationComponentNodes(numberOfNodes);
		}
	}

	private ApplicationComponentNodeEntity updateNodeForMoveAcrossMachinesOptimisticLockingRecovery(
			final long nodeId, final long machineID, final AgentType agentType, final AgentVersion agentVersion) throws ServerException {
		String failureMsg = "Optimistic locking failures when attempting to set machine id: " + machineID + " for node id: " + nodeId;
		// Wraps updateNodeForMoveAcrossMachinesInternal in the recovery helper, with each attempt
		// through myself in a new transaction.
		AEntityUpdateStrategy<ApplicationComponentNodeEntity> strategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg){
			@Override
			public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException {
				return myself.updateNodeForMoveAcrossMachinesInternal(nodeId, machineID, agentType, agentVersion);
			}
		};
		return optimisticLockRecoveryHelper.doEntityUpdate(strategy);
	}

	private ApplicationComponentNodeEntity getApplicationComponentNodeEntity(String applicationName,
																	 String applicationComponentName, String applicationComponentNodeName) throws UnauthorizedAccessException {

		// Finds an app-agent node of the current account by application, tier and node name. When
		// several match, a warning is logged and the first wins.
		List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findExistingAppAgentNodeByNodeComponentAndAppName(_getCurrentAccountId(),
				applicationName, applicationComponentName, applicationComponentNodeName);

		if (nodes.isEmpty()) {
			return null;
		} else if (nodes.size() > 1) {
			log.warn("Encountered multiple application component nodes with name [" + applicationComponentNodeName +
					"] assigned to application [" + applicationName + "] and component [" + applicationComponentName + "]");
		}

		return nodes.get(0);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String[] getApplicationComponentNodeMetaInfoKeys(long applicationId) throws ServerException {

		// Called only to validate the application id; the returned entity is not used.
		applicationManager.getApplicationEntity(applicationId, true);

		List<String> results =
				applicationComponentNodeDao.findAllMetaInfoKeysForApplicationNodes(applicationId);

		return results.toArray(new String[results.size()]);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponentNode[] getApplicationComponentNodesByNodeMetaInfo(long applicationId, NameValuePair nodeMetaInfo) throws ServerException {

		// A pair without a name or value is refused before the application is looked up.
		if (nodeMetaInfo == null || nodeMetaInfo.getName() == null || nodeMetaInfo.getValue() == null) {
			throw new IllegalOperationException("Node meta info and the corresponding name-value state must be defined");
		}

		applicationManager.getApplicationEntity(applicationId, true);

		List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findAllNodesMatchingMetaInfo(applicationId, nodeMetaInfo);
		return AEntity.toSummaryDTOs(nodes, ApplicationComponentNode.class);
	}

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public NodeMetaInfo[] getAllNodeMetaInfoForApplicationComponentNodes(long... nodeIds) throws ServerException {
        if (ArrayUtils.isEmpty(nodeIds)) {
            return new NodeMetaInfo[0];
        }
        // Returns one slot per requested id, in request order. Unknown ids and ids of other
        // accounts give null, and repeated ids repeat, so ids 5, 9 and 5 with 9 unknown give [meta
        // of 5, null, meta of 5]. An empty request returns an empty array without a query.
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findNodesByIdPrefetchMetaInfo(nodeIds, _getCurrentAccountId());
        Map<Long, NodeMetaInfo> nodeId2MetaInfo = new HashMap<>();
        for (ApplicationComponentNodeEntity node : nodes) {
        	nodeId2MetaInfo.put(node.getId(), new NodeMetaInfo(node.getId(), NameValuePairComponentUtil.toDTOs(node.getMetaInfo())));
        }

        List<NodeMetaInfo> nodeMetaInfo = new ArrayList<>();
        for(long nodeId : nodeIds) {
        	NodeMetaInfo retrievedMetaInfo = nodeId2MetaInfo.get(nodeId);
            nodeMetaInfo.add(retrievedMetaInfo);
        }

        return nodeMetaInfo.toArray(new NodeMetaInfo[nodeMetaInfo.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<Long> filterApplicationComponentNodes(List<Long> nodeIds, List<DomainColumn> filteringColumns, List<String> filteringCriterias) {
        List<Long> filteredNodeIds = applicationComponentNodeDao.filterApplicationComponentNodes(nodeIds, filteringColumns, filteringCriterias);
        return filteredNodeIds;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<Long> filterApplicationComponentIdsBy(List<Long> tierIds, List<DomainColumn> filteringColumns, List<String> filteringCriterias) {
        List<Long> filteredTierIds = applicationComponentDao.filterApplicationComponentIdsBy(tierIds, filteringColumns, filteringCriterias);
        return filteredTierIds;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<Long> filterApplicationComponentNodesByTierName(List<Long> nodeIds, String tierName) {
        return metadataCache.filterNodesByTierNameAndHistorical(nodeIds, tierName);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
	public Set<ApplicationComponent> getByIds(Set<Long> ids) {
        // Converts the entities to DTOs, gathers them into a set and fills in the node counts.
        List<ApplicationComponentEntity> entities = applicationComponentDao.findByIds(ids);
        Set<ApplicationComponent> applicationComponents = entities.stream().map(entity -> entity.toDTO()).collect(Collectors.toSet());
        decorateApplicationComponentDtoWithNodeCount(applicationComponents);
        return applicationComponents;
	}

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isContextualLoggingSessionActive(long nodeId, ContextualLoggingType type) {
        // Reads the snapshot built by refreshContextualLogging, so a session started since the
        // last refresh is not reported active yet.
        return activeContextualLoggingSessions.contains(getContextualLoggingKey(nodeId, type));
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void startContextualLoggingSession(long nodeId, String[] requestTypes, long durationInMinutes) throws ServerException {
        // Durations longer than a day are refused. The end time is now plus the duration times
        // 60,000 ms, so 30 minutes ends 1,800,000 ms from now.
        if (durationInMinutes > 24 * 60) {
            throw new IllegalObjectStateException("Can't use duration longer than a day");
        }
        long currentTime = ClockUtils.getCurrentTime();
        startContextualLoggingSession(nodeId, requestTypes, currentTime, currentTime + 60 * 1000 * durationInMinutes);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void startContextualLoggingSession(long nodeId, String[] requestTypes, long startTime, long endTime) throws ServerException {
        // The node must exist in the current account. One session row is stored per request type,
        // all with the same window; a type name unknown to ContextualLoggingType makes valueOf
        // throw.
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(nodeId, true, false);
        EntityManager entityManager = getEntityManager();
        for (String type : requestTypes) {
            ContextualLoggingSession session = new ContextualLoggingSession();
            session.setNodeId(node.getId());
            session.setType(ContextualLoggingType.valueOf(type));
            session.setStartTime(startTime);
            session.setEndTime(endTime);
            ContextualLoggingSessionEntity entity = new ContextualLoggingSessionEntity();
            entity.fromDTO(session, entityManager);
            entityManager.persist(entity);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public ContextualLoggingSession[] getContextualLoggingSessions(long applicationId) throws ServerException {
        // The application must exist; sessions are then read for its id.
        ApplicationEntity application = applicationManager.getApplicationEntity(applicationId, true);
        Collection<ContextualLoggingSession> forApplication = ContextualLoggingSessionEntity.getForApplication(application.getId(), getEntityManager());
        return forApplication.toArray(new ContextualLoggingSession[forApplication.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void purgeContextualLogging() {
        // Removes the sessions deleteSessionsBefore selects for the current time and logs the row
        // count at debug level.
        int affectedRows = ContextualLoggingSessionEntity.deleteSessionsBefore(ClockUtils.getCurrentTime(), getEntityManager());
        if (log.isDebugEnabled()) {
            log.debug("Purged " + affectedRows + " rows");
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void refreshContextualLogging() {
        // Builds a new key set from the sessions active now and swaps it in with one volatile
        // write, so readers never see a partly filled set.
        List<ContextualLoggingSessionEntity> activeSessions = ContextualLoggingSessionEntity.findActiveSessions(ClockUtils.getCurrentTime(), getEntityManager());
        Set<String> set = new HashSet();
        for (ContextualLoggingSessionEntity i : activeSessions) {
            set.add(getContextualLoggingKey(i.getNode().getId(), i.getType()));
        }
        activeContextualLoggingSessions = set;
    }

    private String getContextualLoggingKey(Long id, ContextualLoggingType type) {
        // Key format shared by the check and the refresh: node 42 gives 42: followed by the type
        // name.
        return id.toString() + ":" + type.toString();
    }

	@Override
	public boolean wasTierAlive(long tierId, TimeRangeSpecifier timeRangeSpecifier) {
		// With liveness filtering off, every tier counts as alive.
		return !entityLivenessTracker.isEntityLivenessFilterEnabled() || entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT, tierId), timeRangeSpecifier);
	}

	@Override
	public boolean wasNodeAlive(long nodeId, TimeRangeSpecifier timeRangeSpecifier) {
		return !entityLivenessTracker.isEntityLivenessFilterEnabled() || entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId), timeRangeSpecifier);
	}

	@Override
	public Set<Long> getAliveNodeIds(List<Long> allNodeIds, TimeRangeSpecifier timeRangeSpecifier) {
		// Copies the list into a set, so duplicates collapse; with filtering off, that copy is
		// returned.
		return getAliveEntityIds(new HashSet<>(allNodeIds), EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier);
	}

    private boolean appAgentCanChangeNodeMachineAssociation(AgentType type, AgentVersion version, long oldMachineId) {
        // Decides whether a node found on another machine may be moved there; the answer comes
        // from the node-machine reassociation flag.
        return controllerFlags.isNodeMachineReassociationEnabled();
    }

    private static synchronized int initMaxTierId(EntityManager entityManager) {
        // Synchronized so only one thread queries the schema; the re-check of the volatile value
        // inside returns a value another thread stored meanwhile. The type of the instance id
        // column in metricdata_min sets the limit: int allows up to Integer.MAX_VALUE, and any
        // other type 65535. getSingleResult throws if the column is not found.
        int maxTierIdTmp = maxTierIdVal;
        if (maxTierIdTmp != -1) {
            return maxTierIdTmp;
        }
        String typeStr = entityManager
                .createNativeQuery("SELECT data_type "
                                   + "  FROM information_schema.columns "
                                   + "  WHERE table_schema = 'controller' "
                                   + "    AND table_name = 'metricdata_min' "
                                   + "    AND column_name = 'application_component_instance_id'")
        .getSingleResult()
        .toString();
        if ("int".equals(typeStr)) {
            maxTierIdTmp = Integer.MAX_VALUE;
        } else {
            maxTierIdTmp = 65535;
        }
        maxTierIdVal = maxTierIdTmp;
        return maxTierIdTmp;
    }

    private static int getMaxTierId(EntityManager entityManager) {
        // Unsynchronized fast path through the volatile read; only callers that see -1 reach the
        // query.
        int maxTierIdTmp = maxTierIdVal;
        if (maxTierIdTmp != -1) {
            return maxTierIdTmp;
        }
        return initMaxTierId(entityManager);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void init() {
        // Fills the tier ids to skip before getNextAvailableTierID runs and reports any tiers
        // already beyond the limit.
        initComponentIDsToSkip();
    }

    private void initComponentIDsToSkip() {
        // Skips both EUM fake tier ids and existing tier ids, published as one unmodifiable set.
        // Tiers whose ids exceed the metric tables' limit are only logged as an error; nothing is
        // changed.
        EntityManager entityManager = getEntityManager();
        Set<Long> ids = new HashSet<>();
        ids.addAll(applicationComponentDao.findEumFakeComponentIds());
        ids.addAll(applicationComponentDao.findApplicationComponentIds());
        componentIDsToSkip = Collections.unmodifiableSet(ids);

        // check for overflow
        int maxTierId = getMaxTierId(entityManager);
        Set<Long> overflowTierIDs = applicationComponentDao.findTierIdsGreaterThan(maxTierId);

        if (!overflowTierIDs.isEmpty()) {
            log.error("Found tier ids greater than max allowed value. Tier ids " + overflowTierIDs + ", max value "
                      + maxTierId);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesInternal(long accountId) {
        return applicationComponentNodeDao.getAllMonitoredApplicationComponentNodes(accountId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<ApplicationComponentNodeIdPair> getAllMonitoredApplicationComponentNodeIdsWithExtraFieldInternal(long accountId,
                                                                                                                @NonNull  DomainColumn sortColumn,
                                                                                                                @NonNull  SortDirection direction,
                                                                                                                @NonNull  List<DomainColumn> filterColumns,
                                                                                                                @NonNull  String filterQuery) {
        if (sortColumn == null) {
            throw new NullPointerException("sortColumn");
        }
        if (direction == null) {
            throw new NullPointerException("direction");
        }
        if (filterColumns == null) {
            throw new NullPointerException("filterColumns");
        }
        if (filterQuery == null) {
            throw new NullPointerException("filterQuery");
        }

        return applicationComponentNodeDao.getAllMonitoredApplicationComponentNodeIdsWithExtraField(accountId,
                sortColumn,
                direction,
                filterColumns,
                filterQuery);
    }

    private List<ApplicationComponentNodeIdPair> filterOutFaasNodes(List<ApplicationComponentNodeIdPair> applicationComponentNodeIdPairs) {

        // Removes nodes whose tier's product type is faas. The node records come from the cache,
        // grouped by tier; the tiers are fetched, and nodes of faas tiers are filtered out while
        // the input order is kept. Nodes whose tier is missing from the cache are kept.
        if (applicationComponentNodeIdPairs.isEmpty()) {
            return Collections.emptyList();
        }

        Map<Long, NodeProto.Node> nodeIdToNodeMap = metadataCache.getNodesByIds(
                applicationComponentNodeIdPairs.stream().map(node -> node.getId()).collect(Collectors.toSet()));

        Map<Long, List<NodeProto.Node>> tierIdToNodesMap = nodeIdToNodeMap.values().stream().collect(
                Collectors.groupingBy(node -> node.getTier()));

        Map<Long, TierProto.Tier> tierIdToTierMap =  metadataCache.getTiersByIds(tierIdToNodesMap.keySet());

        Set<Long> faasNodes = tierIdToTierMap.entrySet()
                .stream()
                .filter(entry -> entry.getValue() != null)
                .filter(entry -> "faas".equals(entry.getValue().getProductType()))
                .map(Map.Entry::getKey)
                .flatMap(key -> tierIdToNodesMap.get(key).stream())
                .map(node -> node.getId())
                .collect(Collectors.toSet());

        return applicationComponentNodeIdPairs.stream()
                .filter(pair -> !faasNodes.contains(pair.getId()))
                .collect(Collectors.toList());
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesByIdInternal(long accountId,
                                                                                                    List<Long> ids) {
        return applicationComponentNodeDao.getAllMonitoredApplicationComponentNodesById(accountId, ids);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void updateBTTimestampForComponent(long componentId) {
        // A missing tier does nothing. Otherwise the BT timestamp is set to now, the tier's cache
        // entry is refreshed after commit, and an MDS update is queued.
        ApplicationComponentEntity component = getEntityManager().find(ApplicationComponentEntity.class, componentId);
        if (component != null) {
            component.setBtTimestampMillis(ClockUtils.getCurrentTime());
            final long tierId = component.getId();
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    metadataCache.updateTierCache(tierId);
                }
            });

            registerUpdateMdsTierEntityTransactionListener(component);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void setApplicationComponentDiscoveredBTLimit(long compId, Integer discoveredBTLimit) throws ServerException {
        // Needs CONFIG_TRANSACTION_DETECTION on the tier. Null is accepted and stored as no value;
        // a negative limit is refused. The tier's cache entry is refreshed after commit, and an
        // MDS update is queued.
        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, compId), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        if (discoveredBTLimit != null && discoveredBTLimit < 0) {
            throw new IllegalObjectStateException("Limit must be null or non-negative (tier " + compId + ")");
        }

        final ApplicationComponentEntity appCompEntity = getApplicationComponentEntity(compId, true);
        appCompEntity.setDiscoveredBTLimit(discoveredBTLimit);

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                metadataCache.updateTierCache(compId);
            }
        });

        registerUpdateMdsTierEntityTransactionListener(appCompEntity);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Integer getApplicationComponentDiscoveredBTLimit(long compId) throws ServerException {
        // Reads the limit from the database and throws for a missing tier; the internal variant
        // below reads the cache instead.
        final ApplicationComponentEntity appCompEntity = getApplicationComponentEntity(compId, true);
        return appCompEntity.getDiscoveredBTLimit();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentEntity getApplicationComponentEntityInternal(long componentId, boolean exceptionOnError) throws ServerException {
        // No account filter; exceptionOnError decides between ObjectNotFoundException and null.
        EntityManager entityManager = getEntityManager();
        ApplicationComponentEntity component = entityManager.find(ApplicationComponentEntity.class, componentId);
        if (component == null && exceptionOnError) {
            throw new ObjectNotFoundException("Component of id " + componentId + " does not exist.");
        }
        return component;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Integer getApplicationComponentDiscoveredBTLimitInternal(long compId) throws ServerException {
        // Reads the metadata cache. A tier unknown there throws, and a tier without a limit gives
        // null.
        TierProto.Tier tier = metadataCache.getTierById(compId);
        if (tier == null) {
            throw new ObjectNotFoundException("Tier with Id: " + compId + " not found");
        }

        return (tier.hasDiscoveredBTLimit()) ? tier.getDiscoveredBTLimit() : null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent[] getStaleTiersForAccount() throws ServerException {
        // Looks only at the current account's active applications created before the cutoff, which
        // is now minus the retention hours times 3,600,000 ms; 24 hours gives 86,400,000 ms.
        // staleEntityHelper decides which tiers are stale, and they are returned with node counts.
        long accountId = _getCurrentAccountId();

        long timeStamp = System.currentTimeMillis() - (configManager.getTierRetentionPeriod() * 60 * 60 * 1000);
        Collection<Long> applicationIds = applicationDao.getAllActiveAppIdsWithActiveAccountAndCreatedBefore(timeStamp, accountId);

        if (applicationIds.isEmpty()) {
            return new ApplicationComponent[0];
        }
        Map<Long, Set<Long>> appVsTierMap = applicationComponentDao.findAllAppComponentsForAppIdList(applicationIds);
        Set<Long> staleTierIds = staleEntityHelper.getStaleTiers(appVsTierMap, configManager.getTierRetentionPeriod());
        return getApplicationComponentsById(ArrayUtils.toPrimitive(staleTierIds.toArray(new Long[staleTierIds.size()])));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponent[] getStaleTiersForApplication(long applicationId) throws ServerException {
        // An application created within the retention period cannot have stale tiers and returns
        // none. Otherwise its cached tier ids are judged by staleEntityHelper.
        long retentionPeriodInHours = configManager.getTierRetentionPeriod();

        if (staleEntityHelper.isAppCreatedDuringRetentionInterval(applicationId, applicationManager, retentionPeriodInHours)) {
            return new ApplicationComponent[0];
        }

        Set<Long> tierIds = metadataCache.getTierIdsByAppId(applicationId);
        if (tierIds.isEmpty()) {
            return new ApplicationComponent[0];
        }

        Map<Long, Set<Long>> appIdVsTierIdMap = new HashMap<>();
        appIdVsTierIdMap.put(applicationId, tierIds);

        Set<Long> staleTierIds = staleEntityHelper.getStaleTiers(appIdVsTierIdMap, configManager.getTierRetentionPeriod());

        return getApplicationComponentsById(ArrayUtils.toPrimitive(staleTierIds.toArray(new Long[staleTierIds.size()])));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NodeResourceData[] getStaleNodesForCurrentAccount() throws ServerException {
        // Stale nodes across the current account's active applications, capped by the controller's
        // stale-entity count flag.
        Collection<Long> applicationIds = applicationDao.getAllActiveAppIdsWithActiveAccountId(_getCurrentAccountId());
        if (applicationIds.isEmpty()) {
            return new NodeResourceData[0];
        }
        return applicationComponentNodeDao.getStaleNodesForApplications(applicationIds, controllerFlags.getMaxStaleEntityReturnCount());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public NodeResourceData[] getStaleNodesForApplication(long applicationId) throws ServerException {
        // Validates the application id first, then applies the same cap to that one application.
        applicationManager.getApplicationEntity(applicationId, true);
        return applicationComponentNodeDao.getStaleNodesForApplications(Collections.singleton(applicationId), controllerFlags.getMaxStaleEntityReturnCount());
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public UnresolvedBackendCallInfo[] getStaleBackendsForAccount() throws ServerException {

        // Same cutoff arithmetic as for tiers, but with the backend retention period. No
        // applications, or no unresolved backends, return an empty array before staleness is
        // judged.
        long accountId = _getCurrentAccountId();

        long timeStamp = System.currentTimeMillis() - configManager.getBackendRetentionPeriod() * 60 * 60 * 1000;
        Collection<Long> applicationIds = applicationDao.getAllActiveAppIdsWithActiveAccountAndCreatedBefore(
                                                    timeStamp, accountId);

        if(applicationIds.isEmpty()) {
            return new UnresolvedBackendCallInfo[0];
        }

        Map<Long, Set<Long>> appIdVsBackendIdMap = unresolvedBackendCallInfoDao.findAllUnresolvedBackendsByApplicationIds(applicationIds);

        if (appIdVsBackendIdMap.isEmpty()) {
            return new UnresolvedBackendCallInfo[0];
        }

        Set<Long> staleBackendIds = staleEntityHelper.getStaleBackends(appIdVsBackendIdMap, configManager.getBackendRetentionPeriod());

        return unresolvedBackendCallInfoDao.findAllUnresolvedBackendsByIds(staleBackendIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UnresolvedBackendCallInfo[] getStaleBackendsForApplication(long applicationId) throws ServerException {

        // If an app is created during retention interval, then by definition it does not have stale backends
        long retentionPeriodInHours = configManager.getBackendRetentionPeriod();
        if(staleEntityHelper.isAppCreatedDuringRetentionInterval(applicationId, applicationManager, retentionPeriodInHours))
            return new UnresolvedBackendCallInfo[0]; 

        // Get current snapshot of the resolved/non-resolved backends for the input application.
        Map<Long, Set<Long>> appIdVsBackendIdMap = unresolvedBackendCallInfoDao.findAllUnresolvedBackendsByApplicationIds(Collections.singleton(applicationId));
        if(appIdVsBackendIdMap.isEmpty()) {
            return new UnresolvedBackendCallInfo[0];
        }

        // Determine the set of stale backends.
        Set<Long> staleBackendIds = staleEntityHelper.getStaleBackends(appIdVsBackendIdMap, configManager.getBackendRetentionPeriod());
        // Pull the data for the stale backends.
        return unresolvedBackendCallInfoDao.findAllUnresolvedBackendsByIds(staleBackendIds);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    @Override
    public ApplicationMachine getApplicationMachine(long componentNodeId, long machineId) throws ServerException{

        // Needs VIEW on the node. The node record comes from the node manager and the account
        // record from the metadata cache. The account edition is set only when the account record
        // has one; the integration flag is copied as stored.
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, componentNodeId, PermissionAction.VIEW, true);

        NodeProto.Node node = nodeManager.getNodeByNodeIdAndMachineId(machineId, componentNodeId);
        ApplicationMachine applicationMachine = new ApplicationMachine(node.getApplication(), node.getTier(), componentNodeId, machineId);
        applicationMachine.setApplicationComponentNodeName(node.getName());
        applicationMachine.setNodeUniqueLocalId(node.getUniqueLocalId());

        AccountProto.Account account = metadataCache.getAccountById(node.getAccount());
        if (account.hasAccountEdition()) {
            AccountEdition accountEdition = AccountEdition.parseEdition(account.getAccountEdition());
            applicationMachine.setAccountEdition(accountEdition);
        }

        applicationMachine.setCoradiantIntegrationEnabled(account.getCoradiantIntegrationEnabled());
        
        return applicationMachine;

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getApplicationComponentNodeIdsByMachineId(long machineId) throws ServerException {

        // Node ids on this machine within the current account's Database Monitoring application.
        Application app = applicationManager.getApplicationByName("Database Monitoring");
        return applicationComponentNodeDao.getApplicationComponentNodeIdsByMachineId(_getCurrentAccountId(), app.getId(), machineId);

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getApplicationIdForNode(long nodeId) {
        // Gives -1 for a node unknown to the cache, whereas getAppId gives 0.
        ApplicationProto.Application application = metadataCache.getApplicationForNode(nodeId);
        return application != null ? application.getId() : -1L;
    }

    // The DTO and account key are resolved now, inside the transaction. A missing account
    // therefore throws IllegalStateException before any listener is registered, and the caller's
    // transaction sees the failure. The journal entry is added only after a successful commit; it
    // carries the DTO taken at registration. A node not yet in MDS is created there, which needs its
    // tier: a node without one is journalled once it is put in its tier.
    private void registerUpdateMdsNodeEntityTransactionListener(final ApplicationComponentNodeEntity nodeEntity) {
        if (nodeEntity.isUnregistered()) {
            return;
        }
        final ApplicationComponentNode dto = nodeEntity.toDTO();
        final String accountKey = getAccountKeyForAccountId(nodeEntity.getAccountId());

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), accountKey,
                        EntityType.APPLICATION_COMPONENT_NODE, dto.getId(), JournalOperationType.UPDATE, dto);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    private String getAccountKeyForAccountId(long accountId) {
        AccountProto.Account account = metadataCache.getAccountById(accountId);
        if (account == null) {
            throw new IllegalStateException("Could not find account: " + accountId);
        }
        return account.getKey();
    }

    private void registerCreateMdsTierEntityTransactionListener(final ApplicationComponentEntity tierEntity) {
        // The DTO and account key are taken now, so changes made to the tier later in the
        // transaction are not in the journal entry. The key comes from the entity's account, not
        // from the cache.
        final ApplicationComponent dto = tierEntity.toDTO();
        final String accountKey = tierEntity.getApplication().getAccount().getKey();
        
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() { // update MDS if tx is committed.
                MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), accountKey,
                        EntityType.APPLICATION_COMPONENT, dto.getId(), JournalOperationType.CREATE, dto);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    private void registerUpdateMdsTierEntityTransactionListener(final ApplicationComponentEntity tierEntity) {
        // Same capture rule as the create listener, journalled as UPDATE after commit.
        final ApplicationComponent dto = tierEntity.toDTO();
        final String accountKey = tierEntity.getApplication().getAccount().getKey();

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() { // update MDS if tx is committed.
                MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), accountKey,
                        EntityType.APPLICATION_COMPONENT, dto.getId(), JournalOperationType.UPDATE, dto);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    private void registerDeleteMdsTierEntityTransactionListener(final ApplicationComponentEntity tierEntity) {
        // Captured while the tier still exists, which is why deleteApplicationComponentInternal
        // registers this before deleting. Journalled as DELETE after commit.
        final ApplicationComponent dto = tierEntity.toDTO();
        final String accountKey = tierEntity.getApplication().getAccount().getKey();

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() { // update MDS if tx is committed.
                MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), accountKey,
                        EntityType.APPLICATION_COMPONENT, dto.getId(), JournalOperationType.DELETE, dto);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    private void registerSetResolveBackendModifiedTimestampTransactionListenter(final Collection<Long> applicationIds) {

        // After commit, marks each application's resolve-backend timestamp as now in the config
        // cache; nothing happens on rollback.
        registerTransactionListener(new SuccessfulTransactionListener() {

            @Override
            protected void doSuccessfulAfterCompletion() {
                for(final long applicationId : applicationIds) {
                    configCache.setResolveBackendModifiedTimestampToCurrentForApp(applicationId);
                } 
            }
        });
    }

    private void doAfterCreateCallBacks(Long entityId, EntityType entityType) throws ServerException {
        // Handlers run in the set's iteration order; an exception from one stops the rest and
        // reaches the caller.
        for (IEntityLifeCycleCallBackHandler handler : callBackHandlers) {
            handler.afterCreate(entityId, entityType);
        }
    }

    private void doBeforeDeleteCallBacks(Set<Long> entityIds, EntityType entityType) throws ServerException {
        // Same rule as above: the first handler to throw stops the cascade before any manager
        // runs.
        for (IEntityLifeCycleCallBackHandler handler : callBackHandlers) {
            handler.beforeDelete(entityIds, entityType);
        }
    }

    @Override
    public boolean isApplicationComponentVisible(ApplicationComponent applicationComponent) {
        // Delegates to the injected tier predicate; the node method below does the same with the
        // node predicate.
        return apmAppCompPredicate.apply(applicationComponent);
    }

    @Override
    public boolean isApplicationComponentNodeVisible(ApplicationComponentNode applicationComponentNode) {
        return apmAppCompNodePredicate.apply(applicationComponentNode);
    }

    /**
     * Calculates the number of live nodes. It uses the timeRangeSpecifier to get the number of
     * nodes that were alive during the timeRangeSpecifier.
     */
    @Override
    public int getNumberOfLiveNodes(long tierId, TimeRangeSpecifier timeRangeSpecifier) {
        // Counts the tier's cached node ids. With liveness filtering off, every id counts;
        // otherwise only those alive in the range.
        Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);

        int numberOfLiveNodes = 0;

        if (!entityLivenessTracker.isEntityLivenessFilterEnabled()) {
            numberOfLiveNodes = nodeIds.size();
        }
        else {
            for (Long nodeId : nodeIds) {
                if (entityLivenessTracker.wasAlive(
                        new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId),
                        timeRangeSpecifier)) {
                    numberOfLiveNodes++;
                }
            }
        }

        return numberOfLiveNodes;
    }

    @Override
    public ApplicationComponentNode getAppComponentNodeWithFixedDBCollectorName(long nodeId) throws ServerException {
        ApplicationComponentNode node;
        // An EntityNotFoundException from the lookup becomes IllegalObjectStateException with its
        // cause. A null result, or a node that is not a DB Collector, is returned unchanged.
        try {
            node = getApplicationComponentNodeById(nodeId);
        } catch (EntityNotFoundException enfe) {
            throw new IllegalObjectStateException("Node data is in an invalid state.", enfe.getCause());
        }
        if (isApplicationComponentNodeDBCollectorType(node)) {
            // A DB Collector node takes the name of its DB monitor configuration.
            String name = getDBCollectorNameByNode(node);
            // The name is changed on the returned DTO only and is not stored.
            node.setName(name);
        }
        return node;
    }

    private static boolean isApplicationComponentNodeDBCollectorType(ApplicationComponentNode applicationComponentNode) {
        // A node without a node type never counts as a DB Collector.
        if (applicationComponentNode == null || applicationComponentNode.getNodeType() == null) {
            return false;
        }
        return "DB Collector".equals(applicationComponentNode.getNodeType().getName());
    }

    private String getDBCollectorNameByNode(ApplicationComponentNode node) throws ServerException {
        // Gives the empty string when the node has no DB server or the server has no monitor
        // config; otherwise the config's name.
        String name = "";
        if (node == null) {
            return name;
        }
        DBServer dbServer = dbMonService.dbServerStore().getByNode(node.getId());
        if (dbServer != null) {
            DBMonitorConfig dbMonitorConfig = dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId());
            if (dbMonitorConfig != null) {
                name = dbMonitorConfig.getName();
            }
        }
        return name;
    }

    // Allows to get LiveNodeCount info for AppCompomentDTO.
    private void decorateApplicationComponentDtoWithLiveNodeCount(Collection<ApplicationComponent> applicationComponents, TimeRangeSpecifier range) {
        // For each tier, counts its cached node ids that the liveness tracker reports alive in the
        // range, and overwrites the tier's node count with that number.
        if (CollectionUtils.isNotEmpty(applicationComponents)) {
            for (ApplicationComponent applicationComponent : applicationComponents) {
                long tierId = applicationComponent.getId();
                Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);

                int liveNodes = 0;
                for (long nodeId : nodeIds) {
                    if (entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(
                            EntityType.APPLICATION_COMPONENT_NODE, nodeId), range)) {
                        liveNodes++;
                    }
                }

                applicationComponent.setNumberOfApplicationComponentNodes(liveNodes);
            }
        }
    }

    public static class AnalyticsAppCompNodeMatcher implements NonApmApplicationComponentNodeMatcher {

        /**
         * Matches nodes whose names AnalyticsNameUtils recognises as analytics node names.
         */
        @Override
        public boolean apply(ApplicationComponentNode input) {
            return AnalyticsNameUtils.isAnalyticsNodeName(input.getName());
        }

    }

    public static class AnalyticsAppCompMatcher implements NonApmApplicationComponentMatcher {

        /**
         * Matches tiers whose names AnalyticsNameUtils recognises as analytics tier names.
         */
        @Override
        public boolean apply(ApplicationComponent input) {
            return AnalyticsNameUtils.isAnalyticsTierName(input.getName());
        }

    }

    // Per-agent-type rules that drop or rename runtime values before they are compared with the
    // stored history, so matched values are not reported as changes.
    private static class AgentChangeEventRules {

        /**
         * The prefix matched by the environment-variable replace rules, and the name they
         * substitute.
         */
        private static final String JAVA_MAIN_CLASS_NAME_WITH_SUFFIX = "JAVA_MAIN_CLASS_";
        private static final String JAVA_MAIN_CLASS_NAME = "JAVA_MAIN_CLASS";

        private enum PropertyType {
            STARTUP_OPTIONS, SYSTEM_PROP, ENV_PROP;
        }

        private enum RuleType {
            EXCLUDE, REPLACE;
        }

        private enum MatchType {
            STARTS_WITH, EQUALS;
        }

        /**
         * A match string, how it is matched against a value or name, and whether a match excludes
         * or replaces.
         */
        private static class Rule {
            private final MatchType matchType;
            private final RuleType ruleType;
            private final String ruleMatchString;

            Rule(String ruleMatchString, MatchType matchType, RuleType ruleType) {
                this.ruleMatchString = ruleMatchString;
                this.matchType = matchType;
                this.ruleType = ruleType;
            }

            private String getRuleMatchString() {
                return ruleMatchString;
            }
        }

        /**
         * A REPLACE rule holding the text that replaces a matching value or name whole.
         */
        private static class ReplaceRule extends Rule {
            private final String replaceWith;

            ReplaceRule(String ruleMatchString, MatchType matchType, String replaceWith) {
                super(ruleMatchString, matchType, RuleType.REPLACE);
                this.replaceWith = replaceWith;
            }

            private String getReplaceWith() {
                return replaceWith;
            }
        }

        /**
         * The rule lists in use. The two environment replace lists hold the same rule and are
         * chosen for different agent groups.
         */
        private enum Rules {

            VMSTARTUP_OPTIONS_EXCLUSIONS_PROXY(Collections.singletonList(new Rule("-Dcomm=", MatchType.STARTS_WITH,
                    RuleType.EXCLUDE))),
            SYSTEM_PROP_EXCLUSIONS_PROXY(Arrays.asList(new Rule("comm", MatchType.STARTS_WITH, RuleType.EXCLUDE),
                    new Rule("org.apache.commons.logging.LogFactory", MatchType.EQUALS, RuleType.EXCLUDE))),
            ENV_VARIABLES_REPLACE_PROXY(Collections.singletonList(new ReplaceRule(JAVA_MAIN_CLASS_NAME_WITH_SUFFIX,
                    MatchType.STARTS_WITH, JAVA_MAIN_CLASS_NAME))),
            ENV_VARIABLES_REPLACE_JAVA(Collections.singletonList(new ReplaceRule(JAVA_MAIN_CLASS_NAME_WITH_SUFFIX,
                    MatchType.STARTS_WITH, JAVA_MAIN_CLASS_NAME)));

            private final List<Rule> rules;

            Rules(List<Rule> rules) {
                this.rules = rules;
            }

            /**
             * The agent types listed first get startup option exclusions, system property
             * exclusions and environment replacements. APP_AGENT gets only the environment
             * replacements. Any other combination gets an empty list. So PYTHON_APP_AGENT with
             * SYSTEM_PROP and EXCLUDE gets two rules, while APP_AGENT with STARTUP_OPTIONS and
             * EXCLUDE gets none.
             */
            private static List<Rule> getRules(AgentType agentType, PropertyType propertyType, RuleType ruleType) {
                switch (agentType) {
                case PHP_APP_AGENT:
                case NODEJS_APP_AGENT:
                case NATIVE_APP_AGENT:
                case NATIVE_SDK:
                case NATIVE_DYNAMIC:
                case NATIVE_WEB_SERVER:
                case GOLANG_SDK:
                case WMB_AGENT:
                case PYTHON_APP_AGENT:
                    switch (ruleType) {
                    case EXCLUDE:
                        switch (propertyType) {
                        case STARTUP_OPTIONS:
                            return VMSTARTUP_OPTIONS_EXCLUSIONS_PROXY.rules;
                        case SYSTEM_PROP:
                            return SYSTEM_PROP_EXCLUSIONS_PROXY.rules;
                        default:
                            return Collections.emptyList();
                        }
                    case REPLACE:
                        switch (propertyType) {
                        case ENV_PROP:
                            return ENV_VARIABLES_REPLACE_PROXY.rules;
                        default:
                            return Collections.emptyList();
                        }
                    default:
                        return Collections.emptyList();
                    }

                case APP_AGENT:
                    switch (ruleType) {
                    case EXCLUDE:
                        switch (propertyType) {

                        default:
                            return Collections.emptyList();
                        }
                    case REPLACE:
                        switch (propertyType) {
                        case ENV_PROP:
                            return ENV_VARIABLES_REPLACE_JAVA.rules;
                        default:
                            return Collections.emptyList();
                        }
                    default:
                        return Collections.emptyList();
                    }
                default:
                    return Collections.emptyList();
                }
            }
        }
    }

}
