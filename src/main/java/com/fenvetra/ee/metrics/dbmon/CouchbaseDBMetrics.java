/*
 * Lists the Couchbase bucket statistics collected, as metric names; each is built at class load by
 * appending the statistic's own name to the shared STATS_P prefix, and the class holds only
 * constants.
 */
package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.STATS_P;

/**
 * Couchbase bucket metrics; every public String constant is a metric name (read by reflection).
 */
public final class CouchbaseDBMetrics {
    public static final String OPS = STATS_P + "ops";
    public static final String CMD_GET = STATS_P + "cmd_get";
    public static final String CMD_SET = STATS_P + "cmd_set";
    public static final String CURR_ITEMS = STATS_P + "curr_items";
    public static final String CURR_CONNECTIONS = STATS_P + "curr_connections";
    /**
     * The text after the prefix keeps Couchbase's lower-case, underscore spelling of the
     * statistic.
     */
    public static final String EP_CACHE_MISS_RATE = STATS_P + "ep_cache_miss_rate";
    public static final String DISK_WRITE_QUEUE = STATS_P + "disk_write_queue";
    public static final String MEM_USED = STATS_P + "mem_used";
    public static final String COUCH_DOCS_ACTUAL_DISK_SIZE = STATS_P + "couch_docs_actual_disk_size";
    public static final String VB_ACTIVE_RESIDENT_ITEMS_RATIO = STATS_P + "vb_active_resident_items_ratio";

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private CouchbaseDBMetrics() {
    }
}
