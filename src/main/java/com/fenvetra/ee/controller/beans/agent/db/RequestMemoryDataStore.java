/*
 * Keeps recent request segment data in memory as minute-granular time-series indexes from an
 * attribute value to request ids, so filtered snapshot lookups can be answered without the
 * database. addRequestToCache records each request's id in nine containers: application, tier,
 * node, business transaction, user experience, policy, session GUID, error flag and first-in-chain
 * flag. It can also bump per-key counters. getCachedRequests narrows a result set stage by stage
 * through these indexes, and countCachedRequests sums the counters. refreshCache runs init once,
 * then sets the retention windows and calls purgeOldRequests, which drops entries older than a
 * cut-off measured back from the newest request time seen. One shared instance is exposed through
 * getMemoryDataStore, and the EUM correlation cache and queue are fed separately.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.metric.query.db.MetricDataCacheTestContext;
import com.appdynamics.platform.services.cache.BaseTimeSeriesCache;
import com.appdynamics.platform.services.cache.MemoryEfficientLongSet;
import com.appdynamics.platform.services.cache.MonitoredTimeSeriesCountCache;
import com.appdynamics.platform.services.cache.MonitoredTimeSeriesLongsCacheContainer;
import com.appdynamics.platform.services.cache.TimeSeriesLongsCache;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.RSDCountKey;
import com.fenvetra.ee.controller.beans.agent.SnapshotCountKey;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.ArrayUtils;

/**
 * A data store that keeps some historical RequestSegmentData in memory.
 *
 */
