/*
 * Wraps a Hibernate SessionFactoryImpl and forwards cache maintenance to it: invalidating update
 * timestamps for given spaces, and evicting one entity or collection entry by id; Lombok generates
 * the constructor and accessors.
 */
package com.appdynamics.entity.impl;

import com.appdynamics.entity.api.HibernateSessionFactoryWrapper;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.hibernate.HibernateException;
import org.hibernate.cache.UpdateTimestampsCache;
import org.hibernate.impl.SessionFactoryImpl;

@Data
@AllArgsConstructor
public class HibernateSessionFactoryWrapperImpl implements HibernateSessionFactoryWrapper {
    private final SessionFactoryImpl sessionFactory;

    @Override
    public void invalidateTimestampsCache(Serializable[] spaces) {
        final UpdateTimestampsCache cache = sessionFactory.getUpdateTimestampsCache();
        // When the factory has no timestamps cache, invalidation is skipped rather than failing.
        if (cache != null) {
            cache.invalidate(spaces);
        }
    }

    @Override
    public void evict(Class persistentClass, Serializable id) throws HibernateException {
        sessionFactory.evict(persistentClass, id);
    }

    @Override
    public void evictCollection(String roleName, Serializable id) {
        sessionFactory.evictCollection(roleName, id);
    }
}
