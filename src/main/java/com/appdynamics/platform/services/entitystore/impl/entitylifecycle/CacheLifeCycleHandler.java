package com.appdynamics.platform.services.entitystore.impl.entitylifecycle;

import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.CacheRepository;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lifecycle handler that acts upon successful commits.
 * The cache is either updated or invalidated if a transaction
 * is successfully committed.
 */
public class CacheLifeCycleHandler extends BaseLifeCycleHandler {

    /**
     * The {@link Logger} of this class.
     */
    private static final Logger logger =
            LoggerFactory.getLogger(CacheLifeCycleHandler.class);

    private final CacheRepository cacheRepository;
    private final EntityHelper entityHelper;

    /**
     * Constructor used by DI (Google Guice).
     *
     * @param cacheRepository   The cache repository.
     * @param entityHelper      A utility class.
     */
    @Inject
    CacheLifeCycleHandler(
            final CacheRepository cacheRepository,
            final EntityHelper entityHelper){
        this.cacheRepository = cacheRepository;
        this.entityHelper = entityHelper;
    }

    /**
     * The cache is only touched after a successful commit, and the failed-commit and rollback
     * callbacks are empty. Changes from a transaction that does not commit therefore never reach
     * the cache.
     */
    @Override
    public void onBeforeTransactionEnd(LifeCycleStateRecorder lifeCycleStateRecorder,
            TransactionContext entityStore) {
        /*
         * The cache lifecycle handler is not interested in this event.
         * It suffices to process the event after a successful commit.
         * See onAfterSuccessfulCommit(LifeCycleStateRecorder).
         */
    }

    @Override
    public void onAfterSuccessfulCommit(final LifeCycleStateRecorder
            lifeCycleStateRecorder) {

        // get the transaction log of the journal
        final List<EntityJournalItem> transactionLog = lifeCycleStateRecorder.getEntityTransactionLog();

        for (EntityJournalItem logItem : transactionLog) {
            final Entity<?, ?> entity = logItem.getEntity();
            final EntityReference<?> entityReference = logItem.getEntityReference();

            final Class<?> entityClass;
            final EntityNaturalReference<?> naturalReference;
            // A journal item may carry only a reference. The class then comes from the typeId, and
            // no natural reference is known, so invalidation has to find it through the cached
            // entity.
            if(entity == null){
                entityClass = entityHelper.extractClass(entityReference.getTypeId());
                naturalReference = null;
            }else{
                entityClass = entity.getClass();
                naturalReference = entity.getNaturalReference();
            }

            // CREATE and UPDATE are handled alike: both overwrite the cached value.
            switch (logItem.getLifeCycleOperationType()){
                case CREATE:
                case UPDATE:
                    updateCache(entityClass, entity, entityReference, naturalReference);
                    break;
                case DELETE:
                    // Raw cast, because invalidateCache requires a Class of Entity and entityClass
                    // is only known as Class<?>.
                    invalidateCache((Class) entityClass, entityReference, naturalReference);
                    break;
                // READ falls through to default and changes nothing.
                case READ:
                    /* we currently ignore this case */
                default:
                    break;
            }
        }
    }

    /**
     * Updates the caches using the data from a persisted
     * {@link Entity}.
     * @param type          The (runtime) type of the entity.
     * @param entity        The entity.
     * @param key           A reference to the entity.
     * @param naturalReference  A natural (or logical) reference for the entity.
     */
    private void updateCache(
            final Class<?> type,
            final Entity<?,?> entity,
            final EntityReference<?> key,
            final EntityNaturalReference<?> naturalReference){

        // Updating needs the entity itself, so a reference-only item is ignored here, as are types
        // that are not Cacheable.
        if(entity != null && Cacheable.class.isAssignableFrom(type)) {
            final Optional<? extends StoreBackedCache<EntityReference<?>, Entity<?,?>>> idCache =
                    cacheRepository.getIdCache(type);

            // A Cacheable type without an id cache is logged and skipped, and its natural key
            // cache is then not written either.
            if(!idCache.isPresent()){
                logger.error("ID000140 No id cache implementation available for type {}", type);
            } else {
                logger.debug("updating key: {}", key);
                // The id cache is written before the natural key entry that points at it. A
                // missing natural key cache is skipped without logging.
                idCache.get().put(key, entity);

                // ensure that the natural reference is also present in the cache
                final Optional<? extends StoreBackedCache<EntityNaturalReference<?>, EntityReference<?>>> naturalKeyCache =
                        cacheRepository.getNaturalKeyCache(type);
                if(naturalKeyCache.isPresent()){
                    naturalKeyCache.get().put(naturalReference, key);
                }
            }
        }
    }

    /**
     * Invalidates both caches using the data from a deleted
     * {@link Entity}.
     * @param type              The (runtime) type of the entity.
     * @param key               A reference to the entity.
     * @param naturalReference  A natural (or logical) reference for the entity.
     */
    private void invalidateCache(
            final Class<? extends Entity<?,?>> type,
            final EntityReference<?> key,
            final EntityNaturalReference<?> naturalReference){

        if(Cacheable.class.isAssignableFrom(type)) {

            // Must run first: this overload reads the still-cached entity to find its natural
            // reference before removing the id entry.
            invalidate(type, key);

            // if we have a logical reference we need to invalidate its cache as well
            if (naturalReference != null) {
                // This natural reference comes from the journal's entity and may match the one
                // already invalidated through the cached entity.
                invalidate(type, naturalReference);
            }
        }
    }

    /**
     * Invalidates the cache using the key identified by key.
     * @param type  The (runtime) type of the cache.
     * @param key   The identifier of the cache.
     */
    private void invalidate(final Class<? extends Entity<?,?>> type, final EntityReference<?> key) {
        final Optional<? extends StoreBackedCache<EntityReference<?>, Entity<?,?>>> idCache =
                cacheRepository.getIdCache(type);

        if(!idCache.isPresent()){
            logger.error("ID000140 No id cache implementation available for type {}", type);
            return;
        }

        // The lookup must happen before the invalidate call below; once the id entry is gone, the
        // natural reference can no longer be found from the cache.
        final Entity<?,?> entity = idCache.get().get(key);

        if(entity != null){
            final EntityNaturalReference<?> naturalReference = entity.getNaturalReference();
            // Calls the EntityNaturalReference overload, not this method again.
            invalidate(type, naturalReference);
        }

        logger.debug("invalidating key: {}", key);
        idCache.get().invalidate(key);
    }

    /**
     * Invalidates the cache using the key identified by naturalKey.
     * @param type          The (runtime) type of the cache.
     * @param key           The identifier of the cache.
     */
    private void invalidate(
            final Class<? extends Entity<?,?>> type,
            final EntityNaturalReference<?> key){
        final Optional<? extends StoreBackedCache<EntityNaturalReference<?>, EntityReference<?>>> naturalKeyCache =
                cacheRepository.getNaturalKeyCache(type);

        // A type without a natural key cache is logged and skipped; the id cache entry has already
        // been handled by the caller.
        if(!naturalKeyCache.isPresent()){
            logger.error("ID000140 No natural key cache implementation available for type {}", type);
            return;
        }

        logger.debug("invalidating key: {}", key);
        naturalKeyCache.get().invalidate(key);
    }

    @Override
    public void onAfterFailedCommit(LifeCycleStateRecorder lifeCycleStateRecorder) {
    }

    @Override
    public void onAfterSuccessfulRollback(LifeCycleStateRecorder lifeCycleStateRecorder) {
    }
}
