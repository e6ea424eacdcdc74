/*
 * Holds four CountCache instances, one per scope, each mapping an id to an AtomicLong. A get runs
 * a COUNT(*) query on a miss. add changes only entries that are already loaded. invalidate removes
 * an entry so the next get queries again. addTo exposes the caches for debugging, and
 * reportMetrics reports their size, hits and misses.
 */
package com.appdynamics.metric.query;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.cache.CacheDebugSupport;
import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.Stats;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts registered metrics with SQL on the metric table, once per controller, account and
 * application, then keeps the counts up to date with the registration deltas. A delta for a count
 * not loaded yet is dropped: the count is read in full when first asked for.
 */
@Singleton
public class MetricMetadataStatisticsServiceImpl implements MetricMetadataStatisticsService {

    /**
     * The one key under which the controller-wide count is cached;
     * invalidateRegisteredMetricsNumberController removes it.
     */
    static final long CONTROLLER_KEY = 0L;
    /**
     * LIKE pattern that matches any name containing Custom Metrics followed by the separator, at
     * any position.
     */
    private static final String CUSTOM_METRIC_NAME_PATTERN = "%Custom Metrics|%";
    private static final String COUNT_CONTROLLER = "SELECT COUNT(*) FROM metric";
    private static final String COUNT_ACCOUNT = "SELECT COUNT(*) FROM metric m JOIN application a ON a.id = m.application_id "
            + "WHERE a.account_id = ?";
    private static final String COUNT_APPLICATION = "SELECT COUNT(*) FROM metric WHERE application_id = ?";
    /**
     * The custom count binds (appId, pattern) in that order.
     */
    private static final String COUNT_CUSTOM_APPLICATION = "SELECT COUNT(*) FROM metric WHERE application_id = ? AND name LIKE ?";

    private final DataSource dataSource;
    /**
     * These names become the Stats name and the JVM|Caches path of the reported metrics.
     */
    private final CountCache controllerCounts = new CountCache("RegisteredMetricsNumberControllerCache");
    private final CountCache accountCounts = new CountCache("RegisteredMetricsAccountCache");
    private final CountCache applicationCounts = new CountCache("RegisteredMetricsNumberApplicationCache");
    private final CountCache customApplicationCounts = new CountCache("RegisteredCustomMetricsNumberApplicationCache");

