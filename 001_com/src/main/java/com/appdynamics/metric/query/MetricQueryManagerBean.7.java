package com.appdynamics.metric.query;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountWideMetric;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

@Stateless
@Local(
    {
        IMetricQueryManager.class,
        IMetricQueryManagerInternal.class
    }
)
@Interceptors(
    {
        GuiceInterceptor.class
    })
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity> implements
    IMetricQueryManager,
    IMetricQueryManagerInternal
{
    // Public and volatile so it can be changed at runtime; each delete loop reads it on every id,
    // so a change applies to the next batch check.
    public static volatile int STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT = 1000;

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class.getName());

    // The count argument is computed once at class load from the purge limit (1000 gives 10000);
    // later changes to that field do not affect this logger.
    private static final Logger METRIC_REGISTRATION_LOGGER = RepetitiveMessageLogManager.getLogger("com.appdynamics.METRICS.WRITE", 10, 10 * STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT, new Marker [] {Markers.WRITE_METRICS});

    @EJB
    private IMetricQueryManagerInternal myself;

    @EJB
    private IApplicationManagerInternal appMgr;

    @EJB
    private IInfoPointGathererConfigManagerInternal infoPointMgr;

    @Inject
    private MetricDao metricDao;

    @Inject
    private RequestContextSessionService requestContextSessionService;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Per-thread flag defaulting to false. Pooled threads keep the value, so code that disables
    // the flush must reenable it on the same thread.
    private static final ThreadLocal<Boolean> DISABLE_NEW_METRIC_FLUSH_THREADLOCAL = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private Long validateMetricForInfoPoint(long appId, String name)
        throws ServerException
    {
        Long ipId = null;
        // Names without the info point prefix skip all checks and yield null.
        if (name.startsWith(BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX)) {
            int lastIndex = name.lastIndexOf("|");
            // Assumes the numeric id runs from index 11 to the last "|". A name without a later
            // "|" throws StringIndexOutOfBoundsException, and a non-numeric id throws
            // NumberFormatException.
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
            // Flushing forces the insert now, so a constraint violation or lock failure is raised
            // inside this call and the generated id is available for the return.
            entityManager.flush();
            return entity.getId();
        } catch (PersistenceException persistenceException) {
            // Callers match on the converted exception's message ("Constraint Violation", "Lock
            // Acquisition Exception"), so those texts are part of the contract.
            throw persistenceExceptionToServerException(persistenceException);
        }
    }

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
        // Each slot ends up holding an existing or new id, 0 when the metric was not registered
        // this time but the failure is not hard, or -2 for an invalid name or a hard failure.
        for (int pos = 0; pos < metricNames.length; pos ++) {
            String metricName = metricNames[pos];
            String lowerCasedMetricName = (metricName == null) ? null : metricName.toLowerCase();
            // The lookup runs before validation, so an already registered name returns its id even
            // if it would now fail validation.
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
                    // Goes through the bean proxy rather than this, so the REQUIRED attribute
                    // starts a new transaction for each name (this method is NOT_SUPPORTED); one
                    // failed insert then rolls back only its own metric.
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

    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRED)
    @PermitAll
    public AccountWideMetricEntity getAccountWideMetricByIdRaw(long id)
    {
        return getEntityManager().find(AccountWideMetricEntity.class, Long.valueOf(id));
    }

    // MANDATORY: the caller must already be in a transaction, otherwise the container rejects the
    // call.
    @Override
    @TransactionAttribute(value=TransactionAttributeType.MANDATORY)
    @PermitAll
    public void deleteAccountWideMetricsById(Collection<Long> accountWideMetricIds)
            throws ServerException
    {
        deleteEntitiesHelper.deleteEntities(AccountWideMetricEntity.class, accountWideMetricIds, getEntityManager());
    }

    // REQUIRES_NEW commits the association on its own, independent of any caller transaction.
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    @PermitAll
    public void associateMetricWithAccountWideMetric(long metricId, long accountWideMetricId)
        throws ServerException
    {
        AccountWideMetricEntity awm = getAccountWideMetricByIdRaw(accountWideMetricId);
        // The account wide metric is checked before the metric, so when both are missing the error
        // names the account wide metric.
        if (awm == null) throw new ObjectNotFoundException("No such AWM as " + accountWideMetricId);

        MetricEntity metric = metricDao.findById(Long.valueOf(metricId));
        if (metric == null) throw new ObjectNotFoundException("No such metric as " + metricId);

        metric.setAccountWideMetric(awm);

        // write the association right away.
        getEntityManager().flush();
    }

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
        // metricName must not be null. The checks are ordered, so an earlier matching prefix
        // returns true before any controller flag is read.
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

        // Geo names reach isCacheableEumGeoMetricName only when they also start with the
        // application EUM prefix.
        if (metricName.startsWith((BusinessTransactionMetrics.APPLICATION_EUM_METRICS_PREFIX))) {
            if (metricName.startsWith(BusinessTransactionMetrics.EUM_MONITOR_NAME + "|" + "Geo")) {
                return isCacheableEumGeoMetricName(metricName, controllerFlags);
            } else {
                return true;
            }
        }

        if (metricName.startsWith("MOBILE|")) {
            return true;
        }

        // NetViz names are only considered when the flag is on; otherwise they fall through to
        // false.
        if (controllerFlags.isNetVizMetricCacheEnabled() && metricName.startsWith("ADVANCED_NETWORK")) {
            return isCacheableNetVizMetricName(metricName);
        }

        return false; // all other metrics are not cached
    }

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
            // Ordering by id is required: every batchSize-th id in the sorted list becomes a
            // bucket start. All ids are read into memory here.
            String sql = "select me.id from MetricEntity me order by me.id";
            Query query = em.createQuery(sql);
            // return the first id of each bucket

            @SuppressWarnings("unchecked")
            List<Long> result = query.getResultList();
            List<Long> r = new ArrayList<>();
            // batchSize must be positive; with 0 the index never advances. An empty table yields
            // no buckets and getAllMetrics returns an empty collection.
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
            // A bucket ends at the next bucket's first id and the last one at Long.MAX_VALUE. With
            // ids 1..2500 and batchSize 1000 the starts are 1, 1001 and 2001, so the loader must
            // exclude bucketEnd or boundary ids would load twice.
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
            // invokeAll blocks until every bucket has finished or failed.
            List<Future<List<MetricEntity>>> futures = executorService.invokeAll(tasks);
            Collection<MetricEntity> result = new ArrayList<>();
            // Futures come back in task order, so the result keeps bucket order and therefore
            // ascending id order.
            for (Future<List<MetricEntity>> future : futures ) {
                result.addAll(future.get());
            }
            LOGGER.info("ID000045 Completed loading all metrics using batchSize: {}, threads: {}, result size {}, in {} millis", batchSize, threads, result.size(), System.currentTimeMillis() - startTS);
            return result;

        } catch (InterruptedException e) {
            // Restores the interrupt flag that InterruptedException cleared, so callers can still
            // see it.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            // One failed bucket fails the whole load; rows already loaded by other buckets are
            // discarded.
            throw new RuntimeException(e);
        } finally {
            // Shutdown in finally so the pool threads end on every path, including failures.
            executorService.shutdown();
        }

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getAllMetricsForApplication(long appId) {
        return metricDao.getMatchingMetricIds(appId, null, null, false);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public int deleteMetricsForApplication(long appId, String namePrefix) throws ServerException
    {
        // System role callers skip the permission check. Other callers need DELETE_METRICS on the
        // application.
        if (!UserLoginContext.isSystemRole() && !checkPermission(new EntityDefinition(EntityType.APPLICATION, appId), PermissionAction.DELETE_METRICS, false)) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        return deleteMetricsForApplicationInternal(appId, namePrefix);
    }

    protected int deleteMetricsForApplicationInternal(final long appId, String namePrefix)
    {
        Callable<Integer> deleteMetricsCallable = () -> _deleteMetricsForApplication(appId, namePrefix);
        Integer retVal;
        try {
            // After the permission check, the deletion runs as super user so it is not further
            // limited by the caller's rights.
            retVal = requestContextSessionService.runAsSuper(deleteMetricsCallable);  // run as super user
        } catch (Exception ex) {
            // Any failure, ServerException included, reaches the caller unchecked, wrapped in
            // RuntimeException.
            throw new RuntimeException(ex);
        }
        return retVal;
    }

    private int _deleteMetricsForApplication(long appId, String namePrefix) throws ServerException
    {
        appMgr.getApplicationEntity(appId, true);
        // Escaping makes the prefix match literally in the SQL LIKE instead of acting as a
        // pattern.
        namePrefix = namePrefix == null ? null : PerfDataUtils.escapeStringForSqlLike(namePrefix);
        List<Long> ids = metricDao.getMatchingMetricIds(appId, namePrefix, null, false);


        Set<Long> batch = new HashSet<Long>();
        for (Long id : ids) {
            batch.add(id);
            // Deletes in batches of STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT ids: 2500 ids at 1000
            // give batches of 1000, 1000 and 500.
            if (batch.size() >= STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT)
            {
                // delete each full batch through the bean proxy
                myself.deleteMetricsWithReferencesInternal(batch);
                // The set is reused after the call, so the callee must not keep a reference to it.
                batch.clear();
            }
        }
        // This final call also runs with an empty set when there are no ids or the count is an
        // exact multiple of the limit.
        myself.deleteMetricsWithReferencesInternal(batch);
        return ids.size();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void deleteMetric(long id) throws ServerException
    {
        // A direct call, not through the proxy, so it runs in this method's REQUIRED transaction.
        deleteMetricsWithReferencesInternal(Collections.singleton(id));
    }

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
        // Any health metric definition that references the metric blocks the delete.
        if (!query.getResultList().isEmpty())
        {
            throw new IllegalOperationException("cannot delete metric  id :"+ id + " since there are health metrics referencing this metric");
        }
    }

}
