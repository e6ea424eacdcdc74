package com.appdynamics.entity.api;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.EntityManager;

/**
 * Use after deleting rows, so copies cached by the EntityManager or Hibernate are not served
 * afterwards.
 */
public interface HibernateSessionCacheHelper {

    /**
     * There may be cached entities held by the entity manager and/or hibernate
     */
    void invalidateCachesAfterEntityDelete(Class<?> startClass, Collection<? extends Serializable> idsList, EntityManager entityManager);

    /**
     * Handle eviction of objects from hibernate's second level cache.
     */
    void invalidate2ndLevelCaches(Class<?> startClass, HibernateSessionFactoryWrapper sessionFactoryWrapper);

}
