/*
 * Keeps seasonal profiles in a concurrent map keyed by application, baseline, entity type, entity
 * id and metric. Each put stamps its entry with the current time, and reads treat an entry past
 * its time to live as absent. Entries are deleted only by refreshCache, resetCache, removeMetrics
 * and clearCache: by age, by application, by metric or all at once.
 */
package com.appdynamics.baselines.cache;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the baseline profiles computed from the metric history, per application, baseline,
 * entity and metric. A profile is kept for a limited time (one hour unless the system property
 * says otherwise), after which a refresh drops it so that it is computed again from newer data.
 */
@Singleton
public class BaselineMemoryDataStoreImpl implements BaselineMemoryDataStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineMemoryDataStoreImpl.class);

    static final String PROFILE_TTL_MINUTES_PROPERTY = "baseline.memory.store.ttl.minutes";
    /**
     * Read once when the class loads; a missing or unparsable property gives 60 minutes, and a
     * value of 15 gives 900000 ms.
     */
    private static final long PROFILE_TTL_MILLIS = TimeUnit.MINUTES.toMillis(Long.getLong(PROFILE_TTL_MINUTES_PROPERTY, 60L));

    private final ConcurrentMap<Key, Entry> profiles = new ConcurrentHashMap<>();

    @Override
    public Map<Integer, MetricValue> getSeasonalProfile(long applicationId, long baselineId, IEntityDefinition entity, long metricId) {
        Entry entry = profiles.get(new Key(applicationId, baselineId, entity.getEntityType(), entity.getEntityId(), metricId));
        // An expired entry is only hidden here, not removed. With the default hour, an entry made
        // at t is still returned at t+3600000 ms and is null from t+3600001 ms.
        if (entry == null || System.currentTimeMillis() - entry.created > PROFILE_TTL_MILLIS) {
            return null;
        }
        return entry.profile;
    }

    @Override
    public void putSeasonalProfile(long applicationId, long baselineId, IEntityDefinition entity, long metricId,
                                   Map<Integer, MetricValue> profile) {
        // Stores a read-only view of the caller's map with the put time; a second put for the same
        // key replaces the entry and restarts its age.
        profiles.put(new Key(applicationId, baselineId, entity.getEntityType(), entity.getEntityId(), metricId),
                new Entry(Collections.unmodifiableMap(profile), System.currentTimeMillis()));
    }

    @Override
    public void clearCache() {
        profiles.clear();
    }

    /**
     * Drops the profiles older than their time to live.
     */
    @Override
    public void refreshCache() {
        long now = System.currentTimeMillis();
        int before = profiles.size();
        // Removing through the values view deletes the map entries; every entry is judged against
        // the one instant read above.
        profiles.values().removeIf(entry -> now - entry.created > PROFILE_TTL_MILLIS);
        LOGGER.debug("Baseline store refreshed: {} of {} profiles kept", profiles.size(), before);
    }

    @Override
    public void resetCache(long applicationId) {
        // Drops the profiles of every baseline, entity and metric of that application.
        profiles.keySet().removeIf(key -> key.applicationId == applicationId);
    }

    @Override
    public void removeMetrics(Map<Long, Set<Long>> applicationIdToMetricIds) {
        // For example {5: {42}} removes metric 42 of application 5 only; applications missing from
        // the map keep all their profiles.
        profiles.keySet().removeIf(key -> {
            Set<Long> metricIds = applicationIdToMetricIds.get(key.applicationId);
            return metricIds != null && metricIds.contains(key.metricId);
        });
    }

    private static final class Entry {
        private final Map<Integer, MetricValue> profile;
        private final long created;

        private Entry(Map<Integer, MetricValue> profile, long created) {
            this.profile = profile;
            this.created = created;
        }
    }

    /**
     * Equality and hash use all five fields, so profiles of the same metric under different
     * baselines or entities never collide.
     */
    private static final class Key {
        private final long applicationId;
        private final long baselineId;
        private final EntityType entityType;
        private final long entityId;
        private final long metricId;

        private Key(long applicationId, long baselineId, EntityType entityType, long entityId, long metricId) {
            this.applicationId = applicationId;
            this.baselineId = baselineId;
            this.entityType = entityType;
            this.entityId = entityId;
            this.metricId = metricId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Key other = (Key) o;
            return applicationId == other.applicationId && baselineId == other.baselineId && entityId == other.entityId
                    && metricId == other.metricId && entityType == other.entityType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(applicationId, baselineId, entityType, entityId, metricId);
        }
    }
}
