/*
 * Resolves (account, agent name) keys to agent ids inside one transaction, querying the agent DAO
 * once per account with all of that account's names. Each name returned by the query is mapped to
 * its agent id. Requested names with no matching row are added with a null id, so every input key
 * has an entry.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.AccountIdAndUaNameKey;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.ua.controller.db.agents.IUaAgentDao;
import com.appdynamics.ua.controller.db.agents.UaAgentEntity;
import com.google.common.collect.Sets;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

@Singleton
public class UaNameLoader implements ValueLoader<AccountIdAndUaNameKey, Long> {

    private final IUaAgentDao dao;

    private final IPersistenceManager persistenceManager;

    public UaNameLoader(IUaAgentDao dao, IPersistenceManager persistenceManager) {
        this.dao = dao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<AccountIdAndUaNameKey, Long> load(Set<AccountIdAndUaNameKey> accountIdAndUaNameKeys) {
        // REQUIRED keeps the per-account lookups inside one transaction, joining the caller's
        // transaction if there is one.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<AccountIdAndUaNameKey, Long>, RuntimeException>() {
            @Override
            public Map<AccountIdAndUaNameKey, Long> call() throws RuntimeException {
                Map<AccountIdAndUaNameKey, Long> keyToUaId = new HashMap<>();
                Map<Long, Set<String>> accountIdToUaNames = AccountIdAndUaNameKey.groupByAccountId(accountIdAndUaNameKeys);

                for (Map.Entry<Long, Set<String>> accountIdToUaName : accountIdToUaNames.entrySet()) {
                    long accountId = accountIdToUaName.getKey();
                    Set<String> uaNames = accountIdToUaName.getValue();
                    // Collects the names exactly as the entities report them; the difference below
                    // compares them by exact string equality.
                    Set<String> uaNamesFoundInDb = new HashSet<>(uaNames.size());
                    List<UaAgentEntity> agents = dao.findByAccountIdAndAgentNames(accountId, uaNames);
                    for (UaAgentEntity agent : agents) {
                        uaNamesFoundInDb.add(agent.getName());
                        // Keyed by the entity's account and name; for example, agent "web-1" with
                        // id 12 in account 3 gives (3, "web-1") -> 12.
                        AccountIdAndUaNameKey accountUaNameKey = new AccountIdAndUaNameKey(agent.getAccountId(), agent.getName());
                        keyToUaId.put(accountUaNameKey, agent.getId());
                    }

                    // Requested names minus found names; for example, {"a", "b"} with only "a"
                    // found leaves {"b"}.
                    Set<String> invalidUaNames = Sets.difference(uaNames, uaNamesFoundInDb);
                    for (String invalidUaName : invalidUaNames) {
                        AccountIdAndUaNameKey accountIdAndUaNameKey = new AccountIdAndUaNameKey(accountId, invalidUaName);
                        // Null marks a name that was looked up but not found.
                        keyToUaId.put(accountIdAndUaNameKey, null);
                    }
                }
                return keyToUaId;
            }
        });
    }
}
