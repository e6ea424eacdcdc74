/*
 * Loads the set of parent metric ids for each child metric id in a batch, using one DAO query
 * within a REQUIRED transaction. The result is then completed so every requested id has an entry.
 * A listener is registered that hands that same map to the cache callback once the transaction
 * commits successfully. registerCallback must have been called by commit time, because the
 * listener reads the callback field only when it runs.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;

import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class ParentMetricLoader implements ValueLoader<Long, Set<Long>>, ValueLoaderCallbackSupport<Long, Set<Long>> {
    private final MetricDao metricDao;
    private final IPersistenceManager persistenceManager;
    /**
     * volatile so that a callback set on one thread is visible to the commit listener running on
     * another.
     */
    private volatile ValueLoaderCallback<Long, Set<Long>> callback;

    public ParentMetricLoader(MetricDao metricDao, IPersistenceManager persistenceManager) {
        this.metricDao = metricDao;
        this.persistenceManager = persistenceManager;
    }

    public Map<Long, Set<Long>> load(final Set<Long> childMetricIds) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, Set<Long>>, RuntimeException>() {
            @Override
            public Map<Long, Set<Long>> call() {
                // The code writes into the map the DAO returns (see below), so that map must be
                // mutable.
                final Map<Long, Set<Long>> parentMetricIdsByMetricIds = metricDao.getParentMetricIdsByMetricIds(childMetricIds);
                // set missing results as null so we don't attempt to load them again
                for(Long childMetricId : childMetricIds) {
                    if(!parentMetricIdsByMetricIds.containsKey(childMetricId)) {
                        // For example, ids {5, 7} with only 5 found ends as {5 -> its parents, 7
                        // -> null}.
                        parentMetricIdsByMetricIds.put(childMetricId, null);
                    }
                }
                // The callback runs only after a successful commit, so rolled-back reads are never
                // pushed to the callback. It receives the same map instance that is returned
                // below.
                persistenceManager.registerSuccessfulTransactionListener(new Runnable() {
                    @Override
                    public void run() {
                        callback.call(parentMetricIdsByMetricIds);
                    }
                });
                return parentMetricIdsByMetricIds;
            }

        });
    }

    @Override
    public void registerCallback(ValueLoaderCallback<Long, Set<Long>> callback) {
        this.callback = callback;
    }
}
