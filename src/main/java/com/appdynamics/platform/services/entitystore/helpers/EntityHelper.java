/*
 * Declares the operations a caller uses on stored entities: lookups by reference, by natural
 * reference, by type or by predicate, with separate ForWrite forms for some lookups; writes that
 * create, update, create-or-update or delete one entity or a collection; cache clearing; and
 * access to a transaction context. Most lookups fix their result type through a Class argument.
 * getAllEntitiesOfType and getEntitiesMatchingPredicate are keyed by a NameEntityId instead.
 */
package com.appdynamics.platform.services.entitystore.helpers;

import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * E is inferred at each call site; overloads without a Class argument give the implementation no
 * class to check the returned entity against.
 */
public interface EntityHelper {
    <E extends Entity<?,?>> E getEntityByReference(EntityReference<?> entityReference);
    <I extends EntityId, E extends Entity<I,?>> E getEntityByReference(EntityReference<I> entityReference, Class<E> entityClass);
    <I extends EntityId, E extends Entity<I,?>> Collection<E> getEntitiesByReferences(Collection<EntityReference<I>> entityReference, Class<E> entityClass);
    <I extends EntityId, E extends Entity<I,?>> E getEntityByReferenceForWrite(EntityReference<I> entityReference, Class<E> entityClass);
    <I extends EntityId, E extends Entity<I,?>> Collection<E> getEntitiesByReferencesForWrite(Collection<EntityReference<I>> entityReference, Class<E> entityClass);
    <K extends NaturalKey, I extends EntityId, E extends Entity<I,K>> E getEntityByNaturalReference(EntityNaturalReference<K> naturalReference, Class<E> entityClass);
    <I extends EntityId, K extends NaturalKey, E extends Entity<I,K>> E getEntityByNaturalReferenceForWrite(EntityNaturalReference<K> naturalReference, Class<E> entityClass);
    <I extends EntityId, K extends NaturalKey, E extends Entity<I,K>> Collection<E> getEntitiesByNaturalReferencesForWrite(Collection<EntityNaturalReference<K>> naturalReferences, Class<E> entityClass);
    <K extends NaturalKey, I extends EntityId, E extends Entity<I,K>> EntityReference<I> getEntityReferenceByNaturalReference(EntityNaturalReference<K> naturalReference, Class<E> entityClass);
    <K extends NaturalKey, I extends EntityId, E extends Entity<I,K>> Collection<E> getAllEntitiesOfType(NameEntityId nameEntityId);
    <I extends EntityId, E extends Entity<I,?>> Collection<E> getEntitiesMatchingPredicate(NameEntityId nameEntityId, String predicate);
    <I extends EntityId, E extends Entity<I,?>> Collection<E> getEntitiesMatchingPredicate(NameEntityId nameEntityId, EntityPredicate predicate);
    <I extends EntityId> void deleteEntity(EntityReference<I> id) throws EntityStoreException;
    <I extends EntityId> void deleteEntities(Collection<? extends EntityReference<I>> entityIds) throws EntityStoreException;
    /**
     * Like the delete methods above, create and update declare the checked EntityStoreException,
     * while the lookup methods declare none.
     */
    void createEntity(Entity<?,?> entity) throws EntityStoreException;
    /**
     * The wildcard element type lets one collection mix entities of different subtypes.
     * updateEntities, by contrast, binds a single E, so all of its elements must share one entity
     * type.
     */
    void createEntities(Collection<? extends Entity<?,?>> entities) throws EntityStoreException;
    /**
     * Returns nothing, unlike the createOrUpdateEntity overloads, so a caller that needs the
     * stored entity back must use those instead.
     */
    void updateEntity(Entity<?,?> entity) throws EntityStoreException;
    <I extends EntityId, E extends Entity<I,?>> void updateEntities(Collection<E> entities) throws EntityStoreException;
    /**
     * Returns the given entity, typed as the caller's entity class.
     */
    <E extends Entity<?,?>> E createOrUpdateEntity(E entity) throws EntityStoreException;
    <I extends EntityId, E extends Entity<I, ?>> Collection<E> createOrUpdateEntities(Collection<E> entities) throws EntityStoreException;
    <I extends EntityId, N extends NaturalKey, E extends Entity<I, N>> Collection<E> createOrUpdateEntitiesByNaturalKey(
            Collection<E> entities) throws EntityStoreException;
    /**
     * entityCreator is a Callable, so its call() may throw any checked exception, not only
     * EntityStoreException.
     */
    Entity<?,?> createOrUpdateEntity(Entity<?, ?> entity, EntityReference<?> entityReference, Callable< Entity<?,?>> entityCreator) throws EntityStoreException;
    /**
     * The no-argument form takes no class to narrow it, while the overload below is given one
     * entity class.
     */
    void clearEntityCache();
    /**
     * Takes a raw Class<?>, so any class compiles here, not only entity classes.
     */
    void clearEntityCache(Class<?> entityClass);
    /**
     * extractClass below returns Class<E> with E bound only to Entity, so the caller's assignment
     * chooses E. Nothing in the signature ties that choice to the NameEntityId passed in.
     */
    TransactionContext getTransactionContext();
    <I extends EntityId, E extends Entity<?,?>> Class<E> extractClass(NameEntityId entityId);
}
