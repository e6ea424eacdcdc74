/*
 * Keeps three in-memory maps from an application or tier id to a set of business transaction ids
 * paired with a change timestamp. Each entry is filled lazily on the first agent request for its
 * key. An agent read goes from its node in the metadata cache to the application or tier key, then
 * through get, which loads a missing entry and answers null when the agent's timestamp matches the
 * cached one. refreshCache only touches entries that already exist, reloading those whose database
 * timestamp differs, and get and refresh both work under the entry's own lock.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.BtCacheService;
import com.appdynamics.metadata.cache.IMetadataCacheFacade;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.platform.apm.db.LogGuidInjectionConfigDao;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.LogGuidInjectionConfigEntity;
import com.fenvetra.ee.rest.controller.request.LatestConfigChangeInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches, for the agents' configuration requests, the ids of the background business transactions
 * of each tier and the ids of the analytics-enabled and log-GUID-injection-enabled business
 * transactions of each application, each with the time of its latest change. An agent that already
 * has that time gets null (nothing new). Loading the log GUID injection configs walks their lazy
 * business transactions, so the methods that may do it run REQUIRED.
 */
@Singleton
public class BtCacheServiceImpl implements BtCacheService {

    private static final Logger log = LoggerFactory.getLogger(BtCacheServiceImpl.class);

    /** Stands for "no change recorded yet", so an agent's first request (timestamp 0 or -1) gets the ids. */
    private static final long NO_TIMESTAMP = -22L;

    private final BusinessTransactionDao btDao;
    private final LogGuidInjectionConfigDao logGuidInjectionConfigDao;
    private final IMetadataCacheFacade metadataCache;

    /**
     * Keyed by tier id, unlike the two maps below, which are keyed by application id; nothing in
     * this class removes entries.
     */
    private final ConcurrentMap<Long, TimestampedObject<Set<Long>>> backgroundBtsByTierId = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, TimestampedObject<Set<Long>>> analyticsEnabledBtsByAppId = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, TimestampedObject<Set<Long>>> logGuidInjectionEnabledBtsByAppId = new ConcurrentHashMap<>();

    @Inject
    public BtCacheServiceImpl(BusinessTransactionDao btDao,
                              LogGuidInjectionConfigDao logGuidInjectionConfigDao,
                              IMetadataCacheFacade metadataCache) {
        this.btDao = btDao;
        this.logGuidInjectionConfigDao = logGuidInjectionConfigDao;
        this.metadataCache = metadataCache;
    }

    /**
     * Reloads the application's entries, and those of its tiers, whose latest change time moved.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refreshCache(long applicationId) {
        // One try covers every refresh: a RuntimeException is logged and not rethrown, and the
        // refreshes after the failing one are skipped for this call.
        try {
            refresh(analyticsEnabledBtsByAppId, applicationId, latestAnalyticsTimestamp(applicationId), Kind.ANALYTICS);
            refresh(logGuidInjectionEnabledBtsByAppId, applicationId, latestLogGuidInjectionTimestamp(applicationId),
                    Kind.LOG_GUID_INJECTION);
            // Background entries are per tier, so each tier of the application is checked against
            // its own timestamp.
            for (Long tierId : metadataCache.getTierIdsByAppId(applicationId)) {
                refresh(backgroundBtsByTierId, tierId, latestBackgroundTimestamp(tierId), Kind.BACKGROUND);
            }
        } catch (RuntimeException e) {
            log.warn("Failed to refresh the business transaction caches of application {}", applicationId, e);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public LatestConfigChangeInfo<Set<Long>> getCachedAnalyticsEnabledBts(long componentNodeId, long timestamp) {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        // An unknown node gets null, the same answer as no change.
        if (node == null) {
            return null;
        }
        return get(analyticsEnabledBtsByAppId, node.getApplication(), timestamp, Kind.ANALYTICS);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public LatestConfigChangeInfo<Set<Long>> getCachedLogGuidInjectionEnabledBts(long componentNodeId, long timestamp) {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        if (node == null) {
            return null;
        }
        return get(logGuidInjectionEnabledBtsByAppId, node.getApplication(), timestamp, Kind.LOG_GUID_INJECTION);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public LatestConfigChangeInfo<Set<Long>> getCachedLatestBackgroundBts(long componentNodeId, long timestamp) {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        if (node == null) {
            return null;
        }
        // Background ids are looked up by the node's tier, not by its application.
        return get(backgroundBtsByTierId, node.getTier(), timestamp, Kind.BACKGROUND);
    }

    /**
     * Selects the DAO queries that load and latestTimestamp use, so the three maps share get and
     * refresh.
     */
    private enum Kind { BACKGROUND, ANALYTICS, LOG_GUID_INJECTION }

