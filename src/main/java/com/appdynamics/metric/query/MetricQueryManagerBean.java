package com.appdynamics.metric.query;

import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.baselines.cache.BaselineMemoryDataStore;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.controller.api.sim.metrics.ISimMetricBrowserConfig;
import com.appdynamics.controller.api.sim.metrics.ISimMetricConfigMapManager;
import com.appdynamics.controller.api.sim.simapp.ISimApplicationManager;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.entity.api.HibernateSessionFactoryWrapper;
import com.appdynamics.entity.impl.HibernateSessionFactoryWrapperImpl;
import com.appdynamics.entity.liveness.api.AnchorMetric;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.eum.dis.core.add.EUMCloudManagerADDHelper;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.config.MetricQuerySqlConfiguration;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metric.query.db.MetricTable;
import com.appdynamics.metricbrowser.api.EUMMetricChainParser;
import com.appdynamics.metricbrowser.api.EUMMetricChainVisitor;
import com.appdynamics.metricbrowser.api.MetricBrowserHierarchy;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;
import com.appdynamics.metricbrowser.api.MetricPathUtil;
import com.appdynamics.metricbrowser.event.MetricTreeEvent;
import com.appdynamics.netviz.common.constants.metrics.NetVizMetricsHelper;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.dashboard.CustomDashQueryService;
import com.appdynamics.platform.dashboard.CustomDashboardLimitManager;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.constants.AgentDiagnosticMetrics;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.CLRMetrics;
import com.fenvetra.ee.controller.api.constants.CompareDirection;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.HardwarePerformanceMetrics;
import com.fenvetra.ee.controller.api.constants.JVMMetrics;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.constants.NodejsProcessMetrics;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountWideMetric;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDeviationData;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.InvalidArgumentException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.NodeIdsAndMachineIds;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.manage.IHealthMetricsManagerInternal;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricConfigMapEvent;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEvent;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IHealthMetricDefinitionManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.beans.util.metrics.MetricPathParser;
import com.fenvetra.ee.controller.entity.ABusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.MetricConfigMapEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.events.EventMessageBundle;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.metrics.dbmon.HardwareMetrics;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.reflect.ClassUtil;
import com.fenvetra.ee.util.version.AgentVersion;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransactionRollbackException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.sql.DataSource;

