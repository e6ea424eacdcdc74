/*
 * Caches resolved external metadata for federated entities, reading from the DAO only on a miss. A
 * size-bounded Guava cache maps each metadata id to an Optional, so ids with no row are cached
 * too. A second map turns the (config key, entity id, entity type) key into an id, so key lookups
 * can reuse the id cache. A removal listener on the cache drops the matching map entry, which
 * keeps the two structures in step on eviction and invalidation. The package-private invalidate
 * methods clear entries by id, by entity ids or by entity statuses.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.appdynamics.apm.federation.api.FederationEntityStatus;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.platform.apm.db.federation.IFederationResolvedExternalMetadataDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.federation.FederationResolvedExternalMetadataEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to cache resolved federated metadata for federated entities.
 * It can be used instead of directly querying {@link IFederationResolvedExternalMetadataDao} or {@link FederationResolvedExternalMetadataEntity}.
 */
@Singleton
public class FederationEntityMetadataCache {

    private static final Logger log = LoggerFactory.getLogger(FederationEntityMetadataCache.class);
    /**
     * Receives every error logged by the lookup methods, so frequent failures go through the
     * logger bound to the cache marker.
     */
    private final Logger repetitiveLogger;
    private final IFederationResolvedExternalMetadataDao federationResolvedExternalMetadataDao;
    /**
     * Values are Guava Optionals because a Guava cache cannot hold null; an absent value means the
     * DAO had no row for that id.
     */
    private final Cache<Long, Optional<FederationResolvedExternalMetadata>> cache;
    /**
     * Maps the unique key combination of a metadata entity to its id, so that lookups by key can fall back to the id cache.
     * A {@link RemovalListener removal listener} is set in place to remove the map entry whenever the cached value
     * is removed, no matter what triggered that removal operation.
     */
    private final ConcurrentHashMap<MetadataQueryKey, Optional<Long>> keyToIdMap;

    /**
     * The cache bound comes from the configuration service once, at construction; changing that
     * setting later does not resize this cache.
     */
    @Inject
    FederationEntityMetadataCache(@ApmRepetitiveLogger(ApmMarker.FEDERATION_ENTITY_METADATA_CACHE) Logger repetitiveLogger,
                                  IFederationResolvedExternalMetadataDao federationResolvedExternalMetadataDao,
                                  FederationConfigurationService configurationService) {
        this.repetitiveLogger = repetitiveLogger;
        this.federationResolvedExternalMetadataDao = federationResolvedExternalMetadataDao;
        this.keyToIdMap = new ConcurrentHashMap<>();
        this.cache = CacheBuilder.newBuilder()
                .maximumSize(configurationService.getFederatedResolvedExternalMetadataEntityResolutionCacheSize())
                .removalListener(new RemovalListener<Long, Optional<FederationResolvedExternalMetadata>>() {
                    @Override
                    public void onRemoval(RemovalNotification<Long, Optional<FederationResolvedExternalMetadata>> notification) {
                        Optional<FederationResolvedExternalMetadata> metadataOpt = notification.getValue();
                        // The listener only holds a reference to the enclosing instance, so all
                        // map cleanup stays in onCacheEntryRemoved.
                        FederationEntityMetadataCache.this.onCacheEntryRemoved(metadataOpt);
                    }
                })
                .build();
    }

    /**
     * Fetch an entity by the Metadata Id requested.
     */
    public Optional<FederationResolvedExternalMetadata> findById(Long metadataId) throws ServerException {
        try {
            Optional<FederationResolvedExternalMetadata> resolvedExternalMetadata = getById(metadataId);
            return resolvedExternalMetadata;
        } catch (ExecutionException e) {
            // The exception's toString is appended to the message, and only the new exception is
            // thrown, so the cause object is not chained.
            String errorMessage = "Exception, while fetching " + "ResolvedExternalMetadata for id: " + metadataId + ". " + e;
            repetitiveLogger.error(ApmMarker.FEDERATION_ENTITY_METADATA_CACHE.getMarker(), errorMessage);
            throw new IllegalObjectStateException(errorMessage);
        }
    }

