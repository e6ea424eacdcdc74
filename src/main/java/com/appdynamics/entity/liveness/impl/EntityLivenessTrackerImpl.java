/*
 * Keeps three concurrent maps: liveness per entity, and registered anchor metrics indexed both by
 * metric id and by anchored entity. Live touches look up each reported metric id in the id index
 * and mark the anchored entity, its tier, its application and the reporting node alive at the
 * current time; historical touches mark whole days. wasAlive answers at day granularity from the
 * recorded days, and the filter, status and daily methods all build on that lookup.
 * registerAnchorMetric, unregisterMetric and remove keep the two anchor indexes consistent with
 * each other.
 */
package com.appdynamics.entity.liveness.impl;

import com.appdynamics.entity.liveness.api.AnchorMetric;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remembers, per entity, the UTC days on which it was alive. An entity is alive on a day when a
 * node reported metrics for it: the reporting node itself, and the entity (and tier) of each
 * registered anchor metric among the reported metrics. Historical days are loaded through
 * {@link #touch(MemoryEfficientEntityDefinition, boolean[], long)}. Before the historical load is
 * done, a time range reaching back before the tracker started counts as alive, since nothing is
 * known about it.
 *
 * <p>The switches are the system properties entity.liveness.tracker.enabled (default true),
 * entity.liveness.filter.enabled (default true), flowmap.entity.liveness.filter.enabled (default
 * true) and purger.liveness.filter.enabled (default false).</p>
 */
@Singleton
public class EntityLivenessTrackerImpl implements EntityLivenessTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger(EntityLivenessTrackerImpl.class);

    /**
     * These properties are read on every call through flag, so changing a system property at
     * runtime takes effect at once.
     */
    static final String TRACKER_ENABLED_PROPERTY = "entity.liveness.tracker.enabled";
    static final String FILTER_ENABLED_PROPERTY = "entity.liveness.filter.enabled";
    static final String FLOWMAP_FILTER_ENABLED_PROPERTY = "flowmap.entity.liveness.filter.enabled";
    static final String PURGER_FILTER_ENABLED_PROPERTY = "purger.liveness.filter.enabled";

    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * An entry is created by registration or by any touch, and is deleted only by remove.
     */
    private final Map<MemoryEfficientEntityDefinition, Liveness> livenessByEntity = new ConcurrentHashMap<>();
    private final Map<Long, AnchorMetric> anchorMetricsByMetricId = new ConcurrentHashMap<>();
    private final Map<MemoryEfficientEntityDefinition, Set<AnchorMetric>> anchorMetricsByEntity = new ConcurrentHashMap<>();
    /**
     * Captured when the tracker is built; until the historical load is marked done, any range
     * starting before this instant counts as alive.
     */
    private final long startTime = ClockUtils.getCurrentTime();
    private volatile boolean historicalDataLoadDone;

    /**
     * Days are stored as whole UTC day numbers since the epoch. firstUpdatedTime starts at
     * Long.MAX_VALUE to mean nothing has been recorded yet, and lastUpdatedTime starts at 0.
     */
    private static final class Liveness {
        private final NavigableSet<Long> aliveDays = new ConcurrentSkipListSet<>();
        private volatile long firstUpdatedTime = Long.MAX_VALUE;
        private volatile long lastUpdatedTime;
        private volatile long applicationId;

        /**
         * Synchronized so that concurrent touches cannot lose a min or max update between reading
         * and writing the times.
         */
        private synchronized void alive(long time) {
            aliveDays.add(toDay(time));
            firstUpdatedTime = Math.min(firstUpdatedTime, time);
            lastUpdatedTime = Math.max(lastUpdatedTime, time);
        }
    }

    /**
     * floorDiv rounds toward negative infinity, so 1.5 days of millis gives day 1 and -1 ms gives
     * day -1 rather than 0.
     */
    private static long toDay(long time) {
        return Math.floorDiv(time, DAY_MILLIS);
    }

    private Liveness liveness(MemoryEfficientEntityDefinition entity, long applicationId) {
        Liveness liveness = livenessByEntity.computeIfAbsent(entity, e -> new Liveness());
        // An application id of 0 leaves the stored one untouched, so a touch without a known
        // application never erases it; the last positive id wins.
        if (applicationId > 0) {
            liveness.applicationId = applicationId;
        }
        return liveness;
    }

    @Override
    public boolean isEntityLivenessTrackerEnabled() {
        return flag(TRACKER_ENABLED_PROPERTY, true);
    }

    @Override
    public boolean isEntityLivenessFilterEnabled() {
        // Each filter switch also requires the tracker switch, so turning the tracker off turns
        // off all filters.
        return isEntityLivenessTrackerEnabled() && flag(FILTER_ENABLED_PROPERTY, true);
    }

    @Override
    public boolean isFlowMapEntityLivenessFilterEnabled() {
        return isEntityLivenessTrackerEnabled() && flag(FLOWMAP_FILTER_ENABLED_PROPERTY, true);
    }

    @Override
    public boolean isPurgerLivenessFilterEnabled() {
        return isEntityLivenessTrackerEnabled() && flag(PURGER_FILTER_ENABLED_PROPERTY, false);
    }

    private static boolean flag(String property, boolean defaultValue) {
        String value = System.getProperty(property);
        // Boolean.parseBoolean returns true only for "true" in any case, so a value such as "yes"
        // turns the switch off; surrounding spaces are trimmed, and a missing property takes the
        // default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    @Override
    public void setHistoricalDataLoadStatus(boolean done) {
        this.historicalDataLoadDone = done;
    }

    @Override
    public boolean isHistoricalDataLoadDone() {
        return historicalDataLoadDone;
    }

    /**
     * @param value liveness per day; index 0 is the UTC day of endTime, higher indexes older days
     */
    @Override
    public void touch(MemoryEfficientEntityDefinition key, boolean[] value, long endTime) {
        if (!isEntityLivenessTrackerEnabled() || value == null) {
            return;
        }
        // Start of the UTC day of endTime; with endTime at 2.5 days this is day 2, so value[0]
        // marks day 2 and value[1] day 1. First and last updated times therefore record day
        // starts, not exact times.
        long endDayStart = toDay(endTime) * DAY_MILLIS;
        // Historical data carries no application, so 0 is passed and any known application is
        // kept.
        Liveness liveness = liveness(key, 0);
        for (int i = 0; i < value.length; i++) {
            if (value[i]) {
                liveness.alive(endDayStart - i * DAY_MILLIS);
            }
        }
    }

    @Override
    public void touch(long nodeId, Set<Long> metricIds) {
        if (!isEntityLivenessTrackerEnabled()) {
            return;
        }
        // One timestamp is used for every entity marked by this report.
        long now = ClockUtils.getCurrentTime();
        long applicationId = 0;
        if (metricIds != null) {
            for (Long metricId : metricIds) {
                AnchorMetric anchorMetric = anchorMetricsByMetricId.get(metricId);
                if (anchorMetric == null) {
                    continue;
                }
                // Holds the application of the last anchor metric seen, which the node inherits
                // below; a node whose report has no anchor metric is recorded with 0, which keeps
                // any earlier application.
                applicationId = anchorMetric.getAppId();
                liveness(anchorMetric.getAnchoredEntity(), applicationId).alive(now);
                if (anchorMetric.getTierId() > 0) {
                    liveness(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT, anchorMetric.getTierId()), applicationId).alive(now);
                }
                if (applicationId > 0) {
                    liveness(new MemoryEfficientEntityDefinition(EntityType.APPLICATION, applicationId), applicationId).alive(now);
                }
            }
        }
        // The node is marked even when the metric ids are null or none of them are anchor metrics.
        if (nodeId > 0) {
            liveness(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId), applicationId).alive(now);
        }
    }

    @Override
    public boolean wasAlive(MemoryEfficientEntityDefinition entity, TimeRangeSpecifier timeRangeSpecifier) {
        // With the tracker off or no range given, every entity counts as alive, so filtering keeps
        // everything.
        if (!isEntityLivenessTrackerEnabled() || timeRangeSpecifier == null) {
            return true;
        }
        TimeRange range = timeRangeSpecifier.getTimeRange();
        long now = ClockUtils.getCurrentTime();
        // An open start means the epoch and an open end means now; an open start before the
        // historical load is done therefore always answers alive.
        long from = range.getStartTime() != null ? range.getStartTime().getTime() : 0L;
        long to = range.getEndTime() != null ? range.getEndTime().getTime() : now;
        if (!historicalDataLoadDone && from < startTime) {
            return true;
        }
        Liveness liveness = livenessByEntity.get(entity);
        // An entity never registered or touched counts as not alive once history is known.
        if (liveness == null) {
            return false;
        }
        // The earliest alive day at or after the start day decides: with alive days 10 and 14,
        // days 11 to 13 give 14, which is past 13, so false; days 11 to 14 give true. Any alive
        // moment on the same UTC day counts, even outside the exact times.
        Long aliveDay = liveness.aliveDays.ceiling(toDay(from));
        return aliveDay != null && aliveDay <= toDay(to);
    }

    @Override
    public Map<Long, Boolean> getEntityLivenessStatusByApp(long applicationId, EntityType entityType,
                                                           TimeRangeSpecifier timeRangeSpecifier, int maxNumberOfEntities) {
        Map<Long, Boolean> statuses = new LinkedHashMap<>();
        for (Map.Entry<MemoryEfficientEntityDefinition, Liveness> entry : livenessByEntity.entrySet()) {
            // A cap of 0 or less means no cap. The concurrent map has no defined order, so which
            // entities make it under a cap is not fixed.
            if (maxNumberOfEntities > 0 && statuses.size() >= maxNumberOfEntities) {
                break;
            }
            MemoryEfficientEntityDefinition entity = entry.getKey();
            // Matching uses the stored application id, so entities recorded with 0 are only found
            // when 0 is asked for.
            if (entity.getEntityType() == entityType && entry.getValue().applicationId == applicationId) {
                statuses.put(entity.getEntityId(), wasAlive(entity, timeRangeSpecifier));
            }
        }
        return statuses;
    }

    @Override
    public long getEntityLivenessLastUpdatedTime(MemoryEfficientEntityDefinition definition) {
        Liveness liveness = livenessByEntity.get(definition);
        return liveness == null ? 0L : liveness.lastUpdatedTime;
    }

    @Override
    public long getEntityLivenessFirstUpdatedTime(MemoryEfficientEntityDefinition definition) {
        Liveness liveness = livenessByEntity.get(definition);
        // An entity registered but never touched still has Long.MAX_VALUE, which is reported as 0
        // like an unknown entity.
        return liveness == null || liveness.firstUpdatedTime == Long.MAX_VALUE ? 0L : liveness.firstUpdatedTime;
    }

    /**
     * @return per UTC day of the range, oldest first, whether the entity was alive on it
     */
    @Override
    public Map<Date, Boolean> getEntityLivenessDailyStatus(MemoryEfficientEntityDefinition definition, TimeRangeSpecifier timeRangeSpecifier) {
        TimeRange range = timeRangeSpecifier.getTimeRange();
        long now = ClockUtils.getCurrentTime();
        // Open bounds default to today; if the start day is after the end day the map is empty.
        // Unlike wasAlive, this reads only recorded days and ignores the switches and the
        // historical load status.
        long fromDay = toDay(range.getStartTime() != null ? range.getStartTime().getTime() : now);
        long toDay = toDay(range.getEndTime() != null ? range.getEndTime().getTime() : now);
        Liveness liveness = livenessByEntity.get(definition);
        Map<Date, Boolean> status = new LinkedHashMap<>();
        for (long day = fromDay; day <= toDay; day++) {
            // Each key is midnight UTC of its day, in ascending order.
            status.put(new Date(day * DAY_MILLIS), liveness != null && liveness.aliveDays.contains(day));
        }
        return status;
    }

    /**
     * @param liveOnly true keeps the objects alive in the range, false the ones that were not
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] filterObjects(EntityType entityType, T[] objects, Class<T> objectClass, boolean liveOnly,
                                 TimeRangeSpecifier timeRangeSpecifier) {
        // A null array, or any array while filtering is off, is returned as the same instance, not
        // a copy.
        if (objects == null || !isEntityLivenessFilterEnabled()) {
            return objects;
        }
        List<T> kept = new ArrayList<>(objects.length);
        for (T object : objects) {
            // Objects that have no persistent id are kept whatever liveOnly asks for.
            if (!(object instanceof APersistentObject)) {
                kept.add(object);
                continue;
            }
            boolean alive = wasAlive(new MemoryEfficientEntityDefinition(entityType, ((APersistentObject) object).getId()), timeRangeSpecifier);
            // With liveOnly false this keeps exactly the objects that were not alive in the range.
            if (alive == liveOnly) {
                kept.add(object);
            }
        }
        // Array.newInstance creates an array of the runtime element class, which is why the cast
        // is unchecked.
        return kept.toArray((T[]) Array.newInstance(objectClass, kept.size()));
    }

    @Override
    public void remove(MemoryEfficientEntityDefinition entity) {
        livenessByEntity.remove(entity);
        Set<AnchorMetric> anchorMetrics = anchorMetricsByEntity.remove(entity);
        if (anchorMetrics != null) {
            for (AnchorMetric anchorMetric : anchorMetrics) {
                // Removing by key and value leaves a metric id alone if it has since been
                // re-registered with a different AnchorMetric instance.
                anchorMetricsByMetricId.remove(anchorMetric.getMetricId(), anchorMetric);
            }
        }
    }

    @Override
    public boolean isInvalidAnchorMetric(AnchorMetric anchorMetric) {
        return anchorMetric == null || anchorMetric.getMetricId() <= 0 || anchorMetric.getAnchoredEntity() == null;
    }

    @Override
    public void registerAnchorMetric(AnchorMetric anchorMetric) {
        if (isInvalidAnchorMetric(anchorMetric)) {
            LOGGER.debug("Ignoring invalid anchor metric {}", anchorMetric);
            return;
        }
        // Re-registering a metric id replaces the old anchor and takes it out of its entity's set,
        // so a metric anchors one entity at a time.
        AnchorMetric previous = anchorMetricsByMetricId.put(anchorMetric.getMetricId(), anchorMetric);
        if (previous != null) {
            removeFromEntityIndex(previous);
        }
        anchorMetricsByEntity.computeIfAbsent(anchorMetric.getAnchoredEntity(), e -> ConcurrentHashMap.newKeySet()).add(anchorMetric);
        // Creates the liveness entry with its application but marks no day alive, so the entity
        // shows up in per-application status before its first touch.
        liveness(anchorMetric.getAnchoredEntity(), anchorMetric.getAppId());
    }

    @Override
    public void unregisterMetric(long metricId) {
        // Recorded liveness of the entity is kept; only the metric's anchor entries are dropped.
        AnchorMetric anchorMetric = anchorMetricsByMetricId.remove(metricId);
        if (anchorMetric != null) {
            removeFromEntityIndex(anchorMetric);
        }
    }

    private void removeFromEntityIndex(AnchorMetric anchorMetric) {
        // Returning null from computeIfPresent removes an emptied set in the same atomic step, so
        // no empty sets remain in the index.
        anchorMetricsByEntity.computeIfPresent(anchorMetric.getAnchoredEntity(), (entity, anchors) -> {
            anchors.remove(anchorMetric);
            return anchors.isEmpty() ? null : anchors;
        });
    }

    @Override
    public AnchorMetric getAnchorMetricByMetricId(long metricId) {
        return anchorMetricsByMetricId.get(metricId);
    }

    @Override
    public Set<AnchorMetric> getAnchorMetricByEntity(EntityType entityType, long entityId) {
        Set<AnchorMetric> anchorMetrics = anchorMetricsByEntity.get(new MemoryEfficientEntityDefinition(entityType, entityId));
        // A copy is returned, so later registrations do not show through and callers cannot change
        // the index.
        return anchorMetrics == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(anchorMetrics));
    }

    @Override
    public int getAnchorMetricCacheSize() {
        // Counts registered metric ids, which is one entry per registered anchor metric.
        return anchorMetricsByMetricId.size();
    }
}
