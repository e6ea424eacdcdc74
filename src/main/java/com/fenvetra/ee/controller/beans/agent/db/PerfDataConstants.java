/*
 * Holds shared names and positions for the performance-data tables: table names for request,
 * snapshot, event and top-summary-stats data, shadow-table names, fixed groups of request-data
 * table names, one-based column positions for several row layouts, a few column names and an SQL
 * fragment, and UTF-8 byte forms of two string keys. Every member is a static field set when the
 * class initializes, and the class has no methods. Some shadow names are built by appending
 * SHADOW_TABLE_SUFFIX and others are written out in full, so the two kinds must agree with that
 * suffix.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import java.nio.charset.StandardCharsets;

public class PerfDataConstants {
    // suffix appended to a table name to get the name of its shadow table
    public static final String SHADOW_TABLE_SUFFIX = "_shadow";

    /**
     * Base request-data table names; each gets a shadow counterpart below by appending
     * SHADOW_TABLE_SUFFIX, so requestdata_summary becomes requestdata_summary_shadow.
     */
    public static final String REQUEST_DATA_SUMMARY_TABLE = "requestdata_summary";

    public static final String REQUEST_DATA_EXIT_CALL_TABLE = "requestdata_exitcall";

    public static final String REQUEST_DATA_PROPERTIES_TABLE = "requestdata_properties";

    /**
     * Shadow tables
     */
    public static final String REQUEST_DATA_SUMMARY_SHADOW_TABLE = REQUEST_DATA_SUMMARY_TABLE + SHADOW_TABLE_SUFFIX;

    public static final String REQUEST_DATA_EXIT_CALL_SHADOW_TABLE = REQUEST_DATA_EXIT_CALL_TABLE + SHADOW_TABLE_SUFFIX;

    public static final String REQUEST_DATA_PROPERTIES_SHADOW_TABLE = REQUEST_DATA_PROPERTIES_TABLE
            + SHADOW_TABLE_SUFFIX;

    // second version of the RSD tables, all named with a _v2 suffix
    static final String RSD_V2 = "rsd_v2";
    /**
     * These V2 names, like RSD_V2 just above, have no access modifier, so only classes in this
     * package can name them directly, though their values also reach other code through the public
     * arrays below.
     */
    static final String RSD_BLOB_V2 = "rsd_blob_v2";
    static final String RSD_EXITCALL_V2 = "rsd_exitcall_v2";
    static final String RSD_PROPERTY_V2 = "rsd_property_v2";
    static final String RSD_PARENT_MAP_V2 = "parent_snapshot_to_rsd_mapping_v2";

    /** Shadow table names for new RSD tables **/
    static final String RSD_V2_SHADOW = RSD_V2 + SHADOW_TABLE_SUFFIX;
    /**
     * Each V2 shadow name is its base plus the suffix, for example rsd_blob_v2 becomes
     * rsd_blob_v2_shadow; since both parts are constants, the result is a compile-time constant.
     */
    static final String RSD_BLOB_V2_SHADOW = RSD_BLOB_V2 + SHADOW_TABLE_SUFFIX;
    static final String RSD_EXITCALL_V2_SHADOW = RSD_EXITCALL_V2 + SHADOW_TABLE_SUFFIX;
    static final String RSD_PROPERTY_V2_SHADOW = RSD_PROPERTY_V2 + SHADOW_TABLE_SUFFIX;
    static final String RSD_PARENT_MAP_V2_SHADOW = RSD_PARENT_MAP_V2 + SHADOW_TABLE_SUFFIX;


    // table to map the parent snapshot to rsd
    public static final String REQUEST_DATA_PARENT_GUID_MAPPING_TABLE_NAME = "parent_snapshot_to_rsd_mapping";

    /**
     * Archive form of the parent mapping table; it is not listed in any of the table arrays below.
     */
    public static final String REQUEST_DATA_PARENT_GUID_ARCHIVE_MAPPING_TABLE_NAME = "parent_snapshot_to_rsd_mapping_archive";

    /**
     * RSD V1 & V2 sets of tables
     */
    public static final String[] RSD_V1_TABLES = {
        REQUEST_DATA_SUMMARY_TABLE, REQUEST_DATA_EXIT_CALL_TABLE, REQUEST_DATA_PROPERTIES_TABLE,
        REQUEST_DATA_PARENT_GUID_MAPPING_TABLE_NAME
    };

    /**
     * Five V2 tables against four in RSD_V1_TABLES; both groups end with their parent-snapshot
     * mapping table, here RSD_PARENT_MAP_V2.
     */
    public static final String[] RSD_V2_TABLES = {
        PerfDataConstants.RSD_V2, PerfDataConstants.RSD_BLOB_V2, PerfDataConstants.RSD_EXITCALL_V2,
        PerfDataConstants.RSD_PROPERTY_V2, PerfDataConstants.RSD_PARENT_MAP_V2
    };

    /**
     * Shadow tables for V1 & V2
     */
    public static final String[] RSD_V1_SHADOW_TABLES = {
        REQUEST_DATA_SUMMARY_SHADOW_TABLE, REQUEST_DATA_EXIT_CALL_SHADOW_TABLE, REQUEST_DATA_PROPERTIES_SHADOW_TABLE
    };

    /**
     * Mirrors RSD_V2_TABLES one for one and in the same order, five entries each, whereas the V1
     * shadow set has only three entries and no shadow for the parent mapping table.
     */
    public static final String[] RSD_V2_SHADOW_TABLES = {
      PerfDataConstants.RSD_V2_SHADOW, PerfDataConstants.RSD_BLOB_V2_SHADOW, PerfDataConstants.RSD_EXITCALL_V2_SHADOW,
      PerfDataConstants.RSD_PROPERTY_V2_SHADOW, PerfDataConstants.RSD_PARENT_MAP_V2_SHADOW
    };

    public static final String PROCESS_SNAPSHOT_SUMMARY_TABLE = "process_snapshot_summary";

    public static final String PROCESS_SNAPSHOT_PROPERTIES_TABLE = "process_snapshot_properties";

    public static final String PROCESS_SNAPSHOT_BT_CALLS_TABLE = "process_snapshot_bt_calls";

    public static final String PROCESS_SNAPSHOT_ALLOCATION_DATA_TABLE = "process_snapshot_allocation_data";

    /**
     * Written as a literal rather than built from SHADOW_TABLE_SUFFIX, so it equals the base name
     * plus the suffix only while the suffix stays _shadow; the machine snapshot and event-data
     * shadow names below follow the same pattern.
     */
    public static final String PROCESS_SNAPSHOT_SUMMARY_SHADOW_TABLE = "process_snapshot_summary_shadow";

    public static final String MACHINE_SNAPSHOT_SUMMARY_TABLE = "machine_snapshot_summary";

    public static final String MACHINE_SNAPSHOT_SUMMARY_SHADOW_TABLE = "machine_snapshot_summary_shadow";

    /**
     * Also used as the five-minute node-level top-summary-stats table, through
     * TOP_SUMMARY_STATS_NODE_FIVE_MIN_TABLE further down.
     */
    public static final String TOP_SUMMARY_STATS_TABLE = "top_summary_stats";

    public static final String EVENT_DATA_MIN_TABLE = "eventdata_min";

    public static final String EVENT_DATA_DETAIL_TABLE = "eventdata_detail";

    public static final String EVENT_DATA_AFFECTED_TABLE = "eventdata_affected";

    public static final String EVENT_DATA_CORRELATION_KEY_TABLE = "eventdata_correlation_key";

    public static final String EVENT_DATA_PROPERTY_TABLE = "eventdata_property";

    /**
     * Only the property table has an archive name in this class, and neither it nor entity_health
     * has a shadow name here.
     */
    public static final String EVENT_DATA_ARCHIVED_PROPERTY_TABLE = "eventdata_archive_property";

    public static final String EVENT_DATA_MIN_SHADOW_TABLE = "eventdata_min_shadow";

    public static final String EVENT_DATA_DETAIL_SHADOW_TABLE = "eventdata_detail_shadow";

    public static final String EVENT_DATA_AFFECTED_SHADOW_TABLE = "eventdata_affected_shadow";

    public static final String EVENT_DATA_CORRELATION_KEY_SHADOW_TABLE = "eventdata_correlation_key_shadow";

    public static final String EVENT_DATA_PROPERTY_SHADOW_TABLE = "eventdata_property_shadow";

    public static final String ENTITY_HEALTH_TABLE = "entity_health";

    /* column numbers for the most columns used */
    public static final int TS_COL = 1;

    public static final int METRICID_COL = 2;

    public static final int SUM_COL = 3;

    public static final int COUNT_COL = 4;

    public static final int MIN_COL = 5;

    public static final int MAX_COL = 6;

    public static final int CURRENT_COL = 7;

    /**
     * TIME_ROLLUP and CLUSTER_ROLLUP lack the _COL suffix but are positions 8 and 9 in the same
     * gap-free sequence that runs from 1 to 13.
     */
    public static final int TIME_ROLLUP = 8;

    public static final int CLUSTER_ROLLUP = 9;

    public static final int METRIC_NAME_COL = 10;

    public static final int FILTER_COL = 11;

    public static final int ROW_COUNT_COL = 12;

    public static final int GROUP_COUNT_COL = 13;

    /* column number for aggregation columns */
    public static final int AGG_SUM_COL = 2;

    /**
     * Aggregation positions sit one lower than their counterparts above, for example AGG_SUM_COL
     * is 2 where SUM_COL is 3, so the two sets describe different row layouts and cannot be
     * swapped for each other.
     */
    public static final int AGG_COUNT_COL = 3;

    public static final int AGG_MIN_COL = 4;

    public static final int AGG_MAX_COL = 5;

    // column numbers for process_snapshot_summary table
    public static final int PROC_SNAP_SERVER_START_TIME = 1;

    public static final int PROC_SNAP_GUID = 2;

    public static final int PROC_SNAP_ID = 3;

    public static final int PROC_SNAP_NODE_ID = 4;

    public static final int PROC_SNAP_APP_COMP_ID = 5;

    public static final int PROC_SNAP_APP_ID = 6;

    public static final int PROC_SNAP_SUMMARY = 7;

    public static final int PROC_SNAP_TIME_TAKEN = 8;

    public static final int PROC_SNAP_CPU_TIME_TAKEN = 9;

    public static final int PROC_SNAP_LOCAL_ID = 10;

    public static final int PROC_SNAP_LOCAL_TIME = 11;

    public static final int PROC_SNAP_SNAP_ORIGINAL_LENGTH = 12;

    public static final int PROC_SNAP_SNAP_DATA = 13;

    /**
     * Alias for the highest position, 13; a column added after PROC_SNAP_SNAP_DATA needs this
     * alias moved to it, and the same holds for the other last-column aliases that point at a
     * named column.
     */
    public static final int PROC_SNAP_LAST_COLUMN = PROC_SNAP_SNAP_DATA;

    // column numbers for machine_snapshot_summary table
    public static final int MACHINE_SNAPSHOT_CONTROLLER_SNAPSHOT_TIME = 1;

    public static final int MACHINE_SNAPSHOT_ID = 2;

    public static final int MACHINE_SNAPSHOT_MACHINE_ID = 3;

    public static final int MACHINE_SNAPSHOT_CPU_USAGE = 4;

    public static final int MACHINE_SNAPSHOT_MEMORY_USAGE = 5;

    public static final int MACHINE_SNAPSHOT_SNAPSHOT_TYPE = 6;

    public static final int MACHINE_SNAPSHOT_POLICY_EVENT_TYPE = 7;

    public static final int MACHINE_SNAPSHOT_LOCAL_START_TIME = 8;

    public static final int MACHINE_SNAPSHOT_ORIGINAL_LENGTH = 9;

    public static final int MACHINE_SNAPSHOT_COMPRESSED_CONTENTS = 10;

    public static final int MACHINE_SNAPSHOT_LAST_COLUMN = MACHINE_SNAPSHOT_COMPRESSED_CONTENTS;

    // column numbers for process_snapshot_bt_calls table
    public static final int PROC_SNAP_BT_START_TIME = 1;

    public static final int PROC_SNAP_BT_REQ_ID = 2;

    public static final int PROC_SNAP_BT_BT_ID = 3;

    public static final int PROC_SNAP_BT_COUNT = 4;

    public static final int PROC_SNAP_BT_TOTAL_TIME = 5;

    public static final int PROC_SNAP_BT_LAST_COLUMN = PROC_SNAP_BT_TOTAL_TIME;

    // column numbers for process_snapshot_properties table
    public static final int PROC_SNAP_PROPS_NAME = 4;

    public static final int PROC_SNAP_PROPS_VALUE = 5;

    /**
     * Unlike the other last-column values this one is a literal, 7, and only positions 4 and 5 are
     * named, so positions 1 to 3, 6 and 7 of a property row have no constant here.
     */
    public static final int PROC_SNAP_PROPS_LAST_COLUMN = 7;

    // col numbers for process_snapshot_allocation_data table
    public static final int PROC_SNAP_ALLOC_SNAP_ORIGINAL_LENGTH = 3;

    /**
     * Only positions 3 and 4 are named for allocation rows; as in the process, machine and request
     * snapshot layouts, the original-length column comes just before the data column.
     */
    public static final int PROC_SNAP_ALLOC_SNAP_DATA = 4;

    // column numbers for the most columns in the snapshot summary
    public final static int SNAP_START_TIME = 1;

    public final static int SNAP_ID = 2;

    public final static int SNAP_APP_NODE_ID = 3;

    public final static int SNAP_APP_COMP_ID = 4;

    public final static int SNAP_BT_ID = 5;

    public final static int SNAP_GUID = 6;

    public final static int SNAP_EXIT_SEQ = 7;

    public final static int SNAP_CALL_CHAIN = 8;

    public final static int SNAP_FIRST_IN_CHAIN = 9;

    public final static int SNAP_TIME_TAKEN = 10;

    public final static int SNAP_ERROR_OCCURED = 11;

    public final static int SNAP_ERROR_DETAIL = 12;

    public final static int SNAP_TRANS_PROPS = 13;

    public final static int SNAP_REASON = 14;

    public final static int SNAP_POLICY = 15;

    public final static int SNAP_EXIT_CALL_DATA_TRUNCATED = 16;

    public final static int SNAP_EXIT_CALL_DATA_TRUNCATED_MSG = 17;

    public final static int SNAP_DELAYED_SNAPSHOT = 18;

    public final static int SNAP_OFFSET_FROM_START = 19;

    public final static int SNAP_ORIGINAL_LENGTH = 20;

    public final static int SNAP_DATA = 21;

    /**
     * Alias for position 21, the last of the snapshot summary positions, which run from 1 to 21
     * without gaps.
     */
    public final static int SNAP_LAST_COLUMN = SNAP_DATA;

    // columns for EventData row
    public final static int EVENT_ID = 1;

    public final static int EVENT_SUMMARY = 2;

    public final static int EVENT_TIME = 3;

    public final static int EVENT_TYPE = 4;

    public final static int EVENT_MARKED_READ = 5;

    public final static int EVENT_MARKED_RESOLVED = 6;

    public final static int EVENT_SEVERITY = 7;

    public final static int EVENT_END_TIME = 8;

    public final static int EVENT_SUB_TYPE = 9;

    public final static int EVENT_GUID = 10;

    public final static int EVENT_TRIGGERED_ENTITY_TYPE = 11;

    public final static int EVENT_TRIGGERED_ENTITY_ID = 12;

    public final static int EVENT_AFFECTED_TYPE = 13;

    public final static int EVENT_AFFECTED_ID = 14;

    public final static int EVENT_CORRELATION_KEY_TYPE = 15;

    /**
     * Event rows use positions 1 to 16, with the affected and correlation-key pairs taking the
     * last four, 13 to 16.
     */
    public final static int EVENT_CORRELATION_KEY_VALUE = 16;

    // columns for detail row
    public final static int EVENT_DETAIL_NAME = 1;

    /**
     * Detail and property rows number from 1 again, so EVENT_DETAIL_NAME and EVENT_PROPERTY_NAME
     * share position 1 with EVENT_ID but belong to different row layouts.
     */
    public final static int EVENT_DETAIL_VALUE = 2;

    // columns for property row
    public final static int EVENT_PROPERTY_NAME = 1;

    public final static int EVENT_PROPERTY_LONG_VALUE = 2;

    public final static int EVENT_PROPERTY_STRING_VALUE = 3;

    /* Column names */
    public static final String SUM_COL_NAME = "sum_val";

    public static final String COUNT_COL_NAME = "count_val";

    public static final String GROUP_COUNT_COL_NAME = "group_count_val";

    public static final String METRIC_ID_COL_NAME = "metric_id";

    public static final String STANDARD_DEVIATION_COL_NAME = "STDDEV";

    public static final String CURRENT_COL_NAME = "cur_val";

    public static final String OCCURANCE = "occurance";

    public final static int AGENT_TIME_AHEAD_LIMIT = 60;

    /**
     * Held as the String "10" rather than an int, so any numeric use needs parsing.
     */
    public static final String TSS_RESULT_SIZE = "10";

    /**
     * Node five-minute data uses the base top_summary_stats name itself, and the node one-hour and
     * half-day names below also leave out the word node, unlike the tier and app names.
     */
    public static final String TOP_SUMMARY_STATS_NODE_FIVE_MIN_TABLE = TOP_SUMMARY_STATS_TABLE;

    public static final String TOP_SUMMARY_STATS_TIER_FIVE_MIN_TABLE = "top_summary_stats_tier_five_min";

    public static final String TOP_SUMMARY_STATS_APP_FIVE_MIN_TABLE = "top_summary_stats_app_five_min";

    public static final String TOP_SUMMARY_STATS_NODE_ONE_HOUR_TABLE = "top_summary_stats_one_hour";

    public static final String TOP_SUMMARY_STATS_TIER_ONE_HOUR_TABLE = "top_summary_stats_tier_one_hour";

    public static final String TOP_SUMMARY_STATS_APP_ONE_HOUR_TABLE = "top_summary_stats_app_one_hour";

    public static final String TOP_SUMMARY_STATS_NODE_HALF_DAY_TABLE = "top_summary_stats_half_day";

    public static final String TOP_SUMMARY_STATS_TIER_HALF_DAY_TABLE = "top_summary_stats_tier_half_day";

    public static final String TOP_SUMMARY_STATS_APP_HALF_DAY_TABLE = "top_summary_stats_app_half_day";

    public static final String TOP_SUMMARY_STATS_DETAIL_STRING_MAP_TABLE = "top_summary_stats_detail_string_map";

    /**
     * The expression refers to t.max_time, so any query that uses it must give the alias t to a
     * table or subquery that has a max_time column.
     */
    public static final String ORDER_BY_MAX_COL = "max(t.max_time)"; // TODO:
                                                                     // merge
                                                                     // MAX_COL
                                                                     // constant

    public static final String COMPONENT_ID = "component_id";

    /**
     * UTF-8 encoding computed once at class initialization; every character of component_id is
     * ASCII, so the array holds one byte per character, 12 in all.
     */
    public static final byte[] COMPONENT_ID_BYTES = COMPONENT_ID.getBytes(StandardCharsets.UTF_8);

    public static final String UNRESOLVED = "unresolved";

    /**
     * Encoded the same way as COMPONENT_ID_BYTES, which gives 10 bytes for unresolved.
     */
    public static final byte[] UNRESOLVED_BYTES = UNRESOLVED.getBytes(StandardCharsets.UTF_8);

    /**
     * Positions 1 to 14 of a top-summary-stats row; TSS_DETAIL_STRING_ID_COL, 4, belongs to this
     * layout and is distinct from TSS_DETAIL_STR_ID_COL, 1, in the detail-string layout below.
     */
    public static final int TSS_ID_COL = 1;

    public static final int TSS_TYPE_COL = 2;

    public static final int TSS_TS_COL = 3;

    public static final int TSS_DETAIL_STRING_ID_COL = 4;

    public static final int TSS_MAX_TIME_COL = 5;

    public static final int TSS_MIN_TIME_COL = 6;

    public static final int TSS_TOTAL_TIME_COL = 7;

    public static final int TSS_COUNT_COL = 8;

    public static final int TSS_TO_COMPONENT_TYPE_COL = 9;

    public static final int TSS_TO_COMPONENT_ID_COL = 10;

    public static final int TSS_RSD_IDS_COL = 11;

    public static final int TSS_APP_ID_COL = 12;

    public static final int TSS_COMPONENT_ID_COL = 13;

    public static final int TSS_NODE_ID_COL = 14;

    /**
     * Detail-string row positions restart at 1 and run to 4.
     */
    public static final int TSS_DETAIL_STR_ID_COL = 1;

    public static final int TSS_DETAIL_STR_DEATL_STRING_COL = 2;

    public static final int TSS_DETAIL_STR_CREATE_TIME_COL = 3;

    public static final int TSS_DETAIL_STR_LAST_MODIFIED_TIME_COL = 4;

    /**
     * A third layout, the cache row, restarts at 1 and runs to 7, and the same field can sit at a
     * different position than in the main row: type is 2 in both, but the to-component type is 9
     * in the main row and 4 here.
     */
    public static final int TSS_ID_CACHE_COL = 1;

    public static final int TSS_TYPE_CACHE_COL = 2;

    public static final int TSS_TS_CACHE_COL = 3;

    public static final int TSS_TO_COMPONENT_TYPE_CACHE_COL = 4;

    public static final int TSS_TO_COMPONENT_ID_CACHE_COL = 5;

    public static final int TSS_ENTITY_ID_CACHE_COL = 6;

    public static final int TSS_APLLICATION_ID_CACHE_COL = 7;
}
