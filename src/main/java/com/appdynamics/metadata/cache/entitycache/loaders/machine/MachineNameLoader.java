/*
 * Resolves a batch of account and machine internal name keys to machine ids for a cache, within
 * one REQUIRED transaction. The keys are grouped by account id, so each account costs one DAO
 * query. Each machine the query returns is entered under its id. Each requested name that the
 * query did not return is entered with a null value, so misses get a result entry too.
 */
package com.appdynamics.metadata.cache.entitycache.loaders.machine;

import com.appdynamics.metadata.cache.entitycache.AccountMachineInternalNameKey;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class MachineNameLoader implements ValueLoader<AccountMachineInternalNameKey, Long> {
    private final MachineInstanceDao dao;
    private final IPersistenceManager persistenceManager;

    public MachineNameLoader(MachineInstanceDao dao, IPersistenceManager persistenceManager) {
        this.dao = dao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<AccountMachineInternalNameKey, Long> load(final Set<AccountMachineInternalNameKey> accountMachineInternalNameKeys) {
        // REQUIRED joins a transaction the caller already has or starts one, so every DAO query in
        // the loop runs inside a single transaction.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED,
                new IPersistenceCallable<Map<AccountMachineInternalNameKey, Long>, RuntimeException>() {
                    @Override
                    public Map<AccountMachineInternalNameKey, Long> call() throws RuntimeException {
                        Map<AccountMachineInternalNameKey, Long> keyToMachineId = new HashMap<AccountMachineInternalNameKey, Long>();
                        // Keys (1,"a"), (1,"b") and (2,"c") become {1: {a, b}, 2: {c}}, which
                        // means two queries.
                        Map<Long, Set<String>> accountIdToMachineNames = AccountMachineInternalNameKey.groupByAccountId(accountMachineInternalNameKeys);

                        for(Map.Entry<Long, Set<String>> accountIdToMachineName : accountIdToMachineNames.entrySet()) {
                            long accountId = accountIdToMachineName.getKey();
                            Set<String> machineNames = accountIdToMachineName.getValue();

                            // The number of requested names bounds the number of matches, so it
                            // serves as the initial capacity.
                            Set<String> machineNameFoundInDb = new HashSet<String>(machineNames.size());
                            List<MachineInstanceEntity> machines = dao.getMachinesByAccountIdAndNames(accountId, machineNames);

                            for(MachineInstanceEntity machine : machines) {
                                machineNameFoundInDb.add(machine.getInternalName());
                                AccountMachineInternalNameKey accountMachineInternalNameKey =
                                        new AccountMachineInternalNameKey(machine.getAccountId(), machine.getInternalName());
                                keyToMachineId.put(accountMachineInternalNameKey, machine.getId());
                            }
                            // Sets.difference returns a live view, which is safe here because
                            // machineNameFoundInDb is not changed after this line. For example,
                            // requested {a, b} with found {a} gives {b}.
                            Set<String> invalidMachineNames = Sets.difference(machineNames, machineNameFoundInDb);
                            // Some machines were not found in the database. Let's cache them as null.
                            for(String invalidMachineName : invalidMachineNames) {
                                AccountMachineInternalNameKey accountMachineInternalNameKey =
                                        new AccountMachineInternalNameKey(accountId, invalidMachineName);
                                // HashMap accepts null values, so the name stays a key with no
                                // machine id.
                                keyToMachineId.put(accountMachineInternalNameKey, null);
                            }
                        }
                        return keyToMachineId;
                    }
                });
    }
}
