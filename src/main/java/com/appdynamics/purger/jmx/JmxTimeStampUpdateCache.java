/*
 * Holds the most recent last-used timestamp per metric id in a concurrent map that producers fill
 * through setLastUsedTime until a configured size cap is reached. Once the cap is reached, further
 * updates are dropped, counted and logged with throttling. pollLastUsedTimes first reports the
 * current size and overflow count as custom metrics, resets the counter, and then swaps in a fresh
 * map, handing the drained one to the caller. Each drained entry is therefore returned by one poll
 * only.
 */
package com.appdynamics.purger.jmx;

import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.purger.PurgerMetricPathHelper;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmxTimeStampUpdateCache {
    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 2;
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60;
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000;

    private static final Logger logger = LoggerFactory.getLogger(JmxTimeStampUpdateCache.class.getName());
    private static final RepetitiveMessageLogger REPETITIVE_MESSAGE_LOGGER =
            new RepetitiveMessageLogger(ServiceMarker.CONFIG,
                    ModuleMarker.PURGER,
                    logger,
                    DEFAULT_CACHE_MAX_MESSAGE_COUNT,
                    DEFAULT_CACHE_TURNOVER_TIME_SECS,
                    DEFAULT_CACHE_MAX_ENTRY);

    /**
     * Wrapped in an AtomicReference so that polling can replace the whole map in one step while
     * writers keep using whichever map they read.
     */
    private AtomicReference<ConcurrentHashMap<Long, Long>> id2LastUsedTimeMap;
    private AtomicInteger overFlowCount = new AtomicInteger(0);

    private final IConfigurationManagerInternal configManager;

    @Inject
    public JmxTimeStampUpdateCache(IConfigurationManagerInternal configManager) {
        this.configManager = configManager;
        id2LastUsedTimeMap = new AtomicReference<>(new ConcurrentHashMap<>());
    }

    public void setLastUsedTime(long metricId, long time) {

        ConcurrentHashMap<Long, Long> cache = id2LastUsedTimeMap.get();
        long maxQueueSize = configManager.getMaxJmxTimeStampUpdateCacheSize();

        // The cap is read from configuration on every call. With a cap of 1000 and 1000 entries,
        // even an update to an id already present is rejected.
        if (cache.size() < maxQueueSize) {
            // A later call for the same id overwrites the earlier time, whether or not it is
            // larger.
            cache.put(metricId, time);
        } else {
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogWarn("ID000619",
                    "Number of entries in JMX timestamp update queue is over the limit: {}. JMX metric id {}, timestamp {}",
                    maxQueueSize,
                    metricId,
                    time);
            overFlowCount.addAndGet(1);
        }
    }

    public Map<Long, Long> pollLastUsedTimes() {
        reportMetrics();
        // The reset follows the report, so each report covers the overflows since the previous
        // poll.
        overFlowCount.set(0);

        // When nothing is queued, the current map is kept and a shared immutable empty map is
        // returned instead of swapping.
        if (id2LastUsedTimeMap.get().isEmpty()) {
            return Collections.emptyMap();
        } else {
            return id2LastUsedTimeMap.getAndSet(new ConcurrentHashMap<>());
        }
    }

    /**
     * Looks only in the current map, so it returns null for ids already drained by a poll.
     */
    public Long getLastTimeStampOfMetric(long metricId){
        return this.id2LastUsedTimeMap.get().get(metricId);
    }


    public int getJmxTimeStampUpdateCacheSize(){
        return this.id2LastUsedTimeMap.get().size();
    }

    private void reportMetrics() {
        PurgerMetricPathHelper.reportSingleCustomMetric(PurgerMetricPathHelper.ValueType.COUNT,
                "Purger|JMX Instance|Timestamp Update Queue|Queue Size",
                id2LastUsedTimeMap.get().size());

        PurgerMetricPathHelper.reportSingleCustomMetric(PurgerMetricPathHelper.ValueType.COUNT,
                "Purger|JMX Instance|Timestamp Update Queue|Queue Overflow",
                overFlowCount.intValue());
    }
}
