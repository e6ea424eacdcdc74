/*
 * Loads the set of non-excluded business transaction ids for each application id, inside a
 * required transaction. BtService is fetched from the Guice injector on every load. The completed
 * map is returned and also queued for the registered callback once the persistence manager reports
 * the transaction as successful. The callback field is read only when that listener fires.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

public class AppIdVsBTIdsValueLoader implements ValueLoader<Long, Set<Long>>, ValueLoaderCallbackSupport<Long, Set<Long>> {

    private final IPersistenceManager persistenceManager;
    /**
     * Volatile so that a callback set by registerCallback is visible when the transaction listener
     * reads it.
     */
    private volatile ValueLoaderCallback<Long, Set<Long>> callback;
    private final static Logger logger = Logger.getLogger(AppIdVsBTIdsValueLoader.class.getName());

    public AppIdVsBTIdsValueLoader(IPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<Long, Set<Long>> load(final Set<Long> applicationIds) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
            final BtService btService = GuiceEJBInjectorHolder.getInjector().getInstance(BtService.class);
            // The service's map is modified below, so it must be mutable.
            final Map<Long, Set<Long>> appIdVsBTs = btService.getNonExcludedABtIdsByAppIds(applicationIds);
            // Applications without business transactions are cached with a null value
            for(Long appId: applicationIds) {
                if(!appIdVsBTs.containsKey(appId))
                    appIdVsBTs.put(appId, null);
            }
            if(callback == null){
                logger.log(Level.WARNING, "ID000108 callback is null");
            }
            // The callback receives the same map instance that is returned, including the null
            // entries added above.
            persistenceManager.registerSuccessfulTransactionListener(() -> callback.call(appIdVsBTs));

            return appIdVsBTs;
        });
    }

    @Override
    public void registerCallback(ValueLoaderCallback<Long, Set<Long>> callback) {
        // Replaces any earlier callback; only one is kept.
        this.callback = callback;
    }
}
