/*
 * Resolves a batch of (account, group id) keys to each group's current book id inside one
 * transaction, with one DAO query per account instead of one per key. load buckets the requested
 * group ids by account and records every id the query returns. It then adds a null entry for each
 * requested id that came back without a row, so every input key appears in the result.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.AccountIdAndUaGroupIdKey;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.ua.controller.db.groups.IUaGroupBookDao;
import com.appdynamics.ua.controller.db.groups.UaGroupBookEntity;
import com.google.common.collect.Sets;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

@Singleton
public class UaGroupIdLoader implements ValueLoader<AccountIdAndUaGroupIdKey, Long> {

    private final IUaGroupBookDao dao;

    private final IPersistenceManager persistenceManager;

    public UaGroupIdLoader(IUaGroupBookDao dao, IPersistenceManager persistenceManager) {
        this.dao = dao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<AccountIdAndUaGroupIdKey, Long> load(Set<AccountIdAndUaGroupIdKey> accountIdAndUaGroupIdKeys) {
        // REQUIRED joins an ongoing transaction or starts one, so all the per-account queries
        // below read within a single transaction.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<AccountIdAndUaGroupIdKey, Long>, RuntimeException>() {
            @Override
            public Map<AccountIdAndUaGroupIdKey, Long> call() throws RuntimeException {
                Map<AccountIdAndUaGroupIdKey, Long> keyToUaRulebookId = new HashMap<>();
                Map<Long, Set<Long>> accountIdToUaGroupIds = AccountIdAndUaGroupIdKey.groupByAccountId(accountIdAndUaGroupIdKeys);

                for (Map.Entry<Long, Set<Long>> accountIdToUaGroupId : accountIdToUaGroupIds.entrySet()) {
                    long accountId = accountIdToUaGroupId.getKey();
                    Set<Long> uaGroupIds = accountIdToUaGroupId.getValue();
                    // Sized to the requested ids, since at most that many can be found.
                    Set<Long> uaGroupIdsFoundInDb = new HashSet<>(uaGroupIds.size());
                    List<UaGroupBookEntity> groups = dao.findByAccountIdAndIds(accountId, uaGroupIds);
                    for (UaGroupBookEntity group : groups) {
                        uaGroupIdsFoundInDb.add(group.getId());
                        // The key is rebuilt from the entity's own account and id, so it matches
                        // the requested key when the row belongs to the queried account.
                        AccountIdAndUaGroupIdKey accountIdAndUaGroupIdKey = new AccountIdAndUaGroupIdKey(group.getAccountId(), group.getId());
                        keyToUaRulebookId.put(accountIdAndUaGroupIdKey, group.getCurrentBookId());
                    }

                    // Guava view of the requested ids minus the found ids; for example, requesting
                    // {4, 9} when only 4 is returned leaves {9}.
                    Set<Long> invalidUaGroupIds = Sets.difference(uaGroupIds, uaGroupIdsFoundInDb);
                    for (Long invalidUaGroupId : invalidUaGroupIds) {
                        AccountIdAndUaGroupIdKey accountUaRulebookIdKey = new AccountIdAndUaGroupIdKey(accountId, invalidUaGroupId);
                        // The null value marks a group that was looked up but has no row, which
                        // differs from a key that was never requested.
                        keyToUaRulebookId.put(accountUaRulebookIdKey, null);
                    }
                }
                return keyToUaRulebookId;
            }
        });
    }
}
