package com.appdynamics.metric.query;

import com.appdynamics.controller.api.sim.metrics.ISimMetricBrowserConfig;
import com.appdynamics.controller.api.sim.simapp.ISimApplicationManager;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricConfigMapEvent;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.exception.LockAcquisitionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IMetricQueryManager.class, IMetricQueryManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity> implements IMetricQueryManager, IMetricQueryManagerInternal {
  private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class.getName());

  // Static, so the churn baseline is shared by all pooled instances of this stateless bean.
  private static long currentMetricMaxId = 0L;

  @EJB
  private IMetricQueryManagerInternal myself;

  @Inject
  private MetricMetadataStatisticsService metricMetadataStatisticsService;
  @Inject
  private MetricDao metricDao;
  @Inject
  private ISimApplicationManager simApplicationManager;
  @Inject
  private Preloader preloader;
  @Inject
  private MetricNodeTraversal metricNodeTraversal;
  @Inject
  private ISimMetricBrowserConfig simMetricBrowserConfig;

  // A null value means no filter, and only the numeric limits apply.
  public static volatile MetricLimitFilter metricLimitFilter;

  /**
   * utility class to split registered metrics in even blocks for each of
   * the executor threads
   *
   */
  private static class MetricBucketSplitterCallable implements IPersistenceCallable<List<Long>, RuntimeException> {

    private final IPersistenceManager persistenceManager;
    private final int batchSize;
    MetricBucketSplitterCallable(IPersistenceManager persistenceManager, int batchSize) {
      this.persistenceManager = persistenceManager;
      this.batchSize = batchSize;
    }

    @Override
    public List<Long> call() {

      EntityManager em = persistenceManager.getEntityManager();
      String sql = "select me.id from " + MetricEntity.class.getSimpleName() + " me order by me.id";

      Query q = em.createQuery(sql);
      List<Long> result = q.getResultList();
      List<Long> splitIds = new ArrayList<>();
      // Takes every batchSize-th id of the sorted list as a range start. For example, ids 1..10
      // with batchSize 4 give [1, 5, 9]. An empty table gives an empty list. batchSize must be
      // positive, because 0 would never advance i.
      for (int i = 0; i < result.size(); i += batchSize) {
        splitIds.add(result.get(i));
      }
      return splitIds;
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
      EntityManager em = persistenceManager.getEntityManager();

      LOGGER.info("ID000045 Loading metrics in task {} from range {} inclusive to {} exclusive", taskIndex, fromId, toId);

      // "distinct" is needed because fetch-joining childMetrics returns one row per child. The id
      // range is half-open [a, b), so tasks built from consecutive split ids neither overlap nor
      // skip an id. Metrics of accounts marked for purge are left out.
      String sql = "select distinct me from " + MetricEntity.class.getSimpleName() + " me join me.application app join app.account acc " +
          "left join fetch me.childMetrics  left join fetch me.accountWideMetric awm " +
          "where acc.markedForPurge = false and me.id >= :a and me.id < :b";

      LOGGER.trace("SQL: {}", sql);

      Query q = em.createQuery(sql);
      q.setParameter("a", fromId);
      q.setParameter("b", toId);
      List<MetricEntity> result = new ArrayList<>(q.getResultList());
      for (MetricEntity metricEntity : result) {
        preloader.preloadlazyEntities(metricEntity);
      }

      LOGGER.info("Completed task {}, result size {}", taskIndex, result.size());
      return result;
    }
  }

  private boolean checkMetricRegistrationLimitExceeded(long accountId, long appId, long maxNumMetricRegistrationsAllowed,
                                                       String metricName, EntityType limitType, final boolean isCustomMetricLimit) {
    // Reads the volatile field once, so the null check and the call use the same filter even if it
    // is swapped concurrently.
    MetricLimitFilter filter = metricLimitFilter;

    if ( filter != null && filter.limitExceeded(accountId, appId, metricName) ) {
      return true;
    }

    // A non-positive maximum means no numeric limit. The filter above is still applied first.
    if (maxNumMetricRegistrationsAllowed <= 0 ) {
      return false;
    }

    String limiterName = limitType.name();
    long num;
    long limiterId;

    switch (limitType) {
      case CONTROLLER_INSTANCE:
        num = metricMetadataStatisticsService.getRegisteredMetricsNumberController();
        // The controller-wide limit has no entity id, so 1 is used only for the trace message.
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

    // The limit counts as reached when the count equals the maximum. With a max of 100 and 100
    // registered, the next registration is refused.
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

  private long updateMetricIfNecessary2(long metricId, String metricName, MetricTimeRollupType timeRollupType,
                                       MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeHandlingType,
                                       AgentType agentType, Set<MetricUpdateStrategy> metricUpdateStrategies, Long accountWideMetricId) {
    // only already registered metrics that have an account wide metric or are JMX metrics are checked
    if (metricId > 0 && (accountWideMetricId != null || metricName.startsWith("JMX|"))) {
      MetricEntity metric = metricDao.findById(metricId);

      boolean needAWMUpdate = false;
      // A link is only ever added when missing, never removed or replaced.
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

  private void setAccountWideMetricOnMetricEntityIfNeeded(MetricEntity metricE, Long accountWideMetricId, String metricName, String appName) throws ServerException {
    if ( accountWideMetricId != null ) {
      AccountWideMetricEntity awme = getAccountWideMetricByIdRaw(accountWideMetricId);
      // A missing entity fails the registration rather than leaving the metric unlinked.
      if ( awme == null ) {
        throw new IllegalObjectStateException("Cannot find AccountWideMetricEntity by id " + accountWideMetricId + " for metric " + metricName + " in app " + appName);
      }
      metricE.setAccountWideMetric(awme);
    }
  }

  private ServerException persistenceExceptionToServerException(final PersistenceException persistenceException) {
    if (persistenceException.getCause() instanceof ConstraintViolationException) {
      return new IllegalObjectStateException("Constraint Violation", persistenceException);
    }
    else if (persistenceException.getCause() instanceof LockAcquisitionException) {
      return new IllegalObjectStateException("Lock Acquisition Exception", persistenceException);
    }
    // Only constraint and lock causes are converted. Any other cause rethrows the original
    // unchecked exception instead of returning.
    throw persistenceException;
  }

  /**
   * If there is a pre-existing AccountWideMetricEntity with the same name hash we must try another hash.
   * Look into the DB with up to 100 hashes starting with the initial hash. This will then have a
   * sha1 hash of the name unique to that account
   */
  private void findFreeSha1HashForAccountWideMetric(long accountId, AccountWideMetricEntity awmE) {
    int retryCount = 0;
    // Probes at most 100 hashes. It stops early when the hash is unused, or when it already
    // belongs to the same name ignoring case.
    while (retryCount++ < 100) {
      List<AccountWideMetricEntity> metricList = getAccountWideMetricsBySHA1OfName(accountId, Collections.singleton(awmE.getSha1OfName()), false);
      if (metricList.isEmpty()) {
        break;
      }
      AccountWideMetricEntity foundEntity = metricList.get(0);
      if (foundEntity.getName().equalsIgnoreCase(awmE.getName())) {
        break;
      }
      // Warns once per call, not on every probe.
      if (retryCount == 1) {
        LOGGER.warn("Detected SHA1 collision for account wide metrics: {},{}", awmE.getName(), foundEntity.getName());
      }
      awmE.incrementNameSha1();
    }
  }

  private Map<String, Long> getAccountWideMetricIdsAsMapByLowerCasedName(long accountId, Collection<String> names) {
    List<AccountWideMetricEntity> entities = getAccountWideMetricsByName(accountId, names);
    Map<String, Long> idsByName = new HashMap<>();
    for (AccountWideMetricEntity entity : entities) {
      // Keys are lower-cased, so names differing only in case collapse to one key and the last one
      // read wins. A null name maps to a null key.
      String lowerCasedName = entity.getName() == null ? null : entity.getName().toLowerCase();
      idsByName.put(lowerCasedName, entity.getId());
    }
    return idsByName;
  }

  private Map<String, Long> getMetricIdsbyNameExpressionInternal(long appId, Set<String> metricExpressions) {
    Map<String, Long> results = new HashMap<>();
    StringBuilder builder = new StringBuilder();
    for (String metricName : metricExpressions) {
      builder.setLength(0);
      // Literal % is escaped before * is turned into the LIKE wildcard. In the other order the new
      // wildcards would be escaped too. For example, "CPU*%" becomes "CPU%\%" and then "Hardware
      // Resources|CPU%\%".
      String queryName = metricName.replace("%", "\\%");
      queryName = queryName.replace("*", "%");
      // if we didn't get the full metric path then add the Hardware Resources prefix to help in the search
      if (!queryName.startsWith("Hardware Resources|")) {
        builder.append("Hardware Resources|");
      }
      builder.append(queryName);

      // Each expression returns at most 1500 matches. Results of all expressions are merged by
      // name.
      Map<String, Long> nameIdMap = metricDao.getAllMetricsIdsByNameExpression(appId, builder.toString(),
              1500);
      for (Map.Entry<String, Long> entry : nameIdMap.entrySet()) {
        results.put(entry.getKey(), entry.getValue());
      }
    }
    return results;
  }

  @Override
  public void reportMetrics() {
    long maxMetricId = metricDao.getMaxMetricId();
    // Churn is how far the highest metric id grew since the previous call. The first call only
    // records a baseline, because the stored value is still 0.
    long churn = maxMetricId - currentMetricMaxId;
    if (currentMetricMaxId != 0L) {
      AgentReportingHelper.reportCountMetric("JVM|Caches|Metadata|Metrics|Churn", churn);
    }
    // The baseline is updated even on the first call, so the next call reports a real difference.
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

  private void updateMachineIdToMetricIdsMap(Map<Long, Set<MetricSimple>> machineIdToMetricIdsMap, long machineId, long metricId, String metricName) {
    // Creates the machine's set on first use, so callers never see a missing entry.
    Set<MetricSimple> metricIdsRequiringConfigMap = machineIdToMetricIdsMap.computeIfAbsent(machineId, k -> new HashSet<>());
    metricIdsRequiringConfigMap.add(new MetricSimple(metricId, metricName));
  }

  private void cacheMetricsForMachines(long appId, Map<Long, Set<MetricSimple>> machineIdToAlreadyRegisteredMetricIds,
                                       Map<Long, Set<MetricSimple>> machineIdToMetrics) {
    /* for the case of machines whose metrics were already registered but
    they're not cached, the op is an add */
    Set<Long> machineIds = Sets.union(machineIdToAlreadyRegisteredMetricIds.keySet(), machineIdToMetrics.keySet());
    eventProcessor.enqueueEvent(new MetricConfigMapEvent(ApplicationMetricTreeEventType.ADD, appId, machineIds));
  }

  @Override
  public MetricNodeTraversal getMetricNodeTraversal() {
    return metricNodeTraversal;
  }

}
