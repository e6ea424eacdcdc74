/*
 * Lists the PostgreSQL database statistics collected, as metric names. Each is the STATS_P prefix
 * followed by a column name in PostgreSQL's lower-case spelling. The class holds only constants
 * and cannot be instantiated.
 */
package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.STATS_P;

/**
 * PostgreSQL database statistics metrics; every public String constant is a metric name (read by reflection).
 */
public final class PostgreSQLMetrics {
    public static final String NUMBACKENDS = STATS_P + "numbackends";
    public static final String XACT_COMMIT = STATS_P + "xact_commit";
    public static final String XACT_ROLLBACK = STATS_P + "xact_rollback";
    /**
     * BLKS_READ and BLKS_HIT are separate names, one column each; nothing here combines them.
     */
    public static final String BLKS_READ = STATS_P + "blks_read";
    public static final String BLKS_HIT = STATS_P + "blks_hit";
    public static final String TUP_RETURNED = STATS_P + "tup_returned";
    public static final String TUP_FETCHED = STATS_P + "tup_fetched";
    public static final String TUP_INSERTED = STATS_P + "tup_inserted";
    public static final String TUP_UPDATED = STATS_P + "tup_updated";
    public static final String TUP_DELETED = STATS_P + "tup_deleted";
    public static final String CONFLICTS = STATS_P + "conflicts";
    public static final String TEMP_FILES = STATS_P + "temp_files";
    public static final String TEMP_BYTES = STATS_P + "temp_bytes";
    /**
     * Differs from DB2Metrics.DEADLOCKS only in case, deadlocks versus DEADLOCKS, though both use
     * STATS_P.
     */
    public static final String DEADLOCKS = STATS_P + "deadlocks";

    private PostgreSQLMetrics() {
    }
}
