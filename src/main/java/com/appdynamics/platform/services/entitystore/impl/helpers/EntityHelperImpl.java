/*
 * Reads, writes and type lookups for store entities, each routed to the DAO that the transaction
 * context returns for the entity class. Reads of non-write kind first try the per-type id or
 * natural-key cache from CacheRepository; every cache hit still passes the DAO's checkGet, and
 * misses or write reads go to the DAO. runTransactionReadOnly reuses the current transaction
 * context when the store reports one and otherwise opens a read-only transaction. Create, update
 * and delete hand getTransactionContext() straight to the internal methods, which call getDao on
 * it, so they need a current transaction. The createOrUpdate methods look up existing entities
 * first, under an elevated user context for non-system, non-root callers, then split the input
 * into creates and updates.
 */
package com.appdynamics.platform.services.entitystore.impl.helpers;

import com.appdynamics.platform.logging.LogMessage;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.javacc.DQLParser;
import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.common.query.EntityPredicateBuilder;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.CacheRepository;
import com.appdynamics.platform.services.entitystore.impl.query.visitors.ApplyVisitor;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.metametadata.MetaMetadataResource;
import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class EntityHelperImpl implements EntityHelper {
    private static final Logger log = LoggerFactory.getLogger(EntityHelperImpl.class);

    /**
     * The batch size.
     */
    public static final int BATCH_SIZE = 1000;
    /**
     * Bounds entityTypeConfigCache; once 200 type ids are held, the cache evicts entries to stay
     * at that size.
     */
    public static final int MAXIMUM_CACHE_SIZE = 200;

    /**
     * Set only by the injected constructor and never reassigned afterwards.
     */
    private EntityStore entityStore;
    private EntityRelationshipHelper entityRelationshipHelper;
    private CacheRepository cacheRepository;
    private MetaMetadataResource metaMetadataResource;
    private RequestContextSessionService requestContextService;

    /**
     * Memoizes the class loaded for each type id name. Entries are removed only by resetCaches.
     * Two threads missing at once may both load the class; putIfAbsent keeps the first stored
     * value.
     */
    private final Map<NameEntityId, Class<?>> nameEntityIdClassMap = new ConcurrentHashMap<NameEntityId, Class<?>>();
    /**
     * Lifecycle configuration per type id, used only by the overflow-checking
     * createOrUpdateEntity. An entry expires one hour after its last access, so a changed
     * configuration is seen only after expiry or resetCaches.
     */
    private final Cache<NameEntityId, EntityTypeConfig> entityTypeConfigCache = CacheBuilder.newBuilder()
            .expireAfterAccess(1, TimeUnit.HOURS).maximumSize(MAXIMUM_CACHE_SIZE).build();

    /**
     * Wraps the configuration so that a type with no lifecycle configuration can still be cached.
     * A Guava cache rejects a null value from its loader, but it accepts a wrapper holding null.
     */
    private static class EntityTypeConfig {
        private final EntityLifecycleConfiguration entityLifecycleConfiguration;
        public EntityTypeConfig(EntityLifecycleConfiguration entityLifecycleConfiguration) {
            this.entityLifecycleConfiguration = entityLifecycleConfiguration;
        }
    }

    /**
     * Clears both caches held here; the entity caches in CacheRepository are left alone.
     */
    @VisibleForTesting
    public void resetCaches() {
        entityTypeConfigCache.invalidateAll();
        nameEntityIdClassMap.clear();
    }

    @Inject
    public EntityHelperImpl(EntityStore entityStore, EntityRelationshipHelper entityRelationshipHelper,
            CacheRepository cacheRepository, MetaMetadataResource metaMetadataResource,
            RequestContextSessionService requestContextService) {
        this.entityStore = entityStore;
        this.entityRelationshipHelper = entityRelationshipHelper;
        this.cacheRepository = cacheRepository;
        this.metaMetadataResource = metaMetadataResource;
        this.requestContextService = requestContextService;
    }

    /**
     * Maps the store's Optional to null, which runTransactionReadOnly and the write methods test
     * for or use directly.
     */
    @Override
    public TransactionContext getTransactionContext() {
        return entityStore.getTransactionContext().isPresent() ? entityStore.getTransactionContext().get() : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <I extends EntityId, E extends Entity<?, ?>> Class<E> extractClass(NameEntityId entityTypeId) {
        Class<E> result = (Class<E>) nameEntityIdClassMap.get(entityTypeId);
        if (result == null) {
            try {
                result = (Class<E>) Thread.currentThread().getContextClassLoader().loadClass(entityTypeId.getName());
                nameEntityIdClassMap.putIfAbsent(entityTypeId, result);
            } catch (ClassNotFoundException ex) {
                log.error(LogMessage.ENTITY_TYPE_NON_EXISTENT.getLogIdAndMessage(), entityTypeId.getName());
                throw new EntityStoreException(ex);
            }
        }
        return result;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <E extends Entity<?, ?>> E getEntityByReference(EntityReference<?> reference) {
        Class type = extractClass(reference.getTypeId());
        return (E) getEntityByReference((EntityReference) reference, type);
    }

    @Override
    public <I extends EntityId, E extends Entity<I, ?>> E getEntityByReference(EntityReference<I> reference, Class<E> type) {
        return getEntityByReferenceInternal(reference, type, false);
    }

    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Collection<E> getEntitiesByReferences(Collection<EntityReference<I>> references,
            Class<E> type) {
        return getEntitiesByReferences(references, type, false);
    }

    @Override
    public <I extends EntityId, E extends Entity<I, ?>> E getEntityByReferenceForWrite(EntityReference<I> reference, Class<E> type) {
        return getEntityByReferenceInternal(reference, type, true);
    }

    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Collection<E> getEntitiesByReferencesForWrite(Collection<EntityReference<I>> references,
            Class<E> type) {
        return getEntitiesByReferences(references, type, true);
    }

    private <I extends EntityId, E extends Entity<I, ?>> Collection<E> getEntitiesByReferences(Collection<EntityReference<I>> references,
            Class<E> type, boolean forWrite) {
        return getEntitiesByReferencesInternal(references, type, forWrite);
    }

    /**
     * With a usable id cache and forWrite false, the cache's answer is returned as is, including
     * null, and the DAO get is not called. A non-null hit is returned only after checkGet
     * completes inside a read-only transaction. Write reads, and types without an id cache, read
     * through the DAO's get.
     */
    private <I extends EntityId, E extends Entity<I, ?>> E getEntityByReferenceInternal(EntityReference<I> reference, Class<E> type,
            boolean forWrite) {
        if (!forWrite) {
            // A null Optional and an absent one both mean the type has no id cache.
            Optional<? extends StoreBackedCache<EntityReference<?>, ? extends Entity<?, ?>>> idCache = cacheRepository.getIdCache(type);
            if (idCache != null && idCache.isPresent()) {
                // The guard avoids building the id string when debug logging is off.
                if (log.isDebugEnabled()) {
                    log.debug("retrieving from cache for type: {} and id {}", type, reference.getId().toString());
                }
                E result = (E) idCache.get().get(reference);
                if (result != null) {
                    // a cache hit still has to pass the DAO's access check
                    runTransactionReadOnly(txContext -> {
                        EntityDao<I, ?, E> entityDao = (EntityDao<I, ?, E>) txContext.getDao(type);
                        entityDao.checkGet(reference, "on get from cache of %s", reference);
                        return null;
                    });
                }
                return result;
            }
        }
        return runTransactionReadOnly(transactionContext -> {
            EntityDao<I, ?, E> entityDao = (EntityDao<I, ?, E>) transactionContext.getDao(type);
            return entityDao.get(reference);
        });
    }

    /**
     * Running the callback on the current context lets nested reads share the caller's
     * transaction. Only when no transaction is current does it ask the EntityStore for a read-only
     * one.
     */
    private <T> T runTransactionReadOnly(EntityStoreTransactionCallback<T> transactionCallback) {
        TransactionContext txContext = getTransactionContext();
        if (txContext != null) {
            return transactionCallback.doTransaction(txContext);
        }

        return this.entityStore.executeTransactionReadOnly(transactionCallback);
    }

    @SuppressWarnings("unchecked")
    private <I extends EntityId, E extends Entity<I, ?>> Collection<E> getEntitiesByReferencesInternal(
            Collection<EntityReference<I>> references, Class<E> type, boolean forWrite) {
        // Copying into a set requests each duplicate reference only once, and lets removeAll below
        // leave the caller's collection untouched.
        Set<EntityReference<? extends EntityId>> referencesToGet = new HashSet<>();
        referencesToGet.addAll(references);
        Collection<E> retrievedEntities = new HashSet<>();
        if (!forWrite) {
            Optional<? extends StoreBackedCache<EntityReference<?>, Entity<?, ?>>> idCache = cacheRepository.getIdCache(type);
            if (idCache != null && idCache.isPresent()) {
                if (log.isDebugEnabled()) {
                    log.debug("retrieving from cache for type: {} and id {}", type, references.toString());
                }

                Set<EntityReference<?>> referencesFoundInCache = new HashSet<>();
                // getAll answers in one call; an entry whose value is null counts as a miss and is
                // read from the store below.
                Map<EntityReference<?>, ? extends Entity<? extends EntityId, ?>> hashmapReturnedFromCache = idCache.get()
                        .getAll((Set<EntityReference<?>>) (Set<?>) referencesToGet);
                for (Map.Entry<EntityReference<?>, ? extends Entity<? extends EntityId, ?>> entry : hashmapReturnedFromCache.entrySet()) {
                    if (entry.getValue() != null) {
                        referencesFoundInCache.add(entry.getKey());
                        retrievedEntities.add((E) entry.getValue());
                    }
                }

                // cache hits still have to pass the DAO's access check
                if (!referencesFoundInCache.isEmpty()) {
                    runTransactionReadOnly(txContext -> {
                        EntityDao<I, ?, E> entityDao = (EntityDao<I, ?, E>) txContext.getDao(type);
                        for (EntityReference<?> found : referencesFoundInCache) {
                            EntityReference<I> reference = (EntityReference<I>) found;
                            entityDao.checkGet(reference, "on get from cache of %s", reference);
                        }
                        return null;
                    });
                }

                // only the cache misses are read from the store
                referencesToGet.removeAll(referencesFoundInCache);
                // Skips the store round trip when every reference was a cache hit.
                if (!referencesToGet.isEmpty()) {
                    Collection<E> entitiesRetrievedFromDataStore = runTransactionReadOnly(
                            transactionContext -> getFromDao(type, (Collection<EntityReference<I>>) (Collection<?>) referencesToGet,
                                    transactionContext));
                    retrievedEntities.addAll(entitiesRetrievedFromDataStore);
                }
                return retrievedEntities;
            }
        }

        // Without a cache, or for write reads, the caller's original collection goes to the DAO,
        // duplicates included.
        return runTransactionReadOnly(transactionContext -> getFromDao(type, references, transactionContext));
    }

    @SuppressWarnings("unchecked")
    private <I extends EntityId, E extends Entity<I, ?>> Collection<E> getFromDao(Class<E> type,
            Collection<EntityReference<I>> referencesToGet, TransactionContext txContext) {
        EntityDao<I, ?, E> entityDao = (EntityDao<I, ?, E>) txContext.getDao(type);
        return entityDao.get((Collection<EntityReference<I>>) (Collection<?>) referencesToGet);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K extends NaturalKey, I extends EntityId, E extends Entity<I, K>> E getEntityByNaturalReference(
            final EntityNaturalReference<K> naturalReference, Class<E> type) {
        // A null type is resolved from the natural reference's type id before reading without
        // write intent.
        Class<E> extractedType = type;
        if (type == null) {
            extractedType = (Class<E>) extractClass(naturalReference.getTypeId());
        }
        return getEntityByNaturalReference(naturalReference, extractedType, false);
    }

    @Override
    public <I extends EntityId, K extends NaturalKey, E extends Entity<I, K>> E getEntityByNaturalReferenceForWrite(
            final EntityNaturalReference<K> naturalReference, Class<E> type) {
        return getEntityByNaturalReference(naturalReference, type, true);
    }

    private <I extends EntityId, K extends NaturalKey, E extends Entity<I, K>> E getEntityByNaturalReference(
            final EntityNaturalReference<K> naturalReference, final Class<E> type, boolean forWrite) {
        return getEntityByNaturalReferenceInternal(naturalReference, type, forWrite);
    }

    @SuppressWarnings("unchecked")
    private <I extends EntityId, K extends NaturalKey, E extends Entity<I, K>> E getEntityByNaturalReferenceInternal(
            final EntityNaturalReference<K> naturalReference, final Class<E> type, boolean forWrite) {
        if (!forWrite) {
            Optional<? extends StoreBackedCache<EntityNaturalReference<?>, EntityReference<?>>> naturalKeyCache = cacheRepository
                    .getNaturalKeyCache(type);
            if (naturalKeyCache != null && naturalKeyCache.isPresent()) {
                EntityReference<I> entityReference = (EntityReference<I>) naturalKeyCache.get().get(naturalReference);
                if (entityReference == null) {
                    log.debug("ID000141 No entity found for type: {} and natural key: {}", type, naturalReference);
                    return null;
                }
                return getEntityByReference(entityReference);
            } else {
                log.debug("ID000141 No natural key cache for type: {}", type);
                return getEntityByNaturalReferenceForWrite(naturalReference, type);
            }
        }

        return runTransactionReadOnly(transactionContext -> {
            EntityDao<I, K, E> entityDao = (EntityDao<I, K, E>) transactionContext.getDao(type);
            return entityDao.getByNaturalKey(naturalReference);
        });
    }

    @Override
    public <I extends EntityId, K extends NaturalKey, E extends Entity<I, K>> Collection<E> getEntitiesByNaturalReferencesForWrite(
            Collection<EntityNaturalReference<K>> naturalReferences, final Class<E> type) {
        return runTransactionReadOnly(transactionContext -> getEntitiesByNaturalReferencesForWriteInternal(naturalReferences, type,
                transactionContext));
    }

    @SuppressWarnings("unchecked")
    private <I extends EntityId, K extends NaturalKey, E extends Entity<I, K>> Collection<E> getEntitiesByNaturalReferencesForWriteInternal(
            Collection<EntityNaturalReference<K>> naturalReferences, final Class<E> type, TransactionContext transactionContext) {
        EntityDao<I, K, E> entityDao = (EntityDao<I, K, E>) transactionContext.getDao(type);
        return entityDao.getByNaturalKey(naturalReferences);
    }

    @Override
    public <K extends NaturalKey, I extends EntityId, E extends Entity<I, K>> EntityReference<I> getEntityReferenceByNaturalReference(
            final EntityNaturalReference<K> naturalReference, final Class<E> type) {
        return getEntityReferenceByNaturalReferenceInternal(naturalReference, type);
    }

    @SuppressWarnings("unchecked")
    <K extends NaturalKey, I extends EntityId, E extends Entity<I, K>> EntityReference<I> getEntityReferenceByNaturalReferenceInternal(
            final EntityNaturalReference<K> naturalReference, final Class<E> type) {
        return runTransactionReadOnly(transactionContext -> {
            EntityDao<I, K, E> entityDao = (EntityDao<I, K, E>) transactionContext.getDao(type);
            return entityDao.getEntityReference(naturalReference);
        });
    }

    @Override
    public <K extends NaturalKey, I extends EntityId, E extends Entity<I, K>> Collection<E> getAllEntitiesOfType(
            final NameEntityId entityTypeId) {
        final Class<E> type = extractClass(entityTypeId);

        return runTransactionReadOnly(transactionContext -> {
            EntityDao<I, K, E> entityDao = (EntityDao<I, K, E>) transactionContext.getDao(type);
            return entityDao.getAll();
        });
    }

    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Collection<E> getEntitiesMatchingPredicate(NameEntityId entityTypeId,
            String predicate) {
        DQLParser parser = new DQLParser(new EntityPredicateBuilder());
        parser.ReInit(new StringReader(predicate));
        try {
            EntityPredicate predicateObject = parser.predicate();
            return getEntitiesMatchingPredicate(entityTypeId, predicateObject);
        } catch (Exception ex) {
            throw new EntityStoreException(ex.getMessage(), ex);
        }
    }

    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Collection<E> getEntitiesMatchingPredicate(
            final NameEntityId entityTypeId, EntityPredicate predicate) {

        // getAllEntitiesOfType runs through runTransactionReadOnly again, which reuses the context
        // the store reports as current.
        return runTransactionReadOnly(transactionContext -> getEntitiesMatchingPredicateInternal(entityTypeId, predicate));

    }

    private <E extends Entity<?, ?>> Collection<E> getEntitiesMatchingPredicateInternal(final NameEntityId entityTypeId,
            EntityPredicate predicate) {

        List<E> matching = new ArrayList<>();
        // Every entity of the type is loaded and filtered in memory, so the cost grows with the
        // number of entities of the type, not with the number of matches.
        // Raw call: E only knows Entity<?, ?>, which the typed signature cannot express.
        @SuppressWarnings({"unchecked", "rawtypes"})
        Collection<E> all = (Collection<E>) ((EntityHelper) this).getAllEntitiesOfType(entityTypeId);

        for (E entity : all) {
            // Each entity gets a fresh visitor. It is given this helper and the relationship
            // helper so the predicate can follow references. The boolean is read only after accept
            // has walked the whole predicate.
            ApplyVisitor apply = new ApplyVisitor(this, this.entityRelationshipHelper, entity.getEntityReference(), entity);
            predicate.accept(apply);
            boolean matches = apply.getBooleanResult();
            if (matches) {
                matching.add(entity);
            }
        }

        return matching;
    }

    @Override
    public final <I extends EntityId> void deleteEntity(EntityReference<I> reference) {
        deleteEntityInternal(reference, getTransactionContext());
    }

    @Override
    public <I extends EntityId> void deleteEntities(Collection<? extends EntityReference<I>> entityReferences)
            throws EntityStoreException {
        deleteEntitiesInternal(entityReferences, getTransactionContext());
    }

    @Override
    public final void createEntity(Entity<?, ?> entity) throws EntityStoreException {
        createEntityInternal(entity, getTransactionContext());
    }

    @Override
    public void createEntities(Collection<? extends Entity<?, ?>> entities) throws EntityStoreException {
        createEntitiesInternal(entities, getTransactionContext());
    }

    @Override
    public final void updateEntity(Entity<?, ?> entity) throws EntityStoreException {
        updateEntityInternal(entity, getTransactionContext());
    }

    @Override
    public <I extends EntityId, E extends Entity<I, ?>> void updateEntities(Collection<E> entities) throws EntityStoreException {
        updateEntitiesInternal(entities, getTransactionContext());
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public final <E extends Entity<?, ?>> E createOrUpdateEntity(final E entity) throws EntityStoreException {
        Entity<?, ?> existingEntity;
        if (this.requestContextService.isSystemUserContext() || this.requestContextService.isRootUserContext()) {
            existingEntity = getEntityByReference(entity.getEntityReference(), entity.getClass());
        } else {
            // the existence check must see entities the current user may not read
            Callable<Entity<?, ?>> entityReadCallable = new Callable<Entity<?, ?>>() {
                @Override
                public Entity<?, ?> call() throws Exception {
                    return (Entity<?, ?>) ((EntityHelper) EntityHelperImpl.this).getEntityByReference(
                            (EntityReference) entity.getEntityReference(), (Class) entity.getClass());
                }
            };
            try {
                // Any exception from the elevated read is wrapped in an EntityStoreException, so
                // callers see a single exception type.
                existingEntity = this.requestContextService.runWithElevatedUserContext(entityReadCallable);
            } catch (Exception e) {
                throw new EntityStoreException(e);
            }
        }

        if (existingEntity == null) {
            createEntity(entity);
        } else {
            updateEntity(entity);
        }
        return entity;
    }

    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Collection<E> createOrUpdateEntities(Collection<E> entities)
            throws EntityStoreException {
        Map<EntityReference<I>, E> entityRefMap = new LinkedHashMap<EntityReference<I>, E>();
        Optional<E> firstEntity = Optional.absent();
        for (E entity : entities) {
            entityRefMap.put(entity.getEntityReference(), entity);
            if (!firstEntity.isPresent()) {
                firstEntity = Optional.of(entity);
            }
        }
        if (firstEntity.isPresent()) {
            Class<E> type = extractClass(firstEntity.get().getTypeId());
            List<E> retrievedEntities = new ArrayList<>();
            if (this.requestContextService.isSystemUserContext() || this.requestContextService.isRootUserContext()) {
                retrievedEntities.addAll(getEntitiesByReferences(entityRefMap.keySet(), type));
            } else {
                Callable<Collection<E>> entityReadCallable = new Callable<Collection<E>>() {
                    @Override
                    public Collection<E> call() throws Exception {
                        return getEntitiesByReferences(entityRefMap.keySet(), type);
                    }
                };
                try {
                    retrievedEntities.addAll(this.requestContextService.runWithElevatedUserContext(entityReadCallable));
                } catch (Exception e) {
                    throw new EntityStoreException(e);
                }
            }
            List<E> entitiesToUpdate = new ArrayList<>();
            if (!retrievedEntities.isEmpty()) {
                for (E entity : retrievedEntities) {
                    // Removing each found entity from the map leaves only the references with no
                    // stored entity, which become the create set.
                    entitiesToUpdate.add(entityRefMap.remove(entity.getEntityReference()));
                }
            }
            // values() is a live view of the map; the map is not changed after this point, so the
            // view is stable.
            Collection<E> entitiesToCreate = entityRefMap.values();
            if (entitiesToCreate.size() > 0) {
                createEntities(entitiesToCreate);
            }
            if (entitiesToUpdate.size() > 0) {
                updateEntities(entitiesToUpdate);
            }
        }
        return entities;
    }

    @Override
    public <I extends EntityId, K extends NaturalKey, E extends Entity<I, K>> Collection<E> createOrUpdateEntitiesByNaturalKey(
            Collection<E> entities) throws EntityStoreException {
        Map<EntityNaturalReference<K>, E> entityRefMap = new LinkedHashMap<EntityNaturalReference<K>, E>();
        Optional<E> firstEntity = Optional.absent();
        for (E entity : entities) {
            entityRefMap.put(entity.getNaturalReference(), entity);
            if (!firstEntity.isPresent()) {
                firstEntity = Optional.of(entity);
            }
        }
        if (firstEntity.isPresent()) {
            Class<E> type = extractClass(firstEntity.get().getTypeId());
            List<E> retrievedEntities = new ArrayList<>();
            if (this.requestContextService.isSystemUserContext() || this.requestContextService.isRootUserContext()) {
                retrievedEntities.addAll(getEntitiesByNaturalReferencesForWrite(entityRefMap.keySet(), type));
            } else {
                Callable<Collection<E>> entityReadCallable = new Callable<Collection<E>>() {
                    @Override
                    public Collection<E> call() throws Exception {
                        return getEntitiesByNaturalReferencesForWrite(entityRefMap.keySet(), type);
                    }
                };
                try {
                    retrievedEntities.addAll(this.requestContextService.runWithElevatedUserContext(entityReadCallable));
                } catch (Exception e) {
                    throw new EntityStoreException(e);
                }
            }
            List<E> entitiesToUpdate = new ArrayList<>();
            if (!retrievedEntities.isEmpty()) {
                for (E entity : retrievedEntities) {
                    E entityToUpdate = entityRefMap.remove(entity.getNaturalReference());
                    if (entityToUpdate.getId().getIdString().equals(entity.getId().getIdString())) {
                        entitiesToUpdate.add(entityToUpdate);
                    } else {
                        log.error(LogMessage.INVALID_ENTITY_ID_IN_UPDATE.getMessage(), entityToUpdate.getId().getIdString(),
                                entity.getId().getIdString());
                        throw new IllegalStateException(
                                "Invalid entity Id in update and retrieved entity Id in Entity to Update:"
                                        + entityToUpdate.getId().getIdString() + " Id of entity retrieved :"
                                        + entity.getId().getIdString());
                    }
                }
            }
            Collection<E> entitiesToCreate = entityRefMap.values();
            if (entitiesToCreate.size() > 0) {
                createEntities(entitiesToCreate);
            }
            if (!entitiesToUpdate.isEmpty()) {
                updateEntities(entitiesToUpdate);
            }
        }
        return entities;
    }

    @Override
    public final Entity<?, ?> createOrUpdateEntity(Entity<?, ?> entity, final EntityReference<?> scopeForOverflowCheck,
            final Callable<Entity<?, ?>> overflowEntityCallback) throws EntityStoreException {
        final NameEntityId entityTypeId = entity.getTypeId();

        EntityTypeConfig entityTypeConfig;
        try {
            // A loader that throws leaves nothing cached, so the next call for the type retries
            // the lookup. Guava rethrows unchecked loader exceptions as
            // UncheckedExecutionException and checked ones as ExecutionException.
            entityTypeConfig = entityTypeConfigCache.get(entityTypeId, new Callable<EntityTypeConfig>() {
                @Override
                public EntityTypeConfig call() {
                    try {
                        EntityLifecycleConfiguration entityLifecycleConfiguration = requestContextService
                                .runAsSystem(new Callable<EntityLifecycleConfiguration>() {
                                    @Override
                                    public EntityLifecycleConfiguration call() throws Exception {
                                        return metaMetadataResource.getEntityLifecycleConfiguration(entityTypeId.getName());
                                    }
                                });
                        return new EntityTypeConfig(entityLifecycleConfiguration);
                    } catch (Exception e) {
                        throw new EntityStoreException(e);
                    }
                }
            });
        } catch (ExecutionException e) {
            throw new EntityStoreException(e);
        }

        // An overflow limit of zero or less, or no lifecycle configuration registered for the type,
        // turns the check off. Otherwise it fires at the limit, not past it: with a limit of 100
        // and 100 entities already in scope, the next call is either rejected or replaced by the
        // overflow entity.
        if (entityTypeConfig.entityLifecycleConfiguration != null
                && entityTypeConfig.entityLifecycleConfiguration.getOverflowLimit() > 0) {
            // A raw DAO type is needed because the scope reference's id type is unknown here;
            // getTransactionContext() must return a context.
            EntityDao<?, ?, ?> entityDao = (EntityDao<?, ?, ?>) getTransactionContext().getDao(entity.getClass());
            int count = ((EntityDao) entityDao).countEntitiesForOverflowScope(scopeForOverflowCheck);
            if (count >= entityTypeConfig.entityLifecycleConfiguration.getOverflowLimit()) {
                if (!entityTypeConfig.entityLifecycleConfiguration.getOverflowLimitEntitySupport()) {
                    throw new IllegalArgumentException("ID000160 Overflow limit reached for " + entityTypeId + ", current count "
                            + count + ", limit " + entityTypeConfig.entityLifecycleConfiguration.getOverflowLimit());
                } else {
                    if (overflowEntityCallback == null) {
                        throw new EntityStoreException("ID000159 Expected overflow entity callback not null for " + entityTypeId);
                    } else {
                        // past the limit the overflow entity is stored in place of the given one
                        try {
                            // The returned entity replaces the argument, so its own type and
                            // reference decide the create-or-update step below.
                            entity = overflowEntityCallback.call();
                        } catch (Exception e) {
                            throw new EntityStoreException("ID000159 Creation of overflow entity failed for " + entityTypeId);
                        }
                    }
                }
            }
        }

        return createOrUpdateEntity(entity);
    }

    @Override
    public void clearEntityCache() {
        this.cacheRepository.clearAllCaches();
    }

    @Override
    public void clearEntityCache(Class<?> type) {
        this.cacheRepository.clearCaches(type);
    }

    @SuppressWarnings("unchecked")
    protected <I extends EntityId, K extends NaturalKey, E extends Entity<I, K>> void deleteEntityInternal(EntityReference<I> reference,
            TransactionContext txContext) {
        Class<E> type = (Class<E>) extractClass(reference.getTypeId());
        EntityDao<I, K, E> entityDao = (EntityDao<I, K, E>) txContext.getDao(type);
        entityDao.delete(reference);
    }

    @SuppressWarnings("unchecked")
    protected <I extends EntityId, K extends NaturalKey, E extends Entity<I, K>> void deleteEntitiesInternal(
            Collection<? extends EntityReference<I>> references, TransactionContext txContext) {
        EntityReference<I> firstReference = references.iterator().next();
        Class<E> type = (Class<E>) extractClass(firstReference.getTypeId());
        EntityDao<I, K, E> entityDao = (EntityDao<I, K, E>) txContext.getDao(type);
        List<EntityReference<I>> batchOfReferences = new ArrayList<>();
        for (EntityReference<I> reference : references) {
            batchOfReferences.add(reference);
            // One list is reused for every batch, so after each DAO call returns, clear() empties
            // the batch that was passed in.
            if (batchOfReferences.size() >= EntityHelperImpl.BATCH_SIZE) {
                entityDao.delete(batchOfReferences);
                batchOfReferences.clear();
            }
        }
        entityDao.delete(batchOfReferences);
    }

    @SuppressWarnings({ "unchecked" })
    protected void createEntityInternal(Entity<?, ?> entity, TransactionContext txContext) {
        // The DAO is chosen by the entity's runtime class.
        EntityDao<?, ?, ?> entityDao = (EntityDao<?, ?, ?>) txContext.getDao(entity.getClass());
        ((EntityDao<?, ?, Entity<?, ?>>) entityDao).create(entity);
    }

    @SuppressWarnings({ "unchecked" })
    protected void createEntitiesInternal(Collection<? extends Entity<?, ?>> entities, TransactionContext txContext) {
        Entity<?, ?> firstEntity = entities.iterator().next();
        EntityDao<?, ?, ?> entityDao = (EntityDao<?, ?, ?>) txContext.getDao(firstEntity.getClass());
        List<Entity<?, ?>> batchOfEntities = new ArrayList<>();
        for (Entity<?, ?> entity : entities) {
            batchOfEntities.add(entity);
            if (batchOfEntities.size() >= EntityHelperImpl.BATCH_SIZE) {
                ((EntityDao<?, ?, Entity<?, ?>>) entityDao).create(batchOfEntities);
                batchOfEntities.clear();
            }
        }
        ((EntityDao<?, ?, Entity<?, ?>>) entityDao).create(batchOfEntities);
    }

    @SuppressWarnings({ "unchecked" })
    protected <I extends EntityId, E extends Entity<I, ?>> void updateEntitiesInternal(Collection<E> entities,
            TransactionContext txContext) {
        E firstEntity = entities.iterator().next();
        EntityDao<?, ?, ?> entityDao = (EntityDao<?, ?, ?>) txContext.getDao(firstEntity.getClass());
        ((EntityDao<I, ?, E>) entityDao).update(entities);
    }

    @SuppressWarnings({ "unchecked" })
    protected void updateEntityInternal(Entity<?, ?> entity, TransactionContext txContext) {
        EntityDao<?, ?, ?> entityDao = (EntityDao<?, ?, ?>) txContext.getDao(entity.getClass());
        ((EntityDao<?, ?, Entity<?, ?>>) entityDao).update(entity);
    }
}
