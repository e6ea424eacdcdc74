package com.appdynamics.baselines.cache;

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

    void clearCache();

    void refreshCache();

    void resetCache(long applicationId) throws ServerException;

    void removeMetrics(Map<Long, Set<Long>> applicationIdToMetricIds);
}
