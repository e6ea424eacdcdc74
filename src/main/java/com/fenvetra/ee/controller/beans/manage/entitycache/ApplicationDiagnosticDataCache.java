/*
 * Records the time each ADD id was last seen in the stack traces of incoming snapshot summaries,
 * and hands the collected map to a caller on each poll. onMessage stamps every id in one summary
 * with the same current time through setLastUsedTime, which enforces a configured size cap.
 * pollLastUsedTimes reports size and overflow metrics, resets the overflow counter and swaps in a
 * fresh map. The map sits behind an AtomicReference so the poll can hand out the current map and
 * install an empty one in a single getAndSet.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.appdynamics.dis.snapshots.messages.RequestSegmentData;
import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.dis.snapshots.messages.StackTrace;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.snapshots.dis.SnapshotSummaryListener;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the last used time of each application diagnostic data id, taken from the stack traces
 * of received snapshot summaries.
 */
@Singleton
public class ApplicationDiagnosticDataCache implements IApplicationDiagnosticDataCache, SnapshotSummaryListener {
	
	private AtomicReference<ConcurrentHashMap<Long, Long>> id2LastUsedTimeRef;
	private final IConfigurationManagerInternal configManager;
	/**
	 * Counts writes rejected by the size cap since the last poll; it is reported as a metric and
	 * then reset by pollLastUsedTimes.
	 */
	private AtomicInteger overFlowCount = new AtomicInteger(0);
	
	private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 2; // 2 messages every X seconds
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60L;
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000l;
    private static final Logger logger = LoggerFactory.getLogger(ApplicationDiagnosticDataCache.class.getName());
    
    private static final RepetitiveMessageLogger REPETITIVE_MESSAGE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.CONFIG, ModuleMarker.PURGER, logger, DEFAULT_CACHE_MAX_MESSAGE_COUNT, DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);

	
	@Inject
    public ApplicationDiagnosticDataCache(IConfigurationManagerInternal configManager) {
        this.configManager = configManager;
        id2LastUsedTimeRef = new AtomicReference<ConcurrentHashMap<Long, Long>>(new ConcurrentHashMap<Long, Long>() );
    }
	
	@Override
    public void setLastUsedTime(long id, long time) {
	    ConcurrentHashMap<Long, Long> cache = id2LastUsedTimeRef.get();
		// Once the cap is reached every write is dropped, even for an id already present: with a
		// cap of 1000 and 1000 entries, a new time for an existing id is not stored and the
		// overflow count rises by one.
		if(cache.size() < configManager.getMaxADDCacheSize()) {
			cache.put(id, time);
		} else {
            REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogWarn("ID000612", "Number of entries in ADD Cache is over the limit: {}. ADD id {}, time stamp {}", configManager.getMaxADDCacheSize(), id, time);
			overFlowCount.addAndGet(1);
		}
	}

	/**
	 * Reports the cache metrics, then hands out the collected last used times and
	 * replaces the cache with an empty one.
	 */
	@Override
	public Map<Long, Long> pollLastUsedTimes() {
	    reportMetrics();
        overFlowCount.set(0);
	    
        // An empty map is not swapped; callers get an immutable empty map instead, and the
        // existing empty map stays in use.
        if (id2LastUsedTimeRef.get().isEmpty()) {
    		return Collections.emptyMap();
    	}
	    return id2LastUsedTimeRef.getAndSet(new ConcurrentHashMap<Long, Long>());
	}
	
    
    public Long getLastTimeStampOfAdd(long addId) {
        return id2LastUsedTimeRef.get().get(addId);
    }

	public int getApplicationDiagnosticDataCacheSize() {
		return id2LastUsedTimeRef.get().size();
	}
	
    /**
     * Collect overall statistics and report metrics.
     */
    private void reportMetrics() {
        // Metrics are taken before pollLastUsedTimes resets the counter and swaps the map, so they
        // describe the interval just ended.
        AgentReportingHelper.reportAverageMetric("JVM|Caches|ADD Used Times|Cache Size", id2LastUsedTimeRef.get().size());
        AgentReportingHelper.reportAverageMetric("JVM|Caches|ADD Used Times|Cache Overflow", overFlowCount.intValue());
    }

    @Override
    public boolean isInterestedIn(SnapshotSummary packet) {
        // Only summaries with at least one RSD reach onMessage, since the ADD ids come from the
        // RSDs' stack traces.
        return packet.getRsdsCount() > 0L;
    }

    @Override
    public void onMessage(SnapshotSummary snapshots) {
        long currentTime = System.currentTimeMillis();
        for (RequestSegmentData rsd : snapshots.getRsdsList()) {
            for (StackTrace stackTrace : rsd.getStackTracesList()) {
                setLastUsedTime(stackTrace.getApplicationDiagnosticDataId(), currentTime);
            }
        }
    }

    @Override
    public String getName() {
        return "RequestSegmentData";
    }
}
