/*
 * Keeps the shared set of ids known to be JMX metrics; the loader fills it in bulk, and callers
 * add, remove or test single ids.
 */
package com.appdynamics.purger;

import com.google.inject.Inject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PurgerMetricIdCache
{
    private final Set<Long> jmxMetricIds;

    @Inject
    public PurgerMetricIdCache()
    {
        // A concurrent key set lets the background loader thread and other callers use it without
        // extra locking.
        this.jmxMetricIds = ConcurrentHashMap.newKeySet();
    }

    boolean registerJmxMetricIds(Set<Long> newMetricIds)
    {
        return this.jmxMetricIds.addAll(newMetricIds);
    }

    public boolean registerJmxMetricId(long newMetricId)
    {
        return this.jmxMetricIds.add(newMetricId);
    }

    public boolean unregisterJmxMetricIds(Set<Long> staleMetricIds)
    {
        return this.jmxMetricIds.removeAll(staleMetricIds);
    }

    public boolean isJmxMetric(long metricId)
    {
        return this.jmxMetricIds.contains(metricId);
    }

    public int getNumberOfJmxMetrics()
    {
        return jmxMetricIds.size();
    }

}
