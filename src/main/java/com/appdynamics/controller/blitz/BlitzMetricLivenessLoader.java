/*
 * Loads past daily liveness of application nodes and tiers from the Blitz reader service into the
 * entity liveness tracker, either on a named single-thread executor or inline. The driver reads
 * anchor metrics, keeps those that need liveness data, and builds metric-to-entity-id maps: a
 * tier-level metric maps to its tier, and any other metric maps to every node of its application.
 * Each map is split into batches, and each batch becomes one day-granular liveness query with
 * retries. Every report is turned into per-entity boolean day arrays that are passed to the
 * tracker. The Blitz configuration manager must be set through initialize or the test constructor
 * before a load gets past the Blitz-enabled check.
 */
package com.appdynamics.controller.blitz;

import com.appdynamics.blitz.reader.api.BlitzReaderApi;
import com.appdynamics.blitz.reader.client.BlitzReaderClientModule;
import com.appdynamics.blitz.shared.avro.EntityLiveness;
import com.appdynamics.blitz.shared.avro.LivenessGranularity;
import com.appdynamics.blitz.shared.avro.MetricLiveness;
import com.appdynamics.blitz.shared.avro.MetricLivenessQuery;
import com.appdynamics.blitz.shared.avro.MetricLivenessReport;
import com.appdynamics.blitz.shared.avro.TimeRange;
import com.appdynamics.blitz.shared.op.dto.common.BlitzEntityType;
import com.appdynamics.disc.lifecycle.LifecycleManager;
import com.appdynamics.disc.lifecycle.LifecycleModule;
import com.appdynamics.entity.liveness.ControllerEntityAnchorMetricLoader;
import com.appdynamics.entity.liveness.api.AnchorMetric;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.platform.rest.client.Call;
import com.appdynamics.platform.rest.client.Endpoint;
import com.appdynamics.platform.rest.client.Response;
import com.appdynamics.platform.rest.client.RestClientConfig;
import com.appdynamics.platform.rest.client.exception.RestClientException;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.blitz.IBlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is reading metric liveness data from Blitz Reader.
 * The loader can run either asynchronously on its own executor or synchronously.
 */
@Singleton
public class BlitzMetricLivenessLoader {
    private static final Logger log = LoggerFactory.getLogger(BlitzMetricLivenessLoader.class);
    /**
     * Logged whenever the tracker is found disabled between batches, just before the remaining
     * requests are abandoned.
     */
    private static final String LOADER_STOPPED_MANUALLY = "ID000582 Blitz data loader is stopped because entity liveness tracker is disabled.";
    private final EntityLivenessTracker entityLivenessTracker;
    private final ControllerEntityAnchorMetricLoader anchorMetricLoader;
    private final IMetadataCache metadataCache;
    private final IConfigurationManagerInternal configurationManager;
    private final ExecutorRegistry executorRegistry;
    /**
     * Not final: the injected constructor leaves it null until initialize is called, while the
     * test constructor sets it directly.
     */
    private IBlitzConfigurationManager blitzConfigurationManager;
    /**
     * Set only by the test constructor; when it is null, each load takes the client from a freshly
     * built Guice injector.
     */
    private BlitzReaderApi blitzReaderApi;

    @Inject
    BlitzMetricLivenessLoader(EntityLivenessTracker entityLivenessTracker,
                              IMetadataCache metadataCache,
                              ControllerEntityAnchorMetricLoader anchorMetricLoader,
                              IConfigurationManagerInternal configurationManager,
                              ExecutorRegistry executorRegistry) {
        this.entityLivenessTracker = entityLivenessTracker;
        this.metadataCache = metadataCache;
        this.anchorMetricLoader = anchorMetricLoader;
        this.configurationManager = configurationManager;
        this.executorRegistry = executorRegistry;
    }

    @VisibleForTesting
    BlitzMetricLivenessLoader(EntityLivenessTracker entityLivenessTracker,
                              IBlitzConfigurationManager blitzConfigurationManager,
                              BlitzReaderApi blitzReaderApi,
                              IMetadataCache metadataCache,
                              ControllerEntityAnchorMetricLoader anchorMetricLoader,
                              IConfigurationManagerInternal configurationManager,
                              ExecutorRegistry executorRegistry) {
        this.entityLivenessTracker = entityLivenessTracker;
        this.blitzConfigurationManager = blitzConfigurationManager;
        this.blitzReaderApi = blitzReaderApi;
        this.metadataCache = metadataCache;
        this.anchorMetricLoader = anchorMetricLoader;
        this.configurationManager = configurationManager;
        this.executorRegistry = executorRegistry;
    }