    /**
     * Returns the metadata for each id, loading it into the cache when not yet cached.
     * An id whose metadata cannot be fetched is mapped to {@link Optional#absent()}.
     */
    public Map<Long, Optional<FederationResolvedExternalMetadata>> findByIds(Set<Long> ids) {
        // Each id in the set is distinct, so toMap never meets a duplicate key, and
        // getCachedMetadata never returns null, so toMap gets no null value.
        return ids.stream()
                .collect(Collectors.toMap(id -> id, id -> getCachedMetadata(id)));
    }

    private Optional<FederationResolvedExternalMetadata> getCachedMetadata(Long id) {
        try {
            return getById(id);
        } catch (ExecutionException e) {
            repetitiveLogger.error(ApmMarker.FEDERATION_ENTITY_METADATA_CACHE.getMarker()
                    , String.format("Exception, while fetching ResolvedExternalMetadata for id: %s. ", id), e);
            // A failed id maps to absent, the same as a missing row, so one bad id does not fail
            // the whole batch.
            return Optional.absent();
        }
    }

    /**
     * Fetch an entity by the unique key combination (federationConfigKey and federatedEntityId and finally entityType).
     */
    public Optional<FederationResolvedExternalMetadata> findByUniqueKey(String federationConfigKey, String federatedEntityId, EntityType entityType) throws IllegalObjectStateException {
        try {
            // The key's equality comes from Lombok's @Data over all three fields, so it must match
            // the key built from a loaded DTO for map hits to work.
            MetadataQueryKey key = MetadataQueryKey.buildByUniqueKey(federationConfigKey, federatedEntityId, entityType);
            Optional<FederationResolvedExternalMetadata> resolvedExternalMetadata = getByUniqueKey(key);
            return resolvedExternalMetadata;
        } catch (ExecutionException e) {
            String errorMessage = "Exception, while fetching " + "ResolvedExternalMetadata for federationConfigKey: "
                    + federationConfigKey + ", federatedEntityId: " + federatedEntityId + ", entityType: " + entityType + ". " + e;
            repetitiveLogger.error(ApmMarker.FEDERATION_ENTITY_METADATA_CACHE.getMarker(), errorMessage);
            throw new IllegalObjectStateException(errorMessage);
        }
    }

    /**
     * Invalidates the cached metadata of the given federated entity ids of one entity type.
     */
    @VisibleForTesting
    void invalidateForEntityIds(String federationConfigKey, List<String> federatedEntityIds, EntityType entityType) {
        List<Long> metadataIds = new ArrayList<>();
        for (String federatedEntityId : federatedEntityIds) {
            MetadataQueryKey key = MetadataQueryKey.buildByUniqueKey(federationConfigKey, federatedEntityId, entityType);
            // An entity whose key was never looked up, or whose map entry is absent, is skipped,
            // because the cache has nothing for it under an id.
            Optional<Long> metadataIdOpt = keyToIdMap.get(key);
            if (metadataIdOpt != null && metadataIdOpt.isPresent()) {
                metadataIds.add(metadataIdOpt.get());
            }
        }
        // Invalidating these ids makes the removal listener drop their map entries too. Absent
        // markers for keys with no row stay in the map.
        cache.invalidateAll(metadataIds);
        if (log.isDebugEnabled()) {
            log.debug("ResolvedExternalMetadata invalidated in the cache for keys with FederationConfigKey: "
                    + federationConfigKey + ", EntityType: " + entityType
                    + ", and size of the cache is : " + cache.size());
        }
    }

