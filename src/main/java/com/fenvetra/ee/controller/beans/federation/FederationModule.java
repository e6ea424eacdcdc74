/*
 * Wires the federation components into Guice. configure() links federation interfaces to their
 * implementations, most of them as singletons. The provider methods supply the shared objects that
 * those components receive by binding annotation or by name: a bounded map of entity definitions
 * awaiting backend resolution, a map of request-try counts, a holder for pending self-backend
 * resolution work, a fixed attempt limit, one repetitive logger per federation marker, and two
 * executor pools sized from the federation configuration service. Each provider is a singleton, so
 * every injectee of the same key receives the same instance.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.appdynamics.apm.federation.api.FederationEntityDefinition;
import com.appdynamics.apm.federation.api.FederationFriendAccountKeysPair;
import com.appdynamics.apm.federation.api.FederationSnapshotFetcher;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthFetcher;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthFetcherInternal;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthSupplierInternal;
import com.appdynamics.apm.federation.api.IFederationBackendManagerInternal;
import com.appdynamics.apm.federation.api.IFederationClientFactory;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.federation.api.RemoteSegmentReferenceItemFetcher;
import com.appdynamics.apm.federation.impl.CrossControllerFederationSnapshotFetcher;
import com.appdynamics.apm.federation.impl.FederationConfigurationServiceImpl;
import com.appdynamics.apm.federation.impl.FederationEntityBinding;
import com.appdynamics.apm.federation.impl.FederationEntityResolutionRequestTriesBinding;
import com.appdynamics.apm.federation.impl.MaxSelfBackendResolutionAttemptsBinding;
import com.appdynamics.platform.apm.db.federation.FederatedFriendConfigDao;
import com.appdynamics.platform.apm.db.federation.IFederatedFriendConfigDao;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.federation.FederatedSelfBackendResolutionWorkItem;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.collections.bounded.SharedBoundedConcurrentHashMap;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Named;

import org.slf4j.Logger;

public class FederationModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        this.bind(FederationAccountLifecycleEventHandler.class).in(Scopes.SINGLETON);
        this.bind(FederationScheduledExecutor.class).in(Scopes.SINGLETON);
        this.bind(FederationResourceBuilder.class).in(Scopes.SINGLETON);
        // No scope is given here, so Guice creates a new factory instance for every injection
        // point.
        this.bind(IFederationClientFactory.class).to(FeignFederationClientFactory.class);
        this.bind(IAsyncFederatedEntityHealthSupplierInternal.class).to(FederatedEntityHealthSupplier.class).in(Scopes.SINGLETON);
        // The two interface bindings below link to this class, so through this singleton binding
        // both interfaces resolve to the same single fetcher instance.
        this.bind(FederatedEntityHealthFetcher.class).in(Scopes.SINGLETON);
        this.bind(IAsyncFederatedEntityHealthFetcher.class).to(FederatedEntityHealthFetcher.class);
        this.bind(IAsyncFederatedEntityHealthFetcherInternal.class).to(FederatedEntityHealthFetcher.class);
        // This binding is unscoped, like the DAO and utility bindings below, so each injection
        // gets a fresh instance.
        this.bind(FederationSnapshotFetcher.class).to(CrossControllerFederationSnapshotFetcher.class);
        this.bind(RemoteSegmentReferenceItemFetcher.class).to(FederatedRemoteSegmentReferenceItemFetcher.class).in(Scopes.SINGLETON);
        this.bind(IFederatedFriendConfigDao.class).to(FederatedFriendConfigDao.class);
        // Binding a concrete class with no target or scope registers it explicitly, so its
        // constructor is checked when the injector is created; its instances are not shared.
        this.bind(FederatedEntityHealthDataFetchingUtils.class);
        this.bind(FederationSelfBackendResolutionContainer.class).in(Scopes.SINGLETON);
        this.bind(IFederationEntityMetadataManagerInternal.class).to(FederationEntityMetadataManager.class).in(Scopes.SINGLETON);
        this.bind(IFederationConfigManagerInternal.class).to(FederationConfigManager.class).in(Scopes.SINGLETON);
        this.bind(IFederationBackendManagerInternal.class).to(FederationBackendManager.class).in(Scopes.SINGLETON);
        this.bind(FederationBackendResolutionCache.class).in(Scopes.SINGLETON);
        // This singleton feeds the sizes and thread limits read by the providers below, and the
        // connection limits and timeouts read by FederationResourceBuilder.
        this.bind(FederationConfigurationService.class).to(FederationConfigurationServiceImpl.class).in(Scopes.SINGLETON);
        this.bind(RemoteSegmentReferenceItemFetcher.class).to(FederatedRemoteSegmentReferenceItemFetcher.class).in(Scopes.SINGLETON);
    }


    /**
     * The unresolved backend cache holds federation entity definitions which do not have a cached backend
     * object and are waiting to be resolved.
     * 
     * @param configurationService The federation configuration service that gives cache-size values
     */
    @Provides
    @FederationEntityBinding
    @Singleton
    SharedBoundedConcurrentHashMap<String, Set<FederationEntityDefinition>> provideUnresolvedBackendCache(FederationConfigurationService configurationService)
    {
        // The size is read from the configuration once, when this singleton is first provisioned,
        // so later configuration changes do not resize the map. WARN_IF_BOUND_EXCEEDED is the
        // policy passed for the case where that size is exceeded.
        return new SharedBoundedConcurrentHashMap<String, Set<FederationEntityDefinition>>(configurationService.getAccountInfoVsUnresolvedFederationEntitiesQueueSize(), BoundsPolicy.WARN_IF_BOUND_EXCEEDED);
    }

    @Provides
    @FederationEntityResolutionRequestTriesBinding
    @Singleton
    Map<String, Integer> provideControllerAndAccountInfoVsRequestTries()
    {
        // This is a plain ConcurrentHashMap with no bound, so neither keys nor counts may be null.
        // Because it is a singleton under its binding annotation, every component that injects it
        // reads and updates the same counts.
        return new ConcurrentHashMap<String, Integer>();
    }

    @Provides
    @Singleton
    AtomicReference<SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>>> providesPendingSelfBackEndResolutionsMapReference()
    {
        // The reference starts empty and holds null until some component sets a map, so readers
        // must handle null until then. As a singleton, every injectee shares this one reference,
        // so a map swapped in by one component is seen by all of them.
        return new AtomicReference<SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>>>();
    }

    @Provides
    @MaxSelfBackendResolutionAttemptsBinding
    @Singleton
    Integer provideMaxSelfBackendResolutionAttempts()
    {
        // Fixed at 10 rather than read from the configuration service, unlike the sizes above; it
        // is injected wherever an Integer with MaxSelfBackendResolutionAttemptsBinding is
        // requested.
        return 10;
    }

    /**
     * Each logger provider follows the same pattern: the marker's enum name becomes the logger
     * name, its marker object is attached, and the matching annotation value lets each component
     * inject its own singleton logger.
     */
    @Provides
    @ApmRepetitiveLogger(ApmMarker.FEDERATION_BACKEND_MANAGER)
    @Singleton
    Logger provideFederationBackendManagerLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(ApmMarker.FEDERATION_BACKEND_MANAGER.name(), ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker());
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.FEDERATION_CONFIG_MANAGER)
    @Singleton
    Logger provideFederationConfigManagerLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(ApmMarker.FEDERATION_CONFIG_MANAGER.name(), ApmMarker.FEDERATION_CONFIG_MANAGER.getMarker());
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER)
    @Singleton
    Logger provideFederationEntityMetadataManagerLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.name(), ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker());
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.FEDERATION_ENTITY_METADATA_CACHE)
    @Singleton
    Logger provideFederationEntityMetadataCacheLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(ApmMarker.FEDERATION_ENTITY_METADATA_CACHE.name(), ApmMarker.FEDERATION_ENTITY_METADATA_CACHE.getMarker());
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING)
    @Singleton
    Logger provideFederatedEntityHealthFetchingLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.name(), ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker());
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING_UTILS)
    @Singleton
    Logger provideFederatedEntityHealthFetchingUtilsLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING_UTILS.name(), ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING_UTILS.getMarker());
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER)
    @Singleton
    Logger provideFederatedEntitySupplierLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.name(), ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.getMarker());
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.FEDERATION_SELF_BACKEND_RESOLUTION_CONTAINER)
    @Singleton
    Logger provideFederationSelfBackendResolutionContainerLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(ApmMarker.FEDERATION_SELF_BACKEND_RESOLUTION_CONTAINER.name(), ApmMarker.FEDERATION_SELF_BACKEND_RESOLUTION_CONTAINER.getMarker());
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.FEDERATION_ACCOUNT_LIFECYCLE_EVENT_HANDLER)
    @Singleton
    Logger provideFederationAccountLifecycleEventHandlerLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(ApmMarker.FEDERATION_ACCOUNT_LIFECYCLE_EVENT_HANDLER.name(), ApmMarker.FEDERATION_ACCOUNT_LIFECYCLE_EVENT_HANDLER.getMarker());
    }

    @Provides
    @Named("federation")
    @Singleton
    public ExecutorService provideExecutorServiceForFederationScheduledExecutor(ExecutorRegistry executorRegistry, FederationConfigurationService configurationService)
    {
        // The registry name matches the binding name, and an executor is only registered if none
        // exists under that name. Its thread limit is the configured federation pool size, read
        // once when this singleton is provisioned.
        return executorRegistry.registerExecutorIfAbsent("federation", ExecutorConfig.builder().threadLimits(configurationService.getFederationThreadPoolSize()).build()).get();
    }

    @Provides
    @Named("federated-entity-health-fetcher")
    @Singleton
    public ExecutorService provideExecutorServiceForFederatedEntityHealthFetcher(ExecutorRegistry executorRegistry, FederationConfigurationService configurationService)
    {
        // A separate pool with its own configured thread count, so health fetching does not take
        // threads from the general federation pool.
        return executorRegistry.registerExecutorIfAbsent("federated-entity-health-fetcher",
                ExecutorConfig.builder().threadLimits(configurationService.getNumThreadsForFetchingFederatedEntitiesHealth()).build()).get();
    }
}
