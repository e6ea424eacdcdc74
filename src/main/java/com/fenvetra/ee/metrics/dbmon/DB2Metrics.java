/*
 * Lists the DB2 monitor elements collected, as metric names. Each is the STATS_P prefix followed
 * by the element name in upper case, as DB2 spells it. The class holds only constants and cannot
 * be instantiated.
 */
package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.STATS_P;

/**
 * DB2 database monitor metrics; every public String constant is a metric name (read by reflection).
 */
public final class DB2Metrics {
    public static final String COMMIT_SQL_STMTS = STATS_P + "COMMIT_SQL_STMTS";
    public static final String ROLLBACK_SQL_STMTS = STATS_P + "ROLLBACK_SQL_STMTS";
    public static final String SELECT_SQL_STMTS = STATS_P + "SELECT_SQL_STMTS";
    public static final String UID_SQL_STMTS = STATS_P + "UID_SQL_STMTS";
    public static final String ROWS_READ = STATS_P + "ROWS_READ";
    public static final String ROWS_MODIFIED = STATS_P + "ROWS_MODIFIED";
    public static final String LOCK_WAITS = STATS_P + "LOCK_WAITS";
    public static final String DEADLOCKS = STATS_P + "DEADLOCKS";
    public static final String LOCK_TIMEOUTS = STATS_P + "LOCK_TIMEOUTS";
    /**
     * Logical and physical data pool reads are two separate metrics, since each constant names
     * exactly one element.
     */
    public static final String POOL_DATA_L_READS = STATS_P + "POOL_DATA_L_READS";
    public static final String POOL_DATA_P_READS = STATS_P + "POOL_DATA_P_READS";
    public static final String TOTAL_CONS = STATS_P + "TOTAL_CONS";

    private DB2Metrics() {
    }
}
