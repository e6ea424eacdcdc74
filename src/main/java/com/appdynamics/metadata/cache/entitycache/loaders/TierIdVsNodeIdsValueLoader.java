/*
 * Loads the set of node ids for each requested tier id with one batched DAO query inside a
 * REQUIRED transaction. Every requested tier gets an entry, null where the DAO had none. After a
 * successful commit, the finished map is passed to the registered callback. The callback field is
 * read only when the commit listener runs, so it must be registered by then.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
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

public class TierIdVsNodeIdsValueLoader implements ValueLoader<Long, Set<Long>>, ValueLoaderCallbackSupport<Long, Set<Long>> {
    private final IPersistenceManager persistenceManager;
    private final ApplicationComponentNodeDao applicationComponentNodeDao;
    private volatile ValueLoaderCallback<Long, Set<Long>> callback;
	/**
	 * The logger is named after TierIdValueLoader, so this loader's warnings appear under that
	 * logger's name.
	 */
	private static Logger logger = Logger.getLogger(TierIdValueLoader.class.getName());

    public TierIdVsNodeIdsValueLoader(ApplicationComponentNodeDao dao, IPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
        this.applicationComponentNodeDao = dao;
    }

	@Override
	public Map<Long, Set<Long>> load(final Set<Long> tierIds) {
		return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, Set<Long>>, RuntimeException>() {
            @Override
			public Map<Long, Set<Long>> call() {
                final Map<Long, Set<Long>> ret = new HashMap<Long, Set<Long>>();

                // One query fetches node ids for all requested tiers at once.
                final Map<Long, Set<Long>> compToNode = applicationComponentNodeDao.getApplicationComponentNodesByTierIds(tierIds); //database hit
				// A null callback is only logged here and loading goes on. The listener below
				// looks the callback up again at commit time.
				if (callback == null) {
					logger.log(Level.WARNING, "ID000097 callback is null");
				}
				for (Long compId : tierIds) {
					// For example, tiers {3, 4} with DAO result {3 -> {30}} yields {3 -> {30}, 4
					// -> null}. Tiers not requested are left out.
					ret.put(compId, compToNode.get(compId));
				}
                // The callback gets this exact map, and only once the surrounding transaction has
                // committed successfully.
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
