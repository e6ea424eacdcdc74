/*
 * Holds "|"-separated metric path constants for database server statistics, each under the
 * "DB|Server Statistic|" prefix. They are compile-time String literals, so Java copies their
 * values into each class that reads them. A changed value reaches those classes only when they are
 * recompiled. The exact text, including case, spaces and "(%)" suffixes, forms the path.
 */
package com.fenvetra.ee.metrics.dbmon;

public final class CassandraDBMetrics {
	/*
	 * DB Server Statistic
	 */
	public final static String READ_THROUGHPUT = "DB|Server Statistic|Read Throughput";
    /**
     * Throughput and latency paths sit directly under the prefix as a third segment. The latency
     * names use a lowercase "latency", unlike "Throughput".
     */
    public final static String WRITE_THROUGHPUT = "DB|Server Statistic|Write Throughput";
    public final static String READ_LATENCY = "DB|Server Statistic|Read latency";
    public final static String WRITE_LATENCY = "DB|Server Statistic|Write latency";
    /**
     * The Total and Recent latency variants are separate third segments, not children of the plain
     * latency paths.
     */
    public final static String TOTAL_READ_LATENCY = "DB|Server Statistic|Total Read latency";
    public final static String TOTAL_WRITE_LATENCY = "DB|Server Statistic|Total Write latency";
    public final static String RECENT_READ_LATENCY = "DB|Server Statistic|Recent Read latency";
    public final static String RECENT_WRITE_LATENCY = "DB|Server Statistic|Recent Write latency";
    /**
     * The "(%)" is part of the path text itself, not formatting added later.
     */
    public final static String PROCESS_CPU_LOAD = "DB|Server Statistic|Process CPU Load(%)";
    public final static String SYSTEM_CPU_LOAD = "DB|Server Statistic|System CPU Load(%)";
    
    /**
     * Compaction paths put "Compaction" inside the last segment, so they form no sub-branch of
     * their own.
     */
    public final static String COMPLETED_COMPACTION_TASKS = "DB|Server Statistic|Compaction Tasks Completed";
    public final static String PENDING_COMPACTION_TASKS = "DB|Server Statistic|Compaction Tasks Pending";
    public final static String COMPACTION_BYTES_WRITTEN = "DB|Server Statistic|Compaction Bytes Written";

    
    /**
     * Disk space paths are flat too. The SSTables and Bloom Filter qualifiers are words in the
     * final segment.
     */
    public final static String LIVE_DISK_SPACE_USED = "DB|Server Statistic|SSTables Live Disk Space Used";
    public final static String TOTAL_DISK_SPACE_USED = "DB|Server Statistic|SSTables Total Disk Space Used";
    public final static String BLOOM_FILTER_DISK_SPACE_USED = "DB|Server Statistic|Bloom Filter Disk Space Used";
    
    public final static String MEMTABLE_LIVE_DATA_SIZE = "DB|Server Statistic|Memtable Live Data Size";
    

    /**
     * Disk Load and Live SSTable Count are kept apart from the disk space group above, though they
     * share the same prefix.
     */
    public final static String DISK_LOAD = "DB|Server Statistic|Disk Load";
    public final static String LIVE_SSTABLE_COUNT = "DB|Server Statistic|Live SSTable Count";

    public final static String SSTABLES_PER_READ_HISTOGRAM = "DB|Server Statistic|SSTables Per Read";
    public final static String TOMBSTONES_SCANNED_HISTOGRAM = "DB|Server Statistic|Tombstones Scanned";
    
    
    public final static String ESTIMATED_ROW_COUNT = "DB|Server Statistic|Estimated Row Count";
    public final static String MEAN_ROW_SIZE = "DB|Server Statistic|Mean Row Size";
    
    /**
     * Memory and GC paths share the Server Statistic branch with the database statistics instead
     * of having their own branch.
     */
    public final static String HEAP_MEMORY_USED = "DB|Server Statistic|Heap Memory Used";
    public final static String NON_HEAP_MEMORY_USED = "DB|Server Statistic|Non Heap Memory Used";
    public final static String GC_COLLECTION_COUNT = "DB|Server Statistic|GC Collection Count";
    public final static String GC_COLLECTION_TIME = "DB|Server Statistic|GC Collection Time";
    
  //Active Tasks_Request
    public final static String ACTIVE_AUTHZ_STAGE= "DB|Server Statistic|ThreadPools|Request|Active Tasks|Authz Stage";
    /**
     * ThreadPools paths have six segments: DB, Server Statistic, ThreadPools, the pool kind
     * (Request or Internal), the task state, then the stage name.
     */
    public final static String ACTIVE_READ_REPAIR_STAGE= "DB|Server Statistic|ThreadPools|Request|Active Tasks|Read Repair Stage";
    public final static String ACTIVE_REQUEST_RESPONSE_STAGE = "DB|Server Statistic|ThreadPools|Request|Active Tasks|Request Response Stage";
    
  //Active Tasks_internal
    public final static String ACTIVE_ANTI_ENTROPY_STAGE= "DB|Server Statistic|ThreadPools|Internal|Active Tasks|Anti Entropy Stage";
    /**
     * The active, pending and blocked internal groups list the same six stages in the same order.
     */
    public final static String ACTIVE_BACKGROUND_IO_STAGE = "DB|Server Statistic|ThreadPools|Internal|Active Tasks|Background IO Stage";
    public final static String ACTIVE_GOSSIP_STAGE = "DB|Server Statistic|ThreadPools|Internal|Active Tasks|Gossip Stage";
    public final static String ACTIVE_INTERNAL_RESPONSE_STAGE = "DB|Server Statistic|ThreadPools|Internal|Active Tasks|Internal Response Stage";
    public final static String ACTIVE_MIGRATION_STAGE = "DB|Server Statistic|ThreadPools|Internal|Active Tasks|Migration Stage";
    public final static String ACTIVE_MISC_STAGE = "DB|Server Statistic|ThreadPools|Internal|Active Tasks|Misc Stage";
    
