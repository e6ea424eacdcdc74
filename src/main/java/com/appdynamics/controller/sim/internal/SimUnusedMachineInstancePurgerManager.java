package com.appdynamics.controller.sim.internal;

import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.HashSet;
import java.util.List;

import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes machine instances nothing uses any more, a batch per run: no node runs on them, no sim
 * machine has their host id and no node of a sim application is named after them.
 */
@Singleton
public class SimUnusedMachineInstancePurgerManager implements ISimUnusedMachineInstancePurgerManager {

    static final int BATCH_SIZE = 500;

    private static final Logger log = LoggerFactory.getLogger(SimUnusedMachineInstancePurgerManager.class);

    private final MachineInstanceDao machineInstanceDao;
    private final Provider<IMachineInstanceManagerInternal> machineManagerProvider;
    private final IPersistenceManager persistenceManager;

    @Inject
    public SimUnusedMachineInstancePurgerManager(MachineInstanceDao machineInstanceDao,
                                                 Provider<IMachineInstanceManagerInternal> machineManagerProvider,
                                                 IPersistenceManager persistenceManager) {
        this.machineInstanceDao = machineInstanceDao;
        this.machineManagerProvider = machineManagerProvider;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public void purgeUnusedMachines() {
        // The DAO reads the thread's entity manager, which only a bean call binds.
        List<Long> unusedMachineIds = persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS,
                () -> machineInstanceDao.getUnusedMachinesBatch(BATCH_SIZE));
        if (unusedMachineIds.isEmpty()) {
            return;
        }
        try {
            machineManagerProvider.get().deleteMachines(new HashSet<>(unusedMachineIds));
            log.info("Purged {} unused machine instances", unusedMachineIds.size());
        } catch (ServerException e) {
            log.warn("Could not purge unused machine instances {}", unusedMachineIds, e);
        }
    }
}
