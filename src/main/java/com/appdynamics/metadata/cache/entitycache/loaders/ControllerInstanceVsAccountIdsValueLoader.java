/*
 * Maps a controller instance key to the ids of all active accounts. It accepts exactly one key per
 * load and reads the account ids inside a REQUIRED transaction.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class ControllerInstanceVsAccountIdsValueLoader implements ValueLoader<Long, Set<Long>> {

    private final IPersistenceManager persistenceManager;
    private final AccountDao accountDao;


    public ControllerInstanceVsAccountIdsValueLoader(AccountDao dao, IPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
        this.accountDao = dao;
    }

    @Override
    public Map<Long, Set<Long>> load(final Set<Long> controllerInstanceIds) {

        // Checked before the transaction is opened, so a set of the wrong size fails fast; both an
        // empty set and a two-id set throw IllegalArgumentException.
        if (controllerInstanceIds.size() != 1) {
            throw new IllegalArgumentException("controllerInstanceIds != 1");
        }

        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED,
                new IPersistenceCallable<Map<Long, Set<Long>>, RuntimeException>() {
                    @Override
                    public Map<Long, Set<Long>> call() {
                        // The DAO's id list is copied into a HashSet, so duplicate ids collapse
                        // and the value matches the Set type the cache expects.
                        return Collections.singletonMap(1L,
                                new HashSet<>(accountDao.getAllActiveAccountIds()));

                    }
                });
    }



}
