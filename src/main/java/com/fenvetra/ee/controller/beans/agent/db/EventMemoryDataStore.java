/*
 * Keeps one process-wide, in-memory index of recent events so that event queries and event counts
 * can be answered without reading the database. Each event added is stored in time-series caches
 * of event IDs, keyed by affected entity, triggered entity, correlation value, type, subtype and
 * severity. It is also counted in a per-minute count cache keyed by EventCountKey, and summaries
 * sit in a separate summary cache. refreshCache drives the lifecycle: its first call preloads the
 * last day of events, and every call purges entries older than the retention windows.
 * getCachedEvents narrows ID sets filter by filter, while countCachedEvents and getEventCounts
 * read only the count cache.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metric.query.db.MetricDataCacheTestContext;
import com.appdynamics.platform.services.cache.BaseTimeSeriesCache;
import com.appdynamics.platform.services.cache.MemoryEfficientLongSet;
import com.appdynamics.platform.services.cache.MonitoredTimeSeriesCountCache;
import com.appdynamics.platform.services.cache.MonitoredTimeSeriesLongsCacheContainer;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventTypeHelper;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventCountQueryScope;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.PolicyViolationEventCounts;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.EventCategoryNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.EventCountKey;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;

/**
 * There is a single shared instance: the constructor is private and callers reach it through
 * getMemoryDataStore.
 */
public class EventMemoryDataStore extends MemoryDataStore implements ArchiveSupport {
    private static final Logger logger = Logger.getLogger(EventMemoryDataStore.class.getName());
    private static final String EVENTS_METRIC_NAME = "Events";
    /**
     * These are the names under which purgeOldEvents reports count-cache sizes; EVENTS_METRIC_NAME
     * covers all ID caches together.
     */
    private static final String EVENTS_COUNT_CACHE_KEYS = "Events|EventCountKeys";
    private static final String EVENTS_COUNT_CACHE_HOUR_SLOTS = "Events|Hour Slots";
    private static final String EVENTS_COUNT_CACHE_MIN_SLOTS = "Events|Minute Slots";

    /**
     * When true, init returns at once, so refreshCache marks the store initialized without loading
     * anything from the database.
     */
    @VisibleForTesting
    public static volatile boolean runbookTestMode = false;
    /**
     * The default is 14 days, or 336 hours, and refreshCache overwrites it on every call. It sets
     * both the count-cache purge cutoff and the earliest start time getEventCounts will read.
     */
    private volatile int hoursInEventCountCache = (int) TimeUnit.DAYS.toHours(14);
    /**
     * This is the retention in hours for the ID caches. It defaults to 24 and is replaced by the
     * cacheRetention argument of each refreshCache call.
     */
    private volatile int hoursInCache = 24;
    /**
     * IDs of archived events. It is filled from the database once in init while empty, grown by
     * markAsArchived and shrunk by removeEvent.
     */
    private final MemoryEfficientLongSet archivedEvents = MemoryEfficientLongSet.of(16);
    /**
     * While false, the next refreshCache call runs init; clearCache sets it back to false so the
     * preload happens again.
     */
    private volatile boolean initialized = false;
    /**
     * Highest event time added so far, written only inside the synchronized block of
     * addEventToCacheInternal. getEventCounts caps its query end at this value, so while it is 0
     * every count query returns the empty counts.
     */
    private long latestEventTimeMillis = 0;
    /**
     * Time of the last real purge, used to throttle purgeOldEvents; starting at 0 makes the first
     * call purge.
     */
    private long lastPurgeTimeMillis = 0;
    /**
     * ID of the first event added while this was 0. init uses it to stop its database read just
     * below IDs that are already cached.
     */
    private volatile long firstUploadedId = 0;

