/*
 * Resolves (account, rulebook id) keys to rulebook names inside one transaction, running one book
 * DAO query per account with that account's ids. Each returned book puts its name into the map.
 * Every requested id the query did not return gets a null name, so the result covers all input
 * keys.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.AccountIdAndUaRulebookIdKey;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.ua.controller.db.books.IUaBookDao;
import com.appdynamics.ua.controller.db.books.UaBookEntity;
import com.google.common.collect.Sets;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

@Singleton
public class UaRulebookIdLoader implements ValueLoader<AccountIdAndUaRulebookIdKey, String> {

    private final IUaBookDao dao;

    private final IPersistenceManager persistenceManager;

    public UaRulebookIdLoader(IUaBookDao dao, IPersistenceManager persistenceManager) {
        this.dao = dao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<AccountIdAndUaRulebookIdKey, String> load(Set<AccountIdAndUaRulebookIdKey> accountIdsUaRulebookIdKeys) {
        // REQUIRED joins the caller's transaction or opens one, so all accounts are read in the
        // same transaction.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<AccountIdAndUaRulebookIdKey, String>, RuntimeException>() {
            @Override
            public Map<AccountIdAndUaRulebookIdKey, String> call() throws RuntimeException {
                Map<AccountIdAndUaRulebookIdKey, String> keyToUaRulebookName = new HashMap<>();
                // Bucketing by account turns N keys into one query per distinct account; for
                // example, keys (1,10), (1,11) and (2,10) become two queries.
                Map<Long, Set<Long>> accountIdToUaRulebookIds = AccountIdAndUaRulebookIdKey.groupByAccountId(accountIdsUaRulebookIdKeys);

                for (Map.Entry<Long, Set<Long>> accountIdToUaRulebookId : accountIdToUaRulebookIds.entrySet()) {
                    long accountId = accountIdToUaRulebookId.getKey();
                    Set<Long> uaRulebookIds = accountIdToUaRulebookId.getValue();
                    // Capacity is set to the requested count, which is the most rows the query can
                    // match.
                    Set<Long> uaRulebookIdsFoundInDb = new HashSet<>(uaRulebookIds.size());
                    List<UaBookEntity> rulebooks = dao.findByAccountIdAndIds(accountId, uaRulebookIds);
                    for (UaBookEntity rulebook : rulebooks) {
                        uaRulebookIdsFoundInDb.add(rulebook.getId());
                        AccountIdAndUaRulebookIdKey accountUaRulebookIdKey = new AccountIdAndUaRulebookIdKey(rulebook.getAccountId(), rulebook.getId());
                        // Keyed from the entity's account and id, which matches the request when
                        // the book belongs to the queried account.
                        keyToUaRulebookName.put(accountUaRulebookIdKey, rulebook.getName());
                    }

                    // Guava set difference: the ids asked for this account that no returned book
                    // carried.
                    Set<Long> invalidUaRulebookIds = Sets.difference(uaRulebookIds, uaRulebookIdsFoundInDb);
                    for (Long invalidUaRulebookId : invalidUaRulebookIds) {
                        AccountIdAndUaRulebookIdKey accountIdAndUaRulebookIdKey = new AccountIdAndUaRulebookIdKey(accountId, invalidUaRulebookId);
                        // Each id that had no book gets a null name, so the caller can see it was
                        // looked up and not found.
                        keyToUaRulebookName.put(accountIdAndUaRulebookIdKey, null);
                    }
                }
                return keyToUaRulebookName;
            }
        });
    }
}
