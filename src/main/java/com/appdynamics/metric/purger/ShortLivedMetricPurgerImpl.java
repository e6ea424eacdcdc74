/*
 * Gathers short-lived metric ids reported per application and deletes them during periodic purge
 * runs, and stores per-account purge patterns in the metric_purger_pattern table behind a cache.
 * processEvent adds ids to a pending map, and at the end of each purgeStaleMetrics run that map
 * moves into the first of retryCount retry buckets. Each run first purges by pattern for every
 * application through MetricPurgerManager. It then runs the step chain over every bucket, moving
 * ids that were not deleted one bucket further so they are retried on the next run, until the last
 * bucket drops them.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.db.JPADao;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metric.purger.step.PurgerStep;
import com.appdynamics.sim.controller.biz.config.ISimAccountPropertiesManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.events.ShortLivedMetricEvent;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Default implementation of {@link com.appdynamics.metric.purger.ShortLivedMetricPurger}.
 * It supports account specific short live metrics purge patterns; the patterns of the system account
 * are applied to every application.
 */
public class ShortLivedMetricPurgerImpl implements ShortLivedMetricPurger {

    private static final Logger logger = LoggerFactory.getLogger(ShortLivedMetricPurger.class);
    private static final Logger repetitiveLogger = RepetitiveMessageLogManager.getLogger(ShortLivedMetricPurger.class.getName(), 10, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.METRIC_PURGER});

    public static final String METRIC_PURGER_PATTERN = "metric_purger_pattern";
    private static final String INSERT_METRIC_PURGER_PATTERN = "insert into metric_purger_pattern (account_id, metric_pattern) values (:accountId, :metricPattern);";
    private static final String REMOVE_METRIC_PURGER_PATTERN = "delete from metric_purger_pattern where account_id = :accountId";
    private static final String SELECT_METRIC_PURGER_PATTERN = "select metric_pattern from metric_purger_pattern where account_id = :accountId";

    /**
     * This is the number of retry buckets, and so the most delete attempts an id gets. It is read
     * from a system property when the instance is built and is 15 when the property is unset.
     */
    private final int retryCount = Integer.getInteger("com.appdynamics.short.live.metric.retry.count", 15);
    private final LoadingCache<Long, List<String>> metricCache;
    /**
     * Holds the ids reported by events since the last purge run, keyed by application id; a run
     * moves them into bucket 0 and clears this map.
     */
    private final Map<Long, Set<Long>> appId2MetricIds = new ConcurrentHashMap<Long, Set<Long>>();
    /**
     * Retry buckets: bucket i holds ids that have already been through i delete attempts. The list
     * is filled once in the constructor and never resized; only its maps change.
     */
    private final List<Map<Long, Set<Long>>> metricsTobePurged = new ArrayList<Map<Long, Set<Long>>>(retryCount);

    private final IConfigurationManagerInternal configManager;
    private final IAccountManagerInternal accountManager;
    private final IApplicationManagerInternal applicationManager;
    private final Provider<EntityManager> emProvider;
    private final IMetadataCache entityCache;
    private final MetricPurgerManager metricPurgerManager;
    private final ISimAccountPropertiesManager simAccountPropertiesManager;

    @Inject
    public ShortLivedMetricPurgerImpl(IConfigurationManagerInternal configManager,
                                      IAccountManagerInternal accountManager,
                                      IApplicationManagerInternal applicationManager,
                                      Provider<EntityManager> emProvider,
                                      IMetadataCache entityCache,
                                      MetricPurgerManager metricPurgerManager,
                                      ISimAccountPropertiesManager simAccountPropertiesManager) {
        this.configManager = configManager;
        this.accountManager = accountManager;
        this.applicationManager = applicationManager;
        this.emProvider = emProvider;
        this.entityCache = entityCache;
        this.metricPurgerManager = metricPurgerManager;
        this.simAccountPropertiesManager = simAccountPropertiesManager;

        // Each bucket is a ConcurrentHashMap, so entries can be removed while purgeStaleMetrics
        // iterates over it.
        for (int i = 0; i < retryCount; i++) {
            metricsTobePurged.add(i, new ConcurrentHashMap<Long, Set<Long>>());
        }
        // caches the purge patterns per account id
        metricCache = CacheBuilder.newBuilder()
                .expireAfterAccess(2 * configManager.getShortLivedMetricPurgerTimeIntervalInMin(), TimeUnit.MINUTES)
                .build(new CacheLoader<Long, List<String>>() {
                    // Loads one account's patterns with a native select and casts each row to
                    // String. Entries expire after twice the purger interval without access, an
                    // interval read once at construction: a 30 minute interval keeps unused
                    // entries for 60 minutes.
                    @Override
                    public List<String> load(Long accountId) {
                        Query query = emProvider.get().createNativeQuery(SELECT_METRIC_PURGER_PATTERN);
                        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
                        // Declaring the table as the query space lets Hibernate limit flushing and
                        // cache invalidation for this native query to metric_purger_pattern,
                        // rather than treating it as touching every table.
                        sqlQuery.addSynchronizedQuerySpace(METRIC_PURGER_PATTERN);
                        query.setParameter("accountId", accountId);
                        List<String> patterns = new ArrayList<String>();
                        for (Object obj : query.getResultList()) {
                            String pattern = (String) obj;
                            patterns.add(pattern);
                        }
                        return patterns;
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getMetricPatterns() {
        // Looks up the system account by name; an id of zero or less is taken as no such account
        // and yields an empty list.
        long accountId = accountManager.getAccountIdByName("system");
        if (accountId > 0) {
            return getMetricPatterns(accountId);
        }
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<String> getMetricPatterns(long accountId) {
        try {
            // Any load failure, such as a database error, is swallowed and returns an empty list.
            // Guava does not cache failed loads, so the next call goes to the database again.
            return metricCache.get(accountId);
        } catch (Exception ex) {
            return Collections.emptyList();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateMetricPatterns(List<String> patterns) {
        try {
            // A ServerException from the account lookup is logged as a permission warning, and the
            // stored patterns are left unchanged.
            long accountId = accountManager.getAccountByName("system").getId();
            if (accountId > 0) {
                updateMetricPatterns(accountId, patterns);
            }
        } catch (ServerException ex) {
            logger.warn("Current user is not permitted to carry out this operation.", ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateMetricPatterns(long accountId, List<String> patterns) {
        // Replaces the account's patterns: all rows for the account are deleted first, then one
        // row is inserted per distinct pattern, all within the same required transaction. An empty
        // list therefore removes every pattern of the account.
        Query query = emProvider.get().createNativeQuery(REMOVE_METRIC_PURGER_PATTERN);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addSynchronizedQuerySpace(METRIC_PURGER_PATTERN);
        query.setParameter("accountId", accountId);
        query.executeUpdate();
        // Sets.newHashSet drops duplicates, so ["a", "a", "b"] inserts two rows; insertion order
        // follows the hash set, not the list.
        for (String pattern : Sets.newHashSet(patterns)) {
            query = emProvider.get().createNativeQuery(INSERT_METRIC_PURGER_PATTERN);
            sqlQuery = query.unwrap(SQLQuery.class);
            sqlQuery.addSynchronizedQuerySpace(METRIC_PURGER_PATTERN);
            query.setParameter("accountId", accountId);
            query.setParameter("metricPattern", pattern);
            query.executeUpdate();
        }
        // Dropping the cached entry makes the next getMetricPatterns call reload from the table
        // instead of returning the old list.
        metricCache.invalidate(accountId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processEvent(ShortLivedMetricEvent event) {
        // Events are ignored while the short-lived purger is disabled, and events with no ids add
        // nothing.
        if (!configManager.isShortLivedMetricPurgerEnabled()) {
            return;
        }

        Set<Long> metrics = event.getMetricIds();
        if (metrics.isEmpty()) {
            return;
        }

        // compute runs atomically for the application id, so concurrent events for one application
        // merge without losing ids. Events with {1, 2} then {2, 3} leave {1, 2, 3}. The event's
        // set is copied, not kept.
        appId2MetricIds.compute(event.getApplicationId(),
                (key, value) -> {
                    if (value != null) {
                        value.addAll(metrics);
                        return value;
                    }
                    return new HashSet<>(metrics);
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int purgeStaleMetrics(MetricPurgerStrategyBuilder purgerStrategyBuilder) throws ServerException {
        int totalPurgedMetrics = 0;

        // patterns given by the caller, before any application specific patterns are added
        String[] basePatterns = purgerStrategyBuilder.getMetricNamePatterns();
        // The base patterns are read once, before this loop, because setMetricNamePatterns below
        // overwrites the builder's patterns on each pass. Reading them inside the loop would carry
        // one application's patterns into the next.
        Collection<Long> allApplicationIds = applicationManager.getAllApplicationIds();
        for (long appId : allApplicationIds) {
            int hoursStale = getStaleMetricDurationInHours(appId);
            if (hoursStale <= 0) {
                // purging is disabled for this application
                continue;
            }

            // An application's patterns are the caller's base patterns, then the system account's,
            // then those of the application's own account when the application is in the metadata
            // cache.
            List<String> metricExpressions = new ArrayList<>();
            metricExpressions.addAll(Arrays.asList(basePatterns));
            metricExpressions.addAll(getMetricPatterns());
            ApplicationProto.Application application = entityCache.getApplicationById(appId);
            if (application != null) {
                metricExpressions.addAll(getMetricPatterns(application.getAccount()));
            }

            // The same builder is reused for every application, so both patterns and metric ids
            // are set again on each pass.
            purgerStrategyBuilder.setMetricNamePatterns(metricExpressions.toArray(new String[0]))
                    .setMetricIds(Collections.emptyList());
            try {
                totalPurgedMetrics += metricPurgerManager.purgeStaleMetrics(appId, hoursStale, Collections.singletonList(purgerStrategyBuilder));
            } catch (IllegalOperationException e) {
                // the application cannot be purged now; it is skipped without logging
            }
        }

        // Buckets are walked from last to first, so ids moved up one bucket land in a bucket
        // already handled in this run and wait for the next run. With retryCount 15, index 14 is
        // handled first and its leftovers are dropped; index 0 is handled last and its leftovers
        // move to index 1.
        for (int retryBucketIndex = retryCount; retryBucketIndex > 0; retryBucketIndex--) {
            Map<Long, Set<Long>> metricMap = metricsTobePurged.get(retryBucketIndex - 1);
            for (Map.Entry<Long, Set<Long>> entry : metricMap.entrySet()) {
                long appId = entry.getKey();
                int hoursStale = getStaleMetricDurationInHours(appId);
                if (hoursStale <= 0) {
                    // purging is disabled for this application
                    continue;
                }

                Set<Long> metrics = entry.getValue();
                // deleteMetrics reconfigures the same builder with this application's settings and
                // empty patterns, then runs the step chain over these ids in partitions.
                Set<Long> purgedMetrics = deleteMetrics(appId, hoursStale, metrics, purgerStrategyBuilder);
                totalPurgedMetrics += purgedMetrics.size();

                // Only ids not reported as deleted are kept. Leftovers move one bucket up unless
                // this is the last bucket, where they are given up.
                metrics.removeAll(purgedMetrics);
                if (retryBucketIndex < retryCount && !metrics.isEmpty()) {
                    Map<Long, Set<Long>> nextPurgingMap = metricsTobePurged.get(retryBucketIndex);
                    nextPurgingMap.put(appId, metrics);
                }
                // The entry is removed whether or not ids remain, which ConcurrentHashMap allows
                // during iteration. Entries skipped above because purging is disabled stay in
                // their bucket.
                metricMap.remove(appId);
            }
        }

        logger.info("ID000569: Deleted {} short live stale metrics for all apps", totalPurgedMetrics);

        // append the appId2MetricIds into metricsToBePurged for first purge, then clean up the appId2MetricIds later
        metricsTobePurged.get(0).putAll(appId2MetricIds);
        // putAll replaces any set already stored for the same application in bucket 0 with the
        // pending set, and bucket 0 then holds those set objects after the pending map is cleared.
        appId2MetricIds.clear();

        return totalPurgedMetrics;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int forcePurgeMetrics(MetricPurgerStrategyBuilder purgerStrategyBuilder) throws ServerException {
        int purgedMetricCount = 0;
        try {
            // set purge time 2 hours later to trigger purge process for any given live metric
            ClockUtils.setCurrentTime(ClockUtils.getCurrentTime() + TimeUnit.HOURS.toMillis(2));
            purgedMetricCount = purgeStaleMetrics(purgerStrategyBuilder);
        } finally {
            // The clock override is cleared in finally, so it does not outlive this call even when
            // the purge throws.
            ClockUtils.clearCurrentTime();
        }
        return purgedMetricCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        // Only the maps are emptied; the list keeps its retryCount buckets, so later index lookups
        // still work.
        appId2MetricIds.clear();
        for (Map<Long, Set<Long>> map : metricsTobePurged) {
            map.clear();
        }
    }

    @VisibleForTesting
    Map<Long, Set<Long>> getAppId2MetricIdsMap() {
        return appId2MetricIds;
    }

    @VisibleForTesting
    List<Map<Long, Set<Long>>> getMetricsToBePurged() {
        return metricsTobePurged;
    }

    @VisibleForTesting
    int getStaleMetricDurationInHours(long appId) {
        // The configured default applies when the application is not in the metadata cache or the
        // account has no override.
        int hoursStale = configManager.getShortLivedMetricDurationInHour();
        ApplicationProto.Application application = entityCache.getApplicationById(appId);
        if (application == null) {
            return hoursStale;
        }
        long accountId = application.getAccount();
        try {
            Optional<String> acctStaleDurationStr = simAccountPropertiesManager.getPropertyValueForAccount(accountId, "shortlived.stale.metric.duration.in.hours");
            // A value that cannot be read or parsed, such as "abc", also falls back to the
            // default. An override of "0" or below makes callers skip the application.
            return acctStaleDurationStr.isPresent() ? Integer.parseInt(acctStaleDurationStr.get()) : hoursStale;
        } catch (Exception e) {
            return hoursStale;
        }
    }

    private Set<Long> deleteMetrics(long applicationId,
                                    int hoursStale,
                                    Set<Long> metrics,
                                    MetricPurgerStrategyBuilder purgerStrategyBuilder) throws ServerException {
        // Mutates the caller's builder: it sets the application id, the Blitz check flag from
        // configuration and the staleness, and clears the patterns.
        purgerStrategyBuilder.setApplicationId(applicationId)
                .setBlitzEnabled(configManager.isBlitzStalenessCheckEnabled())
                .setHoursStale(hoursStale)
                .setMetricNamePatterns(new String[]{});

        Set<Long> deletedMetrics = new HashSet<>();

        int maxItemsInStatement = configManager.getShortLivedMetricPurgerMaxItems();
        // Ids are processed in partitions of at most maxItemsInStatement, so 250 ids with a limit
        // of 100 give partitions of 100, 100 and 50.
        for (List<Long> idsPartitionList : Iterables.partition(metrics, maxItemsInStatement)) {
            int bucketSize = JPADao.getPaddingBucketSize(idsPartitionList.size());
            // Each partition is padded by repeating its first id up to the bucket size JPADao
            // picks for its length; the repeats add no new ids.
            idsPartitionList = JPADao.padListWithFirstElementIfSizeNotExceeds(idsPartitionList, bucketSize);

            PurgeStrategy purgeStrategy = purgerStrategyBuilder.setMetricIds(idsPartitionList).build();
            PurgerStep previousPurgeStep = null;
            boolean hasCompletedPrematurely = false;
            // Passing null asks the strategy for its first step. Each later call gets the step
            // just run, and a null return ends the chain.
            PurgerStep currentPurgeStep = purgeStrategy.generateNextStep(null);
            assert (currentPurgeStep != null);
            while (currentPurgeStep != null) {
                // A false return from processStep stops the chain early for this partition.
                hasCompletedPrematurely = !currentPurgeStep.processStep();
                previousPurgeStep = currentPurgeStep;
                if (hasCompletedPrematurely) {
                    break;
                }
                currentPurgeStep = purgeStrategy.generateNextStep(currentPurgeStep);
            }
            if (hasCompletedPrematurely) {
                if (currentPurgeStep.getException() != null) {
                    repetitiveLogger.warn("ID000569 Unable to complete the step: {} with error: {}", currentPurgeStep.getName(), currentPurgeStep.getException().toString());
                }
                // On an early stop, only ids deleted by earlier partitions are returned and later
                // partitions are not tried. Their ids stay in the set and are retried on the next
                // run.
                return deletedMetrics;
            }
            // The last step's result lists the deleted ids under "_metric_ids_", and they are
            // collected partition by partition.
            deletedMetrics.addAll(previousPurgeStep.getResult().get("_metric_ids_"));
        }
        return deletedMetrics;
    }
}
