/*
 * Guava cache loader that maps an application id to the id of its default metric baseline, fetched
 * from the baseline service.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.cache.CacheLoader;
import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;

public class DefaultBaselinesCacheLoader extends CacheLoader<Long, Long> implements Serializable
{
    @Override
    public Long load(Long applicationId) throws Exception
    {
        // The service is fetched from the global injector on every call; the loader holds no
        // fields.
        MetricBaselineService metricBaselineService = GuiceEJBInjectorHolder.getInjector().getInstance(MetricBaselineService.class);
        Optional<MetricBaseline> metricBaseline = metricBaselineService.getDefaultBaseline(applicationId);

        // Yields the baseline's id, or null when no default baseline is found.
        return metricBaseline.isPresent() ? metricBaseline.get().getId() : null;
    }

    @Override
    public Map<Long, Long> loadAll(Iterable<? extends Long> applicationIds)
    {
        MetricBaselineService metricBaselineService = GuiceEJBInjectorHolder.getInjector().getInstance(MetricBaselineService.class);
        // Loads all requested ids in one service call on an immutable copy; the returned map is
        // used as is.
        return metricBaselineService.getAppIdVsDefaultBaselineId(ImmutableList.copyOf(applicationIds));
    }
}
