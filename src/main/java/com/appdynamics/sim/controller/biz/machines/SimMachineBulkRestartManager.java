package com.appdynamics.sim.controller.biz.machines;

import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Restarts all machine agents of an account in batches. A bulk request queues the machine
 * instances of the account's SIM machines; every processBatch call (from the timer task, every
 * five minutes) hands the next batch of each account to the restart manager and moves the ids to
 * the account's completed list. An account's queue is dropped once it is empty.
 */
@Singleton
public class SimMachineBulkRestartManager {

    private static final Logger log = LoggerFactory.getLogger(SimMachineBulkRestartManager.class);

    private final SimMachineRestartManager restartManager;
    private final ISimMachineDao simMachineDao;
    private final ISimMachineManager simMachineManager;

    private final Map<Long, Queue<Long>> remainingByAccount = new ConcurrentHashMap<>();
    private final Map<Long, List<Long>> completedByAccount = new ConcurrentHashMap<>();
    private final Map<Long, Long> batchSizeByAccount = new ConcurrentHashMap<>();

    @Inject
    public SimMachineBulkRestartManager(SimMachineRestartManager restartManager, ISimMachineDao simMachineDao,
                                        ISimMachineManager simMachineManager) {
        this.restartManager = restartManager;
        this.simMachineDao = simMachineDao;
        this.simMachineManager = simMachineManager;
    }

    /**
     * The number of machines restarted at a time, from the controller setting for concurrent
     * agent restarts.
     */
    public long getDefaultBatchSize() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManager.class).getAgentBatchRestartSize();
    }

    /**
     * Queues all machines of the account for restart, replacing an earlier bulk request of the
     * account. Without a batch size all machines go in one batch. Returns the number of machines
     * queued.
     */
    public long addBatchRestartRequestForAllMachinesByAccount(long accountId, Optional<Long> batchSize) throws ServerException {
        Set<Long> simMachineIds = simMachineDao.getSimMachineIdsByAccountIds(Collections.singleton(accountId)).get(accountId);
        if (simMachineIds == null || simMachineIds.isEmpty()) {
            return 0L;
        }
        Queue<Long> queue = new ConcurrentLinkedQueue<>();
        for (Long simMachineId : simMachineIds) {
            queue.add(simMachineManager.getMachineInstanceIdSimMachineId(simMachineId));
        }
        long size = batchSize.isPresent() && batchSize.get() > 0 ? batchSize.get() : queue.size();
        remainingByAccount.put(accountId, queue);
        completedByAccount.put(accountId, new CopyOnWriteArrayList<Long>());
        batchSizeByAccount.put(accountId, size);
        log.info("Queued {} machines of account {} for restart in batches of {}", queue.size(), accountId, size);
        return queue.size();
    }

    /**
     * Drops the remaining bulk restart requests of the account. Returns false when there were
     * none.
     */
    public boolean removeRestartRequestForAllMachinesByAccount(long accountId) {
        batchSizeByAccount.remove(accountId);
        completedByAccount.remove(accountId);
        Queue<Long> removed = remainingByAccount.remove(accountId);
        return removed != null && !removed.isEmpty();
    }

    public Optional<Queue<Long>> getRemainingRestartQueueByAccount(long accountId) {
        return Optional.fromNullable(remainingByAccount.get(accountId));
    }

    public Optional<List<Long>> getCompletedMachinesListByAccount(long accountId) {
        return Optional.fromNullable(completedByAccount.get(accountId));
    }

    /**
     * Sends the next batch of every account with queued machines to the restart manager.
     */
    public void processBatch() {
        for (Long accountId : new ArrayList<>(remainingByAccount.keySet())) {
            Queue<Long> queue = remainingByAccount.get(accountId);
            if (queue == null) {
                continue;
            }
            long size = batchSizeByAccount.getOrDefault(accountId, getDefaultBatchSize());
            List<Long> completed = completedByAccount.computeIfAbsent(accountId, id -> new CopyOnWriteArrayList<Long>());
            for (long i = 0; i < size; i++) {
                Long machineInstanceId = queue.poll();
                if (machineInstanceId == null) {
                    break;
                }
                restartManager.addRestartRequest(machineInstanceId, SimMachineRestartContext.MACHINE_AGENT_RESET);
                completed.add(machineInstanceId);
            }
            if (queue.isEmpty()) {
                remainingByAccount.remove(accountId);
                batchSizeByAccount.remove(accountId);
                log.info("All {} machines of account {} were asked to restart", completed.size(), accountId);
            }
        }
    }
}
