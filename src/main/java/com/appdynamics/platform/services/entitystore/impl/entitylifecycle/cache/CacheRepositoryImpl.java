/*
 * Holds two store-backed caches per configured entity class and hands them out by exact class: one
 * maps natural references to entity references, and one maps entity references to entities. The
 * injected configuration set is turned into caches during construction. Each cache comes from the
 * factory with a loader that reads from the entity helper on a miss. Lookups return an absent
 * Optional for unconfigured classes, and clearing empties caches through nuke, either for all
 * classes or for one.
 */
package com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache;

import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
class CacheRepositoryImpl implements CacheRepository {

    private static final Logger logger = LoggerFactory.getLogger(CacheRepositoryImpl.class);

    /**
     * Kept only so toString can report it; the caches are built from it in the constructor.
     */
    private final Set<CacheConfiguration> cacheConfigurations;
    /**
     * cache for CONSTANT_NATURAL_KEY --> ENTITY_ID
     */
    private final Map<Class<?>, StoreBackedCache<EntityNaturalReference<?>, EntityReference<?>>> naturalKeyCaches;
    /**
     * cache for ENTITY_ID  --> ENTITY
     */
    private final Map<Class<?>, StoreBackedCache<EntityReference<?>, Entity<?, ?>>> idKeyCaches;

    private final CacheFactory cacheFactory;
    private final EntityHelper entityHelper;


    @Inject
    CacheRepositoryImpl(EntityHelper entityHelper, Set<CacheConfiguration> cacheConfigurations,
                        CacheFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
        Preconditions.checkNotNull(cacheConfigurations, "configurations cannot be null ");
        this.cacheConfigurations = cacheConfigurations;
        // Keyed by Class object identity, so lookups match only the exact class given at
        // initialization.
        naturalKeyCaches = Maps.newIdentityHashMap();
        idKeyCaches = Maps.newIdentityHashMap();
        this.entityHelper = entityHelper;
        // Both cacheFactory and entityHelper must be assigned before this call, since every
        // initializeForType call passes them on to the factory and the loaders.
        initialize(cacheConfigurations);
        if (cacheConfigurations.isEmpty()) {
            logger.info("ID000157 no cache configurations");
        }
    }

    private void initialize(Set<CacheConfiguration> cacheConfigurations) {
        for (CacheConfiguration configuration : cacheConfigurations) {
            initializeForType(configuration);
        }
    }

    /**
     * Builds both caches for one class from the same configuration; calling it again for a class
     * already present replaces both entries.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"}) // the cached type is only known at run time
    public final void initializeForType(CacheConfiguration cacheConfiguration) {
        Class<?> cacheType = cacheConfiguration.getType();
        // The natural key cache stores entity references, so its value class is EntityReference
        // rather than the entity class.
        naturalKeyCaches.put(cacheType,
                cacheFactory.create(EntityReference.class, cacheConfiguration,
                        new NaturalKeyLoader(entityHelper, cacheType)));
        idKeyCaches.put(cacheType,
                cacheFactory.create(cacheType, cacheConfiguration, new IdLoader(entityHelper, cacheType)));
    }

    /**
     * Exact-class lookup: a subclass of a configured class, or a class never passed to
     * initializeForType, gives absent.
     */
    @Override
    public Optional<? extends StoreBackedCache<EntityReference<?>, Entity<?, ?>>> getIdCache(Class<?> type) {
        StoreBackedCache<EntityReference<?>, Entity<?, ?>> cache = idKeyCaches.get(type);
        return Optional.fromNullable(cache);
    }

    @Override
    public Optional<? extends StoreBackedCache<EntityNaturalReference<?>, EntityReference<?>>> getNaturalKeyCache(Class<?> type) {
        StoreBackedCache<EntityNaturalReference<?>, EntityReference<?>> cache = naturalKeyCaches.get(type);
        return Optional.fromNullable(cache);
    }

    /**
     * Empties every id cache first, then every natural key cache.
     */
    @Override
    public void clearAllCaches() {
        for (StoreBackedCache<EntityReference<?>, ? extends Entity<?, ?>> cache : idKeyCaches.values()) {
            cache.nuke();
        }

        for (StoreBackedCache<EntityNaturalReference<?>, EntityReference<?>> cache : naturalKeyCaches.values()) {
            cache.nuke();
        }
    }

    @Override
    public void clearCaches(Class<?> type) {
        StoreBackedCache<EntityReference<?>, ? extends Entity<?, ?>> idCache = idKeyCaches.get(type);
        // A class with no cache is logged and skipped rather than treated as an error, and the
        // natural key cache below is still cleared.
        if (idCache == null) {
            logger.warn("ID000157 id cache for type {} is null", type);
        } else {
            idCache.nuke();
        }

        StoreBackedCache<EntityNaturalReference<?>, EntityReference<?>> naturalKeyCache = naturalKeyCaches.get(type);
        if (naturalKeyCache == null) {
            logger.warn("ID000157 natural key cache for type {} is null", type);
        } else {
            naturalKeyCache.nuke();
        }
    }

    @Override
    public String toString() {
        return "CacheRepository{" +
                "cacheConfigurations=" + cacheConfigurations +
                '}';
    }

}