    /**
     * One container per entity type, indexed by EntityType.ordinal(). Every ordinal that reaches
     * this array must be below the size of EntityTypeHelper.getEntityTypes().
     */
    private final MonitoredTimeSeriesLongsCacheContainer<Long>[] eventByEntityCaches =
            new MonitoredTimeSeriesLongsCacheContainer[EntityTypeHelper.getEntityTypes().size()];
    /**
     * One container per EventCorrelationType value, indexed by ordinal.
     */
    private final MonitoredTimeSeriesLongsCacheContainer<String>[] eventByCorrelationCaches =
            new MonitoredTimeSeriesLongsCacheContainer[EventCorrelationType.values().length];
    /**
     * Keyed by the event type's enum name, the same string form that getCachedEvents queries
     * through getEventTypesString.
     */
    private final MonitoredTimeSeriesLongsCacheContainer<String> eventByTypeCache =
            MonitoredTimeSeriesLongsCacheContainer.createForMinuteGranularity();
    private final MonitoredTimeSeriesLongsCacheContainer<String> eventBySubtypeCache =
            MonitoredTimeSeriesLongsCacheContainer.createForMinuteGranularity();
    /**
     * Keyed by the severity's enum name.
     */
    private final MonitoredTimeSeriesLongsCacheContainer<String> eventSeverityCache =
            MonitoredTimeSeriesLongsCacheContainer.createForMinuteGranularity();
    /**
     * Indexed by the entity type ordinal of the event's triggered entity, with the same size rule
     * as eventByEntityCaches.
     */
    private final MonitoredTimeSeriesLongsCacheContainer<Long>[] eventByTriggeredEntityCaches =
            new MonitoredTimeSeriesLongsCacheContainer[EntityTypeHelper.getEntityTypes().size()];
    /**
     * Per-minute counts for each EventCountKey. It is filled for every added event, including in
     * count-only mode, and is purged on its own longer retention.
     */
    private final MonitoredTimeSeriesCountCache<EventCountKey> countCache =
            MonitoredTimeSeriesCountCache.create(TimeUnit.MINUTES);
    /**
     * Flat list of every ID cache, used for bulk clear, purge, delete and reporting. It does not
     * hold countCache or eventSummaryCache, which are handled separately.
     */
    private final MonitoredTimeSeriesLongsCacheContainer[] allTimeSeriesCaches;
    private final EventSummaryCache eventSummaryCache;

    /**
     * Created eagerly when the class loads, so the constructor below runs exactly once.
     */
    private static final EventMemoryDataStore store = new EventMemoryDataStore();

    private EventMemoryDataStore() {
        List<MonitoredTimeSeriesLongsCacheContainer> allCaches = new ArrayList<MonitoredTimeSeriesLongsCacheContainer>();
        // Both entity arrays have the same length, so one loop fills them. Every slot must be
        // filled here, because the array-wide operations below touch each element.
        for (int pos = 0; pos < EntityTypeHelper.getEntityTypes().size(); pos++) {
            eventByEntityCaches[pos] = MonitoredTimeSeriesLongsCacheContainer.createForMinuteGranularity();
            eventByTriggeredEntityCaches[pos] = MonitoredTimeSeriesLongsCacheContainer.createForMinuteGranularity();
        }
        for (int pos = 0; pos < EventCorrelationType.values().length; pos++) {
            eventByCorrelationCaches[pos] = MonitoredTimeSeriesLongsCacheContainer.createForMinuteGranularity();
        }

        // Gathers every ID container in one list so that purge, clear, delete and report need only
        // a single loop.
        Collections.addAll(allCaches, eventByEntityCaches);
        Collections.addAll(allCaches, eventByTriggeredEntityCaches);
        Collections.addAll(allCaches, eventByCorrelationCaches);
        allCaches.add(eventByTypeCache);
        allCaches.add(eventBySubtypeCache);
        allCaches.add(eventSeverityCache);

        allTimeSeriesCaches = allCaches.toArray(new MonitoredTimeSeriesLongsCacheContainer[allCaches.size()]);
        eventSummaryCache = new EventSummaryCache();
    }

    public static EventMemoryDataStore getMemoryDataStore() {
        return store;
    }

    public int getRetentionPeriod() {
        return hoursInCache;
    }

    /**
     * Returns the time of latest event seen in the cache as time (in mins) since epoch.
     */
    public int getLatestEventTime() {
        // Truncates to whole minutes, so 90,000 ms becomes 1.
        return (int) TimeUnit.MILLISECONDS.toMinutes(latestEventTimeMillis);
    }

    @VisibleForTesting
    public void clearCache() {
        // Resetting this makes the next refreshCache reload from the database. lastPurgeTimeMillis
        // and firstUploadedId keep their values.
        initialized = false;
        latestEventTimeMillis = 0;
        countCache.clear();
        eventSummaryCache.clear();
        archivedEvents.clear();
        for (MonitoredTimeSeriesLongsCacheContainer container : allTimeSeriesCaches) {
            container.clear();
        }
    }

    //only for unit tests
    @VisibleForTesting
    long getNumberOfEventsInCache() {
        return MonitoredTimeSeriesLongsCacheContainer.valuesCount(allTimeSeriesCaches);
    }

    @VisibleForTesting
    int getCountCacheSize() {
        return countCache.valuesCount();
    }

    @Override
    @VisibleForTesting
    protected void printCacheCounts() {
        // printDebugReady decides whether the counts are gathered at all.
        printCacheCounts(printDebugReady());
    }

