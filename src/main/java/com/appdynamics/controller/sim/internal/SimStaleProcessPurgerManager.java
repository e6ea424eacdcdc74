package com.appdynamics.controller.sim.internal;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes stale sim processes, a batch per run: those of deleted accounts or of accounts marked
 * for purge (the account purge waits until none are left), and those of sim machines that no
 * longer exist.
 */
@Singleton
public class SimStaleProcessPurgerManager implements ISimStaleProcessPurgerManager {

    static final int BATCH_SIZE = 10000;

    private static final Logger log = LoggerFactory.getLogger(SimStaleProcessPurgerManager.class);

    /**
     * MySQL does not take LIMIT in a multi-table DELETE, so the ids are picked in a derived table.
     */
    private static final String DELETE_STALE_PROCESSES = "DELETE FROM sim_process WHERE id IN (SELECT id FROM ("
            + "SELECT p.id FROM sim_process p"
            + " LEFT JOIN sim_machine sm ON sm.id = p.sim_machine_id"
            + " LEFT JOIN account a ON a.id = p.account_id"
            + " WHERE sm.id IS NULL OR a.id IS NULL OR a.deleted = 1 OR a.marked_for_purge = 1"
            + " ORDER BY p.id LIMIT :batchSize) stale)";

    private final DBI dbi;

    @Inject
    public SimStaleProcessPurgerManager(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public void purgeStaleProcess() {
        try (Handle handle = dbi.open()) {
            int deleted = handle.createStatement(DELETE_STALE_PROCESSES).bind("batchSize", BATCH_SIZE).execute();
            if (deleted > 0) {
                log.info("Purged {} stale sim processes", deleted);
            }
        }
    }
}
