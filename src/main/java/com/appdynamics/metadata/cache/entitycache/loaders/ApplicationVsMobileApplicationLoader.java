/*
 * Resolves one application id to the set of mobile application ids linked to it, reading through
 * the DAO inside a REQUIRED transaction. The loaded map is returned to the caller. The same map is
 * also handed to the registered callback, but only after the surrounding transaction commits,
 * through a listener registered on the persistence manager. registerCallback therefore has to run
 * before load for a callback to be in place, and load logs a warning when none is set.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.MobileApplicationDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

public class ApplicationVsMobileApplicationLoader implements ValueLoader<Long, Set<Long>>, ValueLoaderCallbackSupport<Long, Set<Long>> {
    private static Logger logger = Logger.getLogger(ApplicationVsMobileApplicationLoader.class.getName());
    private final MobileApplicationDao mobileApplicationDao;
    private final IPersistenceManager persistenceManager;

    /**
     * Volatile so that a callback set by registerCallback on one thread is seen by the thread
     * running load, and later by the commit listener.
     */
    private volatile ValueLoaderCallback<Long, Set<Long>> callback;

    public ApplicationVsMobileApplicationLoader(MobileApplicationDao mobileApplicationDao,
                                                IPersistenceManager persistenceManager) {
        this.mobileApplicationDao = mobileApplicationDao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<Long, Set<Long>> load(Set<Long> applicationIds) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED,
                new IPersistenceCallable<Map<Long, Set<Long>>, RuntimeException>() {
            @Override
            public Map<Long, Set<Long>> call() {
                // Only a single application id can be resolved per load.
                if (applicationIds.size() != 1) {
                    // The size check runs inside the transaction block, so a set with zero or
                    // several ids opens the transaction before it fails.
                    throw new UnsupportedOperationException();
                }

                final Map<Long, Set<Long>> map = mobileApplicationDao.getMobileApplicationIdsByAppIds(applicationIds);
                // When the DAO finds no mobile applications, the requested id is still put into
                // the map with a null value. For example, an empty lookup for id 42 yields {42:
                // null}, so a lookup that found nothing still produces an entry.
                if (map.isEmpty()) {
                    for (Long appId : applicationIds) {
                        map.put(appId, null);
                    }
                }
                if (callback == null) {
                    logger.log(Level.WARNING, "ID000097 callback is null");
                }
                // Deferred until commit, so the callback only receives data from a transaction
                // that succeeded. The same map instance that is returned below is the one passed
                // to it.
                persistenceManager.registerSuccessfulTransactionListener(new Runnable() {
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
    public void registerCallback(ValueLoaderCallback<Long, Set<Long>> callback) {
            this.callback = callback;
    }

}
