/*
 * Keeps per-minute metric values in memory so metric queries can be answered without a database
 * read, together with a registry of which metric and entity pairs are cached and since which
 * minute. Registration, removal and remapping run as tasks on a shared executor queue. A scheduled
 * purger periodically evicts pairs through the same removal path. Incoming agent data goes to a
 * writer that consults the registry. Read paths check registration, build a descending list of
 * minute keys, read them from the minute cache and either roll them into one record or lay them
 * out per minute. When deduplication is enabled for node metrics, APM metric and node ids are
 * redirected to their SIM counterparts through two shared maps.
 */
package com.appdynamics.metric.query.db;

import com.appdynamics.controller.api.sim.metrics.IApmMetricToSimMetricMapper;
import com.appdynamics.controller.sim.internal.ISimMetricDedupConfigInternal;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.metadata.cache.EntityIdMetricIdKeyedCache;
import com.appdynamics.metadata.cache.EntityIdMetricIdTuple;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.MetricDebugContext;
import com.appdynamics.metric.query.MetricQueryUtils;
import com.appdynamics.metric.query.config.MetricQueryConfiguration;
import com.appdynamics.metrics.BaseMetricValue;
import com.appdynamics.metrics.ClusterRollupType;
import com.appdynamics.metrics.TimeRollupMetricValue;
import com.appdynamics.metrics.TimeRollupType;
import com.appdynamics.metrics.aggregation.operators.ObservedValuesOperator;
import com.appdynamics.metrics.aggregation.operators.TimeRollUpMetricOperator;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.config.Flags;
import com.appdynamics.platform.services.metricdatacache.MetricCache;
import com.appdynamics.platform.services.metricdatacache.MetricCacheEntry;
import com.appdynamics.platform.services.metricdatacache.MetricDataCacheAdminResource;
import com.appdynamics.platform.services.metricdatacache.MetricDataCacheResource;
import com.appdynamics.platform.services.metricdatacache.dto.MetricDataCache;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.RuntimeExecutorConfig;
import com.appdynamics.platform.services.threads.SchedulerConfig;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricRecord;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Cache of minute metric data used to answer metric queries without reading from the database.
 */
@Singleton
public class MetricQueryDataCache implements MetricQueryDataCacheApi {

