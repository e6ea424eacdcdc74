/*
 * Loads node counts per tier. For each requested tier id it asks the node DAO for that tier's
 * registered node count, all within one REQUIRED transaction. It returns a map from tier id to an
 * AtomicInteger holding the count.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.TransactionAttributeType;

public class NumRegisteredNodesPerTierValueLoader implements ValueLoader<Long, AtomicInteger> {
    private ApplicationComponentNodeDao nodeDao;
    private IPersistenceManager persistenceManager;

    public NumRegisteredNodesPerTierValueLoader(ApplicationComponentNodeDao nodeDao,
                                                IPersistenceManager persistenceManager) {
        this.nodeDao = nodeDao;
        this.persistenceManager = persistenceManager;
    }

    /**
     * tierIds is final so the anonymous callable can read it. Each tier costs one DAO call: a set
     * of 3 tiers issues 3 queries, all in the same transaction block. An empty set returns an
     * empty map.
     */
    public Map<Long, AtomicInteger> load(final Set<Long> tierIds) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, AtomicInteger>, RuntimeException>() {
            public Map<Long, AtomicInteger> call() throws RuntimeException {
                Map<Long, AtomicInteger> result = new HashMap<Long, AtomicInteger>();
                for(Long tierId : tierIds) {
                    // Every requested tier gets an entry, and the map holds no other ids.
                    result.put(tierId, new AtomicInteger(nodeDao.getNumRegisteredNodesPerTier(tierId)));
                }
                return result;
            }
        });

    }
}
