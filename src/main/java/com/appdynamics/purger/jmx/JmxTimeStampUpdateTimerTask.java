/*
 * On a fixed interval, drains JmxTimeStampUpdateCache, splits the drained id-to-time map into
 * batches and submits each batch to a named thread pool. Each task resolves every metric id to a
 * JMX instance-name/component mapping through the metadata cache. It then keeps the largest
 * timestamp per mapping and writes the results with one batch call to the JMX entity manager.
 * doInit must run before doProcess, because it creates the executor that doProcess submits to.
 */
package com.appdynamics.purger.jmx;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.purger.jmx.model.JmxInstanceComponentMapping;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.util.metrics.MetricPathParser;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.ejb.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JmxTimeStampUpdateTimerTask extends ANoTxnScheduleTimerTask {

    private static final String JMX_PURGER_LOG_ID = "ID000619";
    /**
     * Pool size comes from a system property and defaults to 4 threads.
     */
    private static final int UPDATE_THREAD_COUNT =
            Integer.getInteger("appdynamics.controller.jmx.instance.timestamp.updater.thread.count", 4);
    /**
     * The interval is given in minutes by a system property and stored in millis; the default of
     * 20 minutes becomes 1,200,000 ms.
     */
    private static final long PROCESS_INTERVAL = TimeUnit.MINUTES.toMillis(
            Integer.getInteger("appdynamics.controller.jmx.instance.timestamp.updater.interval.minutes", 20));

    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 2;
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60;
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000;

    private static final Logger logger = LoggerFactory.getLogger(JmxTimeStampUpdateTimerTask.class.getName());
    private static final RepetitiveMessageLogger REPETITIVE_MESSAGE_LOGGER =
            new RepetitiveMessageLogger(ServiceMarker.CONFIG,
                    ModuleMarker.PURGER,
                    logger,
                    DEFAULT_CACHE_MAX_MESSAGE_COUNT,
                    DEFAULT_CACHE_TURNOVER_TIME_SECS,
                    DEFAULT_CACHE_MAX_ENTRY);

    private ExecutorService executorService;

    private final JmxTimeStampUpdateCache jmxTimeStampUpdateCache;
    private final IConfigurationManagerInternal configManager;
    private final IJMXEntityManagerInternal jmxEntityManager;
    private final IMetadataCache metadataCache;

    @Inject
    public JmxTimeStampUpdateTimerTask(JmxTimeStampUpdateCache jmxTimeStampUpdateCache,
                                       IConfigurationManagerInternal configManager,
                                       IJMXEntityManagerInternal jmxEntityManager,
                                       IMetadataCache metadataCache) {
        this.jmxTimeStampUpdateCache = jmxTimeStampUpdateCache;
        this.configManager = configManager;
        this.jmxEntityManager = jmxEntityManager;
        this.metadataCache = metadataCache;
    }

    @Override
    protected void doInit() {
        executorService = getExecutorService();
        createTimer();
    }

    @VisibleForTesting
    void createTimer() {
        // The initial delay and the period are both the interval, so the first drain happens one
        // interval after init.
        createTimer(PROCESS_INTERVAL, PROCESS_INTERVAL, null);
        REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogInfo(JMX_PURGER_LOG_ID,
                "Update last used time is created with interval {} millis.",
                PROCESS_INTERVAL);
    }

    @VisibleForTesting
    ExecutorService getExecutorService() {
        // Registering by name reuses an executor already registered under that name rather than
        // creating a second one.
        return ExecutorRegistry.getInstance().registerExecutorIfAbsent(
                "jmx-instance-timestamp-updater",
                ExecutorConfig.builder().threadLimits(UPDATE_THREAD_COUNT).build()).get();
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException {
        Map<Long, Long> id2UpdatingTime = jmxTimeStampUpdateCache.pollLastUsedTimes();
        int metricCount = id2UpdatingTime.size();
        if (metricCount == 0) {
            return;
        }
        int batchSize = configManager.getJMXTimeStampUpdateBatchSize();
        // A batch size of zero or less disables splitting. With 5 entries and a size of 2, the
        // result is batches of 2, 2 and 1.
        List<Map<Long, Long>> batches = batchSize > 0
                ? splitMapToBatch(id2UpdatingTime, batchSize)
                : Collections.singletonList(id2UpdatingTime);
        for (Map<Long, Long> batch : batches) {
            // Tasks are submitted without waiting, so doProcess returns before the updates finish;
            // each task logs its own failures.
            executorService.submit(createUpdatingTask(batch));
        }
    }

    /**
     * Flushes the current batch when it reaches maxSize or when the last entry is added. A new map
     * is started only if entries remain, so no empty trailing batch is produced, and an empty
     * input yields an empty list.
     */
    private static <K, V> List<Map<K, V>> splitMapToBatch(Map<K, V> map, int maxSize) {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        List<Map<K, V>> result = new ArrayList<>();
        Map<K, V> currentSplit = new HashMap<>();
        while (iterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            currentSplit.put(entry.getKey(), entry.getValue());
            if (currentSplit.size() == maxSize || !iterator.hasNext()) {
                result.add(currentSplit);
                if (iterator.hasNext()) {
                    currentSplit = new HashMap<>();
                }
            }
        }
        return result;
    }

    private Runnable createUpdatingTask(Map<Long, Long> batch) {
        return () -> {
            if (batch.isEmpty()) {
                return;
            }
            try {
                Map<JmxInstanceComponentMapping, Long> recordsToBeUpdated = new HashMap<>();
                for (Map.Entry<Long, Long> id2LastUsedTime : batch.entrySet()) {
                    long metricId = id2LastUsedTime.getKey();
                    long timeInMillis = id2LastUsedTime.getValue();
                    // Ids whose mapping cannot be resolved are skipped; the lookup has already
                    // logged a warning for them.
                    JmxInstanceComponentMapping mapping = getJmxComponentMappingByMetricId(metricId);
                    if (mapping == null) {
                        continue;
                    }
                    // Several metric ids can resolve to the same mapping, so the larger time wins.
                    // For example, times 100 and 250 for one mapping store 250.
                    recordsToBeUpdated.compute(mapping, (k, v) -> {
                        if (v == null) {
                            v = timeInMillis;
                        } else if (v < timeInMillis) {
                            v = timeInMillis;
                        }
                        return v;
                    });
                }
                // The entity manager is called only when at least one mapping was resolved.
                if (recordsToBeUpdated.size() > 0) {
                    jmxEntityManager.updateJmxInstanceNameComponentMappingLastUsedTimestampInBatch(recordsToBeUpdated);
                }
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogDebug(JMX_PURGER_LOG_ID,
                        "Update last used time for {} JMX mapping records from {} JMX metric id records.",
                        recordsToBeUpdated.size(),
                        batch.size());
            } catch (ServerException e) {
                // The batch's timestamps are not put back into the cache, so they are lost until
                // those metrics are used again.
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError(JMX_PURGER_LOG_ID,
                        "Failed to update used time for JMX metric id/instance name component mapping records.",
                        e);
            }
        };
    }

    /**
     * Parses the metric name with the JMX metric-name pattern: group 1 is the component id, group
     * 2 the JMX path, and group 3 the instance name. The component's application id, together with
     * the name and path, then looks up the instance-name id. A miss at any step falls through to
     * the warning and a null return.
     */
    @VisibleForTesting
    JmxInstanceComponentMapping getJmxComponentMappingByMetricId(long metricId) {
        MetricProto.Metric metric = metadataCache.getMetricById(metricId);
        if (metric != null) {
            String metricName = metric.getName();
            Matcher matcher = MetricPathParser.matchJmxMetricNamePattern(metricName);
            if (matcher.find()) {
                long componentId = Long.parseLong(matcher.group(1));
                String jmxPath = matcher.group(2);
                String jmxInstanceName = matcher.group(3);
                ApplicationProto.Application app = metadataCache.getApplicationForTier(componentId);
                if (app != null) {
                    long appId = app.getId();
                    Long jmxInstanceNameId =
                            metadataCache.getJMXInstanceNameByCompositeKey(appId, jmxInstanceName, jmxPath);
                    if (jmxInstanceNameId != null) {
                        return new JmxInstanceComponentMapping(jmxInstanceNameId, componentId);
                    }
                }
            }
        }
        REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogWarn(JMX_PURGER_LOG_ID,
                "Failed to get matched JMX instance name component mapping by metric id {}.",
                metricId);
        return null;
    }
}