import lombok.NonNull;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.exception.LockAcquisitionException;
import org.hibernate.impl.SessionFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/** The Metric Query Manager Implementation */
@Stateless
@Local({ IMetricQueryManager.class, IMetricQueryManagerInternal.class })
@Interceptors({ GuiceInterceptor.class })
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity> implements IMetricQueryManager,
        IMetricQueryManagerInternal {

    // The three DEFAULT_CACHE values are passed, in declaration order, as the count, turnover and
    // entry-cap arguments of the RepetitiveMessageLogger built below, so repeated messages with
    // the same ID key are throttled rather than logged every time.
    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 2L;

    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60L;

    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000L;

    private static final String ID_000366 = "ID000366";

    private static final String ID_000599 = "ID000599";

    // Public and volatile, so a value written by another thread is seen by later delete loops.
    // _deleteMetricsForApplication deletes metric ids in sets of this size.
    // METRIC_REGISTRATION_LOGGER reads it only once, at class load, and is built with ten times
    // this value (10000 with the default), so a later change does not affect that logger.
    public static volatile int STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT = 1000;

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class
            .getName());

    private static final Logger BACKEND_CONFIG_LOGGER = LoggerFactory.getLogger("com.appdynamics.AGENT.BACKEND_CONFIGURATION");

    // Throttled logger for metric writes, tagged with the WRITE_METRICS marker. Its numeric
    // arguments evaluate at class load to 10 and to ten times
    // STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT, which is 10000 unless that field was changed before
    // this class was initialised.
    private static final Logger METRIC_REGISTRATION_LOGGER = RepetitiveMessageLogManager
            .getLogger("com.appdynamics.METRICS.WRITE",
                    10 * 1,
                    10 * STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT,
                    new Marker[]{Markers.WRITE_METRICS});

    // Shared throttled logger. Most warnings in this class pass an ID key, such as "ID000599", as
    // the first argument, so repeats of one kind of message are throttled together even when their
    // arguments differ.
    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.MQS, ModuleMarker.QUERY_SERVICE,
            LOGGER, DEFAULT_CACHE_MAX_MESSAGE_COUNT, DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);

    // Same text that persistenceExceptionToServerException puts on the IllegalObjectStateException
    // it builds. registerAccountWideMetricsDupsOk compares exception messages against this text to
    // tell a duplicate row apart from other failures.
    private static final String CONSTRAINT_VIOLATION_MESSAGE = "Constraint Violation";

    // Same prefix as the literal updateMetricIfNecessary2 checks. Metrics starting with it have
    // their stored rollup types compared on every registration, even when no account wide metric
    // is given.
    private static final String JMX_METRIC_PREFIX = "JMX|";

    // Prefix that getMetricIdsbyNameExpressionInternal adds in front of any expression not already
    // starting with it, so short hardware paths like "CPU|*" still match.
    private static final String HARDWARE_METRIC_NAME_PREFIX = "Hardware Resources|";

    // Substring that isCustomMetricName looks for anywhere in a name, not only at the start. Names
    // containing it also count against the per-application custom metric limit.
    private static final String CUSTOM_METRIC_NAME_MARKER = "Custom Metrics|";

  // Highest metric id seen by the previous reportMetrics call. It is static, so it is shared by
  // all bean instances. 0 means no report has run yet, and the first call then reports no churn.
  private static long currentMetricMaxId = 0L;

    // Names of the metrics reportMetrics publishes about this controller's own metric metadata.
    // The method uses the same text as literals.
    private static final String METRIC_CHURN_METRIC = "JVM|Caches|Metadata|Metrics|Churn";

    private static final String METRIC_TOTAL_METRIC = "JVM|Caches|Metadata|Metrics|Count";

    // Same text as the message persistenceExceptionToServerException uses for a
    // LockAcquisitionException cause. registerAccountWideMetricsDupsOk maps that message to id 0
    // instead of failing.
    private static final String LOCK_ACQUISITION_EXCEPTION = "Lock Acquisition Exception";

    // Upper bound on lookups when searching for a name hash not used by a differently named
    // metric. Both collision loops stop after 100 attempts, even if the last hash still collides.
    private static final int SHA1_COLLISION_RETRY_COUNT = 100;

    // Written into getMetricIdsByName results for null or unknown names, so callers test for a
    // negative id rather than for a missing entry.
    private static final long METRIC_NOT_FOUND = -1;

    // Same -1 that the one-argument delete overloads pass as their delete query timeout.
    private static final int DEFAULT_METRIC_QUERY_TIMEOUT = -1;

    public static final String EXIT_CALL_SUFFIX = "|Exit Call:";

    // JPQL text for the same query that getAccountWideMetricsBySHA1OfName builds inline: the
    // account wide metrics of one account whose name hash is in a given list.
    private static final String FIND_ACCOUNT_WIDE_METRICS_BY_SHA1_OF_NAMES =
      "select e from AccountWideMetricEntity e where e.account.id = :accountId and e.sha1OfName in (:sha1OfNames)";

    /**
     * To find all {@link HealthMetricDefinitionEntity} s associated with the given metric
     */
    private static final String FIND_ALL_HEALTH_METRIC_DEFINITIONS_FOR_METRIC =
      "select e from HealthMetricDefinitionEntity e where e.metric.id = :metricId";

    /**
     * A query that fetches the ids of metrics belonging to applications outside the given ones, but mapped to
     * the given applications through MetricConfigMap entries of type APPLICATION.
     */
    private static final String FIND_METRIC_IDS_ASSOCIATED_WITH_APP_FROM_OTHER_APPS =
      "select mcme.metric.id from MetricConfigMapEntity mcme" +
      " where  mcme.configEntityType = 'APPLICATION'" +
      " and mcme.metric.application.id not in (:applicationIds)" +
      " and  mcme.configEntityId in (:applicationIds)";

    /**
     * SQL query for returning the application diagnostic data for the given list of ids.
     */
    private static final String FIND_ADD_BY_IDS = "select e.id, e.diagnostic_type from application_diagnostic_data e where e.id in (:ids)";

    // Same SQL as the collision check in createMetricDupsNotOkInternal. It returns the stored name
    // under an application and name hash, so a hash match with a different name can be detected.
    private static final String NATIVE_METRIC_SELECT_QUERY = "select `name` from `metric` where `application_id`=? and `name_sha1`=?";

    // The column order here is the order in which fillPreparedStatement binds its 14 parameters.
    // insertMetricsBatch and insertMetricsOneByOne use identical inline text, so a column change
    // has to be made in all three places and in fillPreparedStatement.
    private static final String NATIVE_METRIC_INSERT_QUERY =
            "INSERT INTO `metric` (`id`, `version`, `name`, `application_id`, `is_virtual`, `agent_type`, " +
            "`time_rollup_type`, `cluster_rollup_type`, `hole_handling_type`, `name_sha1`, `created_on`, " +
            "`account_wide_metric_id`, `cacheable`, `baseline_cacheable`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    // Mapping row from an information point gatherer config to the metric holding its call count.
    // insertInfoPointsBatch binds the config id first and then the metric id.
    private static final String NATIVE_INFO_POINT_GATHERER_CONFIG_METRIC_INSERT_QUERY =
            "INSERT INTO `info_point_gatherer_config_metric_mapping` (`info_point_gatherer_config_id`, `metric_id`)" +
            "VALUES (?, ?)";

    // In this table metric_id holds the child metric and virtual_metric_id the derived metric.
    // insertVirtualMetricsMapping binds them as child id, then metric id.
    private static final String NATIVE_VIRTUAL_METRIC_INSERT_QUERY =
            "INSERT INTO `virtual_metric_metric_mapping` (`metric_id`, `virtual_metric_id`) VALUES (?, ?)";

    // Mapping from a business transaction to a metric. insertBusinesstransactionsBatch binds the
    // transaction id, then the metric id.
    private static final String NATIVE_ABUSINESS_TRANSACTION_METRIC_MAPPING_INSERT_QUERY =
            "INSERT INTO `abusiness_transaction_metric_mapping` (`abusiness_transaction_id`, `metric_id`)" +
            " VALUES (?,?)";

    // Loads metrics with ids in the half-open range [a, b) whose account is not marked for purge,
    // fetching child metrics and the account wide metric in the same query. distinct is needed
    // because the collection fetch join returns one row per child. MetricBucketLoaderCallable
    // builds the same text.
    private static final String FIND_DISTINCT_METRICS = "select distinct me from MetricEntity me " +
            "join me.application app join app.account acc " +
            "left join fetch me.childMetrics " +
            " left join fetch me.accountWideMetric awm " +
            "where acc.markedForPurge = false and me.id >= :a and me.id < :b";

    /*
    Example A : Input -> {[UNRESOLVED][118]} , {Group Id -> 118 , StringMatchedForGroupId -> {[UNRESOLVED][118]} }
    Example B : Input -> Component:{[UNRESOLVED][240]} , {Group Id -> 240 , StringMatchedForGroupId -> {[UNRESOLVED][240]} }
    Example C : Exit Call|Backend|{[UNRESOLVED][118]}-->Per Minute Value: Input ->  {[UNRESOLVED][118]} , {Group Id -> 118 , StringMatchedForGroupId -> {[UNRESOLVED][118]} }
     */

    private static final String MATCH_UNRESOLVED_BACKEND_IN_METRIC_AND_GROUP_ID =
            "(Component:)?\\{\\[UNRESOLVED\\]\\[(\\d+)\\]\\}";
    // Capture group of the unresolved pattern that holds the backend id digits. Group 1 is the
    // optional "Component:" part: for "Component:{[UNRESOLVED][7]}", group 1 is "Component:" and
    // group 2 is "7". remapExitCallMetricsForOldAgents parses group 2.
    private static final int GROUP_NUMBER_FOR_UNRESOLVED_BACKEND_IN_METRIC = 2;

    // Controller-level limit state, keyed by the account id that
    // addToMetricRegistrationLimitedEventState receives. The anonymous subclass initializer puts
    // an empty state under key 1 when the class loads, and accountsDeleted removes entries by
    // account id.
    @SuppressWarnings("serial")
    private static final
    ConcurrentHashMap<Long, EntityRegistrationLimitedEventState> accountIdVsMetricRegLimitedStateForController
            = new ConcurrentHashMap<Long, EntityRegistrationLimitedEventState>() {
        {
            put(1L, new EntityRegistrationLimitedEventState());
        }
    };
    // Account-level limit state keyed by account id. Entries are created lazily with putIfAbsent
    // in addToMetricRegistrationLimitedEventState and removed by accountsDeleted after a commit.
    private static final ConcurrentHashMap<Long,EntityRegistrationLimitedEventState> accountIdVsMetricRegLimitedState =
            new ConcurrentHashMap<Long,EntityRegistrationLimitedEventState>();
    // Application-level limit state keyed by application id. clearMetricRegistrationLimits removes
    // an application's entry once its deletion commits.
    private static final ConcurrentHashMap<Long,EntityRegistrationLimitedEventState> appIdVsMetricRegLimitedState
            = new ConcurrentHashMap<>();
    // Per-application state for the separate custom metric limit. It is keyed and cleared like
    // appIdVsMetricRegLimitedState.
    private static final ConcurrentHashMap<Long,EntityRegistrationLimitedEventState> appIdVsCustomMetricRegLimitedState
            = new ConcurrentHashMap<>();

    // Agents at or above this version are passed through unchanged by
    // remapExitCallMetricsForOldAgents.
    private static final AgentVersion VERSION_4_0_0_0 = new AgentVersion(4, 0,0,0);

    // This bean's own EJB proxy. Calls made through it, such as registerMetricsDupsOkTX,
    // deleteMetricsWithReferencesInternal, createAccountWideMetric and
    // deleteAccountWideMetricsById, get their transaction attributes applied by the container.
    // Plain this-calls would bypass those attributes.
    @EJB
    private IMetricQueryManagerInternal myself;

    @Inject
    private BtService btService;

    @Inject
    private IPolicyManagerInternal policyMgr;

    @Inject
    private CustomDashboardServiceInternal customDashboardMgr;

    @EJB
    private IApplicationManagerInternal appMgr;

    @EJB
    private IHealthMetricDefinitionManagerInternal hMDMgr;

    @EJB
    private IHealthMetricsManagerInternal healthMetricsMgr;

    @Inject
    private MetricBaselineService metricBaselineService;

    @EJB
    private IEventManagerInternal eventMgr;

    @Inject
    private MetricBrowserService metricBrowser;

    @EJB
    private IInfoPointGathererConfigManagerInternal infoPointMgr;

    //IMetadataCache to lookup metadata objects
    @Inject
    private IMetadataCache entityCache;

    // Source of metric protos by id. Lookups return null entries for unknown ids, which callers in
    // this class skip.
    @Inject
    private MetricMetadataService metricMetadataService;

    // Config map service. It creates the batch insert objects that MetricRegistrationBatch fills
    // and is invalidated per application after commits.
    @Inject
    private MetricConfigMapService metricConfigMapService;

    // In-memory registered-metric counters. The limit checks read them,
    // adjustAllMetricLimitCounters moves them, and the delete paths invalidate them.
    @Inject
    private MetricMetadataStatisticsService metricMetadataStatisticsService;

    @Inject
    private AvailabilityMetricsManager availabilityMetricsManager;

    @Inject
    private MetricDao metricDao;

    @Inject
    private ISimMetricConfigMapManager simMetricConfigMapManager;

    @Inject
    private ISimApplicationManager simApplicationManager;

    // Cache of metric trees keyed by MetricQueryConfigMapKey.
    // invalidateMetricConfigMapCacheAfterTXCompletion invalidates it alongside the config map
    // cache.
    @Inject
    private MetricTreeCache metricTreeCache;

    @Inject
    private Preloader preloader;

    @Inject
    private RequestContextSessionService requestContextSessionService;

    @Inject
    private MetricBaselineDataReaderService metricBaselineDataReaderService;

    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

    @Inject
    private HibernateSessionCacheHelper hibernateSessionCacheHelper;

    @Inject
    private RelevantAppEntitiesFactory relevantAppEntitiesFactory;

    @Inject
    private MetricNodeTraversal metricNodeTraversal;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    @Inject
    private MetricDefinitionLoadingAdapter metricDefinitionLoadingService;

    // Raw JDBC connections for the name-hash collision check and for the batch inserts of metric,
    // info point, business transaction and virtual metric mapping rows.
    @Inject
    @ControllerDataSource
    private DataSource datasource;

    @Inject
    private EntityLivenessTracker entityLivenessTracker;

    @Inject
    private ISimMetricBrowserConfig simMetricBrowserConfig;

    @Inject
    private MdsIdentityAccessClient identityAccessClient;

    @Inject
    private MetricHierarchyModificationService metricHierarchyModificationService;

    @Inject
    private MetricQuerySqlConfiguration sqlConfiguration;

    @Inject
    private CustomDashQueryService customDashQueryService;


    // Facade that every metric data read in this bean delegates to. This class adds permission
    // checks and argument shaping around it.
    @Inject
    private MQMB_MetricDataHelper dataFacade;

    @Inject
    private MetricQueryDataCache metricQueryDataCache;

    // When set through testSHA1Collisions, createMetricDupsNotOkInternal forces one fixed name
    // hash on every new metric, so the collision loop runs.
    private boolean testSha1Collisions = false;

    // Per-thread flag that starts as false for every thread and is toggled by
    // disableNewMetricFlush and reenableNewMetricFlush. On pooled threads a value stays until it
    // is reset, so the two calls need to be paired.
    private static final ThreadLocal<Boolean> DISABLE_NEW_METRIC_FLUSH_THREADLOCAL = ThreadLocal.withInitial(() -> Boolean.FALSE);

    // Shared by all bean instances and created once, lazily, in postConstruct under the class
    // lock.
    private static volatile CustomDashboardLimitManager dashboardLimitsManager;

    // First path segments that reportMetricChurn reports under their own name. Membership ignores
    // case because the set is ordered by CASE_INSENSITIVE_ORDER.
    private static final Set<String> ALLOWED_METRIC_CHURN_PREFIXES;

  // Optional hook that checkMetricRegistrationLimitExceeded reads once per check. When set and it
  // reports a hit, the metric is refused whatever the numeric limits say. Null by default.
  public static volatile MetricLimitFilter metricLimitFilter;

    static {
        // metric name prefixes are compared case-insensitively
        Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        set.add("Hardware Resources");
        set.add(BusinessTransactionMetrics.EUM_MONITOR_NAME);
        set.add(BusinessTransactionMetrics.MONITOR_NAME);
        set.add("Custom Metrics");
        // Wrapped as unmodifiable after filling, so the prefix set cannot be changed after class
        // load.
        ALLOWED_METRIC_CHURN_PREFIXES = Collections.unmodifiableSet(set);
        metricLimitFilter = null;
    }

    // Runs the base class setup, then creates the shared dashboard limit manager if no instance
    // has done so yet. The class-level lock keeps two bean instances constructed in parallel from
    // each creating one.
    @Override
    public void postConstruct() {
        super.postConstruct();
        synchronized (MetricQueryManagerBean.class) {
            if (dashboardLimitsManager == null) {
                dashboardLimitsManager = new CustomDashboardLimitManager();
            }
        }
    }

    // Nothing to set up. With NEVER, the container rejects the call if the caller has an active
    // transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public void initialize() {
    }

    @Override
    public void shutdown() {
    }

    // No-argument constructor the container uses. All dependencies arrive later by injection.
    public MetricQueryManagerBean() {
    }

    // Test constructor that sets only the permission manager, session service and tree traversal.
    // Any code path touching other fields will find them null.
    @VisibleForTesting
    protected MetricQueryManagerBean(IPermissionsManagerInternal permissionsManager,
                            final RequestContextSessionService requestContextSessionService,
                            MetricNodeTraversal metricNodeTraversal) {
        this.permissionManager = permissionsManager;
        this.requestContextSessionService = requestContextSessionService;
        this.metricNodeTraversal = metricNodeTraversal;
    }

    // Test constructor for the tree and config map paths. Only these four collaborators are set.
    @VisibleForTesting
    protected MetricQueryManagerBean(MetricConfigMapService metricConfigMapService,
                                     MetricNodeTraversal metricNodeTraversal,
                                     MetricTreeCache metricTreeCache,
                                     MetricDefinitionLoadingAdapter metricDefinitionLoadingService) {
        this.metricConfigMapService = metricConfigMapService;
        this.metricNodeTraversal = metricNodeTraversal;
        this.metricTreeCache = metricTreeCache;
        this.metricDefinitionLoadingService = metricDefinitionLoadingService;
    }

    // Single-name form of getMetricIdsByName. It returns -1 when the name is unknown, and matching
    // ignores case.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public long getMetricIdByName(long appId, boolean useCache, String metricName) {
        return getMetricIdsByName(appId, useCache, metricName)[0];
    }

    // Returns one id per input position, in input order, including positions holding duplicate or
    // null names.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public long[] getMetricIdsByName(long appId, boolean useCache, String... metricNames) {
        // ArrayUtils.isEmpty is true for both null and zero-length arrays, so either returns an
        // empty array without a lookup.
        if (ArrayUtils.isEmpty(metricNames))
            return new long[0];

        // Duplicates are removed before the lookup. Results are mapped back to every input
        // position below.
        HashSet<String> setOfNames = new HashSet<String>();
        Collections.addAll(setOfNames, metricNames);
        Map<String, Long> nameVsId = getMetricIdsByNameInternal(appId, useCache, setOfNames);

        long[] result = new long[metricNames.length];
        for (int pos = 0; pos < metricNames.length; pos++) {
            Long value = null;
            if (metricNames[pos] != null) {
                // Looked up by the lower-cased name because getMetricIdsByNameInternal lower-cases
                // its keys. "App|Calls" and "app|calls" therefore get the same id.
                value = nameVsId.get(metricNames[pos].toLowerCase());
            }
            // Null names and misses both become METRIC_NOT_FOUND.
            result[pos] = (value == null ? METRIC_NOT_FOUND : value);
        }
        return result;
    }

    // Resolves wildcard expressions: "*" matches anything, and each expression is searched under
    // the "Hardware Resources|" prefix unless it already starts with it.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public Map<String, Long> getMetricIdsByNameExpression(long appId, String... metricNames) {
        if (ArrayUtils.isEmpty(metricNames))
            return Collections.emptyMap();

        Set<String> setOfNames = new HashSet<String>();
        Collections.addAll(setOfNames, metricNames);
        Map<String, Long> nameVsId = getMetricIdsbyNameExpressionInternal(appId, setOfNames);
        // Drops entries whose id is negative, so only resolved metrics are returned.
        nameVsId.entrySet().removeIf(stringLongEntry -> stringLongEntry.getValue() < 0);

        return nameVsId;
    }


    // Tree for the whole application and root type, fetched or built by metricTreeCache.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricNode getAvailableMetricsOfRootType(long appId, MetricTreeRootType rootType) {
        MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(appId, rootType);
        return metricTreeCache.get(key);
    }

    // Answers from a cached tree when one is already present, without building one. Otherwise it
    // asks the DAO for at most one matching id, which is enough to know whether any exist.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean hasMetricsConfiguredForRootType(long app, MetricTreeRootType rootType) {
        // A null root type throws NullPointerException before any lookup.
        Preconditions.checkNotNull(rootType);
        MetricNode tree = metricTreeCache.getIfPresent(MetricQueryConfigMapKey.create(app, rootType));
        if (tree != null) {
            return !tree.getChildren().isEmpty();
        }
        // The final argument caps the query at one id, matching the maxMetricCount position used
        // in getAndResolveMatchedMetricsForBackend.
        List<Long> matchedMetrics = metricDao.getMetricIdsOfConfigMapEntities(rootType, Collections.emptySet(), false, app, true, 1);
        return (!matchedMetrics.isEmpty());
    }

    // Unlike getMetricIdsByNameExpression, expressions are used as given, with no hardware prefix
    // added, and each is capped at maxResults.
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<String, Long> getMetricIdsByExpression(long appId, List<String> metricPaths, int maxResults) {
        if (metricPaths.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, Long> nameVsId = new HashMap<>();
        for (String metricName : metricPaths) {
            // A literal "%" is escaped first, then the "*" wildcard becomes SQL LIKE "%":
            // "Errors|*%" turns into "Errors|*\%" and then "Errors|%\%". Doing the steps in the
            // other order would escape the wildcard just produced.
            String queryName = metricName.replace("%", "\\%");
            queryName = queryName.replace("*", "%");
            Map<String, Long> nameIdMap = metricDao.getAllMetricsIdsByNameExpression(appId, queryName, maxResults);
            for (Map.Entry<String, Long> entry : nameIdMap.entrySet()) {
                // When several expressions match the same metric, the later one overwrites the
                // entry with the same value, so the merged map holds each name once.
                nameVsId.put(entry.getKey(), entry.getValue());
            }
        }
        nameVsId.entrySet().removeIf(stringLongEntry -> stringLongEntry.getValue() < 0);
        return nameVsId;
    }

    // Converts the entity definitions to query definitions, fetches matching metric ids from the
    // config map tables, then loads their read-only protos.
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<MetricProto.Metric> getMetricsByConfigEntities(long appId,
                                                                     MetricTreeRootType rootType,
                                                                     Set<MemoryEfficientEntityDefinition> metricConfigMapEntities) {
        return getMetricsByIdsReadOnly(metricDao
                .getMetricIdsOfConfigMapEntities(rootType,
                        MetricQueryEntityDefinitionUtils.toMetricQueryEntityDefinitions(metricConfigMapEntities),
                        false,
                        appId, true));
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getMetricIdsByEntityTypeAndIds(EntityType entityType, List<Long> entityIds) {
        return metricDao.getMetricIdsByEntityTypeAndIds(entityType, entityIds);
    }

    // Same DAO query as getMetricsByConfigEntities, but returns only the ids without loading
    // protos.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getMetricIdsOfConfigMapEntities(long appId,
                                                      MetricTreeRootType rootType,
                                                      Set<MemoryEfficientEntityDefinition> metricConfigMapEntities) {
        return metricDao.getMetricIdsOfConfigMapEntities(rootType,
                                                         MetricQueryEntityDefinitionUtils
                                                                 .toMetricQueryEntityDefinitions(metricConfigMapEntities),
                                                         false, appId, true);
    }

    // Fetches the tree scoped to these config entities from metricTreeCache, then descends to the
    // node for the given path prefix.
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricNode getMetricNode(long appId,
                                    String metricNamePrefix,
                                    MetricTreeRootType rootType,
                                    Set<MemoryEfficientEntityDefinition> configMapEntities) {
        MetricQueryConfigMapKey key = MetricQueryConfigMapKey
                .create(appId, rootType, configMapEntities);
        MetricNode parent = metricTreeCache.get(key);
        return parent.getMetricNodeOfPath(metricNamePrefix);
    }

  // Single-entity form of the lookup above: the key is scoped to one entity definition.
  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
  public MetricNode getMetricNode(long appId, String metricNamePrefix, MetricTreeRootType rootType, MemoryEfficientEntityDefinition entityDefinition) {
    MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(appId, rootType, entityDefinition);
    MetricNode parent = metricTreeCache.get(key);
    return parent.getMetricNodeOfPath(metricNamePrefix);
  }

  // Builds a tree from metrics of other applications that are mapped to the given config entities.
  // Entries for this application and account-level cross-app names are skipped.
  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
  public MetricNode getMetricNodeForQueueMetricsFromDownstreamApps(long appId, String metricPrefix, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> configMapEntities) {
    // The key uses -1 as the application id, so the config map lookup is not limited to appId and
    // can return metrics owned by other applications.
    MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(-1L, rootType, configMapEntities);

    Set<Long> metricIDs = this.metricConfigMapService.getMetrics(key);

    List<MetricProto.Metric> metrics = this.metricMetadataService.getMetricsProtos(new ArrayList<>(metricIDs));
    List<MetricProto.Metric> crossAppMetrics = new ArrayList<>();
    for (MetricProto.Metric metric : metrics) {
      // Protos for ids that no longer exist come back as null and are skipped.
      if (metric == null) {
        continue;
      }

      if (metric.getApplicationId() != appId)
      {
        // Names under the account-level cross-app prefix are excluded even when they belong to
        // another application.
        if (metric.getName().startsWith(BusinessTransactionMetrics.ACCOUNT_LEVEL_CROSS_APP_METRICS_PREFIX)) {
          continue;
        }
        crossAppMetrics.add(metric);
      }
    }

    // The tree is built fresh on every call and is not stored in metricTreeCache.
    MetricNode parent = MetricTreeCache.buildMetricTree(appId, crossAppMetrics);
    parent = parent.getMetricNodeOfPath(metricPrefix);
    return parent;
  }

  // Called when an application is created. It pre-registers the built-in hardware, Node.js, JVM,
  // CLR and agent diagnostic metric names as metrics of the new application.
  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void onCreate(final APersistentObject object)
          throws ServerException
  {
    // Throws if the object is not an Application, so the id below is an application id.
    ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
    long applicationid = object.getId();
    // Database monitoring applications get the HardwareMetrics names, and all others get
    // HardwarePerformanceMetrics. In both cases the static String field values of the class are
    // used as names, excluding "Hardware Resources", as individual machine agent metrics.
    if (this.appMgr.isDBMonitoringApplication(applicationid)) {
      registerApplicationMetrics(applicationid, HardwareMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.MACHINE_AGENT, false, false, true, true, "Hardware Resources");
    }
    else
    {
      registerApplicationMetrics(applicationid, HardwarePerformanceMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.MACHINE_AGENT, false, false, true, true, "Hardware Resources");
    }

    registerApplicationMetrics(applicationid, NodejsProcessMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.APP_AGENT, false, false, true, true, "Node.js");

    registerApplicationMetrics(applicationid, JVMMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.APP_AGENT, false, false, true, true, "JVM");

    registerApplicationMetrics(applicationid, CLRMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.APP_AGENT, false, false, true, true, "CLR");

    // Agent diagnostic names, except "Agent" and "Agent|Machine|Availability", become collective
    // app agent metrics and are handed to AgentDiagnosticMetricsReporter after commit.
    registerApplicationMetrics(applicationid, AgentDiagnosticMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.COLLECTIVE, AgentType.APP_AGENT, true, true, true, true, "Agent", "Agent|Machine|Availability");

    // excludeFieldValues is false here, so the only name registered is
    // "Agent|Machine|Availability", as a machine agent metric. Because the agent type is
    // MACHINE_AGENT, registerApplicationMetrics also registers an account wide metric for it.
    registerApplicationMetrics(applicationid, AgentDiagnosticMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.COLLECTIVE, AgentType.MACHINE_AGENT, true, true, true, false, "Agent|Machine|Availability");
  }

  // Called before entities are deleted. For each supported class it finds the metrics tied to
  // those entities and deletes them with their references. Classes not listed throw
  // UnsupportedOperationException.
  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void onBeforeDelete(Class<? extends APersistentObject> objectClass, final Set<Long> objectIds)
          throws ServerException
  {
    if (Account.class == objectClass) {
      // Deleting accounts removes no metrics here. It only schedules the account counters and
      // limit state to be reset after commit.
      accountsDeleted(objectIds);
    } else if (Application.class == objectClass) {
      // Hierarchy nodes go first. Then the metrics owned by the applications are deleted, together
      // with metrics of other applications that are mapped to them through APPLICATION config
      // entries.
      this.metricHierarchyModificationService.deleteNodesByApplicationIds(objectIds);
      Set<Long> metrics = getAllEntityIdsForApplications(objectIds);
      metrics.addAll(getMetricsAssociatedWithAppsFromOtherApps(objectIds));
      deleteMetricsWithReferencesInternal(metrics);
      // Resets account and application limit counters and state after commit, since the deleted
      // metrics no longer count toward the limits.
      clearMetricRegistrationLimits(objectIds);

      // Unregistering diagnostic metrics is deferred so a rolled-back deletion keeps them
      // registered.
      registerTransactionListener(new SuccessfulTransactionListener()
      {
        @Override
        protected void doSuccessfulAfterCompletion() {
          for (Long app : objectIds) {
            AgentDiagnosticMetricsReporter.getInstance().unregisterApplicationDiagnosticMetrics(app);
          }
        }
      });
    }
    else if (ApplicationComponent.class == objectClass) {
      deleteMetrics(objectIds, EntityType.APPLICATION_COMPONENT);
    } else if (MobileApplication.class == objectClass) {
      deleteMetrics(objectIds, EntityType.MOBILE_APPLICATION);
    } else if (ApplicationComponentNode.class == objectClass)
    {
      // Deleting a node removes no metrics.
      return;
    }
    else if (BusinessTransaction.class == objectClass) {
      deleteMetrics(objectIds, EntityType.BUSINESS_TRANSACTION);
    } else if (BusinessTransactionGroup.class == objectClass) {
      deleteMetrics(objectIds, EntityType.BUSINESS_TRANSACTION_GROUP);
    } else if (ApplicationDiagnosticData.class == objectClass) {
      // Diagnostic data needs its own path because the config entity type depends on each row's
      // diagnostic type.
      onApplicationDiagnosticDataDelete(objectIds);
    } else if (CustomExitPointDefinition.class == objectClass) {
      deleteMetrics(objectIds, EntityType.CUSTOM_EXIT_POINT_DEFINITION);
    } else if (UnresolvedBackendCallInfo.class == objectClass) {
      // Only backends that are still unresolved have metrics mapped by their id, so resolved ones
      // are filtered out first.
      onUnresolvedBackendCallInfoDelete(objectIds);
    } else if (DBServer.class == objectClass) {
      deleteMetrics(objectIds, EntityType.DB_SERVER);
    } else {
      throw new UnsupportedOperationException("Metric deletion not supported for object: " + objectClass.getSimpleName());
    }
  }

  // Same as the two-argument form with timeout -1.
  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void deleteMetricsWithReferencesInternal(Set<Long> metricIds)
          throws ServerException
  {
    deleteMetricsWithReferencesInternal(metricIds, -1);
  }

  // Removes everything that points at the metrics before deleting the metrics themselves:
  // dashboard widget series, policies, health metric definitions and, asynchronously, SIM config
  // maps. Then it deletes the rows. The timeout is passed on to the entity delete query.
  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void deleteMetricsWithReferencesInternal(Set<Long> metricIds, int deleteEntityQueryTimeoutSeconds)
          throws ServerException
  {
    // An empty set is a no-op, so callers may pass the result of a lookup without checking it.
    if (metricIds.isEmpty()) {
      return;
    }
    this.customDashboardMgr.bulkDeleteAllWidgetSeriesContainingMetrics(metricIds);
    this.policyMgr.bulkDeletePoliciesContainingMetrics(metricIds);
    this.hMDMgr.onBeforeDelete(Metric.class, metricIds);
    this.simMetricConfigMapManager.deleteMetricConfigMapsByMetricIdsAsync(metricIds);
    deleteMetricsNoReferencesInternal(metricIds, deleteEntityQueryTimeoutSeconds);
  }

  // Checks, in order, the controller, account and application limits, and then the custom metric
  // limit for names containing "Custom Metrics|". It stops at the first hit and records it for a
  // later warning event. It returns 0 when registration may go ahead and -3 otherwise; callers
  // store -3 as the metric id. Example: with an application limit of 500 and 500 registered, the
  // first two checks pass and the third returns -3.
  @VisibleForTesting
  long checkMetricLimits(String metricName, long appId, long accountId, long nodeId, long machineId)
  {
    long controllerLimit = this.configManager.getControllerMetricRegistrationLimit();
    long accountLimit = this.configManager.getAccountMetricRegistrationLimit();
    long appLimit = this.configManager.getApplicationMetricRegistrationLimit();
    long appCustomMetricLimit = this.configManager.getApplicationCustomMetricRegistrationLimit();

    // For CONTROLLER_INSTANCE only the controller-wide count is read, so the 1 passed as accountId
    // is not used in counting. A metricLimitFilter, if set, does see 1 as the account id.
    boolean limitExceeded = checkMetricRegistrationLimitExceeded(1L, appId, controllerLimit, metricName, EntityType.CONTROLLER_INSTANCE, false);

    if (limitExceeded) {
      // The hit is recorded under the real account id, which is what the controller-level map is
      // keyed by.
      addToMetricRegistrationLimitedEventState(accountId, nodeId, machineId, controllerLimit, EntityType.CONTROLLER_INSTANCE, false);
      REPETITIVE_LOGGER.throttleWithArgumentLogInfo("ID000366", "Controller level Metric registration limit reached, accountId [{}], appId [{}], nodeId [{}], machineId [{}], limit [{}]", Long.valueOf(accountId), Long.valueOf(appId), Long.valueOf(nodeId), Long.valueOf(machineId), Long.valueOf(controllerLimit));
      return -3L;
    }
    limitExceeded = checkMetricRegistrationLimitExceeded(accountId, appId, accountLimit, metricName, EntityType.ACCOUNT, false);

    if (limitExceeded) {
      addToMetricRegistrationLimitedEventState(accountId, nodeId, machineId, accountLimit, EntityType.ACCOUNT, false);
      REPETITIVE_LOGGER.throttleWithArgumentLogInfo("ID000366", "Account level Metric registration limit reached, accountId [{}], appId [{}], nodeId [{}], machineId [{}], limit [{}]", Long.valueOf(accountId), Long.valueOf(appId), Long.valueOf(nodeId), Long.valueOf(machineId), Long.valueOf(accountLimit));
      return -3L;
    }
    limitExceeded = checkMetricRegistrationLimitExceeded(accountId, appId, appLimit, metricName, EntityType.APPLICATION, false);

    if (limitExceeded) {
      // Application-level hits are recorded under the application id, with the node or machine
      // that tried to register.
      addToMetricRegistrationLimitedEventState(appId, nodeId, machineId, appLimit, EntityType.APPLICATION, false);
      REPETITIVE_LOGGER.throttleWithArgumentLogInfo("ID000366", "Application level Metric registration limit reached, accountId [{}], appId [{}], nodeId [{}], machineId [{}], limit [{}]", Long.valueOf(accountId), Long.valueOf(appId), Long.valueOf(nodeId), Long.valueOf(machineId), Long.valueOf(appLimit));
      return -3L;
    }
    if (isCustomMetricName(metricName)) {
      limitExceeded = checkMetricRegistrationLimitExceeded(accountId, appId, appCustomMetricLimit, metricName, EntityType.APPLICATION, true);

      if (limitExceeded) {
        addToMetricRegistrationLimitedEventState(appId, nodeId, machineId, appCustomMetricLimit, EntityType.APPLICATION, true);
        REPETITIVE_LOGGER.throttleWithArgumentLogInfo("ID000366", "Application level CustomMetric registration limit reached, accountId [{}], appId [{}], nodeId [{}], machineId [{}], limit [{}]", Long.valueOf(accountId), Long.valueOf(appId), Long.valueOf(nodeId), Long.valueOf(machineId), Long.valueOf(appCustomMetricLimit));
        return -3L;
      }
    }
    // No limit reached. The counters are not changed here; callers call
    // adjustAllMetricLimitCounters once the metric is created.
    return 0L;
  }

  // Creates a virtual metric, either standalone when no children are given or derived from the
  // listed child metrics. The name must be new in the application and the limits must pass. When
  // children are given, their shared rollup types are used and the passed defaults are ignored.
  // Returns the new id, or -3 when a limit is reached.
  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public long createDerivedMetricInternal(long appId, String derivedMetricName, long[] metricIdList, MetricTimeRollupType timeRollupDefault, MetricClusterRollupType clusterRollupDefault, MetricHoleHandlingType holeDefault)
          throws ServerException
  {
    // Throws ObjectNotFoundException unless the application exists and belongs to the caller's
    // account.
    ApplicationEntity app = checkAppSecurity(appId);
    long accountId = app.getAccount().getId();
    // The lookup goes through the cache. Any id of 0 or more means the name is taken.
    if (getMetricIdByName(appId, true, derivedMetricName) >= 0L) {
      throw new IllegalArgumentException("Metric name already used: " + derivedMetricName);
    }

    // On a limit hit, returns -3 without creating anything and without changing counters.
    long status = checkMetricLimits(derivedMetricName, appId, accountId, 0L, 0L);
    if (status != 0L) {
      return status;
    }

    long virtualId;
    if ((metricIdList == null) || (metricIdList.length == 0)) {
      // Without children the metric is created with the caller's default rollup and hole types and
      // no virtual mapping.
      virtualId = createMetricDupsNotOkInternal(app, derivedMetricName, timeRollupDefault, clusterRollupDefault, holeDefault, AgentType.APP_AGENT, true, null, Optional.absent());

      int customMetricCount = isCustomMetricName(derivedMetricName) ? 1 : 0;

      // Adds one to the controller, account and application counters, and to the custom counter
      // when the name contains the custom marker.
      adjustAllMetricLimitCounters(accountId, appId, 1, customMetricCount);
      this.eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, Collections.singleton(Long.valueOf(virtualId))));
      invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(Long.valueOf(appId)));
      return virtualId;
    }
    // Loads every child. A missing id throws IllegalArgumentException before anything is created.
    MetricItem[] rollups = getRollupTypesFromDB(metricIdList);
    MetricClusterRollupType clusterRollup = rollups[0].getClusterRollupType();
    MetricTimeRollupType timeRollup = rollups[0].getTimeRollupType();
    MetricHoleHandlingType holeType = rollups[0].getHoleHandlingType();
    // Each child is compared against the first. For children [A, B] whose types differ only in
    // time rollup, the hole and cluster checks pass and the time check throws, naming B's id.
    for (MetricItem rollup : rollups) {
      if (rollup.getHoleHandlingType() != holeType) {
        throw new IllegalArgumentException("All metrics that comprise a derived metric must have the same hole handling type:" + rollup.getMetricId());
      }
      if (rollup.getClusterRollupType() != clusterRollup) {
        throw new IllegalArgumentException("All metrics that comprise a derived metric must have the same cluster rollup type:" + rollup.getMetricId());
      }
      if (rollup.getTimeRollupType() != timeRollup) {
        throw new IllegalArgumentException("All metrics that comprise a derived metric must have the same time rollup type:" + rollup.getMetricId());
      }

    }

    virtualId = createMetricDupsNotOkInternal(app, derivedMetricName, timeRollup, clusterRollup, holeType, AgentType.APP_AGENT, true, null, Optional.absent(), metricIdList);

    int customMetricCount = isCustomMetricName(derivedMetricName) ? 1 : 0;
    adjustAllMetricLimitCounters(accountId, appId, 1, customMetricCount);
    this.eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, Collections.singleton(Long.valueOf(virtualId))));

    invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(Long.valueOf(appId)));
    return virtualId;
  }

  // Defers invalidation of both the config map cache and the metric tree cache for these
  // applications until the transaction completes successfully, so a rollback leaves both caches as
  // they were. The set is captured by reference, so callers should not change it afterwards.
  private void invalidateMetricConfigMapCacheAfterTXCompletion(Set<Long> appIds) {
    registerTransactionListener(new SuccessfulTransactionListener()
    {
      @Override
      protected void doSuccessfulAfterCompletion() {
        MetricQueryManagerBean.this.metricConfigMapService.invalidateApplications(appIds);
        MetricQueryManagerBean.this.metricTreeCache.invalidateApplications(appIds);
      }
    });
  }

  // Public entry point. The ownership check happens inside createDerivedMetricInternal.
  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public long createDerivedMetric(long appId, String derivedMetricName, long[] metricIdList, MetricTimeRollupType timeRollupDefault, MetricClusterRollupType clusterRollupDefault, MetricHoleHandlingType holeDefault)
          throws ServerException
  {
    return createDerivedMetricInternal(appId, derivedMetricName, metricIdList, timeRollupDefault, clusterRollupDefault, holeDefault);
  }

    // Replaces the children of an existing virtual metric. A null or empty list leaves the metric
    // unchanged. Otherwise the new children must share rollup types, and the derived metric takes
    // over those types.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateDerivedMetricInternal(long appId, long derivedMetricId, long[] newMetricIdList) {

        // Looked up by id only. The appId argument is used only for cache invalidation.
        MetricEntity metric = metricDao.findById(derivedMetricId);

        if (metric == null) {
            throw new IllegalArgumentException("Metric does not exist: " + derivedMetricId);
        }

        // Only virtual metrics have children that can be replaced.
        if (!metric.isVirtual()) {
            throw new IllegalArgumentException("Trying to update a metric which is not a derived metric: " + derivedMetricId);
        }

        if (newMetricIdList != null && newMetricIdList.length > 0) {

            MetricClusterRollupType clusterRollup;
            MetricTimeRollupType timeRollup;
            MetricHoleHandlingType holeType;

            MetricItem[] rollups = getRollupTypesFromDB(newMetricIdList);
            // all child metrics must share the rollup types of the first one
            clusterRollup = rollups[0].getClusterRollupType();
            timeRollup = rollups[0].getTimeRollupType();
            holeType = rollups[0].getHoleHandlingType();
            for (MetricItem rollup : rollups) {
                if (rollup.getHoleHandlingType() != holeType) {
                    throw new IllegalArgumentException(
                            "All metrics that comprise a derived metric must have the same hole handling type:" + rollup.getMetricId());
                }
                if (rollup.getClusterRollupType() != clusterRollup) {
                    throw new IllegalArgumentException(
                            "All metrics that comprise a derived metric must have the same cluster rollup type:" + rollup.getMetricId());
                }
                if (rollup.getTimeRollupType() != timeRollup) {
                    throw new IllegalArgumentException(
                            "All metrics that comprise a derived metric must have the same time rollup type:" + rollup.getMetricId());
                }
            }

            // Single-element arrays because updateDerivedMetrics takes parallel arrays indexed by
            // position.
            MetricTimeRollupType[] timeRollups = {timeRollup};
            MetricClusterRollupType[] clusterRollups = {clusterRollup};
            MetricHoleHandlingType[] holeTypes = {holeType};

            // Registered before the update. It runs only if the whole transaction succeeds.
            invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));
            long[] ids = {derivedMetricId};
            updateDerivedMetrics(ids, timeRollups, clusterRollups, holeTypes, newMetricIdList);
        }
    }

    // Public entry point that checks the application belongs to the caller's account before
    // updating.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateDerivedMetric(long appId, long derivedMetricId, long[] newMetricIdList) throws ServerException {
        checkAppSecurity(appId);
        updateDerivedMetricInternal(appId, derivedMetricId, newMetricIdList);
    }

    // Renames a metric in place, keeping its id. The entity gets the new name and hash, the tree
    // node is renamed, and policy conditions naming the old name are updated. After commit the
    // metric is announced as deleted and then added again, so caches rebuild it under the new
    // name.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateMetricName(long metricId, String newName) throws ServerException {
        // A null name throws NullPointerException before any lookup.
        Preconditions.checkNotNull(newName);

        final MetricEntity metricE = metricDao.findById(metricId);

        if (null == metricE) {
            LOGGER.warn("ID000526: Failed to rename metric id: {}", metricId);
            throw new InvalidArgumentException("Metric with the following id does not exist: " + metricId);
        }

        // The metric browser decides which metrics may be renamed. A refusal is logged and
        // reported as an invalid argument.
        if (!metricBrowser.isMetricRenameAllowed(metricE.toProto())) {
            String error = "Failed to rename metric id,name: " + metricId + "," + metricE.getName() + " does not support renames";
            LOGGER.warn("ID000526: {}", error);
            throw new InvalidArgumentException(error);
        }

        final Set<Long> updatedMetricIds = Collections.singleton(metricE.getId());

        // Loads lazy associations now. The entity is read again in the after-commit callback,
        // where lazy loading can no longer be relied on.
        preloader.preloadlazyEntities(metricE);
        long appId = metricE.getApplication().getId();
        long accountId = metricE.getApplication().getAccount().getId();

        // The old name is kept so policy conditions that still use it can be found and rewritten.
        String currentName = metricE.getName();
        // Sets the name and recomputes the stored name hash together, so lookups by hash find the
        // new name.
        metricE.setNameWithSha1(newName);

        //updating metric name in metric tree
        metricHierarchyModificationService.metricRenamed(metricE.getId(), newName);

        // update policy conditions that use this metric name
        Set<Long> updatedPolicyIds = policyMgr.updatePolicyLeafConditionsWithMetricName(appId, currentName, newName);

        invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {

                // The delete event goes first so consumers drop the entry under the old name
                // before the ADD and created events bring it back under the new one.
                MetricLifecycleEvent deleteEvent = MetricLifecycleEvent.newDeleteTypeInstance(
                        Collections.singleton(metricE.getId()), Collections.singletonList(metricE));
                eventProcessor.enqueueEvent(deleteEvent);

                metricBrowser.removeMetrics(appId, updatedMetricIds);

                eventProcessor.enqueueEvent(
                        new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, updatedMetricIds));
                eventProcessor.enqueueEvent(MetricTreeEvent.metricsCreatedEvent(accountId, appId, updatedMetricIds));

                // Refreshes cached state for the policies whose conditions were rewritten.
                policyMgr.updateCacheStateForPolicies(updatedPolicyIds, appId, accountId);
            }
        });
    }

    // Deletes one derived metric of the given application after removing dashboard series and
    // policies that use it.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteDerivedMetric(long appId, long derivedMetricId) throws ServerException {
        checkAppSecurity(appId);

        MetricEntity metric = metricDao.findById(derivedMetricId);

        // A metric belonging to another application is reported as not found, the same as a
        // missing one.
        if (metric == null || metric.getApplication().getId() != appId) {
            throw new ObjectNotFoundException("Metric does not exist: " + derivedMetricId);
        }

        // Only virtual metrics may be deleted through this method.
        if (!metric.isVirtual()) {
            throw new IllegalOperationException("Trying to delete a metric which is not a derived metric: " + derivedMetricId);
        }

        Set<Long> deletedMetricIds = Collections.singleton(derivedMetricId);
        customDashboardMgr.bulkDeleteAllWidgetSeriesContainingMetrics(deletedMetricIds);
        // delete the policies that reference the metric
        policyMgr.bulkDeletePoliciesContainingMetrics(deletedMetricIds);
        deleteMetricsNoReferencesInternal(deletedMetricIds); // delete the metrics

        // Done after the delete so the tracker no longer watches the removed id.
        unregisterMetricsFromEntityLivenessTracker(deletedMetricIds);
    }

    // Same as the two-argument form with timeout -1. MANDATORY means it only runs inside a
    // caller's transaction.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void deleteMetricsNoReferencesInternal(final Set<Long> metrics) throws ServerException {
        deleteMetricsNoReferencesInternal(metrics, -1);
    }

    // Deletes metric rows and their metadata side effects without touching dashboards or policies,
    // so callers remove those first. In order it loads the entities, reports churn, groups ids by
    // application, publishes a delete event, schedules cache invalidation and counter resets,
    // finds account wide metrics this delete would orphan, removes hierarchy nodes and rows,
    // deletes the orphaned account wide metrics, and after commit purges in-memory stores.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void deleteMetricsNoReferencesInternal(final Set<Long> metrics, int deleteEntityQueryTimeoutSeconds) throws ServerException {
        if (metrics.isEmpty()) {
            return;
        }
        final List<MetricEntity> metricsToDelete = metricDao.batchFindById(new ArrayList<>(metrics), false);
        // Ids that match no rows are ignored. If none match, nothing happens, not even an event.
        if (metricsToDelete.isEmpty()) {
            return;
        }
        for (MetricEntity metricEntity : metricsToDelete) {
            reportMetricChurn(metricEntity.getName());
        }
        final Map<Long, Set<Long>> appToMetricMap = new HashMap<>();
        // preload the entities and group the metric ids by application
        final Preloader cache = GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class);
        for (MetricEntity metricEntity : metricsToDelete) {
            cache.preloadlazyEntities(metricEntity);
            final Long appId = metricEntity.getApplication().getId();
            final Set<Long> metricIdsPerApp = appToMetricMap.computeIfAbsent(appId, k -> { return new HashSet<>(); });
            metricIdsPerApp.add(metricEntity.getId());
        }
        // The event is built from the requested ids and the loaded entities and is enqueued before
        // the rows are deleted, while the entities still hold their data.
        final MetricLifecycleEvent event = MetricLifecycleEvent.newDeleteTypeInstance(metrics, metricsToDelete);
        eventProcessor.enqueueEvent(event);

        invalidateMetricConfigMapCacheAfterTXCompletion(appToMetricMap.keySet());
        decrementCountOfRegisteredMetrics(metricsToDelete);

        // Must run before the delete, because it counts the metrics still referencing each account
        // wide metric. A count of exactly one means the metric being deleted is its last user.
        Set<Long> accountWideMetricsToDelete = getAccountWideMetricIdsToDelete(metricsToDelete);

        metricHierarchyModificationService.deleteNodesByMetricIds(metrics);

        // The timeout is the caller's value, -1 from the single-argument overloads.
        deleteEntitiesHelper.deleteEntities(MetricEntity.class, metrics, getEntityManager(), deleteEntityQueryTimeoutSeconds);

        // Goes through the proxy so the MANDATORY attribute of deleteAccountWideMetricsById is
        // applied within the same transaction.
        myself.deleteAccountWideMetricsById(accountWideMetricsToDelete);
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // The in-memory caches, baseline store, browser and health rule data cache are
                // cleared only after a successful commit, so a rollback leaves them consistent
                // with the rows.
                metricQueryDataCache.removeMetricsByMetricIdAsync(metrics);
                MetricReceiverBean.removeFromMetricStateCaches(metrics);
                BaselineMemoryDataStore.Factory.getMemoryDataStore().removeMetrics(appToMetricMap);

                for (Map.Entry<Long, Set<Long>> entry : appToMetricMap.entrySet()) {
                    metricBrowser.removeMetrics(entry.getKey(), entry.getValue());
                    HealthRuleMetricDataCache.Factory.getMetricDataCache().onMetricsDelete(entry.getKey(), entry.getValue());
                }
            }
        });
    }

    public static String[] remapExitCallMetricsForOldAgents(String[] inputNames,
                                                            long applicationId,
                                                            AgentVersion agentVersion,
                                                            IApplicationComponentManagerInternal appCompManager,
                                                            ILogger logger) throws ServerException {
        //Add special handling for remapping unresolved backendIds for agents older than 4.x. 4.x and above agents will use correct metric name.
        if (agentVersion.compareTo(VERSION_4_0_0_0) >= 0) {
            return inputNames; //4.x and above agents don't need metric name patching.
        }
        String[] remappedNames = new String[inputNames.length];
        for (int i = 0; i < inputNames.length; i++) {
            StringBuffer sb = new StringBuffer();
            String oldName = inputNames[i];
            // Same expression as MATCH_UNRESOLVED_BACKEND_IN_METRIC_AND_GROUP_ID, compiled again
            // for each name.
            Pattern pattern = Pattern.compile("(Component:)?\\{\\[UNRESOLVED\\]\\[(\\d+)\\]\\}");
            Matcher matcher = pattern.matcher(oldName);
            boolean didReplace = false;
            while (matcher.find()) {
                long backendId;
                try {
                    // A digit run too long for a long throws NumberFormatException, and that token
                    // is kept as it is.
                    backendId = Long.parseLong(matcher.group(GROUP_NUMBER_FOR_UNRESOLVED_BACKEND_IN_METRIC));
                } catch (NumberFormatException e) {
                    // The matched token contains no "$" or backslash, so appendReplacement copies
                    // it literally.
                    matcher.appendReplacement(sb, matcher.group());
                    continue;
                }
                long destinationAppId = appCompManager.getDestinationApplicationIdForUnresolvedBackendCallInfoInternal(backendId);
                if (destinationAppId <= 0) {
                    // backendId is not found, yet. Leave the metric name as it is.
                    matcher.appendReplacement(sb, matcher.group());
                    continue;
                } else if (destinationAppId == applicationId) {
                    // the backend resolves to the source application; leave the metric name as it is.
                    matcher.appendReplacement(sb, matcher.group());
                    continue;
                }
                matcher.appendReplacement(sb, UnresolvedBackendCallInfo.getCrossAppResolvedString(destinationAppId));
                didReplace = true;
            }
            // appendTail is needed only when something was replaced. Otherwise the partly built
            // buffer is discarded and the original string reused.
            if (didReplace) {
                matcher.appendTail(sb);
                remappedNames[i] = sb.toString();
                if (logger.isInfoEnabled()) {
                    logger.info("Remapping metric name \"" + oldName + "\" to \"" + remappedNames[i] + "\" for application " +
                            applicationId);
                }
            } else {
                remappedNames[i] = inputNames[i];
            }
        }
        return remappedNames;
    }

    // Bulk registration entry point. NEVER requires that the caller has no transaction, so
    // registerMetricsDupsOkTX runs in its own transaction through the proxy and commits first. The
    // rollup updates it collects are applied afterwards, one at a time, through
    // optimisticLockRecoveryHelper, so a failed update does not undo the registrations. Results
    // are parallel to metricNames.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public long[] registerMetricsDupsOk(final long appId,
                                        @NonNull final String[] metricNames,
                                        @NonNull final MetricTimeRollupType[] timeRollupTypes,
                                        @NonNull final MetricClusterRollupType[] clusterRollupTypes,
                                        @NonNull final MetricHoleHandlingType[] holeTypes,
                                        @NonNull final AgentType[] agentTypes,
                                        final Long[] agentNodeIdOrMachineId,
                                        final long[] accountWideMetricIds) throws ServerException {
        // These checks fail fast with the parameter name before any transaction is started.
        if (metricNames == null) {
            throw new NullPointerException("metricNames");
        }

        if (timeRollupTypes == null) {
            throw new NullPointerException("timeRollupTypes");
        }

        if (clusterRollupTypes == null) {
            throw new NullPointerException("clusterRollupTypes");
        }

        if (holeTypes == null) {
            throw new NullPointerException("holeTypes");
        }

        if (agentTypes == null) {
            throw new NullPointerException("agentTypes");
        }

        // Filled by the transactional call with already registered metrics whose stored types or
        // account wide link differ from the request.
        Set<MetricUpdateStrategy> metricUpdateStrategies = new HashSet<>();

        long[] ids = myself.registerMetricsDupsOkTX(appId, metricNames, timeRollupTypes, clusterRollupTypes,
                holeTypes, agentTypes, agentNodeIdOrMachineId, metricUpdateStrategies, accountWideMetricIds);

        for (MetricUpdateStrategy metricUpdateStrategy : metricUpdateStrategies) {
            try {
                optimisticLockRecoveryHelper.doEntityUpdate(metricUpdateStrategy);
            } catch (ServerException e) {
                // A failed update is logged under the throttled key, and the metric id is still
                // returned to the caller.
                REPETITIVE_LOGGER.throttleWithArgumentLogWarn("ID000599", "Failed to update metric id: {}", metricUpdateStrategy.metricId);
            }
        }
        return ids;
    }

    // Moves the four in-memory counters that the limit checks read. customMetricDelta is 0 for
    // names without the custom marker, so a custom metric adds 1 to all four counters.
    private void adjustAllMetricLimitCounters(long accountId, long appId, int delta, int customMetricDelta) {
        metricMetadataStatisticsService.addRegisteredMetricsNumberController(delta);
        metricMetadataStatisticsService.addRegisteredMetricsAccount(accountId, delta);
        metricMetadataStatisticsService.addRegisteredMetricsNumberApplication(appId, delta);
        metricMetadataStatisticsService.addRegisteredCustomMetricsNumberApplication(appId, customMetricDelta);
    }

    // Transactional part of bulk registration. Names are walked in sorted order while results stay
    // at their original positions. Invalid names get -2, and non-positive account wide ids are
    // passed through as the metric id. Names already in the cache get their existing id, plus
    // queued type updates or SIM machine mappings. The rest are limit-checked and queued in one
    // batch that is written at the end. Returns one id per input position.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] registerMetricsDupsOkTX(long appId, String[] metricNames, MetricTimeRollupType[] timeRollupTypes,
                                          MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeTypes,
                                          AgentType[] agentTypes, Long[] agentNodeIdOrMachineId, Set<MetricUpdateStrategy> metricUpdateStrategies, /* @nullable */ long[] accountWideMetricIds) throws ServerException {
        // Both the application entity and the cached account must exist. Otherwise nothing is
        // registered.
        ApplicationEntity app = getEntityManager().find(ApplicationEntity.class, appId);
        AccountProto.Account account = entityCache.getAccountForApplication(appId);

        if (app == null || account == null) {
            throw new InternalServerException("Account or Application not found!");
        }

        long accountId = account.getId();
        // Positions are visited in name order: for names ["b", "a"], sortedPos becomes [1, 0], so
        // "a" is handled first but its result still lands in metricParts[1].
        Integer[] sortedPos = new Integer[metricNames.length];
        for (int i = 0; i < metricNames.length; i++) sortedPos[i] = i;
        Arrays.sort(sortedPos, Comparator.comparing(pos -> metricNames[pos]));
        MetricRegistrationBatch.MetricRegistrationMetricPart[] metricParts = new MetricRegistrationBatch.MetricRegistrationMetricPart[metricNames.length];
        Set<Long> metricIds = new HashSet<>();
        // Every name is validated once up front. Failures are looked up per position below.
        Set<String> invalidNames = MetricNameValidator.findInvalidMetricNames(Arrays.asList(metricNames));
        boolean virtualNOCNOEMetricsEnabled = ControllerFlags.getInstance().isVirtualNOCNOEMetricsEnabled();
        int[] virtualMetricToMappedMetricIndex = null;
        // Computed only when the feature flag is on. The array stays null otherwise, and the check
        // further down tests the flag before indexing it.
        if (virtualNOCNOEMetricsEnabled) virtualMetricToMappedMetricIndex = mapVirtualMetricPosToMappedMetricPos(metricNames);
        // Lower-cased names seen so far. A duplicate is only logged and is still processed like
        // any other name.
        Set<String> uniqueMetricNames = new HashSet<>();

        // The cache returns a list parallel to metricNames, with null for unknown names, so it is
        // indexed by original position below.
        List<Long> metricIdsByNames = entityCache.getMetricIdsByNames(appId, Arrays.asList(metricNames));

        Map<Long, Set<MetricSimple>> machineIdToAlreadyRegisteredMetricsRequiringConfigMap = new HashMap<>();
        Map<Long, Set<MetricSimple>> machineIdToNewMetricsRequiringConfigMap = new HashMap<>();
        MetricRegistrationBatch metricRegistrationBatch = new MetricRegistrationBatch(metricConfigMapService.createBatchInsert());
        // Evaluated once per call. Machine config maps are written only for SIM applications with
        // the feature enabled for the account.
        boolean isCreateMetricMappingsForSimMachineEnabled = shouldCreateMetricMappingsForSimMachine(appId, accountId);

        for (int sortedPosIndex = 0; sortedPosIndex < metricNames.length; sortedPosIndex++) {
            int pos = sortedPos[sortedPosIndex];

            // When given, accountWideMetricIds is parallel to metricNames.
            Long accountWideMetricId = accountWideMetricIds != null ? accountWideMetricIds[pos] : null;
            String metricName = metricNames[pos];

            // -2 marks an invalid or null name. No row is created for it.
            if (metricName == null || invalidNames.contains(metricName)) {
                // metric name is invalid
                metricParts[pos] = metricRegistrationBatch.addUnregisterableMetric(-2, metricName);
                continue;
            }

            // A non-positive account wide id, which is 0 for a lock conflict or -2 for a failure
            // in registerAccountWideMetricsDupsOk, becomes this metric's id without registering
            // it.
            if (accountWideMetricId != null && accountWideMetricId <= 0) {
                metricParts[pos] = metricRegistrationBatch.addUnregisterableMetric(accountWideMetricIds[pos], metricName);
                continue;
            }
            if (!uniqueMetricNames.add(metricName.toLowerCase()))
                METRIC_REGISTRATION_LOGGER.warn("ID000022 Duplicate metrics {}", metricName);

            // metric is registerable

            MetricTimeRollupType timeRollupType = timeRollupTypes[pos];
            MetricClusterRollupType clusterRollupType = clusterRollupTypes[pos];
            MetricHoleHandlingType holeHandlingType = holeTypes[pos];
            AgentType agentType = agentTypes[pos];

            // App agents report a node id, while machine agents and database collectors report a
            // machine id. For any other type both stay 0 after the warning.
            long nodeId = 0, machineId = 0;
            if (agentType != null && agentNodeIdOrMachineId != null) {
                switch (agentType) {
                    case APP_AGENT:
                        if (agentNodeIdOrMachineId[pos] != null) nodeId = agentNodeIdOrMachineId[pos];
                        break;
                    case MACHINE_AGENT:
                    case DB_COLLECTOR:
                        if (agentNodeIdOrMachineId[pos] != null) machineId = agentNodeIdOrMachineId[pos];
                        break;
                    default:
                        REPETITIVE_LOGGER.throttleWithArgumentLogWarn("ID000599", "Attempting to set invalid agent type [{}] on registering metric [{}]", agentType, metricName);
                }
            }

            // look up the metric name in the metadata cache
            Long alreadyRegisteredMetric = metricIdsByNames.get(pos);
            // An already registered metric keeps its id, and only possible type updates and
            // machine mappings are collected.
            if (alreadyRegisteredMetric != null) {
                metricParts[pos] = metricRegistrationBatch.addUnregisterableMetric(alreadyRegisteredMetric, metricName);
                // check to see if the metric rollup flags needs to be updated
                updateMetricIfNecessary2(alreadyRegisteredMetric, metricName, timeRollupType, clusterRollupType,
                        holeHandlingType, agentType, metricUpdateStrategies, accountWideMetricId);
                // for existing metrics across all machines, ensure entries exist in the metric config mapping table
                if (isCreateMetricMappingsForSimMachineEnabled && machineId > 0) {
                    // A machine mapping is added only when the cache does not already list this
                    // metric under the machine.
                    Set<Long> cachedMetricIds = entityCache.getMetricIdsByEntityTypeAndIdForAppInfraTreeRootType(
                            appId, EntityType.MACHINE_INSTANCE, machineId);
                    if (!cachedMetricIds.contains(alreadyRegisteredMetric)) {
                        updateMachineIdToMetricIdsMap(
                                machineIdToAlreadyRegisteredMetricsRequiringConfigMap,
                                machineId, alreadyRegisteredMetric, metricName);
                    }
                }
                continue;  //Nothing more to do for existing metrics
            }

            // check metric registration limits
            MetricRegistrationBatch.MetricRegistrationUnregisterableMetricPart limitReached = checkAndAdjustMetricLimit(metricName, accountId, appId, nodeId, machineId, metricRegistrationBatch);
            // On a hit the part carries -3. On a pass the counters were already increased before
            // creation.
            if (limitReached != null) {
                metricParts[pos] = limitReached;
                continue;
            }

            boolean isVirtual = false;
            long[] childIds = null;
            // A virtual "Number of ..." metric whose per-minute counterpart is in the same batch.
            // The counterpart has already been handled because names are walked in sorted order
            // ("...|Errors per Minute" sorts before "...|Number of Errors", and "...|Calls per
            // Minute" before "...|Number of Calls"), so its part already holds its id.
            if (virtualNOCNOEMetricsEnabled && virtualMetricToMappedMetricIndex[pos] >= 0) {
                isVirtual = true;
                long mappedMetricId = metricParts[virtualMetricToMappedMetricIndex[pos]].getMetric().getId();
                childIds = new long[]{mappedMetricId};
            }

            // Config map rows for the machine are written with the metric only for SIM
            // applications that have a machine id.
            boolean shouldPersistMetricConfigMaps = isCreateMetricMappingsForSimMachineEnabled && machineId > 0;
            MetricRegistrationBatch.MetricRegistrationMetricPart metricPart;
            try {
                // create new metric
                metricPart = createMetricDupsNotOkInternal(app, metricName, timeRollupType, clusterRollupType, holeHandlingType, agentType, isVirtual, accountWideMetricId,
                        shouldPersistMetricConfigMaps ? Optional.of(machineId) : Optional.absent(), metricRegistrationBatch, childIds);
                //  Collect info to perform actions after successful insert of metric id or for already registered metric
                metricRegistrationBatch.addPostprocess(shouldPersistMetricConfigMaps, machineIdToNewMetricsRequiringConfigMap, machineId, metricIds, metricPart);
            } catch (Exception e) {   //This should not happen
                METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "Metric name \"{}\" for app {}, returning metric id {}, unknown application error", metricName, appId, -2l, e);
                metricPart = metricRegistrationBatch.addUnregisterableMetric(-2, metricName);
            }

            metricParts[pos] = metricPart;
        }

        //Add to metric config mapping table
        if (!machineIdToAlreadyRegisteredMetricsRequiringConfigMap.isEmpty()) {
            // Adds APP_INFRA_PERF machine mappings for the already registered metrics to the same
            // batch insert, so they are written with the new metrics' mappings.
            addMetricConfigMapsForMachineInstances(metricRegistrationBatch.getMcmBatchInsert(), machineIdToAlreadyRegisteredMetricsRequiringConfigMap, appId);
            invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));
        }
        // Announces config map additions for every machine involved, whether its metrics were new
        // or already registered.
        if (!machineIdToAlreadyRegisteredMetricsRequiringConfigMap.isEmpty() || !machineIdToNewMetricsRequiringConfigMap.isEmpty()) {
            cacheMetricsForMachines(appId, machineIdToAlreadyRegisteredMetricsRequiringConfigMap, machineIdToNewMetricsRequiringConfigMap);
        }

        //Perform registration batch
        processMetricRegistrationBatch(metricRegistrationBatch, metricUpdateStrategies, true);

        // metricIds is filled by postprocessMetricBatch only for metrics whose insert was not
        // cancelled, so these events cover just the new metrics.
        if (!metricIds.isEmpty()) {
            eventProcessor.enqueueEvent(MetricTreeEvent.metricsCreatedEvent(accountId, appId, metricIds));
            eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, metricIds));
            invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));
        }

        return metricPartsToMetricIds(metricParts);
    }

    // Every position was filled in the loop. Each part's entity id is the new id, an existing id,
    // or a negative status such as -2 or -3.
    private long[] metricPartsToMetricIds(MetricRegistrationBatch.MetricRegistrationMetricPart[] metricParts) {
        return Arrays.asList(metricParts).stream().mapToLong(m -> m.getMetric().getId()).toArray();
    }

    // Returns an array parallel to metricNames. For each "Number of Errors" diagnostic-data error
    // metric or "Number of Calls" information point metric, it holds the position of its "Errors
    // per Minute" or "Calls per Minute" counterpart in the same array, and -1 elsewhere. Example:
    // with P the error prefix, ["P|x|Errors per Minute", "P|x|Number of Errors"] yields [-1, 0].
    @Override
    @VisibleForTesting
    public int[] mapVirtualMetricPosToMappedMetricPos(String[] metricNames) {
        Map<String, Integer> metricNameToPos = new HashMap<>();
        int[] virtualMetricToMappedMetricIndex = new int[metricNames.length];
        Arrays.fill(virtualMetricToMappedMetricIndex, -1);

        //Record the position of each mapped metric under the name of its virtual counterpart
        for (int pos = 0; pos < metricNames.length; pos++) {
            String metricName = metricNames[pos];
            if (metricName.endsWith("Errors per Minute") &&
                    metricName.startsWith(BusinessTransactionMetrics.APPLICATION_DIAGNOSTIC_DATA_ERROR_METRICS_PREFIX)) {
                // The counterpart is recorded under the virtual name it maps to, so the second
                // pass finds it by an exact lookup of its own name.
                String virtualMetricName = metricName.replace("Errors per Minute", "Number of Errors");
                metricNameToPos.put(virtualMetricName, pos);
            } else if (metricName.startsWith(BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX)
                    && metricName.endsWith("Calls per Minute")) {
                String virtualMetricName = metricName.replace("Calls per Minute", "Number of Calls");
                metricNameToPos.put(virtualMetricName, pos);
            }
        }
        for (int pos = 0; pos < metricNames.length; pos++) {
            String metricName = metricNames[pos];
            // && binds tighter than ||, so this reads as the error prefix and suffix, or the
            // information point prefix and suffix.
            if ((metricName.endsWith("Number of Errors") &&
                    metricName.startsWith(BusinessTransactionMetrics.APPLICATION_DIAGNOSTIC_DATA_ERROR_METRICS_PREFIX)) ||
                    metricName.startsWith(BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX)
                            && metricName.endsWith("Number of Calls")) {
                Integer mappedMetricNamePos = metricNameToPos.get(metricName);
                if (mappedMetricNamePos != null) {
                    virtualMetricToMappedMetricIndex[pos] = mappedMetricNamePos;
                }
            }
        }
        return virtualMetricToMappedMetricIndex;
    }

    // Turns recorded controller-level limit hits into events.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<Long, NodeIdsAndMachineIds> createPerControllerMetricRegistrationLimitedEventsIfNecessary() throws ServerException {
        return createMetricRegistrationLimitedEventsIfNecessary(EntityType.CONTROLLER_INSTANCE, false);
    }

    // Turns recorded account-level limit hits into events.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<Long, NodeIdsAndMachineIds> createPerAccountMetricRegistrationLimitedEventsIfNecessary() throws ServerException {
        return createMetricRegistrationLimitedEventsIfNecessary(EntityType.ACCOUNT, false);
    }

    // Turns recorded application-level limit hits into events.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<Long, NodeIdsAndMachineIds> createPerApplicationMetricRegistrationLimitedEventsIfNecessary() throws ServerException {
        return createMetricRegistrationLimitedEventsIfNecessary(EntityType.APPLICATION, false);
    }

    // Turns recorded application-level custom metric limit hits into events.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<Long, NodeIdsAndMachineIds> createPerApplicationCustomMetricRegistrationLimitedEventsIfNecessary() throws ServerException {
        return createMetricRegistrationLimitedEventsIfNecessary(EntityType.APPLICATION, true);
    }

    // Picks the state map and configuration property name for the limit type. For each limiter
    // with recorded nodes or machines it creates one WARN event, logs the limit and publishes a
    // diagnostic event. Returns those limiter ids with the nodes and machines involved. Any other
    // limit type throws IllegalArgumentException.
    private Map<Long, NodeIdsAndMachineIds> createMetricRegistrationLimitedEventsIfNecessary(EntityType limitType, boolean isCustomMetrics) throws ServerException {
        LOGGER.trace("Checking for exceeded {} metric registration limits...", limitType.name());
        Map<Long, NodeIdsAndMachineIds> limiterIdVsNodeMachineIds = new HashMap<>();
        long currentTime = ClockUtils.getCurrentTime();
        final Map<Long, EntityRegistrationLimitedEventState> map;
        final String limitConfigVarName;
        switch (limitType) {
            case CONTROLLER_INSTANCE:
                map = accountIdVsMetricRegLimitedStateForController;
                limitConfigVarName = "controller.metric.registration.limit";
                break;
            case ACCOUNT:
                map = accountIdVsMetricRegLimitedState;
                limitConfigVarName = "metric.registration.limit";
                break;
            case APPLICATION:
                if (isCustomMetrics) {
                    map = appIdVsCustomMetricRegLimitedState;
                    limitConfigVarName = "application.custom.metric.registration.limit";
                } else {
                    map = appIdVsMetricRegLimitedState;
                    limitConfigVarName = "application.metric.registration.limit";
                }
                break;
            default:
                throw new IllegalArgumentException("EntityType " + limitType + "does not limit metric registration but  was passed as limit type to createMetricRegistrationLimitedEventsIfNecessary");
        }
        for (Map.Entry<Long, EntityRegistrationLimitedEventState> entry : map.entrySet()) {
            long limiterId = entry.getKey();
            EntityRegistrationLimitedEventState metricRegLimitedState = entry.getValue();
            Set<Long> nodeIds = metricRegLimitedState.getNodeIdsForAppAgentsExceedingLimit(true);
            Set<Long> machineIds = metricRegLimitedState.getMachineIdsForMachineAgentsExceedingLimit(true);
            // Limiters with no recorded nodes or machines produce no event and no entry in the
            // result.
            if (nodeIds.isEmpty() && machineIds.isEmpty())
                continue;
            String limitTypeName = limitType.name();
            EventInternal event = new EventInternal();
            event.setEventTime(currentTime);
            event.setEndTime(currentTime);
            event.setEventSummary(EventMessageBundle.getBundle().getMessage(EventMessage.CONTROLLER_METRIC_REGISTRATION_LIMIT_REACHED) + " for " + limitTypeName);
            event.setEventType(EventType.CONTROLLER_METRIC_REG_LIMIT_REACHED);
            event.setSeverity(NotificationSeverity.WARN);

            // The event lists the limiter itself plus the nodes and machines that tried to
            // register past the limit.
            Map<EntityType, Set<Long>> affectedEntities = new HashMap<>();
            affectedEntities.put(limitType, Collections.singleton(limiterId));
            NodeIdsAndMachineIds ids = new NodeIdsAndMachineIds();
            if (!nodeIds.isEmpty()) {
                affectedEntities.put(EntityType.APPLICATION_COMPONENT_NODE, nodeIds);
                ids.nodeIds.addAll(nodeIds);
            }
            if (!machineIds.isEmpty()) {
                affectedEntities.put(EntityType.MACHINE_INSTANCE, machineIds);
                ids.machineIds.addAll(machineIds);
            }
            event.setAffectedEntities(affectedEntities);

            event.setEventDetails(new HashMap<>());
            LOGGER.warn("Metric registration limit of [{}] exceeded for {} id:{} for app agents on nodes : {} and machine agents on nodes : {}. " +
                            "No further metric registrations will be allowed for the {} unless the [{}] global configuration property value is increased.",
                    metricRegLimitedState.getLimitingAmount(),
                    limitTypeName, limiterId, nodeIds, machineIds, limitType.name(),
                    limitConfigVarName);
            if (limitType == EntityType.CONTROLLER_INSTANCE) {
                //controller-wide events are owned by the account
                limitType = EntityType.ACCOUNT;
            }
            eventMgr.createEventInternal(new EventOwner(limitType, limiterId), event);
            publishControllerDiagnosticEvent(event.getEventSummary(), limiterId); // Diagnostics.
            limiterIdVsNodeMachineIds.put(limiterId, ids);
        }
        return limiterIdVsNodeMachineIds;
    }

	// True only after testSHA1Collisions(true).
	private boolean isTestSHA1Collisions() {
		return true == testSha1Collisions;
	}

	@Override
	@VisibleForTesting
	public void testSHA1Collisions(boolean yesno) {
		testSha1Collisions = yesno;
	}

	/**
	 * Describes how a metric should be updated in case of optimistic locking conflicts.
	 */
	public static class MetricUpdateStrategy extends AEntityUpdateStrategy<MetricEntity> {

		private final MetricTimeRollupType timeRollupType;
		private final MetricClusterRollupType clusterRollupType;
		private final MetricHoleHandlingType holeHandlingType;
		private final AgentType agentType;
		/**
		 * The bean proxy, so the call in doEntityUpdate gets the REQUIRED transaction handling of
		 * updateMetricWithOptimisticLock.
		 */
		private final IMetricQueryManagerInternal metricMgr;
		/**
		 * Private, yet readable by the enclosing class. registerMetricsDupsOk logs it when an
		 * update fails.
		 */
		private final long metricId;
		private final Long accountWideMetricId;


		/**
		 * Create a new strategy instance for handling optimistic locking conflicts
		 *
		 * @see IMetricQueryManagerInternal#updateMetricWithOptimisticLock(long, MetricTimeRollupType, MetricClusterRollupType, MetricHoleHandlingType, AgentType, Long)
		 * @see #doEntityUpdate()
		 */
		MetricUpdateStrategy( long metricId, MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType,
										MetricHoleHandlingType holeHandlingType, AgentType agentType, IMetricQueryManagerInternal metricMgr,Long accountWideMetricId) {
			// Message used by the base strategy when the optimistic lock cannot be resolved.
			super("Optimistic locking failure when attempting to update the metric id:" + metricId);
			this.metricId = metricId;
			this.timeRollupType = timeRollupType;
			this.clusterRollupType = clusterRollupType;
			this.holeHandlingType = holeHandlingType;
			this.agentType = agentType;
			this.metricMgr = metricMgr;
			this.accountWideMetricId=accountWideMetricId;

		}

		/**
		 * Calls the {@link IMetricQueryManagerInternal#updateMetricWithOptimisticLock(long, MetricTimeRollupType, MetricClusterRollupType, MetricHoleHandlingType, AgentType, Long)}
		 * method.
		 */
		@Override
		public MetricEntity doEntityUpdate()
			throws ServerException
		{
			return metricMgr
					.updateMetricWithOptimisticLock(metricId, timeRollupType, clusterRollupType, holeHandlingType, agentType,accountWideMetricId);
		}
	}

	/**
	 * Updates the aggregation types of a metric, taking a write lock on the metric entity.
	 * Use with {@link MetricUpdateStrategy} to handle optimistic locking failures.
	 *
	 * @param metricId The id of the metric to update
	 * @param timeRollupType used for aggregating time buckets
	 * @param clusterRollupType used for aggregating values within a bucket
	 * @param holeHandlingType used to figure out what to do with missing buckets
	 * @param agentType value of the agent type the metric belongs to
	 * @param accountWideMetricId id of the account wide metric to associate, or null
	 * @throws ServerException
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public MetricEntity updateMetricWithOptimisticLock(long metricId, MetricTimeRollupType timeRollupType,
			MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeHandlingType, AgentType agentType,Long accountWideMetricId)
		throws ServerException
	{
		// With a null account wide id the metric's existing link is kept and not cleared.
		AccountWideMetricEntity accountWideMetricEntity = null;
		//If accountwideMetricId specified, use it
		if (accountWideMetricId != null) {
			//retrieve AccountWideMetric entity to associate it to metric entity
			accountWideMetricEntity = optimisticLockRecoveryHelper.getEntityWithWriteLock(AccountWideMetricEntity.class,accountWideMetricId);
			// An id given for a row that does not exist fails the update rather than silently
			// dropping the link.
			if(accountWideMetricEntity==null)
				throw new ObjectNotFoundException("No such account wide metric as " + accountWideMetricId + " to go with " + metricId);
		}


		// Write lock on the metric, so a concurrent update of the same metric conflicts and the
		// strategy can retry.
		MetricEntity metric = optimisticLockRecoveryHelper.getEntityWithWriteLock(MetricEntity.class, metricId);

		if (accountWideMetricEntity != null)
			metric.setAccountWideMetric(accountWideMetricEntity);

		// All four types are overwritten from the request, even when only one of them differed.
		metric.setAgentType(agentType);
		metric.setClusterRollupType(clusterRollupType);
		metric.setHoleHandlingType(holeHandlingType);
		metric.setTimeRollupType(timeRollupType);

		// Update event and cache invalidation let readers pick up the new types.
		eventProcessor.enqueueEvent(MetricLifecycleEvent.newUpdateTypeInstance(metric.getApplication().getAccount().getId(), Collections.singleton(metricId), Collections.<Long, Set<Long>>emptyMap()));
		invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(metric.getApplication().getId()));
		
		optimisticLockRecoveryHelper.beforeReturn();
		
		return metric;
	}

	// Registers every name as a new metric with no cache lookup for existing names, using node and
	// machine id 0 for limit bookkeeping. Unlike registerMetricsDupsOkTX, a failed batch insert is
	// not retried row by row and throws instead. registerApplicationMetrics uses this path.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public long[] registerMetrics(long appId, String[] metricNames, MetricTimeRollupType[] timeRollupTypes,
			MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeTypes, AgentType[] agentTypes,
			long[] accountWideMetricIds) throws ServerException {

		ApplicationEntity app = getEntityManager().find(ApplicationEntity.class, appId);
		long accountId = app.getAccount().getId();
		MetricRegistrationBatch.MetricRegistrationMetricPart[] metricParts =
				new MetricRegistrationBatch.MetricRegistrationMetricPart[metricNames.length];

		Set<Long> metricIds = new HashSet<>(metricNames.length);
		MetricRegistrationBatch metricRegistrationBatch = new MetricRegistrationBatch(metricConfigMapService.createBatchInsert());
		for (int pos = 0; pos < metricNames.length; pos++) {
			Long accountWideMetricId = null;
			if (accountWideMetricIds != null) {
				// Only -2 is treated as a failure here. Any other value is used as the account
				// wide id for the new metric.
				if (accountWideMetricIds[pos] == -2L) {
					//file bad metric
					metricParts[pos] = metricRegistrationBatch.addUnregisterableMetric(-2L, metricNames[pos]);
					continue;
				}
				accountWideMetricId = accountWideMetricIds[pos];
			}

			MetricRegistrationBatch.MetricRegistrationUnregisterableMetricPart limitReached =
					checkAndAdjustMetricLimit(metricNames[pos], accountId, appId, 0, 0, metricRegistrationBatch);

			if (null != limitReached) {
				metricParts[pos] = limitReached;
				continue;
			}

			MetricRegistrationBatch.MetricRegistrationMetricPart metricPart = createMetricDupsNotOkInternal(
					app, metricNames[pos], timeRollupTypes[pos], clusterRollupTypes[pos], holeTypes[pos], agentTypes[pos],
					false, accountWideMetricId, Optional.<Long>absent() /* machineId */, metricRegistrationBatch,
					new long[0]);
			metricParts[pos] = metricPart;
			// No SIM machine mappings on this path, hence false, null and -1.
			metricRegistrationBatch.addPostprocess(false, null, -1, metricIds, metricPart);
		}
		// false means a failed batch insert throws instead of falling back to one-by-one inserts.
		processMetricRegistrationBatch(metricRegistrationBatch, Collections.<MetricUpdateStrategy>emptySet(), false);
		if (!metricIds.isEmpty()) {
			eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD,
				app.getAccount().getId(), metricIds));
			invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));
			eventProcessor.enqueueEvent(MetricTreeEvent.metricsCreatedEvent(app.getAccount().getId(),  appId, metricIds));
		}

		return metricPartsToMetricIds(metricParts);
	}

	/*
	 * Adds an unregisterable metric part to the batch when a metric limit is hit; otherwise
	 * bumps the metric limit counters and returns null.
	 */
	private MetricRegistrationBatch.MetricRegistrationUnregisterableMetricPart checkAndAdjustMetricLimit(String metricName,
		long accountId, long applicationId, long tierId, long agentId,
		MetricRegistrationBatch metricRegistrationBatch)
	{
		// Returns the -3 part from the limit check, or bumps all counters and returns null so the
		// caller goes on to create the metric.
		long status = checkMetricLimits(metricName, applicationId, accountId, tierId, agentId);
		if (status != 0L) {
			return metricRegistrationBatch.addUnregisterableMetric(status, metricName);
		} else {
			adjustAllMetricLimitCounters(accountId, applicationId, 1/*allMetricCountDelta*/, isCustomMetricName(metricName) ? 1/*customMetricCountDelta*/: 0);
			return null;
		}
	}

	// Single-metric registration with a limit check. On a limit hit, metricId is -3 and no row is
	// created. The ADD event and invalidation are enqueued in both branches with the resulting id.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public long createMetricDupsNotOk(ApplicationEntity app, String name,
			MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType,
			MetricHoleHandlingType holeType, AgentType agentType, boolean isVirtual,
			Long accountWideMetricId, long... childIds)
		throws ServerException
	{
		long appId = app.getId();
		long accountId = app.getAccount().getId();
		long status = checkMetricLimits(name, app.getId(), app.getAccount().getId(), 0, 0);
		final long metricId;
		if (status != 0L) {
			metricId = status;
		} else {
			metricId = createMetricDupsNotOkInternal(app, name, timeRollupType, clusterRollupType, 
					holeType, agentType, isVirtual, accountWideMetricId, Optional.<Long>absent(), childIds);
			adjustAllMetricLimitCounters(accountId, appId, 1, isCustomMetricName(name) ? 1: 0);
		}
		eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, app.getAccount().getId(), Collections.singleton(metricId)));
		invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(app.getId()));
		return metricId;
	}

	// Creates one metric through a batch of its own and writes it at once without the row-by-row
	// fallback. Returns the new id.
	private long createMetricDupsNotOkInternal(ApplicationEntity app, String name,
			MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType,
			MetricHoleHandlingType holeType, AgentType agentType, boolean isVirtual,
			Long accountWideMetricId, Optional<Long> machineId, long... childIds)
		throws ServerException
	{

		MetricRegistrationBatch metricRegistrationBatch = new MetricRegistrationBatch(metricConfigMapService.createBatchInsert());
		MetricRegistrationBatch.MetricRegistrationMetricPart metricPart = createMetricDupsNotOkInternal(app,
				name, timeRollupType, clusterRollupType, holeType, agentType, isVirtual, accountWideMetricId,
				machineId, metricRegistrationBatch, childIds);

		processMetricRegistrationBatch(metricRegistrationBatch, Collections.<MetricUpdateStrategy>emptySet(), false);
		return metricPart.getMetric().getId();
	}

	// Builds a new MetricEntity, resolves its hierarchy config entities, takes a sequence id and
	// picks a name hash not used by a differently named metric in the application. It then queues
	// the metric row and its config map, information point, virtual child and business transaction
	// mappings into the batch. The metric row itself is written later by
	// processMetricRegistrationBatch.
	private MetricRegistrationBatch.MetricRegistrationMetricPart createMetricDupsNotOkInternal(ApplicationEntity app, String name,
			MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType,
			MetricHoleHandlingType holeType, AgentType agentType, boolean isVirtual,
			Long accountWideMetricId, Optional<Long> machineId, MetricRegistrationBatch metricRegistrationBatch,
			long... childIds) throws ServerException {
		METRIC_REGISTRATION_LOGGER.debug("ID000022 Creating metric {} in app {} ", name, app.getId());

		long appId = app.getId();
		// Information point names are validated first. An unknown information point, or one from
		// another application, throws before any id is taken.
		Long ipId = validateMetricForInfoPoint(appId, name);

		MetricEntity metricE = new MetricEntity();
		metricE.setApplication(app);
		metricE.setNameWithSha1(name);
		// Both cacheable flags are derived from the name and the current controller flags and are
		// stored on the row.
		metricE.setCacheable(isCacheableMetricName(name));
		metricE.setBaselineCacheable(isBaselineCacheableMetric(name));
		metricE.setClusterRollupType(clusterRollupType);
		metricE.setHoleHandlingType(holeType);
		metricE.setTimeRollupType(timeRollupType);
		metricE.setAgentType(agentType);
		metricE.setIsVirtual(isVirtual);

		// figure out the configEntities and metricTreeRootType for this metric
		// and add it to the metricConfigMap table
		final Set<EntityDefinition> uniqueEntityDefinitions;
		final MetricTreeRootType rootType;
		try {
			// Any failure resolving the hierarchy aborts creation as IllegalObjectStateException,
			// before a sequence id is consumed.
			final MetricBrowserHierarchy hierarchy = metricBrowser
					.getMetricBrowserHierarchyForMetric(metricE.toProto());

			uniqueEntityDefinitions = hierarchy.getConfigEntities();
			rootType = hierarchy.getRootType();
		} catch (Exception e) {
			throw new IllegalObjectStateException(e);
		}

		// Assign the next id from the metric sequence
		EntityManager entityManager = getEntityManager();
		// The id is taken from the sequence now, so config map and other mapping rows can
		// reference it before the metric row is inserted.
		metricE.setId(AEntity.getNextSequenceId(MetricEntity.class,entityManager));
		metricE.setVersion(0);

		// A given account wide id must exist. Otherwise creation fails.
		setAccountWideMetricOnMetricEntityIfNeeded(metricE, accountWideMetricId, name, app.getName());

		if (isTestSHA1Collisions() ) {
			String sha1FF = "0000000000000000000000000000000000000000";
			metricE.setSha1OfName(sha1FF);
		}
		int retry_count = 0;
		try {
			try (Connection connection = datasource.getConnection()) {
				try (PreparedStatement preparedStatement = connection
						.prepareStatement("select `name` from `metric` where `application_id`=? and `name_sha1`=?")) {
					// bump the sha1 until it no longer collides with a differently named metric in the app
					while (retry_count++ < SHA1_COLLISION_RETRY_COUNT) {
						int paramIndex = 1; // 1 based for JDBC
						preparedStatement.setLong(paramIndex++, metricE.getApplication().getId());
						preparedStatement.setString(paramIndex++, metricE.getSha1OfName());
						try (ResultSet resultSet = preparedStatement.executeQuery()) {
							// A row with the same hash and the same name, ignoring case, means
							// this name is already stored, so the loop stops. A different name is
							// a real collision: the hash is incremented and checked again, up to
							// 100 times, and the warning is logged only on the first collision.
							if (resultSet.next()
									&& !resultSet.getString("name").equalsIgnoreCase(
											metricE.getName())) {
								if (retry_count == 1) {
									REPETITIVE_LOGGER.throttleWithArgumentLogWarn("ID000599",
											"Detected SHA1 collision for metrics {},{}", metricE.getName(), resultSet.getString("name"));
								}
								metricE.incrementNameSha1();
							} else
								break;
						}
					}
				}
			}

		} catch (Exception e) {
			if (REPETITIVE_LOGGER.isTraceEnabled())
				REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during createMetric. Cant get name_sha1 ", e);
			// Any failure in the collision check, including one while getting the connection,
			// aborts this metric.
			throw new IllegalObjectStateException("Unable to create metric due to an error with fetching name_sha1", e);
		}

		// The returned part is what the insert steps cancel if the row cannot be written, and the
		// mappings below are tied to it.
		MetricRegistrationBatch.MetricRegistrationMetricPart metricPart = metricRegistrationBatch.addMetric(metricE);
		String metricName = metricE.getName();
		long metricId = metricE.getId();
		addMetricConfigMaps(appId, machineId, uniqueEntityDefinitions, rootType, metricId, metricName, metricRegistrationBatch, metricPart);

		if (ipId!=null) {
			// There is a infopoint, add metric Id to InfoPoint table
			// Stat for that info point is named "Number of Calls"
			if (name.endsWith("Number of Calls")){
				metricRegistrationBatch.addInfoPoint(ipId, metricPart);
			}
		}

		if (isVirtual && null != childIds && 0 < childIds.length) {
			// add the virtual metric map
			metricRegistrationBatch.addVirtualMetrics(childIds, metricPart);
		}
		
		// For business-transaction-specific end-to-end latency names, a mapping row is added when
		// the parsed id is not -1 and the business transaction still exists.
		if(MetricEntity.isMetricNameEndToEndLatencyBTSpecificName(metricName)){
			long btId = MetricPathParser.getBTIdFromMetricName(metricName);
			if (btId != -1) {
				ABusinessTransactionEntity aBusinessTransactionEntity = getEntityManager().find(ABusinessTransactionEntity.class, btId);
				if (aBusinessTransactionEntity != null) {
					// add the BT metric map
					metricRegistrationBatch.addBusinessTransaction(btId, metricPart);
				}
			}
		}
		
		registerAnchorMetricToEntityLivenessTracker(appId, metricId, metricName);

		// The session factory is captured now, inside the transaction, because the after-commit
		// callback needs it.
		Session hibernateSession = AEntity.getHibernateSession(entityManager);
		final HibernateSessionFactoryWrapper sessionFactory = new HibernateSessionFactoryWrapperImpl(
				(SessionFactoryImpl) hibernateSession.getSessionFactory());
		registerTransactionListener(new SuccessfulTransactionListener() {
			@Override
			protected void doSuccessfulAfterCompletion() {
				// Evicts second-level cached metric and config map entities after commit, so JPA
				// reads see the rows that were written through JDBC.
				hibernateSessionCacheHelper.invalidate2ndLevelCaches(MetricEntity.class, sessionFactory);
				hibernateSessionCacheHelper.invalidate2ndLevelCaches(MetricConfigMapEntity.class,sessionFactory);
			}
		});

		reportMetricChurn(metricE.getName());
		return metricPart;
	}

	// Writes a batch in dependency order: metric rows first, then postprocessing that collects ids
	// of rows that were not cancelled, then config map, information point, business transaction
	// and virtual mapping rows. Parts marked cancelled are skipped by each step.
	private void processMetricRegistrationBatch(MetricRegistrationBatch batch,
		Set<MetricUpdateStrategy> metricUpdateStrategies, boolean tryOneByOne) throws ServerException {

		insertMetricsBatch(batch.getMetrics(), metricUpdateStrategies, tryOneByOne);
		postprocessMetricBatch(batch.getPostprocesses());
		metricConfigMapService.batchInsert(batch.getMcmBatchInsert());
		insertInfoPointsBatch(batch.getInfoPoints());
		insertBusinesstransactionsBatch(batch.getBusinessTransactions());
		insertVirtualMetricsMapping(batch.getVirtualMetrics());

	}

    // Inserts every non-cancelled metric in one JDBC batch. A transaction rollback aborts
    // registration. Any other SQL error aborts too, or with tryOneByOne retries each row on its
    // own, so one bad row does not sink the rest.
    private void insertMetricsBatch(List<MetricRegistrationBatch.MetricRegistrationMetricPart> metrics, Set<MetricUpdateStrategy> metricUpdateStrategies, boolean tryOneByOne) throws ServerException {

        try (Connection connection = datasource.getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `metric` (`id`, `version`, `name`, `application_id`, `is_virtual`, `agent_type`, " +
                                                                               "`time_rollup_type`, `cluster_rollup_type`, `hole_handling_type`, `name_sha1`, `created_on`, `account_wide_metric_id`, `cacheable`, `baseline_cacheable`) " +
                                                                               "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {


            // Tracks whether any row was added, so an all-cancelled batch sends nothing to the
            // database.
            boolean execute = false;
            for (MetricRegistrationBatch.MetricRegistrationMetricPart metric : metrics) {

                if (metric.isCanceled()) {
                    continue;
                }

                this.fillPreparedStatement(preparedStatement, metric.getMetric());
                preparedStatement.addBatch();

                execute = true;
            }

            if (execute) {
                // The timeout comes from configuration and applies to the whole batch.
                preparedStatement.setQueryTimeout(sqlConfiguration.getMetricRegistrationInsertTimeoutSeconds());
                preparedStatement.executeBatch();
            }

        } catch (SQLTransactionRollbackException e) {

            if (REPETITIVE_LOGGER.isTraceEnabled()) {
                REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during insertMetricsBatch, DB transaction rollback", e);
            }

            METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "DB transaction rollback", e);
            throw new IllegalObjectStateException("Unable to create metric due to an error, DB transaction rollback", e);

        } catch (SQLException e) {

            if (REPETITIVE_LOGGER.isTraceEnabled()) {
                REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during insertMetricsBatch", e);
            }

            if (!tryOneByOne) {
                throw new IllegalObjectStateException("Unable to create metric due to an error", e);
            }

            insertMetricsOneByOne(metrics, metricUpdateStrategies);
        }
    }

    // Fallback insert, one statement per metric on a shared connection. A rollback aborts. Other
    // failures cancel that metric's part, and the loop goes on.
    private void insertMetricsOneByOne(List<MetricRegistrationBatch.MetricRegistrationMetricPart> metrics, Set<MetricUpdateStrategy> metricUpdateStrategies) throws ServerException {
        try (Connection connection = datasource.getConnection()) {

            for (MetricRegistrationBatch.MetricRegistrationMetricPart metric : metrics) {
                if (metric.isCanceled()) {
                    continue;
                }

                try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `metric` (`id`, `version`, `name`, `application_id`, `is_virtual`, `agent_type`, " +
                                                                                       "`time_rollup_type`, `cluster_rollup_type`, `hole_handling_type`, `name_sha1`, `created_on`, `account_wide_metric_id`, `cacheable`, `baseline_cacheable`) " +
                                                                                       "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                    this.fillPreparedStatement(preparedStatement, metric.getMetric());
                    preparedStatement.setQueryTimeout(sqlConfiguration.getMetricRegistrationInsertTimeoutSeconds());
                    preparedStatement.execute();

                } catch (SQLTransactionRollbackException e) {

                    if (REPETITIVE_LOGGER.isTraceEnabled()) {
                        REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during createMetric, DB transaction rollback ", e);
                    }

                    METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "DB transaction rollback", e);
                    throw new IllegalObjectStateException("Unable to create metric due to an error, DB transaction rollback", e);

                } catch (Exception e) {

                    if (REPETITIVE_LOGGER.isTraceEnabled()) {
                        REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during createMetric ", e);
                    }

                    final MetricEntity metricE = metric.getMetric();

                    // SQL state class 23 is an integrity constraint violation: the metric may already exist
                    if (!(e instanceof SQLException) || ((SQLException) e).getSQLState() == null || !((SQLException) e).getSQLState().startsWith("23")) {

                        METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "Metric name \"{0}\" for app {1}, returning metric id {2}, unknown application error",
                                metricE.getName(), metricE.getApplication().getId(), metricE.getId(), e);

                        // -2 marks a metric that could not be registered
                        metricE.setId(-2L);
                        metric.cancel();
                        continue;
                    }

                    // Read from the database with the cache bypassed, since a row inserted
                    // concurrently may not be cached yet.
                    final long metricId = getMetricIdByName(metricE.getApplication().getId(), false, metricE.getName());

                    // An existing row is adopted by id, and its types are queued for an update if
                    // they differ. The part is still cancelled below, so no duplicate mappings are
                    // written for it.
                    if (metricId > 0L) {
                        metricE.setId(metricId);

                        AccountWideMetricEntity acountWideMetricE = metricE.getAccountWideMetric();
                        updateMetricIfNecessary2(metricId, metricE.getName(), metricE.getTimeRollupType(), metricE.getClusterRollupType(), metricE.getHoleHandlingType(), metricE.getAgentType(),
                                metricUpdateStrategies, acountWideMetricE == null ? null : acountWideMetricE.getId());

                    } else {
                        METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "Metric name \"{0}\" for app {1}, returning metric id {2}, metric was not found",
                                metricE.getName(), metricE.getApplication().getId(), metricE.getId(), e);

                        metricE.setId(-2L);
                    }

                    metric.cancel();
                }
            }

        } catch (SQLException e) {
            // Failure to get or use the connection itself aborts the whole fallback.
            throw new IllegalObjectStateException("Unable to get connection", e);
        }

    }

    // Binds the 14 columns of the insert in order. The version is always 0, created_on is the
    // current clock time, and a missing account wide metric is bound as SQL NULL.
    private void fillPreparedStatement(PreparedStatement preparedStatement, MetricEntity metricE) throws SQLException {

        int i = 1;
        preparedStatement.setLong(i++, metricE.getId());
        preparedStatement.setLong(i++, 0L);
        preparedStatement.setString(i++, metricE.getName());
        preparedStatement.setLong(i++, metricE.getApplication().getId());
        preparedStatement.setBoolean(i++, metricE.isVirtual());
        preparedStatement.setString(i++, metricE.getAgentType().toString());
        preparedStatement.setString(i++, metricE.getTimeRollupType().toString());
        preparedStatement.setString(i++, metricE.getClusterRollupType().toString());
        preparedStatement.setString(i++, metricE.getHoleHandlingType().toString());
        preparedStatement.setString(i++, metricE.getSha1OfName());
        preparedStatement.setLong(i++, ClockUtils.getCurrentTime());

        if (metricE.getAccountWideMetric() != null) {
            preparedStatement.setLong(i++, metricE.getAccountWideMetric().getId());
        } else {
            preparedStatement.setNull(i++, Types.INTEGER);
        }

        preparedStatement.setBoolean(i++, metricE.isCacheable());
        preparedStatement.setBoolean(i++, metricE.isBaselineCacheable());

    }

    // For each metric whose part was not cancelled, records its SIM machine mapping when
    // requested, caches garbage collection memory pool metrics for health checks, and adds its id
    // to the caller's set of created metrics.
    private void postprocessMetricBatch(List<MetricRegistrationBatch.MetricRegistrationMetricPostprocessPart> postprocessParts) {
        for (MetricRegistrationBatch.MetricRegistrationMetricPostprocessPart postprocessPart : postprocessParts) {
            if (postprocessPart.isCanceled()) {
                continue;
            }

            final Long metricId = postprocessPart.getMetric().getId();
            final String metricName = postprocessPart.getMetric().getName();
            final Long applicationId = postprocessPart.getMetric().getApplication().getId();

            if (postprocessPart.isShouldPersistMetricConfigMaps()) {
                updateMachineIdToMetricIdsMap(postprocessPart.getMachineIdToNewMetricsRequiringConfigMap(), postprocessPart.getMachineId(), metricId, metricName);
            }

            if (postprocessPart.getMetric().getName().startsWith("JVM|Garbage Collection|Memory Pools:")) {
                this.healthMetricsMgr.cacheGCMemoryPoolMetricImmediate(applicationId, metricId);
            }

            postprocessPart.getMetricIds().add(metricId);
        }
    }

    // Writes information point to metric mapping rows in one batch, skipping cancelled parts. Any
    // SQL failure becomes IllegalStateException.
    private void insertInfoPointsBatch(List<MetricRegistrationBatch.MetricRegistrationInfoPointPart> infoPoints) {
        if (infoPoints.isEmpty()) {
            return;
        }

        try (Connection connection = datasource.getConnection()) {

            try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `info_point_gatherer_config_metric_mapping` (`info_point_gatherer_config_id`, `metric_id`)" +
                                                                                   "VALUES (?, ?)")) {
                boolean execute = false;
                for (MetricRegistrationBatch.MetricRegistrationInfoPointPart infoPoint : infoPoints) {

                    if (infoPoint.isCanceled()) {
                        continue;
                    }

                    preparedStatement.setLong(1, infoPoint.getInfoPointId());
                    preparedStatement.setLong(2, infoPoint.getMetricId());
                    preparedStatement.addBatch();

                    execute = true;
                }

                if (execute) {
                    preparedStatement.executeBatch();
                }
            }

        } catch (SQLException e) {
            throw new IllegalStateException("Can't add info_point_gatherer_config_metric_mapping", e);
        }

    }

    // Writes business transaction to metric mapping rows in one batch, skipping cancelled parts.
    // Any SQL failure becomes IllegalStateException.
    private void insertBusinesstransactionsBatch(List<MetricRegistrationBatch.MetricRegistrationBusinessTransactionPart> businessTransactions) {
        if (businessTransactions.isEmpty()) {
            return;
        }

        try (Connection connection = datasource.getConnection()) {

            try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `abusiness_transaction_metric_mapping` (`abusiness_transaction_id`, `metric_id`) " +
                                                                                   "VALUES (?,?)")) {
                boolean execute = false;
                for (MetricRegistrationBatch.MetricRegistrationBusinessTransactionPart businessTransaction : businessTransactions) {

                    if (businessTransaction.isCanceled()) {
                        continue;
                    }

                    preparedStatement.setLong(1, businessTransaction.getBusinessTransactionId());
                    preparedStatement.setLong(2, businessTransaction.getMetricId());
                    preparedStatement.addBatch();

                    execute = true;
                }

                if (execute) {
                    preparedStatement.executeBatch();
                }
            }

        } catch (SQLException e) {
            throw new IllegalStateException("Can't add abusiness_transaction_metric_mapping", e);
        }

    }

    // Writes child-to-virtual metric mapping rows in one batch, skipping cancelled parts. Any SQL
    // failure becomes IllegalStateException.
    private void insertVirtualMetricsMapping(List<MetricRegistrationBatch.MetricRegistrationVirtualMetricMappingPart> virtualMetrics) {
        if (virtualMetrics.isEmpty()) {
            return;
        }

        try (Connection con = datasource.getConnection()) {

            try (PreparedStatement preparedStatement = con.prepareStatement("INSERT INTO `virtual_metric_metric_mapping` (`metric_id`, `virtual_metric_id`) VALUES (?, ?)")) {

                boolean execute = false;
                for (MetricRegistrationBatch.MetricRegistrationVirtualMetricMappingPart virtualMetric : virtualMetrics) {

                    if (virtualMetric.isCanceled()) {
                        continue;
                    }

                    preparedStatement.setLong(1, virtualMetric.getChildId());
                    preparedStatement.setLong(2, virtualMetric.getMetricId());
                    preparedStatement.addBatch();

                    execute = true;
                }

                if (execute) {
                    preparedStatement.executeBatch();
                }

            }

        } catch (SQLException e) {
            throw new IllegalStateException("Can't add child metric ids", e);
        }
    }

    // Queues one config map row per config entity, plus one MACHINE_INSTANCE row when a machine id
    // is given, and ties each to the metric part. Example: two entities and a machine give three
    // rows and three sequence ids.
    private void addMetricConfigMaps(Long applicationId, Optional<Long> machineId, Set<EntityDefinition> uniqueEntityDefinitions, MetricTreeRootType rootType, long metricId, String metricName,
                                     MetricRegistrationBatch batch, MetricRegistrationBatch.MetricRegistrationMetricPart metricPart) {

        final MetricConfigMapInsert mcmBatchInsert = batch.getMcmBatchInsert();

        for (EntityDefinition entityDefinition : uniqueEntityDefinitions) {
            final Cancelable mcm = mcmBatchInsert.add(nextMetricConfigMapId(), applicationId, rootType, entityDefinition.getEntityType(), entityDefinition.getEntityId(), metricId, metricName);
            metricPart.addRelatedCancelable(mcm);
        }

        if (machineId.isPresent()) {
            final Cancelable mcm = mcmBatchInsert.add(nextMetricConfigMapId(), applicationId, rootType, EntityType.MACHINE_INSTANCE, machineId.get(), metricId, metricName);
            metricPart.addRelatedCancelable(mcm);
        }
    }

    // One sequence call per config map row.
    private Long nextMetricConfigMapId() {
        return AEntity.getNextSequenceId(MetricConfigMapEntity.class, getEntityManager());
    }

    // Names that are not anchor metrics give null and are skipped. A tracker refusal is logged as
    // a warning and does not fail registration.
    private void registerAnchorMetricToEntityLivenessTracker(long appId, long metricId, String metricName) {
        AnchorMetric anchorMetric = MetricPathParser.getAnchorMetric(appId, metricId, metricName);
        if (anchorMetric != null) {
            try {
                entityLivenessTracker.registerAnchorMetric(anchorMetric);
            } catch (IllegalStateException ise) {
                LOGGER.warn(ise.getMessage());
            }
        }
    }

    private void unregisterMetricsFromEntityLivenessTracker(Set<Long> metricIds) {

        for (long metricId : metricIds) {
            entityLivenessTracker.unregisterMetric(metricId);
        }
    }

    // Reports one churn count under the first path segment when it is in the allowed set, and
    // under "Other" otherwise. The segment keeps the name's own casing: "custom metrics|x" reports
    // to "JVM|Metadata|Metric|custom metrics|Churn". A name with no "|" is reported under "Other".
    private void reportMetricChurn(String name){
        int i = name.indexOf('|');
        String prefix = i == -1 ? "" : name.substring(0, i);
        if(!ALLOWED_METRIC_CHURN_PREFIXES.contains(prefix)){
            prefix = "Other";
        }
        AgentReportingHelper.reportCountMetric("JVM|Metadata|Metric|"+ prefix + "|Churn", 1L);
    }

    // For information point names, the text from index 11 up to the last "|" is parsed as the id,
    // and the config must exist and belong to this application; otherwise
    // IllegalObjectStateException is thrown. A non-numeric id throws NumberFormatException. Other
    // names return null.
    private Long validateMetricForInfoPoint(long appId, String name)
        throws ServerException
    {
        Long ipId = null;
        if (name.startsWith(BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX)) {
            int lastIndex = name.lastIndexOf("|");
            String ipIdStr = name.substring(11, lastIndex);
            ipId = Long.valueOf(ipIdStr);
            AgentSpecificInfoPointGathererConfig infoPointGathererConfig = infoPointMgr.getInfoPointGathererConfigById(ipId.longValue());
            String msg = null;
            if (infoPointGathererConfig == null) {
                msg = "Information point : " + ipId + " doesn't exist.";
            } else if (infoPointGathererConfig.getApplicationId() != appId) {
                msg = "Information point: " + ipId + " doesn't belong to application :" + appId;
            }
            if (msg != null) {
                LOGGER.error(msg);
                throw new IllegalObjectStateException(msg);
            }
        }
        return ipId;
    }

    // Persists a new account wide metric under a name hash that is free in its account. The flush
    // runs the insert inside the try block, so constraint and lock errors surface here and are
    // translated into the messages registerAccountWideMetricsDupsOk checks.
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRED)
    @PermitAll
    public long createAccountWideMetric(AccountWideMetric dto)
        throws ServerException
    {
        try
        {
            EntityManager entityManager = getEntityManager();
            AccountWideMetricEntity entity = new AccountWideMetricEntity();
            entity.fromDTO(dto, entityManager);

            // Allocate a 'free' value for the hash of this metric.
            findFreeSha1HashForAccountWideMetric(dto.getAccountId(), entity);

            entityManager.persist(entity);
            entityManager.flush();
            return entity.getId();
        } catch (PersistenceException persistenceException) {
            throw persistenceExceptionToServerException(persistenceException);
        }
    }

    // NOT_SUPPORTED runs this without a transaction, so each createAccountWideMetric call through
    // the proxy starts and commits its own. Results are parallel to metricNames: the existing id,
    // -2 for invalid names or failures, 0 for lock conflicts or an EJBException, or the new id.
    @Override
    @TransactionAttribute(value=TransactionAttributeType.NOT_SUPPORTED)
    @PermitAll
    public long[] registerAccountWideMetricsDupsOk(long accountId, String[] metricNames)
        throws ServerException
    {
        // look up all metric names that are already registered.
        Map<String, Long> alreadyExtantEntityIds = getAccountWideMetricIdsAsMapByLowerCasedName(accountId, Arrays.asList(metricNames));
        // validate all metric names in one pass.
        Set<String> invalidNames = MetricNameValidator.findInvalidMetricNames(Arrays.asList(metricNames));

        // the results are in the SAME order as the metric names, so that clients can
        // associate names with metric ids one to one.
        long[] ids = new long[metricNames.length];
        for (int pos = 0; pos < metricNames.length; pos ++) {
            String metricName = metricNames[pos];
            String lowerCasedMetricName = (metricName == null) ? null : metricName.toLowerCase();
            // Existing names are matched before validation, so a stored name is returned even if
            // the validator would now reject it.
            if (alreadyExtantEntityIds.containsKey(lowerCasedMetricName)) {
                // metric name already exists, so we have its id.
                ids[pos] = alreadyExtantEntityIds.get(lowerCasedMetricName);
            } else if (invalidNames.contains(metricName)) {
                // failed validations get the id -2
                ids[pos] = -2;
            } else {
                AccountWideMetric awm = new AccountWideMetric();
                awm.setFullyQualifiedName(metricName);
                awm.setAccountId(accountId);

                try {
                    // Through the proxy, so each creation has its own REQUIRED transaction and a
                    // failure affects only this name.
                    ids[pos] = myself.createAccountWideMetric(awm);
                } catch (IllegalObjectStateException e) {
                    if ("Constraint Violation".equals(e.getMessage())) {
                        // the same metric may have been registered meanwhile, so look it up again.
                        Map<String, Long> extant = getAccountWideMetricIdsAsMapByLowerCasedName(accountId, Collections.singleton(metricName));
                        if (extant.containsKey(lowerCasedMetricName)) {
                            // the metric was actually registered, so use its id.
                            ids[pos] = extant.get(lowerCasedMetricName);
                        } else {
                            // the metric was NOT registered, so something else caused the constraint violation.
                            ids[pos] = -2;
                            METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "Account wide metric name {0} {1}, returning metric id {2}, metric was not found", metricName, accountId, ids[pos], e);
                        }
                    } else if ("Lock Acquisition Exception".equals(e.getMessage())) {
                        // not a hard failure: the metric gets the id 0.
                        ids[pos] = 0;
                        METRIC_REGISTRATION_LOGGER.info(Markers.WRITE_METRICS, "Account wide metric name {0} {1}, returning metric id {2} due to lock acquisition (deadlock)", metricName, accountId, ids[pos]);
                    } else {
                        // unexpected error
                        ids[pos] = -2;
                        METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "Account wide metric name {0} {1}, returning metric id {2} due to unhandled application error", metricName, accountId, ids[pos], e);
                    }
                } catch (EJBException e){
                    // exception thrown inside the bean
                    ids[pos] = 0;
                    METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "Account wide metric name {0} {1}, returning metric id {2} due to EJBException ", metricName, accountId, ids[pos], e);
                }
            }
        }
        return ids;
    }

    // Plain lookup by id, returning null when absent.
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRED)
    @PermitAll
    public AccountWideMetricEntity getAccountWideMetricByIdRaw(long id)
    {
        return getEntityManager().find(AccountWideMetricEntity.class, Long.valueOf(id));
    }

    // MANDATORY: these deletes happen inside the caller's transaction, together with the metric
    // deletes.
    @Override
    @TransactionAttribute(value=TransactionAttributeType.MANDATORY)
    @PermitAll
    public void deleteAccountWideMetricsById(Collection<Long> accountWideMetricIds)
            throws ServerException
    {
        deleteEntitiesHelper.deleteEntities(AccountWideMetricEntity.class, accountWideMetricIds, getEntityManager());
    }

    // REQUIRES_NEW suspends any caller transaction, so the link is committed even if the caller
    // later rolls back.
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    @PermitAll
    public void associateMetricWithAccountWideMetric(long metricId, long accountWideMetricId)
        throws ServerException
    {
        AccountWideMetricEntity awm = getAccountWideMetricByIdRaw(accountWideMetricId);
        if (awm == null) throw new ObjectNotFoundException("No such AWM as " + accountWideMetricId);

        MetricEntity metric = metricDao.findById(Long.valueOf(metricId));
        if (metric == null) throw new ObjectNotFoundException("No such metric as " + metricId);

        metric.setAccountWideMetric(awm);

        // write the association right away.
        getEntityManager().flush();
    }

    // Sets the per-thread flag. reenableNewMetricFlush has to be called on the same thread to
    // clear it.
    public static void disableNewMetricFlush() {
        DISABLE_NEW_METRIC_FLUSH_THREADLOCAL.set(Boolean.TRUE);
    }

    public static void reenableNewMetricFlush() {
        DISABLE_NEW_METRIC_FLUSH_THREADLOCAL.set(Boolean.FALSE);
    }

    /**
     * Check if data of the given metric may be cached, based on its name prefix
     * and, for some of the metrics, on the controller flags.
     *
     * @param metricName - metric name
     * @param controllerFlags - controller flags
     * @return - true if the metric is cacheable
     */
    public static boolean isCacheableMetricName(String metricName, ControllerFlags.DTO controllerFlags) {
        // The first matching rule decides: application, diagnostic-data and backend names are
        // always cached, while EUM chain names are cached only when their flag is on.
        if (metricName.startsWith(BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX)) {
            return true;
        }
        if (metricName.startsWith(BusinessTransactionMetrics.APPLICATION_DIAGNOSTIC_DATA_METRICS_PREFIX)) {
            return true;
        }
        if (controllerFlags.isEumPageCompositionMetricDataCachingEnabled()
                && metricName.startsWith(BusinessTransactionMetrics.EUM_CHAIN_METRICS_PREFIX)) {
            return true;
        }
        if (metricName.startsWith(BusinessTransactionMetrics.BACKENDS_METRICS_PREFIX)) {
            return true;
        }

        if (metricName.startsWith((BusinessTransactionMetrics.APPLICATION_EUM_METRICS_PREFIX))) {
            // Geo names under the EUM monitor follow the depth and country rules. All other EUM
            // names are cached.
            if (metricName.startsWith(BusinessTransactionMetrics.EUM_MONITOR_NAME + "|" + "Geo")) {
                return isCacheableEumGeoMetricName(metricName, controllerFlags);
            } else {
                return true;
            }
        }

        if (metricName.startsWith("MOBILE|")) {
            return true;
        }

        // Network visibility names are considered only when their cache flag is on, and then only
        // some Flows names qualify.
        if (controllerFlags.isNetVizMetricCacheEnabled() && metricName.startsWith("ADVANCED_NETWORK")) {
            return isCacheableNetVizMetricName(metricName);
        }

        return false; // all other metrics are not cached
    }

    // Reads every metric id in ascending order and keeps every batchSize-th one as a bucket start.
    // With ids 1..7 and batchSize 3 the result is [1, 4, 7]. batchSize must be positive or the
    // loop never advances.
    private static class MetricBucketSplitterCallable implements IPersistenceCallable<List<Long>, RuntimeException> {

        private final IPersistenceManager persistenceManager;
        private final int batchSize;

        MetricBucketSplitterCallable(IPersistenceManager persistenceManager, int batchSize)
        {
            this.persistenceManager = persistenceManager;
            this.batchSize = batchSize;
        }

        @Override
        public List<Long> call() {
            EntityManager em = this.persistenceManager.getEntityManager();
            String sql = "select me.id from MetricEntity me order by me.id";
            Query query = em.createQuery(sql);
            // return the first id of each bucket

            @SuppressWarnings("unchecked")
            List<Long> result = query.getResultList();
            List<Long> r = new ArrayList<>();
            for (int i = 0; i < result.size(); i+=this.batchSize ) {
                r.add(result.get(i));
            }
            return r;
        }
    }

    /**
     * Loads all metric entities, split into id buckets of the configured batch size,
     * each bucket loaded in its own thread and transaction.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Collection<MetricEntity> getAllMetrics() {

        Injector injector = GuiceEJBInjectorHolder.getInjector();
        Preloader preloader = injector.getInstance(Preloader.class);
        IPersistenceManager persistenceManager = injector.getInstance(IPersistenceManager.class);

        long startTS = System.currentTimeMillis();

        final int batchSize = ControllerFlags.getInstance().getGetAllMetricsBatchSize();
        final int threads = ControllerFlags.getInstance().getGetAllMetricsThreads();
        LOGGER.info("ID000045 Loading all metrics using batchSize: {}, threads: {} ", batchSize, threads);

        // Find buckets
        List<Long> buckets = persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new MetricBucketSplitterCallable(persistenceManager, batchSize));
        List<Callable<List<MetricEntity>>> tasks = new ArrayList<>();

        // Define tasks
        for (int i = 0; i < buckets.size(); i++) {
            final int bucketIndex = i;
            final long bucketStart = buckets.get(i);
            // A bucket ends where the next one starts, and the last is open-ended: starts [1, 4,
            // 7] give [1, 4), [4, 7) and [7, Long.MAX_VALUE).
            final long bucketEnd = i < (buckets.size() - 1) ? (long)buckets.get(i + 1) : Long.MAX_VALUE;

            // To be executed in a separate thread and transaction
            Callable<List<MetricEntity>> task = () -> persistenceManager.runWithinTransactionAttributeBlock(
                    TransactionAttributeType.REQUIRED, new MetricBucketLoaderCallable(persistenceManager, bucketStart, bucketEnd, bucketIndex, preloader)
            );
            tasks.add(task);
        }

        // Execute all tasks
        ExecutorService executorService = Executors.newFixedThreadPool(threads);
        try {
            List<Future<List<MetricEntity>>> futures = executorService.invokeAll(tasks);
            Collection<MetricEntity> result = new ArrayList<>();
            for (Future<List<MetricEntity>> future : futures ) {
                result.addAll(future.get());
            }
            LOGGER.info("ID000045 Completed loading all metrics using batchSize: {}, threads: {}, result size {}, in {} millis", batchSize, threads, result.size(), System.currentTimeMillis() - startTS);
            return result;

        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers up the stack can still see
            // the interrupt.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } finally {
            executorService.shutdown();
        }

    }

    // All metric ids of the application, without name filtering.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getAllMetricsForApplication(long appId) {
        return metricDao.getMatchingMetricIds(appId, null, null, false);
    }

    // Requires the DELETE_METRICS permission on the application unless the caller has the system
    // role. Returns how many ids matched, not how many rows were removed.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int deleteMetricsForApplication(long appId, String namePrefix) throws ServerException
    {
        if (!UserLoginContext.isSystemRole() && !checkPermission(new EntityDefinition(EntityType.APPLICATION, appId), PermissionAction.DELETE_METRICS, false)) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        return deleteMetricsForApplicationInternal(appId, namePrefix);
    }

    // Runs the delete as super user. Any exception, checked or not, is wrapped in
    // RuntimeException.
    protected int deleteMetricsForApplicationInternal(final long appId, String namePrefix)
    {
        Callable<Integer> deleteMetricsCallable = () -> _deleteMetricsForApplication(appId, namePrefix);
        Integer retVal;
        try {
            retVal = requestContextSessionService.runAsSuper(deleteMetricsCallable);  // run as super user
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return retVal;
    }

    // Throws if the application does not exist. The prefix is escaped for SQL LIKE, so "%" and "_"
    // in it match literally.
    private int _deleteMetricsForApplication(long appId, String namePrefix) throws ServerException
    {
        appMgr.getApplicationEntity(appId, true);
        namePrefix = namePrefix == null ? null : PerfDataUtils.escapeStringForSqlLike(namePrefix);
        List<Long> ids = metricDao.getMatchingMetricIds(appId, namePrefix, null, false);


        Set<Long> batch = new HashSet<Long>();
        // Deletes in sets of STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT. With 2500 ids and the
        // default of 1000, calls go out with 1000, 1000 and then 500 ids.
        for (Long id : ids) {
            batch.add(id);
            if (batch.size() >= STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT)
            {
                // delete each full batch through the bean proxy
                myself.deleteMetricsWithReferencesInternal(batch);
                // A new set is started after the call, since the callee may keep a reference to it.
                batch = new HashSet<Long>();
            }
        }
        // Remaining ids. When the total is a multiple of the limit this set is empty and the call
        // returns at once.
        myself.deleteMetricsWithReferencesInternal(batch);
        return ids.size();
    }

    // Deletes one metric with its dashboard, policy and health definition references.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void deleteMetric(long id) throws ServerException
    {
        deleteMetricsWithReferencesInternal(Collections.singleton(id));
    }

    // Checks only health metric definitions. Dashboards and policies that use the metric are not
    // examined here.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public void assertNoMetricDependencies(long id) throws ServerException
    {
        MetricEntity metricE = metricDao.findById(Long.valueOf(id));
        if (metricE == null){
            throw new ObjectNotFoundException("Metric does not exist: " + id);
        }
        Query query = getEntityManager().createQuery("select e from HealthMetricDefinitionEntity e where e.metric.id = :metricId");
        query.setParameter("metricId", Long.valueOf(id));
        if (!query.getResultList().isEmpty())
        {
            throw new IllegalOperationException("cannot delete metric  id :"+ id + " since there are health metrics referencing this metric");
        }
    }

    // When a backend resolves, renames metrics whose names contain its unresolved token. Metrics
    // that map to the same new name are merged: the first keeps its id and is renamed, and the
    // rest go into metricIDsToDeleteCollector. If a metric already has the new name, all metrics
    // mapping to it are collected instead. The collector is only filled; deleting is left to the
    // caller. Returns how many metrics were in the renamed groups.
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    @PermitAll
    public int fixMetricsOnBackendResolution(long applicationId, long backendId, long appIdOfBackend, Optional<Long> componentId, Set<Long> metricIDsToDeleteCollector, int maxMetrics, boolean isFederation) {

        Map<String, LinkedList<MetricProto.Metric>> newResolvedNameVsMetrics = getAndResolveMatchedMetricsForBackend(applicationId, backendId, appIdOfBackend, componentId, maxMetrics, isFederation);

        if (newResolvedNameVsMetrics.isEmpty()) return 0;

        final Set<Long> appIds = new HashSet<Long>();
        for (List<MetricProto.Metric> metrics : newResolvedNameVsMetrics.values()) {
            for (MetricProto.Metric metric : metrics) {
                appIds.add(metric.getApplicationId());
            }
        }

        StringBuilder strBuffer = new StringBuilder();

        // Looks up which of the new names already exist in the applications involved.
        Map<Long, String> existingMetricIdToName = metricDao.getMetricIdAndName(appIds, newResolvedNameVsMetrics.keySet());
            for (Map.Entry<Long, String> existingEntry : existingMetricIdToName.entrySet()) {
                String existingMetricName = existingEntry.getValue();
                // Groups whose target name already exists are removed here, so the rename loop
                // below never creates a duplicate name.
                LinkedList<MetricProto.Metric> mergeMetrics = newResolvedNameVsMetrics.remove(existingMetricName);
                if(mergeMetrics == null) {
                    LOGGER.error("No entry in newResolvedNameVsMetrics for key {}", existingMetricName);
                    continue;
                }
                for (MetricProto.Metric mergeMetric : mergeMetrics) {
                    metricIDsToDeleteCollector.add(mergeMetric.getId());
                }
                if(BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                    strBuffer.append("Already existing metric : ").append(":").append(existingEntry.getKey()).append(":").append(existingMetricName).append("\n");
                    for (MetricProto.Metric deleteMetric : mergeMetrics) {
                        strBuffer.append("Deleting metric : " + deleteMetric.getId() + ":" + deleteMetric.getName() + "\n");
                    }
                }
            }
            final long accountId = entityCache.getApplicationById(applicationId).getAccount();
            final Set<Long> updatedMetricIds = new HashSet<Long>();

            // The first metric of each group is the one renamed. The entities are loaded in one
            // batch.
            List<Long> Ids = new ArrayList<Long>(newResolvedNameVsMetrics.size());
            for (LinkedList<MetricProto.Metric> list : newResolvedNameVsMetrics.values()
                    ) {
                if (!list.isEmpty()) {
                    Ids.add(list.get(0).getId());
                }
            }
            Map<Long, MetricEntity> idToMetricEntityLookupMap = metricDao.batchFindByIdsAsMap(Ids, false);
            Set<String> stringsToUnIntern = new HashSet<String>();
            int metricsProcessed = 0;
            // Applications whose metric config map cache is invalidated after the transaction completes.
            Set<Long> appsToInvalidate = new HashSet<Long>();
            appsToInvalidate.add(applicationId);
            for (Map.Entry<String, LinkedList<MetricProto.Metric>> newResolvedNameMetricsEntry : newResolvedNameVsMetrics.entrySet()) {

                LinkedList<MetricProto.Metric> restOfImpactedMetrics = newResolvedNameMetricsEntry.getValue();
                // Counted before removeFirst, so the count includes the metric being renamed.
                metricsProcessed = metricsProcessed + restOfImpactedMetrics.size();
                MetricProto.Metric firstImpactedMetric = restOfImpactedMetrics.removeFirst();

                MetricEntity firstMetricEntity = idToMetricEntityLookupMap.get(firstImpactedMetric.getId());

                if (BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                    strBuffer.append("Renaming metric: " + firstImpactedMetric.getId() + "[" + firstImpactedMetric.getName() + "] to [" + newResolvedNameMetricsEntry.getKey() + "]\n");

                }

                preloader.preloadlazyEntities(firstMetricEntity);

                // Detach the entity and send a delete event for it before it is renamed.
                getEntityManager().detach(firstMetricEntity);
                // The delete event carries the entity as it was before the rename, so consumers
                // drop the old name.
                MetricLifecycleEvent deleteEvent = MetricLifecycleEvent.newDeleteTypeInstance(Collections.singleton(firstMetricEntity.getId()), Collections.singletonList(firstMetricEntity));
                eventProcessor.enqueueEvent(deleteEvent);
                appsToInvalidate.add(firstImpactedMetric.getApplicationId());
                // Reload the entity and rename it.
                firstMetricEntity = metricDao.findById(firstImpactedMetric.getId());
                firstMetricEntity.setNameWithSha1(newResolvedNameMetricsEntry.getKey());
                stringsToUnIntern.add(firstImpactedMetric.getName());
                try {
                    // Recomputes config entities and hierarchy nodes for the new name, replacing
                    // the old nodes.
                    MetricBrowserHierarchy hierarchy = metricBrowser.getMetricBrowserHierarchyForMetric(firstMetricEntity.toProto());
                    Set<EntityDefinition> uniqueEntityDefinitions = hierarchy.getConfigEntities();
                    firstMetricEntity.setMetricConfigMapEntities(hierarchy.getRootType(), uniqueEntityDefinitions);
                    metricHierarchyModificationService.deleteNodesByMetricIds(Collections.singleton(firstMetricEntity.getId()));
                    MetricHierarchyMetricNodeInsert metricQueryConfigMapInsert = metricHierarchyModificationService.createBatchInsert();
                    for (EntityDefinition entity : uniqueEntityDefinitions) {
                        metricQueryConfigMapInsert.add(firstMetricEntity.getApplication().getId(), hierarchy.getRootType(), entity.getEntityType(), entity.getEntityId(), firstMetricEntity.getId(), firstMetricEntity.getName());
                    }
                    metricHierarchyModificationService.batchInsert(metricQueryConfigMapInsert);

                } catch (Exception e) {
                    if (BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                        BACKEND_CONFIG_LOGGER.trace("Got exception from metric browser validation", e);
                    }
                    // Clear the metric's config entities and its hierarchy nodes.
                    firstMetricEntity.clearMetricConfigEntities();
                    metricHierarchyModificationService.deleteNodesByMetricIds(Collections.singleton(firstMetricEntity.getId()));
                }

                // The other metrics of the group are collected for deletion by the caller.
                for (MetricProto.Metric impactedMetric : restOfImpactedMetrics) {
                    metricIDsToDeleteCollector.add(impactedMetric.getId());
                    stringsToUnIntern.add(impactedMetric.getName());
                }
                if (BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                    for (MetricProto.Metric deleteMetric : restOfImpactedMetrics) {
                        strBuffer.append("Deleting : " + deleteMetric.getId() + ":" + deleteMetric.getName() + "\n");
                    }
                }
                updatedMetricIds.add(firstImpactedMetric.getId());
            }

            invalidateMetricConfigMapCacheAfterTXCompletion(appsToInvalidate);

            // Unintern all strings at once.
            InternedObjectsStore.unintern(stringsToUnIntern);

            // The renamed metrics are announced as created and added so trees and caches pick up
            // their new names.
            eventProcessor.enqueueEvent(MetricTreeEvent.metricsCreatedEvent(accountId, applicationId, updatedMetricIds));
            eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, updatedMetricIds));

            if (BACKEND_CONFIG_LOGGER.isTraceEnabled()) {
                BACKEND_CONFIG_LOGGER.trace(strBuffer.toString());
            }
            return metricsProcessed;
    }

    /**
     * Return the metric data for the specified metric definitions and time range.
     *
     * @param metricDefinitions metric definitions
     * @param timeRangeSpecifier time range to query
     * @param rollupDataPoints whether to roll up data points
     *
     * @return metric data that corresponds to the given period
     *
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException If querying for metric data results in an error
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public MetricData[] getMetricDataForMetricDefinitions(MetricDefinition[] metricDefinitions, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean useCacheData) throws ServerException {
        // Delegates with permission checks enabled. The facade call made by the internal form does
        // not take useCacheData.
        return getMetricDataForMetricDefinitionsInternal(metricDefinitions, timeRangeSpecifier, rollupDataPoints, useCacheData, false /*disableTenancyAndPermChecks*/);
    }

    /**
     * Return the metric data for the specified metric definitions and time range.
     *
     * @param metricDefinitions metric definitions
     * @param timeRangeSpecifier time range to query
     * @param rollupDataPoints whether to roll up data points
     *
     * @return metric data that corresponds to the given period
     *
     * @throws ServerException If querying for metric data results in an error
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public MetricData[] getMetricDataForMetricDefinitionsInternal(MetricDefinition[] metricDefinitions, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean useCacheData, boolean disableTenancyAndPermChecks) throws ServerException {
        return dataFacade.getMetricDataForMetricDefinitionsInternal(metricDefinitions, timeRangeSpecifier, rollupDataPoints, disableTenancyAndPermChecks);
    }

    /**
     * Return the metric data for a list of dashboardMetrics.
     * Results are returned in the same order.
     * The individual entityIds[i] and metricIds[i][j] must be of the same {@link EntityType} etype.
     *
     * @param etype entity type for which metric data is required
     * @param entityIds entity ids
     * @param metricIds metric ids for a given entity type
     * @param timeRangeSpecifier time range specification
     * @param rollupDataPoints whether to roll up data points
     * @return metric data [i][j] for entityIds [i] and metricIds[i][j]
     */
    @Override
    @Deprecated
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricData[][] getMetricDataEx(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        return dataFacade.doGetMetricDataEx(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints, false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean timeout) throws ServerException {
        // Delegates with useCacheData set to false.
        return getMetricDataInternal(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints, timeout, /* useCacheData */ false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[] metricIds, TimeRangeSpecifier range, boolean rollupDataPoints, boolean timeout, boolean useCacheData) throws ServerException {
        // A null or empty entity id array gives an empty map.
        if ((entityIds == null) || (entityIds.length == 0)) {
            return Collections.emptyMap();
        }

        // Every row refers to the same metricIds array instance.
        long[][] entityMetricIds = new long[entityIds.length][];
        for (int i = 0; i < entityMetricIds.length; i++) {
            entityMetricIds[i] = metricIds;
        }

        return getMetricDataInternal(etype, entityIds, entityMetricIds, range, rollupDataPoints, timeout, /* forceUseOfCacheData */ useCacheData, false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public MetricData[] getMetricDataNoPermCheck(long[] metricIds, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        // No permission check: the ids are passed straight to the facade.
        return dataFacade.getMetricData(metricIds, scope, timeRangeSpecifier, rollupDataPoints);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public MetricData[] getMetricData(long[] metricIds, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        // Checks view permission on each application owning one of the metrics. Through
        // getAppropriateMetricQueryManager, test data mode can answer instead of the facade.
        checkViewPermsOnAppOfMetrics(metricIds);
        return getAppropriateMetricQueryManager().getMetricDataNoPermCheck(metricIds, scope, timeRangeSpecifier, rollupDataPoints);
    }

    // Checks view permission on every application that owns one of the given metrics.
    private void checkViewPermsOnAppOfMetrics(long[] metricIds) throws ServerException {
        // An empty or null id array needs no check.
        if ((metricIds == null) || (metricIds.length < 1)) {
            return;
        }

        Set<Long> appIds = new HashSet<Long>();
        List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(Arrays.asList(ArrayUtils.toObject(metricIds)));
        if (metrics != null && !metrics.isEmpty()) {
            for (MetricProto.Metric metric : metrics) {
                if (metric != null && metric.hasApplicationId()) {
                    Long currAppId = metric.getApplicationId();
                    // Protos with no positive application id add no permission check.
                    if (currAppId > 0L) {
                        appIds.add(currAppId);
                    }
                }
            }
        }

        for (Long appId : appIds) {
            checkPermission(new EntityDefinition(EntityType.APPLICATION, appId.longValue()), PermissionAction.VIEW, true);
        }
    }

    // Ids with no proto are left out, so a missing id shows up as an absent key rather than a null
    // value.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, MetricProto.Metric> getMetricEntities(Set<Long> metricIds) {
        if (metricIds.isEmpty()) {
            return Collections.emptyMap();
        }

        List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(Lists.newArrayList(metricIds));
        Map<Long, MetricProto.Metric> metricMap = new HashMap<Long, MetricProto.Metric>();
        for (MetricProto.Metric metric : metrics) {
            if (metric != null) {
                metricMap.put(metric.getId(), metric);
            }
        }
        return metricMap;
    }

    // Flattens the jagged array into one set, which also removes duplicates, then looks up the
    // protos.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, MetricProto.Metric> getMetricEntities(long[][] metricIds) {
        if ((metricIds == null) || (metricIds.length == 0)) {
            return Collections.emptyMap();
        }

        Set<Long> metricSet = new HashSet<Long>();
        for (long[] metricIdArray : metricIds) {
            if (metricIdArray != null && metricIdArray.length > 0) {
                List<Long> oneList = Arrays.asList(ArrayUtils.toObject(metricIdArray));
                metricSet.addAll(oneList);
            }
        }
        return getMetricEntities(metricSet);
    }

    // Read-only proto lookup with SUPPORTS. getMetricsByIds makes the same call under REQUIRED.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<MetricProto.Metric> getMetricsByIdsReadOnly(List<Long> metricIds) {
        return metricMetadataService.getMetricsProtos(metricIds);
    }

    // Maps each loaded definition to its path split into segments. The two arrays from the loader
    // are parallel, and a repeated definition overwrites the earlier path.
    @Override
    public Map<MetricDefinition, List<String>> loadMetricDefinitions(long appId, EvaluationScopeType scopeType, EntityResultSet entities, String logicalMetricPath) {
        CustomDashQueryService.MetricDatasVsMetricDefinitionsMapping metricDatasVsMetricDefs = metricDefinitionLoadingService.loadMetricDefinitionsInternal(appId, scopeType, entities, logicalMetricPath, null);

        Map<MetricDefinition, List<String>> result = Maps.newHashMapWithExpectedSize(metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length);
        for (int i = 0; i < metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length; i++) {
            result.put(metricDatasVsMetricDefs.metricDefinitionsForLoadingData[i], MetricPathUtil.splitMetricPathToList(metricDatasVsMetricDefs.paths[i]));
        }
        return result;
    }

    // forceUseOfCacheData is not used.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean timeout, boolean forceUseOfCacheData, boolean backendQuery) throws ServerException {
        return dataFacade.getMetricDataInternal(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints, timeout, backendQuery);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void adjustMetricTimeRange(TimeRangeSpecifier timeRangeSpecifier) throws InternalServerException {
        dataFacade.adjustMetricTimeRange(timeRangeSpecifier);
    }

    // The prefix is used as given in a LIKE pattern with "%" appended, so any "%" or "_" in it
    // also act as wildcards. Metrics of accounts marked for purge are not counted.
    @Override
    public long countMetricsWithPrefix(long applicationId, String prefix) {
            Query query = createQueryToFindMetricsWithPrefix(applicationId, prefix, "count(*)");

            return ((Long) (query.getSingleResult()));
        }

    /**
     * @param accountId
     * @return A set of Metric ids for all *active* apps within the account that represent app agent availabilities
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllAppAgentAvailabilityMetricsForAccount(long accountId) {
        Set<String> metricNames = availabilityMetricsManager.getAppAvailabilityMetricNames();
        return getMetricIdsForNamesForAllApplicationsInAccount(accountId, metricNames);
    }

    // Looks up the names in the cache for every active application of the account. The cache
    // returns null for names an application lacks, so null is removed at the end.
    private Set<Long> getMetricIdsForNamesForAllApplicationsInAccount(long accountId, Set<String> metricNames) {
        List<String> metricNamesList = new ArrayList<String>(metricNames);
        Set<Long> metricIdsForAllApps = new HashSet<Long>();
        for (Long appId : appMgr.getAllActiveApplicationIdsForAccount(accountId)) {
            List<Long> ids = entityCache.getMetricIdsByNames(appId, metricNamesList);
            metricIdsForAllApps.addAll(ids);
        }
        metricIdsForAllApps.remove(null);
        return metricIdsForAllApps;
    }

    /**
     * @param accountId
     * @return A set of Metric ids for all *active* apps within the account that represent machine agent availabilities
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllMachineAgentAvailabilityMetricsForAccount(long accountId) {
        Set<String> metricNames = availabilityMetricsManager.getMachineAvailabilityMetricNames();
        return getMetricIdsForNamesForAllApplicationsInAccount(accountId, metricNames);
    }

	// Fetches data for metrics named in one application, scoped to a single entity. Unknown names
	// are passed as -1 ids. Row 0 of the result is returned.
	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Deprecated
	public MetricData[] getMetricDataByName(long appId, String[] metricNames,
			IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints,
			boolean aggregateMetrics) throws ServerException
	{
		if (scope == null)
		{
			throw new IllegalOperationException("null scope is not allowed in metric query");
		}
		// Requires view permission on the application.
		checkPermission(new EntityDefinition(EntityType.APPLICATION, appId), PermissionAction.VIEW, true);

		return getAppropriateMetricQueryManager().getMetricDataEx(scope.getEntityType(), new long[] {scope.getEntityId()},
				new long[][]{getMetricIdsByName(appId, true, metricNames)}, timeRangeSpecifier, rollupDataPoints)[0];
	}

	// Finds EUM chain metrics whose first item is the given diagnostic data, built as the chain
	// prefix, item prefix, ":" then id then "|". It keeps only chains whose every business
	// transaction is not excluded and belongs to the same account.
	@Override
	public Map<Long, String> getNonExcludedEUMChainMetricsForADD(long applicationId, ApplicationDiagnosticDataType addType,
			long addId) throws ServerException {

		String firstItemInChainPrefix =
				EUMCloudManagerADDHelper.aDDTypeToBTMItemPrefixOrException(ADDConvertHelper.convert(addType));

		Query query = createQueryToFindMetricsWithPrefix(applicationId,
				BusinessTransactionMetrics.EUM_CHAIN_METRICS_PREFIX + firstItemInChainPrefix + ":" + addId + "|",
				"e.id, e.name");
		// The query result may be served from the Hibernate query cache.
		query.setHint("org.hibernate.cacheable", true);
		return filterNonExcludedEUMChainMetricsFromResults(applicationId, query);
	}

	// Copies the cached proto into a DTO. The enum fields are parsed from the stored strings with
	// valueOf.
	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Metric getMetricById(long metricId)
	{
		MetricProto.Metric protoMetric = metricMetadataService.getMetricProto(metricId);
		Metric metric = new Metric();
		metric.setId(protoMetric.getId());
		metric.setName(protoMetric.getName());
		metric.setClusterRollupType(MetricClusterRollupType.valueOf(protoMetric.getClusterRollupType()));
		metric.setTimeRollupType(MetricTimeRollupType.valueOf(protoMetric.getTimeRollupType()));
		metric.setHoleHandlingType(MetricHoleHandlingType.valueOf(protoMetric.getHoleHandlingType()));
		metric.setAgentType(AgentType.valueOf(protoMetric.getAgentType()));
		metric.setApplicationId(protoMetric.getApplicationId());
		metric.setVirtual(protoMetric.getIsVirtual());

		return metric;
	}

	@Override
	@PermitAll
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public List<MetricProto.Metric> getMetricsByIds(List<Long> metricIds) {
		return metricMetadataService.getMetricsProtos(metricIds);
	}

	// Only application, tier and node scopes are accepted. null and every other type throw
	// IllegalOperationException.
	public static void validateTypeForMetricDataQueries(EntityType type)
			throws IllegalOperationException {
		if (type == null) {
			throw new IllegalOperationException("Entity type is not specified");
		}
		switch (type) {
			case APPLICATION:
			case APPLICATION_COMPONENT:
			case APPLICATION_COMPONENT_NODE:
				break;
			default:
				throw new IllegalOperationException(type + " is not supported");
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@PermitAll
	public AvailabilityMetricIds getAgentAvailabilityMetrics(long applicationId)
	{
		return getAgentAvailabilityMetrics(applicationId, true, true);
	}

	// Collects the default app and/or machine availability metric names, resolves them through the
	// cache for this application, and classifies the resulting protos.
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@PermitAll
	public AvailabilityMetricIds getAgentAvailabilityMetrics(long applicationId, boolean fetchAppAvailabilityMetric,
            boolean fetchMachineAvailabilityMetric)
	{
		IAvailabilityMetricSpecifier specifier = new DefaultAvailabilityMetricsSpecifier();
		List<String> metricNames = new ArrayList<>();
		if (fetchAppAvailabilityMetric)
		{
			metricNames.addAll(specifier.getAppAvailabilityMetricNames());
		}
		if (fetchMachineAvailabilityMetric)
		{
			metricNames.addAll(specifier.getMachineAvailabilityMetricNames());
		}
		List<Long> ids = entityCache.getMetricIdsByNames(applicationId,metricNames);
		List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(ids);
		return getAvailabilityMetrics(metrics);
	}

	// True when the name ends with the average response time, calls per minute or errors per
	// minute metric name and starts with the business transaction, application or backend prefix.
	// Both conditions must hold.
	public static boolean isBaselineCacheableMetric(final String metricName) {
		if ((metricName.endsWith(BTMetricType.AVERAGE_RESPONSE_TIME.getMetricName()) ||
				metricName.endsWith(BTMetricType.CALLS_PER_MINUTE.getMetricName()) ||
				metricName.endsWith(BTMetricType.ERRORS_PER_MINUTE.getMetricName())) &&
				(metricName.startsWith(BusinessTransactionEntity.BTS_METRIC_CATEGORY_TRIMMED) ||
						metricName.startsWith(BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX) ||
						metricName.startsWith(BusinessTransactionMetrics.BACKENDS_METRICS_PREFIX))) {
			return true;
		}
		return false;
	}

	// NOT_SUPPORTED: the read runs without a transaction, and a new persistor is created per call.
	@Override
	@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
	@PermitAll
	public int getMetricDataMaxTsMin(MetricTable metricTable) throws Exception
	{
		PerfDataPersistor query = new PerfDataPersistor();
		return query.getMetricMetadataTracker().getMetricDataMaxTsMin(metricTable);
	}

	// For each active application, looks up the agent diagnostic metric ids (createMetrics is
	// false, so nothing is created) and caches garbage collection memory pool metrics. A failure
	// for one application is logged and the loop continues.
	@Override
	@PermitAll
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public void cacheMetrics()
	{
		EntityManager entityManager = getEntityManager();
		// Clearing before and after each application keeps the persistence context from growing
		// with entities from every application.
		entityManager.clear();
		LOGGER.info("ID000331: Using metric cacheable index for cacheMetrics");

		Collection<Long> allActiveApplicationIds = appMgr.getAllActiveApplicationIds();

		for (Long appId : allActiveApplicationIds)
		{
			try
			{
				registerApplicationMetrics(
						appId, AgentDiagnosticMetrics.class, null, null, null,
						true, true, false, true, "Agent");
			} catch (ServerException e) {
				LOGGER.error("Failed to register application metrics", e);
			}
			healthMetricsMgr.cacheGCMemoryPoolMetricsOfApplication(appId);
			entityManager.clear();
		}
	}

	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricDeviationData[] getTopDeviatingMetrics(final long appId, final long nodeId, final String metricPrefix,
													final long baselineId, final TimeRangeSpecifier timeRangeSpecifier,
													final CompareDirection direction, final int limit)
			throws ServerException
	{
		return dataFacade.getTopDeviatingMetrics(appId, nodeId, metricPrefix, baselineId, timeRangeSpecifier, direction, limit);
	}

	// StringUtils.contains returns false for null. The marker may appear anywhere, so "Tier|Custom
	// Metrics|Disk" counts as custom.
	private static boolean isCustomMetricName(final String metricName) {
		return StringUtils.contains(metricName, "Custom Metrics|");
	}

	private static boolean isCacheableMetricName(String metricName) {
		return isCacheableMetricName(metricName, ControllerFlags.getInstance());
	}

	// Geo names are cached when the all-cache flag is on, when they have at most three "|"
	// separators, or when their country segment is whitelisted. With four or more separators, only
	// whitelisted countries are cached.
	private static boolean isCacheableEumGeoMetricName(String metricName, final ControllerFlags.DTO controllerFlags) {
		if (controllerFlags.isEumGeoMetricDataCachingEnableAll()) {
			return true;
		}

		final int depth = StringUtils.countMatches(metricName, "|");
		if (depth <= 3) {
			return true;
		}

		if(isCountryWhitelisted(metricName, controllerFlags)) {
			return true;
		}

		// by default do not cache Geo metric
		return false;
	}

	// Only Flows names with at most three "|" separators can be cached, and the helper decides by
	// the last segment: "ADVANCED_NETWORK|Flows|Outbound|PUBLISHES" asks about "PUBLISHES". Deeper
	// Flows names and all other names return false.
	private static boolean isCacheableNetVizMetricName(String metricName) {
		if (metricName.startsWith("ADVANCED_NETWORK|Flows|")){
			//NetViz Dependency metric: "ADVANCED_NETWORK|Flows|Outbound|Remote Application Name|Remote Application Node Name|PUBLISHES")
			//NetViz Dependency metric Parent: "ADVANCED_NETWORK|Flows|Outbound|Remote Application Name|Remote Application Node Name"
			final int depth = StringUtils.countMatches(metricName, "|");
			if (depth <= 3) {
				return NetVizMetricsHelper.isCacheableMetric(StringUtils.substringAfterLast(metricName, "|"));
			}
		}
		return false;
	}

	// The country is the segment at index 2 after splitting on "|"; callers reach this only for
	// names with more than three separators. The comparison is exact and case-sensitive and does
	// not trim, so a list of "US, FR" does not match "FR", because the entry is " FR".
	private static boolean isCountryWhitelisted(final String metricName, final ControllerFlags.DTO controllerFlags) {
		// the country is the third "|"-separated token
		String[] metricNameSplit = StringUtils.split(metricName, "|");
		String country = metricNameSplit[2];

		for (String whitelistedCountry: controllerFlags.getEumGeoMetricDataCachingCountriesWhitelistCommaSeparated().split(",")){
			if (country.equals(whitelistedCountry)) {
				return true;
			}
		}

		return false;
	}

	// A missing application and an application of another account both raise the same
	// ObjectNotFoundException.
	private ApplicationEntity checkAppSecurity(long appId) throws ServerException {
		ApplicationEntity app = getEntityManager().find(ApplicationEntity.class, appId);
		if (app == null || !app.getAccount().getId().equals(_getCurrentAccountProto().getId())) {
			throw new ObjectNotFoundException("Application of id:" + appId + " is not present");
		}
		return app;
	}

	//returns resolved string, abstracts whether its component, federation or resolved cross-app string
	private Optional<String> getResolvedExitCallDestinationStringForMetric(long fromApplicationId,long toApplicationId,
																 Optional<Long> toComponentId, String metricName,
																 boolean isFederation)
	{
		// Federated calls always resolve to "ExApp:" followed by the target application id.
		if(isFederation)
		{
			 return Optional.of("ExApp:" + toApplicationId);
		}
		// different app, then cross-app string
		if(toApplicationId != fromApplicationId && !metricName.contains("From:App"))
		{
			return Optional.of(UnresolvedBackendCallInfo.getCrossAppResolvedString(toApplicationId));
		}
		// Otherwise the component id is used. With no component the result is absent, and the
		// metric is skipped by the caller.
		return toComponentId.transform(id -> String.valueOf(id));
	}

	// Groups the metrics mapped to the backend by the name each would have once its unresolved
	// token is replaced. Several metrics can share a new name. A non-federated backend without a
	// component yields an empty map.
	private Map<String, LinkedList<MetricProto.Metric>> getAndResolveMatchedMetricsForBackend(
			long fromApplicationId, long backendId, long toApplicationId, Optional<Long> toComponentId, int maxMetricCount,
			boolean isFederation) {

		if(!isFederation && !toComponentId.isPresent())
		{
			REPETITIVE_LOGGER.throttleWithArgumentLogWarn("ID000571",
					"Non-federation backend must have component but doesnt, fromApplicationId: {}, backendId: {}, toApplicationId: {}",
					fromApplicationId,
					backendId,
					toApplicationId);
			return Collections.emptyMap();
		}


		final Set<MetricQueryEntityDefinition> configEntities = Collections.singleton(new MetricQueryEntityDefinition(EntityType.BACKEND, backendId));
		// At most maxMetricCount metric ids are considered per call.
		final List<Long> matchedMetrics = metricDao.getMetricIdsOfConfigMapEntities(null, configEntities, false, 0L, false, maxMetricCount);

		if (matchedMetrics.isEmpty()) {
              return Collections.emptyMap();
         }

		final Map<String, LinkedList<MetricProto.Metric>> newResolvedNameVsMetric = new HashMap<>();
		String match2 = null;
		String match1 = new UnresolvedBackendCallInfo(backendId).toUnresolvedString(); 

		// federation or cross-app calls may also carry the component-prefixed unresolved string
		if (isFederation || fromApplicationId != toApplicationId)
		{
			match2 = "Component:" + match1;
		}
		
		String replacement;
		
		List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(matchedMetrics);


		for(MetricProto.Metric metric : metrics)
		{
			String oldMetricName = metric.getName();

			Optional<String> replacementOpt = getResolvedExitCallDestinationStringForMetric(fromApplicationId,toApplicationId,toComponentId,
					oldMetricName,isFederation);

			if(!replacementOpt.isPresent())
			{
				continue;
			}
			replacement = replacementOpt.get();
			String newName;
			// The longer "Component:" form is replaced first. With U the unresolved token and R
			// the replacement, "Component:U" becomes "R", whereas replacing U first would leave
			// "Component:R".
			if (match2 != null) {
				newName = replaceAll(oldMetricName, match2, replacement);
				newName = replaceAll(newName, match1, replacement);
			} else {
				newName = replaceAll(oldMetricName, match1, replacement);
			}
			newResolvedNameVsMetric.computeIfAbsent(newName, name -> new LinkedList<>()).add(metric);
		}

		return newResolvedNameVsMetric;
	}

	// literal (non-regex) replacement of every occurrence of match
	private static String replaceAll(String name, String match, String replacement) {
		StringBuilder newValue = new StringBuilder(name.length());
		int start = 0;
		int end;
		while ((end = name.indexOf(match, start)) != -1) {
			newValue.append(name.substring(start, end)).append(replacement);
			start = end + match.length();
		}
		newValue.append(name.substring(start));
		return newValue.toString();
	}

	// In test data mode a new test bean is returned on every call. Otherwise this instance is
	// returned, not the proxy, so its methods run without container transaction handling.
	public IMetricQueryManagerInternal getAppropriateMetricQueryManager() {
		if (MetricQueryManagerTestBean.isTestDataModeEnabled()) {
			return new MetricQueryManagerTestBean();
		} else {
			return this;
		}
	}

	// selectedColumns is inserted into the JPQL text as it is. Only the application id and the
	// prefix are bound parameters, and "%" is appended to the prefix.
	private Query createQueryToFindMetricsWithPrefix(long applicationId,
																			String metricPrefix,
																			String selectedColumns) {
		String queryString = "select " + selectedColumns +
				" from MetricEntity e where e.application.id = :applicationId and e.name like :metricPrefix" +
				" and e.application.account.markedForPurge = false";
		Query query = getEntityManager().createQuery(queryString);
		query.setParameter("applicationId", applicationId);
		query.setParameter("metricPrefix", metricPrefix + "%");
		return query;
	}

	// Collects every business transaction id referenced by the chains, keeps those that are not
	// excluded and whose application is in the current account, then keeps only the chains that
	// reference nothing else.
	private Map<Long, String> filterNonExcludedEUMChainMetricsFromResults(long applicationId, Query results)
			throws ServerException {
		final List resultList = results.getResultList();
		HashSet<Long> allBtIds = collectAllBtIds(resultList);

		List<BusinessTransaction> bts = btService.findByIds(new ArrayList<Long>(allBtIds));
		AccountEntity currentAccount = applicationManager.getApplicationEntity(applicationId, true).getAccount();
		HashSet<Long> nonExcludedBtIdsForCurrentAccount = new HashSet<Long>();
		long btApplicationId;
		for (BusinessTransaction bt : bts) {
			btApplicationId = bt.getApplicationId();
			AccountProto.Account btAccount = entityCache.getAccountForApplication(btApplicationId);
			if (!bt.isExcluded() && Long.valueOf(btAccount.getId()).equals(currentAccount.getId())) {
				nonExcludedBtIdsForCurrentAccount.add(bt.getId());
			}
		}

		Map<Long, String> goodMetricIdsAndNames = new HashMap<Long, String>(resultList.size());
		for (Object result : results.getResultList()) {
			long metricId = (Long)((Object[])result)[0];
			String metricPath = (String)((Object[])result)[1];
			if (isGoodMetricChain(metricPath, nonExcludedBtIdsForCurrentAccount)) {
				goodMetricIdsAndNames.put(metricId, metricPath);
			}
		}
		return goodMetricIdsAndNames;
	}

	// The parser calls visitBT for each business transaction in a chain path, and every id from
	// every row is gathered.
	private HashSet<Long> collectAllBtIds(List resultList) {
		final HashSet<Long> allBtIds = new HashSet<Long>();
		for (Object result : resultList) {
			String metricPath = (String)((Object[])result)[1];
			EUMMetricChainParser.parse(metricPath, new EUMMetricChainVisitor() {
				@Override
				protected void visitBT(long btId) {
					allBtIds.add(btId);
				}
			});
		}
		return allBtIds;
	}

	// A one-element array acts as a mutable flag the anonymous visitor can set. A chain with no
	// business transactions counts as good.
	private static boolean isGoodMetricChain(String metricPath, final Set<Long> goodBtIds) {
		final boolean[] isGood = new boolean[]{true};
		EUMMetricChainParser.parse(metricPath, new EUMMetricChainVisitor() {
			@Override
			protected void visitBT(long btId) {
				if (!goodBtIds.contains(btId)) {
					isGood[0] = false;
				}
			}
		});
		return isGood[0];
	}

	// An application availability match is checked before a machine one, so a name matching both
	// is classified as application. Names matching neither are ignored.
	private AvailabilityMetricIds getAvailabilityMetrics(Collection<MetricProto.Metric> metrics)
	{
		AvailabilityMetricIds metricIds = new AvailabilityMetricIds();
		for(MetricProto.Metric metric : metrics)
		{
			if(metric != null)
			{
				Optional<AvailabilityMetricIds.AvailabilityMetricType> metricType = Optional.absent();
				if(availabilityMetricsManager.isAppAvailabilityMetric(metric.getName()))
				{
					metricType = Optional.of(AvailabilityMetricIds.AvailabilityMetricType.APPLICATION);
				}
				else if(availabilityMetricsManager.isMachineAvailabilityMetric(metric.getName()))
				{
					metricType = Optional.of(AvailabilityMetricIds.AvailabilityMetricType.MACHINE);
				}
				if(metricType.isPresent())
				{
					metricIds.add(metric.getName(),metric.getId(),metricType.get() );
				}
			}

		}
		return metricIds;
	}
	// Ids of metrics owned by applications outside the set but mapped to applications inside it
	// through APPLICATION config entries.
	private Set<Long> getMetricsAssociatedWithAppsFromOtherApps(Set<Long> applicationIds){
		final Query query = getEntityManager().createQuery("select mcme.metric.id from MetricConfigMapEntity mcme where "
			+ " mcme.configEntityType = 'APPLICATION'"
			+ " and mcme.metric.application.id not in (:applicationIds)"
			+ " and "
			+ " mcme.configEntityId in (:applicationIds)");
		query.setParameter("applicationIds",applicationIds);
		return new HashSet<>(query.getResultList());
	}

    // Returns lower-cased names mapped to ids. With useCache, the ids come from the metadata cache
    // and the names from their protos. Otherwise the DAO queries the database directly.
    private Map<String, Long> getMetricIdsByNameInternal(long appId, boolean useCache, Set<String> metricNames) {
        Map<String, Long> nameVsId = new HashMap<String, Long>();
        if (useCache) {
            List<Long> ids = entityCache.getMetricIdsByNames(appId, new ArrayList<String>(metricNames));
            List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(ids);
            for (MetricProto.Metric metric : metrics) {
                if (metric == null)
                    continue;
                nameVsId.put(metric.getName().toLowerCase(), metric.getId());
            }
        } else {
            Map<String, Long> nameToIdMap = metricDao.getMetricIdsByNames(appId, metricNames);
            for (Map.Entry<String, Long> entry : nameToIdMap.entrySet()) {
                nameVsId.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        }

        return nameVsId;
    }

    // Hashes each name lower-cased, so the lookup by hash does not depend on the caller's casing.
    private List<AccountWideMetricEntity> getAccountWideMetricsByName(long accountId, final Collection<String> names) {
        if (names.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> sha1OfNames = new ArrayList<>(names.size());
        for (String name : names) {
            sha1OfNames.add(AEntity.computeSha1ForStringLowerCase(name));
        }
        return getAccountWideMetricsBySHA1OfName(accountId, sha1OfNames, true);
    }

    // With cacheQuery, the query is cacheable in its own region with COMMIT flush mode, and the
    // hash list is copied and sorted so equal sets give the same parameter order and cache key.
    // The copy leaves the caller's collection, which may be immutable, untouched.
    private List<AccountWideMetricEntity> getAccountWideMetricsBySHA1OfName(long accountId, Collection<String>
            sha1OfNames, boolean cacheQuery) {
        if (sha1OfNames.isEmpty()) {
            return Collections.emptyList();
        }
        Query query = getEntityManager().createQuery("select e from AccountWideMetricEntity e where " +
                "e.account.id = :accountId and e.sha1OfName in (:sha1OfNames)");
        query.setParameter("accountId", accountId);
        if (cacheQuery) {
            query.setFlushMode(FlushModeType.COMMIT);
            query.setHint("org.hibernate.cacheable", true);
            query.setHint("org.hibernate.cacheRegion", "custom.MetricsQueryCache");
            sha1OfNames = new ArrayList<>(sha1OfNames);
            Collections.sort((ArrayList<String>) sha1OfNames);
        }
        query.setParameter("sha1OfNames", sha1OfNames);
        return query.getResultList();
    }

    // Turns the static String field values of a class, either all except the listed ones or just
    // the listed names, into metric ids. It creates them with one rollup set and REGULAR_COUNTER
    // hole handling, or only looks them up. Machine agent names also get account wide metrics
    // first. Diagnostic registration is deferred until after commit.
    private void registerApplicationMetrics(
            final long applicationId, final Class clazz, final MetricTimeRollupType timeRollupType,
            final MetricClusterRollupType clusterRollupType, final AgentType agentType, final boolean cacheMetrics,
            final boolean registerAsDiagnosticMetrics,
            final boolean createMetrics,
            final boolean excludeFieldValues,
            final
            // field values to exclude or field names to use, depending on excludeFieldValues
                    String... excludeOrIncludeFieldValues)
            throws ServerException {

        String[] fieldNames;
        if (excludeFieldValues) {
            fieldNames = ClassUtil.getStaticStringFieldValues(clazz, excludeOrIncludeFieldValues);
        } else {
            fieldNames = excludeOrIncludeFieldValues;
        }
        final long[] metrics;
        if (createMetrics) {
            long[] accountWideMetrics = null;
            // Machine agent metrics are first registered as account wide metrics in the current
            // caller's account, and the resulting ids are passed to registerMetrics in parallel.
            if (agentType == AgentType.MACHINE_AGENT) {
                // for machine agent we want to also make entries to the hyper table defined by
                // AccountWideMetricEntity
                long accountId = _getCurrentAccountProto().getId();
                accountWideMetrics = registerAccountWideMetricsDupsOk(accountId, fieldNames);
            }
            metrics = registerMetrics(applicationId, fieldNames,
                    com.fenvetra.ee.util.collections.ArrayUtils.createArrayContainingElement(timeRollupType, fieldNames.length),
                    com.fenvetra.ee.util.collections.ArrayUtils.createArrayContainingElement(clusterRollupType, fieldNames.length),
                    com.fenvetra.ee.util.collections.ArrayUtils.createArrayContainingElement(MetricHoleHandlingType.REGULAR_COUNTER, fieldNames.length),
                    com.fenvetra.ee.util.collections.ArrayUtils.createArrayContainingElement(agentType, fieldNames.length),
                    accountWideMetrics);
        } else {
            // Lookup only. Names that are not found get -1.
            metrics = getMetricIdsByName(applicationId, false, fieldNames);
        }
        if (LOGGER.isTraceEnabled()) {
            for (int i = 0; i < fieldNames.length; i++) {
                LOGGER.trace("called getMetricIdsByName for application id: {}, field: {} got " +
                                "metric ID: {}",
                        applicationId, fieldNames[i], metrics[i]);
            }
        }

        // Deferred so a rolled-back creation does not leave diagnostic metrics registered.
        if (registerAsDiagnosticMetrics) {
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    AgentDiagnosticMetricsReporter.getInstance()
                            .registerApplicationDiagnosticMetrics(applicationId, metrics);
                }
            });
        }
    }

    // Resets limit state for the accounts owning these applications, then, after commit, the
    // per-application counters and state. Accounts are looked up now, while the applications are
    // still in the cache.
    private void clearMetricRegistrationLimits(final Set<Long> applicationIds) {
        // here we impose a limit of so much metric data per application, if you remove an application
        // it should affect other applications the limits
        Set<Long> accountIds = new HashSet<Long>();
        for (Long applicationId : applicationIds) {
            AccountProto.Account account = entityCache.getAccountForApplication(applicationId);
            if (account != null) {
                accountIds.add(account.getId());
            }
        }
        accountsDeleted(accountIds);

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                for (Long applicationId : applicationIds) {
                    // clear the counter cache so that the next time it gets updated, otherwise we have wrong data!
                    // if their is no custom metric registration limit exception it should be cleared
                    metricMetadataStatisticsService.invalidateRegisteredMetricsNumberApplication(applicationId);
                    appIdVsMetricRegLimitedState.remove(applicationId);
                    metricMetadataStatisticsService.invalidateRegisteredCustomMetricsNumberApplication
                            (applicationId);
                    appIdVsCustomMetricRegLimitedState.remove(applicationId);
                }
            }
        });
    }

    // After commit, invalidates each account's counter, drops its account and controller limit
    // state, and invalidates the controller-wide counter once. Null or empty input does nothing.
    private void accountsDeleted(final Set<Long> accountIds) {
        if (accountIds == null || accountIds.isEmpty()) {
            return;
        }
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                for (Long accountId : accountIds) {
                    // clear the counter cache so that the next time it gets updated, otherwise we have wrong data!
                    // if their is no account limit exception it should be cleared
                    metricMetadataStatisticsService.invalidateRegisteredMetricsAccount(accountId);
                    accountIdVsMetricRegLimitedState.remove(accountId);
                    accountIdVsMetricRegLimitedStateForController.remove(accountId);
                }
                // we back off from the entity limit
                metricMetadataStatisticsService.invalidateRegisteredMetricsNumberController();
            }
        });

    }

    // Deletes all metrics mapped to these entities through config map rows of the given type, with
    // references. The root type passed is null.
    private void deleteMetrics(Set<Long> objectIds, EntityType configMapEntityType) throws ServerException {
        if (objectIds.isEmpty()) {
            return;
        }
        Set<MetricQueryEntityDefinition> configEntities = new HashSet<>(objectIds.size());
        for (Long id : objectIds) {
            configEntities.add(new MetricQueryEntityDefinition(configMapEntityType, id));
        }
        deleteMetricsWithReferencesInternal(new HashSet(metricDao.getMetricIdsOfConfigMapEntities(null,
                                                                                                  configEntities,
                                                                                                  false, 0L, false)));
    }

    // Missing and already resolved call infos are skipped, and only unresolved ones have their
    // backend metrics deleted.
    private void onUnresolvedBackendCallInfoDelete(Set<Long> objectIds) throws ServerException {
        EntityManager entityManager = getEntityManager();
        List<UnresolvedBackendCallInfoEntity> unresolvedBackends = new LinkedList<UnresolvedBackendCallInfoEntity>();
        for (long id : objectIds) {
            UnresolvedBackendCallInfoEntity callInfo = entityManager.find(UnresolvedBackendCallInfoEntity.class, id);
            if ((callInfo == null) || callInfo.isResolved()) {
                continue;
            }
            unresolvedBackends.add(callInfo);
        }
        deleteMetrics(AEntity.getIdSet(unresolvedBackends), EntityType.BACKEND);
    }

    // Reads each diagnostic data row's type with native SQL, maps it to its entity type, and
    // deletes metrics mapped to those entities. A stored type string that is not an enum constant
    // makes valueOf throw.
    private void onApplicationDiagnosticDataDelete(Set<Long> objectIds) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Set<MetricQueryEntityDefinition> aDDEntities = new HashSet<>(objectIds.size());
        Query getAddByIds = entityManager.createNativeQuery("select e.id, e.diagnostic_type from " +
                "application_diagnostic_data e where e.id in (:ids)").setParameter("ids", objectIds);
        for (Object result : getAddByIds.getResultList()) {
            Object[] row = (Object[]) result;
            long id = ((Number) row[0]).longValue();
            String diagnosticTypeValue = (String) row[1];
            ApplicationDiagnosticDataType diagnosticType = ApplicationDiagnosticDataType.valueOf(diagnosticTypeValue);
            aDDEntities.add(new MetricQueryEntityDefinition(ApplicationDiagnosticDataEntity.getEntityTypeOfADDType
                    (diagnosticType),
                    id));
        }

        deleteMetricsWithReferencesInternal(new HashSet(metricDao.getMetricIdsOfConfigMapEntities(null, aDDEntities,
                false, 0L, false)));
    }

    // Sets the new types, replaces all children and reports the dropped ones in the update event.
    // Example: children {1, 2} replaced with [2, 3] gives obsolete {1}.
    private void updateDerivedMetric(long metId, MetricTimeRollupType timeRollupType,
                                     MetricClusterRollupType clusterRollupType,
                                     MetricHoleHandlingType holeType, long[] childIdList) {
        MetricEntity metricE = metricDao.findById(metId);
        metricE.setTimeRollupType(timeRollupType);
        metricE.setClusterRollupType(clusterRollupType);
        metricE.setHoleHandlingType(holeType);
        // collect the current child ids; those not added again are reported as obsolete in the update event
        Set<Long> obsoleteChildMetricIds = new HashSet<>(metricE.getNumChildMetrics());
        for (MetricEntity childMetricE : metricE.getChildMetrics()) {
            obsoleteChildMetricIds.add(childMetricE.getId());
        }

        // Cleared first so the new list fully replaces the old one rather than adding to it.
        metricE.clearChildMetrics();

        if (childIdList != null && childIdList.length > 0) {
            Long[] childIdsAsLong = ArrayUtils.toObject(childIdList);
            List<MetricEntity> childMetrics = metricDao.batchFindById(Arrays.asList(childIdsAsLong), false);
            for (MetricEntity child : childMetrics) {
                metricE.addChildMetric(child);
                obsoleteChildMetricIds.remove(child.getId());
            }
        }
        //Send event for metric update
        eventProcessor.enqueueEvent(MetricLifecycleEvent.newUpdateTypeInstance(metricE.getApplication().getAccount()
                        .getId(), Collections.singleton(metId),
                Collections.singletonMap(metId, obsoleteChildMetricIds)));
    }

    // Applies updateDerivedMetric per position of the parallel arrays. Every metric gets the same
    // child list.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private void updateDerivedMetrics(final long[] metricIds, final MetricTimeRollupType[] timeRollupTypes,
                                      final MetricClusterRollupType[] clusterRollupTypes,
                                      final MetricHoleHandlingType[] holeTypes, final long[] childIdList)
    {
        int pos = 0;
        for (long metricId : metricIds) {

            updateDerivedMetric(metricId, timeRollupTypes[pos], clusterRollupTypes[pos], holeTypes[pos], childIdList);
            pos++;
        }
    }

    // Returns rollup types in input order. Any id without a row throws IllegalArgumentException,
    // and duplicate ids are allowed.
    private MetricItem[] getRollupTypesFromDB(long[] metricIdList) {
        MetricItem[] result = new MetricItem[metricIdList.length];
        Long[] idsAsLong = ArrayUtils.toObject(metricIdList);
        List<MetricEntity> entities = metricDao.batchFindById(Arrays.asList(idsAsLong), false);
        Map<Long, MetricEntity> metricEntityMap = new HashMap<>();
        for (MetricEntity entity : entities) {
            metricEntityMap.put(entity.getId(), entity);
        }

        int pos = 0;
        for (Long metricId : idsAsLong) {
            MetricEntity entity = metricEntityMap.get(metricId);
            if (entity == null) {
                throw new IllegalArgumentException("Metric does not exist: " + metricId);
            }

            result[pos] = new MetricItem((int) metricId.longValue(), null, entity.getTimeRollupType(),
                    entity.getClusterRollupType(),
                    entity.getHoleHandlingType());
            pos++;
        }

        return result;
    }

    /**
     * Get the IDs of the AccountWideMetricEntities that are referenced only by
     * one of the given metrics, so they can be deleted together with it.
     * Empty when multiple apps per machine is not enabled.
     */
    private Set<Long> getAccountWideMetricIdsToDelete(List<MetricEntity> metricEntities) {
        if (!ControllerFlags.getInstance().isMultipleAppsPerMachineEnabled()) {
            // if multiple App Per Machine is not enabled we do nothing
            return Collections.emptySet();
        }
        Set<Long> accountWideMetricsToDelete = new HashSet<>();
        for (MetricEntity metric : metricEntities) {
            AccountWideMetricEntity accountWideMetric = metric.getAccountWideMetric();
            if (accountWideMetric != null) {
                // we are only deleting sharedMetrics which will not leave orphans i.e.
                // we have to check if there is only one AppMetricEntity referencing this
                // account wide metric. If there is only one then this one will be deleted.
                if (1L == metricDao.countAppMetricsForAccountWideMetric(accountWideMetric.getId().longValue())) {
                    accountWideMetricsToDelete.add(accountWideMetric.getId());
                }
            }
        }
        return accountWideMetricsToDelete;
    }

    // Despite its name, this does not subtract from the counters. It collects the affected
    // accounts and applications and invalidates their counters after commit, so they are
    // recomputed. Any exception is logged at info level and swallowed, so the delete goes on.
    private void decrementCountOfRegisteredMetrics(Collection<MetricEntity> metrics) {

        try {
            final Set<Long> accountsWithDeletedMetrics = new HashSet<Long>();
            final Set<Long> appsWithDeletedMetrics = new HashSet<Long>();

            StringBuilder metricNamesForLogging = new StringBuilder();
            boolean loggable = LOGGER.isTraceEnabled();

            for (MetricEntity metric : metrics) {
                if (metric == null) {
                    LOGGER.warn("ID000063 metric is null");
                    continue;
                }
                ApplicationEntity application = metric.getApplication();
                long appId = application.getId();
                if (loggable) {
                    metricNamesForLogging.append(metric.getName()).append(", Metric id: ").append(metric.getId())
                            .append
                                    (", Application id: ").append(appId)
                            .append(",");
                }

                appsWithDeletedMetrics.add(appId);

                AccountEntity accountEntity = application.getAccount();
                // A metric whose application has no account still marks the application, but no
                // account counter is reset for it.
                if (accountEntity == null) {
                    if (loggable) {
                        metricNamesForLogging.append(";");
                    }
                    LOGGER.error("ID000063 no account found for metric {}", metric.getId());
                    continue;
                }
                Long accountId = accountEntity.getId();
                if (loggable) {
                    metricNamesForLogging.append("Account id: ").append(accountId)
                            .append(";");
                }
                accountsWithDeletedMetrics.add(accountId);
            }
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    // clear the counter cache so that the next time it gets updated, otherwise we have wrong data!
                    for (Long accountId : accountsWithDeletedMetrics) {
                        metricMetadataStatisticsService.invalidateRegisteredMetricsAccount(accountId);
                    }
                    for (Long appId : appsWithDeletedMetrics) {
                        metricMetadataStatisticsService.invalidateRegisteredMetricsNumberApplication(appId);
                        metricMetadataStatisticsService.invalidateRegisteredCustomMetricsNumberApplication(appId);
                    }
                    metricMetadataStatisticsService.invalidateRegisteredMetricsNumberController();
                }
            });
            if (loggable) {
                LOGGER.info("ID000063 Metrics Deleted: " + metricNamesForLogging.toString());
            }
        } catch (Exception ex) {
            LOGGER.info("ID000063 decrementing count", ex);
        }
    }

    // Gets or creates the state for the limiter, using putIfAbsent so concurrent callers share one
    // object. It overwrites the limit amount with the latest value and records the node, or else
    // the machine, that hit the limit. If both ids are 0 only the amount is set.
    private void addToMetricRegistrationLimitedEventState(long limiterId,
                                                          long nodeId, long machineId,
                                                          long maxNumMetricRegistrationsAllowed,
                                                          EntityType limitType,
                                                          boolean isCustomMetricLimit) {
        EntityRegistrationLimitedEventState metricRegState = new EntityRegistrationLimitedEventState();
        final EntityRegistrationLimitedEventState prevMetricRegState;
        switch (limitType) {
            case CONTROLLER_INSTANCE:
                prevMetricRegState =
                        accountIdVsMetricRegLimitedStateForController.putIfAbsent(limiterId, metricRegState);
                break;
            case ACCOUNT:
                prevMetricRegState = accountIdVsMetricRegLimitedState.putIfAbsent(limiterId, metricRegState);
                break;
            case APPLICATION:
                if (isCustomMetricLimit) {
                    prevMetricRegState = appIdVsCustomMetricRegLimitedState.putIfAbsent(limiterId, metricRegState);
                } else {
                    prevMetricRegState = appIdVsMetricRegLimitedState.putIfAbsent(limiterId, metricRegState);
                }
                break;
            default:
                throw new IllegalArgumentException("EntityType " + limitType
                        + "does not limit metric registration but  was passed as limit " +
                        "type to addToMetricRegistrationLimitedEventState");
        }
        if (prevMetricRegState != null) {
            metricRegState = prevMetricRegState;
        }
        metricRegState.setLimitingAmount(maxNumMetricRegistrationsAllowed);
        // add the current id, there might be multiple app agents per application exceeding limit
        if (nodeId > 0) {
            metricRegState.addNodeIdForAppAgentExceedingLimit(nodeId);
        } else if (machineId > 0) {
            metricRegState.addMachineIdForMachineAgentExceedingLimit(machineId);
        }
    }

  /**
   * Task executor
   *
   */
  private static class MetricBucketLoaderCallable implements IPersistenceCallable<List<MetricEntity>, RuntimeException> {

    private final IPersistenceManager persistenceManager;
    private final long fromId;
    private final long toId;
    private final int taskIndex;
    private final Preloader preloader;

    MetricBucketLoaderCallable(IPersistenceManager persistenceManager, long fromId, long toId, int taskIndex, Preloader preloader) {
      this.persistenceManager = persistenceManager;
      this.fromId = fromId;
      this.toId = toId;
      this.taskIndex = taskIndex;
      this.preloader = preloader;
    }

    @Override
    public List<MetricEntity> call() throws RuntimeException {
      // Each task runs in its own thread and transaction, so it uses the entity manager provided
      // for that transaction.
      EntityManager em = persistenceManager.getEntityManager();

      LOGGER.info("ID000045 Loading metrics in task {} from range {} inclusive to {} exclusive", taskIndex, fromId, toId);

      String sql = "select distinct me from " + MetricEntity.class.getSimpleName() + " me join me.application app join app.account acc " +
          "left join fetch me.childMetrics  left join fetch me.accountWideMetric awm " +
          "where acc.markedForPurge = false and me.id >= :a and me.id < :b";

      LOGGER.trace("SQL: {}", sql);

      Query q = em.createQuery(sql);
      q.setParameter("a", fromId);
      q.setParameter("b", toId);
      // Copied into a new list before the lazy associations are preloaded, still inside this
      // task's transaction.
      List<MetricEntity> result = new ArrayList<>(q.getResultList());
      for (MetricEntity metricEntity : result) {
        preloader.preloadlazyEntities(metricEntity);
      }

      LOGGER.info("Completed task {}, result size {}", taskIndex, result.size());
      return result;
    }
  }

  // The filter is consulted first. A limit of 0 or less means no limit. Otherwise a hit means the
  // current count has already reached the limit: with a limit of 1000, a count of 999 still allows
  // one more and 1000 does not.
  private boolean checkMetricRegistrationLimitExceeded(long accountId, long appId, long maxNumMetricRegistrationsAllowed,
                                                       String metricName, EntityType limitType, final boolean isCustomMetricLimit) {
    MetricLimitFilter filter = metricLimitFilter;

    if ( filter != null && filter.limitExceeded(accountId, appId, metricName) ) {
      return true;
    }

    if (maxNumMetricRegistrationsAllowed <= 0 ) {
      return false;
    }

    String limiterName = limitType.name();
    long num;
    long limiterId;

    switch (limitType) {
      case CONTROLLER_INSTANCE:
        num = metricMetadataStatisticsService.getRegisteredMetricsNumberController();
        limiterId = 1L;
        break;
      case ACCOUNT:
        num = metricMetadataStatisticsService.getRegisteredMetricsAccount(accountId);
        limiterId = accountId;
        break;
      case APPLICATION:
        if(isCustomMetricLimit) {
          num = metricMetadataStatisticsService.getRegisteredCustomMetricsNumberApplication(appId);
        } else {
          num = metricMetadataStatisticsService.getRegisteredMetricsNumberApplication(appId);
        }
        limiterId = appId;
        break;
      default:
        throw new IllegalArgumentException("EntityType " + limitType + "does not limit metric registration but  " +
            "was passed as limit type to checkMetricRegistrationLimitExceeded");
    }

    if (num >= maxNumMetricRegistrationsAllowed) {
      if ( LOGGER.isTraceEnabled() ) {
        LOGGER.trace("{}Metrics registered to {} id {} have been limited; max num registration allowed: {}; num registrations attempted: {}",
                isCustomMetricLimit ? "Custom " : "", limiterName, limiterId, maxNumMetricRegistrationsAllowed, num);
      }
      return true;
    }
    else {
      return false;
    }
  }

  // Only metrics with an account wide id or a "JMX|" name are compared. Any difference in agent,
  // cluster, hole or time type, or a missing account wide link, queues a strategy that later
  // rewrites all four types. Example: a JMX metric stored as AVERAGE but requested as SUM gets
  // queued. The id is returned unchanged.
  private long updateMetricIfNecessary2(long metricId, String metricName, MetricTimeRollupType timeRollupType,
                                       MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeHandlingType,
                                       AgentType agentType, Set<MetricUpdateStrategy> metricUpdateStrategies, Long accountWideMetricId) {
    // only already registered metrics that have an account wide metric or are JMX metrics are checked
    if (metricId > 0 && (accountWideMetricId != null || metricName.startsWith("JMX|"))) {
      MetricEntity metric = metricDao.findById(metricId);

      boolean needAWMUpdate = false;
      if (accountWideMetricId != null && metric.getAccountWideMetric() == null) {
        needAWMUpdate = true;
      }

      if (needAWMUpdate
              || metric.getAgentType() != agentType
              || metric.getClusterRollupType() != clusterRollupType
              || metric.getHoleHandlingType() != holeHandlingType
              || metric.getTimeRollupType() != timeRollupType) {
        // we need to update the metric if any of the agent metadata is different, or if it is not yet
        // linked to its account wide metric
        metricUpdateStrategies.add(new MetricUpdateStrategy(metricId, timeRollupType, clusterRollupType, holeHandlingType, agentType, myself, accountWideMetricId));
      }
    }

    return metricId;
  }

  // Links the account wide metric when an id is given. An id with no row fails creation with a
  // message naming the metric and application.
  private void setAccountWideMetricOnMetricEntityIfNeeded(MetricEntity metricE, Long accountWideMetricId, String metricName, String appName) throws ServerException {
    if ( accountWideMetricId != null ) {
      AccountWideMetricEntity awme = getAccountWideMetricByIdRaw(accountWideMetricId);
      if ( awme == null ) {
        throw new IllegalObjectStateException("Cannot find AccountWideMetricEntity by id " + accountWideMetricId + " for metric " + metricName + " in app " + appName);
      }
      metricE.setAccountWideMetric(awme);
    }
  }

  // Constraint and lock causes are mapped to IllegalObjectStateException with the messages
  // registerAccountWideMetricsDupsOk checks. Any other cause makes it rethrow the original
  // exception instead of returning.
  private ServerException persistenceExceptionToServerException(final PersistenceException persistenceException) {
    if (persistenceException.getCause() instanceof ConstraintViolationException) {
      return new IllegalObjectStateException("Constraint Violation", persistenceException);
    }
    else if (persistenceException.getCause() instanceof LockAcquisitionException) {
      return new IllegalObjectStateException("Lock Acquisition Exception", persistenceException);
    }
    throw persistenceException;
  }

  /**
   * If there is a pre-existing AccountWideMetricEntity with the same name hash we must try another hash.
   * Look into the DB with up to 100 hashes starting with the initial hash. This will then have a
   * sha1 hash of the name unique to that account
   */
  private void findFreeSha1HashForAccountWideMetric(long accountId, AccountWideMetricEntity awmE) {
    int retryCount = 0;
    while (retryCount++ < SHA1_COLLISION_RETRY_COUNT) {
      // Queried without the query cache, so rows inserted meanwhile are seen.
      List<AccountWideMetricEntity> metricList = getAccountWideMetricsBySHA1OfName(accountId, Collections.singleton(awmE.getSha1OfName()), false);
      if (metricList.isEmpty()) {
        break;
      }
      AccountWideMetricEntity foundEntity = metricList.get(0);
      // The same name, ignoring case, means the metric is already stored under this hash, so the
      // search stops.
      if (foundEntity.getName().equalsIgnoreCase(awmE.getName())) {
        break;
      }
      if (retryCount == 1) {
        LOGGER.warn("Detected SHA1 collision for account wide metrics: {},{}", awmE.getName(), foundEntity.getName());
      }
      awmE.incrementNameSha1();
    }
  }

  // Keys are lower-cased names, so callers look up by the lower-cased form of their names.
  private Map<String, Long> getAccountWideMetricIdsAsMapByLowerCasedName(long accountId, Collection<String> names) {
    List<AccountWideMetricEntity> entities = getAccountWideMetricsByName(accountId, names);
    Map<String, Long> idsByName = new HashMap<>();
    for (AccountWideMetricEntity entity : entities) {
      String lowerCasedName = entity.getName() == null ? null : entity.getName().toLowerCase();
      idsByName.put(lowerCasedName, entity.getId());
    }
    return idsByName;
  }

  // Applies the same escaping and wildcard conversion as getMetricIdsByExpression and adds the
  // hardware prefix when missing: "CPU|*" becomes "Hardware Resources|CPU|%". Each expression is
  // capped at DEFAULT_MAX_METRIC_NAME_QUERY_RESULTS.
  private Map<String, Long> getMetricIdsbyNameExpressionInternal(long appId, Set<String> metricExpressions) {
    Map<String, Long> results = new HashMap<>();
    StringBuilder builder = new StringBuilder();
    for (String metricName : metricExpressions) {
      builder.setLength(0);
      String queryName = metricName.replace("%", "\\%");
      queryName = queryName.replace("*", "%");
      // if we didn't get the full metric path then add the Hardware Resources prefix to help in the search
      if (!queryName.startsWith("Hardware Resources|")) {
        builder.append("Hardware Resources|");
      }
      builder.append(queryName);

      Map<String, Long> nameIdMap = metricDao.getAllMetricsIdsByNameExpression(appId, builder.toString(),
              DEFAULT_MAX_METRIC_NAME_QUERY_RESULTS);
      for (Map.Entry<String, Long> entry : nameIdMap.entrySet()) {
        results.put(entry.getKey(), entry.getValue());
      }
    }
    return results;
  }

  // Churn is the growth of the highest metric id since the previous call: from 5000 to 5200
  // reports 200. Nothing is reported on the first call. The current registered count is reported
  // as an average every time.
  @Override
  public void reportMetrics() {
    long maxMetricId = metricDao.getMaxMetricId();
    long churn = maxMetricId - currentMetricMaxId;
    if (currentMetricMaxId != 0L) {
      AgentReportingHelper.reportCountMetric("JVM|Caches|Metadata|Metrics|Churn", churn);
    }
    currentMetricMaxId = maxMetricId;

    AgentReportingHelper.reportAverageMetric("JVM|Caches|Metadata|Metrics|Count",
            metricMetadataStatisticsService.getRegisteredMetricsNumberController());
  }

  private void addMetricConfigMapsForMachineInstances(MetricConfigMapInsert mcmBatchInsert, Map<Long, Set<MetricSimple>> machineIdToMetricIdsRequiringConfigMap, Long applicationId) {
    //add the config map for each metric associated with a machine
    for (Map.Entry<Long, Set<MetricSimple>> machineToMetricsEntry : machineIdToMetricIdsRequiringConfigMap.entrySet()) {
      long machineId = machineToMetricsEntry.getKey();
      for (MetricSimple metric : machineToMetricsEntry.getValue()) {
        /* the machine has one or more metrics that need to be associated
        to it use MetricTreeRootType.APP_INFRA_PERF as the key */

        mcmBatchInsert.add(nextMetricConfigMapId(), applicationId,
                MetricTreeRootType.APP_INFRA_PERF, EntityType.MACHINE_INSTANCE,
                machineId, metric.getMetricId(), metric.getMetricName());
      }
    }
  }

  private boolean shouldCreateMetricMappingsForSimMachine(long appId, long accountId) {
    // metric browser machine config maps for SIM machines should only get created if the sim app
    // exists and if the feature is enabled
    return simMetricBrowserConfig.isCreateMachineMetricMappingsEnabled(accountId)
            && simApplicationManager.isSimApplication(appId);
  }

  // Creates the set for a machine on first use and adds the metric to it.
  private void updateMachineIdToMetricIdsMap(Map<Long, Set<MetricSimple>> machineIdToMetricIdsMap, long machineId, long metricId, String metricName) {
    Set<MetricSimple> metricIdsRequiringConfigMap = machineIdToMetricIdsMap.computeIfAbsent(machineId, k -> new HashSet<>());
    metricIdsRequiringConfigMap.add(new MetricSimple(metricId, metricName));
  }

  // One ADD event covers the union of machines that got mappings for already registered or new
  // metrics.
  private void cacheMetricsForMachines(long appId, Map<Long, Set<MetricSimple>> machineIdToAlreadyRegisteredMetricIds,
                                       Map<Long, Set<MetricSimple>> machineIdToMetrics) {
    /* for the case of machines whose metrics were already registered but
    they're not cached, the op is an add */
    Set<Long> machineIds = Sets.union(machineIdToAlreadyRegisteredMetricIds.keySet(), machineIdToMetrics.keySet());
    eventProcessor.enqueueEvent(new MetricConfigMapEvent(ApplicationMetricTreeEventType.ADD, appId, machineIds));
  }

  // Exposes the injected traversal, for instance to callers built with the test constructors.
  @Override
  public MetricNodeTraversal getMetricNodeTraversal() {
    return metricNodeTraversal;
  }
}
