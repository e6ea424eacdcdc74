/*
 * Holds the server statistic metric names that DBMetrics registers for DBServerType.MONGO. Each
 * public String field is read by reflection into a sorted set, so a new constant becomes a valid
 * Mongo metric with no other change, while a non-public or non-String field is ignored. Every
 * value starts with STATS_P, giving names like DB|Server Statistic|asserts_msg, which the standard
 * DB pattern matches because the category holds no digits. For server 12, getNonStandardMetricName
 * turns that name into DB|Server:12|Server Statistic|asserts_msg, and getStandardMetricName
 * reverses it.
 */
package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.STATS_P;

public final class MongoDBMetrics {
    // Asserts
    public static final String ASSERTS_MSG = STATS_P + "asserts_msg";
    public static final String ASSERTS_REGULAR = STATS_P + "asserts_regular";
    public static final String ASSERTS_USER = STATS_P + "asserts_user";
    public static final String ASSERTS_WARNING = STATS_P + "asserts_warning";

    // OpCounters
    public static final String OPCOUNTERS_INSERT = STATS_P + "OpCounters_insert";
    public static final String OPCOUNTERS_QUERY = STATS_P + "OpCounters_query";
    public static final String OPCOUNTERS_UPDATE = STATS_P + "OpCounters_update";
    public static final String OPCOUNTERS_DELETE = STATS_P + "OpCounters_delete";
    public static final String OPCOUNTERS_GETMORE = STATS_P + "OpCounters_getmore";
    public static final String OPCOUNTERS_COMMAND = STATS_P + "OpCounters_command";

    // Mem
    public static final String MEM_RESIDENT = STATS_P + "Mem_resident";
    public static final String MEM_VIRTUAL = STATS_P + "Mem_virtual";
    public static final String MEM_MAPPED = STATS_P + "Mem_mapped";

    // Connections
    public static final String CONNECTIONS_CURRENT = STATS_P + "Connections_current";
    public static final String CONNECTIONS_AVAILABLE = STATS_P + "Connections_available";

    // Network
    public static final String NETWORK_BYTESIN = STATS_P + "Network_bytesIn";
    public static final String NETWORK_BYTESOUT = STATS_P + "Network_bytesOut";
    public static final String NETWORK_NUMREQUESTS = STATS_P + "Network_numRequests";

    // globalLock
    public static final String GLOBALLOCK_ACTIVECLIENTS = STATS_P + "globalLock_ActiveClients";
    public static final String GLOBALLOCK_CURRENTQUEUE = STATS_P + "globalLock_CurrentQueue";
    public static final String GLOBALLOCK_LOCKTIME = STATS_P + "globalLock_LockTime";

    // Repl
    public static final String REPL_INSERT = STATS_P + "Repl_insert";
    public static final String REPL_QUERY = STATS_P + "Repl_query";
    public static final String REPL_UPDATE = STATS_P + "Repl_update";
    public static final String REPL_DELETE = STATS_P + "Repl_delete";
    public static final String REPL_GETMORE = STATS_P + "Repl_getmore";
    public static final String REPL_COMMAND = STATS_P + "Repl_command";

    // Index
    public static final String INDEX_ACCESSES = STATS_P + "Index_accesses";
    public static final String INDEX_HITS = STATS_P + "Index_hits";
    public static final String INDEX_MISSRATIO = STATS_P + "Index_missRatio";
    public static final String INDEX_MISSES = STATS_P + "Index_misses";
    public static final String INDEX_RESETS = STATS_P + "Index_resets";

    // Cursors
    public static final String CURSOR_TIMEDOUT = STATS_P + "Cursor_timedOut";
    public static final String CURSOR_TOTALOPEN = STATS_P + "Cursor_totalOpen";

    // BackgroundFlushing
    public static final String BACKGROUNDFLUSHING_FLUSHES = STATS_P + "BackgroundFlushing_flushes";
    public static final String BACKGROUNDFLUSHING_TOTAL_MS = STATS_P + "BackgroundFlushing_total_ms";

    /**
     * The short name after STATS_P may hold underscores, mixed case or digits, since the standard
     * pattern matches it with .+; only the category segment right after DB| must stay free of
     * digits.
     */
    public static final String REPLICATION_LAG_IN_SEC =  STATS_P + "Replication_Lag_in_Sec";
    public static final String REPLICATION_HEADROOM =  STATS_P + "Replication_Headroom";
    public static final String REPLICATION_MYSTATE =  STATS_P + "Replication_MyState";
    // oplog
    public static final String OPLOG_TIMEDIFF_IN_SEC =  STATS_P + "Oplog_Timediff_in_Sec";
    public static final String OPLOG_SIZE =  STATS_P + "Oplog_Size";
    public static final String OPLOG_MAX_SIZE =  STATS_P + "Oplog_Max_Size";
}
