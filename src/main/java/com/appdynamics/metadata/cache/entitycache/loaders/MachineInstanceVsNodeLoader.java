/*
 * Loads, for each machine instance id, the set of node ids linked to it, for a cache keyed by
 * machine instance. The lookup runs inside a REQUIRED transaction. The resulting map reaches the
 * registered callback only after that transaction commits successfully, so registerCallback must
 * be called before a load whose commit fires the listener.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class MachineInstanceVsNodeLoader implements ValueLoader<Long, Set<Long>>, ValueLoaderCallbackSupport<Long, Set<Long>> {

    private final MachineInstanceDao machineInstanceDao;
    private final IPersistenceManager persistenceManager;
    /**
     * Volatile so that a value set by registerCallback is visible to the thread that runs the
     * commit listener.
     */
    private volatile ValueLoaderCallback<Long, Set<Long>> callback;

    public MachineInstanceVsNodeLoader(MachineInstanceDao machineInstanceDao, IPersistenceManager persistenceManager) {
        this.machineInstanceDao = machineInstanceDao;
        this.persistenceManager = persistenceManager;
    }
    @Override
    public Map<Long, Set<Long>> load(final Set<Long> machineInstanceIds) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, Set<Long>>, RuntimeException>() {
            @Override
            public Map<Long, Set<Long>> call() {
                final Map<Long, Set<Long>> machineInstanceIdTonodeIds = machineInstanceDao.getApplicationComponentNodeIdsForMachineInstanceIds(machineInstanceIds);
                // Copies the DAO result into a fresh HashMap, and that same map instance is both
                // returned to the caller and passed to the callback.
                final Map<Long, Set<Long>> map = new HashMap<Long, Set<Long>>();
                map.putAll(machineInstanceIdTonodeIds);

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
