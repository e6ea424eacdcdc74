package com.appdynamics.metric.query;

import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.controller.api.sim.metrics.ISimMetricBrowserConfig;
import com.appdynamics.controller.api.sim.metrics.ISimMetricConfigMapManager;
import com.appdynamics.controller.api.sim.simapp.ISimApplicationManager;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.config.MetricQuerySqlConfiguration;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.dashboard.CustomDashQueryService;
import com.appdynamics.platform.dashboard.CustomDashboardLimitManager;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IHealthMetricsManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IHealthMetricDefinitionManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.util.version.AgentVersion;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

@Stateless
@Local({ IMetricQueryManager.class, IMetricQueryManagerInternal.class })
@Interceptors({ GuiceInterceptor.class })
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity> implements IMetricQueryManager,
        IMetricQueryManagerInternal {

    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 2L;

    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60L;

    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000L;

    private static final String ID_000366 = "ID000366";

    private static final String ID_000599 = "ID000599";

    // Public and volatile so it can be changed at runtime. The write logger below reads it only
    // once, during class initialisation.
    public static volatile int STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT = 1000;

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class
            .getName());

    private static final Logger BACKEND_CONFIG_LOGGER = LoggerFactory.getLogger("com.appdynamics.AGENT.BACKEND_CONFIGURATION");

    // The limit is computed once, at class initialisation, from the default bucket limit: 10 *
    // 1000 = 10000. Changing STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT at runtime does not affect
    // this logger.
    private static final Logger METRIC_REGISTRATION_LOGGER = RepetitiveMessageLogManager
            .getLogger("com.appdynamics.METRICS.WRITE",
                    10 * 1,
                    10 * STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT,
                    new Marker[]{Markers.WRITE_METRICS});

    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.MQS, ModuleMarker.QUERY_SERVICE,
            LOGGER, DEFAULT_CACHE_MAX_MESSAGE_COUNT, DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);

    private static final String CONSTRAINT_VIOLATION_MESSAGE = "Constraint Violation";

    private static final String JMX_METRIC_PREFIX = "JMX|";

    private static final String HARDWARE_METRIC_NAME_PREFIX = "Hardware Resources|";

    private static final String CUSTOM_METRIC_NAME_MARKER = "Custom Metrics|";

    private static long currentMetricMaxId = 0;

    private static final String METRIC_CHURN_METRIC = "JVM|Caches|Metadata|Metrics|Churn";

    private static final String METRIC_TOTAL_METRIC = "JVM|Caches|Metadata|Metrics|Count";

    private static final String LOCK_ACQUISITION_EXCEPTION = "Lock Acquisition Exception";

    private static final int SHA1_COLLISION_RETRY_COUNT = 100;

    // Returned for names with no metric. Real ids are never negative, which is what the removeIf
    // filters rely on.
    private static final long METRIC_NOT_FOUND = -1;

    private static final int DEFAULT_METRIC_QUERY_TIMEOUT = -1;

    public static final String EXIT_CALL_SUFFIX = "|Exit Call:";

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

    // Positional parameters: application id first, then the SHA-1 of the name.
    private static final String NATIVE_METRIC_SELECT_QUERY = "select `name` from `metric` where `application_id`=? and `name_sha1`=?";

    // Fourteen columns and fourteen placeholders; parameters must be bound in exactly this column
    // order.
    private static final String NATIVE_METRIC_INSERT_QUERY =
            "INSERT INTO `metric` (`id`, `version`, `name`, `application_id`, `is_virtual`, `agent_type`, " +
            "`time_rollup_type`, `cluster_rollup_type`, `hole_handling_type`, `name_sha1`, `created_on`, " +
            "`account_wide_metric_id`, `cacheable`, `baseline_cacheable`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String NATIVE_INFO_POINT_GATHERER_CONFIG_METRIC_INSERT_QUERY =
            "INSERT INTO `info_point_gatherer_config_metric_mapping` (`info_point_gatherer_config_id`, `metric_id`)" +
            "VALUES (?, ?)";

    private static final String NATIVE_VIRTUAL_METRIC_INSERT_QUERY =
            "INSERT INTO `virtual_metric_metric_mapping` (`metric_id`, `virtual_metric_id`) VALUES (?, ?)";

    private static final String NATIVE_ABUSINESS_TRANSACTION_METRIC_MAPPING_INSERT_QUERY =
            "INSERT INTO `abusiness_transaction_metric_mapping` (`abusiness_transaction_id`, `metric_id`)" +
            " VALUES (?,?)";

    // The id range is half-open, [a, b), so consecutive ranges neither overlap nor skip ids. The
    // fetch joins on childMetrics repeat the parent row once per child, which is why "distinct" is
    // needed. Metrics of accounts marked for purge are excluded.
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
    // Group 1 is the optional "Component:" prefix, so the backend id is group 2. For example,
    // "Component:{[UNRESOLVED][240]}" gives "240".
    private static final int GROUP_NUMBER_FOR_UNRESOLVED_BACKEND_IN_METRIC = 2;

    // Entity Limits related constants
    private static final ConcurrentHashMap<Long,EntityRegistrationLimitedEventState> accountIdVsMetricRegLimitedStateForController =
            new ConcurrentHashMap<Long,EntityRegistrationLimitedEventState>(){{put(1L,new EntityRegistrationLimitedEventState());}};
    private static final ConcurrentHashMap<Long,EntityRegistrationLimitedEventState> accountIdVsMetricRegLimitedState =
            new ConcurrentHashMap<Long,EntityRegistrationLimitedEventState>();
    private static final ConcurrentHashMap<Long,EntityRegistrationLimitedEventState> appIdVsMetricRegLimitedState
            = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long,EntityRegistrationLimitedEventState> appIdVsCustomMetricRegLimitedState
            = new ConcurrentHashMap<>();

    private static final AgentVersion VERSION_4_0_0_0 = new AgentVersion(4, 0,0,0);

    // Reference to this bean through the container. Calls made through it get the declared
    // transaction attributes and interceptors; plain calls on this do not.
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

    @Inject
    private IMetadataCache entityCache;

    @Inject
    private MetricMetadataService metricMetadataService;

    @Inject
    private MetricConfigMapService metricConfigMapService;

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


    @Inject
    private MQMB_MetricDataHelper dataFacade;

    @Inject
    private MetricQueryDataCache metricQueryDataCache;

    private boolean testSha1Collisions = false;

    // Each thread starts with FALSE. Server threads are pooled, so a thread that sets it must
    // reset it or later work on that thread sees the old value.
    private static final ThreadLocal<Boolean> DISABLE_NEW_METRIC_FLUSH_THREADLOCAL = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private static volatile CustomDashboardLimitManager dashboardLimitsManager;

    private static final Set<String> ALLOWED_METRIC_CHURN_PREFIXES;

    public static volatile MetricLimitFilter metricLimitFilter;

    static {
        // metric name prefixes are compared case-insensitively
        Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        set.add("Hardware Resources");
        set.add(BusinessTransactionMetrics.EUM_MONITOR_NAME);
        set.add(BusinessTransactionMetrics.MONITOR_NAME);
        set.add("Custom Metrics");
        // Unmodifiable because the set is static and shared by every instance and thread.
        ALLOWED_METRIC_CHURN_PREFIXES = Collections.unmodifiableSet(set);
        metricLimitFilter = null;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Pooled bean instances share one static manager. The class lock makes sure only the first
        // postConstruct creates it, and volatile makes it visible to other threads.
        synchronized (MetricQueryManagerBean.class) {
            if (dashboardLimitsManager == null) {
                dashboardLimitsManager = new CustomDashboardLimitManager();
            }
        }
    }

    // NEVER means the container rejects a call made inside an active transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public void initialize() {
    }

    @Override
    public void shutdown() {
    }

    // The container needs a public no-argument constructor to create pooled instances.
    public MetricQueryManagerBean() {
    }

    // Sets only these three fields; every other dependency stays null, so tests may call only
    // paths that use these.
    @VisibleForTesting
    protected MetricQueryManagerBean(IPermissionsManagerInternal permissionsManager,
                            final RequestContextSessionService requestContextSessionService,
                            MetricNodeTraversal metricNodeTraversal) {
        this.permissionManager = permissionsManager;
        this.requestContextSessionService = requestContextSessionService;
        this.metricNodeTraversal = metricNodeTraversal;
    }

    // Sets only these four collaborators; all other fields stay null.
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

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public long getMetricIdByName(long appId, boolean useCache, String metricName) {
        // A single name gives a one-element array; the value is METRIC_NOT_FOUND (-1) if the name
        // is unknown.
        return getMetricIdsByName(appId, useCache, metricName)[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public long[] getMetricIdsByName(long appId, boolean useCache, String... metricNames) {
        // ArrayUtils.isEmpty is true for both null and empty arrays, so neither reaches the
        // lookup.
        if (ArrayUtils.isEmpty(metricNames))
            return new long[0];

        // Names are de-duplicated for the lookup only. The result below still has one slot per
        // input position, repeats included.
        HashSet<String> setOfNames = new HashSet<String>();
        Collections.addAll(setOfNames, metricNames);
        Map<String, Long> nameVsId = getMetricIdsByNameInternal(appId, useCache, setOfNames);

        // Same length and order as metricNames, with -1 wherever no metric was found.
        long[] result = new long[metricNames.length];
        for (int pos = 0; pos < metricNames.length; pos++) {
            Long value = null;
            if (metricNames[pos] != null) {
                // Lookup keys are lower-cased, so matching is case-insensitive. A null name never
                // matches and yields METRIC_NOT_FOUND.
                value = nameVsId.get(metricNames[pos].toLowerCase());
            }
            result[pos] = (value == null ? METRIC_NOT_FOUND : value);
        }
        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public Map<String, Long> getMetricIdsByNameExpression(long appId, String... metricNames) {
        if (ArrayUtils.isEmpty(metricNames))
            return Collections.emptyMap();

        Set<String> setOfNames = new HashSet<String>();
        Collections.addAll(setOfNames, metricNames);
        Map<String, Long> nameVsId = getMetricIdsbyNameExpressionInternal(appId, setOfNames);
        // Drops negative ids (the not-found marker), so unknown names are absent from the map
        // rather than mapped to -1.
        nameVsId.entrySet().removeIf(stringLongEntry -> stringLongEntry.getValue() < 0);

        return nameVsId;
    }


    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricNode getAvailableMetricsOfRootType(long appId, MetricTreeRootType rootType) {
        MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(appId, rootType);
        return metricTreeCache.get(key);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean hasMetricsConfiguredForRootType(long app, MetricTreeRootType rootType) {
        Preconditions.checkNotNull(rootType);
        // A cached tree answers directly from its children. Otherwise the database is asked, and
        // only whether any id comes back matters.
        MetricNode tree = metricTreeCache.getIfPresent(MetricQueryConfigMapKey.create(app, rootType));
        if (tree != null) {
            return !tree.getChildren().isEmpty();
        }
        List<Long> matchedMetrics = metricDao.getMetricIdsOfConfigMapEntities(rootType, Collections.emptySet(), false, app, true, 1);
        return (!matchedMetrics.isEmpty());
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<String, Long> getMetricIdsByExpression(long appId, List<String> metricPaths, int maxResults) {
        // An empty list returns an immutable empty map without touching the database.
        if (metricPaths.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, Long> nameVsId = new HashMap<>();
        for (String metricName : metricPaths) {
            // Escape literal % first so it is not read as a SQL LIKE wildcard, then turn * into %.
            // For example "BT|*|50%" becomes "BT|%|50\%". Reversing the order would also escape
            // the wildcards made from *.
            String queryName = metricName.replace("%", "\\%");
            queryName = queryName.replace("*", "%");
            // maxResults applies to each path separately, so the merged map can hold more than
            // maxResults entries. A name matched by several paths keeps the id from the last of
            // them.
            Map<String, Long> nameIdMap = metricDao.getAllMetricsIdsByNameExpression(appId, queryName, maxResults);
            for (Map.Entry<String, Long> entry : nameIdMap.entrySet()) {
                nameVsId.put(entry.getKey(), entry.getValue());
            }
        }
        // Same filtering as above: names that resolved to a negative id are left out.
        nameVsId.entrySet().removeIf(stringLongEntry -> stringLongEntry.getValue() < 0);
        return nameVsId;
    }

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
        // Resolves the prefix within the tree cached for this application, root type and set of
        // config entities.
        return parent.getMetricNodeOfPath(metricNamePrefix);
    }
}