    /**
     * Must run before loadHistoricalLivenessData on the injected path. Otherwise the Blitz-enabled
     * check reads from a null manager, and the exception is caught there so the run reports
     * FAILURE.
     */
    public void initialize(BlitzConfigurationManager blitzConfigurationManager) {
        this.blitzConfigurationManager = blitzConfigurationManager;
    }

    /**
     * Runs the historical liveness loader on a dedicated single-thread executor.
     */
    public void loadHistoricalLivenessDataAsync() {
        // Registering by name reuses an existing executor with that name, so repeated async calls
        // queue on one thread rather than running in parallel.
        ExecutorService loader = executorRegistry.registerExecutorIfAbsent("BlitzEntityLivenessLoader",
                ExecutorConfig.builder().threadLimits(1).keepAliveTime(600L).build()).get();

        // Returns at once; the LoaderStats produced on the executor thread are only logged, never
        // returned to this caller.
        loader.execute(this::loadHistoricalLivenessData);
    }

    /**
     * Main driver method to call by both the asynchronous and synchronous paths.
     */
    public LoaderStats loadHistoricalLivenessData() {
        LoaderStats stats = new LoaderStats();
        long startTime = System.currentTimeMillis();
        // Read once per run, so a flag change takes effect on the next run. The retry, timeout and
        // day flags are read again for each request.
        int batchSize = ControllerFlags.getInstance().getBlitzLoadBatchSize();
        LoaderStatus status;
        try {
            Set<AnchorMetric> anchorMetrics = anchorMetricLoader.load();
            // Counts every anchor metric loaded, while numOfEntities below counts only entities of
            // metrics that need liveness data.
            stats.numOfMetrics = anchorMetrics.size();
            log.info("ID000582: Loaded {} anchor metrics from metadata store.", stats.numOfMetrics);
            log.info("ID000582: Loader configuration: batch size {}, retry count {}, retry interval {}, socket timeout {}, day range {}",
                    batchSize,
                    ControllerFlags.getInstance().getBlitzLoadRetryCount(),
                    ControllerFlags.getInstance().getBlitzLoadRetryIntervalInMillis(),
                    ControllerFlags.getInstance().getBlitzReaderScoketTimeoutInMillis(),
                    ControllerFlags.getInstance().getBlitzLoadNumberOfDays());

            if (!configurationManager.isBlitzReadEnabled() || StringUtils.isEmpty(blitzConfigurationManager.getConfig().getBlitzClientConfiguration().getReaderUrl())) {
                log.info("ID000582: Skipped loading historical liveness data since Blitz is not enabled");
                status = LoaderStatus.SKIPPED;
            } else if (!this.entityLivenessTracker.isEntityLivenessTrackerEnabled()) {
                log.info("ID000582: Skipped loading historical liveness data since entity liveness tracking is not enabled");
                status = LoaderStatus.SKIPPED;
            } else {
                log.info("ID000582: Started loading historical entity liveness data from Blitz.");
                Map<Long, List<Long>> metricToNodeIdMap = new HashMap<>();
                Map<Long, List<Long>> metricToTierIdMap = new HashMap<>();
                for (AnchorMetric anchorMetric : anchorMetrics) {
                    if (anchorMetric.isLivenessDataNeeded()) {
                        Long metricId = anchorMetric.getMetricId();
                        long tierId = anchorMetric.getTierId();
                        // A positive tier id marks a tier-level metric. Anything else is treated
                        // as node-level and expands to all nodes of the metric's application, so
                        // one metric can add many entities.
                        if (tierId > 0) {
                            List<Long> tierIds = metricToTierIdMap.computeIfAbsent(metricId, k -> new ArrayList<>());
                            tierIds.add(tierId);
                            stats.numOfEntities++;

                        } else {
                            List<Long> nodeIds = metricToNodeIdMap.computeIfAbsent(metricId, k -> new ArrayList<>());
                            Set<Long> nodesInApp = metadataCache.getNodeIdsByAppId(anchorMetric.getAppId());
                            stats.numOfEntities += nodesInApp.size();
                            nodeIds.addAll(metadataCache.getNodeIdsByAppId(anchorMetric.getAppId()));
                        }
                    }
                }
                // Nodes are loaded before tiers. If the node load throws, tiers are never
                // requested and the run ends as FAILURE.
                loadHistoricalLivenessData(metricToNodeIdMap, EntityType.APPLICATION_COMPONENT_NODE, batchSize);
                loadHistoricalLivenessData(metricToTierIdMap, EntityType.APPLICATION_COMPONENT, batchSize);
                log.info("ID000582: Finished loading historical entity liveness data from Blitz.");
                status = LoaderStatus.SUCCESS;
            }
        } catch (Exception ex) {
            log.warn("ID000582: Failed to load historical entity liveness data from Blitz.", ex);
            status = LoaderStatus.FAILURE;
            stats.errorMessage = ex.getMessage();
        }

        long endTime = System.currentTimeMillis();
        stats.status = status;
        stats.timeTaken = endTime - startTime;
        // Only SUCCESS marks historical data as loaded; SKIPPED and FAILURE leave the tracker's
        // flag as it was.
        if (LoaderStatus.SUCCESS == status) {
            this.entityLivenessTracker.setHistoricalDataLoadStatus(true);
        }

        log.info("ID000582: historical entity liveness loader stats: {}", stats);
        return stats;
    }

