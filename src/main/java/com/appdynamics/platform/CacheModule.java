/*
 * Wires the metadata cache into Guice: four cache-facing interfaces resolve to MetadataCacheImpl
 * and the loader interface to MetadataCacheLoader.
 */
package com.appdynamics.platform;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.IMetadataCacheFacade;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.cache.entitycache.IMetadataCacheLoader;
import com.appdynamics.metadata.cache.entitycache.MetadataCacheImpl;
import com.appdynamics.metadata.cache.entitycache.MetadataCacheLoader;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

public class CacheModule extends AbstractModule {
    @Override
    protected void configure() {
        // No scope is given here, so whether these four interfaces share one MetadataCacheImpl
        // instance depends on how that class is scoped itself.
        bind(IMetadataCache.class).to(MetadataCacheImpl.class);
        bind(IMetadataCacheFacade.class).to(MetadataCacheImpl.class);
        bind(CacheAdmin.class).to(MetadataCacheImpl.class);
        bind(Preloader.class).to(MetadataCacheImpl.class);
        bind(IMetadataCacheLoader.class).to(MetadataCacheLoader.class);

        // A static call rather than a binding, so it runs each time an injector is built from this
        // module.
        InternedObjectsStore.internPublicStaticStrings(BackendIdentityOption.class);
    }
}