    /**
     * Only those {@link FederationResolvedExternalMetadata external metadata}s would be invalidated,
     * whose corresponding {@link FederationEntityStatus status} is in the given collection.
     *
     * @param federatedEntityStatus all entity types' statuses associated with the {@code federationConfigKey} would be processed.
     */
    @VisibleForTesting
    void invalidateForEntityStatuses(String federationConfigKey, Collection<FederationEntityStatus> federatedEntityStatus) {
        // A null collection is a no-op, but an empty one still reaches invalidateAll with an empty
        // list.
        if (federatedEntityStatus == null) {
            return;
        }
        List<Long> metadataIds = new ArrayList<>();
        for (FederationEntityStatus federatedEntity : federatedEntityStatus) {
            String entityId = federatedEntity.getEntityId();
            // valueOf throws IllegalArgumentException for a type name that has no constant, and
            // that stops the loop before any id is invalidated.
            EntityType entityType = EntityType.valueOf(federatedEntity.getEntityType());
            MetadataQueryKey key = MetadataQueryKey.buildByUniqueKey(federationConfigKey, entityId, entityType);
            Optional<Long> metadataIdOpt = keyToIdMap.get(key);
            if (metadataIdOpt != null && metadataIdOpt.isPresent()) {
                metadataIds.add(metadataIdOpt.get());
            }
        }
        cache.invalidateAll(metadataIds);
        if (log.isDebugEnabled()) {
            log.debug("ResolvedExternalMetadata invalidated in the cache for keys with FederationConfigKey: "
                    + federationConfigKey + ", and size of the cache is : " + cache.size());
        }
    }

    /**
     * Invalidates the cached metadata with the given id.
     */
    @VisibleForTesting
    void invalidateForId(long metadataId) {
        // If a present value was cached for this id, the removal listener also removes its key
        // from the map.
        cache.invalidate(metadataId);
        if (log.isDebugEnabled()) {
            log.debug("ResolvedExternalMetadata invalidated in the cache for the key with id: " + metadataId
                    + ", and size of the cache is : " + cache.size());
        }
    }

    /**
     * This should be called when a new entity is created for the metadata.
     * If, by any mean, a stale value is present in the cache, it should be removed.
     */
    @VisibleForTesting
    void invalidateOnCreateForMetadata(FederationResolvedExternalMetadata metadata) {
        // Invalidating the id first lets the listener clear the map entry of any cached present
        // value. The explicit remove below then clears an absent marker, which the listener
        // ignores because it skips absent values.
        cache.invalidate(metadata.getId());
        keyToIdMap.remove(buildKeyByMetadata(metadata));
    }

    private Optional<FederationResolvedExternalMetadata> getByUniqueKey(MetadataQueryKey key) throws ExecutionException {
        // A null result means the key was never resolved. An absent result means an earlier DAO
        // lookup found no row for the key.
        Optional<Long> metadataIdOpt = keyToIdMap.get(key);
        if (metadataIdOpt != null) {
            if (!metadataIdOpt.isPresent()) {
                // A cached "not found" answers the call without touching the DAO until
                // invalidateOnCreateForMetadata clears it.
                return Optional.absent();
            }
            Optional<FederationResolvedExternalMetadata> result = getById(metadataIdOpt.get());
            // If the id cache holds absent for a mapped id, the method falls through and queries
            // by key again.
            if (result.isPresent()) {
                return result;
            }
        }
        // For example, a first call for ("cfgA", "e1", type) misses the map, the DAO returns an
        // entity with id 42, and the loader below caches 42 and maps the key to 42. A later call
        // then hits the cache through the map.
        FederationResolvedExternalMetadataEntity resolvedExternalMetadataEntity = federationResolvedExternalMetadataDao
                .findFederatedMetadataByUniqueKeyset(key.getFederationConfigKey(), key.getFederatedEntityId(), key.getEntityType());
        if (Objects.isNull(resolvedExternalMetadataEntity)) {
            // A missing row is recorded in the map only, not in the id cache, because no id exists
            // to cache it under.
            keyToIdMap.put(key, Optional.absent());
            return Optional.absent();
        }
        Long metadataId = resolvedExternalMetadataEntity.getId();
        // If id 42 is already cached, the loader does not run and the cached value is returned,
        // even if that value is absent.
        Optional<FederationResolvedExternalMetadata> result = cache.get(metadataId, new Callable<Optional<FederationResolvedExternalMetadata>>() {
            @Override
            public Optional<FederationResolvedExternalMetadata> call() {
                FederationResolvedExternalMetadata metadata = resolvedExternalMetadataEntity.toDTO();
                // This key is rebuilt from the DTO and hides the outer key; the map is written
                // under the DTO's own fields.
                MetadataQueryKey key = buildKeyByMetadata(metadata);
                keyToIdMap.put(key, Optional.of(metadata.getId()));
                traceCacheStatus("Added entry to cache and updated map via unique key", metadata);
                return Optional.of(metadata);
            }
        });
        return result;
    }

