/*
 * Resolves pairs of account-wide metric id and application id to metric ids inside a required
 * transaction. Keys are grouped by application, so the DAO is queried once per application rather
 * than once per key, while a single key takes a direct one-query path. The finished map is
 * returned to the caller. After the persistence manager reports the transaction as successful, the
 * same map is also passed to the callback stored by registerCallback, and the callback field is
 * read only when that listener fires.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.AccountWideMetricIdApplicationIdKey;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class AccountWideMetricLoader implements ValueLoader<AccountWideMetricIdApplicationIdKey, Long>,
        ValueLoaderCallbackSupport<AccountWideMetricIdApplicationIdKey, Long> {
    private final MetricDao dao;
    private final IPersistenceManager pm;
    /**
     * Volatile so that a callback set by registerCallback is visible to the commit listener, which
     * reads this field when it runs rather than when load starts.
     */
    private volatile ValueLoaderCallback<AccountWideMetricIdApplicationIdKey, Long> callback;

    public AccountWideMetricLoader(MetricDao dao,
                                   IPersistenceManager pm) {
        this.dao = dao;
        this.pm = pm;
    }

    @Override
    public Map<AccountWideMetricIdApplicationIdKey, Long> load(final Set<AccountWideMetricIdApplicationIdKey> keys) {
        return pm.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<AccountWideMetricIdApplicationIdKey, Long>, RuntimeException>() {
            @Override
            public Map<AccountWideMetricIdApplicationIdKey, Long> call() {
                // An empty key set returns an immutable empty map and registers no listener, so
                // the callback is not invoked for it.
                if (keys.isEmpty()) {
                    return Collections.emptyMap();
                }
                final Map<AccountWideMetricIdApplicationIdKey, Long> map = new HashMap<AccountWideMetricIdApplicationIdKey, Long>();
                if (keys.size() == 1) {
                    AccountWideMetricIdApplicationIdKey key = keys.iterator().next();
                    Map<Long, Long> accountWideMetricToMetric = dao.findMetricIdsByAccountWideMetricIds(Collections.singleton(key.accountWideMetricId), key.applicationId);
                    // If the DAO result has no entry for the id, Map.get yields null and the key
                    // is stored with a null value.
                    map.put(key, accountWideMetricToMetric.get(key.accountWideMetricId));
                } else {
                    // Groups keys as application id to (account-wide metric id to original key).
                    // For example, keys (7, app 1), (8, app 1) and (9, app 2) become {1: {7, 8},
                    // 2: {9}}, which costs two DAO queries instead of three.
                    Map<Long, Map<Long, AccountWideMetricIdApplicationIdKey>> appToAccountWideMetricMap = new HashMap<Long, Map<Long, AccountWideMetricIdApplicationIdKey>>();
                    for (AccountWideMetricIdApplicationIdKey key : keys) {
                        Map<Long, AccountWideMetricIdApplicationIdKey> accountWideMetricKeyMap = appToAccountWideMetricMap.get(key.applicationId);
                        if (accountWideMetricKeyMap == null) {
                            accountWideMetricKeyMap = new HashMap<Long, AccountWideMetricIdApplicationIdKey>();
                            appToAccountWideMetricMap.put(key.applicationId, accountWideMetricKeyMap);
                        }
                        // Keeping the original key as the value lets each result be stored under
                        // the exact key object the cache asked for.
                        accountWideMetricKeyMap.put(key.accountWideMetricId, key);
                    }
                    for (Map.Entry<Long, Map<Long, AccountWideMetricIdApplicationIdKey>> appToAccountWideMetricsEntry : appToAccountWideMetricMap.entrySet()) {
                        long appId = appToAccountWideMetricsEntry.getKey();
                        Map<Long, AccountWideMetricIdApplicationIdKey> accountWideMetricKeyMap = appToAccountWideMetricsEntry.getValue();
                        Map<Long, Long> accountWideMetricToMetric = dao.findMetricIdsByAccountWideMetricIds(accountWideMetricKeyMap.keySet(), appId);
                        for (Long accountWideMetricId : accountWideMetricKeyMap.keySet()) {
                            // Ids missing from the DAO result are stored with a null value, so
                            // every requested key appears in the returned map.
                            map.put(accountWideMetricKeyMap.get(accountWideMetricId), accountWideMetricToMetric.get(accountWideMetricId));
                        }
                    }
                }
                // The callback is deferred until the persistence manager runs its
                // successful-transaction listeners, and it receives the same map instance that
                // load returns.
                pm.registerSuccessfulTransactionListener(new Runnable() {
                    @Override
                    public void run() {
                        callback.call(map);
                    }
                });
                return map;
            }
        });
    }

    @Override
    public void registerCallback(ValueLoaderCallback<AccountWideMetricIdApplicationIdKey, Long> callback) {
        // Replaces any earlier callback; only one is kept.
        this.callback = callback;
    }
}
