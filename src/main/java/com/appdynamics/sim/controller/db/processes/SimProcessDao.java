/*
 * Counts one account's sim_process rows with a single COUNT query. Each call opens and closes its
 * own handle, and no state is kept.
 */
package com.appdynamics.sim.controller.db.processes;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.Map;

/**
 * Reads the processes of server infrastructure monitoring from the sim_process table.
 */
@Singleton
public class SimProcessDao implements ISimProcessDao {

    static final String TABLE = "sim_process";

    private final DBI dbi;

    @Inject
    public SimProcessDao(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public long countProcessesByAccount(long accountId) {
        try (Handle handle = dbi.open()) {
            Map<String, Object> row = handle.createQuery("SELECT COUNT(*) AS process_count FROM " + TABLE
                    + " WHERE account_id = :accountId")
                    .bind("accountId", accountId)
                    .first();
            // COUNT without GROUP BY yields one row, so an account with no processes gives 0.
            return row == null ? 0L : ((Number) row.get("process_count")).longValue();
        }
    }
}
