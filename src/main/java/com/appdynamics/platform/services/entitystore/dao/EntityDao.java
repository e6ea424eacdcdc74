package com.appdynamics.platform.services.entitystore.dao;

import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.appdynamics.platform.services.time.SystemTime;

import java.util.Collection;

/**
 * I, K and T are tied together, so a DAO for T accepts only references of T's id type and natural
 * references of T's key type. Every single-item operation has a Collection overload, and the check
 * methods take a message and arguments to throw with when the operation is not acceptable.
 */
public interface EntityDao<I extends EntityId, K extends NaturalKey, T extends Entity<I, K>> extends BaseDao<T> {

    /**
     * Create an entity in the store.
     *
     * @param entity the entity to save
     */
    void create(T entity);

    /**
     * Checks if the created entity is acceptable.
     *
     * @param entity the entity
     * @param errorMsg the error message to throw when not acceptable
     * @param args error message arguments
     */
    void checkCreate(T entity, String errorMsg, Object... args);

    /**
     * Create a collection of entities in the store.
     *
     * @param entities the entities to save
     */
    void create(Collection<T> entities);

    /**
     * Update the given entity.
     *
     * @param entity the entity to update
     */
    void update(T entity);

    /**
     * Update the collection of given entities.
     *
     * @param entities to be updated
     */
    void update(Collection<T> entities);

    /**
     * Checks if the updated entity is acceptable.
     *
     * @param entity the entity
     * @param errorMsg the error message to throw when not acceptable
     * @param args error message arguments
     */
    void checkUpdate(T entity, String errorMsg, Object... args);

    /**
     * Delete an entity from the store.
     *
     * @param ref the entity reference for which the entity should be deleted
     */
    void delete(EntityReference<I> ref);

    /**
     * Checks if the delete entity is acceptable.
     *
     * @param ref the entity
     * @param errorMsg the error message to throw when not acceptable
     * @param args error message arguments
     */
    void checkDelete(EntityReference<I> ref, String errorMsg, Object... args);

    /**
     * Delete a list of entities from the store.
     *
     * @param refs the entity references for which the entity should be deleted
     */
    void delete(Collection<EntityReference<I>> refs);

    /**
     * Deactivate an entity in the store. Entities that are deactivated are inactive in the system but are not deleted.
     *
     * @param entity the entity to deactivate
     */
    void deactivate(T entity);

    /**
     * Given a set of references deactivate them.
     *
     * @param refs the entity references for which to mark an entity deactivated.
     */
    void deactivate(Collection<EntityReference<I>> refs);

    /**
     * Purges the data from the db store only
     *
     * @param entity the entity to purge
     */
    void purge(T entity);

    /**
     * Touch an entity.
     *
     * @param ref  the entity reference to touch
     * @param time the system time of the entity.
     */
    void touch(EntityReference<I> ref, SystemTime time);

    /**
     * Given a reference, return the entity if it exists in the database.
     *
     * @param ref the reference to the entity to get
     * @return the entity or null if there is no entity for the given reference
     */
    T get(EntityReference<I> ref);

    /**
     * Checks if the get of an entity is acceptable.
     *
     * @param ref the reference to the possible entity
     * @param errorMsg the error message to throw when not acceptable
     * @param args error message arguments
     */
    void checkGet(EntityReference<I> ref, String errorMsg, Object... args);

    /**
     * Given a set of references, return a set of filled in entities for each reference. This is a useful method to get a
     * set of related entities for the client to consume.
     *
     * @param refs the references to lookup
     * @return the list of fully filled-in entities
     */
    Collection<T> get(Collection<EntityReference<I>> refs);

    /**
     * Given a natural key for a reference, get the entity. This is useful in the case that the client
     * knows a natural key and does not have the corresponding UUID for the entity.
     *
     * @param key the natural key to lookup
     * @return the entity with the given natural key
     */
    T getByNaturalKey(EntityNaturalReference<K> key);

    /**
     * Given natural keys for references, get the entities. This is useful in the case that the client
     * knows a set of natural keys and does not have the corresponding UUIDs for the entities.
     *
     * @param keys the natural keys to lookup
     * @return the entities with the given natural keys
     */
    Collection<T> getByNaturalKey(Collection<EntityNaturalReference<K>> keys);

    /**
     * From a natural key, return the reference to the corresponding entity.
     *
     * @param key the natural reference to lookup
     * @return the reference of the entity with the provided natural reference
     */
    EntityReference<I> getEntityReference(EntityNaturalReference<K> key);

    /**
     * Return all the entities.
     *
     * @return a collection of entities
     */
    Collection<T> getAll();

    /**
     * Return all the entities that are active.
     *
     * @return a collection of active entities
     */
    Collection<T> getAllActive();

    /**
     * Return all entities with the given tag.
     *
     * @return the tagged entities
     */
    Collection<T> getAllByTag(Tag tag);

    /**
     * Return all entities with the given tags.
     *
     * @return the tagged entities
     */
    Collection<T> getAllByTags(Collection<Tag> tags);
    /**
     * Return all entities that have been modified before the given time-stamp.
     *
     * @param onlyActive      only get the active entities
     * @param modifiedBefore the modified before time-stamp to match against
     * @return a collection of entities modified before the time-stamp
     */
    Collection<T> getAllModifiedBefore(boolean onlyActive, long modifiedBefore);

    /**
     * Returns the count of all the entities for the scope
     * @param scopeRef the scope reference
     * @return the number of entities in the scope
     */
    int countEntitiesForOverflowScope(EntityReference<I> scopeRef);
}
