/*
 * Throttles incoming perf data points per minute for one data store type. Each acceptDataPoint
 * call first resets every counter once the clock minute moves forward. It then checks a global
 * counter and, for accounts with a configured limit, that account's counter too. A point is
 * accepted and counted only if every counter that applies is below its limit. Breaches are logged
 * as a warning at most once an hour.
 */
package com.appdynamics.limits;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RateLimiter {

    private static final Logger logger = Logger.getLogger(RateLimiter.class.getName());

    private final DataStoreType storeType;

    /**
     * Counts points accepted in the current minute across all accounts; clearCounters sets it to 0
     * in place rather than replacing it.
     */
    private volatile AtomicInteger globalCount = new AtomicInteger(0);
    /**
     * Stays 0 until configureTotalLimit runs, and because the check is count >= limit, a limit of
     * 0 rejects every point.
     */
    private volatile int globalLimitPerMin;
    /**
     * The last minute number seen; starting at 0 means the first call resets the counters.
     */
    private volatile int tsMin = 0;

    private volatile long lastErrorNotification = 0L;

    /**
     * Per-account counters are created at 0 on first use; one that is not read or written for a
     * minute is evicted.
     */
    private final LoadingCache<Long, AtomicInteger> countPerAccount = CacheBuilder.newBuilder()
            .expireAfterAccess(1, TimeUnit.MINUTES)
            .build(
                    new CacheLoader<Long, AtomicInteger>() {
                        @Override
                        public AtomicInteger load(Long key) throws Exception {
                            return new AtomicInteger(0);
                        }
                    });

    private final Map<Long, Integer> limitPerMinByAccount = new ConcurrentHashMap<>();

    public RateLimiter(DataStoreType storeType) {
        this.storeType = storeType;
    }

    public void clearCounters() {
        globalCount.set(0);
        // Counters are zeroed in place, so threads already holding a counter keep using the same
        // object.
        for (AtomicInteger atomicInteger : countPerAccount.asMap().values()) {
            atomicInteger.set(0);
        }
    }

    private void clearCountersIfMinutePassed() {
        final int currentTsMin = PerfDataUtils.milliToMin(ClockUtils.getCurrentTime());
        // Example: with tsMin at 100 and a current minute of 101, tsMin becomes 101 and the
        // counters go to 0; later calls within minute 101 leave them alone.
        if (tsMin < currentTsMin) {
            tsMin = currentTsMin;
            clearCounters();
        }
    }

    public void configureTotalLimit(int defaultLimit) {
        // The property name is this class's name, then ".limit." and the lower-cased store type.
        // When set it overrides defaultLimit, and a non-numeric value makes parseInt throw before
        // anything is stored.
        final String limitPropertyName = RateLimiter.class.getName() + ".limit." + storeType.toString().toLowerCase();
        final int limit = Integer.parseInt(System.getProperty(limitPropertyName, "" + defaultLimit));
        logger.log(Level.INFO, "ID000253: Configuring limit for " + limitPropertyName + " = " + limit + ", original limit = " + defaultLimit);
        globalLimitPerMin = limit;
    }

    public void configureLimitPerAccount(long accountId, int limit) {
        // Replaces any earlier limit for the account; accounts without an entry are limited only
        // by the global counter.
        this.limitPerMinByAccount.put(accountId, limit);
    }

    public Integer getAccountLimit(long accountId) {
        // Null when the account has no configured limit.
        return limitPerMinByAccount.get(accountId);
    }

    public boolean acceptDataPoint(long accountId) throws ServerException {
        clearCountersIfMinutePassed();
        final Integer accountLimit = limitPerMinByAccount.get(accountId);
        if (accountLimit == null) {
            // account limit not configured, use global limit only
            if (checkLimitViolationAndSendNotification(globalCount, globalLimitPerMin, accountId)) {
                return false;
            } else {
                globalCount.incrementAndGet();
                return true;
            }
        } else {
            final AtomicInteger accountCounter;
            try {
                // The checked ExecutionException from the Guava cache is rewrapped as the
                // ServerException subtype this method declares.
                accountCounter = countPerAccount.get(accountId);
            } catch (ExecutionException e) {
                throw new InternalServerException(e);
            }
            // The global check runs first and short-circuits, so a full global counter rejects the
            // point without reading the account counter. Example: global 1000 of 1000 rejects, and
            // global 10 of 1000 with account 50 of 50 also rejects.
            if (checkLimitViolationAndSendNotification(globalCount, globalLimitPerMin, accountId) ||
                    checkLimitViolationAndSendNotification(accountCounter, accountLimit, accountId)) {
                return false;
            } else {
                // Both counters move together, so the global count includes every accepted
                // per-account point.
                accountCounter.incrementAndGet();
                globalCount.incrementAndGet();
                return true;
            }
        }
    }

    private boolean checkLimitViolationAndSendNotification(AtomicInteger counter, int limit, long accountId) {
        // Reaching the limit counts as a breach: with limit 50, a count of 50 rejects the point.
        if (counter.get() >= limit) {
            sendPerMinLimitReachedEvent(accountId, limit);
            return true;
        }
        return false;
    }

    private void sendPerMinLimitReachedEvent(long accountId, int limit) {
        // Raise an event at most once per hour
        final long currentTime = ClockUtils.getCurrentTime();
        final long lastErrorTime = lastErrorNotification;
        // The throttle is shared across all accounts, giving one warning an hour for this limiter
        // whichever account trips it. The timestamp is set before logging.
        if ((currentTime - lastErrorTime) > TimeUnit.HOURS.toMillis(1)) {
            lastErrorNotification = currentTime;
            logger.log(Level.WARNING, "ID000251-" + storeType + " : Max limit (per min) reached for perf data point, accountId: " + accountId + " (limit: " + limit + ")");
        }
    }

    public String printRateLimiterState() {
        StringBuilder result = new StringBuilder();
        result.append("\n Global Rate Limit : " + globalLimitPerMin);
        result.append("\n Current Global Count : " + globalCount);
        result.append("\n-------------Account Limits-----------------");
        // Header and rows use widths 6, 10 and 10 so the columns line up.
        result.append(String.format("\n%6s | %10s | %10s |", "ID", "Usage", "Limit"));
        // Rows cover only accounts with a configured limit; reading an account that has no live
        // counter creates one at 0.
        for (Map.Entry<Long, Integer> entry : limitPerMinByAccount.entrySet()) {
            try {
                result.append(String.format("\n%6d | %10d | %10d |", entry.getKey(), countPerAccount.get(entry.getKey()).get(), entry.getValue()));
            } catch (ExecutionException e) {
                // A failed counter lookup prints a stack trace and skips that row.
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    public int getGlobalLimitPerMin() {
        return globalLimitPerMin;
    }
}