  //Pending Tasks_Request
    public final static String PENDING_AUTHZ_STAGE= "DB|Server Statistic|ThreadPools|Request|Pending Tasks|Authz Stage";
    /**
     * Pending request paths mirror the active request paths, with only the task-state segment
     * changed.
     */
    public final static String PENDING_READ_REPAIR_STAGE= "DB|Server Statistic|ThreadPools|Request|Pending Tasks|Read Repair Stage";
    public final static String PENDING_REQUEST_RESPONSE_STAGE = "DB|Server Statistic|ThreadPools|Request|Pending Tasks|Request Response Stage";
    
  //Pending Tasks_Internal
    public final static String PENDING_ANTI_ENTROPY_STAGE= "DB|Server Statistic|ThreadPools|Internal|Pending Tasks|Anti Entropy Stage";
    /**
     * Pending internal paths differ from the active ones only in the task-state segment.
     */
    public final static String PENDING_BACKGROUND_IO_STAGE = "DB|Server Statistic|ThreadPools|Internal|Pending Tasks|Background IO Stage";
    public final static String PENDING_GOSSIP_STAGE = "DB|Server Statistic|ThreadPools|Internal|Pending Tasks|Gossip Stage";
    public final static String PENDING_INTERNAL_RESPONSE_STAGE = "DB|Server Statistic|ThreadPools|Internal|Pending Tasks|Internal Response Stage";
    public final static String PENDING_MIGRATION_STAGE = "DB|Server Statistic|ThreadPools|Internal|Pending Tasks|Migration Stage";
    public final static String PENDING_MISC_STAGE = "DB|Server Statistic|ThreadPools|Internal|Pending Tasks|Misc Stage";
    
  //Currently Blocked Tasks_request Stage
    public final static String CURRENTLY_BLOCKED_AUTHZ_STAGE= "DB|Server Statistic|ThreadPools|Request|Currently Blocked Tasks|Authz Stage";
    public final static String CURRENTLY_BLOCKED_READ_REPAIR_STAGE= "DB|Server Statistic|ThreadPools|Request|Currently Blocked Tasks|Read Repair Stage";
    public final static String CURRENTLY_BLOCKED_REQUEST_RESPONSE_STAGE = "DB|Server Statistic|ThreadPools|Request|Currently Blocked Tasks|Request Response Stage";
    
  //Currently Blocked Tasks_Internal
    public final static String CURRENTLY_BLOCKED_ANTI_ENTROPY_STAGE= "DB|Server Statistic|ThreadPools|Internal|Currently Blocked Tasks|Anti Entropy Stage";
    /**
     * These blocked internal paths use the same stage names as the active and pending internal
     * groups.
     */
    public final static String CURRENTLY_BLOCKED_BACKGROUND_IO_STAGE = "DB|Server Statistic|ThreadPools|Internal|Currently Blocked Tasks|Background IO Stage";
    public final static String CURRENTLY_BLOCKED_GOSSIP_STAGE = "DB|Server Statistic|ThreadPools|Internal|Currently Blocked Tasks|Gossip Stage";
    public final static String CURRENTLY_BLOCKED_INTERNAL_RESPONSE_STAGE = "DB|Server Statistic|ThreadPools|Internal|Currently Blocked Tasks|Internal Response Stage";
    public final static String CURRENTLY_BLOCKED_MIGRATION_STAGE = "DB|Server Statistic|ThreadPools|Internal|Currently Blocked Tasks|Migration Stage";
    public final static String CURRENTLY_BLOCKED_MISC_STAGE = "DB|Server Statistic|ThreadPools|Internal|Currently Blocked Tasks|Misc Stage";
    
   /*
    * Exceptions 
    */
    public final static String EXCEPTIONS = "DB|Server Statistic|Exceptions";
    /**
     * The exception paths are flat siblings of EXCEPTIONS, not children of it.
     */
    public final static String READ_TIMEOUT_EXCEPTIONS = "DB|Server Statistic|Read Timeout Exceptions";
    public final static String WRITE_TIMEOUT_EXCEPTIONS = "DB|Server Statistic|Write Timeout Exceptions";
    /**
     * Read and write unavailability are told apart by a parenthesised suffix in the segment text,
     * not by extra segments.
     */
    public final static String READ_UNAVAILABLE_EXCEPTIONS = "DB|Server Statistic|Unavailability Exceptions(Read)";
    public final static String WRITE_UNAVAILABLE_EXCEPTIONS = "DB|Server Statistic|Unavailability Exceptions(Write)";
    /**
     * Though listed after the exceptions heading, this path holds a cache hit rate, with "(%)" in
     * its text.
     */
    public final static String KEY_CACHE_HIT_RATE = "DB|Server Statistic|Key Cache Hit Rate(%)";
    
    /**
     * Statement count path, one segment under the prefix.
     */
    public final static String REGULAR_STATEMENTS_EXECUTED = "DB|Server Statistic|Regular Statements Executed";
}