    @VisibleForTesting
    void loadHistoricalLivenessData(Map<Long, List<Long>> metricToEntityIdMap, EntityType entityType, int blitzLoadBatchSize) throws Exception {
        // Returning here, before the injector is built, means an empty map creates no client and
        // starts no lifecycle.
        if (metricToEntityIdMap.isEmpty()) {
            return;
        }

        //we lazy load Blitz reader Api client Guice module
        Injector blitzReaderInjector = getBlitzReaderInjector();
        BlitzReaderApi readerApi;

        // Even when a test supplies the API, the injector is still built so its LifecycleManager
        // can be started and stopped.
        if (blitzReaderApi == null) {
            readerApi = blitzReaderInjector.getInstance(BlitzReaderApi.class);
        } else {
            readerApi = blitzReaderApi;
        }

        final LifecycleManager lifecycleManager = blitzReaderInjector.getInstance(LifecycleManager.class);
        // Started before any request; the finally block stops it on success, on an early return
        // when the tracker is disabled, and on any exception.
        lifecycleManager.start();

        try {
            Map<String, List<Long>> oneBatch = new HashMap<>();
            int batchCount = 0;
            // batchCount counts entity ids across metrics, so one batch can hold several metrics.
            // With batch size 3 and metrics A=[1,2], B=[3,4], the first request is {A:[1,2],
            // B:[3]} and the second is {B:[4]}.
            for (Iterator<Map.Entry<Long, List<Long>>> iterator = metricToEntityIdMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Long, List<Long>> entry = iterator.next();
                String metricIdString = String.valueOf(entry.getKey());
                List<Long> entityIdsInBatch = new ArrayList<>();
                for (Long entityId : entry.getValue()) {
                    entityIdsInBatch.add(entityId);
                    batchCount++;
                    if (batchCount >= blitzLoadBatchSize) {
                        // The tracker is checked again before every request, so disabling it stops
                        // the remaining requests. Ids already gathered for the next batch are then
                        // dropped.
                        if (!this.entityLivenessTracker.isEntityLivenessTrackerEnabled()) {
                            log.warn(LOADER_STOPPED_MANUALLY);
                            return;
                        }
                        oneBatch.put(metricIdString, entityIdsInBatch);
                        loadHistoricalLivenessDataInternal(readerApi, oneBatch, entityType);
                        oneBatch = new HashMap<>();
                        entityIdsInBatch = new ArrayList<>();
                        batchCount = 0;
                    }
                }
                // A metric's leftover ids stay in the shared batch and are sent together with the
                // next metrics' ids.
                if (!entityIdsInBatch.isEmpty()) {
                    oneBatch.put(metricIdString, entityIdsInBatch);
                }
            }
            // Sends the final partial batch, which holds fewer ids than the batch size.
            if (!oneBatch.isEmpty()) {
                if (!this.entityLivenessTracker.isEntityLivenessTrackerEnabled()) {
                    log.warn(LOADER_STOPPED_MANUALLY);
                    return;
                }

                loadHistoricalLivenessDataInternal(readerApi, oneBatch, entityType);
            }
            log.info("ID000582, {} historical data requests to Blitz are done.", entityType.name());
        } finally {
            lifecycleManager.stop();
        }

    }

    private Injector getBlitzReaderInjector() throws URISyntaxException {
        // Endpoint.fromURI throws URISyntaxException on a malformed reader URL, which the driver's
        // catch turns into FAILURE.
        final Endpoint endpoint = Endpoint.fromURI(this.blitzConfigurationManager.getConfig().getBlitzClientConfiguration().getReaderUrl());
        final RestClientConfig config = new RestClientConfig(endpoint);
        config.setSocketTimeoutMillis(
                Math.toIntExact(ControllerFlags.getInstance().getBlitzReaderScoketTimeoutInMillis()));
        // Daemon threads do not keep the JVM alive if the client's I/O threads outlive a run.
        ThreadFactory ioThreadFactory = new ThreadFactoryBuilder()
                .setNameFormat("blitz-reader-liveness-%d")
                .setDaemon(true)
                .build();
        final Injector injector = Guice.createInjector(
                BlitzReaderClientModule.builder()
                        .config(config)
                        .threadFactory(ioThreadFactory)
                        .build(),
                new LifecycleModule());
        return injector;
    }

