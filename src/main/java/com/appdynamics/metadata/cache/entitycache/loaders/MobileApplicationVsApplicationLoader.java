/*
 * Looks up the application id linked to a mobile application id, one id per load, inside a
 * REQUIRED transaction. The DAO result is returned directly and is also handed to the registered
 * callback once the transaction commits successfully. A missing callback at load time is reported
 * with a warning, so registerCallback is expected to run before the first load.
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

public class MobileApplicationVsApplicationLoader implements ValueLoader<Long, Long>, ValueLoaderCallbackSupport<Long, Long> {

    private final static Logger logger = Logger.getLogger(ApplicationVsMobileApplicationLoader.class.getName());

    private final MobileApplicationDao mobileApplicationDao;
    private final IPersistenceManager persistenceManager;
    /**
     * Volatile so that the value set by registerCallback is visible when load and the commit
     * listener read it.
     */
    private volatile ValueLoaderCallback<Long, Long> callback;

    public MobileApplicationVsApplicationLoader(MobileApplicationDao mobileApplicationDao, IPersistenceManager persistenceManager) {
        this.mobileApplicationDao = mobileApplicationDao;
        this.persistenceManager = persistenceManager;
    }
    @Override
    public Map<Long, Long> load(final Set<Long> applicationIds) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, Long>, RuntimeException>() {
            @Override
            public Map<Long, Long> call() {
                // Any set other than exactly one id, including an empty set, throws
                // UnsupportedOperationException before the DAO is called.
                if (applicationIds.size() != 1) {
                    throw new UnsupportedOperationException();
                }
                // The DAO's map is used as is, not copied, so the caller and the callback receive
                // the same instance.
                final Map<Long, Long> map = mobileApplicationDao.getAppIdsByMobileAppIds(applicationIds);
                if (callback == null) {
                    logger.log(Level.WARNING, "ID000097 callback is null");
                }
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
    public void registerCallback(ValueLoaderCallback<Long, Long> callback) {
        this.callback = callback;
    }
}