    @VisibleForTesting
    protected void printCacheCounts(boolean canPrint) {
        if (canPrint) {
            StringBuilder sb = new StringBuilder();
            for (MonitoredTimeSeriesLongsCacheContainer eventCache : eventByEntityCaches) {
                sb.append(String.format("EventbyEntity: %d\n", eventCache.size()));
            }
            for (MonitoredTimeSeriesLongsCacheContainer eventCache : eventByCorrelationCaches) {
                sb.append(String.format("EventbyCorrelation: %d\n", eventCache.size()));
            }
            sb.append(String.format("EventbyType: %d\n", eventByTypeCache.size()));
            sb.append(String.format("EventbySubType: %d\n", eventBySubtypeCache.size()));
            sb.append(String.format("EventbySeverity: %d\n", eventSeverityCache.size()));
            for (MonitoredTimeSeriesLongsCacheContainer eventCache : eventByTriggeredEntityCaches) {
                sb.append(String.format("EventbyTrigger: %d\n", eventCache.size()));
            }
            sb.append(String.format("EventCountCache Keys: %d\n", countCache.keysCount()));
            sb.append(String.format("EventSummaryCache: %d\n", eventSummaryCache.size()));

            // The stats string is built only when canPrint is true and is logged at FINE level.
            logger.fine("EventMemoryDataStore Stats:\n" + sb.toString());
        }
    }

    private void init() throws DataCacheException {
        // In test mode nothing is loaded, and the caller still treats the store as initialized.
        if(runbookTestMode) {
            return;
        }
        PerfDataPersistor qhelper = new PerfDataPersistor();
        EventSummary[] events;
        try {
            EventQueryScope scope = new EventQueryScope();

            TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
            timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
            // The preload always covers 1440 minutes, which is 24 hours, whatever hoursInCache is
            // set to.
            timeRangeSpecifier.setDurationInMinutes(1440);
            scope.setTimeRange(timeRangeSpecifier);
            // Archived IDs are read from the database only while the set is empty, so repeated
            // inits do not reload them unless the cache was cleared.
            if (archivedEvents.isEmpty()) {
                Set<Long> tmpSet = new HashSet<Long>();
                qhelper.getEventDataRetriever().getArchivedEventIds(tmpSet);
                archivedEvents.addAll(tmpSet);
            }
            // The starting ID is derived by adjustStartingId from the maximum ID in eventdata_min.
            long startEventID = MemoryDataStoreUtil.adjustStartingId("SELECT max(id) FROM eventdata_min ", logger);
            scope.setStartingEventId(startEventID);
            // At most 10000 events are preloaded.
            scope.setMaxRows(10000);
            // we want events up to the point when we started listening for new
            // events
            if (firstUploadedId > 0) {
                // This stops just below the first live-added ID so those events are not counted
                // twice; if firstUploadedId is 500, the read ends at 499.
                scope.setEndEventId(firstUploadedId - 1);
            }
            events = qhelper.getEventDataRetriever().getEventSummaries(scope, true);
            // A null result leaves the caches empty and is not treated as an error.
            if (events == null) {
                return;
            }
        } catch (Exception ex) {
            // Any failure while building the scope or querying aborts the whole preload, so no
            // events are added and the caller gets a DataCacheException.
            throw new DataCacheException(ex);
        }
        // When the optimization flag is on, preloaded events only feed the count cache and the ID
        // caches stay empty.
        boolean countCacheOnly = ControllerFlags.getInstance().shouldUseEventRetrievalOptimization();
        for (EventSummary event : events) {
            try {
                EventInternal internalEvent = new EventInternal();
                try {
                    // An event whose DTO cannot be converted is logged and skipped; the loop
                    // continues with the next one.
                    internalEvent.fromExternalDTOs(event, null);
                } catch (IllegalObjectStateException ex) {
                    logger.log(Level.SEVERE, "init", ex);
                    continue;
                }
                if (countCacheOnly) {
                    addEventToCountCache(internalEvent);
                } else {
                    addEventToCache(internalEvent);
                }
            } catch (IllegalStateException ex) {
                logger.log(Level.SEVERE, "init", ex);
            }
        }
    }

    private void printCacheInfo(boolean canPrint, boolean beforePurge) {
        String beforeOrAfter = beforePurge ? "before" : "after";

        if (canPrint) {
            printCacheCounts(canPrint);
            // The log line shows cache sizes from just before or just after the purge, depending
            // on beforePurge.
            logger.info("ID000154 " + beforeOrAfter + " purge: " +
                    " Event ID Slots: " + getNumberOfEventsInCache() +
                    "  EventCountKeys: " + countCache.keysCount() +
                    " Total Hour Buckets in CountCache: " + countCache.totalBucketCount() +
                    "Total Minute Slots in CountCache:" + countCache.valuesCount());
        }
    }

