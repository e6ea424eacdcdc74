package com.appdynamics.entity.api;

import java.io.Serializable;

import org.hibernate.HibernateException;

/**
 * Exposes only the session factory's cache invalidation and eviction operations.
 */
public interface HibernateSessionFactoryWrapper {

    /**
     * Invalidate the timestamps cache entries for {@param spaces}
     */
    void invalidateTimestampsCache(Serializable[] spaces);

    /**
     * Delete the entry from the 2nd level cache for the entity class with {@param id}
     */
    void evict(Class entityClass, Serializable id) throws HibernateException;

    /**
     * Delete all entries for the collection field {@param role} and {@param key}
     */
    void evictCollection(String role, Serializable key);

}
