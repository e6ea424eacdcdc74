/*
 * Loads the controller-wide count of registered applications in a REQUIRED transaction and returns
 * it as a one-entry map under key 1. The input key set is not read, and the count is wrapped in a
 * new AtomicInteger on each load.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.TransactionAttributeType;

public class NumRegisteredApplicationsPerControllerValueLoader implements ValueLoader<Long,AtomicInteger> {
  private ApplicationDao applicationDao;
  private IPersistenceManager persistenceManager;
  public NumRegisteredApplicationsPerControllerValueLoader(ApplicationDao applicationDao, IPersistenceManager persistenceManager) {
    this.applicationDao = applicationDao;
    this.persistenceManager = persistenceManager;
  }
  @Override
  public Map<Long, AtomicInteger> load(Set<Long> unused) {
    return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, AtomicInteger>, RuntimeException>() {
      @Override
      public Map<Long, AtomicInteger> call() throws RuntimeException {
        // With a count of 5, any load returns {1 -> AtomicInteger(5)}; each call queries the DAO
        // again rather than reusing an earlier counter.
        return Collections.singletonMap(1l, new AtomicInteger(applicationDao.getNumRegisteredApplicationsPerController()));
      }
    });
  }
}
