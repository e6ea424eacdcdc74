/*
 * Holds the server statistic metric names that DBMetrics registers for DBServerType.SYBASE, so
 * isValidMetric treats these values as the statistic metrics of a Sybase server. DBMetrics reads
 * every public String field by reflection into a sorted set, so the set holds distinct values
 * rather than one entry per constant. Each value is STATS_P plus a short name, for example
 * DB|Server Statistic|PacketsSent, which the standard DB pattern matches and which becomes
 * DB|Server:5|Server Statistic|PacketsSent in per-server form.
 */
package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.STATS_P;

public class SybaseMetrics {
    /**
     * BytesReceived and BytesSent are also defined further down as BYTES_RECEIVED and BYTES_SENT;
     * the set keeps one copy of each value, so removing either constant of a pair leaves the name
     * valid.
     */
    public static final String BYTESRECEIVED = STATS_P + "BytesReceived";
    public static final String BYTESSENT = STATS_P + "BytesSent";
    /**
     * Set lookups compare exact strings, so yields here and Yields under YIELD are two separate
     * valid names, and a metric name must match one of them in case as well as in spelling.
     */
    public static final String YIELDS = STATS_P + "yields";
    public static final String ACTIVE_CONNECTIONS = STATS_P + "active_connections";
    public static final String XACTS = STATS_P + "xacts";
    public static final String TOTAL_BYTES_RECEIVED = STATS_P + "total_bytes_received";
    public static final String TOTAL_BYTES_SENT = STATS_P + "total_bytes_sent";
    public static final String MEMPAGES_ALLOCED = STATS_P + "mempages_alloced";
    public static final String MEMPAGES_FREED = STATS_P + "mempages_freed";
    /**
     * Underscores and mixed case in a short name are kept as they are; the standard pattern only
     * needs the category after DB| to contain no digit, so a digit added to a short name would
     * still match.
     */
    public static final String AIOS_DELAYED_DUE_TO_ENGINE_LIMIT = STATS_P + "AIOs_delayed_due_to_engine_limit";
    public static final String AIOS_DELAYED_DUE_TO_SERVER_LIMIT = STATS_P + "AIOs_delayed_due_to_server_limit";
    public static final String AIOS_DELAYED_DUE_TO_OS_LIMIT = STATS_P + "AIOs_delayed_due_to_os_limit";
    public static final String BYTES_SENT = STATS_P + "BytesSent";
    public static final String BYTES_RECEIVED = STATS_P + "BytesReceived";
    public static final String PACKETS_SENT = STATS_P + "PacketsSent";
    public static final String PACKETS_RECEIVED = STATS_P + "PacketsReceived";
    public static final String CONNECTIONS = STATS_P + "Connections";
    public static final String TRANSACTIONS = STATS_P + "Transactions";
    public static final String ROLLBACKS = STATS_P + "Rollbacks";
    public static final String SELECTS = STATS_P + "Selects";
    public static final String UPDATES = STATS_P + "Updates";
    public static final String INSERTS = STATS_P + "Inserts";
    public static final String DELETES = STATS_P + "Deletes";
    public static final String MERGES = STATS_P + "Merges";
    public static final String TABLEACCESSES = STATS_P + "TableAccesses";
    public static final String INDEXACCESSES = STATS_P + "IndexAccesses";
    public static final String TEMPDBOBJECTS = STATS_P + "TempDbObjects";
    public static final String PHYSICALREADS = STATS_P + "PhysicalReads";
    public static final String PHYSICALWRITES = STATS_P + "PhysicalWrites";
    public static final String LOGICALREADS = STATS_P + "LogicalReads";
    public static final String WORKTABLES = STATS_P + "WorkTables";
    public static final String ULCFLUSHES = STATS_P + "ULCFlushes";
    public static final String ULCFLUSHFULL = STATS_P + "ULCFlushFull";
    public static final String YIELD = STATS_P + "Yields";
    public static final String DISKIOCHECKS = STATS_P + "DiskIOChecks";
    public static final String DISKIOPOLLED = STATS_P + "DiskIOPolled";
    public static final String DISKIOCOMPLETED = STATS_P + "DiskIOCompleted";
    public static final String MAXOUTSTANDINGIOS = STATS_P + "MaxOutstandingIOs";
    /**
     * The sets are built once, when DBMetrics is initialized, so a constant added here counts as a
     * valid Sybase metric from that point on.
     */
    public static final String DATA_CACHE_HIT_RATIO = STATS_P + "DataCacheHitRatio";
    public static final String PROCEDURE_CACHE_HIT_RATIO = STATS_P + "ProcedureCacheHitRatio";
    public static final String PROCESSCPUUSER = STATS_P + "ProcessCPUUser";
    public static final String PROCESSCPUSYSTEM = STATS_P + "ProcessCPUSystem";
    public static final String PROCESSCPU = STATS_P + "ProcessCPU";
    public static final String BYTESRECEIVEDUNCOMP = STATS_P + "BytesReceivedUncomp";
    public static final String BYTESSENTUNCOMP = STATS_P + "BytesSentUncomp";
    public static final String CACHEHITS = STATS_P + "CacheHits";
    public static final String CACHEPANICS = STATS_P + "CachePanics";
    public static final String CACHEREAD = STATS_P + "CacheRead";
    public static final String CACHESCAVENGES = STATS_P + "CacheScavenges";
    public static final String DISKREAD = STATS_P + "DiskRead";
    public static final String REQUESTSRECEIVED = STATS_P + "RequestsReceived";
    public static final String ACTIVEVERSIONSDELETEMB = STATS_P + "ActiveVersionsDeleteMB";
    public static final String OTHERVERSIONSMB = STATS_P + "OtherVersionsMB";
    public static final String CACHEREPLACEMENTS = STATS_P + "CacheReplacements";
    public static final String OTHERVERSIONSCOUNT = STATS_P + "OtherVersionsCount";
    public static final String CACHEPINNED = STATS_P + "CachePinned";
    public static final String TEMPBUFFERUSEDCOUNT = STATS_P + "TempBufferUsedCount";
    public static final String TEMPBUFFERLOCKEDCOUNT = STATS_P + "TempBufferLockedCount";
    public static final String CACHEFREE = STATS_P + "CacheFree";
    public static final String CACHEFILEDIRTY = STATS_P + "CacheFileDirty";
    public static final String TEMPBUFFERCAPACITYCOUNT = STATS_P + "TempBufferCapacityCount";
    public static final String TEMPBUFFERCAPACITYMB = STATS_P + "TempBufferCapacityMB";
    public static final String ACTIVEVERSIONSCOUNT = STATS_P + "ActiveVersionsCount";
    public static final String ACTIVEVERSIONSCREATEMB = STATS_P + "ActiveVersionsCreateMB";
    /**
     * Each field must stay public, static and of type String: a non-public or non-String field is
     * skipped, and a non-static one would fail the reflective read, which uses a null instance.
     */
    public static final String ACTIVEREQ = STATS_P + "ActiveReq";
}