    /**
     * Updates both retention windows, preloads on the first call and then purges, so new retention
     * values take effect at the next purge that actually runs.
     */
    public void refreshCache(EntityManager em, int cacheRetention, int countCacheRetention) throws DataCacheException {
        this.hoursInCache = cacheRetention;
        this.hoursInEventCountCache = countCacheRetention;

        if (!initialized) {
            // The flag is set before init runs, so if init throws, later calls do not attempt the
            // preload again.
            initialized = true;
            long timeNow = System.currentTimeMillis();
            init();
            logger.info("ID000154 Initializing time taken (ms): " + (System.currentTimeMillis() - timeNow));
        }
        // Computed once so that the before and after logs are both printed or both skipped.
        boolean debugReady = printDebugReady();

        printCacheInfo(debugReady, true);
        purgeOldEvents();

        printCacheInfo(debugReady, false);
    }

    private void purgeOldEvents() {
        long curTime = System.currentTimeMillis();
        long earliestTimestampToKeepFromEventCache = curTime - TimeUnit.HOURS.toMillis(hoursInCache);
        long earliestTimestampToKeepFromCountCache = curTime - TimeUnit.HOURS.toMillis(hoursInEventCountCache);
        // Adds a 15-minute margin; with hoursInCache 24 and now T, ID entries older than T minus
        // 24h15m are dropped.
        earliestTimestampToKeepFromEventCache -= TimeUnit.MINUTES.toMillis(15);
        // Adds a one-hour margin; with the default 336 hours, counts older than T minus 337 hours
        // are dropped.
        earliestTimestampToKeepFromCountCache -= TimeUnit.HOURS.toMillis(1);
        long intervalTime = TimeUnit.MINUTES.toMillis(PURGE_INTERVAL_IN_MINUTES);
        // Purging and reporting run only if more than PURGE_INTERVAL_IN_MINUTES have passed since
        // the last run. Because lastPurgeTimeMillis starts at 0, the first call always purges.
        if (curTime - lastPurgeTimeMillis > intervalTime) {
            lastPurgeTimeMillis = curTime;

            purgeEventCache(earliestTimestampToKeepFromEventCache);
            countCache.purge(earliestTimestampToKeepFromCountCache);

            MonitoredTimeSeriesCountCache.report(EVENTS_COUNT_CACHE_KEYS, countCache.keysCount());
            MonitoredTimeSeriesCountCache.report(EVENTS_COUNT_CACHE_HOUR_SLOTS, countCache.totalBucketCount());
            MonitoredTimeSeriesCountCache.report(EVENTS_COUNT_CACHE_MIN_SLOTS, countCache.valuesCount());

            MonitoredTimeSeriesLongsCacheContainer.report(EVENTS_METRIC_NAME, allTimeSeriesCaches);
        }
        // The summary cache is cleaned on every call, outside the interval throttle.
        eventSummaryCache.cleanUp();
    }

    private void purgeEventCache(long oldTimeMillis) {
        for (MonitoredTimeSeriesLongsCacheContainer cache : allTimeSeriesCaches) {
            cache.purge(oldTimeMillis);
        }
    }

    @Override
    public boolean isArchived(long eventId) {
        return archivedEvents.contains(eventId);
    }

    @Override
    public void markAsArchived(Set<Long> eventIds) {
        // Both the archived-ID set and the summary cache record the new archived state.
        archivedEvents.addAll(eventIds);
        eventSummaryCache.markAsArchived(eventIds);
    }

    public void removeEvent(long eventId, EventSummary externalEvent) {
        EventInternal delEvent = new EventInternal();
        try {
            // The DTO is converted only to rebuild the EventCountKey. If conversion fails, the
            // method returns before touching any cache, so the event stays indexed everywhere.
            delEvent.fromExternalDTOs(externalEvent, null);
        } catch (IllegalObjectStateException ex) {
            logger.log(Level.SEVERE, "removeEvent", ex);
            return;
        }
        archivedEvents.remove(eventId);
        // Every ID cache is asked to delete the ID because the keys it was stored under are not
        // known here.
        for (MonitoredTimeSeriesLongsCacheContainer cache : allTimeSeriesCaches) {
            cache.delete(eventId);
        }
        // The key must match the one built when the event was added, or a different count is
        // decremented; the decrement is made at the event's own time.
        countCache.decrement(new EventCountKey(delEvent), delEvent.getEventTime());
        eventSummaryCache.delete(eventId);
    }

    public void addEventToSummaryCache(EventSummary eventSummary) {
        eventSummaryCache.put(eventSummary);
    }

    public List<EventSummary> getEventSummaries(Collection<Long> ids) {
        return eventSummaryCache.get(ids);
    }

