/*
 * Loads the set of application ids for each account id in a required transaction and, after
 * commit, passes the same result map to a callback if one is registered. The callback is volatile
 * because registerCallback and the post-commit listener may run on different threads.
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

public class AccountIdVsAppIdsValueLoader implements ValueLoader<Long, Set<Long>>, ValueLoaderCallbackSupport<Long, Set<Long>> {

    private final IPersistenceManager persistenceManager;
    private final ApplicationDao applicationDao;
    private volatile ValueLoaderCallback<Long, Set<Long>> callback;
    private static Logger logger = Logger.getLogger(AccountIdVsAppIdsValueLoader.class.getName());

    public AccountIdVsAppIdsValueLoader(ApplicationDao dao, IPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
        this.applicationDao = dao;
    }

    @Override
    public Map<Long, Set<Long>> load(final Set<Long> accountIds) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, Set<Long>>, RuntimeException>() {
            @Override
            public Map<Long, Set<Long>> call() {
                final Map<Long, Set<Long>> ret = new HashMap<>();
                final Map<Long, Set<Long>> map = applicationDao.getAppsByAccountIds(accountIds);
                // A missing callback only logs a warning; loading continues and the result is
                // still returned.
                if (callback == null) {
                    logger.log(Level.WARNING, "ID000108 callback is null");
                }
                // Every requested id gets an entry, with a null value when the dao map has no key
                // for that account. For example, ids {1,2} with dao result {1=[5]} give {1=[5],
                // 2=null}.
                for (Long accountId : accountIds) {
                    ret.put(accountId, map.get(accountId));
                }
                persistenceManager.registerSuccessfulTransactionListener(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read into a local so the null check and the call use the
                        // same reference. The callback in place when the commit finishes, not the
                        // one present at load time, receives the map.
                        ValueLoaderCallback<Long, Set<Long>> currentCallback = callback;
                        if (currentCallback != null) {
                            currentCallback.call(ret);
                        }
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
