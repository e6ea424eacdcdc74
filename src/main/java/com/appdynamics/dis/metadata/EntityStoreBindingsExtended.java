/*
 * Provides singleton store factories for an EUM application by id, all EUM-enabled applications
 * and metric counts by request, each built as a LoaderEntityStoreFactory with a one-entry loader
 * map. Caching is passed as true in every case, unlike EntityStoreBindings, which takes a flag.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.caching.CacheName;
import com.appdynamics.dis.metrics.Application;
import com.appdynamics.dis.metrics.metadata.ApplicationsView;
import com.appdynamics.dis.metrics.metadata.MetricCountRequest;
import com.appdynamics.dis.metrics.metadata.MetricsView;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.List;
import java.util.function.BiFunction;

/**
 * Binds the entity stores used for end user monitoring: EUM applications and metric counts. These
 * are always cached.
 */
public class EntityStoreBindingsExtended extends AbstractModule {

    @Override
    protected void configure() {
    }

    @Provides
    @Singleton
    EntityStoreFactory<Integer, Application> eumAppStores(ApplicationsView applicationsView) {
        BiFunction<String, Integer, Optional<Application>> eumAppById = applicationsView::findEumAppById;
        return new LoaderEntityStoreFactory<>(ImmutableMap.of(CacheName.EUM_APP_BY_APP_ID, eumAppById), true);
    }

    @Provides
    @Singleton
    EntityStoreFactory<String, List<Application>> allEumAppStores(ApplicationsView applicationsView) {
        // The lookup is made with the key itself, and the backend id argument is not used; Guava's
        // Optional.of always gives a present value, and a null list from the view would throw
        // instead of yielding absent.
        BiFunction<String, String, Optional<List<Application>>> allEumApps =
                (backendId, key) -> Optional.of(applicationsView.findAllEumEnabledApps(key));
        return new LoaderEntityStoreFactory<>(ImmutableMap.of(CacheName.ALL_EUM_APPS_BY_BACKEND_ID, allEumApps), true);
    }

    @Provides
    @Singleton
    EntityStoreFactory<MetricCountRequest, Long> metricCountStores(MetricsView metricsView) {
        // fromNullable turns a null count from the view into an absent Optional, so a missing
        // count becomes absent rather than an error.
        BiFunction<String, MetricCountRequest, Optional<Long>> countByPrefix =
                (backendId, request) -> Optional.fromNullable(metricsView.getMetricCountByPrefix(backendId, request));
        return new LoaderEntityStoreFactory<>(ImmutableMap.of(CacheName.METRIC_COUNT_BY_METRIC_COUNT_REQUEST, countByPrefix), true);
    }
}