    public void deleteEventSummaries(Collection<Long> ids) {
        eventSummaryCache.delete(ids);
    }

    public long getEventSummaryCacheSize() {
        return eventSummaryCache.size();
    }

    public void addEventToCountCache(EventInternal event) {
        // Count-only path: the ID caches are skipped, but latestEventTimeMillis and
        // firstUploadedId are still updated.
        addEventToCacheInternal(event, false);
    }

    public void addEventToCache(EventInternal event) {
        addEventToCacheInternal(event, true);
    }

    private void addEventToCacheInternal(EventInternal event, boolean addTypeCache) {
        // The boxed ID is interned so that one Long object can be shared by every cache entry for
        // this event.
        Long eventId = InternedObjectsStore.intern(event.getId());
        long eventTime = event.getEventTime();
        if (addTypeCache) {
            // entity caches
            Map<EntityType, Set<Long>> affectedMap = event.getAffectedEntities();
            for (Map.Entry<EntityType, Set<Long>> entry : affectedMap.entrySet()) {
                EntityType eType = entry.getKey();
                MonitoredTimeSeriesLongsCacheContainer<Long> container = eventByEntityCaches[eType.ordinal()];
                // put key and value
                for (Long entityId : entry.getValue()) {
                    // Null entity IDs are skipped, so an entry with only nulls adds nothing for
                    // that type.
                    if (entityId != null) {
                        container.add(entityId, eventTime, eventId);
                    }
                }
            }

            // correlation caches
            Map<EventCorrelationType, Set<String>> correlateMap = event.getCorrelationKeys();
            for (Map.Entry<EventCorrelationType, Set<String>> entry : correlateMap.entrySet()) {
                EventCorrelationType cType = entry.getKey();
                MonitoredTimeSeriesLongsCacheContainer<String> containerMap = eventByCorrelationCaches[cType.ordinal()];
                // put key and value
                for (String cValue : entry.getValue()) {
                    // Null correlation values are skipped the same way.
                    if (cValue != null) {
                        containerMap.add(cValue, eventTime, eventId);
                    }
                }
            }

            // The triggered entity is optional, so events without one are missing from the
            // triggered-entity caches.
            if (event.getTriggeredEntity() != null) {
                MonitoredTimeSeriesLongsCacheContainer<Long> containerMap = eventByTriggeredEntityCaches[event.getTriggeredEntity().getEntityType().ordinal()];
                containerMap.add(event.getTriggeredEntity().getEntityId(), eventTime, eventId);
            }

            // Type and severity are indexed for every event, while subtype is indexed only when
            // present.
            eventByTypeCache.add(event.getEventType().name(), eventTime, eventId);

            if (event.getSubType() != null) {
                eventBySubtypeCache.add(event.getSubType(), eventTime, eventId);
            }

            eventSeverityCache.add(event.getSeverity().name(), eventTime, eventId);
        }

        // count cache
        EventCountKey key = new EventCountKey(event);
        // The count is incremented in both modes at the event's own time.
        countCache.increment(key, event.getEventTime());
        // The two check-then-set updates are done under the instance lock so that concurrent adds
        // cannot lower latestEventTimeMillis or overwrite firstUploadedId.
        synchronized (this) {
            if (latestEventTimeMillis < eventTime) {
                latestEventTimeMillis = eventTime;
            }
            // Only the first event added while the field is 0 sets it; later events leave it
            // alone.
            if (firstUploadedId == 0) {
                firstUploadedId = eventId;
            }
        }
    }

    /**
     * Returns the number of events in cache that satisfy the specified scope.
     *
     * @param scope The event query scope.
     * @return The number of events satisfying the scope.
     */
    public int countCachedEvents(final EventQueryScope scope) {
        // The count is taken from the count cache alone, with each key tested by
        // EventCountKey.matchesFilter against the scope.
        TimeRange range = scope.getTimeRange().getTimeRange();
        long startTime = range.getStartTime().getTime();
        long endTime = range.getEndTime().getTime();
        // In test mode the end is widened by one minute, which the same check in getCachedEvents
        // mirrors.
        if (MetricDataCacheTestContext.testMode) {
            endTime += TimeUnit.MINUTES.toMillis(1);
        }

        final int result = countCache.getCount(startTime, endTime, new BaseTimeSeriesCache.Filter<EventCountKey>() {
            @Override
            public boolean matches(EventCountKey key) {
                return key.matchesFilter(scope);
            }
        });
        return result;
    }

