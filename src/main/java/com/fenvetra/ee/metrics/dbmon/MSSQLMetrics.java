/*
 * Lists the SQL Server performance counters collected, as metric names. Each is the STATS_P prefix
 * joined at class load to the counter name exactly as written, with its spaces, case and /sec
 * suffix. The class holds only constants.
 */
package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.STATS_P;

/**
 * Microsoft SQL Server performance counter metrics; every public String constant is a metric name (read by reflection).
 */
public final class MSSQLMetrics {
    /**
     * A slash inside a counter name such as Batch Requests/sec is part of the text, not a
     * separator added by this class.
     */
    public static final String BATCH_REQUESTS_SEC = STATS_P + "Batch Requests/sec";
    public static final String SQL_COMPILATIONS_SEC = STATS_P + "SQL Compilations/sec";
    public static final String SQL_RE_COMPILATIONS_SEC = STATS_P + "SQL Re-Compilations/sec";
    public static final String USER_CONNECTIONS = STATS_P + "User Connections";
    public static final String LOCK_WAITS_SEC = STATS_P + "Lock Waits/sec";
    public static final String DEADLOCKS_SEC = STATS_P + "Deadlocks/sec";
    public static final String PAGE_LIFE_EXPECTANCY = STATS_P + "Page life expectancy";
    public static final String BUFFER_CACHE_HIT_RATIO = STATS_P + "Buffer cache hit ratio";
    public static final String PAGE_READS_SEC = STATS_P + "Page reads/sec";
    public static final String PAGE_WRITES_SEC = STATS_P + "Page writes/sec";
    public static final String TRANSACTIONS_SEC = STATS_P + "Transactions/sec";
    public static final String PROCESSES_BLOCKED = STATS_P + "Processes blocked";

    private MSSQLMetrics() {
    }
}
