/*
 * Loads the set of sim machine ids for each account id inside a required transaction. Accounts
 * with no sim machines are omitted, and errors are logged so the caller always gets a map,
 * possibly empty.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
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
public class AccountIdVsSimMachineIdsValueLoader implements ValueLoader<Long, Set<Long>> {
    private static Logger logger = Logger.getLogger(AccountIdVsSimMachineIdsValueLoader.class.getName());

    private final IPersistenceManager persistenceManager;
    private final ISimMachineDao simMachineDao;

    public AccountIdVsSimMachineIdsValueLoader(ISimMachineDao dao, IPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
        this.simMachineDao = dao;
    }

    @Override
    public Map<Long, Set<Long>> load(final Set<Long> accountIds) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, Set<Long>>, RuntimeException>() {
            @Override
            public Map<Long, Set<Long>> call() {
                Map<Long, Set<Long>> ret = new HashMap<>();

                // Null or empty input yields an empty map without calling the dao, though the
                // transaction block is already open.
                if (accountIds != null && !accountIds.isEmpty()) {
                    try {
                        Map<Long, Set<Long>> map = simMachineDao.getSimMachineIdsByAccountIds(accountIds);

                        for (Long accountId : accountIds) {
                            Set<Long> simMachineIdsForAccount = map.get(accountId);

                            // Only accounts the dao returned a set for get a key. For example, ids
                            // {3,4} with dao result {4=[11,12]} give {4=[11,12]}.
                            if (simMachineIdsForAccount != null) {
                                ret.put(accountId, simMachineIdsForAccount);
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
