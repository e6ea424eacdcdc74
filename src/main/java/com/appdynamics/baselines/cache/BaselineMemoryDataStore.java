package com.appdynamics.baselines.cache;

import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Map;
import java.util.Set;

/**
 * In-memory store of metric baselines.
 */
public interface BaselineMemoryDataStore {
    /**
     * Holds the store instance for code that is not injected.
     */
    final class Factory {

        public static volatile BaselineMemoryDataStore store;

        private Factory() {
        }

        public static BaselineMemoryDataStore getMemoryDataStore() {
            return store;
        }

        /**
         * Empties the store and lets it go.
         */
        public static void shutdown() {
            BaselineMemoryDataStore current = store;
            store = null;
            if (current != null) {
                current.clearCache();
            }
        }
    }

    /**
     * @return the baseline value of the metric for the entity at each position of the baseline's
     * season (see MetricBaselineDataReaderUtil), or null when it is not held
     */
    Map<Integer, MetricValue> getSeasonalProfile(long applicationId, long baselineId, IEntityDefinition entity, long metricId);

    void putSeasonalProfile(long applicationId, long baselineId, IEntityDefinition entity, long metricId,
                            Map<Integer, MetricValue> profile);

    void clearCache();

    void refreshCache();

    void resetCache(long applicationId) throws ServerException;

    void removeMetrics(Map<Long, Set<Long>> applicationIdToMetricIds);
}
