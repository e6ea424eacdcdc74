/*
 * Resolves pairs of account id and host id to machine ids. Pairs are grouped by account so the dao
 * is queried once per account with all of that account's host ids. Each returned machine id is
 * then keyed by a new pair built from the account and the host id the dao returned. A failure for
 * one account is logged and skipped, and results already gathered for other accounts are kept;
 * pairs matching no machine get no entry.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.AccountIdAndSimMachineHostId;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

@Singleton
public class AccountIdAndSimMachineHostIdVsSimMachineIdValueLoader implements ValueLoader<AccountIdAndSimMachineHostId, Long> {
    private static Logger logger = Logger.getLogger(AccountIdAndSimMachineHostIdVsSimMachineIdValueLoader.class.getName());
    private final IPersistenceManager persistenceManager;
    private final ISimMachineDao simMachineDao;

    public AccountIdAndSimMachineHostIdVsSimMachineIdValueLoader(ISimMachineDao dao, IPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
        this.simMachineDao = dao;
    }

    @Override
    public Map<AccountIdAndSimMachineHostId, Long> load(Set<AccountIdAndSimMachineHostId> accountIdAndSimMachineHostIds) {
        // The transaction block is opened before the null and empty check, so even a null or empty
        // set runs inside a transaction and yields an empty map.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<AccountIdAndSimMachineHostId, Long>, RuntimeException>() {
            @Override
            public Map<AccountIdAndSimMachineHostId, Long> call() {
                Map<AccountIdAndSimMachineHostId, Long> ret = new HashMap<>();
                if (accountIdAndSimMachineHostIds != null && !accountIdAndSimMachineHostIds.isEmpty()) {
                    // Group hostIds by account id to use the batch lookup in ISimMachineDao
                    Map<Long, Set<String>> accountIdToHostIds = new HashMap<>();
                    for (AccountIdAndSimMachineHostId accountIdAndSimMachineHostId : accountIdAndSimMachineHostIds) {
                        // Null elements in the set are skipped rather than grouped.
                        if (accountIdAndSimMachineHostId != null) {
                            final long accountId = accountIdAndSimMachineHostId.getAccountId();
                            final String hostId = accountIdAndSimMachineHostId.getHostId();

                            // putIfAbsent followed by get leaves exactly one set per account. For
                            // example, pairs (7,"a"), (7,"b") and (8,"c") become {7=[a,b], 8=[c]},
                            // which means two dao calls.
                            accountIdToHostIds.putIfAbsent(accountId, new HashSet<>());
                            accountIdToHostIds.get(accountId).add(hostId);
                        }
                    }

                    for (Map.Entry<Long, Set<String>> entry : accountIdToHostIds.entrySet()) {
                        try {
                            Long accountId = entry.getKey();
                            // The dao's map runs from machine id to host id, so its keys become
                            // the values of ret and its values rebuild the keys.
                            Map<Long, String> simMachineIdToHostId = simMachineDao.batchFindByAccountIdAndHostIds(accountId, entry.getValue());

                            if (simMachineIdToHostId != null && !simMachineIdToHostId.isEmpty()) {
                                for (Map.Entry<Long, String> machine : simMachineIdToHostId.entrySet()) {
                                    // If two machine ids come back with the same host id for one
                                    // account, the one iterated later overwrites the earlier in
                                    // ret.
                                    AccountIdAndSimMachineHostId key = new AccountIdAndSimMachineHostId(accountId, machine.getValue());
                                    ret.put(key, machine.getKey());
                                }
                            }
                        } catch (Throwable t) {
                            // Only the message is logged, not the stack trace, and the loop moves
                            // on to the next account.
                            logger.log(Level.WARNING, "Exception occurred: " + t.getMessage());
                        }
                    }

                    return ret;
                }else {
                    return ret;
                }
            }
        });
    }
}