    @VisibleForTesting
    void loadHistoricalLivenessDataInternal(BlitzReaderApi blitzReaderApi, Map<String, List<Long>> metricToEntityIdMap, EntityType entityType) {

        // The window is recomputed for each batch, so each request covers the configured number of
        // days ending at its own send time. For example, 7 days gives a start 604,800,000 ms
        // before the end.
        long endTime = System.currentTimeMillis();
        long startTime = endTime - TimeUnit.DAYS.toMillis(ControllerFlags.getInstance().getBlitzLoadNumberOfDays());
        TimeRange.Builder timeRangeBuilder = TimeRange.newBuilder();
        timeRangeBuilder.setStartMillis(startTime);
        timeRangeBuilder.setEndMillis(endTime);

        String sourceKey = this.blitzConfigurationManager.getSourceKey();
        BlitzEntityType blitzEntityType;
        // The default branch throws outside the retry catch, so an unsupported type is never
        // retried and ends the run as FAILURE.
        switch (entityType) {
            case APPLICATION_COMPONENT_NODE:
                blitzEntityType = BlitzEntityType.APPLICATION_COMPONENT_NODE;
                break;
            case APPLICATION_COMPONENT:
                blitzEntityType = BlitzEntityType.APPLICATION_COMPONENT;
                break;
            case APPLICATION:
                blitzEntityType = BlitzEntityType.APPLICATION;
                break;
            default:
                throw new IllegalArgumentException("Unexpected entity type: " + entityType);
        }

        final MetricLivenessQuery metricLivenessQuery =
                MetricLivenessQuery.newBuilder()
                        .setSourceKey(sourceKey)
                        .setMetricToEntitiesMap(metricToEntityIdMap)
                        .setEntityType(blitzEntityType.getName())
                        .setTimeRange(timeRangeBuilder.build())
                        .setLivenessGranularity(LivenessGranularity.DAY.name())
                        .build();
        // This is the total number of attempts, not extra ones; zero or less sends no request.
        // After the last failed attempt the method throws, so the run ends as FAILURE.
        int retryCount = ControllerFlags.getInstance().getBlitzLoadRetryCount();
        // The call is built once, and the same Call object is executed on every attempt.
        Call<MetricLivenessReport> call = blitzReaderApi.getMetricLivenessReport(metricLivenessQuery);
        while (retryCount > 0) {
            try {
                // Try-with-resources closes the response after each successful attempt; break then
                // leaves the retry loop.
                try (Response<MetricLivenessReport> httpResponse = call.execute()) {
                    log.info("ID000582: Finished calling Blitz 'getMetricLivenessReport' API for {} anchor metrics.", metricToEntityIdMap.size());
                    final MetricLivenessReport metricLivenessReport = httpResponse.getEntity();
                    processLivenessReport(metricLivenessReport);
                    log.info("ID000582: Finished processing response of the Blitz 'getMetricLivenessReport' API call.");
                    break;
                }
            } catch (InterruptedException e) {
                String message = "ID000582: Load historical entity liveness data from Blitz has been interrupted.";
                log.warn(message);
                throw new IllegalStateException(message, e);
            } catch (ExecutionException | IOException | RestClientException e) {
                log.error("ID000582: Failed to retrieve metric liveness report from Blitz", e);
                // With a retry count of 3, failures bring it to 2 and then to 1, each followed by
                // a sleep. A third failure brings it to 0 and throws, so there are three attempts
                // and two sleeps.
                retryCount--;
                if (retryCount <= 0) {
                    throw new IllegalStateException("ID000582: All attempts to retrieve metric liveness report from Blitz failed.", e);
                }
                try {
                    Thread.sleep(ControllerFlags.getInstance().getBlitzLoadRetryIntervalInMillis());
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
                log.info("ID000582: {} more times to retry after this failure...", retryCount);
            }
        }
    }

    private void processLivenessReport(MetricLivenessReport livenessReport) {
        // The report's own end time, not the request time, is the reference time passed to the
        // tracker along with each day array.
        long endTime = livenessReport.getTimeRange().getEndMillis();
        final List<MetricLiveness> metricLivenesses = livenessReport.getMetricLiveness();
        for (MetricLiveness metricLiveness : metricLivenesses) {
            // A fresh map for each metric means an entity found under several metrics is touched
            // once per metric, each time with a separate array.
            Map<MemoryEfficientEntityDefinition, boolean[]> entityToDailyLivenessMap = new HashMap<>();
            populateLivenessesToBitArray(metricLiveness.getEntityLivenesses(), entityToDailyLivenessMap, livenessReport.getTimeRange());
            for (Map.Entry<MemoryEfficientEntityDefinition, boolean[]> entry : entityToDailyLivenessMap.entrySet()) {
                this.entityLivenessTracker.touch(entry.getKey(), entry.getValue(), endTime);
            }
            entityToDailyLivenessMap.clear();
        }
        log.info("ID000582: Finished processing {} metric liveness data.", metricLivenesses.size());
    }

    private void populateLivenessesToBitArray(List<EntityLiveness> entityLivenesses, Map<MemoryEfficientEntityDefinition, boolean[]> entityToDailyLivenessMap, TimeRange timeRange) {

        long milliSecondsInADay = TimeUnit.DAYS.toMillis(1);
        // Truncated days plus one, so a 7-day range gives 8 slots, enough to cover every UTC
        // calendar day the range touches.
        int numOfDays = (int) ((timeRange.getEndMillis() - timeRange.getStartMillis()) / milliSecondsInADay) + 1;
        // Midnight UTC of the day that holds the range end. Slot 0 is that day, and higher slots
        // go further back.
        long startOfDayOfTimeRangeEndTimeInSeconds = LocalDateTime.ofEpochSecond(TimeUnit.MILLISECONDS.toSeconds(timeRange.getEndMillis()), 0, ZoneOffset.UTC).toLocalDate().atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        long startOfDataOfTimeRangeEndTime = TimeUnit.SECONDS.toMillis(startOfDayOfTimeRangeEndTimeInSeconds);

        for (EntityLiveness entityLiveness : entityLivenesses) {
            List<Long> appIds = entityLiveness.getAppIds();
            List<Long> tierIds = entityLiveness.getTierIds();
            List<Long> nodeIds = entityLiveness.getNodeIds();
            // With the range ending at 06:00 UTC, a timestamp at 00:00 UTC the day before gives 24
            // h / 1 day = 1. A timestamp later that same end day gives a negative value below one
            // day, which truncates to 0.
            int index = (int) ((startOfDataOfTimeRangeEndTime - entityLiveness.getTimestamp()) / milliSecondsInADay);
            convertLivenessToBit(EntityType.APPLICATION, appIds, numOfDays, index, entityLiveness, entityToDailyLivenessMap);
            convertLivenessToBit(EntityType.APPLICATION_COMPONENT, tierIds, numOfDays, index, entityLiveness, entityToDailyLivenessMap);
            convertLivenessToBit(EntityType.APPLICATION_COMPONENT_NODE, nodeIds, numOfDays, index, entityLiveness, entityToDailyLivenessMap);
        }
    }

    /**
     * The same index and liveness value are applied to every listed entity id of the given type.
     */
    private void convertLivenessToBit(EntityType entityType, List<Long> entityIds, int numOfDays, int index, EntityLiveness entityLiveness, Map<MemoryEfficientEntityDefinition, boolean[]> entityToDailyLivenessMap) {
        for (long entityId : entityIds) {
            if (!isEntityPurged(entityType, entityId)) {
                //purged entities are skipped so they are never touched.
                MemoryEfficientEntityDefinition entityDefinition = new MemoryEfficientEntityDefinition(entityType, entityId);
                // Days with no reported entry stay false, the array default.
                boolean[] livenessBitArray = entityToDailyLivenessMap.computeIfAbsent(entityDefinition, k -> new boolean[numOfDays]);
                // If two entries for one entity land on the same day slot, the later one in the
                // list wins.
                livenessBitArray[index] = entityLiveness.getLiveness();
            }
        }
    }

    private boolean isEntityPurged(EntityType entityType, long entityId) {
        // An entity counts as purged when the metadata cache returns null for its id. Any other
        // entity type is never treated as purged.
        return (entityType == EntityType.APPLICATION_COMPONENT_NODE && this.metadataCache.getNodeById(entityId) == null) ||
                (entityType == EntityType.APPLICATION_COMPONENT && this.metadataCache.getTierById(entityId) == null) ||
                (entityType == EntityType.APPLICATION && this.metadataCache.getApplicationById(entityId) == null);
    }
}
