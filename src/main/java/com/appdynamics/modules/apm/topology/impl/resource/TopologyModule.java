/*
 * Wires the topology module into Guice by binding each topology resource interface, including the
 * memory pool one, to its implementation class. It also contributes the entity cache
 * configurations to a set binding. Whatever injects the resources receives these implementations.
 * Whatever injects a Set of CacheConfiguration receives these configurations merged with any
 * contributed by other modules.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.metricmetadata.jvm.service.MemoryPoolResource;
import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.modules.apm.topology.service.BackendResource;
import com.appdynamics.modules.apm.topology.service.BusinessTransactionResource;
import com.appdynamics.modules.apm.topology.service.MachineResource;
import com.appdynamics.modules.apm.topology.service.NodeResource;
import com.appdynamics.modules.apm.topology.service.ThreadResource;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

public class TopologyModule extends AbstractModule {
    @Override
    protected void configure() {
        // Each linked binding means an injection point for the interface gets a fresh instance of
        // the implementation unless the implementation class carries its own scope annotation.
        bind(ApplicationResource.class).to(ApplicationResourceImpl.class);
        bind(NodeResource.class).to(NodeResourceImpl.class);
        bind(MemoryPoolResource.class).to(MemoryPoolResourceImpl.class);

        bind(TierResource.class).to(TierResourceImpl.class);
        bind(MachineResource.class).to(MachineResourceImpl.class);
        bind(BusinessTransactionResource.class).to(BusinessTransactionResourceImpl.class);
        bind(BackendResource.class).to(BackendResourceImpl.class);
        bind(ThreadResource.class).to(ThreadResourceImpl.class);

        // Register the entity cache configurations.
        Multibinder<CacheConfiguration> cacheConfigBinder = Multibinder.newSetBinder(
                binder(), new TypeLiteral<CacheConfiguration>() {}
        );
        // Each addBinding call adds one element to the shared set, so supporting caching for
        // another entity type means adding one more line here rather than changing the consumer.
        cacheConfigBinder.addBinding().to(ApplicationEntityCacheConfiguration.class);
        cacheConfigBinder.addBinding().to(NodeEntityCacheConfiguration.class);
        cacheConfigBinder.addBinding().to(TierEntityCacheConfiguration.class);
        cacheConfigBinder.addBinding().to(MachineEntityCacheConfiguration.class);
        cacheConfigBinder.addBinding().to(BackendEntityCacheConfiguration.class);
        cacheConfigBinder.addBinding().to(BusinessTransactionCacheConfiguration.class);
        cacheConfigBinder.addBinding().to(MemoryPoolEntityCacheConfiguration.class);
    }
}
