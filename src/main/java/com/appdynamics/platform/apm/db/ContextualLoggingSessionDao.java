/*
 * Singleton DAO for contextual logging sessions whose one lookup finds the session ids attached to
 * any of a set of node ids, querying in chunks.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.ContextualLoggingSessionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

@Singleton
public class ContextualLoggingSessionDao extends JPADao<Long, ContextualLoggingSessionEntity> {

    @Inject
    public ContextualLoggingSessionDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<Long> findByNodeIds(Set<Long> nodeIds) {
        // Chunks of at most 1000 keep each IN list bounded; 2500 node ids run three queries of
        // 1000, 1000 and 500 and the results are concatenated. An empty set yields no chunks, so
        // no query runs and the list stays empty; a null set makes Guava throw
        // NullPointerException.
        Iterable<List<Long>> idPartitionLists = Iterables.partition(nodeIds, 1000);
        List<Long> result = new ArrayList<>();
        Query query = createQuery("select e.id from ContextualLoggingSessionEntity e " +
                "where e.node.id IN (:nodeIds)", FlushModeType.COMMIT, false);
        for(List<Long> idPartitionList : idPartitionLists ){
            // The same query object is reused, with nodeIds rebound for each chunk before it runs.
            query.setParameter("nodeIds", idPartitionList);
            result.addAll(query.getResultList());
        }
        return result;
    }

}