    @Inject
    public MetricMetadataStatisticsServiceImpl(@Named("MQS") DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public long getRegisteredMetricsNumberController() {
        // The loader runs only on a miss, and its SQL failure propagates out of get as an
        // IllegalStateException.
        return controllerCounts.get(CONTROLLER_KEY, () -> count(COUNT_CONTROLLER));
    }

    @Override
    public long getRegisteredMetricsAccount(long accountId) {
        return accountCounts.get(accountId, () -> count(COUNT_ACCOUNT, accountId));
    }

    @Override
    public long getRegisteredMetricsNumberApplication(long appId) {
        return applicationCounts.get(appId, () -> count(COUNT_APPLICATION, appId));
    }

    @Override
    public long getRegisteredCustomMetricsNumberApplication(long appId) {
        return customApplicationCounts.get(appId, () -> count(COUNT_CUSTOM_APPLICATION, appId, CUSTOM_METRIC_NAME_PATTERN));
    }

    @Override
    public void addRegisteredMetricsNumberController(int delta) {
        // The delta may be negative for removals, and it applies only while the count is cached.
        controllerCounts.add(CONTROLLER_KEY, delta);
    }

    @Override
    public void addRegisteredMetricsAccount(long accountId, int delta) {
        accountCounts.add(accountId, delta);
    }

    @Override
    public void addRegisteredMetricsNumberApplication(long appId, int delta) {
        applicationCounts.add(appId, delta);
    }

    @Override
    public void addRegisteredCustomMetricsNumberApplication(long appId, int delta) {
        customApplicationCounts.add(appId, delta);
    }

    @Override
    public void invalidateRegisteredMetricsNumberController() {
        // The next get reloads the count from the database.
        controllerCounts.invalidate(CONTROLLER_KEY);
    }

    @Override
    public void invalidateRegisteredMetricsAccount(Long accountId) {
        // CountCache.invalidate ignores a null id.
        accountCounts.invalidate(accountId);
    }

    @Override
    public void invalidateRegisteredMetricsNumberApplication(Long appId) {
        applicationCounts.invalidate(appId);
    }

    @Override
    public void invalidateRegisteredCustomMetricsNumberApplication(Long appId) {
        customApplicationCounts.invalidate(appId);
    }

    @Override
    public void addTo(List<CacheDebugSupport> caches) {
        caches.add(controllerCounts);
        caches.add(accountCounts);
        caches.add(applicationCounts);
        caches.add(customApplicationCounts);
    }

    @Override
    public void reportMetrics() {
        controllerCounts.reportStatsToAgent();
        accountCounts.reportStatsToAgent();
        applicationCounts.reportStatsToAgent();
        customApplicationCounts.reportStatsToAgent();
    }

    /**
     * Binds the parameters in order with setObject, so long ids and the pattern string need no
     * type-specific setter; a query that returns no row gives 0.
     */
    private long count(String sql, Object... parameters) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getLong(1) : 0L;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to count registered metrics", e);
        }
    }

    /** Loader of one count. */
    private interface CountLoader {
        long load();
    }

    /** Counts by id, with the counters a cache reports. */
    private static final class CountCache implements CacheDebugSupport {
        private final String name;
        /**
         * One AtomicLong per id, so deltas are added atomically without locking the map.
         */
        private final ConcurrentMap<Long, AtomicLong> counts = new ConcurrentHashMap<>();
        private final AtomicLong hits = new AtomicLong();
        private final AtomicLong misses = new AtomicLong();
        /**
         * writes is counted together with misses, once per miss, even when a concurrent thread
         * stored the value first.
         */
        private final AtomicLong writes = new AtomicLong();
        private final AtomicLong evictions = new AtomicLong();

        private CountCache(String name) {
            this.name = name;
        }

        /**
         * On a hit, the cached value is read. On a miss, computeIfAbsent runs the loader at most
         * once per key at a time, so concurrent misses on the same key do one query, though each
         * one counts as a miss.
         */
        long get(Long key, CountLoader loader) {
            AtomicLong count = counts.get(key);
            if (count != null) {
                hits.incrementAndGet();
                return count.get();
            }
            misses.incrementAndGet();
            writes.incrementAndGet();
            // If load throws, no entry is stored and the exception reaches the caller, so the next
            // get tries again.
            return counts.computeIfAbsent(key, k -> new AtomicLong(loader.load())).get();
        }

        void add(Long key, int delta) {
            AtomicLong count = counts.get(key);
            // A delta that races with invalidate may land on the AtomicLong just removed and be
            // lost; the next get counts again from the table.
            if (count != null) {
                count.addAndGet(delta);
            }
        }

        void invalidate(Long key) {
            // Only an actual removal counts as an eviction, so invalidating a key that was never
            // loaded changes nothing.
            if (key != null && counts.remove(key) != null) {
                evictions.incrementAndGet();
            }
        }

        @Override
        public boolean nuke() {
            // Every cached entry counts as an eviction, so 3 loaded applications add 3.
            evictions.addAndGet(counts.size());
            counts.clear();
            return true;
        }

        @Override
        public Stats getStats() {
            // The size is the number of loaded keys, not a number of metrics.
            return new Stats(name, counts.size(), hits.get(), misses.get(), writes.get(), evictions.get());
        }

        @Override
        @Deprecated
        public Stats stats() {
            // Delegates, so both accessors report the same figures.
            return getStats();
        }

        @Override
        public void clearVerificationFailed() {
            // counts are read from the database and never verified against a store
        }

        @Override
        public boolean isVerificationFailed() {
            // Matches getAnyVerificationFailure returning null: verification never fails for these
            // counts.
            return false;
        }

        @Override
        public Exception getAnyVerificationFailure() {
            return null;
        }

        @Override
        public boolean resetCacheStore(CacheStore<byte[]> cacheStore) {
            // the counts live in this process only
            return false;
        }

        @Override
        public void reportStatsToAgent() {
            // The application cache, for example, reports under
            // JVM|Caches|RegisteredMetricsNumberApplicationCache| followed by Size, Hits and
            // Misses; writes and evictions are not reported.
            String prefix = "JVM|Caches|" + name + "|";
            AgentReportingHelper.reportObservedMetric(prefix + "Size", counts.size());
            AgentReportingHelper.reportObservedMetric(prefix + "Hits", hits.get());
            AgentReportingHelper.reportObservedMetric(prefix + "Misses", misses.get());
        }
    }
}
