/*
 * Loads the set of machine instance ids for each account id inside a required transaction.
 * Accounts the dao returns nothing for are left out of the result, and any failure is logged so
 * the caller still gets a map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

/**
 * Guice treats this as a single shared instance.
 */
@Singleton
public class AccountIdVsMachineInstanceIdsValueLoader implements ValueLoader<Long, Set<Long>> {
    private static Logger logger = Logger.getLogger(AccountIdVsMachineInstanceIdsValueLoader.class.getName());

    private final IPersistenceManager persistenceManager;
    private final MachineInstanceDao machineInstanceDao;

    public AccountIdVsMachineInstanceIdsValueLoader(MachineInstanceDao dao, IPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
        this.machineInstanceDao = dao;
    }

    @Override
    public Map<Long, Set<Long>> load(final Set<Long> accountIds) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, Set<Long>>, RuntimeException>() {
            @Override
            public Map<Long, Set<Long>> call() {
                Map<Long, Set<Long>> ret = new HashMap<>();

                // A null or empty set returns an empty map, though the transaction block has
                // already been entered.
                if (accountIds != null && !accountIds.isEmpty()) {
                    try {
                        Map<Long, Set<Long>> map = machineInstanceDao.getMachineIdsByAccountIds(accountIds);

                        for (Long accountId : accountIds) {
                            Set<Long> machineIdsForAccount = map.get(accountId);

                            // Unlike a null-filled entry, an account with no machines has no key
                            // at all. For example, ids {1,2} with dao result {1=[9]} give {1=[9]}.
                            if (machineIdsForAccount != null) {
                                ret.put(accountId, machineIdsForAccount);
                            }
                        }
                    } catch (Throwable t) {
                        logger.log(Level.WARNING, "Exception occurred: " + t.getMessage());
                    }

                    return ret;
                }
                return ret;
            }
        });
    }
}