    /**
     * Applies the type, subtype, severity, affected-entity, correlation and triggered-entity
     * filters in that order over the scope's time and ID range. After any stage that applied a
     * filter and left nothing, it returns an empty set at once.
     */
    public Set<Long> getCachedEvents(@NotNull EventQueryScope scope) {
        // Null arrays are replaced with empty ones on the caller's scope, so the loops below
        // simply run zero times.
        if (scope.getAffectedEntities() == null) {
            scope.setAffectedEntities(new EntityDefinition[0]);
        }
        if (scope.getTriggeredEntities() == null) {
            scope.setTriggeredEntities(new EntityDefinition[0]);
        }
        if (scope.getCorrelationKeys() == null) {
            scope.setCorrelationKeys(new EventCorrelationKey[0]);
        }
        Set<Long> resultSet = new HashSet<Long>(); // final resulted set
        TimeRange range = scope.getTimeRange().getTimeRange();
        long startTimeMillis = range.getStartTime().getTime();
        long endTimeMillis;
        if (MetricDataCacheTestContext.testMode) {
            endTimeMillis = range.getEndTime().getTime() + TimeUnit.MINUTES.toMillis(1);
        } else {
            endTimeMillis = range.getEndTime().getTime();
        }
        long startId = scope.getStartingEventId(); //begging ID, one time for all

        long endId;
        // An end ID of zero or less means there is no upper ID bound.
        if (scope.getEndEventId() <= 0) {
            endId = Long.MAX_VALUE;
        } else {
            endId = scope.getEndEventId();
        }

        int maxRows = scope.getMaxRows();
        // A maxRows of zero or less means 1,000,000.
        if (maxRows <= 0) {
            maxRows = 1000000;
        }


        boolean fineLoggable = logger.isLoggable(Level.FINE);

        if (fineLoggable) {
            logger.fine("Event Cache: starting to search cache for starttime: " + range.getStartTime() + " endtime: " + range.getEndTime());
        }

        // first filter by type
        boolean filtered = false; //indicates if some filter worked already
        boolean prevFiltered = false;
        // The first stage starts with filtered false, and the returned flag records whether it
        // applied a filter.
        filtered = eventByTypeCache.collect(filtered, scope.getEventTypesString(), resultSet, startTimeMillis, endTimeMillis, startId, endId);
        filtered = filtered || prevFiltered;

        logger.log(Level.FINE, "Event Cache: type filter: {0}", resultSet.size());

        //nothing returned from cache
        if (resultSet.isEmpty() && filtered) {
            return resultSet;
        }

        //now subtype
        prevFiltered = filtered;
        filtered = eventBySubtypeCache.collect(filtered, scope.getSubTypes(), resultSet, startTimeMillis, endTimeMillis, startId, endId);

        logger.log(Level.FINE, "Event Cache: sub type filter: {0}", resultSet.size());

        // This keeps filtered true once any earlier stage applied, even if this stage reports that
        // it did not.
        filtered = filtered || prevFiltered;

        if (resultSet.isEmpty() && filtered) {
            return resultSet;
        }

        //now severity
        prevFiltered = filtered;
        filtered = eventSeverityCache.collect(filtered, scope.getSeveritiesString(), resultSet, startTimeMillis, endTimeMillis, startId, endId);

        logger.log(Level.FINE, "Event Cache: severeties filter: {0}", resultSet.size());
        filtered = filtered || prevFiltered;

        if (resultSet.isEmpty() && filtered) {
            return resultSet;
        }

        //now for affected entities
        prevFiltered = filtered;
        Set<Long> tmpResult = new HashSet<Long>();
        // Each listed entity's IDs go into the same tmpResult, so matches for any listed entity
        // build up there before being combined with resultSet.
        for (EntityDefinition def : scope.getAffectedEntities()) {
            // important !!! if no elements in scope, resultSet must have elements
            eventByEntityCaches[def.getEntityType().ordinal()].collect(false, new Long[]{def.getEntityId()},
                    tmpResult, startTimeMillis, endTimeMillis, startId, endId);
            if (fineLoggable) {
                logger.fine("Event Cache: entity: " + def + " filter: " + tmpResult.size());
            }
        }

        // now make intersection!!
        resultSet = buildFilterArrayResult(scope.getAffectedEntities().length, prevFiltered, tmpResult, resultSet);

        // Null is the marker for a filter that applied and matched nothing.
        if (resultSet == null) {
            return Collections.emptySet();
        }

        logger.log(Level.FINE, "Event Cache: after all entities filter: {0}", resultSet.size());

        // From here on, a non-empty resultSet counts as filtered, so the next stage intersects
        // with it.
        filtered = !resultSet.isEmpty();
        // now for correlations
        prevFiltered = filtered;
        tmpResult = new HashSet<Long>();
        // Correlation keys build up the same way, each keyed by its type ordinal and looked up by
        // value.
        for (EventCorrelationKey key : scope.getCorrelationKeys()) {
            eventByCorrelationCaches[key.getCorrelationType().ordinal()].collect(false, new String[]{key.getCorrelationValue()},
                    tmpResult, startTimeMillis, endTimeMillis, startId, endId);

            if (fineLoggable) {
                logger.fine("Event Cache: correlation: " + key + " filter: " + tmpResult.size());
            }
        }

        // now make intersection!!
        resultSet = buildFilterArrayResult(scope.getCorrelationKeys().length, prevFiltered, tmpResult, resultSet);

        if (resultSet == null) {
            return Collections.emptySet();
        }

        logger.log(Level.FINE, "Event Cache: after all correlations filter: {0}", resultSet.size());

        filtered = !resultSet.isEmpty();

        // now for triggered entities
        prevFiltered = filtered;
        tmpResult = new HashSet<Long>();
        // The triggered-entity stage follows the same build-up and combine pattern as the
        // affected-entity stage.
        for (EntityDefinition def : scope.getTriggeredEntities()) {
            // important !!! if no elements in scope, resultSet must have elements
            eventByTriggeredEntityCaches[def.getEntityType().ordinal()].collect(false, new Long[]{def.getEntityId()},
                    tmpResult, startTimeMillis, endTimeMillis, startId, endId);
            if (fineLoggable) {
                logger.fine("Event Cache: trigger entity: " + def + " filter: " + tmpResult.size());
            }
        }

        // now make intersection!!
        resultSet = buildFilterArrayResult(scope.getTriggeredEntities().length, prevFiltered, tmpResult, resultSet);

        if (resultSet == null) {
            return Collections.emptySet();
        }

        logger.log(Level.FINE, "Event Cache: total triggered entity filter: {0}", resultSet.size());

        filtered = !resultSet.isEmpty();
        logger.log(Level.FINE, "EVENT CACHE: getting {0} from cache before sorting/limiting", resultSet.size());
        // Scopes with non-cacheable items are capped at 10000 IDs, whatever maxRows was asked for.
        if (scope.hasNonCacheableItems()) {
            maxRows = 10000; // don't want to return too many ids
        }

        // Within the limit, the set is returned unsorted.
        if (resultSet.size() <= maxRows) {
            return resultSet;    //no any restrictions left, return what we have in any order
        }
        
        ArrayList<Long> resultList = new ArrayList<Long>(resultSet);
        // Sorting ascending and keeping the tail keeps the highest IDs. For {3,9,1,7,5} with
        // maxRows 2, the sorted list is [1,3,5,7,9] and subList(3,5) keeps {7,9}.
        Collections.sort(resultList);
        resultSet.clear();
        resultSet.addAll(resultList.subList(resultList.size() - maxRows, resultList.size()));

        logger.log(Level.FINE, "EVENT CACHE: getting {0} from cache", resultSet.size());
        return resultSet;
    }

