/*
 * Loads a single controller-wide count of active nodes inside a REQUIRED transaction and offers it
 * to the cache as a mutable counter. The requested keys are ignored, and every load yields a
 * one-entry map under key 1.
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

public class NumActiveNodesPerControllerValueLoader implements ValueLoader<Long, AtomicInteger>
{
  private ApplicationComponentNodeDao nodeDao;
  private IPersistenceManager persistenceManager;
  public NumActiveNodesPerControllerValueLoader(ApplicationComponentNodeDao applicationComponentNodeDao, IPersistenceManager persistenceManager)
  {
    this.nodeDao = applicationComponentNodeDao;
    this.persistenceManager = persistenceManager;
  }
  @Override
  public Map<Long, AtomicInteger> load(Set<Long> unused) {
    return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, AtomicInteger>, RuntimeException>() {
      @Override
      public Map<Long, AtomicInteger> call() throws RuntimeException {
        // singletonMap makes the returned map immutable, but the AtomicInteger value inside it can
        // still be incremented or decremented in place by whoever holds it.
        return Collections.singletonMap(1l, new AtomicInteger(nodeDao.getNumActiveNodesPerController()));
      }
    });
  }
}
