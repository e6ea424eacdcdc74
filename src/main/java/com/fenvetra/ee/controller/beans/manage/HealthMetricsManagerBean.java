/*
 * Serves a controller's health and memory statistics for applications, components and nodes by
 * handing each request to a stats calculator, either built by an injected factory or constructed
 * directly over the metric query manager, entity manager and diagnostic-data manager. Health-stat
 * calls check VIEW permission first, unless the method's name says it skips the check, and then
 * run one calculator over one entity or a batch of ids. Per application, the bean also keeps a
 * static cache of metric ids whose names start with the GC memory-pool prefix. The cache fills
 * when cacheGCMemoryPoolMetricsOfApplication runs, and entries are dropped when applications are
 * deleted. getGCMemoryPoolStats builds a metric tree only from the cached ids, so a node whose
 * application was never cached gets an empty result.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricTreeCache;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ARuntimeMemoryStats;
import com.fenvetra.ee.controller.api.dto.CLRMemoryStats;
import com.fenvetra.ee.controller.api.dto.CacheObjectStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HardwareStats;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.JVMMemoryStats;
import com.fenvetra.ee.controller.api.dto.MemoryObjectStats;
import com.fenvetra.ee.controller.api.dto.MemoryPoolStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.TrackedObjectStats;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jetty.util.ConcurrentHashSet;

@Stateless
@Local(value = {IHealthMetricsManager.class, IHealthMetricsManagerInternal.class})
@Interceptors(value = {GuiceInterceptor.class})
public class HealthMetricsManagerBean extends AControllerSessionBean implements IHealthMetricsManagerInternal {

    // Path prefix for GC memory-pool metrics; the query below matches metric names by it, and
    // getGCMemoryPoolStats finds the pool subtree under it.
    public static final String GC_MEMORY_POOLS_METRIC_PREFIX = "JVM|Garbage Collection|Memory Pools:";
    // Both prefixes join the business-transaction monitor name with a diagnostic-data segment;
    // their calculators are given them to select cache or tracked-object metrics.
    public static final String CACHE_PREFIX = BusinessTransactionMetrics.MONITOR_NAME + "|" + "Application Diagnostic Data"
            + "|" + "Cache" + ":";
    public static final String TRACKED_OBJECT_PREFIX = BusinessTransactionMetrics.MONITOR_NAME + "|" + "Application Diagnostic Data"
            + "|" + "Tracked Object" + ":";

    // JPQL returning MetricEntity ids of one application whose name begins with the GC memory-pool
    // prefix; the prefix is joined into the LIKE pattern, and only the trailing '%' acts as a
    // wildcard, because '|' and ':' carry no special meaning in LIKE.
    private static final String FIND_GC_MEMORY_POOL_METRICS_FOR_APP = "select e.id from MetricEntity e where " +
            "e.application.id = :applicationId and name like '" + GC_MEMORY_POOLS_METRIC_PREFIX + "%'";

    @EJB
    private IApplicationComponentManagerInternal appComponentMgr;

    @EJB
    private IMetricQueryManagerInternal metricMgr;

    @EJB
    private IConfigurationManagerInternal configMgr;

    @EJB
    private IApplicationDiagnosticDataManagerInternal aDDMgr;

    @Inject
    private HierarchialStatsCalculatorFactory calculatorFactory;

    @Inject
    private MetricQueryServiceAdapter mqsAdapter;

    // Application id mapped to the cached GC memory-pool metric ids; being static, one map is
    // shared by every pooled instance of this stateless bean, so concurrent maps and sets are
    // used.
    private static final ConcurrentHashMap<Long, ConcurrentHashSet<Long>> appVsGCMetrics = new ConcurrentHashMap<Long, ConcurrentHashSet<Long>>();

    public HealthMetricsManagerBean() { }

    // Sets only the application-component and metric query managers; every other field of an
    // instance built this way stays null unless assigned elsewhere.
    public HealthMetricsManagerBean(IApplicationComponentManagerInternal appComponentManager, IMetricQueryManagerInternal metricManager) {
        this.appComponentMgr = appComponentManager;
        this.metricMgr = metricManager;
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public HealthMetricStats getHealthMetricStats(EntityDefinition scope, TimeRangeSpecifier range, boolean includeOnlyNodePerformanceStateSummaries,
            boolean dashboardCall) throws ObjectNotFoundException, ServerException {
        // Permission is checked before any calculator is created; an entity type outside the three
        // accepted ones fails here with IllegalArgumentException.
        checkApplicationPermissionForValidEntityType(scope.getEntityType(), scope.getEntityId());
        // All three fetch flags are passed as true, so a single-entity call always requests
        // machine availability, app availability and health stats.
        HealthMetricsStatsCalculator healthMetricsStatsCalculator = calculatorFactory.createHealthMetricsStatsCalculator(
                includeOnlyNodePerformanceStateSummaries, true, true, true);
        return healthMetricsStatsCalculator.calculateStats(scope, range, configMgr);
    }

    @VisibleForTesting
    void checkApplicationPermissionForValidEntityType(EntityType entityType, long entityId) throws ServerException {
        if (!entityType.equals(EntityType.APPLICATION) && !entityType.equals(EntityType.APPLICATION_COMPONENT) &&
                !entityType.equals(EntityType.APPLICATION_COMPONENT_NODE)) {
            throw new IllegalArgumentException("Cannot check permission for application. Invalid entityType: " + entityType);
        }

        checkPermission(new EntityDefinition(entityType, entityId), PermissionAction.VIEW, true);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public HashMap<Long, HealthMetricStats> getHealthMetricStatsInBatch(EntityType entityType, long[] entityIds, TimeRangeSpecifier range,
            boolean includeOnlyNodePerformanceStateSummaries, boolean dashboardCall) throws ObjectNotFoundException, ServerException {

        // Delegates to the full overload with all three fetch flags set to true, which checks
        // permissions for every id.
        return getHealthMetricStatsInBatch(entityType, entityIds, range, includeOnlyNodePerformanceStateSummaries, dashboardCall, true, true, true);

    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public HashMap<Long, HealthMetricStats> getHealthMetricStatsInBatchNoPermCheck(EntityType entityType, long[] entityIds, TimeRangeSpecifier range,
                                               boolean includeOnlyNodePerformanceStateSummaries, boolean dashboardCall) throws ServerException {
        // Goes straight to the calculator without any permission check, so callers must already
        // have authorised these entities.
        return this.getHealthMetricStatsHashMapNoPermCheck(entityType, entityIds, range, includeOnlyNodePerformanceStateSummaries, dashboardCall, true, true, true);
    }

    @Override
    public HashMap<Long, HealthMetricStats> getHealthMetricStatsInBatch(EntityType entityType, long[] entityIds, TimeRangeSpecifier range,
            boolean includeOnlyNodePerformanceStateSummaries, boolean dashboardCall, boolean  fetchMachineAvailabilityMetric, boolean fetchAppAvailabilityMetric, boolean fetchHealthStats) throws ServerException {
        // An empty or null id array returns an empty map before any permission check or calculator
        // is created.
        if (ArrayUtils.isEmpty(entityIds)) {
            return new HashMap<Long, HealthMetricStats>(0);
        }
        // Every id is checked before any stats are computed, so one denied id aborts the whole
        // batch.
        checkPermissionsForEntities(entityType, entityIds);
        return getHealthMetricStatsHashMapNoPermCheck(entityType, entityIds, range, includeOnlyNodePerformanceStateSummaries, dashboardCall, fetchMachineAvailabilityMetric, fetchAppAvailabilityMetric, fetchHealthStats);
    }
    private HashMap<Long, HealthMetricStats> getHealthMetricStatsHashMapNoPermCheck(EntityType entityType, long[] entityIds, TimeRangeSpecifier range,
                                                                              boolean includeOnlyNodePerformanceStateSummaries, boolean dashboardCall, boolean fetchMachineAvailabilityMetric, boolean fetchAppAvailabilityMetric, boolean fetchHealthStats) throws ServerException {
        // Repeats the empty-input guard because the no-permission-check entry point arrives here
        // directly.
        if (ArrayUtils.isEmpty(entityIds)) {
            return new HashMap<Long, HealthMetricStats>(0);
        }
        HealthMetricsStatsCalculator healthMetricsStatsCalculator = calculatorFactory.createHealthMetricsStatsCalculator(
                includeOnlyNodePerformanceStateSummaries, fetchMachineAvailabilityMetric, fetchAppAvailabilityMetric, fetchHealthStats);
        Map<Long, HealthMetricStats> result = healthMetricsStatsCalculator.calculateStatsInBatch(entityType, entityIds, range, configMgr);
        // The cast requires the calculator to return a HashMap instance; any other Map
        // implementation would raise ClassCastException.
        return (HashMap<Long, HealthMetricStats>) result;
    }

    private void checkPermissionsForEntities(EntityType entityType, long[] entityIds) throws ServerException {
        // Application ids are checked directly; other types go through the type validation, so a
        // batch of an unsupported type throws on its first id.
        if (entityType.equals(EntityType.APPLICATION)) {
            for (long entityId : entityIds) {
                checkPermission(new EntityDefinition(EntityType.APPLICATION, entityId), PermissionAction.VIEW, true);
            }
        }
        else {
            // Exceptions propagate out of the loop, so ids after the first failing one are never
            // checked.
            for (long entityId : entityIds) {
                checkApplicationPermissionForValidEntityType(entityType, entityId);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void cacheGCMemoryPoolMetricImmediate(long applicationId, long metricId) {
        // Requires a set already registered for the application by
        // cacheGCMemoryPoolMetricsOfApplication; the id is added at once, without waiting for a
        // transaction to commit.
        appVsGCMetrics.get(applicationId).add(metricId);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void cacheGCMemoryPoolMetricsOfApplication(long applicationId) {
        Query query = getEntityManager().createQuery(FIND_GC_MEMORY_POOL_METRICS_FOR_APP);
        query.setParameter("applicationId", applicationId);
        // Ids are read within the current transaction, but they reach the shared cache only after
        // commit.
        final List<Long> memoryPoolMetricIds = query.getResultList();
        final ConcurrentHashSet<Long> newGCMetrics = new ConcurrentHashSet<Long>();
        // putIfAbsent keeps a single set per application when callers race: the loser gets the
        // winner's set back, and only when the result is null is the new set the one stored.
        Set<Long> metrics = appVsGCMetrics.putIfAbsent(applicationId, newGCMetrics);
        // The set is registered right away, so checkIfApplicationIsPresent is true even before
        // commit; if the transaction rolls back, the entry stays with no ids added.
        if(metrics == null){
            metrics = newGCMetrics;
        }
        // A final copy is needed because the anonymous listener can capture only final or
        // effectively final locals.
        final Set<Long> metrics1 = metrics;
        // the ids are added only once the surrounding transaction has committed
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Adds to whatever set is held; already cached ids are kept, and duplicates
                // collapse because this is a set.
                metrics1.addAll(memoryPoolMetricIds);
            }
        });
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void handleApplicationsBeingDeleted(final Set<Long> appIds) {
        // Removal waits for a successful commit, so a rolled-back deletion leaves the
        // applications' cached metric ids in place.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                for(Long appId : appIds){
                    appVsGCMetrics.remove(appId);
                }
            }
        });
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    @VisibleForTesting
    public boolean checkIfApplicationIsPresent(long applicationId) {
        // True once cacheGCMemoryPoolMetricsOfApplication has stored a set for the application,
        // even if that set is still empty.
        return appVsGCMetrics.containsKey(applicationId);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public MemoryPoolStats[] getGCMemoryPoolStats(long applicationComponentNodeId, TimeRangeSpecifier rangeSpecifier, int maxDataPointsPerMetric) throws ServerException {
        ApplicationComponentNodeEntity node = appComponentMgr.getApplicationComponentNodeEntity(applicationComponentNodeId, true, true);

        // The application is reached through the node's component; the GC cache is keyed by
        // application, not by node.
        Long applicationId = node.getComponent().getApplication().getId();
        // A missing cache entry yields an empty array instead of querying metrics.
        if(!checkIfApplicationIsPresent(applicationId)){
            return new MemoryPoolStats[0];
        }
        Set<Long> metricIds = appVsGCMetrics.get(applicationId);
        // Unboxes the cached ids into a primitive array; for example a set holding 11 and 42
        // becomes long[]{11, 42}, in the set's iteration order.
        long[] metricIdArray = ArrayUtils.toPrimitive(metricIds.toArray(new Long[metricIds.size()]));
        // The ids form one row of a two-dimensional array, here new long[][]{{11, 42}}, as the
        // metric query manager's lookup takes.
        Map<Long, MetricProto.Metric> metrics = metricMgr.getMetricEntities(new long[][]{metricIdArray});
        // The tree holds only the cached GC pool metrics, so the node at the GC prefix path is
        // their common parent.
        MetricNode tree = MetricTreeCache.buildMetricTree(applicationId, metrics.values());
        // A new calculator is built per call; it receives that subtree and the cap on data points
        // per metric.
        return new MemoryPoolStatsCalculator(metricMgr, getEntityManager(), aDDMgr, mqsAdapter).calculateStats(node,  rangeSpecifier,
          tree.getMetricNodeOfPath(HealthMetricsManagerBean.GC_MEMORY_POOLS_METRIC_PREFIX), maxDataPointsPerMetric);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public MemoryObjectStats[] getCustomMemoryObjectStats(long applicationComponentNodeId, TimeRangeSpecifier rangeSpecifier) throws ServerException{
        ApplicationComponentNodeEntity node = appComponentMgr.getApplicationComponentNodeEntity(applicationComponentNodeId, true, true);
        // A new calculator is built per call; the prefix passed to calculateStats chooses custom
        // memory objects here and auto-discovered collections in the next method.
        final MemoryObjectStatsCalculator statsCalculator = new MemoryObjectStatsCalculator(configMgr, metricMgr, getEntityManager(), aDDMgr, mqsAdapter);
        return statsCalculator.calculateStats(MemoryObjectStatsCalculator.MEMORY_PREFIX, node, rangeSpecifier);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public MemoryObjectStats[] getAutoDiscoveredMemoryObjectStats(long applicationComponentNodeId, TimeRangeSpecifier rangeSpecifier) throws ServerException {
        ApplicationComponentNodeEntity node = appComponentMgr.getApplicationComponentNodeEntity(applicationComponentNodeId, true, true);
        MemoryObjectStatsCalculator statsCalculator = new MemoryObjectStatsCalculator(configMgr, metricMgr, getEntityManager(), aDDMgr, mqsAdapter);
        return statsCalculator.calculateStats(MemoryObjectStatsCalculator.COLLECTIONS_PREFIX, node, rangeSpecifier);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public CacheObjectStats[] getCacheObjectStats(long applicationComponentNodeId,  TimeRangeSpecifier rangeSpecifier) throws ServerException {
        ApplicationComponentNodeEntity node = appComponentMgr.getApplicationComponentNodeEntity(applicationComponentNodeId, true, true);
        // Uses CACHE_PREFIX to select cache metrics under the diagnostic-data path for the node.
        return new CacheObjectStatsCalculator(metricMgr, getEntityManager(), aDDMgr, mqsAdapter).calculateStats(CACHE_PREFIX, node,  rangeSpecifier);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public TrackedObjectStats[] getTrackedObjectStats(long applicationComponentNodeId,  TimeRangeSpecifier rangeSpecifier) throws ServerException {
        ApplicationComponentNodeEntity node = appComponentMgr.getApplicationComponentNodeEntity(applicationComponentNodeId, true, true);
        // Same pattern as the cache stats, with TRACKED_OBJECT_PREFIX selecting tracked-object
        // metrics.
        return new TrackedObjectStatsCalculator(metricMgr, getEntityManager(), aDDMgr, mqsAdapter).calculateStats(TRACKED_OBJECT_PREFIX, node,  rangeSpecifier);
    }

    /***** Runtime memory stats ****/
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ARuntimeMemoryStats[] getRuntimeMemoryStats(EntityDefinition scope, TimeRangeSpecifier range) throws ServerException {
        // Passing null for the metric names asks the factory for its default metric set, the same
        // as the empty-set case in the batch methods.
        CLRMemoryStatsCalculator clrMemoryStatsCalculator =  calculatorFactory.createCLRMemoryStatsCalculator(null);
        JVMMemoryStatsCalculator jvmMemoryStatsCalculator =  calculatorFactory.createJVMMemoryStatsCalculator(null);

        // The array always has two slots, JVM stats first and CLR stats second, each cast to the
        // shared ARuntimeMemoryStats base type.
        ARuntimeMemoryStats[] stats = new ARuntimeMemoryStats[]{
                (ARuntimeMemoryStats) jvmMemoryStatsCalculator.calculateStats(scope, range, configMgr),
                (ARuntimeMemoryStats) clrMemoryStatsCalculator.calculateStats(scope, range, configMgr)
        };
        return stats;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HashMap<Long, JVMMemoryStats> getJVMMemoryStatsInBatch(EntityType entityType, long[]entityIds, TimeRangeSpecifier range, HashSet<String> metricNamesToFetch) throws ServerException {
        JVMMemoryStatsCalculator jvmMemoryStatsCalculator;

        // Null and empty name sets both take the else branch and pass null, so an empty set is
        // never passed to the factory.
        if(metricNamesToFetch != null && !metricNamesToFetch.isEmpty()){
            jvmMemoryStatsCalculator = calculatorFactory.createJVMMemoryStatsCalculator(metricNamesToFetch);
            Map<Long, JVMMemoryStats> result = jvmMemoryStatsCalculator.calculateStatsInBatch(entityType, entityIds, range, configMgr);
            // Both branches rely on the calculator's map being a HashMap for this cast.
            return (HashMap<Long, JVMMemoryStats>)result;
        }
        else{
            jvmMemoryStatsCalculator = calculatorFactory.createJVMMemoryStatsCalculator(null);
            Map<Long, JVMMemoryStats> result = jvmMemoryStatsCalculator.calculateStatsInBatch(entityType, entityIds, range, configMgr);
            return (HashMap<Long, JVMMemoryStats>)result;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HashMap<Long, CLRMemoryStats> getCLRMemoryStatsInBatch(EntityType entityType, long[]entityIds, TimeRangeSpecifier range, HashSet<String> metricNamesToFetch) throws ServerException {
        CLRMemoryStatsCalculator clrMemoryStatsCalculator;
        // A null id array returns an empty map before any calculator is created; an empty array
        // still goes to the calculator.
        if(entityIds == null){
            return new HashMap<Long, CLRMemoryStats>(0);
        }
        // As with JVM stats, a non-empty name set narrows the metrics fetched, and null or empty
        // falls back to passing null.
        if(metricNamesToFetch != null && !metricNamesToFetch.isEmpty()){
            clrMemoryStatsCalculator = calculatorFactory.createCLRMemoryStatsCalculator(metricNamesToFetch);
            Map<Long, CLRMemoryStats> result = clrMemoryStatsCalculator.calculateStatsInBatch(entityType, entityIds, range, configMgr);
            return (HashMap<Long, CLRMemoryStats>)result;
        }
        else{
            clrMemoryStatsCalculator = calculatorFactory.createCLRMemoryStatsCalculator(null);
            Map<Long, CLRMemoryStats> result = clrMemoryStatsCalculator.calculateStatsInBatch(entityType, entityIds, range, configMgr);
            return (HashMap<Long, CLRMemoryStats>)result;
        }
    }

    /***** HW stats ******/
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HardwareStats getHardwareStats(EntityDefinition scope, TimeRangeSpecifier range) throws ServerException {
        // Uses the factory's default metric set, the null argument, for a single scope.
        HardwareStatsCalculator hardwareStatsCalculator = calculatorFactory.createHardwareStatsCalculator(null);
        return hardwareStatsCalculator.calculateStats(scope, range, configMgr);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HashMap<Long, HardwareStats> getHardwareStatsInBatch(EntityType entityType, long[]entityIds, TimeRangeSpecifier range, HashSet<String> metricNamesToFetch) throws ServerException {
        HardwareStatsCalculator hardwareStatsCalculator;
        // A non-empty name set narrows the hardware metrics fetched; null or empty passes null, as
        // in the JVM and CLR batch methods.
        if(metricNamesToFetch != null && !metricNamesToFetch.isEmpty()){
            hardwareStatsCalculator = calculatorFactory.createHardwareStatsCalculator(metricNamesToFetch);
            Map<Long, HardwareStats> result = hardwareStatsCalculator.calculateStatsInBatch(entityType, entityIds, range, configMgr);
            return (HashMap<Long, HardwareStats>)result;
        }
        else{
            hardwareStatsCalculator = calculatorFactory.createHardwareStatsCalculator(null);
            Map<Long, HardwareStats> result = hardwareStatsCalculator.calculateStatsInBatch(entityType, entityIds, range, configMgr);
            return (HashMap<Long, HardwareStats>)result;
        }
    }

}
