package com.appdynamics.db;

import java.util.Collection;
import java.util.List;

/**
 * Basic persistence operations on one entity type, keyed by K.
 */
public interface IJPADao<K, E> {

    E findById(K id);

    List<E> findByIds(Collection<K> ids);

    /**
     * Loads the entities with the given ids in batches. With flushOnCommit the queries do not
     * flush pending changes first.
     */
    List<E> batchFindById(List<K> ids, boolean flushOnCommit);

    List<E> findAll();

    void create(E entity);

    E update(E entity);

    void delete(E entity);

    void flush();
}