    /**
     * Tag passed to the throttled logger for most messages in this class, so repeats of one kind
     * are limited together.
     */
    private static final String ID000573 = "ID000573";

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryDataCache.class.getName());
    /**
     * Shared by all instances; used for messages that could fire on every query or every
     * registration.
     */
    private static final RepetitiveMessageLogger REPETITIVE_MESSAGE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.MQS, ModuleMarker.QUERY_SERVICE, LOGGER, 2, 60, 1000);

    /**
     * System property names read once, when the class loads, through Integer.getInteger; a missing
     * or unparsable property falls back to the defaults below.
     */
    private static final String MAX_ALLOWED_TIME_SKEW = "metric.cache.max.time.skew";
    private static final String PURGER_INTERVAL = "metric.query.data.cache.purger.interval";
    private static final String METRICSCOPES_CACHE_COUNT =
            "JVM|Metric Query|Metrics|Data Cache|Cacheables|Count";
    private static final String MQDC_PURGED_ITEMS =
            "JVM|Metric Query|Metrics|Data Cache|Purged|Count";

    private static final String MQDC_PROCESSOR_QUEUE_SIZE_METRIC =
            "JVM|Metric Query|Metrics|Data Cache|Processor Queue|Count";

    private static final String MQDC_HIT_COUNT =
            "JVM|Metric Query|Metrics|Data Cache|Stats|Hit Count";

    private static final String MQDC_MISS_COUNT =
            "JVM|Metric Query|Metrics|Data Cache|Stats|Miss Count";

    private static final String MQDC_METRIC_COUNT =
            "JVM|Metric Query|Metrics|Data Cache|Stats|Metric Count";

    /**
     * Largest number of minutes adjustStartTime will shift a range back; 15 unless the property is
     * set.
     */
    private static final int MAX_SKEW = Integer.getInteger(MAX_ALLOWED_TIME_SKEW, 15);
    // Number of minutes of data which is "incomplete" - for which metric data has not yet been received
    private static final int AGENT_UPLOAD_WINDOW = 2;
    /**
     * Purge period in minutes, used both as the first delay and as the fixed rate; 10 unless the
     * property is set.
     */
    private static final int PURGER_INTERVAL_MIN = Integer.getInteger(PURGER_INTERVAL, 10);
    private static final String ID_000507 = "ID000507";
    /**
     * Minute (epoch minutes via millisToMins) from which stored data can be relied on; set when
     * the class loads and again by clearData, and compared by isCacheable.
     */
    private static int cacheStartTime = MetricQueryUtils.millisToMins(System.currentTimeMillis());
    /**
     * Gates the per-entity marker logging in the read and register paths; each query copies it
     * into a local once so a single call logs consistently even if it changes meanwhile.
     */
    private static volatile boolean entityContextMarkerLogEnabled = false;

    /**
     * Used as a concurrent set of registered pairs: values are always TRUE. Keys are interned
     * pairs, its size is reported as the metric count, and the removal paths take entries out of
     * it.
     */
    private final ConcurrentHashMap<MetricScopePair, Boolean> optimizedMetrics = new ConcurrentHashMap<>();

    /**
     * Contains all information about already cached metrics for each supported {@link EntityType}, accessed via {@link CacheMetaData}.
     */
    private final CacheableMetricTypes cacheableMetricTypes = new CacheableMetricTypes();

    /**
     * A minute cache accumulate metric data for all metrics sent for all nodes.
     */
    private MetricCache<Long> minuteCache;

    private static final String PROP_PROCESSOR_QUEUE_MAX_SIZE = "appdynamics.controller.metric.query.processor.queue.max.size";
    /**
     * Static, so it is shared by every instance; set by initThreadPool, so the async methods need
     * init to have run first.
     */
    private static ExecutorService processorExecutor;
    /**
     * Kept only so reportMetrics can read the length of the processor queue.
     */
    private static RuntimeExecutorConfig processorExecutorConfig;

    /**
     * Injected collaborators; the cache is built from configMgr and flags, and registry lookups
     * and interning go through metadataCache.
     */
    private final IConfigurationManager configMgr;
    private final ApmToSimRemappingData apmToSimRemappingData;
    private final Flags flags;
    private final MetricDataCacheAdminResource adminResource;
    private final MetricDataCacheResource service;
    private final IMetadataCache metadataCache;
    private final ISimMetricDedupConfigInternal simMetricDedupConfig;
    private final IApmMetricToSimMetricMapper apmMetricToSimMetricMapper;
    private final MetricQueryConfiguration metricQueryConfiguration;
    private final ObservedValuesOperator observedValuesOperator;
    private final CalcFrequencyBean calcFrequencyBean;

    /**
     * Built in init, after the minute cache exists, and rebuilt whenever initMetricCaches swaps
     * the cache.
     */
    private MetricQueryDataCacheWriter metricQueryDataCacheWriter;

    /**
     * Hit and miss totals; only reportCacheHitsMissesInternal adds to them and reportMetrics
     * publishes them.
     */
    private final LongAdder hitCount = new LongAdder();

    private final LongAdder missCount = new LongAdder();

    @Inject
    public MetricQueryDataCache(IConfigurationManager configMgr,
                                Flags flags,
                                MetricDataCacheAdminResource adminResource,
                                MetricDataCacheResource service,
                                IMetadataCache metadataCache,
                                ISimMetricDedupConfigInternal simMetricDedupConfig,
                                IApmMetricToSimMetricMapper apmMetricToSimMetricMapper,
                                ObservedValuesOperator observedValuesOperator,
                                CalcFrequencyBean calcFrequencyBean,
                                MetricQueryConfiguration metricQueryConfiguration) {
        this.configMgr = configMgr;
        this.flags = flags;
        this.adminResource = adminResource;
        this.service = service;
        this.metadataCache = metadataCache;
        this.simMetricDedupConfig = simMetricDedupConfig;
        this.apmMetricToSimMetricMapper = apmMetricToSimMetricMapper;
        // Both remapping maps start empty and concurrent, because registration tasks write them
        // while query threads read them.
        this.apmToSimRemappingData = new ApmToSimRemappingData(new ConcurrentHashMap<>(), new ConcurrentHashMap<>());
        this.observedValuesOperator = observedValuesOperator;
        this.calcFrequencyBean = calcFrequencyBean;
        this.metricQueryConfiguration = metricQueryConfiguration;
    }

    /**
     * Order matters: the writer captures the minute cache instance, so the cache must exist before
     * it is built. The writer receives isMetricInCacheOrIsProcessed as a callback to check
     * registration.
     */
    public final void init() {
        initMetricCaches();
        initThreadPool();
        this.metricQueryDataCacheWriter = new MetricQueryDataCacheWriter(this::isMetricInCacheOrIsProcessed,
                minuteCache, metadataCache);
    }

    @VisibleForTesting
    public CacheableMetricTypes getCacheableMetricTypes() {
        return cacheableMetricTypes;
    }

    @VisibleForTesting
    ConcurrentHashMap<MetricScopePair, Boolean> getOptimizedMetrics() {
        return optimizedMetrics;
    }

    /**
     * Creates a fresh minute cache, dropping all stored values. The writer is rebuilt only if it
     * already exists, so a reset after init points writes at the new cache, while the first call
     * from init leaves writer creation to init.
     */
    @VisibleForTesting
    public void initMetricCaches() {
        MetricCacheFactory cacheFactory = new MetricCacheFactory(configMgr, flags);
        minuteCache = cacheFactory.create(MetricDataCache.Namespace.MQS, MetricDataCache.IntervalType.MINUTE, adminResource, service);
        if (metricQueryDataCacheWriter != null) {
            metricQueryDataCacheWriter = new MetricQueryDataCacheWriter(this::isMetricInCacheOrIsProcessed,
                    minuteCache, metadataCache);
        }
    }

    /**
     * Registers a one-thread processor executor, so queued registration and removal tasks run one
     * after another in submit order, plus a one-thread scheduler for the purger.
     */
    private void initThreadPool() {
        ExecutorRegistry executorRegistry = ExecutorRegistry.getInstance();

        // register executor for async task execution
        ExecutorConfig.Builder processorConfigBuilder = ExecutorConfig.builder().threadLimits(1);
        // Queue capacity is set only when the property is present; otherwise the registry default
        // applies.
        if (System.getProperty(PROP_PROCESSOR_QUEUE_MAX_SIZE) != null) {
            processorConfigBuilder = processorConfigBuilder.queueCapacity(Integer.getInteger(PROP_PROCESSOR_QUEUE_MAX_SIZE));
        }
        // IfAbsent registration under a fixed name means a later call reuses the existing executor
        // instead of creating another.
        executorRegistry.registerExecutorIfAbsent("mqs:mqdc", processorConfigBuilder.build());
        processorExecutor = executorRegistry.getExecutor("mqs:mqdc");
        processorExecutorConfig = executorRegistry.getRuntimeExecutorConfig("mqs:mqdc");

        // register scheduler for purging old data from cache
        ScheduledExecutorService mqdcScheduler = executorRegistry
                .registerSchedulerIfAbsent("mqs:mqdc-scheduled", SchedulerConfig.singleThreadedScheduler()).get();
        // Each run is scheduled on the scheduler thread; the first run comes one full interval
        // after init.
        mqdcScheduler.scheduleAtFixedRate(this::runMetricCachePurger, PURGER_INTERVAL_MIN, PURGER_INTERVAL_MIN, TimeUnit.MINUTES);
    }

    /**
     * Asks a purger built for this cache which pairs to evict, reports how many, logs any that are
     * under debug monitoring, then removes them.
     */
    private void runMetricCachePurger() {
        try {
            MetricCachePurger purger = MetricCachePurger.createPurger(this, metricQueryConfiguration);
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(ID000573, "Metric Data Cache purger: {} start", purger);
            Set<MetricScopePair> toRemove = purger.collectMetricsToPurge();

            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(ID000573, "Metric Data Cache purger: {} end, metrics to purge: {}",
                    purger, toRemove.size());
            // The purge count is reported even when it is zero.
            AgentReportingHelper.reportCountMetric(MQDC_PURGED_ITEMS, toRemove.size());

            // Monitored-metric logging is done only when at least one id is being watched, which
            // avoids the per-pair check in the usual case.
            final Set<MetricScopePair> monitoredMetricIDs = MetricDebugContext.getMonitoredMetricIDs().get();
            if (!monitoredMetricIDs.isEmpty()) {
                toRemove.forEach(metricScopePair -> {
                    if (MetricDebugContext.isMonitored(monitoredMetricIDs,
                            metricScopePair.getScope().getEntityType(),
                            metricScopePair.getScope().getEntityId(),
                            metricScopePair.getMetricId())) {
                        MetricDebugContext.MQS_METRIC_DEBUG_LOGGER.info("{} MetricQueryDataCache: Evicting from cache: {}", ID000573, metricScopePair);
                    }
                });
            }

            // Removal runs directly on the scheduler thread rather than through the processor
            // queue, so the returned set is processed in full before this run ends.
            removeMetricScopePairsNoCount(toRemove);
        } catch (Exception e) {
            // Every exception is caught because a run of scheduleAtFixedRate that throws cancels
            // all later runs; logging here keeps the purger running.
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogInfo(ID000573, "Exception during MetricCachePurger run.", e);
        }
    }

    //Public methods. Must be allowed for other callers

    public void addAgentMetricMinute(int tsMin, ProcessedPacket processedPacket) {
        // Both overloads only delegate; what gets stored is decided by the writer using the
        // registration callback.
        metricQueryDataCacheWriter.addAgentMetricMinute(tsMin, processedPacket);
    }

    public void addAgentMetricMinute(int tsMin, MetricCollection metrics) {
        metricQueryDataCacheWriter.addAgentMetricMinute(tsMin, metrics);
    }

    /**
     * the time span of request is within the time range of the data available in cache
     *
     * @param startTime start time of a range
     * @return true if the metric query can be fully answered by the data in cache, else false.
     */
    public boolean isCacheable(int startTime) {
        REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(ID000573, "MetricQueryDataCache: Cache Start Time: {}", cacheStartTime);
        // Example: if the cache started at minute 1000, a range starting at 999 returns false and
        // 1000 returns true.
        return startTime >= cacheStartTime;
    }

    /**
     * Check if the metric has been presented in cache
     *
     * @param metricId      metric id
     * @param scope         metric scope
     * @param rangeStartTimeMin start time in min of the request.
     * @return true if 'registered'
     */
    public boolean isMetricInCache(long metricId, IEntityDefinition scope, int rangeStartTimeMin) {
        // The lookup is keyed by entity type, entity id and metric id; no entry means the pair was
        // never registered or was removed.
        CacheableMetricEntry cacheableMetricEntry = cacheableMetricTypes.getCacheableMetricEntry(scope.getEntityType(), scope.getEntityId(), metricId);
        // The comparison is strict: a metric registered at minute 100 answers only ranges starting
        // at 101 or later, so any range that includes the registration minute or earlier gets
        // false.
        return cacheableMetricEntry != null && cacheableMetricEntry.getRegistrationTimeMin() < rangeStartTimeMin;
    }

    /**
     * Check if the metric has been presented in cache
     *
     * @param metricId      metric id
     * @param scope         metric scope
     * @return true if 'registered'
     */
    @VisibleForTesting
    boolean isMetricInCacheOrIsProcessed(long metricId, EntityDefinition scope) {
        // Used by the writer to decide whether incoming data for a pair should be kept; the
        // registry decides what counts as processed.
        return cacheableMetricTypes.isMetricCachedOrProcessed(scope.getEntityType(), scope.getEntityId(), metricId);
    }

    @VisibleForTesting
    void logDebug(boolean markerLogEnabled, Marker marker, String reason) {
        // Both checks are needed: a null marker from a disabled context must never reach the
        // logger.
        if (markerLogEnabled && LOGGER.isDebugEnabled(marker)) {
            LOGGER.debug(marker, reason);
        }
    }

    /**
     * return data from cache if found, else return null (caller should then read from database)
     */
    public MetricRecord getMetricValueRollup(TimeRange timeRange, int timePeriod, MetricProto.Metric me,
                                             IEntityDefinition scope) throws ServerException {

        //check metric is cached
        long metricId = me.getId();
        // Range start and end are converted to epoch minutes; endTime is exclusive, so minutes
        // from startTime up to endTime minus one are rolled up.
        int startTime = MetricQueryUtils.millisToMins(timeRange.getStartTime().getTime());
        int endTime = startTime + timePeriod;

        // Reading starts from the range end and walks backwards, so keys are built newest first.
        int lastLoadTime = MetricQueryUtils.millisToMins(timeRange.getEndTime().getTime());

        Marker marker = null;
        // Marker logging needs a per-scope marker; it is created only when logging is on, to keep
        // the normal path cheap.
        boolean markerLogEnabled = entityContextMarkerLogEnabled;
        if (markerLogEnabled) {
            marker = MarkerFactory.getMarker(scope.toString());
            LOGGER.debug(marker, "MetricQueryDataCache: getMetricValue:  startTime: {}  timePeriod: {}  metricId: {}  scope: {}",
                    startTime, timePeriod, metricId, scope);
        }

        // An unregistered pair, or one registered too recently, returns null so the caller reads
        // from the database instead.
        if (!isMetricInCache(metricId, scope, startTime)) {
            logDebug(markerLogEnabled, marker, "getMetricValueRollup called for a metric not in cache.");
            return null;
        }

        ClusterRollupType clusterType;
        TimeRollupType timeType;

        try {
            // Rollup names come from the metric definition; an unknown name fails in valueOf or in
            // the mapping switches, and is rethrown as a cache exception naming the metric.
            clusterType = getClusterRollupType(MetricClusterRollupType.valueOf(me.getClusterRollupType()));
            timeType = getTimeRollupType(MetricTimeRollupType.valueOf(me.getTimeRollupType()));
        } catch (Exception ex) {
            throw new MetricQueryDataCacheException("invalid rollup type in memory data store.  Metric: " + me.getId() + ":" + me.getName(), ex);
        }

        // Only the one-minute cache exists, so the frequency is fixed here and each slice is one
        // minute.
        MetricDataFrequency freq = MetricDataFrequency.ONE_MIN;
        int sliceSize = MetricDataFrequencyHelper.getFrequencyMinutes(freq);

        // todo: support different cache based on time range
        MetricCache<Long> cache = getCache(freq);
        // getCache returns null for every frequency but one minute; this guard keeps that case
        // from failing.
        if (cache == null) return null;

        TimeRollupMetricValue result = null;

        TimeRollUpMetricOperator rollUpMetricOperator = new TimeRollUpMetricOperator();
        // Number of slices in the period; it caps nothing in the loop below, whose exits are the
        // start time, a zero end time and the 50000 limit.
        int count = timePeriod / sliceSize;//count for number for slices
    
        if (markerLogEnabled) {
            LOGGER.debug(marker, "MetricQueryDataCache: starting rollup loop: lastLoadTime: {}", lastLoadTime);
        }
        long timer = -1;
        if (markerLogEnabled && LOGGER.isDebugEnabled(marker)) {
            timer = System.nanoTime();
        }
        //prepare time units for the time span
        List<Integer> timeUnits = new ArrayList<>(count);
        int loopCount = 0;
        // Example: startTime 100, lastLoadTime 104, slice 1 gives keys 104, 103, 102, 101, 100;
        // the next value, 99, is below the start and ends the loop.
        while (count > 0 && lastLoadTime > 0) {
            // Safety cap for very long ranges; after 50000 slices the walk stops and only the
            // newest keys collected so far are read.
            if (loopCount > 50000) {
                if (markerLogEnabled) {
                    LOGGER.info(marker, "MetricQueryDataCache: exiting due to massive loop...count: {} slizeSize: {} map size: {}", count, sliceSize,
                            cache.getTimeUnitsCount());
                }
                break;
            }
            // Keys are added while still inside the range; the first key below the start stops the
            // walk.
            if (lastLoadTime >= startTime) {
                timeUnits.add(lastLoadTime);
                lastLoadTime -= sliceSize;
                loopCount++;
            } else {
                if (markerLogEnabled) {
                    LOGGER.trace(marker, "MetricQueryDataCache: exiting as lastloadTime is less then startTime.  lastLoadTime: {} starttime: {}",
                            lastLoadTime, startTime);
                }
                break;
            }
        }

        // Map APM metricId/nodeId to SIM metricId/nodeId

        long metricIdToRead = metricId;
        IEntityDefinition scopeToRead = scope;
        final EntityType entityType = scope.getEntityType();

        // Deduplication applies only to node-scope metrics; other entity types always read their
        // own ids.
        if (simMetricDedupConfig.isDedupEnabledForAnyMachineAgentType() && entityType == EntityType.APPLICATION_COMPONENT_NODE) {
            // If an APM metric has a corresponding SIM metric, get the corresponding SIM typeIds.
            // We meed to pull from the SIM metric/node to get actual data.
            Optional<Long> simMetricIdOpt = getCachedSimMetricId(metricId);
            if (simMetricIdOpt.isPresent()) {
                long nodeId = scope.getEntityId();
                Optional<Long> simNodeIdOpt = getCachedSimNodeId(nodeId);
                // Both a metric mapping and a node mapping are needed; if either is missing, the
                // APM ids are read unchanged.
                if (simNodeIdOpt.isPresent()) {
                    metricIdToRead = simMetricIdOpt.get();
                    scopeToRead = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, simNodeIdOpt.get());
                    if (markerLogEnabled) {
                        LOGGER.trace(marker, "APM to SIM mapping found. APM metricId {} has been remapped to SIM metricId {}. APM scope {} has been remapped to SIM scope {}",
                                metricId, metricIdToRead, scope, scopeToRead);
                    }
                }
            }
        }

        // The entity type is converted to the cache's own type; the returned array follows the
        // order of timeUnits, newest first, with null where a minute holds no data.
        MetricCacheEntry<Long>[] cacheEntries = cache.read(timeUnits, metricIdToRead, MetricQueryDataCacheApi.convert(scopeToRead.getEntityType()), scopeToRead.getEntityId());

        // Null entries are counted first so an all-empty read can return null before any rollup
        // work.
        int nullCacheEntryCount = 0;
        for (MetricCacheEntry cacheEntry : cacheEntries) {
            if (cacheEntry == null) {
                nullCacheEntryCount++;
            }
        }

        // An empty read and an all-null read are both treated as a miss.
        if (cacheEntries.length == 0 || nullCacheEntryCount == cacheEntries.length) {
            logDebug(markerLogEnabled, marker, "MetricQueryDataCache: no metric data in the cache for the metric scope");
            return null;
        }
        int entryCount = 0, cacheEntryIndex;
        // Entries are visited newest first; null entries are skipped and only logged at trace
        // level.
        for (cacheEntryIndex = 0; cacheEntryIndex < cacheEntries.length; cacheEntryIndex++) {
            MetricCacheEntry<Long> record = cacheEntries[cacheEntryIndex];

            if (record == null) {
                if (markerLogEnabled && LOGGER.isTraceEnabled(marker)) {
                    int originalLastLoadTime = MetricQueryUtils.millisToMins(timeRange.getEndTime().getTime());
                    // The logged minute is recomputed from the original range end, since
                    // lastLoadTime has already been moved past the start.
                    LOGGER.trace(marker, "MetricQueryDataCache: record not found for time: {} for key: {}:{}:metric:{}",
                            originalLastLoadTime - cacheEntryIndex * sliceSize,
                            scope.getEntityType().name(), scope.getEntityId(), metricId);
                }
            } else {
                final int valTime = record.getTs();
                // Keys are descending, so the first entry older than the start means all remaining
                // entries are older too.
                if (valTime < startTime) {
                    break;
                } else if (valTime < endTime) {
                    // Entries at or after endTime are skipped; the first entry inside the window
                    // seeds the result, and each later one is folded into it.
                    if (result == null) {
                        result = createTimeRollupMetricValue(record, timeType);
                    } else {
                        // Each later entry is wrapped the same way and merged into the running
                        // result by the rollup operator.
                        rollUpMetricOperator.doRollUp(result, createTimeRollupMetricValue(record, timeType));
                    }
                    if (markerLogEnabled) {
                        LOGGER.trace(marker, "MetricQueryDataCache: Retrieving, and possible aggregating, :{}", record);
                    }
                    entryCount++;
                }
            }
        }
        // Reached when the only non-null entries fall at or after endTime, so nothing lies in the
        // window.
        if (entryCount == 0) {//all data are null but cache entries found
            logDebug(markerLogEnabled, marker, "MetricQueryDataCache: all cached metric data are null or out of time range");
            return null;
        }
        if (markerLogEnabled) {
            // The timer is only started when debug is enabled for the marker.
            LOGGER.debug(marker, "MetricQueryDataCache: ending rollup loop: time taken (ms): {}", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timer));
        }
        // The record is labelled with the caller's original entity type even when the data was
        // read from a remapped scope.
        return createMetricRecord(result, scope.getEntityType(), timeType, clusterType);
    }

    /**
     * Copies the rolled-up fields into a record, then sets its value: node metrics use only the
     * time rollup, while other entity types also pass the cluster rollup and group count.
     */
    private MetricRecord createMetricRecord(TimeRollupMetricValue result, EntityType entityTypeToRead, TimeRollupType timeType, ClusterRollupType clusterType) {
        MetricRecord metricRecord = new MetricRecord((int) result.getLatestTime(), result.getCurrent(), result.getGroupCount(), result.getSum(), result.getCount(),
                result.getMin(), result.getMax());

        if (entityTypeToRead == EntityType.APPLICATION_COMPONENT_NODE) {
            metricRecord.setValue(observedValuesOperator.getObservedValue(timeType, result.getSum(), result.getCount(), metricRecord.getCurVal()));
        } else {
            metricRecord.setValue(observedValuesOperator.getObservedValue(timeType, clusterType, result.getSum(), result.getCount(), result.getCurrent(), result.getGroupCount()));
        }
        return metricRecord;
    }

    private TimeRollupMetricValue createTimeRollupMetricValue(MetricCacheEntry<Long> record, TimeRollupType timeRollupType) {
        // Group count is narrowed to int to match the value type; the entry's minute becomes the
        // rollup timestamp.
        BaseMetricValue baseMetricValue = new BaseMetricValue(record.getSumVal(), record.getCountVal(),
                record.getMinVal(), record.getMaxVal(), record.getCurVal(),
                record.getGroupCountVal().intValue());

        return new TimeRollupMetricValue(baseMetricValue, timeRollupType, record.getTs());
    }

    /**
     * Both lookups return empty when no mapping was recorded; mappings are added by
     * mapApmMetricScopePairToSimMetricScopePair.
     */
    private Optional<Long> getCachedSimNodeId(long apmNodeId) {
        Map<Long, Long> apmNodeToSimNodeMap = apmToSimRemappingData.getApmNodeToSimNodeMap();
        Long simNode = apmNodeToSimNodeMap.get(apmNodeId);
        return Optional.ofNullable(simNode);
    }

    private Optional<Long> getCachedSimMetricId(long apmMetricId) {
        Map<Long, Long> apmMetricToSimMetricMap = apmToSimRemappingData.getApmMetricToSimMetricMap();
        Long simMetric = apmMetricToSimMetricMap.get(apmMetricId);
        return Optional.ofNullable(simMetric);
    }

    /**
     * Only ONE_MIN has a cache; every other frequency gets null, which read paths treat as nothing
     * cached.
     */
    public MetricCache<Long> getCache(MetricDataFrequency freq) {
        if (freq == MetricDataFrequency.ONE_MIN) {
            return minuteCache;
        } else {
            return null;
        }
    }

    /**
     * Adjusts start time of a request according to the parameters, then map the start time to a window of cache time
     * The objective is to service the request with data in cache while the data is incomplete (not sent by agent yet)
     */
    public TimeRange adjustStartTime(TimeRange timeRange, int timePeriod) throws InternalServerException {
        // Frequency is derived from the whole range; only one-minute ranges are shifted, and all
        // others are returned unchanged.
        final MetricDataFrequency freq = calcFrequencyBean.calcFrequency(timeRange);
        int startTime = MetricQueryUtils.millisToMins(timeRange.getStartTime().getTime());
        int endTime = MetricQueryUtils.millisToMins(timeRange.getEndTime().getTime());

        switch (freq) {
            case ONE_MIN:
                final int maxDiff = MAX_SKEW;
                int diff;
                // Minutes newer than two minutes before now may still be waiting for agent
                // uploads, so this is the newest minute treated as complete.
                int cacheCompleteDataTimeReference = MetricQueryUtils.millisToMins(ClockUtils.getCurrentTime()) - AGENT_UPLOAD_WINDOW;
                // Example: now is minute 1000, so the reference is 998. A range of 990 to 1005
                // gives diff 7, the start moves to 983, and with timePeriod 15 the new end is 983
                // + 15 - 1 = 997.
                if (endTime > cacheCompleteDataTimeReference) {
                    diff = endTime - cacheCompleteDataTimeReference;//the time window when cache is not completely available
                    //normally  the metrics is uploaded every  one minute or short frequency by agent.  If the time span is bigger then maxDiff, then
                    //there is certainly some data did not arrive controller yet.   we have to throw it under the bus to until the data is
                    //completely available (the cache time starts AGENT_UPLOAD_WINDOW minutes earlier)
                    if (!MetricDataCacheTestContext.testMode && diff > maxDiff) {
                        // Outside test mode the shift is capped: an end of 1020 against a
                        // reference of 998 gives diff 22, which is cut to 15.
                        diff = maxDiff;
                    }
                    startTime -= diff;
                }
                // The new end keeps the requested length, counted inclusively from the shifted
                // start.
                final int newEndTime = startTime + timePeriod - 1;

                final TimeRange range = new TimeRange();
                range.setStartTime(new Date(MetricQueryUtils.minsToMillis(startTime)));
                range.setEndTime(new Date(MetricQueryUtils.minsToMillis(newEndTime)));
                return range;
            // Ten- and sixty-minute ranges are logged at warn and passed through, so the caller's
            // range is used as is.
            case TEN_MIN:
            case SIXTY_MIN:
                // Not supported yet
                REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogWarn(ID000573, "Unsupported frequency used for time range: {}", timeRange);
                return timeRange;
            default:
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError(ID000573, "invalid frequency used for time range: {}", timeRange);
                return timeRange;
        }
    }

    /**
     * Compacts a per-minute result by dropping empty slots while keeping each value paired with
     * its minute; it returns the same object when there are no gaps.
     */
    private MetricCacheResult removeNullValues(MetricCacheResult result) {
        // Find out how many non null values exist
        int newSize = 0;
        for (int i = 0; i < result.getSize(); i++) {
            if (result.getValue(i) != null) {
                newSize++;
            }
        }

        // Nothing to do
        if (newSize == result.getSize()) {
            return result;
        }

        // Create new result with right size
        MetricCacheResult newResult = new MetricCacheResult(newSize);
        int newPos = 0;
        for (int i = 0; i < result.getSize(); i++) {
            if (result.getValue(i) != null) {
                newResult.setValue(newPos, result.getValue(i));
                newResult.setTimeMin(newPos, result.getTimeMin(i));
                newPos++;
            }
        }
        return newResult;
    }

    /**
     * @param timePeriod length of the requested time range in minutes
     * @param me         METRIC DESC
     * @param scope      SCOPE OF METRICS REQUEST
     */
    public MetricCacheResult getMetricValues(int timePeriod, MetricProto.Metric me, EntityDefinition scope,
                                             FunctionType functionType, TimeRange timeRange,
                                             MetricDataFrequency freq) throws ServerException {

        // Unlike the rollup path, this does not check registration first; it lays cached values
        // out per slice for the requested function type.
        long metricId = me.getId();
        REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(ID000573, "MetricQueryDataCache: getMetricValues:  timePeriod: {} start time: {}  metricId: {}  scope: {} function type: {}",
                timePeriod, timeRange, metricId, scope, functionType.name());

        MetricClusterRollupType clusterType;
        MetricTimeRollupType timeType;

        try {
            clusterType = MetricClusterRollupType.valueOf(me.getClusterRollupType());
            timeType = MetricTimeRollupType.valueOf(me.getTimeRollupType());
        } catch (Exception ex) {
            throw new MetricQueryDataCacheException("invalid rollup type in memory data store.  Metric: " + me.getId() + ":" + me.getName(), ex);
        }

        // The slice length comes from the given frequency, but only one-minute data can be found,
        // since getCache returns null for every other frequency.
        int sliceSize = MetricDataFrequencyHelper.getFrequencyMinutes(freq);

        // todo: support different cache based on time range
        MetricCache<Long> cache = getCache(freq);
        // One slot per slice plus one; with timePeriod 5 and slice 1, six slots are allocated.
        int resultSize = timePeriod / sliceSize + 1;
        MetricCacheResult result = new MetricCacheResult(resultSize);
        // With no cache, the full-size result is returned as is, with every slot null, and it is
        // not compacted.
        if (cache == null) return result;

        int startTime = MetricQueryUtils.millisToMins(timeRange.getStartTime().getTime());
        int lastLoadTime = MetricQueryUtils.millisToMins(timeRange.getEndTime().getTime());

        int count = 0, valTime, requestedTime;
        List<Integer> timeUnits = new ArrayList<>(count);
        int loopCount = 0;
        // Keys are built newest first, from the range end down to the start, with the same 50000
        // cap as the rollup path.
        while (count < timePeriod && lastLoadTime > 0) {
            if (loopCount > 50000) {
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogInfo(ID000573, "MetricQueryDataCache:  NON-ROLLUP: exiting due to 50K limit");
                break;
            }

            if (lastLoadTime < startTime) {
                break;
            } else {
                timeUnits.add(lastLoadTime);
                lastLoadTime -= sliceSize;
                loopCount++;
            }
        }

        // Reads the caller's scope directly; no APM to SIM remapping is applied here.
        MetricCacheEntry<Long>[] cacheEntries = cache.read(timeUnits, metricId, MetricQueryDataCacheApi.convert(scope.getEntityType()), scope.getEntityId());
        for (int i = 0; i < cacheEntries.length; i++) {
            MetricCacheEntry<Long> record = cacheEntries[i];
            // A missing minute just leaves its slot null, and removeNullValues drops it at the
            // end.
            if (record == null) {
                if (count > 0) {
                    count += sliceSize;
                }
            } else {
                valTime = record.getTs();
                requestedTime = timeUnits.get(i);

                // the record must belong to the requested time unit
                if (requestedTime != valTime) {
                    // Each entry is checked against the key it was read for; a mismatch means the
                    // cache broke its ordering and the whole call fails.
                    throw new MetricQueryDataCacheException("MetricQueryDataCache Error: Internal Error:  key lookup time doesn't match time in cache record. Looked up: " + requestedTime + " but got " + valTime);
                }
                // Keys descend, so the first entry before the start ends the scan.
                if (valTime < startTime) {
                    break;
                }
                // Entries at or beyond start plus timePeriod lie outside the window and are not
                // stored.
                if (valTime - startTime >= timePeriod) {
                    if (count > 0) {
                        count += sliceSize;
                    }
                } else {

                    //found data in cache.  Accumulate it to return as a result.
                    count += sliceSize;
                    // Slot index is the distance from the start in slices; example: start 100 and
                    // valTime 103 with slice 1 gives slot 3.
                    int offset = (valTime - startTime) / sliceSize;
                    result.setTimeMin(offset, valTime);
                    switch (functionType) {
                        case CURRENT:
                            result.setValue(offset, record.getCurVal());
                            break;
                        case SUM:
                            result.setValue(offset, record.getSumVal());
                            break;
                        case COUNT:
                            result.setValue(offset, record.getCountVal());
                            break;
                        case GROUP_COUNT:
                            result.setValue(offset, record.getGroupCountVal());
                            break;
                        case OCCURRENCES:
                            // OCCURRENCES stores 1 for each minute that has data, whatever the
                            // values are.
                            result.setValue(offset, 1L);
                            break;
                        case MIN:
                            result.setValue(offset, record.getMinVal());
                            break;
                        case MAX:
                            result.setValue(offset, record.getMaxVal());
                            break;
                        case VALUE:
                            // Node metrics derive the value from the time rollup alone; other
                            // entity types also need the cluster rollup and group count.
                            if (scope.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
                                result.setValue(offset, observedValuesOperator.getObservedValue(getTimeRollupType(timeType),
                                        record.getSumVal(), record.getCountVal(), record.getCurVal()));
                            } else {
                                result.setValue(offset, observedValuesOperator.getObservedValue(getTimeRollupType(timeType), getClusterRollupType(clusterType),
                                        record.getSumVal(), record.getCountVal(), record.getCurVal(), record.getGroupCountVal().intValue()));
                            }
                            break;
                        default:
                            // Any function type not listed fails the whole call rather than
                            // leaving the slot empty.
                            throw new IllegalArgumentException("Invalid function type!");
                    }
                }

            }
        }
        // The caller gets only the filled slots, oldest first.
        return removeNullValues(result);
    }

    /**
     * Deletes the stored values of each pair from every cache in the array, which currently holds
     * only the minute cache.
     */
    private void removeMetricsFromMetricCache(List<MetricScopePair> metricScopePairs) {
        MetricCache<Long>[] caches = new MetricCache[]{minuteCache};
        for (MetricScopePair metricScopePair : metricScopePairs) {
            for (MetricCache<Long> cache : caches) {
                cache.delete(metricScopePair.getMetricId(), MetricQueryDataCacheApi.convert(metricScopePair.getScope().getEntityType()),
                        metricScopePair.getScope().getEntityId());
            }
        }
    }

    /**
     * Removes physical MetricScopePair from cacheable metric collection of CacheableMetricTypes.
     */
    private boolean removeMetricScopePairFromCachedMetricCache(MetricScopePair pair) {
        // Drops the pair's registration entry for its entity type. It returns true on every path,
        // so callers always go on to delete the pair's cached values.
        final IEntityDefinition scope = pair.getScope();

        // Only the CACHED_METRICS map of METRIC entries is touched here.
        EntityIdMetricIdKeyedCache<CacheableMetricEntry> cachedMetricsMap = cacheableMetricTypes.get(scope.getEntityType(), CacheMetaData.MapType.CACHED_METRICS, CacheMetaData.Type.METRIC);

        final CacheableMetricEntry entry = cachedMetricsMap.get(scope.getEntityId(), pair.getMetricId());
        REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(ID000573, "Checking reference count on cached metric to see if it may be removed:  metric: {} entity: {}", pair.getMetricId(), scope);
        if (entry != null) {
            cachedMetricsMap.remove(scope.getEntityId(), pair.getMetricId());
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(ID000573, "Reference count is zero on cached metric, removed from cache:  metric: {} entity: {}", pair.getMetricId(), scope);
        }

        return true;
    }

    /**
     * Remove metrics with a particular metric ID from the cache.
     * <p>
     * We expect that a metric scope pair is already filtered by the caller,  no longer associated with dashboard.
     * So we just need remove the cached metrics for the scope
     */
    public Future removeMetricsByMetricIdAsync(final Set<Long> metricIds) {
        // The removal runs on the processor queue, so it is ordered after any registration
        // submitted earlier; the Future lets callers wait for it.
        return invokeAsyncTask(() -> removeMetricsNoCount(metricIds));
    }

    /**
     * Submits work to the single processor queue. In test mode it waits for the task so tests see
     * its effects; on interruption or task failure it logs and returns null instead of a Future.
     */
    private Future<?> invokeAsyncTask(Runnable task) {
        try {
            Future future = processorExecutor.submit(task);
            if (MetricDataCacheTestContext.testMode) {
                future.get();
            }
            return future;
        } catch (InterruptedException ie) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000493", "Task interrupted", ie);
            // The interrupt flag is restored so the calling thread still sees that it was
            // interrupted.
            Thread.currentThread().interrupt();
        } catch (ExecutionException ee) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000493", "Error in executing task", ee);
        }

        return null;
    }

    /**
     * Scans every registered pair and removes those whose metric id is in the set, from the
     * registry, from the registration maps and from the stored values.
     */
    private void removeMetricsNoCount(Set<Long> metricIds) {
        if (metricIds.isEmpty()) {
            // No work to do. Return right away
            return;
        }

        final List<MetricScopePair> metricsToRemoveFromCache = new ArrayList<>();
        // The key set of a ConcurrentHashMap is a live view, so iter.remove below deletes the pair
        // from optimizedMetrics directly.
        Set<MetricScopePair> pairs = optimizedMetrics.keySet();
        Iterator<MetricScopePair> iter = pairs.iterator();

        // With deduplication, the mapped SIM ids are added so that SIM pairs registered through
        // remapping are removed along with their APM sources.
        if (simMetricDedupConfig.isDedupEnabledForAnyMachineAgentType()) {
            // In order to delete SIM metric here, we need to update metricIds collection to contain SIM metrics.
            metricIds = combineMappedSimMetricIdsWithSet(metricIds);
        }

        while (iter.hasNext()) {
            // Interning leaves stored keys as they are, since they were interned on registration;
            // iter.remove still removes the original key.
            MetricScopePair pair = convertMetricScopePair(iter.next());

            // Matching is by metric id alone, so the metric is removed for every entity it was
            // registered under.
            if (metricIds.contains(pair.getMetricId())) {
                //remove metric from optimized KV-store
                iter.remove();
                if (removeMetricScopePairFromCachedMetricCache(pair)) {
                    //remove metric from cache
                    metricsToRemoveFromCache.add(pair);
                }
            }
        }

        // Stored values are deleted after the scan, in one pass over the collected pairs.
        removeMetricsFromMetricCache(metricsToRemoveFromCache);
    }

    /**
     * Queued like the other removals; the empty check happens when the task runs.
     */
    public Future removeMetricsForEntityDefAsync(final Set<IEntityDefinition> entityDefinitions) {
        return invokeAsyncTask(() -> removeMetricsOfEntitiesNoCount(entityDefinitions));
    }

    private void removeMetricsOfEntitiesNoCount(Set<IEntityDefinition> entityDefinitions) {
        if (entityDefinitions.isEmpty()) {
            // No work to do. Return right away
            return;
        }

        // Collects every registered pair belonging to any of the given entities, then reuses the
        // common removal path.
        Set<MetricScopePair> metricScopePairs = cacheableMetricTypes.getAllMetricScopePairsForEntityDefinitions(entityDefinitions);
        removeMetricScopePairsNoCount(metricScopePairs);
    }

    /**
     * Common removal for explicit pairs, used by the purger, by the per-entity removal and by
     * removeMetricsAsync; pairs that are not registered pass through without error.
     */
    private void removeMetricScopePairsNoCount(Set<MetricScopePair> metricScopePairs) {
        final List<MetricScopePair> metricsToRemoveFromCache = new ArrayList<>();

        for (MetricScopePair pair : metricScopePairs) {
            //remove metric from optimized KV-store
            optimizedMetrics.remove(pair);
            // This call returns true on every path, so each pair is queued for value deletion.
            if (removeMetricScopePairFromCachedMetricCache(pair)) {
                //remove metric from cache
                metricsToRemoveFromCache.add(pair);
            }
        }
        removeMetricsFromMetricCache(metricsToRemoveFromCache);
    }

    /**
     * Maps APM metrics to SIM metrics for collection of metric ids, returning combined set of them.
     *
     * @param metricIds set of metric ids to dedup
     * @return combined metric ids with mapped metric ids
     */
    private Set<Long> combineMappedSimMetricIdsWithSet(Set<Long> metricIds) {
        // Example: ids {5, 6} with the mapping 5 to 50 give {5, 6, 50}; with no mapping for any
        // id, the input set itself is returned.
        Set<Long> newMetricIds = new HashSet<>();

        Map<Long, Long> apmMetricToSimMetricMap = apmToSimRemappingData.getApmMetricToSimMetricMap();

        for (Long metricId : metricIds) {
            Long simMetricId = apmMetricToSimMetricMap.get(metricId);
            if (simMetricId != null) {
                newMetricIds.add(simMetricId);
            }
        }

        // Optimization. Return early if there is nothing else to do
        if (newMetricIds.isEmpty()) {
            return metricIds;
        }

        // Combine sets together
        newMetricIds.addAll(metricIds);
        // The result holds both the mapped SIM ids and all the original ids.
        return newMetricIds;
    }

    /**
     * Package-level entry point that queues removal of explicit pairs.
     */
    Future removeMetricsAsync(Set<MetricScopePair> metricScopePairs) {
        return invokeAsyncTask(() -> removeMetricScopePairsNoCount(metricScopePairs));
    }

    /**
     * Registration is queued, so a pair is not visible to isMetricInCache until the task has run.
     */
    public Future<?> addMetric(MetricScopePair metricScopePair) {
        return invokeAsyncTask(() -> addMetricSync(metricScopePair));
    }

    /**
     * The whole set is registered in one task, in the set's iteration order.
     */
    public Future<?> addMetrics(Set<MetricScopePair> metricScopePairs) {
        return invokeAsyncTask(() -> addMetricsSync(metricScopePairs));
    }

    private void addMetricsSync(Set<MetricScopePair> metricScopePairs) {
        metricScopePairs.forEach(this::addMetricSync);
    }

    /**
     * Runs on the processor thread. It validates the pair, interns its scope, records it as
     * registered, adds a registration entry if none exists, and then tries to set up an APM to SIM
     * mapping.
     */
    private void addMetricSync(MetricScopePair pair) {

        // Pairs with a non-positive metric id are logged and skipped entirely.
        if (!validateRegisteredScope(pair)) {
            return;
        }

        //interns entity definition to use memory efficient version
        pair = convertMetricScopePair(pair);

        // From here on the interned pair is used, so map keys share one scope instance per entity.
        final IEntityDefinition scope = pair.getScope();

        if (entityContextMarkerLogEnabled) {
            final Marker marker = MarkerFactory.getMarker(scope.toString());
            LOGGER.debug(marker, "registering metric with cache:  metric: {} entity: {}", pair.getMetricId(), scope);
        }

        // Putting an existing pair again changes nothing, since the value is always TRUE.
        optimizedMetrics.put(pair, Boolean.TRUE);


        // An existing entry is kept so its registration minute, which isMetricInCache depends on,
        // is not reset by a later registration.
        CacheableMetricEntry cacheableMetricEntry = cacheableMetricTypes.get(scope.getEntityType(), CacheMetaData.MapType.CACHED_METRICS, CacheMetaData.Type.METRIC).get(scope.getEntityId(), pair.getMetricId());
        if(cacheableMetricEntry == null){
            addMetricInternal(pair, CacheMetaData.MapType.CACHED_METRICS);
        }
        // Remapping is attempted on every registration, including repeats, and only the mapper
        // decides whether it applies.
        mapApmMetricScopePairToSimMetricScopePair(pair);
    }

    /**
     * Check if scope is already interned, if not, intern it.
     *
     * @param pair scope
     * @return interned scope
     */
    private MetricScopePair convertMetricScopePair(MetricScopePair pair) {
        // Pairs whose scope is already the interned type are returned unchanged; any other scope
        // is replaced by the metadata cache's interned definition for the same type and id.
        if (!(pair.getScope() instanceof MemoryEfficientEntityDefinition)) {
            //interns entity definition to use memory efficient version
            return new MetricScopePair(pair.getMetricId(), metadataCache.internEntityDefinition(pair.getScope().getEntityType(), pair.getScope().getEntityId()));
        }

        return pair;
    }

    /**
     * Add metric to particular type of metric cache map in CacheableMetricTypes.
     *
     * @param pair    physical metric scope pair to add
     * @param mapType map type, @see CacheMetaData.MapType
     */
    @VisibleForTesting
    public void addMetricInternal(MetricScopePair pair, CacheMetaData.MapType mapType) {
        // Records the current minute as the registration time, which is what lets isMetricInCache
        // refuse ranges starting at or before it.
        final IEntityDefinition scope = pair.getScope();
        // The target map is chosen by entity type and map type; putIfAbsent leaves an earlier
        // timestamp in place.
        final EntityIdMetricIdKeyedCache<CacheableMetricEntry> appropriateMap = cacheableMetricTypes.get(scope.getEntityType(),
                mapType, CacheMetaData.Type.METRIC);

        //Let's not replace existing entry since the timestamp might be important
        appropriateMap.putIfAbsent(scope.getEntityId(), pair.getMetricId(),
                new CacheableMetricEntry(MetricQueryUtils.millisToMins(ClockUtils.getCurrentTime())));
    }

    /**
     * adding sanity check to reject invalid scope
     */
    private boolean validateRegisteredScope(MetricScopePair pair) {
        // Only the metric id is checked; the scope is not.
        if (pair.getMetricId() <= 0) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError(ID000573, "Trying to register metric id <= 0 in cache, skipped {}", pair);
            return false;
        }
        return true;
    }

    /**
     * Does nothing before init, since minuteCache is still null. Afterwards it drops all values
     * and moves cacheStartTime to now, so isCacheable refuses ranges starting before the reset.
     * Registrations are kept.
     */
    public void clearData() {
        if (minuteCache != null) {
            initMetricCaches();
            cacheStartTime = MetricQueryUtils.millisToMins(
                    System.currentTimeMillis());
        }
    }

    @VisibleForTesting
    public void clearCache() {
        // Unlike clearData, this also empties the registration maps, but it leaves cacheStartTime
        // unchanged.
        initMetricCaches();
        cacheableMetricTypes.clear();
    }

    public void reportMetrics() {
        // Pair count is reported as an average, while queue length, hits, misses and
        // registered-metric count are reported as count or observed values.
        AgentReportingHelper.reportAverageMetric(METRICSCOPES_CACHE_COUNT, cacheableMetricTypes.getTotalNumberOfMetricScopePairs());
        // processorExecutorConfig is only set by initThreadPool, so this needs init to have run.
        AgentReportingHelper.reportCountMetric(MQDC_PROCESSOR_QUEUE_SIZE_METRIC, processorExecutorConfig.getQueue().size());

        AgentReportingHelper.reportObservedMetric(MQDC_HIT_COUNT, hitCount.longValue());
        AgentReportingHelper.reportObservedMetric(MQDC_MISS_COUNT, missCount.longValue());
        AgentReportingHelper.reportObservedMetric(MQDC_METRIC_COUNT, optimizedMetrics.size());
    }

    /**
     * Applies only when the mapper says the pair should be remapped. It records the first metric
     * and node mappings and registers the SIM pair; a ServerException from the mapper is logged
     * and registration of the original pair still stands.
     */
    private void mapApmMetricScopePairToSimMetricScopePair(MetricScopePair pair) {
        if (!apmMetricToSimMetricMapper.shouldRemapMetricScopePair(pair)) {
            return;
        }

        REPETITIVE_MESSAGE_LOGGER.throttleWithoutArgumentLogDebug(ID_000507, "MetricScopePair {} will be remapped to SIM.", pair);

        try {

            long apmMetricId = pair.getMetricId();
            // The pair's entity id is treated as the APM node id.
            long apmNodeId = pair.getScope().getEntityId();

            Map<Long, Long> apmMetricToSimMetricMap = apmToSimRemappingData.getApmMetricToSimMetricMap();
            Map<Long, Long> apmNodeToSimNodeMap = apmToSimRemappingData.getApmNodeToSimNodeMap();

            // The mapper may return absent, in which case nothing is recorded and only a debug
            // line is logged.
            com.google.common.base.Optional<MetricScopePair> simMspOpt = apmMetricToSimMetricMapper.getRemappedMetricScopePair(pair);

            if (simMspOpt.isPresent()) {
                MetricScopePair simMsp = simMspOpt.get();
                long simMetricId = simMsp.getMetricId();
                long simNodeId = simMsp.getScope().getEntityId();

                // Existing mappings are never overwritten here; a node mapping that changes is
                // handled by updateApmToSimNodeMapping.
                if (!apmMetricToSimMetricMap.containsKey(apmMetricId)) {
                    apmMetricToSimMetricMap.put(apmMetricId, simMetricId);
                }

                if (!apmNodeToSimNodeMap.containsKey(apmNodeId)) {
                    apmNodeToSimNodeMap.put(apmNodeId, simNodeId);
                }

                // The SIM pair is registered through addMetric, so it is queued as a separate task
                // behind the current one.
                addMetric(simMsp);

                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(ID_000507, "MetricScopePair {} has been remapped to SIM MetricScopePair {}",
                        pair, simMsp);
            } else {
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(ID_000507, "A SIM mapping was not found for MetricScopePair {}", pair);
            }
        } catch (ServerException ex) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogWarn(ID_000507, "An exception was thrown while remapping metric scope pair {}.", pair, ex);
        }
    }

    /**
     * Converts the stored rollup enums to the operator enums; any other value throws
     * IllegalArgumentException, which the read paths catch and rethrow as a cache exception.
     */
    private ClusterRollupType getClusterRollupType(MetricClusterRollupType metricClusterRollupType) {
        switch (metricClusterRollupType) {
            case INDIVIDUAL:
                return ClusterRollupType.INDIVIDUAL;
            case COLLECTIVE:
                return ClusterRollupType.COLLECTIVE;
            default:
                throw new IllegalArgumentException("invalid value :" + metricClusterRollupType);
        }
    }

    private TimeRollupType getTimeRollupType(MetricTimeRollupType metricTimeRollupType) {
        switch (metricTimeRollupType) {
            case AVERAGE:
                return TimeRollupType.AVERAGE;
            case SUM:
                return TimeRollupType.SUM;
            case CURRENT:
                return TimeRollupType.CURRENT;
            default:
                throw new IllegalArgumentException("invalid value :" + metricTimeRollupType);
        }
    }

    /**
     * Returns map of cached metrics for entity types {@link EntityType#APPLICATION}, {@link EntityType#APPLICATION_COMPONENT},
     * {@link EntityType#APPLICATION_COMPONENT_NODE}.
     *
     * @return Map of cached metrics
     */
    public Map<EntityType, EntityIdMetricIdKeyedCache<CacheableMetricEntry>> getCachedMetricsMap() {
        // Returns the live registration maps for the three entity types, not copies, so changes
        // through them affect the cache.
        Map<EntityType, EntityIdMetricIdKeyedCache<CacheableMetricEntry>> ret = new EnumMap<>(EntityType.class);

        ret.put(EntityType.APPLICATION, cacheableMetricTypes.get(new MetricMetadataKey(EntityType.APPLICATION,
                CacheMetaData.MapType.CACHED_METRICS, CacheMetaData.Type.METRIC)));

        ret.put(EntityType.APPLICATION_COMPONENT, cacheableMetricTypes.get(new MetricMetadataKey(EntityType.APPLICATION_COMPONENT,
                CacheMetaData.MapType.CACHED_METRICS,
                CacheMetaData.Type.METRIC)));

        ret.put(EntityType.APPLICATION_COMPONENT_NODE, cacheableMetricTypes.get(new MetricMetadataKey(EntityType.APPLICATION_COMPONENT_NODE,
                CacheMetaData.MapType.CACHED_METRICS, CacheMetaData.Type.METRIC)));

        return ret;
    }

    /**
     * Updates the APM to SIM node mapping for the given APM node and re-registers the cached metrics of the old
     * SIM node under the new SIM node.
     */
    public void updateApmToSimNodeMapping(long apmNodeId) {
        // Only nodes that already have a mapping are updated; others return at once.
        Map<Long, Long> apmNodeToSimNodeMap = apmToSimRemappingData.getApmNodeToSimNodeMap();

        if (!apmNodeToSimNodeMap.containsKey(apmNodeId)) {
            return;
        }
        long oldSimNodeId = apmNodeToSimNodeMap.get(apmNodeId);
        // A result of -1 from the mapper, or an unchanged id, leaves everything as it is.
        long simNodeId = apmMetricToSimMetricMapper.getSimNodeIdByApmNodeId(apmNodeId);
        if (simNodeId != -1 && simNodeId != oldSimNodeId) {
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(ID000573, "Updating APM to SIM mapping for nodeId {}. Old SIM nodeId: {} new SIM nodeId: {}",
                    apmNodeId, oldSimNodeId, simNodeId);
            // The new node mapping is stored before re-registration, so later queries read from
            // the new SIM node.
            apmNodeToSimNodeMap.put(apmNodeId, simNodeId);
            EntityIdMetricIdKeyedCache<CacheableMetricEntry> metricMap = cacheableMetricTypes.get(EntityType.APPLICATION_COMPONENT_NODE,
                    CacheMetaData.MapType.CACHED_METRICS, CacheMetaData.Type.METRIC);
            if (metricMap == null || metricMap.isEmpty()) {
                return;
            }
            // Example: APM node 7 maps to 70 and the mapper now gives 71; the map becomes 7 to 71,
            // and each metric registered on node 70 is queued for registration on node 71. Entries
            // for node 70 are not removed here.
            for (EntityIdMetricIdTuple pair : metricMap.keySet()) {
                if (pair.getEntityId() == oldSimNodeId) {
                    IEntityDefinition newScope = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, simNodeId);
                    // Each re-registration goes through the async queue, so the new node's
                    // registration minutes are set when those tasks run.
                    addMetric(new MetricScopePair(pair.getMetricId(), newScope));
                }
            }
        }
    }

    public void reportCacheHitsMissesInternal(int hits, int misses) {
        // Called by query code to add the hit and miss totals of one request; LongAdder allows
        // concurrent adds without locking.
        hitCount.add(hits); missCount.add(misses);
    }

    /**
     * Holds the two concurrent maps shared by the registration, read and removal paths; Lombok's
     * Data generates the getters used above.
     */
    @Data
    private static class ApmToSimRemappingData {
        /**
         * Keyed by APM node id and giving the SIM node id; entries are written by remapping and
         * replaced by updateApmToSimNodeMapping.
         */
        private final Map<Long, Long> apmNodeToSimNodeMap;
        private final Map<Long, Long> apmMetricToSimMetricMap;
    }
}
