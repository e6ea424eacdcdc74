/*
 * Guice module that maps each query-service interface to one implementation class and hands the
 * DataSource given to its constructor to any injection point that asks for a DataSource named
 * "MQS". ConfiguredMetricQueryConfiguration serves three configuration interfaces, so their
 * consumers all read settings from the same implementation class.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metric.query.blitz.BlitzMetricQueryManager;
import com.appdynamics.metric.query.blitz.BlitzMetricQueryManagerImpl;
import com.appdynamics.metric.query.config.ConfiguredMetricQueryConfiguration;
import com.appdynamics.metric.query.config.MetricQueryConfiguration;
import com.appdynamics.metric.query.config.MetricQueryHierarchyFlagsService;
import com.appdynamics.metric.query.config.MetricQuerySqlConfiguration;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import javax.sql.DataSource;

/**
 * Binds the metric query service: its data source (named "MQS"), its configuration, the
 * metric metadata reader, the metric data query service and the services and caches around them.
 */
public class MetricQueryModule extends AbstractModule {

    /**
     * The caller creates this data source and owns its lifecycle; the module only binds it.
     */
    private final DataSource dataSource;

    public MetricQueryModule(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected void configure() {
        // toInstance binds this exact object, so every @Named("MQS") DataSource injection gets the
        // instance passed in; an unannotated DataSource injection does not match this binding.
        bind(DataSource.class).annotatedWith(Names.named("MQS")).toInstance(dataSource);
        // These three bindings share one implementation class; whether they also share one
        // instance depends on that class's scope, which this module does not set.
        bind(MetricQueryConfiguration.class).to(ConfiguredMetricQueryConfiguration.class);
        bind(MetricQuerySqlConfiguration.class).to(ConfiguredMetricQueryConfiguration.class);
        bind(MetricQueryHierarchyFlagsService.class).to(ConfiguredMetricQueryConfiguration.class);
        bind(MetricMetadataService.class).to(MetricMetadataServiceImpl.class);
        bind(MetricQueryService.class).to(MetricQueryServiceImpl.class);
        bind(MetricConfigMapService.class).to(MetricConfigMapServiceImpl.class);
        bind(MetricMetadataStatisticsService.class).to(MetricMetadataStatisticsServiceImpl.class);
        bind(MetricQueryAdminService.class).to(MetricQueryAdminServiceImpl.class);
        bind(MetricHierarchyModificationService.class).to(MetricHierarchyModificationServiceImpl.class);
        bind(MetricDefinitionQueryService.class).to(MetricDefinitionQueryServiceImpl.class);
        bind(MetricTreeCache.class).to(MetricTreeCacheImpl.class);
        bind(MetricPathMatcherCache.class).to(MetricPathMatcherCacheImpl.class);
        bind(RegexPatternCache.class).to(RegexPatternCacheImpl.class);
        bind(MQMB_MetricDataHelper.class).to(MQMB_MetricDataHelperImpl.class);
        bind(BlitzMetricQueryManager.class).to(BlitzMetricQueryManagerImpl.class);
    }
}
