/*
 * Keeps recently written EventSummary objects in a bounded Guava cache keyed by event id. Entries
 * expire a fixed number of minutes after they are written. The size cap is derived from that same
 * retention, and both values are read once from ControllerFlags when the class loads.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventSummaryCache {
    private static final Logger log = LoggerFactory.getLogger(EventSummaryCache.class);

    private static final int EVENTSUMMARY_CACHE_RETENTION_IN_MIN = ControllerFlags.getInstance().getEventSummaryCacheRetentionInMinutes();

    private static final int ESTIMATED_EVENTS_PER_MIN = ControllerFlags.getInstance().getEstimatedEventsPerMin();

    /**
     * Capacity is events per minute times retention minutes, e.g. 500 per minute over 30 minutes
     * allows 15000 entries.
     */
    private static final int MAX_EVENTSUMMARY_CACHE_ENTRIES = ESTIMATED_EVENTS_PER_MIN*EVENTSUMMARY_CACHE_RETENTION_IN_MIN;

    private final Cache<Long, EventSummary> cache;

    EventSummaryCache() {
        this.cache = CacheBuilder.newBuilder().expireAfterWrite(EVENTSUMMARY_CACHE_RETENTION_IN_MIN, TimeUnit.MINUTES)
                .maximumSize(MAX_EVENTSUMMARY_CACHE_ENTRIES)
                .build();
        log.info("ID000539: EventSummaryCache created. "
                + "Retention: {} min. "
                + "Capacity: {} entries.",
                EVENTSUMMARY_CACHE_RETENTION_IN_MIN, MAX_EVENTSUMMARY_CACHE_ENTRIES);
    }

    public void put(EventSummary eventSummary) {
        // The id key passes through InternedObjectsStore before insertion; a later put with the
        // same id replaces the summary and restarts its expiry.
        cache.put(InternedObjectsStore.intern(eventSummary.getId()), eventSummary);
    }

    public List<EventSummary> get(Collection<Long> ids) {
        // Missing or expired ids are dropped, so the result can be shorter than ids; order follows
        // ids, and duplicate ids yield duplicate entries.
        return ids.stream()
                .map(cache::getIfPresent)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public void delete(long id) {
        cache.invalidate(id);
    }

    public void delete(Collection<Long> ids) {
        for (Long id: ids)
            cache.invalidate(id);
    }

    public void markAsArchived(Collection<Long> ids) {
        // Mutates the cached objects in place, so callers already holding them also see the
        // archived flag; ids that are not cached are ignored.
        ids.stream().map(cache::getIfPresent)
                .filter(Objects::nonNull)
                .forEach(eventSummary -> eventSummary.setArchived(true));
    }

    public long size() {
        // Guava reports an approximate count that may include entries not yet evicted.
        return cache.size();
    }

    public void cleanUp() {
        // Runs pending Guava expiry and eviction work now instead of waiting for later cache
        // activity.
        cache.cleanUp();
    }

    public void clear() {
        cache.invalidateAll();
    }
}