    /**
     * Combines one array-filter stage. itemSize 0 leaves realSet as it is; otherwise tmpSet is
     * intersected with realSet if prevFiltered, or replaces it if not. For realSet {1,2,3} with
     * tmpSet {2,5} and prevFiltered true, the result is {2}. With tmpSet {5}, the result is empty
     * and null is returned.
     */
    private static Set<Long> buildFilterArrayResult(int itemSize, boolean prevFiltered, Set<Long> tmpSet, Set<Long> realSet) {
        boolean filtered = itemSize > 0;
        if (filtered) {
            if (prevFiltered) {
                // now make intersection
                realSet.retainAll(tmpSet);
            } else {
                // assign directly
                realSet = tmpSet;
            }
        }
        filtered = filtered || prevFiltered;

        if (realSet.isEmpty() && filtered) {
            return null;
        }

        return realSet;
    }

    public EventCounts getEventCounts(EventCountQueryScope scope) throws ServerException {
        //event count cache code 
        logger.log(Level.FINE, "Getting event counts with appdynamics.events.count.cache.optimization.enabled = true");
        final EventCounts eventCounts = new EventCounts();

        // Every summary is created up front, so even the early return below hands back a complete
        // object with zero counts.
        eventCounts.setErrorEvents(new PerformanceStateSummary());
        eventCounts.setCodeProblems(new PerformanceStateSummary());
        eventCounts.setApplicationChanges(new PerformanceStateSummary());
        eventCounts.setAppDynamicsInternalDiagnostics(new PerformanceStateSummary());
        eventCounts.setAppDynamicsConfigurationWarninigs(new PerformanceStateSummary());
        eventCounts.setCustomEvents(new PerformanceStateSummary());
        eventCounts.setInfrastructureEvents(new PerformanceStateSummary());
        eventCounts.setDiscoveryEvents(new PerformanceStateSummary());
        eventCounts.setNetworkEvents(new PerformanceStateSummary());
        eventCounts.setAnomalies(new PerformanceStateSummary());

        PolicyViolationEventCounts policyViolationEventCounts = new PolicyViolationEventCounts();
        policyViolationEventCounts.setTotalPolicyViolations(new PerformanceStateSummary());
        policyViolationEventCounts.setOverallApplicationPolicyViolations(new PerformanceStateSummary());
        policyViolationEventCounts.setBusinessTransactionPolicyViolations(new PerformanceStateSummary());
        policyViolationEventCounts.setNodePolicyViolations(new PerformanceStateSummary());
        policyViolationEventCounts.setErrorPolicyViolations(new PerformanceStateSummary());
        policyViolationEventCounts.setInformationPointPolicyViolations(new PerformanceStateSummary());
        policyViolationEventCounts.setMobileApplicationPolicyViolations(new PerformanceStateSummary());
        policyViolationEventCounts.setBackendPolicyViolations(new PerformanceStateSummary());
        policyViolationEventCounts.setDbServerPolicyViolations(new PerformanceStateSummary());
        policyViolationEventCounts.setCustomPolicyViolations(new PerformanceStateSummary());

        eventCounts.setPolicyViolationEventCounts(policyViolationEventCounts);


        long startTimeInMillis = -1;
        long endTimeInMillis = -1;

        TimeRangeSpecifier range = scope.getTimeRange();
        if (range != null) {
            startTimeInMillis = range.getTimeRange().getStartTime().getTime();
            endTimeInMillis = range.getTimeRange().getEndTime().getTime();
        }

        long earliestAvailableCacheTime = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursInEventCountCache);
        // The start is clamped to the count cache's retention. With the default 336 hours, a
        // request from 20 days ago starts 14 days ago, and a missing time range uses the whole
        // window.
        if (startTimeInMillis == -1 || (startTimeInMillis < earliestAvailableCacheTime)) {
            startTimeInMillis = earliestAvailableCacheTime;
        }
        // The end is clamped to the latest event seen, so a time range in the future counts only
        // up to that event.
        if (endTimeInMillis == -1 || (endTimeInMillis > latestEventTimeMillis)) {
            endTimeInMillis = latestEventTimeMillis;
        }

