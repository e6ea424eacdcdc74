/*
 * Resolves metric names to metric ids for keys that pair an application id with a metric name.
 * Keys are grouped by application, so the DAO is queried once per application with all of that
 * application's names. The answers are then mapped back onto the original keys. The whole lookup
 * runs in a REQUIRED transaction, and the result map is passed to the registered callback only
 * after a successful commit.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.ApplicationIdMetricNameKey;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

public class MetricNameLoader implements ValueLoader<ApplicationIdMetricNameKey, Long>,
                                         ValueLoaderCallbackSupport<ApplicationIdMetricNameKey, Long> {
    private static Logger logger = Logger.getLogger(MetricNameLoader.class.getName());
    private final MetricDao dao;
    private final IPersistenceManager pm;
    /**
     * Volatile so that the callback set by registerCallback is seen by the listener that runs
     * after commit.
     */
    private volatile ValueLoaderCallback<ApplicationIdMetricNameKey, Long> callback;

    public MetricNameLoader(final MetricDao dao, final IPersistenceManager pm) {
        this.dao = dao;
        this.pm  = pm;
    }

    @Override
    public Map<ApplicationIdMetricNameKey, Long> load(final Set<ApplicationIdMetricNameKey> keys) {
        return pm.runWithinTransactionAttributeBlock(
            TransactionAttributeType.REQUIRED,
            new IPersistenceCallable<Map<ApplicationIdMetricNameKey, Long>, RuntimeException>() {
                @Override
                public Map<ApplicationIdMetricNameKey, Long> call() {
                    // The entry key is used as the application id for every key in its set. For
                    // example, keys (1,"a"), (1,"b") and (2,"a") lead to two DAO calls, one per
                    // application, instead of three.
                    final Map<Long, Set<ApplicationIdMetricNameKey>> appIdToKeysMap = ApplicationIdMetricNameKey.groupByApplication(keys);
                    final Map<ApplicationIdMetricNameKey, Long> ret = new HashMap<>();
                    for (final Map.Entry<Long, Set<ApplicationIdMetricNameKey>> entry : appIdToKeysMap.entrySet()) {
                        final Long applicationId = entry.getKey();
                        final Set<ApplicationIdMetricNameKey> keySet = entry.getValue();
                        final Set<String> names = new HashSet<>(keySet.size());
                        for (final ApplicationIdMetricNameKey key : keySet) {
                            names.add(key.getMetricName());
                        }
                        final Map<String, Long> metricIdsByName = dao.getMetricIdsByNames(applicationId, names);
                        for (final ApplicationIdMetricNameKey key : keySet) {
                            // A name the DAO does not return maps its key to a null id, so every
                            // requested key still appears in the result.
                            final Long id = metricIdsByName.get(key.getMetricName());
                            ret.put(key, id);
                        }
                    }
                    // Registered only after ret is fully built; the callback receives the same ret
                    // instance that the caller gets back.
                    pm.registerSuccessfulTransactionListener(new Runnable() {
                        @Override
                        public void run() {
                            callback.call(ret);
                        }
                    });
                    return ret;
                }
            }
        );
    }

    @Override
    public void registerCallback(ValueLoaderCallback<ApplicationIdMetricNameKey, Long> callback) {
        this.callback = callback;
    }
}