public class RequestMemoryDataStore extends MemoryDataStore
    implements IRequestMemoryDataStore
{

  private static final Logger logger = Logger.getLogger(RequestMemoryDataStore.class.getName());

  private static final long serialVersionUID = -1;

  /**
   * Static but assigned by every constructor call. If the lookup throws, it keeps whatever value
   * it already had, and while it is null the count cache stays disabled.
   */
  private static IConfigurationManagerInternal configManager;

  private static final String REQUEST_METRIC_NAME = "RSD";
  /**
   * Metric names under which purgeOldRequests reports the count cache's key, hour-slot and
   * minute-slot totals.
   */
  private static final String REQUEST_COUNT_CACHE_KEYS = REQUEST_METRIC_NAME + "|SnapshotCountKeys";
  private static final String REQUEST_COUNT_CACHE_HOUR_SLOTS = REQUEST_METRIC_NAME + "|Hour Slots";
  private static final String REQUEST_COUNT_CACHE_MIN_SLOTS = REQUEST_METRIC_NAME + "|Minute Slots";

  /**
   * Hours of request ids kept in the time-series containers, overwritten by refreshCache.
   * purgeOldRequests turns this into a cut-off of 60 * hours + 15 minutes.
   */
  protected volatile int hoursInCache = 24;
  /**
   * Retention in hours for the count cache, 14 days = 336 hours by default. The count cache is
   * purged with this window, not with hoursInCache.
   */
  protected volatile int hoursInDB = (int) TimeUnit.DAYS.toHours(14);

  /**
   * Id of the first request passed to addRequestToCache, or 0 if none has been added yet.
   * initFilter uses it to keep the historical load below ids already arriving live.
   */
  protected final AtomicLong firstUploadedId = new AtomicLong(0);

  /**
   * Indicates whether the memory data store has been initialized - that is, loaded with
   * data from the database. Includes both the archived ids and the requests
   */
  protected boolean initialized = false;

  /**
   * Newest server start time seen, in minutes since the epoch. Purge cut-offs are measured back
   * from this value rather than from the wall clock.
   */
  protected volatile int latestRequestTime = 0;

  // Ids of snapshots that have been archived.
  protected final MemoryEfficientLongSet archivedRequests = MemoryEfficientLongSet.of(16);

  /**
   * Doubly keyed Cache for application_id. Data from recent snapshots
   * inserted/removed for all incoming agent request.
   */
  protected final MonitoredTimeSeriesLongsCacheContainer<Long> requestByAppCache =
      MonitoredTimeSeriesLongsCacheContainer.<Long>createForMinuteGranularity();

  /**
   * Doubly keyed Cache for business transaction id. Data from recent snapshots
   * inserted/removed for all incoming agent request.
   */
  private final MonitoredTimeSeriesLongsCacheContainer<Long> requestByBTCache =
      MonitoredTimeSeriesLongsCacheContainer.<Long>createForMinuteGranularity();


  /**
   * Doubly keyed Cache for Tier id. Data from recent snapshots
   * inserted/removed for all incoming agent request.
   */
  protected final MonitoredTimeSeriesLongsCacheContainer<Long> requestByCompCache =
      MonitoredTimeSeriesLongsCacheContainer.<Long>createForMinuteGranularity();


  /**
   * Doubly keyed Cache for error occurred. Data from recent snapshots
   * inserted/removed for all incoming agent request.
   */

  private final MonitoredTimeSeriesLongsCacheContainer<Boolean> errorOccurredCache =
      MonitoredTimeSeriesLongsCacheContainer.<Boolean>createForMinuteGranularity();


  /**
   * Doubly keyed Cache for first in chain. Data from recent snapshots
   * inserted/removed for all incoming agent request.
   */

  private final MonitoredTimeSeriesLongsCacheContainer<Boolean> firstInChainCache =
      MonitoredTimeSeriesLongsCacheContainer.<Boolean>createForMinuteGranularity();


  /**
   * Doubly keyed Cache for node id. Data from recent snapshots
   * inserted/removed for all incoming agent request.
   */

  protected final MonitoredTimeSeriesLongsCacheContainer<Long> requestByNodeCache =
      MonitoredTimeSeriesLongsCacheContainer.<Long>createForMinuteGranularity();

  /**
   * Doubly keyed Cache for Policy. Data from recent snapshots
   * inserted/removed for all incoming agent request.
   */
  private final MonitoredTimeSeriesLongsCacheContainer<String> requestByPolicyCache =
      MonitoredTimeSeriesLongsCacheContainer.<String>createForMinuteGranularity();


  /**
   * Doubly keyed Cache for Session GUID id. Data from recent snapshots
   * inserted/removed for all incoming agent request.
   */
  private final MonitoredTimeSeriesLongsCacheContainer<String> requestBySessionGuidCache =
      MonitoredTimeSeriesLongsCacheContainer.<String>createForMinuteGranularity();

  /**
   * Doubly keyed Regular Cache for User Experience id. Data from recent snapshots
   * inserted/removed for all incoming agent request.
   */
  private final MonitoredTimeSeriesLongsCacheContainer<String> requestByTypeCache =
      MonitoredTimeSeriesLongsCacheContainer.<String>createForMinuteGranularity();

  // ATTENTION when update this array
  protected final MonitoredTimeSeriesLongsCacheContainer[] allTimeSeriesCaches = new MonitoredTimeSeriesLongsCacheContainer[]{
      requestByAppCache, requestByBTCache,
      requestByCompCache, errorOccurredCache, firstInChainCache, requestByNodeCache,
      requestByPolicyCache, requestBySessionGuidCache, requestByTypeCache
  };

  /**
   * Null when configuration was unavailable or the flag was off at construction. Every use is
   * guarded by isRSDcountCacheEnabled.
   */
  private final MonitoredTimeSeriesCountCache<SnapshotCountKey> countCache;

  private final EumSnapshotCorrelationCache eumSnapshotCorrelationCache = new EumSnapshotCorrelationCache(ControllerFlags.getInstance());
  /**
   * Transient, unlike the correlation cache above, so it is left out if the store is serialized.
   */
  private final transient EumSnapshotCorrelationQueue eumSnapshotCorrelationQueue =
      new EumSnapshotCorrelationQueue(ControllerFlags.getInstance().getEumCloudBTSnapshotQueueCapacity());

  /**
   * Created eagerly when the class loads, so the configuration lookup in the constructor runs at
   * that moment.
   */
  private static final RequestMemoryDataStore store = new RequestMemoryDataStore();

  /**
   * The count cache is chosen once, here. Since the field is final, turning the flag on later
   * cannot create it.
   */
  protected RequestMemoryDataStore() {
    try {
      configManager = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManagerInternal.class);
    } catch (Exception e) {
      logger.severe("Unable to get global Controller Configuration instance. Will use defaults");
    }

    if (configManager != null && configManager.isRSDcountCacheEnabled()) {
      countCache = MonitoredTimeSeriesCountCache.create(TimeUnit.MINUTES);
    } else {
      countCache = null;
    }
  }

  /**
   * Needs both the cache built at construction and the flag still on now. Turning the flag off at
   * runtime therefore stops counting, and counts read 0, without discarding the cache.
   */
  public boolean isRSDcountCacheEnabled() {
    return countCache != null && configManager != null && configManager.isRSDcountCacheEnabled();
  }

  public static RequestMemoryDataStore getMemoryDataStore()
  {
    return store;
  }

  @VisibleForTesting
  public long getCacheSize() {
    long result = 0;
    for (MonitoredTimeSeriesLongsCacheContainer countMap : allTimeSeriesCaches) {
      result += countMap.valuesCount();
    }
    return result;
  }

  @VisibleForTesting
  public int getCountCacheSize() {
    // Returns 0 when counting is disabled, so callers never touch a null countCache.
    return isRSDcountCacheEnabled() ? countCache.valuesCount() : 0;
  }

  @VisibleForTesting
  @Override
  protected void printCacheCounts()
  {
    printCacheCounts(false);
  }

  @VisibleForTesting
  public void printCacheCounts(boolean force)
  {
    // The string is built only when forced or when FINE logging is on.
    if (force || logger.isLoggable(Level.FINE)) {
      StringBuilder sb = new StringBuilder();

      sb.append(String.format("RSDbyApp: %d\n", requestByAppCache.size()));
      sb.append(String.format("RSDbyComp: %d\n", requestByCompCache.size()));
      sb.append(String.format("RSDbyNode: %d\n", requestByNodeCache.size()));
      sb.append(String.format("RSDbyBT: %d\n", requestByBTCache.size()));
      sb.append(String.format("RSDbyType: %d\n", requestByTypeCache.size()));
      sb.append(String.format("RSDbyPolicy: %d\n", requestByPolicyCache.size()));
      sb.append(String.format("RSDbySessionGuid: %d\n", requestBySessionGuidCache.size()));

      if (isRSDcountCacheEnabled()) {
        sb.append(String.format("RSD count keys: %d\n", countCache.keysCount()));
      }

      logger.fine("RequestMemoryDataStore stats: " + sb.toString());
    }
  }

  /**
   * FOR TESTING ONLY!
   */
  @Override
  @VisibleForTesting
  public synchronized void clearCache() {
    // Returns the store to its pre-init state. Because archivedRequests is emptied too, the next
    // refreshCache reloads archived ids from the database.
    initialized = false;
    latestRequestTime = 0;
    firstUploadedId.set(0);

    for (MonitoredTimeSeriesLongsCacheContainer map : allTimeSeriesCaches) {
      map.clear();
    }

    archivedRequests.clear();

    if (isRSDcountCacheEnabled()) {
      countCache.clear();
    }
  }

  protected synchronized void updateLatestRequestTime(long possibleNewValue)
  {
    // Converts milliseconds to minutes and only moves the value forward. A late request with an
    // older start time therefore cannot pull the purge cut-off back. The method is synchronized so
    // that the read-compare-write on the volatile field is atomic.
    int timeInMins = PerfDataUtils.milliToMin(possibleNewValue);
    if(latestRequestTime < timeInMins)
    {
      latestRequestTime = timeInMins;
    }
  }

  /**
   * Runs at most once successfully, and initialized is set only after the load completes, so a
   * failure is retried on the next refreshCache. Archived ids are fetched only when the set is
   * empty, keeping ids marked earlier. The loaded rows go only to the EUM correlation structures,
   * not to the time-series indexes.
   */
  private synchronized void init() throws ServerException {
    if (initialized) {
      return;
    }
    PerfDataPersistor qhelper = new PerfDataPersistor();

    if (archivedRequests.isEmpty()) {
      Set<Long> tmpSet = new HashSet<>();
      qhelper.getRequestDataRetriever().getArchivedRequestIds(tmpSet);
      archivedRequests.addAll(tmpSet);
    }

    try {
      // find max request id
      RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
      // The filter covers the last 24 hours from a starting id derived from the max-id query, ends
      // below firstUploadedId when one exists, and is capped at 10000 rows.
      initFilter(filter, "SELECT max(id) FROM requestdata_summary ");
      RequestSegmentData[] requests = qhelper.getRequestDataRetriever().getRSDsOptimized(filter,null);
      for(RequestSegmentData request : requests)
      {
        addRequestToEUMCache(request);
      }

      if(logger.isLoggable(Level.FINE)){
        logger.fine("Added " + requests.length + " to request cache");
      }

      initialized = true;

    } catch (Exception ex) {
      // Any failure, including a DataCacheException from initFilter, is wrapped in a new
      // DataCacheException and leaves initialized false.
      throw new DataCacheException(ex);
    }

  }

  /**
   * The order matters: init must finish before the retention values are stored, and the purge runs
   * last so it uses the new retention. The EntityManager argument is not read.
   */
  public void refreshCache(final EntityManager emUnused, int cacheRetention, int RSDRetention) throws ServerException {
    init();

    this.hoursInCache = cacheRetention;
    this.hoursInDB = RSDRetention;

    if(printDebugReady())
    {
      printCacheCounts();
      logger.info("RSD CACHE ITEM COUNT: "
          + " RSD IDs: " + getCacheSize() + "  count cache: " + getCountCacheSize());
    }
    purgeOldRequests();
  }

  protected void initFilter(RequestSegmentDataFilter filter, String startQuery) throws DataCacheException {
    // MemoryDataStoreUtil derives the first request id to load from the given SQL query.
    long startRequestID = MemoryDataStoreUtil.adjustStartingId(startQuery, logger);
    filter.setStartingRequestId(startRequestID);
    TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
    timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
    // 60 * 24 = 1440 minutes, so the load covers the day before now.
    timeRangeSpecifier.setDurationInMinutes(60 * 24);
    filter.setRangeSpecifier(timeRangeSpecifier);

    // Only load historical requests older than the first uploaded id,
    // so they don't overlap with real-time requests already in the cache.
    if (firstUploadedId.get() > 0) {
      // For example, if the first live id was 5000, historical loading stops at 4999.
      filter.setEndRequestId(firstUploadedId.get() - 1);
    }

    filter.setMaxRows(10000);
    logger.info("CACHE INIT: Using following filter for initial loading.\n" + filter.toString());
  }

  @Override
  public boolean isArchived(long requestId) {
    return archivedRequests.contains(requestId);
  }

  /**
   * need to know what id has been ARCHIVED**not in cache**
   *
   */
  @Override
  public void markAsArchived(Set<Long> ids) {
    archivedRequests.addAll(ids);
  }

  /**
   * A null rsd does nothing at all, not even removing the id from archivedRequests. The counters
   * are decremented for the same two keys, at the same server start time, that addCount
   * increments, so the same minute bucket is reduced.
   */
  public void removeRequest(long requestId, RequestSegmentData rsd) {
    if (rsd != null) {
      archivedRequests.remove(requestId);
      long serverStartTime = rsd.getServerStartTime();

      if (isRSDcountCacheEnabled()) {
        // Decrement counters
        countCache.decrement(RSDCountKey.create(rsd, false), serverStartTime);
        countCache.decrement(RSDCountKey.create(rsd, true), serverStartTime);
      }

      // Remove from time-series caches
      for (MonitoredTimeSeriesLongsCacheContainer cache : allTimeSeriesCaches) {
        // delete takes only the id, so every container is visited, including those the request was
        // never added to, such as the error container for a request without errors.
        cache.delete(requestId);
      }
    }
  }

  /**
   * get the time period(in hours) for which the cache has data
   *
   */
  @Override
  public int getRetentionPeriod()
  {
    return hoursInCache;
  }

  /**
   * Latest request time stored in memory
   *
   */
  @Override
  public int getLatestRequestTime()
  {
    return this.latestRequestTime;
  }

  public EumSnapshotCorrelationCache getEumSnapshotCorrelationCache() {
    return eumSnapshotCorrelationCache;
  }

  public EumSnapshotCorrelationQueue getEumSnapshotCorrelationQueue() {
    return eumSnapshotCorrelationQueue;
  }

  // time of the last cache purge
  protected long lastPurgeTime = 0;
  /**
   * Example: with hoursInCache 24, ids older than latestRequestTime - 1455 minutes are purged.
   * With hoursInDB 336, counts older than latestRequestTime - (20160 + 60) = latestRequestTime -
   * 20220 minutes are purged. If no request has been added, latestRequestTime is 0 and both
   * cut-offs are negative.
   */
  @VisibleForTesting
  public void purgeOldRequests() {
    //clean up if any records left in data store
    int timeSize = 60 * hoursInCache;
    // keep an extra 15 mins to fix any timing errors
    timeSize+=15;
    int oldTime = latestRequestTime-timeSize;

    int oldDBTime = latestRequestTime - 60*hoursInDB;
    // keep an extra 1 hour to fix any timing errors
    oldDBTime -= 60;

    if (ControllerFlags.getInstance().isEumSnapshotsCorrelationEnabled()) {
      // The EUM correlation purge runs on every call, uses the wall clock and is not throttled.
      getEumSnapshotCorrelationCache().purgeOldEntries(System.currentTimeMillis());
    }

    long curTime =System.currentTimeMillis();
    long intervalTime = PURGE_INTERVAL_IN_MINUTES*60*1000L;

    // Full purges are throttled and run only after more than PURGE_INTERVAL_IN_MINUTES of
    // wall-clock time since the last one.
    if( (curTime - lastPurgeTime) > intervalTime)
    {
      // Set before purging, so if a purge throws, the next attempt still waits a full interval.
      lastPurgeTime = curTime;

      purgeRequestCache(oldTime);

      // Reported only after a purge, so the sizes published reflect the trimmed containers.
      MonitoredTimeSeriesLongsCacheContainer.report(REQUEST_METRIC_NAME, allTimeSeriesCaches);

      if (isRSDcountCacheEnabled()) {

        // oldDBTime is in minutes, converted here to epoch milliseconds, the same unit the
        // counters were incremented with.
        countCache.purge(TimeUnit.MINUTES.toMillis(oldDBTime));

        MonitoredTimeSeriesCountCache.report(REQUEST_COUNT_CACHE_KEYS, countCache.keysCount());
        MonitoredTimeSeriesCountCache.report(REQUEST_COUNT_CACHE_HOUR_SLOTS, countCache.totalBucketCount());
        MonitoredTimeSeriesCountCache.report(REQUEST_COUNT_CACHE_MIN_SLOTS, countCache.valuesCount());
      }
    }
  }

  /**
   * Converts the minute cut-off to epoch milliseconds, the unit of the server start times passed
   * to add. Each container is purged independently, so a concurrent reader may briefly see one
   * index trimmed and another not.
   */
  private void purgeRequestCache(int oldTime) {

    // Purge each container in turn, without a shared lock.

    long timeInMillis = TimeUnit.MINUTES.toMillis(oldTime);

    for(MonitoredTimeSeriesLongsCacheContainer map : allTimeSeriesCaches)
    {
      map.purge(timeInMillis);
    }
  }

  /**
   * Does nothing unless EUM snapshot correlation is enabled. The queue additionally needs the
   * internal decorator flag. The cache and the queue each read the clock separately.
   */
  public void addRequestToEUMCache(RequestSegmentData request) {
    if (ControllerFlags.getInstance().isEumSnapshotsCorrelationEnabled()) {
      getEumSnapshotCorrelationCache().addRequestSegmentData(request, System.currentTimeMillis());

      if (ControllerFlags.getInstance().isEumInternalDecoratorEnabled()) {
        getEumSnapshotCorrelationQueue().addFromRSD(request, System.currentTimeMillis());
      }
    }
  }

  /**
   * Indexes one request under every attribute, using its server start time in milliseconds as the
   * time-series position. The latest request time is updated last, after the request is indexed.
   */
  public void addRequestToCache(RequestSegmentData request) {

    long id = request.getId();

    // determine the first uploaded snapshot
    firstUploadedId.compareAndSet(0, id);

    long time = request.getServerStartTime();

    // Only true flags are indexed, under Boolean.TRUE, so queries on these two containers can
    // select only requests where the flag is set.
    if (request.isFirstInChain()) {
      firstInChainCache.add(Boolean.TRUE, time, id);
    }

    if (request.isErrorOccured()) {
      errorOccurredCache.add(Boolean.TRUE, time, id);
    }

    // Numeric keys are interned, so the many requests sharing an application, tier, node or
    // business transaction id reuse one boxed key object. String keys are stored as given.
    requestByAppCache.add(InternedObjectsStore.intern(Long.valueOf(request.getApplicationId())), time, id);

    requestByCompCache.add(InternedObjectsStore.intern(Long.valueOf(request.getApplicationComponentId())), time, id);

    requestByNodeCache.add(InternedObjectsStore.intern(Long.valueOf(request.getApplicationComponentNodeId())), time, id);

    requestByBTCache.add(InternedObjectsStore.intern(Long.valueOf(request.getBusinessTransactionId())), time, id);

    requestByTypeCache.add(request.getUserExperience(), time, id);

    requestByPolicyCache.add(request.getDeepDivePolicy(), time, id);

    requestBySessionGuidCache.add(request.getDiagnosticSessionGUID(), time, id);

    if (isRSDcountCacheEnabled()) {
      addCount(request);
    }

    updateLatestRequestTime(request.getServerStartTime());
  }

  /**
   * Returns 0 when counting is disabled. Otherwise it sums the counters of every key that matches
   * the filter between the range's start and end.
   */
  public int countCachedRequests(RequestSegmentDataFilter filter) {
    if (!isRSDcountCacheEnabled()) {
      return 0;
    }
    TimeRange range = filter.getRangeSpecifier().getTimeRange();
    long startTime = range.getStartTime().getTime();
    long endTime = range.getEndTime().getTime();

    // if we're in test mode we need to ensure the query looks some number of minutes into the future
    // to help test add snapshots and then query them all with unit tests
    if (MetricDataCacheTestContext.testMode) {
      // In test mode the end is pushed one minute ahead, so snapshots just added by a test fall
      // inside the range.
      endTime += TimeUnit.MINUTES.toMillis(1);
    }

    long[] tierIds = filter.getApplicationComponentIds();
    long[] nodeIds = filter.getApplicationComponentNodeIds();
    // appOnly is true when neither tier ids nor node ids are given.
    boolean appOnly = (tierIds==null || tierIds.length==0)
        && (nodeIds==null || nodeIds.length==0);
    if (appOnly) {
      // need to put some garbage in here to work with the API
      filter.setApplicationComponentIds(new long[]{-1});
      filter.setApplicationComponentNodeIds(new long[]{-1});
    }
    try {
      int ret = countCache.getCount(startTime, endTime, new BaseTimeSeriesCache.Filter<SnapshotCountKey>() {
        @Override
        public boolean matches(SnapshotCountKey key) {
          return key.matchesFilter(filter);
        }
      });
      return ret;
    } finally {
      if (appOnly) {
        filter.setApplicationComponentIds(tierIds);
        filter.setApplicationComponentNodeIds(nodeIds);
      }
    }
  }

  /**
   * Writes the business transaction index entries in the filter's time range for every key. Node
   * entries are written only for the node ids the filter names, and empty debug output is skipped.
   */
  public void dumpCache(RequestSegmentDataFilter filter, @NotNull PrintWriter out) {

    TimeRange range = filter.getRangeSpecifier().getTimeRange();
    long startTimeMillis = range.getStartTime().getTime();
    long endTimeMillis = range.getEndTime().getTime();


    long[] nodeIds = filter.getApplicationComponentNodeIds();

    logger.info("ID000148 Printing BT cache for the time range : StartTime = " + range.getStartTime() + " EndTime = " + range.getEndTime() );
    String debugPrint  = "";
    for(Long bt : requestByBTCache.keySet()) {
      TimeSeriesLongsCache cache = requestByBTCache.get(bt);
      if ( cache!=null ) {
        debugPrint = cache.debugPrint(startTimeMillis, endTimeMillis);
        if (!debugPrint.isEmpty()) {
          out.print(" BT: " + bt);
          out.print(debugPrint);
        }
      }
    }

    // With no node ids in the filter, only the business transaction section is written.
    if (nodeIds==null || nodeIds.length == 0) {
      return;
    }

    logger.info("ID000148 Printing Node cache for the time range : StartTime = " + range.getStartTime() + " EndTime = " + range.getEndTime() );

    TimeSeriesLongsCache tslc = null ;
    for (long node : nodeIds) {
      tslc = requestByNodeCache.get(node);
      if (tslc != null) {
        debugPrint = tslc.debugPrint(startTimeMillis, endTimeMillis);
        if (!debugPrint.isEmpty()) {
          out.print(" Node: " + node);
          out.print(debugPrint);
        }
      }
    }
  }

  @Override
  public Set<Long> getCachedRequests(RequestSegmentDataFilter filter) {

    Set<Long> resultSet = new HashSet<Long>();

    TimeRange range = filter.getRangeSpecifier().getTimeRange();
    long startTime = range.getStartTime().getTime();
    long endTime = range.getEndTime().getTime();

    // if we're in test mode we need to ensure the query looks some number of minutes into the future
    // to help test add snapshots and then query them all with unit tests
    if (MetricDataCacheTestContext.testMode) {
      // Same one-minute test-mode extension as in countCachedRequests.
      endTime += TimeUnit.MINUTES.toMillis(1);
    }

    long startId = filter.getStartingRequestId();
    long endId = filter.getEndRequestId();
    // An end id of zero or less means there is no upper bound on ids.
    if (endId <= 0) {
      endId = Long.MAX_VALUE;
    }

    // limit max rows
    int maxRows = filter.getMaxRows();
    if (maxRows <= 0) {
      // Without a requested limit, at most 1,000,000 ids are returned.
      maxRows = 1000000;
    }

    boolean prevFiltered = false;
    boolean filtered = false;
    logger.fine("RSD Cache: starting to search cache for starttime: " + range.getStartTime() + " endtime: " + range.getEndTime());

    // get business transaction list
    filtered = requestByBTCache.collect(filtered, ArrayUtils.toObject(filter
        .getBusinessTransactionIds()), resultSet, startTime, endTime, startId, endId);
    logger.fine("RSD Cache: BT filter: " + resultSet.size());
    if (resultSet.isEmpty() && filtered) {
      return resultSet;
    }

    // get user experience.
    prevFiltered = filtered;
    filtered = requestByTypeCache.collect(filtered, filter.getUserExperience(), resultSet, startTime, endTime, startId, endId);
    logger.fine("RSD Cache: user experience filter: " + resultSet.size());

    filtered = filtered || prevFiltered;
    if (resultSet.isEmpty() && filtered) {
      return resultSet;
    }

    // get Deep Dive policy names.
    prevFiltered = filtered;
    filtered = requestByPolicyCache.collect(filtered, filter.getDeepDivePolicy(), resultSet, startTime, endTime, startId, endId);
    logger.fine("RSD Cache: deep dive filter: " + resultSet.size());

    filtered = filtered || prevFiltered;
    if (resultSet.isEmpty() && filtered) {
      return resultSet;
    }

    // get diagnostic session guid.
    prevFiltered = filtered;
    filtered = requestBySessionGuidCache.collect(filtered, filter.getDiagnosticSessionGuid(), resultSet, startTime, endTime, startId, endId);
    logger.fine("RSD Cache: diag session guid filter: " + resultSet.size());

    filtered = filtered || prevFiltered;
    if (resultSet.isEmpty() && filtered) {
      return resultSet;
    }

    // get component node ids.
    Set<Long> nodeSet = new HashSet<Long>();
    // Node and tier ids are collected into a separate set, both starting from an unfiltered flag,
    // so both stages add into nodeSet before it is merged with the result.
    boolean nodeFiltered = requestByNodeCache.collect(false, ArrayUtils
        .toObject(filter.getApplicationComponentNodeIds()), nodeSet, startTime, endTime, startId, endId);
    logger.fine("RSD Cache: node filter: " + nodeSet.size());

    // get component tier ids.
    boolean tierFiltered = requestByCompCache.collect(false, ArrayUtils
        .toObject(filter.getApplicationComponentIds()), nodeSet, startTime, endTime, startId, endId);
    logger.fine("RSD Cache: tier filter: " + nodeSet.size());
    // short circuit filter
    if (nodeSet.isEmpty() && (tierFiltered || nodeFiltered)) {
      return nodeSet;
    } else if (resultSet.size() > 0) {
      // merge tier/node set together with our result
      if (!nodeSet.isEmpty()) {
        resultSet.retainAll(nodeSet);
      }
    } else {
      resultSet = nodeSet;
    }
    logger.fine("RSD Cache: node/tier combined filter: " + resultSet.size());
    filtered = filtered || tierFiltered || nodeFiltered;
    prevFiltered = filtered;

    // get application ids .
    filtered = requestByAppCache.collect(filtered, ArrayUtils
        .toObject(filter.getApplicationIds()), resultSet, startTime, endTime, startId, endId);
    logger.fine("RSD Cache: application filter: " + resultSet.size());

    filtered = filtered || prevFiltered;
    if (resultSet.isEmpty() && filtered) {
      return resultSet;
    }

    // get first in chain.
    if (filter.isFirstInChain()) {
      prevFiltered = filtered;
      filtered = firstInChainCache.collect(filtered, new Boolean[]{Boolean.TRUE}, resultSet, startTime, endTime, startId, endId);
      logger.fine("RSD Cache: BT first in chain: " + resultSet.size());

      filtered = filtered || prevFiltered;
      if (resultSet.isEmpty() && filtered) {
        return resultSet;
      }
    }

    // get error occurred.
    if (filter.isErrorOccured()) {
      prevFiltered = filtered;
      filtered = errorOccurredCache.collect(filtered, new Boolean[]{Boolean.TRUE}, resultSet, startTime, endTime, startId, endId);
      logger.fine("RSD Cache: error occurred filter: " + resultSet.size());

      if (resultSet.isEmpty() && filtered) {
        return resultSet;
      }
    }

    // Here a bad request is one whose user experience is SLOW, VERY_SLOW or STALL, or one that had
    // an error. Both groups are gathered into tmpSet and then merged with the result the same way
    // as the node and tier set.
    if (filter.isBadRequest()) {
      Set<Long> tmpSet = new HashSet<Long>();

      prevFiltered = filtered;

      // check for 'bad requests'
      boolean filtered1 = false;
      boolean filtered2 = false;

      String[] userExp = new String[3];
      userExp[0] = RequestUserExperience.SLOW.name();
      userExp[1] = RequestUserExperience.VERY_SLOW.name();
      userExp[2] = RequestUserExperience.STALL.name();

      // add any matching user experience
      filtered1 = requestByTypeCache.collect(false, userExp, tmpSet, startTime, endTime, startId, endId);
      logger.fine("RSD Cache: type tmp filter: " + tmpSet.size());
      // add any matching error occurred
      filtered2 = errorOccurredCache.collect(false, new Boolean[]{Boolean.TRUE}, tmpSet, startTime, endTime, startId, endId);
      logger.fine("RSD Cache: error occurred tmp filter: " + tmpSet.size());

      // short circuit filter
      if (tmpSet.isEmpty() && (filtered1 || filtered2)) {
        return tmpSet;
      } else if (resultSet.size() > 0) {
        // merge badrequest set together with our result
        if (!tmpSet.isEmpty()) {
          resultSet.retainAll(tmpSet);
        }
      } else {
        resultSet = tmpSet;
      }
      logger.fine("RSD Cache: combined bad request filter: " + resultSet.size());
      filtered = filtered || filtered1 || filtered2;
    }

    logger.info("REQUEST CACHE: getting " + resultSet.size() + " from cache before sorting/limiting");

    // cap the rows when the filter has non-cacheable items
    if (filter.hasNonCacheableItems()) {
      maxRows = 10000;
    }


    // return the items , but limit them to the maxRows requested
    if (resultSet.size() <= maxRows) {
      return resultSet;
    } else {
      // only add the most recent values
      ArrayList<Long> resultList = new ArrayList<Long>(resultSet);
      Collections.sort(resultList);

      resultSet.clear();
      resultSet.clear();
      resultSet.addAll(resultList.subList(resultList.size() - maxRows, resultList.size()));
    }

    logger.info("REQUEST CACHE: getting " + resultSet.size() + " from cache");

    return resultSet;
  }

  /**
   * A STALL request whose time taken is not -1 is skipped and false is returned. Otherwise two
   * keys are incremented, built with the flag false and true, at the request's server start time,
   * and true is returned.
   */
  private boolean addCount(RequestSegmentData rsd) {
    if (rsd.getUserExperience().equals(RequestUserExperience.STALL.name())
        && rsd.getTimeTakenInMilliSecs() != -1) {
      // only record the first appearance of a stalled request
      return false;
    }
    long reqTimeMillis = rsd.getServerStartTime();

    countCache.increment(RSDCountKey.create(rsd, false), reqTimeMillis);

    countCache.increment(RSDCountKey.create(rsd, true), reqTimeMillis);

    return true;
  }

  /**
   * Adds each received message to the {@link EumSnapshotCorrelationCache}.
   */
  public void addToCache(List<com.appdynamics.dis.snapshots.messages.RequestSegmentData> rsds) {
    for (com.appdynamics.dis.snapshots.messages.RequestSegmentData rsd : rsds) {
      addRequestToEUMCache(rsd);
    }
  }

  /**
   * Same flag checks as the overload for the controller's own RequestSegmentData type.
   */
  private void addRequestToEUMCache(com.appdynamics.dis.snapshots.messages.RequestSegmentData rsd) {
    if (ControllerFlags.getInstance().isEumSnapshotsCorrelationEnabled()) {
      getEumSnapshotCorrelationCache().addRequestSegmentData(rsd, System.currentTimeMillis());

      if (ControllerFlags.getInstance().isEumInternalDecoratorEnabled()) {
        getEumSnapshotCorrelationQueue().addFromRSD(rsd, System.currentTimeMillis());
      }
    }
  }
}
