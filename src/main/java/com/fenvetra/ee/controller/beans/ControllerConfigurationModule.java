/*
 * Guice module that binds the controller flags DTO to a shared instance and provides named
 * singleton ExecutorServices for migration and cache-refresh work. Each provider asks the injected
 * ExecutorRegistry to register a configuration under the name that also serves as its @Named key,
 * then unwraps the returned value with get(). Consumers select an executor by injecting
 * ExecutorService with the matching @Named name.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;

import javax.inject.Named;

/**
 * Configuration for any controller specific libraries.
 *
 */
public class ControllerConfigurationModule extends AbstractModule {
    @Override
    protected void configure() {
        // Injected flags and ControllerFlags.getInstance() are the same object, so both views stay
        // consistent.
        bind(ControllerFlags.DTO.class).toInstance(ControllerFlags.getInstance());
    }

    @Provides
    @Singleton
    @Named("httpRequestActionPlanTableMigrationThread")
    public ExecutorService provideExecutorServiceForHttpRequestActionPlanTask(ExecutorRegistry executorRegistry) {
        // Each executor is registered under the same name as its @Named key.
        return executorRegistry.registerExecutorIfAbsent(
                "httpRequestActionPlanTableMigrationThread",
                ExecutorConfig.singleThreadedExecutor()).get();
    }

    @Provides
    @Singleton
    @Named("config-caches-refresh")
    public ExecutorService provideExecutorServiceForConfigCachesRefresh(ExecutorRegistry executorRegistry) {
        // The pool's thread limit comes from ControllerManagerBean.REFRESH_CACHES_POOL_SIZE, so
        // changing that constant resizes this pool.
        return executorRegistry.registerExecutorIfAbsent(
                "config-caches-refresh",
                ExecutorConfig.builder().threadLimits(ControllerManagerBean.REFRESH_CACHES_POOL_SIZE).build()).get();
    }

    @Provides
    @Singleton
    @Named("MdsOnlineMigrationExecutor")
    public ExecutorService provideExecutorServiceForMdsOnlineMigration(ExecutorRegistry executorRegistry) {
        // A thread limit of 1 makes online migration tasks run one at a time, and the builder also
        // receives a keep-alive time of 600.
        return executorRegistry.registerExecutorIfAbsent(
                "MdsOnlineMigrationExecutor",
                        ExecutorConfig.builder().threadLimits(1).keepAliveTime(600L).build()).get();
    }

    @Provides
    @Singleton
    @Named("metricTableMigrationThread")
    public ExecutorService provideExecutorServiceForMetricTableUpdateFieldTask(ExecutorRegistry executorRegistry) {
        // A single thread keeps migration tasks strictly sequential.
        return executorRegistry.registerExecutorIfAbsent(
                "metricTableMigrationThread",
                ExecutorConfig.singleThreadedExecutor()).get();
    }
}