    private Optional<FederationResolvedExternalMetadata> getById(Long metadataId) throws ExecutionException {
        // Guava runs at most one loader per id at a time, so concurrent misses for the same id
        // share a single DAO call.
        Optional<FederationResolvedExternalMetadata> result = cache.get(metadataId, new Callable<Optional<FederationResolvedExternalMetadata>>() {
            @Override
            public Optional<FederationResolvedExternalMetadata> call() {
                FederationResolvedExternalMetadataEntity resolvedExternalMetadataEntity = federationResolvedExternalMetadataDao.findById(metadataId);
                // A missing row is cached as absent under this id, and no map entry is written
                // because no key is known.
                if (Objects.isNull(resolvedExternalMetadataEntity)) {
                    return Optional.absent();
                }
                FederationResolvedExternalMetadata metadata = resolvedExternalMetadataEntity.toDTO();
                MetadataQueryKey key = buildKeyByMetadata(metadata);
                // Recording the key here lets later findByUniqueKey calls for this entity skip the
                // DAO even though it was loaded by id.
                keyToIdMap.put(key, Optional.of(metadata.getId()));
                traceCacheStatus("Added entry to cache and updated map via Id", metadata);
                return Optional.of(metadata);
            }
        });
        return result;
    }

    private MetadataQueryKey buildKeyByMetadata(FederationResolvedExternalMetadata dto) {
        return MetadataQueryKey.buildByUniqueKey(dto.getFederationConfigKey(), dto.getFederatedEntityId(), dto.getEntityType());
    }

    /**
     * Keeps the key-to-id map in sync when a value leaves the cache.
     */
    private void onCacheEntryRemoved(Optional<FederationResolvedExternalMetadata> metadataOpt) {
        // Absent values carry no key, so there is nothing in the map to remove.
        if (!metadataOpt.isPresent()) {
            return;
        }
        FederationResolvedExternalMetadata metadata = metadataOpt.get();
        MetadataQueryKey key = buildKeyByMetadata(metadata);
        keyToIdMap.remove(key);
        traceCacheStatus("Removed entry from cache and updated map", metadata);
    }

    private void traceCacheStatus(String message, FederationResolvedExternalMetadata metadata) {
        // The message, including the map and cache sizes, is built only when trace logging is
        // enabled.
        if (log.isTraceEnabled()) {
            String logMessage = message + " - "
                    + "id: " + metadata.getId() + ", federationConfigKey: " + metadata.getFederationConfigKey()
                    + ", federatedEntityId: " + metadata.getFederatedEntityId() + ", entityType: " + metadata.getEntityType()
                    + ", map size: " + keyToIdMap.size() + ", cache size:" + cache.size() + ".";
            log.trace(logMessage);
        }
    }

    @Data
    @Builder
    private static class MetadataQueryKey {

        private final String federationConfigKey;
        private final String federatedEntityId;
        private final EntityType entityType;

        /**
         * All three fields are set through the builder, and a null field is kept as null, since no
         * check is made here.
         */
        private static MetadataQueryKey buildByUniqueKey(String federationConfigKey, String federatedEntityId, EntityType entityType) {
            return builder()
                    .federationConfigKey(federationConfigKey)
                    .federatedEntityId(federatedEntityId)
                    .entityType(entityType)
                    .build();
        }
    }
}
