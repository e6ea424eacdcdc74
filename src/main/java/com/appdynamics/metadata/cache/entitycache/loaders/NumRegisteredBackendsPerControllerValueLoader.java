/*
 * Cache loader that reports one controller-wide count of registered backends. load ignores the
 * requested keys and reads the count from the unresolved-backend DAO inside a REQUIRED transaction
 * block. It returns the count wrapped in an AtomicInteger under the fixed key 1, so callers must
 * look the value up with key 1.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.TransactionAttributeType;

public class NumRegisteredBackendsPerControllerValueLoader implements ValueLoader<Long, AtomicInteger> {
    private UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;
    private IPersistenceManager persistenceManager;

    public NumRegisteredBackendsPerControllerValueLoader(UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao,
                                                         IPersistenceManager persistenceManager) {
        this.unresolvedBackendCallInfoDao = unresolvedBackendCallInfoDao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<Long, AtomicInteger> load(Set<Long> unusedKeys) {
        // REQUIRED joins a transaction already open on the calling thread or starts a new one, so
        // the DAO query always runs inside a transaction.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, AtomicInteger>, RuntimeException>() {
            @Override
            public Map<Long, AtomicInteger> call() throws RuntimeException {
                // The singleton map cannot be modified, but the AtomicInteger inside it is
                // mutable, so the count itself can be changed in place without a reload.
                return Collections.singletonMap(1L, new AtomicInteger(unresolvedBackendCallInfoDao.getNumRegisteredBackendsPerController()));
            }
        });
    }
}
