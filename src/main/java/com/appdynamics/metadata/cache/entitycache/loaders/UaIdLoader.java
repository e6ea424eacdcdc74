/*
 * Maps each (account, agent id) key to the set of group ids that agent appears in, reading
 * group-agent rows in one transaction with one DAO query per account. An agent can have several
 * rows, so load merges them into one set per key. Every requested agent id with no rows then gets
 * a null value rather than an empty set.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.AccountIdAndUaIdKey;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.ua.controller.db.groups.IUaGroupAgentDao;
import com.appdynamics.ua.controller.db.groups.UaGroupAgentEntity;
import com.google.common.collect.Sets;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

@Singleton
public class UaIdLoader implements ValueLoader<AccountIdAndUaIdKey, Set<Long>> {

    private final IUaGroupAgentDao dao;

    private final IPersistenceManager persistenceManager;

    public UaIdLoader(IUaGroupAgentDao dao, IPersistenceManager persistenceManager) {
        this.dao = dao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<AccountIdAndUaIdKey, Set<Long>> load(final Set<AccountIdAndUaIdKey> accountIdAndUaIdKeys) {
        // REQUIRED runs all the per-account queries in the caller's transaction when one exists,
        // and otherwise in a new one.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<AccountIdAndUaIdKey, Set<Long>>, RuntimeException>() {
            @Override
            public Map<AccountIdAndUaIdKey, Set<Long>> call() throws RuntimeException {
                Map<AccountIdAndUaIdKey, Set<Long>> keyToUaGroupIds = new HashMap<>();
                // Buckets the keys by account so the DAO is queried once per account, not once per
                // key.
                Map<Long, Set<Long>> accountIdToUaIds = AccountIdAndUaIdKey.groupByAccountId(accountIdAndUaIdKeys);

                for (Map.Entry<Long, Set<Long>> accountIdToUaId : accountIdToUaIds.entrySet()) {
                    long accountId = accountIdToUaId.getKey();
                    Set<Long> uaIds = accountIdToUaId.getValue();
                    Set<Long> uaIdsFoundInDb = new HashSet<>(uaIds.size());
                    List<UaGroupAgentEntity> uaGroupAgentEntities = dao.findByAccountIdAndAgentIds(accountId, uaIds);
                    for (UaGroupAgentEntity groupAgentEntity : uaGroupAgentEntities) {
                        // An agent counts as found as soon as it has a single row.
                        uaIdsFoundInDb.add(groupAgentEntity.getAgentId());
                        AccountIdAndUaIdKey accountUaIdKey = new AccountIdAndUaIdKey(groupAgentEntity.getAccountId(), groupAgentEntity.getAgentId());
                        // each agent collects only the groups it belongs to
                        Set<Long> uaGroupIds = keyToUaGroupIds.computeIfAbsent(accountUaIdKey, key -> new HashSet<>());
                        // For example, rows (account 1, agent 7, group 3) and (account 1, agent 7,
                        // group 5) leave key (1, 7) mapped to {3, 5}.
                        uaGroupIds.add(groupAgentEntity.getGroupId());
                    }

                    // These are the ids requested for this account that produced no rows; Guava
                    // returns a live view, and it is read only within this iteration.
                    Set<Long> invalidUaIds = Sets.difference(uaIds, uaIdsFoundInDb);
                    for (Long invalidUaId : invalidUaIds) {
                        AccountIdAndUaIdKey accountIdAndUaIdKey = new AccountIdAndUaIdKey(accountId, invalidUaId);
                        // A found agent always has at least one group in its set, so null and
                        // never an empty set is what marks an unknown agent id.
                        keyToUaGroupIds.put(accountIdAndUaIdKey, null);
                    }
                }
                return keyToUaGroupIds;
            }
        });
    }
}
