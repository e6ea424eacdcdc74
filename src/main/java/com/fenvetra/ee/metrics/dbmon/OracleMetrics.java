/*
 * Lists the Oracle system statistics collected, as metric names. Each is the STATS_P prefix
 * followed by the statistic name as Oracle writes it: lower case with spaces, except CPU used by
 * this session. The class holds only constants.
 */
package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.STATS_P;

/**
 * Oracle system statistics metrics; every public String constant is a metric name (read by reflection).
 */
public final class OracleMetrics {
    public static final String USER_COMMITS = STATS_P + "user commits";
    public static final String USER_ROLLBACKS = STATS_P + "user rollbacks";
    public static final String EXECUTE_COUNT = STATS_P + "execute count";
    /**
     * The parentheses belong to the statistic name, so parse count (total) and parse count (hard)
     * are two distinct metric names.
     */
    public static final String PARSE_COUNT_TOTAL = STATS_P + "parse count (total)";
    public static final String PARSE_COUNT_HARD = STATS_P + "parse count (hard)";
    public static final String PHYSICAL_READS = STATS_P + "physical reads";
    public static final String PHYSICAL_WRITES = STATS_P + "physical writes";
    public static final String LOGICAL_READS = STATS_P + "logical reads";
    public static final String REDO_SIZE = STATS_P + "redo size";
    public static final String SORTS_DISK = STATS_P + "sorts (disk)";
    public static final String SORTS_MEMORY = STATS_P + "sorts (memory)";
    public static final String LOGONS_CURRENT = STATS_P + "logons current";
    public static final String SESSION_LOGICAL_READS = STATS_P + "session logical reads";
    public static final String CPU_USED_BY_THIS_SESSION = STATS_P + "CPU used by this session";

    /**
     * Private, so the class is used only for its constants.
     */
    private OracleMetrics() {
    }
}