    /**
     * Returns the cached ids unless the agent already holds the entry's timestamp.
     */
    private LatestConfigChangeInfo<Set<Long>> get(ConcurrentMap<Long, TimestampedObject<Set<Long>>> cache, long key,
                                                 long agentTimestamp, Kind kind) {
        TimestampedObject<Set<Long>> entry = cache.get(key);
        // A missing entry is loaded outside any lock, so two threads may both load. putIfAbsent
        // keeps the first stored entry, and the other thread discards its own and uses that one.
        if (entry == null) {
            entry = new TimestampedObject<>();
            // Ids and timestamp are set together through setObject before the entry is published.
            entry.setObject(load(kind, key), latestTimestamp(kind, key));
            TimestampedObject<Set<Long>> previous = cache.putIfAbsent(key, entry);
            if (previous != null) {
                entry = previous;
            }
        }
        entry.lock();
        try {
            // Only an exact match returns null. With a cached 1500, an agent sending 1500 gets
            // null, and one sending 1400 or 1600 gets the ids stamped 1500.
            if (entry.getLastModifiedTimestamp() == agentTimestamp) {
                return null;
            }
            // The set was wrapped read-only in load, so callers can't change the cached ids
            // through it.
            return new LatestConfigChangeInfo<>(entry.getObject(), entry.getLastModifiedTimestamp());
        } finally {
            entry.unlock();
        }
    }

    private void refresh(ConcurrentMap<Long, TimestampedObject<Set<Long>>> cache, long key, long latestTimestamp, Kind kind) {
        TimestampedObject<Set<Long>> entry = cache.get(key);
        if (entry == null) {
            return;     // loaded on first request
        }
        entry.lock();
        try {
            // Any difference reloads, including a timestamp that moved backwards or fell back to
            // NO_TIMESTAMP.
            if (entry.getLastModifiedTimestamp() != latestTimestamp) {
                entry.setObject(load(kind, key), latestTimestamp);
            }
        } finally {
            entry.unlock();
        }
    }

    private Set<Long> load(Kind kind, long key) {
        switch (kind) {
            case BACKGROUND:
                // Copied into a HashSet, which drops duplicates, and wrapped read-only before it
                // is shared across requests.
                return Collections.unmodifiableSet(new HashSet<>(btDao.getBackgroudBtIdsByComponentId(key)));
            case ANALYTICS:
                return Collections.unmodifiableSet(new HashSet<>(btDao.getAnalyticsCollectionEnabledBtIdsByAppId(key)));
            // LOG_GUID_INJECTION gathers the ids of every business transaction linked to any of
            // the application's configs.
            default:
                Set<Long> btIds = new HashSet<>();
                for (LogGuidInjectionConfigEntity config : logGuidInjectionConfigDao.getLogGuidInjectionConfig(key)) {
                    for (BusinessTransactionEntity bt : config.getBts()) {
                        btIds.add(bt.getId());
                    }
                }
                return Collections.unmodifiableSet(btIds);
        }
    }

    /**
     * Mirrors load so that a new entry pairs its ids with the timestamp of the same kind.
     */
    private long latestTimestamp(Kind kind, long key) {
        switch (kind) {
            case BACKGROUND:
                return latestBackgroundTimestamp(key);
            case ANALYTICS:
                return latestAnalyticsTimestamp(key);
            default:
                return latestLogGuidInjectionTimestamp(key);
        }
    }

    private long latestBackgroundTimestamp(long tierId) {
        Long timestamp = btDao.getLatestBackgroundBtChangeTimeStampByComponentId(tierId);
        // A null from the DAO becomes NO_TIMESTAMP, so a missing value compares the same way in
        // get and refresh.
        return timestamp == null ? NO_TIMESTAMP : timestamp;
    }

    private long latestAnalyticsTimestamp(long applicationId) {
        Long timestamp = btDao.getLatestAnalyticsConfigChangeTimeStampByAppId(applicationId);
        return timestamp == null ? NO_TIMESTAMP : timestamp;
    }

    private long latestLogGuidInjectionTimestamp(long applicationId) {
        // Takes the maximum over the application's configs and skips nulls; with no usable value
        // it stays NO_TIMESTAMP. For 100, null and 300 the result is 300.
        long latest = NO_TIMESTAMP;
        List<Long> timestamps = logGuidInjectionConfigDao.getLogGuidInjectionConfigChangeTimeStampForApp(applicationId);
        for (Long timestamp : timestamps) {
            if (timestamp != null && timestamp > latest) {
                latest = timestamp;
            }
        }
        return latest;
    }
}