        // A start after the end, such as when no events have been seen and the end is 0, returns
        // the zeroed counts.
        if (startTimeInMillis > endTimeInMillis) {
            return eventCounts;
        }

        // The definitions are converted once, outside the filter, and entity matching is skipped
        // when entitiesAlwaysMatch says the scope accepts every entity.
        final boolean checkAffectedEntities = !EventCountKey.entitiesAlwaysMatch(scope.getAffectedEntities());
        final MemoryEfficientEntityDefinition[] affectedEntities;
        if (checkAffectedEntities) {
            affectedEntities = EventCountKey.toMemoryEfficientDefinitionsArray(scope.getAffectedEntities());
        } else {
            affectedEntities = null;
        }

        countCache.getCount(startTimeInMillis, endTimeInMillis, new BaseTimeSeriesCache.Filter<EventCountKey>() {
            @Override
            public boolean matches(EventCountKey key) {
                // Keys with no category cannot be placed into EventCounts, so they are excluded
                // before counting.
                if (StringUtils.isEmpty(getCategory(key))) {
                    return false;
                }

                if (checkAffectedEntities && !key.matchAffectedEntities(affectedEntities)) {
                    return false;
                }

                return true;
            }
        }, new BaseTimeSeriesCache.HitCollector<EventCountKey>() {
            @Override
            public void collect(EventCountKey key, int count) {
                try {
                    // Counts are added by category and severity name. An unknown category is
                    // logged for that key only, and the other keys are still counted.
                    eventCounts.increment(getCategory(key), key.getSeverity().name(), count);
                } catch (EventCategoryNotFoundException e) {
                    logger.log(Level.SEVERE, "Cannot increment counts for " + key.toString(), e);
                }
            }
        });
        return eventCounts;
    }

    private static String getCategory(EventCountKey key) {
        // The subtype's category is used only when both the subtype and type categories are
        // non-empty; otherwise the type's category is used. A subtype category "X" with type
        // category "" gives "", which the filter above then rejects.
        final String eventSubTypeCategory = key.getEventSubType().getCategory();
        final String eventTypeCategory = EventTypeHelper.getCategory(key.getEventType());
        String category = !StringUtils.isEmpty(eventSubTypeCategory) && !StringUtils.isEmpty(eventTypeCategory) ? eventSubTypeCategory : eventTypeCategory;
        return category;
    }
}
