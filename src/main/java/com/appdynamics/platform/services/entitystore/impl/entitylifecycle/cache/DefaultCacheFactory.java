/*
 * Builds a Redis-backed store cache for one cache configuration. It combines a key bucket derived
 * from the configuration, a JSON serializer for the value class, the shared byte-array cache
 * store, the local read TTL and the loader used on misses.
 */
package com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache;

import com.appdynamics.platform.services.cache.CacheKeyspace;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.RedisStoreBackedCache;
import com.appdynamics.platform.services.cache.StoreAdapter;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default factory for creating Redis backed caches
 */
@Singleton
public class DefaultCacheFactory implements CacheFactory {

    private static final Logger logger = LoggerFactory.getLogger(DefaultCacheFactory.class);
    /**
     * Marked nullable at injection; the no-store subclass passes null here, and the value is
     * handed unchanged to every cache builder.
     */
    private final CacheStore<byte[]> store;


    @Inject
	/*
	 * Adding visible for testing
	 * Will never be used construct outside physical package
	 */
    @VisibleForTesting
    DefaultCacheFactory(@Nullable CacheStore store) {
        this.store = store;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> StoreBackedCache<K, V> create(Class<V> valueType, CacheConfiguration<?> configuration, ValueLoader<K, V> valueLoader) {
        logger.debug("initializing cache for configuration {}", configuration);

        // Entries live in the entity keyspace under the cache family's short name and version,
        // sized by the configured bucket size, and the bucket is created as immortal.
        CacheObjectKeyBucket bucket = CacheObjectKeyBucket
                .newInstance(CacheKeyspace.MDS_ENTITY,
                        configuration.getCacheFamily().getShortName(),
                        configuration.getCacheFamily().getVersion(),
                        configuration.getBucketSize(),
                        CacheObjectKeyBucket.Life.IMMORTAL);

        StoreAdapter<K, V> storeAdapter = new StoreAdapter<>(bucket, new EntityStoreCacheSerializer<K, V>(valueType));

        RedisStoreBackedCache.Builder<K, V> builder = RedisStoreBackedCache.Builder.newInstance(configuration.getName());

        // The local read TTL comes straight from the configuration, in seconds.
        builder.storeAdapter(storeAdapter).cacheStore(store).localCacheReadTtlInSeconds(
                configuration.getLocalCacheTtlInSeconds());

        // The loader is what the cache calls to fetch values it does not hold.
        builder.valueLoader(valueLoader);

        return builder.build();

    }
}
