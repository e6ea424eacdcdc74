/*
 * Loads the controller-wide count of registered accounts inside a REQUIRED transaction and ignores
 * the requested keys. The result is always a one-entry map under key 1, holding the count in a
 * fresh AtomicInteger that can be updated in place after caching.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.TransactionAttributeType;

public class NumRegisteredAccountsPerControllerValueLoader implements ValueLoader<Long,AtomicInteger> {
  private AccountDao accountDao;
  private IPersistenceManager persistenceManager;
  public NumRegisteredAccountsPerControllerValueLoader(AccountDao accountDao, IPersistenceManager persistenceManager) {
    this.accountDao = accountDao;
    this.persistenceManager = persistenceManager;
  }
  @Override
  public Map<Long, AtomicInteger> load(Set<Long> unused) {
    return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, AtomicInteger>, RuntimeException>() {
      @Override
      public Map<Long, AtomicInteger> call() throws RuntimeException {
        // A key set of any size, including an empty one, yields the same single entry, since the
        // keys are never read.
        return Collections.singletonMap(1l, new AtomicInteger(accountDao.getNumRegisteredAccountsPerController()));
      }
    });
  }
}
