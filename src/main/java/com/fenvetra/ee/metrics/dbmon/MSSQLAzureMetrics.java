package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.STATS_P;

/**
 * Azure SQL Database resource metrics; every public String constant is a metric name (read by reflection).
 */
public final class MSSQLAzureMetrics {
    public static final String AVG_CPU_PERCENT = STATS_P + "avg_cpu_percent";
    public static final String AVG_DATA_IO_PERCENT = STATS_P + "avg_data_io_percent";
    public static final String AVG_LOG_WRITE_PERCENT = STATS_P + "avg_log_write_percent";
    public static final String AVG_MEMORY_USAGE_PERCENT = STATS_P + "avg_memory_usage_percent";
    public static final String MAX_WORKER_PERCENT = STATS_P + "max_worker_percent";
    public static final String MAX_SESSION_PERCENT = STATS_P + "max_session_percent";
    public static final String DTU_LIMIT = STATS_P + "dtu_limit";

    private MSSQLAzureMetrics() {
    }
}
