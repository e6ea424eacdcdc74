/*
 * Records which metric ids each node has reported recently, in a two-level Guava cache: an outer
 * cache keyed by node id whose values are per-node caches of metric ids. addMetric creates a
 * node's inner cache on first use. Node entries expire after going unaccessed for the configured
 * number of minutes, and each metric id expires that many minutes after its last put, so reporting
 * an id again keeps it alive. Reads return copies, removal works by node or by a set of metric ids
 * across every node, and the reported size sums all inner caches.
 */
package com.appdynamics.metric.query;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ExpiringZeroFillInMetricCacheImpl implements ZeroFillInMetricCache
{

  /** Map of node id to metric ids seen for that node; node entries expire on access, metric entries on write */
  private final LoadingCache<Long, Cache<Long, Boolean>> nodeIdVsMetricIdCache = CacheBuilder.newBuilder()
    .expireAfterAccess(ControllerFlags.getInstance().getZerofillExpirationInMinutes(), TimeUnit.MINUTES)
    .build(new CacheLoader<Long, Cache<Long, Boolean>>()
    {
      // The flag is read each time a node's inner cache is built, while the outer expiry was read
      // once at field initialisation, so a changed flag reaches only nodes loaded afterwards.
      @Override
      public Cache<Long, Boolean> load(Long key) {
        return CacheBuilder.newBuilder()
          .expireAfterWrite(ControllerFlags.getInstance().getZerofillExpirationInMinutes(), TimeUnit.MINUTES)
          .build();
      }
    });

  @Override
  public void remove(long nodeId)
  {
    // Drops the node's whole metric set; a later addMetric loads a fresh, empty inner cache.
    nodeIdVsMetricIdCache.invalidate(nodeId);
  }

  @Override
  public void removeFromMetricStateCaches(Set<Long> metricIDs)
  {
    for (Cache<Long, Boolean> aCache : nodeIdVsMetricIdCache.asMap().values()) {
      // removeAll on the live key-set view deletes those entries from the inner cache; inner
      // caches left empty stay in the outer cache until they expire.
      aCache.asMap().keySet().removeAll(metricIDs);
    }
  }

  @Override
  public void addMetric(long nodeId, long metId)
  {
    Long nodeIdLong = InternedObjectsStore.intern(Long.valueOf(nodeId));
    Long metIdLong = InternedObjectsStore.intern(Long.valueOf(metId));

    // getUnchecked loads the inner cache when absent, and the put resets that metric's write time,
    // so a metric re-added every few minutes never expires.
    nodeIdVsMetricIdCache.getUnchecked(nodeIdLong).put(metIdLong, true);
  }

  @Override
  public Set<Long> getMetricIDs(long nodeId)
  {
    // getIfPresent does not invoke the loader, so asking about an unknown node returns empty
    // without creating an entry.
    Cache<Long, Boolean> cache = nodeIdVsMetricIdCache.getIfPresent(nodeId);
    if (cache == null) {
      return Collections.emptySet();
    } else {
      // Copies the keys so the caller's set does not change as entries are evicted or added.
      return new HashSet<Long>(cache.asMap().keySet());
    }
  }

  @Override
  public void clear() {
    nodeIdVsMetricIdCache.invalidateAll();
  }

  @Override
  public void reportMetrics()
  {
    AgentReportingHelper.reportAverageMetric("JVM|Caches|ExpiringZeroFillInMetricCache|Count", size());
  }

  private int size()
  {
    int result = 0;
    for (Cache<Long, Boolean> cache : nodeIdVsMetricIdCache.asMap().values()) {
        // Guava's Cache.size is approximate and can still count expired entries that have not been
        // cleaned up.
        result += cache.size();
    }
    return result;
  }
}
