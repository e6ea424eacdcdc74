package com.appdynamics.platform.dashboard.cache;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.MetricDataResultStatus;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataResult;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In memory cache of UI metric query results ({@link MetricDataResult}), kept up to date by recurring background
 * query tasks.
 *
 * <p>Queries are grouped into buckets by their time range:
 *
 * <ul>
 * <li><b>ONE_MINUTE:</b> the recurring query runs again once the wall clock minute has changed.</li>
 * <li><b>TEN_MINUTES:</b> the recurring query runs again once the configured ten minute task window has changed.</li>
 * <li><b>ONE_HOUR:</b> the recurring query runs again once the configured one hour task window has changed.</li>
 * <li><b>STATIC_*:</b> queries whose time range ended in the past.  There is one static bucket for each of the
 * one, ten and sixty minute groups; their queries are not re-run.</li></ul>
 *
 * <p>Cache keys are built by {@link UiCacheKeyBuilder} from the account roles of the user, the time range and the
 * metric match criteria.
 *
 * <p>Besides the cached {@link MetricDataResult}s, each bucket keeps the recurring tasks of its queries.  Calling
 * {@link #scheduleDataRetrieveTasks()} turns the due tasks into runnables that refresh the cached data.
 */
public class UiMetricDataCacheManagerImpl {

    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 5L;
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60L;
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000L;

    private static final String LOG_IDENTIFIER = "ID000402";
    private static final Logger logger = LoggerFactory.getLogger(UiMetricDataCacheManagerImpl.class);

    private static final RepetitiveMessageLogger REPETITIVE_MESSAGE_LOGGER =
            new RepetitiveMessageLogger(ServiceMarker.DASHBOARD, ModuleMarker.UI_CACHE, logger,
                    DEFAULT_CACHE_MAX_MESSAGE_COUNT, DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);

    private final UiCacheKeyBuilder uiCacheKeyBuilder;

    private static final int MILLISECONDS_IN_ONE_MINUTE = 60 * 1000;

    private AtomicInteger cacheItemCount = new AtomicInteger(0);
    private AtomicInteger minutelyRecurringTaskCount = new AtomicInteger(0);

    /**
     * Mapping of recurring tasks to buckets and task keys
     */
    private final ConcurrentHashMap<UiMetricDataCacheBucket, ConcurrentHashMap<UiCacheKey, RecurringRetrieveUiDataTask<MetricDataResult>>> bucketToRecurringTaskMap =
            new ConcurrentHashMap<UiMetricDataCacheBucket, ConcurrentHashMap<UiCacheKey, RecurringRetrieveUiDataTask<MetricDataResult>>>(UiMetricDataCacheBucket.values().length) {{
                // Every bucket is put up front, so get(bucket) on this map never returns null. The
                // methods below rely on that without checks.
                for (UiMetricDataCacheBucket bucket : UiMetricDataCacheBucket.values()) {
                    put(bucket, new ConcurrentHashMap<UiCacheKey, RecurringRetrieveUiDataTask<MetricDataResult>>());
                }
            }};

    /**
     * Cached query results, mapped by bucket and cache key
     */
    private final ConcurrentHashMap<UiMetricDataCacheBucket, ConcurrentHashMap<UiCacheKey, CacheValueWrapper<MetricDataResult>>> bucketToUiDataCacheMap =
            new ConcurrentHashMap<UiMetricDataCacheBucket, ConcurrentHashMap<UiCacheKey, CacheValueWrapper<MetricDataResult>>>(UiMetricDataCacheBucket.values().length) {{
                // Same rule as the task map: every bucket has an inner map from construction on.
                for (UiMetricDataCacheBucket bucket : UiMetricDataCacheBucket.values()) {
                    put(bucket, new ConcurrentHashMap<UiCacheKey, CacheValueWrapper<MetricDataResult>>());
                }
            }};

    public UiMetricDataCacheManagerImpl() {
        this(new UiCacheKeyBuilder());
    }

    /**
     * Uses the given key builder; {@link #UiMetricDataCacheManagerImpl()} uses a default one.
     */
    UiMetricDataCacheManagerImpl(UiCacheKeyBuilder uiCacheKeyBuilder) {
        this.uiCacheKeyBuilder = uiCacheKeyBuilder;
    }


    /**
     * 0. If the cache limits are hit, the data is retrieved directly and returned without caching.
     * <br/>1. Look to see if there is a recurring {@link RecurringRetrieveUiDataTask}, if not create a recurring
     * {@link RecurringRetrieveUiDataTask} and retrieve the data synchronously so it can be returned to the user.
     * <br/>2. Create or update the recurring {@link RecurringRetrieveUiDataTask} by passing in the user provided {@link
     * IRetrieveUiData}.
     * <br/>3. Return from bucket cache map using the cache bucket and task key as look up
     */
    public Optional<CacheValueWrapper<MetricDataResult>> get(long accountId, long userId,
                                                             IMetadataCache metadataCache,
                                                             MetricMatchCriteria metricMatchCriteria,
                                                             TimeRangeSpecifier timeRangeSpecifier,
                                                             IRetrieveUiData<MetricDataResult> iRetrieveUiData,
                                                             int uiCacheOneMinuteGranularityQueryTimeRangeCapInMinutes,
                                                             int uiCacheTenMinutesGranularityQueryTimeRangeCapInMinutes)
            throws ServerException {
        UiMetricDataCacheBucket bucket = getBucket(timeRangeSpecifier,
                uiCacheOneMinuteGranularityQueryTimeRangeCapInMinutes, uiCacheTenMinutesGranularityQueryTimeRangeCapInMinutes);

        UiCacheKey cacheKey = uiCacheKeyBuilder.buildCacheKey(getAccountRolesForUser(metadataCache, userId),
                timeRangeSpecifier, metricMatchCriteria);

        // Over the limit, fresh data is returned wrapped, but nothing is stored and no recurring
        // task is created.
        if (hitCacheLimit(bucket, cacheKey)) {
            MetricDataResult mdr = iRetrieveUiData.retrieveData();
            Optional<CacheValueWrapper<MetricDataResult>> result = Optional.of(new CacheValueWrapper<MetricDataResult>(mdr));
            return result;
        }

        addOrUpdateQueryTask(bucket, accountId, userId, metadataCache, metricMatchCriteria, timeRangeSpecifier,
                iRetrieveUiData, cacheKey);
        // This can be absent when the first synchronous retrieve returned null, or when the entry
        // was removed between the two steps.
        CacheValueWrapper<MetricDataResult> cacheValueWrapper = bucketToUiDataCacheMap.get(bucket).get(cacheKey);
        Optional<CacheValueWrapper<MetricDataResult>> result;
        if (cacheValueWrapper == null) {
            result = Optional.absent();
        } else {
            result = Optional.of(cacheValueWrapper);
        }

        if (ControllerFlags.getInstance().isUiCachePerfLogEnabled()) {
            if (result.isPresent()) {
                REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER, "UiCache: cache hit");
            } else {
                REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER, "UiCache: cache miss");
            }
        }

        return result;
    }

    boolean hitCacheLimit(UiMetricDataCacheBucket bucket, UiCacheKey taskCacheKey) {
        boolean result; // there has to be some limits to the number of recurring tasks we can run in the cache
        // A key that already has a task is never refused, so queries already cached keep being
        // served even while the counters are at their maximum.
        if (bucketToRecurringTaskMap.get(bucket).containsKey(taskCacheKey)) {
            // an existing task adds no new cache item
            result = false;
        } else if (cacheItemCount.get() >= ControllerFlags.getInstance().getUiCacheMetricDataCacheItemMaximum()) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogWarn(LOG_IDENTIFIER,
                    "UiMetricDataCacheManagerImpl: UiCacheMetricDataCacheItemMaximum limit is hit.");
            result = true;
        } else if (bucket == UiMetricDataCacheBucket.ONE_MINUTE &&
                minutelyRecurringTaskCount.get() >= ControllerFlags.getInstance().getUiCacheMaximumCountOfOneMinuteRecurringTasks()) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogWarn(LOG_IDENTIFIER,
                    "UiMetricDataCacheManagerImpl: UiCacheMaximumCountOfOneMinuteRecurringTasks limit is hit.");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Clears all cached recurring tasks and cached data
     */
    public void clearCache() {
        // Nothing is cleared while cacheItemCount is zero. The counters are reset only after both
        // maps of every bucket are emptied.
        if (cacheItemCount.get() > 0) {
            for (UiMetricDataCacheBucket bucket : UiMetricDataCacheBucket.values()) {
                bucketToRecurringTaskMap.get(bucket).clear();
                bucketToUiDataCacheMap.get(bucket).clear();
            }
            if (ControllerFlags.getInstance().isUiCachePerfLogEnabled()) {
                REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER, "UiCache: clearCache item count: {}",
                        cacheItemCount.get());
            }
            cacheItemCount.set(0);
            minutelyRecurringTaskCount.set(0);
        }
    }

    /**
     * Schedules recurring {@link RecurringRetrieveUiDataTask} in each of the bucket that's eligible for recurring
     * query and removes expired tasks.  It returns {@link UiMetricCacheTask}s as {@link java.lang.Runnable} for the
     * caller to run them.
     */
    List<Runnable> scheduleDataRetrieveTasks() throws InternalServerException {
        List<Runnable> tasks = new ArrayList<>();
        for (UiMetricDataCacheBucket bucket : UiMetricDataCacheBucket.values()) {
            List<UiCacheKey> keysToRemoveForBucket = new ArrayList<>();
            for (Map.Entry<UiCacheKey, RecurringRetrieveUiDataTask<MetricDataResult>> entry : bucketToRecurringTaskMap.get(bucket).entrySet()) {
                RecurringRetrieveUiDataTask<MetricDataResult> task = entry.getValue();
                // Expiry is checked before shouldRunTask, so an expired task is never scheduled
                // even if its window has rolled over.
                if (isTaskExpired(task)) {
                    keysToRemoveForBucket.add(entry.getKey());
                } else if (shouldRunTask(bucket, task)) {
                    // shouldUseDeltaQuery is called before the task's times are updated. It also
                    // consumes the task's forceFullQuery flag, so calling it counts as the one
                    // full query the flag asked for.
                    UiMetricCacheTask uiMetricCacheTask = new UiMetricCacheTask(bucket, task.getTaskCacheKey(),
                            shouldUseDeltaQuery(bucket, task)) {
                    };
                    // The executed time is stamped when the runnable is handed out, not when it
                    // finishes. The window comparison in shouldRunTask therefore counts from
                    // scheduling.
                    task.updateLatestExecutedTime();
                    task.resetTimeRangeSpecifierTimeRange();
                    tasks.add(uiMetricCacheTask);
                    // While this flag is set, shouldRunTask returns false, so a task is in at most
                    // one pending runnable. The flag is not cleared in this class.
                    task.setScheduled(true);
                }
            }
            // Keys are removed after the entry loop through removeRecurringTask, so each task
            // leaves together with its cached data and the counter updates.
            for (UiCacheKey taskKeyToRemove : keysToRemoveForBucket) {
                removeRecurringTask(bucket, taskKeyToRemove);
            }
        }

        if (ControllerFlags.getInstance().isUiCachePerfLogEnabled()) {
            if (!tasks.isEmpty()) {
                REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER,
                        "Ui Cache: count of recurring tasks scheduled: {}", tasks.size());
            }
        }
        return tasks;
    }

    /**
     * Wrapper object around the recurring task key as well as the cache bucket where the task belongs.  Upon being
     * run, it has the recurring task executed through {@link IUiMetricDataCacheManagerInternal}.
     */
    private static class UiMetricCacheTask implements Runnable {
        private final UiMetricDataCacheBucket bucket;
        private final UiCacheKey taskKey;
        private final boolean useDeltaQuery;

        UiMetricCacheTask(UiMetricDataCacheBucket bucket, UiCacheKey taskKey, boolean useDeltaQuery) {
            this.bucket = bucket;
            this.taskKey = taskKey;
            this.useDeltaQuery = useDeltaQuery;
        }

        @Override
        public void run() {
            IUiMetricDataCacheManagerInternal uiMetricDataCacheManagerInternal =
                    ContextImpl.getInstance().getGlobalBeanInstance(IUiMetricDataCacheManagerInternal.class);
            try {
                // The bean is looked up when the runnable runs rather than held by the task, and a
                // ServerException surfaces as a RuntimeException.
                uiMetricDataCacheManagerInternal.executeRecurringRetrieveUiDataTask(bucket, taskKey, useDeltaQuery);
            } catch (ServerException e) {
                // Runnable cannot throw checked exceptions
                throw new RuntimeException(e);
            }
        }

        @Override
        public String toString() {
            // This string is only for logging the task; it lists the role ids and key suffix of
            // the task key.
            String roleIds = taskKey.getRoleIdSet().stream().map(Object::toString).collect(Collectors.joining(","));
            return String.format("bucket: %s, taskCacheKey: [roleIds: [%s], suffix: %s]", bucket.name(), roleIds,
                    taskKey.getCacheKeySuffix());
        }
    }

    /**
     * Each call decrements the counters once. It must pair with one increment made when the task
     * was added, or the counts drift.
     */
    public void removeRecurringTask(UiMetricDataCacheBucket bucket, UiCacheKey cacheKey) {
        bucketToRecurringTaskMap.get(bucket).remove(cacheKey);
        bucketToUiDataCacheMap.get(bucket).remove(cacheKey);
        if (bucket == UiMetricDataCacheBucket.ONE_MINUTE) {
            minutelyRecurringTaskCount.decrementAndGet();
        }
        cacheItemCount.decrementAndGet();

        if (ControllerFlags.getInstance().isUiCachePerfLogEnabled()) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER, "UiCache: removeRecurringTask");
        }
    }

    /**
     * Puts the {@link MetricDataResult} corresponding to the bucket and its {@link UiCacheKey} into {@link
     * #bucketToUiDataCacheMap}
     */
    public void putRetrievalData(UiMetricDataCacheBucket bucket, UiCacheKey dataCacheKey, MetricDataResult mdr) {
        putRetrievalData(bucket, dataCacheKey, mdr, false);
    }

    /**
     * If isDeltaData is true, we have a delta result that has MetricDataTimeslices that need to be merged with
     * the existing MetricDataResult.
     */
    public void putRetrievalData(UiMetricDataCacheBucket bucket, UiCacheKey dataCacheKey, MetricDataResult mdr,
                                 boolean isDeltaData) {
        if (mdr == null) {
            return;
        }

        // Only DATA_AVAILABLE results are stored. Any other status leaves the previously cached
        // value in place.
        if (mdr.getResult() == MetricDataResultStatus.DATA_AVAILABLE) {
            boolean readyToPut = false;
            MetricDataResult mdrToPut = mdr;

            // A delta is stored only when both a cached value and the task exist. A delta on its
            // own is incomplete, so it is skipped rather than cached.
            if (isDeltaData) {
                CacheValueWrapper<MetricDataResult> curDataWrapper = bucketToUiDataCacheMap.get(bucket).get(dataCacheKey);
                RecurringRetrieveUiDataTask task = getTask(bucket, dataCacheKey);
                if (curDataWrapper != null && task != null) {
                    MetricDataResult curMdr = curDataWrapper.getValue();
                    if (curMdr != null) {
                        // On a metric mismatch the next run is forced to be a full query, but this
                        // delta is still merged now.
                        if (shouldForceFullQuery(curMdr, mdr)) {
                            task.setForceFullQuery(true);
                        }
                        mdrToPut = mergeExistingMetricDataResultWithDelta(curMdr, mdr, task.getMaxDataSlices());
                        readyToPut = true;
                    }
                }
            } else {
                readyToPut = true;
            }

            if (readyToPut) {
                CacheValueWrapper<MetricDataResult> cacheValueWrapper = new CacheValueWrapper<MetricDataResult>(mdrToPut);
                bucketToUiDataCacheMap.get(bucket).put(dataCacheKey, cacheValueWrapper);

                if (ControllerFlags.getInstance().isUiCachePerfLogEnabled()) {
                    REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER, "UiCache: put bucket=" + bucket);
                }
            } else {
                if (ControllerFlags.getInstance().isUiCachePerfLogEnabled()) {
                    REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER, "UiCache: skipped put bucket=" + bucket);
                }
            }
        }
    }

    //the next query is a full one when the metric ids of the cached and the new result differ
    private boolean shouldForceFullQuery(MetricDataResult curMdr, MetricDataResult mdr) {
        return hasMetricMismatch(curMdr.getMetricDefinitions(), mdr.getMetricDefinitions());
    }

    private boolean hasMetricMismatch(MetricDefinition[] mdArray1, MetricDefinition[] mdArray2) {
        // Both null or empty means no mismatch; empty versus non-empty is a mismatch. Ids are
        // compared as sets, so order is ignored. For example, [1,1,2] and [1,2,2] match, while
        // [1,1] and [1,2] do not.
        if (mdArray1 == null || mdArray1.length == 0) {
            return mdArray2 != null && mdArray2.length > 0;
        }
        if (mdArray2 == null || mdArray2.length != mdArray1.length) {
            return true;
        }
        Set<Long> metricSet1 = new HashSet<>(mdArray1.length);
        for (MetricDefinition md : mdArray1) {
            metricSet1.add(md.getMetricId());
        }
        Set<Long> metricSet2 = new HashSet<>(mdArray2.length);
        for (MetricDefinition md : mdArray2) {
            metricSet2.add(md.getMetricId());
        }

        return !metricSet1.equals(metricSet2);
    }

    private MetricDataResult mergeExistingMetricDataResultWithDelta(MetricDataResult curMdr, MetricDataResult deltaMdr,
                                                                    int maxDataSlices) {
        MetricDataResult result = new MetricDataResult();
        result.setResult(MetricDataResultStatus.DATA_AVAILABLE);
        // Definitions, paths and missing entities are taken from the cached result; the delta
        // supplies only timeslices.
        result.setMetricDefinitions(curMdr.getMetricDefinitions());
        result.setMetricPaths(curMdr.getMetricPaths());
        result.setMissingEntities(curMdr.getMissingEntities());

        result.setBaselineMetricData(mergeMetricData(maxDataSlices, curMdr.getBaselineMetricData(),
                deltaMdr.getBaselineMetricData()));

        result.setMetricData(mergeMetricData(maxDataSlices, curMdr.getMetricData(), deltaMdr.getMetricData()));

        return result;
    }

    private MetricData[] mergeMetricData(int maxDataSlices, MetricData[] curMetricData,
                                         MetricData[] deltaMetricData) {
        // If either side is null or empty, the other array is returned as is, with no trimming to
        // maxDataSlices.
        if (curMetricData == null || curMetricData.length == 0) {
            return deltaMetricData;
        }
        if (deltaMetricData == null || deltaMetricData.length == 0) {
            return curMetricData;
        }
        //convert curMetricData to map <metricId, MetricData>
        Map<Long, MetricData> metricIdToDataMap = new HashMap<>();
        // Null entries are skipped. If the cached data repeats a metric id, only the last entry
        // for that id gets the delta.
        for (MetricData md : curMetricData) {
            if (md != null) {
                metricIdToDataMap.put(md.getMetricId(), md);
            }
        }
        //merge delta into the existing MetricData of the same metricId; delta for other metricIds is dropped
        for (MetricData deltaMd : deltaMetricData) {
            if (deltaMd != null) {
                MetricData md = metricIdToDataMap.get(deltaMd.getMetricId());
                if (md != null) {
                    // This updates the MetricData objects of the cached result in place. The old
                    // CacheValueWrapper still holds them, so readers of the previous wrapper also
                    // see the merged timeslices.
                    md.setDataTimeslices(mergeDataTimeslices(md.getDataTimeslices(),
                            deltaMd.getDataTimeslices(), maxDataSlices));
                }
            }
        }
        //the entries of curMetricData were updated in place
        return curMetricData;
    }

    private MetricDataTimeslice[] mergeDataTimeslices(MetricDataTimeslice[] mdt1,
                                                      MetricDataTimeslice[] mdt2, int maxDataSlices) {
        int mdt1Length = mdt1 != null ? mdt1.length : 0;
        int mdt2Length = mdt2 != null ? mdt2.length : 0;
        // Timeslices are keyed by start time in milliseconds. Delta slices are put second, so they
        // replace cached slices with the same start. Delta slices with a null value are skipped so
        // they cannot blank out a known value. Slices without a start time are dropped.
        Map<Long, MetricDataTimeslice> startTimeToMDTMap = new HashMap<>(mdt1Length + mdt2Length);
        if (mdt1 != null) {
            for (MetricDataTimeslice mdt : mdt1) {
                if (mdt.getStartTime() != null) {
                    startTimeToMDTMap.put(mdt.getStartTime().getTime(), mdt);
                }
            }
        }
        if (mdt2 != null) {
            for (MetricDataTimeslice mdt : mdt2) {
                if (mdt.getMetricValue() != null && mdt.getStartTime() != null) {
                    startTimeToMDTMap.put(mdt.getStartTime().getTime(), mdt);
                }
            }
        }
        List<MetricDataTimeslice> mergedMDTList = new ArrayList<>(startTimeToMDTMap.values());
        Collections.sort(mergedMDTList); //MetricDataTimeslice implements sort by start time
        // keep the latest maxDataSlices timeslices
        int mdtArraySize = Math.min(maxDataSlices, mergedMDTList.size());
        MetricDataTimeslice[] result = new MetricDataTimeslice[mdtArraySize];
        int indexDiff = mergedMDTList.size() - mdtArraySize;
        for (int i = 0; i < mdtArraySize; i++) {
            int j = i + indexDiff;
            result[i] = mergedMDTList.get(j);
        }
        if (ControllerFlags.getInstance().isUiCachePerfLogEnabled()) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER, "UiCache: merged delta. mdt1 size= {}, mdt2 size={}, result size={}",
                    mdt1Length, mdt2Length,
                    result.length);
        }
        return result;
    }

    public RecurringRetrieveUiDataTask<MetricDataResult> getTask(UiMetricDataCacheBucket bucket, UiCacheKey taskKey) {
        return bucketToRecurringTaskMap.get(bucket).get(taskKey);
    }

    /**
     * API to get the account role for a user.
     *
     * @param metadataCache       metadatacache
     * @param userId              DB ID of user
     *
     * @return Set of the account role ids of the user
     */
    protected Set<Long> getAccountRolesForUser(IMetadataCache metadataCache, long userId) {
        Set<Long> accountRoleIdsSet = new HashSet<>();
        UserProto.User currentUser = metadataCache.getUserById(userId);
        // Roles are copied into a HashSet so the result can be compared with the role id set of a
        // task key.
        accountRoleIdsSet.addAll(currentUser.getAccountRoleIdList());
        return accountRoleIdsSet;
    }

    private void addOrUpdateQueryTask(UiMetricDataCacheBucket bucket, long accountId, long userId,
                                      IMetadataCache metadataCache, MetricMatchCriteria metricMatchCriteria,
                                      TimeRangeSpecifier timeRangeSpecifier,
                                      IRetrieveUiData<MetricDataResult> iRetrieveUiData, UiCacheKey taskCacheKey)
            throws ServerException {
        RecurringRetrieveUiDataTask<MetricDataResult> task = bucketToRecurringTaskMap.get(bucket).get(taskCacheKey);
        // first make sure the role Ids still match
        if (task != null) {
            // The roles are re-read for the user who created the task, who may not be the caller.
            // If they changed, the task entry is dropped and rebuilt below under the same key. The
            // old cached data is overwritten by the synchronous retrieve.
            if (!getAccountRolesForUser(metadataCache, task.getUserId()).equals(task.getTaskCacheKey().getRoleIdSet())) {
                bucketToRecurringTaskMap.get(bucket).remove(taskCacheKey);
                task = null;
            }
        }
        // no recurring task for this key yet
        if (task == null) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER, "Cache miss");
            // we need to make a query right now (synchronously) and then put it in the cache.
            UiCacheKey uiDataCacheKey = taskCacheKey;
            // Data is fetched before the task is registered. Two concurrent first requests both
            // query and both put data, but putIfAbsent keeps only one task, and only that one
            // increments the counters.
            syncRetrieveDataAndPut(bucket, iRetrieveUiData, uiDataCacheKey);

            RecurringRetrieveUiDataTask<MetricDataResult> newTask =
                    new RecurringRetrieveUiDataTask<>(accountId, userId, iRetrieveUiData, metricMatchCriteria,
                            timeRangeSpecifier, bucket, taskCacheKey);

            // putIfAbsent returns the pre-existing entry, if one was already present
            task = bucketToRecurringTaskMap.get(bucket).putIfAbsent(taskCacheKey, newTask);
            if (task == null) {
                // the newTask is just added by putIfAbsent, which is the recurring task we would need
                task = newTask;
                // Stamping the executed time keeps shouldRunTask from rerunning the task at once.
                // A time of 0 means never run.
                task.updateLatestExecutedTime();
                cacheItemCount.incrementAndGet();
                if (bucket == UiMetricDataCacheBucket.ONE_MINUTE) {
                    minutelyRecurringTaskCount.incrementAndGet();
                }
            }
        }
        // This runs on every get, for new and existing tasks alike. isTaskExpired measures the TTL
        // from this time, so a task lives as long as it keeps being requested.
        task.updateLatestQueryRequestTime();
    }

    private void syncRetrieveDataAndPut(UiMetricDataCacheBucket bucket,
                                        IRetrieveUiData<MetricDataResult> iRetrieveUiData, UiCacheKey cacheKey)
            throws ServerException {
        MetricDataResult metricDataResult = iRetrieveUiData.retrieveData();
        if (metricDataResult != null) {
            bucketToUiDataCacheMap.get(bucket).put(cacheKey, new CacheValueWrapper<MetricDataResult>(metricDataResult));
        }
        if (ControllerFlags.getInstance().isUiCachePerfLogEnabled()) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER, "UiCache: syncRetrieveDataAndPut");
        }
    }

    /**
     * Gets the cache bucket a particular {@link TimeRangeSpecifier} belongs to.
     */
    static UiMetricDataCacheBucket getBucket(TimeRangeSpecifier timeRangeSpecifier,
                                             int uiCacheOneMinuteGranularityQueryTimeRangeCapInMinutes,
                                             int uiCacheTenMinutesGranularityQueryTimeRangeCapInMinutes)
            throws InternalServerException {
        // The bucket depends on the time of the call. The same explicit range can move from
        // ONE_MINUTE to TEN_MINUTES and later buckets as time passes.
        long currentTime = ClockUtils.getCurrentTime();
        UiMetricDataCacheBucket result;
        switch (timeRangeSpecifier.getType()) {
            case BEFORE_NOW:
                // The caps are inclusive. With caps of 60 and 240, a duration of 60 gives
                // ONE_MINUTE, 61 gives TEN_MINUTES and 241 gives ONE_HOUR. If the first cap is not
                // below the second, TEN_MINUTES is never chosen.
                if (timeRangeSpecifier.getDurationInMinutes() <= uiCacheOneMinuteGranularityQueryTimeRangeCapInMinutes) {
                    result = UiMetricDataCacheBucket.ONE_MINUTE;
                } else if (timeRangeSpecifier.getDurationInMinutes() <= uiCacheTenMinutesGranularityQueryTimeRangeCapInMinutes) {
                    result = UiMetricDataCacheBucket.TEN_MINUTES;
                } else {
                    result = UiMetricDataCacheBucket.ONE_HOUR;
                }
                break;
            case ALL:
            case NON_RESTRICTIVE_ALL:
                // no time bounds: use the hourly bucket
                result = UiMetricDataCacheBucket.ONE_HOUR;
                break;
            case AFTER_TIME:
            case BEFORE_TIME:
            case BETWEEN_TIMES:
                long startTime = getStartTime(timeRangeSpecifier);
                long endTime = getEndTime(timeRangeSpecifier);

                // An end equal to now is not in the past. Only explicit-time types can land in a
                // static bucket; BEFORE_NOW never does.
                boolean endTimeInPast = endTime < currentTime;
                // Integer division truncates, so a start 90.5 minutes ago counts as 90. A start in
                // the future gives a negative value and falls into the one-minute group.
                long startTimeFromNowInMinutes = (currentTime - startTime) / MILLISECONDS_IN_ONE_MINUTE;
                if (startTimeFromNowInMinutes <= uiCacheOneMinuteGranularityQueryTimeRangeCapInMinutes) {
                    result = endTimeInPast ? UiMetricDataCacheBucket.STATIC_ONE_MINUTE : UiMetricDataCacheBucket.ONE_MINUTE;
                } else if (startTimeFromNowInMinutes <= uiCacheTenMinutesGranularityQueryTimeRangeCapInMinutes) {
                    result = endTimeInPast ? UiMetricDataCacheBucket.STATIC_TEN_MINUTES : UiMetricDataCacheBucket.TEN_MINUTES;
                } else {
                    result = endTimeInPast ? UiMetricDataCacheBucket.STATIC_ONE_HOUR : UiMetricDataCacheBucket.ONE_HOUR;
                }
                break;
            default:
                throw new InternalServerException("Unknown TimeRangeSpecifierType:" + timeRangeSpecifier.getType());
        }
        return result;
    }

    /**
     * Gets the end time of the given {@link TimeRangeSpecifier}
     */
    static long getEndTime(TimeRangeSpecifier timeRangeSpecifier) {
        long result;
        switch (timeRangeSpecifier.getType()) {
            case BEFORE_NOW:
                result = ClockUtils.getCurrentTime();
                break;
            case AFTER_TIME:
                // End is the start plus the duration. For example, 30 minutes adds 1,800,000 ms.
                result = timeRangeSpecifier.getStartTime().getTime() +
                        (timeRangeSpecifier.getDurationInMinutes() * MILLISECONDS_IN_ONE_MINUTE);
                break;
            case BEFORE_TIME:
            case BETWEEN_TIMES:
                result = timeRangeSpecifier.getEndTime().getTime();
                break;
            default:
                // other types have no end time
                throw new IllegalStateException("Unexpected type:" + timeRangeSpecifier.getType());
        }
        return result;
    }

    /**
     * Gets the start time of the given {@link TimeRangeSpecifier}
     */
    static long getStartTime(TimeRangeSpecifier timeRangeSpecifier) {
        long result;
        switch (timeRangeSpecifier.getType()) {
            case BEFORE_NOW:
                result = timeRangeSpecifier.getTimeRange().getStartTime().getTime();
                break;
            case AFTER_TIME:
            case BETWEEN_TIMES:
                result = timeRangeSpecifier.getStartTime().getTime();
                break;
            case BEFORE_TIME:
                // Start is the end minus the duration, mirroring AFTER_TIME in getEndTime.
                result = timeRangeSpecifier.getEndTime().getTime() -
                        (timeRangeSpecifier.getDurationInMinutes() * MILLISECONDS_IN_ONE_MINUTE);
                break;
            default:
                // other types have no start time
                throw new IllegalStateException("Unexpected type:" + timeRangeSpecifier.getType());
        }
        return result;
    }

    /**
     * Whether the task should be scheduled now. Scheduled tasks and tasks of static buckets are not run again.
     */
    boolean shouldRunTask(UiMetricDataCacheBucket bucket, RecurringRetrieveUiDataTask<MetricDataResult> task)
            throws InternalServerException {
        // The scheduled flag is checked first, so a pending task is never handed out again,
        // whatever its bucket or times.
        if (task.isScheduled()) {
            return false;
        }
        if (bucket == UiMetricDataCacheBucket.STATIC_ONE_MINUTE ||
                bucket == UiMetricDataCacheBucket.STATIC_TEN_MINUTES ||
                bucket == UiMetricDataCacheBucket.STATIC_ONE_HOUR) {
            // static buckets hold time ranges that ended in the past, their data doesn't change
            return false;
        }

        /*
         * a latest executed time of 0 says this task is not yet run, so we can run it
         */
        if (task.getLatestExecutedTime() == 0) {
            return true;
        }

        /*
         * don't blindly schedule the task. Run the task only when its
         * * latest run time was in a previous one minute interval for ONE_MINUTE task
         * * latest run time was in a previous ten minute task window for TEN_MINUTES task
         * * latest run time was in a previous one hour task window for ONE_HOUR task
         */

        long currentTime = ClockUtils.getCurrentTime();
        long convertedCurrentTime, convertedLatestExecutedTime;
        int hourlyTaskWindow = ControllerFlags.getInstance().getDashboardUiCacheOneHourBucketTaskWindow();
        int tenMinuteTaskWindow = ControllerFlags.getInstance().getDashboardUiCacheTenMinuteBucketTaskWindow();
        switch (bucket) {
            case ONE_HOUR:
                // Windows are counted in minutes from the epoch, not from the task's last run.
                // With a window of 60, runs at 10:59 and 11:00 fall in different windows, so the
                // task runs again after one minute. The window flags must be non-zero, or this
                // long division throws ArithmeticException.
                convertedCurrentTime = currentTime / MILLISECONDS_IN_ONE_MINUTE / hourlyTaskWindow;
                convertedLatestExecutedTime = task.getLatestExecutedTime() / MILLISECONDS_IN_ONE_MINUTE / hourlyTaskWindow;
                break;
            case ONE_MINUTE:
                convertedCurrentTime = currentTime / MILLISECONDS_IN_ONE_MINUTE;
                convertedLatestExecutedTime = task.getLatestExecutedTime() / MILLISECONDS_IN_ONE_MINUTE;
                break;
            case TEN_MINUTES:
                convertedCurrentTime = currentTime / MILLISECONDS_IN_ONE_MINUTE / tenMinuteTaskWindow;
                convertedLatestExecutedTime = task.getLatestExecutedTime() / MILLISECONDS_IN_ONE_MINUTE / tenMinuteTaskWindow;
                break;
            case STATIC_ONE_MINUTE:
            case STATIC_TEN_MINUTES:
            case STATIC_ONE_HOUR:
                // Equal values make static buckets return false, matching the early return above.
                convertedCurrentTime = currentTime;
                convertedLatestExecutedTime = currentTime;
                break;
            default:
                throw new InternalServerException("getRecurrentInterval does not support " + bucket);
        }
        return convertedCurrentTime != convertedLatestExecutedTime;
    }

    private boolean isTaskExpired(RecurringRetrieveUiDataTask<MetricDataResult> task) {
        long currentTime = ClockUtils.getCurrentTime();
        // The TTL flag is in minutes and the comparison is strict. With a TTL of 30, a task
        // expires once more than 1,800,000 ms have passed since its last request.
        boolean result = currentTime > (task.getLatestQueryRequestTime() + (ControllerFlags.getInstance().getUiCacheTTLInMinutesForRecurringTasks() * MILLISECONDS_IN_ONE_MINUTE));
        if (result) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogInfo(LOG_IDENTIFIER,
                    "UiCache task expired:{}, {}, {}", task.getLatestQueryRequestTime(), task.getBucket(),
                    task.getTaskCacheKey());
        }
        return result;
    }

    boolean shouldUseDeltaQuery(UiMetricDataCacheBucket bucket, RecurringRetrieveUiDataTask<MetricDataResult> task) {
        boolean result;
        if (ControllerFlags.getInstance().isUiMetricDataCacheDeltaQueryEnabled()) {
            // The force flag is read and cleared here, so exactly one full query follows a
            // mismatch before delta queries resume.
            if (task.isForceFullQuery()) {
                task.setForceFullQuery(false);
                result = false;
            } else {
                // A delta needs cached data for the key to merge into; without it a full query is
                // used.
                result = task.isDeltaUpdateEligible() && bucketToUiDataCacheMap.get(bucket).containsKey(task.getTaskCacheKey());
            }
        } else {
            result = false;
        }
        return result;
    }
}
