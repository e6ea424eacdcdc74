/*
 * Each call does one pass: it reads up to BATCH_SIZE stale sim machines ordered by id, drops each
 * from the metadata cache and the machine-to-node mapper, then deletes the rows through the DAO
 * grouped by account. The query handle is closed before any cache or DAO work starts. Draining
 * more than one batch takes repeated calls.
 */
package com.appdynamics.controller.sim.internal;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes stale sim machines, a batch per run: those of deleted accounts or of accounts marked
 * for purge (the account purge waits until none are left), and those whose machine instance no
 * longer exists.
 */
@Singleton
public class SimStaleMachinePurgerManager implements ISimStaleMachinePurgerManager {

    /**
     * Rows handled per call: 2500 stale machines take three calls of 1000, 1000 and 500.
     */
    static final int BATCH_SIZE = 1000;

    private static final Logger log = LoggerFactory.getLogger(SimStaleMachinePurgerManager.class);

    /**
     * LEFT JOINs leave NULL ids where the account or machine instance row is gone; a sim machine
     * with a NULL machine_instance_id is stale only through the account conditions.
     */
    private static final String FIND_STALE_MACHINES = "SELECT sm.id, sm.account_id, sm.host_id, sm.machine_instance_id FROM sim_machine sm"
            + " LEFT JOIN account a ON a.id = sm.account_id"
            + " LEFT JOIN machine_instance mi ON mi.id = sm.machine_instance_id"
            + " WHERE a.id IS NULL OR a.deleted = 1 OR a.marked_for_purge = 1"
            + " OR (sm.machine_instance_id IS NOT NULL AND mi.id IS NULL)"
            + " ORDER BY sm.id LIMIT :batchSize";

    private final DBI dbi;
    private final ISimMachineDao simMachineDao;
    private final IMetadataCache metadataCache;
    private final ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper;

    @Inject
    public SimStaleMachinePurgerManager(DBI dbi, ISimMachineDao simMachineDao, IMetadataCache metadataCache,
                                        ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper) {
        this.dbi = dbi;
        this.simMachineDao = simMachineDao;
        this.metadataCache = metadataCache;
        this.simMachineIdToNodeIdMapper = simMachineIdToNodeIdMapper;
    }

    @Override
    public void purgeStaleMachines() {
        List<Map<String, Object>> rows;
        try (Handle handle = dbi.open()) {
            rows = handle.createQuery(FIND_STALE_MACHINES).bind("batchSize", BATCH_SIZE).list();
        }
        if (rows.isEmpty()) {
            return;
        }
        // Grouping lets the DAO delete each account's machines in one call.
        Map<Long, Set<Long>> machineIdsByAccount = new HashMap<>();
        for (Map<String, Object> row : rows) {
            long id = ((Number) row.get("id")).longValue();
            long accountId = ((Number) row.get("account_id")).longValue();
            machineIdsByAccount.computeIfAbsent(accountId, k -> new HashSet<>()).add(id);
            // Cache entries are removed before the database rows are deleted.
            metadataCache.removeSimMachine(accountId, id, (String) row.get("host_id"));
            // machine_instance_id can be NULL, so the mapper is invalidated only for rows that
            // have one.
            Object machineInstanceId = row.get("machine_instance_id");
            if (machineInstanceId != null) {
                // Invalidates the mapper entry keyed by the account and the machine instance id
                // read from the row.
                simMachineIdToNodeIdMapper.invalidateSimMachineId(accountId, ((Number) machineInstanceId).longValue());
            }
        }
        int deleted = 0;
        for (Map.Entry<Long, Set<Long>> entry : machineIdsByAccount.entrySet()) {
            // The logged count is the sum of what the DAO reports deleted, which may differ from
            // the number of rows read.
            deleted += simMachineDao.deleteByAccountIdAndIds(entry.getKey(), entry.getValue());
        }
        log.info("Purged {} stale sim machines of {} accounts", deleted, machineIdsByAccount.size());
    }
}
