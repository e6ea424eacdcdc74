/*
 * Loads the set of tier ids for each requested application id with one batched DAO query inside a
 * REQUIRED transaction. Every requested id gets an entry. After a successful commit, the finished
 * map is passed to the registered callback. A missing callback is only logged when load runs; the
 * listener reads the field at commit time.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

public class TierIdValueLoader implements ValueLoader<Long, Set<Long>>, ValueLoaderCallbackSupport<Long, Set<Long>> {
    private final IPersistenceManager persistenceManager;
    private final ApplicationDao applicationDao;
    private volatile ValueLoaderCallback<Long, Set<Long>> callback;
	private static final Logger logger = Logger.getLogger(TierIdValueLoader.class.getName());

    public TierIdValueLoader(ApplicationDao applicationDao, IPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
        this.applicationDao = applicationDao;
    }

    @Override
	public Map<Long, Set<Long>> load(final Set<Long> applicationIds) {
		return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, Set<Long>>, RuntimeException>() {
            @Override
			public Map<Long, Set<Long>> call() {
                final Map<Long, Set<Long>> ret = new HashMap<Long, Set<Long>>();
                // A single query covers all requested applications instead of one query per id.
                final Map<Long, Set<Long>> map = applicationDao.getApplicationComponentIds(applicationIds); //database hit
				// This only warns and loading continues. The listener below reads the field when
				// it runs, so a callback registered after this check but before commit is still
				// used.
				if (callback == null) {
					logger.log(Level.WARNING, "ID000097 callback is null");
				}
				for (Long appId : applicationIds) {
					// For example, ids {1, 2} with DAO result {1 -> {10, 11}} gives {1 -> {10,
					// 11}, 2 -> null}. DAO entries for ids that were not requested are dropped.
					ret.put(appId, map.get(appId));
				}
                // The callback receives the same map instance that load returns, and only after
                // the transaction commits successfully.
                persistenceManager.registerSuccessfulTransactionListener(new Runnable() {
					@Override
					public void run() {
						callback.call(ret);
					}
				});
                return ret;
			}
		});
	}

    @Override
	public void registerCallback(ValueLoaderCallback<Long, Set<Long>> callback) {
		this.callback = callback;
	}

}
