/*
 * Guice module that wires the flow map services and caches as singletons and supplies a named
 * executor for the business transaction flow map cache. Each interface is bound to its
 * implementation, so injecting an interface yields one shared instance per injector.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.AccountFlowMapService;
import com.appdynamics.apm.flowmap.api.ApplicationFlowMapService;
import com.appdynamics.apm.flowmap.api.BackendFlowMapService;
import com.appdynamics.apm.flowmap.api.NodeFlowMapService;
import com.appdynamics.apm.flowmap.api.SnapshotFlowMapService;
import com.appdynamics.apm.flowmap.api.TierFlowMapService;
import com.appdynamics.metric.query.spi.BtCacheableInfo;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.concurrent.ExecutorService;

public class FlowMapModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        // The concrete class is bound to itself, so the injector builds it directly and gives
        // every dependent the same instance.
        bind(FlowMapService.class).in(Scopes.SINGLETON);
        bind(BTFlowMapStatistics.class).to(BTFlowMapStatisticsImpl.class).in(Scopes.SINGLETON);
        bind(BTFlowMapService.class).to(BTFlowMapServiceImpl.class).in(Scopes.SINGLETON);
        bind(CrossAppMetricService.class).to(CrossAppMetricServiceImpl.class).in(Scopes.SINGLETON);
        bind(CrossAppFlowMapService.class).to(CrossAppFlowMapServiceImpl.class).in(Scopes.SINGLETON);
        
        /* Flow maps  */
        bind(SnapshotFlowMapService.class).to(SnapshotFlowMapServiceImpl.class).in(Scopes.SINGLETON);
        bind(ApplicationFlowMapService.class).to(ApplicationFlowMapServiceImpl.class).in(Scopes.SINGLETON);
        bind(TierFlowMapService.class).to(TierFlowMapServiceImpl.class).in(Scopes.SINGLETON);
        bind(NodeFlowMapService.class).to(NodeFlowMapServiceImpl.class).in(Scopes.SINGLETON);
        bind(BackendFlowMapService.class).to(BackendFlowMapServiceImpl.class).in(Scopes.SINGLETON);
        bind(AccountFlowMapService.class).to(AccountFlowMapServiceImpl.class).in(Scopes.SINGLETON);

        bind(BTFlowMapCache.class).to(BTFlowMapCacheImpl.class).in(Scopes.SINGLETON);
        // This is a linked binding to the interface bound above, so BtCacheableInfo resolves to
        // the same BTFlowMapCacheImpl singleton rather than to a second cache.
        bind(BtCacheableInfo.class).to(BTFlowMapCache.class).in(Scopes.SINGLETON);
    }
    
    @Provides
    @Singleton
    @Named("bt-flowmap-cache")
    public ExecutorService provideExecutorForBtFlowMapCache(ExecutorRegistry executorRegistry) {
        // The registry name matches the qualifier. A single-threaded configuration means cache
        // tasks on this executor do not run in parallel with one another.
        return executorRegistry.registerExecutorIfAbsent("bt-flowmap-cache", ExecutorConfig.singleThreadedExecutor()).get();
    }
}
