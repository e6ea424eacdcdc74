/*
 * Lists the MySQL server status variables collected, as metric names. Each constant is the STATS_P
 * prefix followed by the variable name in MySQL's own spelling: first letter capitalised, words
 * joined by underscores. The class holds only constants, and its private constructor keeps it from
 * being instantiated.
 */
package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.STATS_P;

/**
 * MySQL server status metrics; every public String constant is a metric name (read by reflection).
 */
public final class MySQLMetrics {
    public static final String COM_SELECT = STATS_P + "Com_select";
    public static final String COM_INSERT = STATS_P + "Com_insert";
    public static final String COM_UPDATE = STATS_P + "Com_update";
    public static final String COM_DELETE = STATS_P + "Com_delete";
    /**
     * Questions and Queries are two distinct status variables and stay separate metrics.
     */
    public static final String QUESTIONS = STATS_P + "Questions";
    public static final String QUERIES = STATS_P + "Queries";
    public static final String SLOW_QUERIES = STATS_P + "Slow_queries";
    public static final String THREADS_CONNECTED = STATS_P + "Threads_connected";
    public static final String THREADS_RUNNING = STATS_P + "Threads_running";
    public static final String CONNECTIONS = STATS_P + "Connections";
    public static final String ABORTED_CONNECTS = STATS_P + "Aborted_connects";
    public static final String BYTES_RECEIVED = STATS_P + "Bytes_received";
    public static final String BYTES_SENT = STATS_P + "Bytes_sent";
    /**
     * The buffer pool reads and read-requests names are two constants, each carrying one variable
     * only.
     */
    public static final String INNODB_BUFFER_POOL_READS = STATS_P + "Innodb_buffer_pool_reads";
    public static final String INNODB_BUFFER_POOL_READ_REQUESTS = STATS_P + "Innodb_buffer_pool_read_requests";
    public static final String INNODB_ROW_LOCK_WAITS = STATS_P + "Innodb_row_lock_waits";
    public static final String TABLE_LOCKS_WAITED = STATS_P + "Table_locks_waited";
    public static final String CREATED_TMP_DISK_TABLES = STATS_P + "Created_tmp_disk_tables";

    private MySQLMetrics() {
    }
}
