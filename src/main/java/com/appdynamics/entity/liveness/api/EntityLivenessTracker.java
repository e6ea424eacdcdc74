/*
 * Contract for tracking on which days metadata entities were alive and for filtering entity lists
 * by that. Liveness is fed by touch, either live from a node's reported metric ids or from
 * historical per-day arrays. Anchor metrics must be registered before their metric ids can mark an
 * entity alive. The feature switches are read through the is...Enabled methods, and queries
 * consult isHistoricalDataLoadDone to decide how to treat an unknown past.
 */
package com.appdynamics.entity.liveness.api;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface EntityLivenessTracker {

    void unregisterMetric(long metricId);

    boolean wasAlive(MemoryEfficientEntityDefinition memoryEfficientEntityDefinition, TimeRangeSpecifier timeRangeSpecifier);

    boolean isEntityLivenessTrackerEnabled();

    void setHistoricalDataLoadStatus(boolean done);

    /**
     * The array holds one flag per day counting back from the day of endTime, with index 0 for
     * that day.
     */
    void touch(MemoryEfficientEntityDefinition key, boolean[] value, long endTime);

    /**
     * Only metric ids registered as anchor metrics mark their entities alive; the node is marked
     * for each call.
     */
    void touch(long nodeId, Set<Long> metricIds);

    AnchorMetric getAnchorMetricByMetricId(long metricId);

    void remove(MemoryEfficientEntityDefinition memoryEfficientEntityDefinition);

    boolean isPurgerLivenessFilterEnabled();

    boolean isFlowMapEntityLivenessFilterEnabled();

    boolean isEntityLivenessFilterEnabled();

    boolean isHistoricalDataLoadDone();

    Set<AnchorMetric> getAnchorMetricByEntity(EntityType entityType, long entityId);

    int getAnchorMetricCacheSize();

    Map<Long, Boolean> getEntityLivenessStatusByApp(long applicationId, EntityType entityType, TimeRangeSpecifier timeRangeSpecifier, int maxNumberOfEntities);

    long getEntityLivenessLastUpdatedTime(MemoryEfficientEntityDefinition definition);

    long getEntityLivenessFirstUpdatedTime(MemoryEfficientEntityDefinition definition);

    Map<Date, Boolean> getEntityLivenessDailyStatus(MemoryEfficientEntityDefinition definition, TimeRangeSpecifier timeRangeSpecifier);

    <T> T[] filterObjects(EntityType entityType, T[] objects, Class<T> objectClass, boolean liveOnly, TimeRangeSpecifier timeRangeSpecifier);

    boolean isInvalidAnchorMetric(AnchorMetric anchorMetric);

    void registerAnchorMetric(AnchorMetric anchorMetric);
}
