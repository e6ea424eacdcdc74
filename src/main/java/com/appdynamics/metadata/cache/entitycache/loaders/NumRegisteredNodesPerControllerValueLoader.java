/*
 * Loads one controller-wide count of registered nodes from the node DAO inside a REQUIRED
 * transaction and returns it under the constant key 1, whatever keys were requested.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.TransactionAttributeType;

public class NumRegisteredNodesPerControllerValueLoader implements ValueLoader<Long, AtomicInteger> {
    private ApplicationComponentNodeDao nodeDao;
    private IPersistenceManager persistenceManager;

    public NumRegisteredNodesPerControllerValueLoader(ApplicationComponentNodeDao nodeDao,
                                                      IPersistenceManager persistenceManager) {
        this.nodeDao = nodeDao;
        this.persistenceManager = persistenceManager;
    }

    /**
     * The keys argument is never read. Any key set, even an empty one, yields exactly one entry,
     * for key 1.
     */
    public Map<Long, AtomicInteger> load(Set<Long> keys) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, AtomicInteger>, RuntimeException>() {
            public Map<Long, AtomicInteger> call() throws RuntimeException {
                // The result is an unmodifiable singleton map holding a mutable AtomicInteger
                // counter.
                return Collections.singletonMap(1L, new AtomicInteger(nodeDao.getNumRegisteredNodesPerController()));
            }
        });

    }
}
