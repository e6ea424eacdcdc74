/*
 * Holds the SQL text, as static strings, that the controller's data layer runs against MySQL: bulk
 * loads through LOAD DATA LOCAL INFILE, sequence reads and writes, filter fragments,
 * archive-then-delete pairs, metric and top-summary-stats rollups, partition upkeep and row
 * counts. No method is defined here. A query is used by taking a string, replacing its
 * angle-bracket tokens such as <IN>, <WHERE_CLAUSE> or <TS_MIN> with literal SQL text, binding any
 * ? or :name parameters, and executing it. Several constants are built by concatenating others at
 * class load, so editing a shared fragment changes every query built from it. Sequence rows are
 * locked with FOR UPDATE and then rewritten, so each read/update pair must share one transaction.
 */
package com.fenvetra.ee.controller.beans.agent.sql;

/**
 * Has no instance state or methods. Every member is a public static final String except
 * GET_PROC_SNAP_QUERY_PREFIX, which is private and only feeds the two process-snapshot lookups
 * below.
 */
public class Metrics
{

    /**
     * These keyword fragments are padded with a space on both sides, so they can be joined to
     * column names or values without adding spaces. For example, "ts_ms" +
     * SQL_GREATER_THAN_EQUAL_TO + "100" gives "ts_ms >= 100".
     */
    public static final String WHERE_CLAUSE_GENERIC = " WHERE ";
    public static final String AND_CLAUSE_GENERIC = " AND ";
    public static final String LIMIT_CLAUSE_GENERIC = " LIMIT ";
    public static final String ORDER_BY_GENERIC = " ORDER BY ";
    public static final String DESC_GENERIC = " DESC ";
    public static final String SQL_GREATER_THAN_EQUAL_TO = " >= ";
    public static final String SQL_LESS_THAN_EQUAL_TO = " <= ";

    /**
     * A plain name and a separator string, not SQL. Nothing in this class reads either of them.
     */
    public static final String FILTERPROPERTY_QUERY_AFFECTED_ENTIES_ALIAS = "AffectedEntities";
    
    public static final String FILTER_PROPERTY_AFFECTED_ENTITY_SEPARATOR = ":";

    /** 
     * The shard_connection table has the following columns: id, shard_jndi.
     */
    public static final String getShardList = "SELECT id,shard_jndi FROM shard_connection ORDER BY id ";
    
    /**
     * The sequence table has the following columns: seq_name, seq_value
     */
    public static final String getEventIdNoUpdate = "SELECT seq_value FROM sequence WHERE seq_name = 'eventdata'";
    
    /**
     * FOR UPDATE locks the 'eventdata' sequence row until the transaction ends. A second caller
     * running the same read blocks until then, so it cannot read the same value before
     * updateEventId has written the new one. Run both statements on one connection inside one
     * transaction, or the lock is released after the read.
     */
    public static final String getEventId = "SELECT seq_value FROM sequence WHERE seq_name = 'eventdata' FOR UPDATE ";
    /**
     * Writes the single parameter as the new 'eventdata' sequence value regardless of its current
     * value. It relies on the lock taken by getEventId in the same transaction.
     */
    public static final String updateEventId = "UPDATE sequence SET seq_value = ? WHERE seq_name = 'eventdata' ";
    /**
     * Compare-and-set form that needs no row lock. Parameter 1 is the new value and parameter 2 is
     * the value read earlier, for example (600, 500). If another writer has already moved the row
     * to 550, the WHERE clause matches nothing and the update count is 0. That count is the only
     * signal that the read value went stale and must be read again.
     */
    public static final String safeUpdateEventId = "UPDATE sequence SET seq_value = ? WHERE seq_name = 'eventdata' AND seq_value = ?";
    
    /**
     * The requestdata_summary table has the following columns: ts_ms, guid, id, node_id, application_component_id, application_id, bt_id,
     * first_in_chain, error_occured, error_summary, summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot,
     * snapshot_data, call_chain, unresolved_call_in_call_chain, async, local_id, request_user_experience, session_guid, deep_dive_policy, 
     * delayed_deep_dive, delayed_deep_dive_offset, exit_calls_data_truncated, exit_calls_data_truncated_message, snapshot_exit_sequence, url, session_id,
     * security_id, thread_id, thread_name, warning_threshold, critical_threshold, stall_dump, local_time
     */
    public static final String insertRequestData = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE requestdata_summary FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, guid, id, node_id, application_component_id, application_id, bt_id, first_in_chain, error_occured, error_summary, "
      + " summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, @snap_data, call_chain, unresolved_call_in_call_chain, async, "
      + " local_id, request_user_experience, session_guid, deep_dive_policy, delayed_deep_dive, delayed_deep_dive_offset, exit_calls_data_truncated, @exit_calls_data_truncated_msg, "
      + "snapshot_exit_sequence, url, session_id, security_id, thread_id, thread_name, warning_threshold, critical_threshold, stall_dump, local_time) " 
      + "SET exit_calls_data_truncated_message = UNHEX(@exit_calls_data_truncated_msg), snapshot_data = UNHEX(@snap_data) ";
    		
    
    /**
     * The requestdata_exitcall table has the following columns: id, ts_ms, exitpoint_type, custom_exit_point_id, detail_string, properties_string, 
     * to_comp_id, time_taken_millis, count, error_count, calling_method, error_details, request_id, snapshot_sequence_counter
     */
    public static final String insertRequestExitCall = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE requestdata_exitcall FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'"
      + "   (ts_ms, exitpoint_type, custom_exit_point_id, @details, properties_string, to_comp_id, time_taken_millis, count, error_count, @err_details, id," 
      + "request_id, snapshot_sequence_counter, calling_method) "
      + "SET detail_string = UNHEX(@details), error_details = UNHEX(@err_details) ";
     
    
    /**
     * The requestdata_properties table has the following columns: ts_ms, request_id, type, name, value, prop_num, prop_str
     */
    public static final String insertRequestProperties = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE requestdata_properties FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, request_id, type, name, value, prop_num, prop_str )  ";
      

    /**
     * The process_snapshot_summary table has the following columns: ts_ms, guid, id, node_id, application_component_id, application_id,
     * summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, snapshot_data, local_id, local_time
     */
    public static final String insertProcSnapData = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE process_snapshot_summary FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, guid, id, node_id," +
        " application_component_id, application_id, summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, @snap_data, local_id, local_time) SET snapshot_data = UNHEX(@snap_data) ";

    /**
     * The process_snapshot_bt_calls table has the following columns: ts_ms, request_id,  bt_id, count, total_time
     */    
    public static final String insertProcSnapBtCalls = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE process_snapshot_bt_calls FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, request_id, bt_id, count, total_time )  ";
    

    /**
     * The process_snapshot_properties table has the following columns: ts_ms, request_id, type, name, value, prop_num, prop_str
     */        
    public static final String insertProcSnapProperties = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE process_snapshot_properties FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, request_id, type, name, value, prop_num, prop_str )  ";


    /**
     * The parent_snapshot_to_rsd_mapping table has the following columns: 
     * ts_ms, parent_snapshot_guid, parent_snapshot_exit_sequence, parent_snapshot_exit_sequence_sha1, snapshot_guid, rsd_id
     */
    public static final String INSERT_PARENT_SNAPSHOT_TO_RSD_MAPPING_DATA = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE parent_snapshot_to_rsd_mapping " +
        "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, parent_snapshot_guid, parent_snapshot_exit_sequence, parent_snapshot_exit_sequence_sha1, snapshot_guid, rsd_id)  ";
    
    /**
     * The process_snapshot_allocation_data table has the following columns: ts_ms, request_id, allocation_data_length, allocation_graph_data
     */
    public static final String insertProcSnapAllocationData = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE process_snapshot_allocation_data FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'" +
    		"   (ts_ms, request_id, allocation_data_length, @alloc_data )  SET allocation_graph_data = UNHEX(@alloc_data) ";
    
    /**
     * The machine_snapshot_summary table has the following columns: ts_ms, id, machine_id, cpu_usage, memory_usage, snapshot_type,
     * policy_event_type, local_time, original_length, snapshot_data 
     */
    public static final String INSERT_MACHINE_SNAPSHOT_DATA = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE machine_snapshot_summary FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'" +
    	"   (ts_ms, id, machine_id, cpu_usage, memory_usage, snapshot_type, policy_event_type, local_time, original_length, @snap_data) " +
    	"SET snapshot_data = UNHEX(@snap_data) ";

    /**
     * The top_summary_stats table has the following columns: id, type, rollup_type, ts_ms, detail_string_id, max_time, min_time,
     * total_time, count, rsd_ids, to_component_id, to_component_type, application_id, component_id, node_id
     */
    public static final String insertTopSummaryStatsItems = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE top_summary_stats FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (id, type, rollup_type, ts_ms, detail_string_id, max_time," +
    " min_time, total_time, count, rsd_ids, to_component_id, to_component_type, application_id, component_id, node_id )  ";


    /**
     * The top_summary_stats_detail_string_map table has the following columns: id, detail_string, create_ts_ms, last_modified_ts_ms
     */
    public static final String insertTssDetailString = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE top_summary_stats_detail_string_map FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (id, detail_string, create_ts_ms, last_modified_ts_ms )  ";    
    
    /**
     * Bulk-loads entity_health rows. Fields are comma-separated, each row ends with ';', and
     * values must appear in the listed column order. Unlike the other loads in this class, it
     * decodes no column with UNHEX, so each field goes in as written.
     */
    public static final String INSERT_ENTITY_HEALTH = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE entity_health FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_min, entity_type, entity_id, source, health)  ";  

    /**
     * Same lock-then-update pair as getEventId/updateEventId, but for the 'requestdata' sequence
     * row. The two statements must share a transaction for the lock to cover the update.
     */
    public static final String getRequestId = "SELECT seq_value FROM sequence WHERE seq_name = 'requestdata'  FOR UPDATE ";
    public static final String updateRequestId = "UPDATE sequence SET seq_value = ? WHERE seq_name = 'requestdata' ";
    
    
    /**
     * Lock-then-update pair for the 'process_snapshot_data' sequence row. It uses the same
     * single-transaction rule as the request and event sequences.
     */
    public static final String getProcSnapId = "SELECT seq_value FROM sequence WHERE seq_name = 'process_snapshot_data'  FOR UPDATE ";
    public static final String updateProcSnapId = "UPDATE sequence SET seq_value = ? WHERE seq_name = 'process_snapshot_data' ";
    
    /**
     * Lock-then-update pair for the 'machine_snapshot_data' sequence row. The UPDATE takes the new
     * value as its only parameter.
     */
    public static final String GET_MACHINE_SNAPSHOT_ID = "SELECT seq_value FROM sequence WHERE seq_name = 'machine_snapshot_data'  FOR UPDATE ";
    public static final String UPDATE_MACHINE_SNAPSHOT_ID = "UPDATE sequence SET seq_value = ? WHERE seq_name = 'machine_snapshot_data' ";
    
    
    /**
     * Generic form where the sequence name is bound as a parameter instead of written into the
     * text. The SELECT takes the name as its only parameter.
     */
    public static final String getTopSummaryStatsIdGeneric = "SELECT seq_value FROM sequence WHERE seq_name = ? FOR UPDATE ";
    /**
     * Parameter order is value first, then name: (newValue, seqName). This is the reverse of the
     * way getTopSummaryStatsIdGeneric takes the name alone, so swapping the two binds updates a
     * row name that does not exist and changes nothing.
     */
    public static final String updateTopSummaryStatsIdGeneric = "UPDATE sequence SET seq_value = ? WHERE seq_name = ? ";
    
    
    // counts
    public static final String countRequests = "SELECT count(*) FROM requestdata_summary ";
    /**
     * Whole-table counts with no filter. On large tables they can scan every row.
     */
    public static final String countRequestExitCalls = "SELECT count(*) FROM requestdata_exitcall ";
    public static final String countRequestProperties = "SELECT count(*) FROM requestdata_properties ";
    
    /**
     * Returns both the oldest and newest ts_ms in one row, not only the minimum. Both are NULL
     * when the table is empty.
     */
    public static final String minRequestsStats = "SELECT min(ts_ms), max(ts_ms) FROM requestdata_summary ";

    /**
     * Oldest and newest ts_ms of top_summary_stats in one row. Both are NULL when the table has no
     * rows.
     */
    public static final String minmaxTopSummaryStats = "SELECT min(ts_ms), max(ts_ms) FROM top_summary_stats ";


    
    /**
     * Column list for requestdata_properties read under the alias P. The FROM text it is paired
     * with must alias the table as P. The seven columns match PROC_SNAP_PROPERTIES_SELECT_LIST in
     * name and order, so one row reader can serve both.
     */
    public static final String REQUEST_PROPERTIES_SELECT_LIST = " P.ts_ms, P.request_id, P.type, P.name, P.value, P.prop_num, P.prop_str   ";

    /**
     * Uses named parameters (:id, :starttime, :endtime), so it needs a named-parameter binder
     * rather than plain JDBC positional binding. Both time bounds are inclusive. A count above 0
     * means the request id exists in the live table within the window.
     */
    public static final String REQUEST_COUNT = "select count(id) FROM requestdata_summary WHERE id = :id and ts_ms >= :starttime and ts_ms <= :endtime LIMIT 1";
    
    /**
     * Same existence check against requestdata_archive_summary. Checking both this and
     * REQUEST_COUNT covers a request whether or not it has been archived.
     */
    public static final String REQUEST_COUNT_ARCHIVE = "select count(id) FROM requestdata_archive_summary WHERE id = :id and ts_ms >= :starttime and ts_ms <= :endtime LIMIT 1";

    // end request count
    public static final String getRequestSummaryIdsTsms = "SELECT id, ts_ms FROM requestdata_summary S WHERE <WHERE_CLAUSE> ";
    /**
     * <SUB_QUERY> is replaced by a full SELECT that yields an id column, for example
     * getRequestSummaryIdsTsms after its own substitution. MySQL requires every derived table to
     * have an alias, which is why "as T" is present.
     */
    public static final String getRequestSummaryIds = "SELECT id FROM ( <SUB_QUERY> ) as T";
    /**
     * Column expression naming the request id when the source subquery is aliased B. It must agree
     * with REQUEST_ID_USING_SUBQUERY below.
     */
    public static final String REQUEST_ID_FIELD_FROM_SUBQUERY = "B.request_id";
    
    /**
     * The two REQUEST_ID_ fragments combine as REQUEST_ID_USING_SUBQUERY + "<table> B" +
     * REQUEST_ID_INCLAUSE_SUBQUERY. The caller's FROM text must supply the alias B, because both
     * fragments refer to B.request_id.
     */
    public static final String REQUEST_ID_USING_SUBQUERY = "SELECT B.request_id FROM ";
    /**
     * <INLIST> and every other IN placeholder in this class take their own parentheses, for
     * example "(4, 7, 9)", since none are written around the token. MySQL rejects an empty "()",
     * so the list needs at least one value.
     */
    public static final String REQUEST_ID_INCLAUSE_SUBQUERY = " WHERE B.request_id IN <INLIST> ";
    
    /**
     * Narrows an already-built request WHERE clause to ids already held in memory. It starts with
     * AND, so it can only follow at least one existing condition, never stand first after WHERE.
     */
    public static final String getRequestsCachedIds = "  AND S.id IN <INLIST> ";
    /**
     * Same narrowing for queries over requestdata_properties aliased P. The <INLIST> list matches
     * P.request_id.
     */
    public static final String getRequestPropsCachedIds = "  AND P.request_id IN <INLIST> ";
    /**
     * Finds request ids through their property rows. <WHERE_CLAUSE> is built from the P-based
     * fragments such as REQUEST_WHERE_CLAUSE_DATA_COLL_TYPE, so it cannot contain S-based
     * fragments.
     */
    public static final String getRequestPropsIds = "SELECT request_id FROM requestdata_properties P WHERE <WHERE_CLAUSE>  ";


    // Special clauses
    public static final String REQUEST_WHERE_CLAUSE_TIME = " <TIME_RANGE> ";

    // End Special clauses
    
    public static final String REQUEST_WHERE_CLAUSE_TYPE = "S.request_user_experience IN <IN> ";
    /**
     * The S-prefixed WHERE fragments below apply to requestdata_summary aliased S. Fragments that
     * end in IN <IN> need a parenthesised list. The caller joins them with AND_CLAUSE_GENERIC.
     */
    public static final String REQUEST_WHERE_CLAUSE_POLICY = "S.deep_dive_policy IN <IN> ";
    /**
     * Matches requests whose session_guid is in the supplied list. The list takes its own
     * parentheses.
     */
    public static final String REQUEST_WHERE_CLAUSE_DIAG_GUID = "S.session_guid IN <IN> ";
    /**
     * Boolean flag filters take no substitution and can be appended as they are.
     */
    public static final String REQUEST_WHERE_CLAUSE_FIRST_IN_CHAIN = " S.first_in_chain = true  ";
    /**
     * Keeps only requests whose error_occured flag is true.
     */
    public static final String REQUEST_WHERE_CLAUSE_ERROR_OCCURED = " S.error_occured = true  ";
    /**
     * Matches requests that have a snapshot and whose delayed_deep_dive flag is false.
     * REQUEST_WHERE_CLAUSE_HAS_SNAP drops the second test and so also matches delayed ones.
     */
    public static final String REQUEST_WHERE_CLAUSE_DIAG = " (S.delayed_deep_dive = false AND S.has_snapshot = true) ";
    /**
     * Matches every request with a snapshot, delayed or not.
     */
    public static final String REQUEST_WHERE_CLAUSE_HAS_SNAP = " (S.has_snapshot = true) ";
    /**
     * The whole entity condition replaces <ENTITY_FILTER>, including any column names and
     * parentheses. The fragment adds nothing around it.
     */
    public static final String REQUEST_WHERE_CLAUSE_ENTITY = " <ENTITY_FILTER> ";

    /**
     * <GUID> takes a parenthesised list of quoted guid strings.
     */
    public static final String REQUEST_WHERE_CLAUSE_GUID = " S.guid IN <GUID>  ";
    
    /**
     * The P-prefixed fragments apply to requestdata_properties aliased P. Placeholders written
     * inside single quotes are substituted as bare text, so the quotes already in the fragment
     * delimit the value.
     */
    public static final String REQUEST_WHERE_CLAUSE_DATA_COLL_TYPE = " (P.type = '<COLL_TYPE>') ";
    /**
     * Exact match on the property name; case sensitivity depends on the column's collation.
     */
    public static final String REQUEST_WHERE_CLAUSE_DATA_COLL_HEADER_ONLY = " P.name = '<NAME>' ";
    /**
     * LIKE with % on both sides is a substring match: a <VALUE> of "abc" matches "xxabcyy" as well
     * as "abc". A leading % also means an index on value cannot narrow the scan.
     */
    public static final String REQUEST_WHERE_CLAUSE_DATA_COLL_VALUE_ONLY = " P.value like '%<VALUE>%' ";
    /**
     * Pairs a property type with numeric ids held in prop_num. Both halves sit in one
     * parenthesised term, so joining it with OR to another fragment does not split the type test
     * from its id list.
     */
    public static final String REQUEST_WHERE_CLAUSE_ERRORID = " (P.type = '<ERRORID_TYPE>' AND P.prop_num IN <ERRORID_IN> ) ";
    /**
     * Same pairing of a type with a prop_num id list, under separate placeholder names. Both
     * fragments can then be substituted in one string without clashing.
     */
    public static final String REQUEST_WHERE_CLAUSE_SEP_ID = " (P.type = '<SEP_ID_TYPE>' AND P.prop_num IN <SEP_ID_IN> ) ";
    /**
     * Matches string values in prop_str rather than prop_num. The <E2E_USER_EX_VALUE_IN> list must
     * therefore hold quoted strings.
     */
    public static final String REQUEST_WHERE_E2E_USER_EXPERIENCE = " (P.type = '<E2E_USER_EX_TYPE>' AND P.prop_str IN <E2E_USER_EX_VALUE_IN> ) ";
    /**
     * Threshold test, inclusive: a <E2E_LATENCY_PROP_NUM> of 500 keeps rows whose prop_num is 500
     * or more.
     */
    public static final String REQUEST_WHERE_E2E_LATENCY = " (P.type = '<E2E_LATENCY>' AND P.prop_num >= <E2E_LATENCY_PROP_NUM> ) ";
    
    /**
     * Inclusive lower bound on execution time. A <TIME> of 1000 keeps requests that took 1000 ms
     * or more.
     */
    public static final String REQUEST_WHERE_CLAUSE_EXECTIME = " S.time_taken_millis >= <TIME>  ";
    /**
     * The three LIKE fragments for session, user and url all wrap the value in % on both sides.
     * Each is a substring match, not an equality test.
     */
    public static final String REQUEST_WHERE_CLAUSE_SESSION = " S.session_id like '%<SESSION>%'  ";
    public static final String REQUEST_WHERE_CLAUSE_USER = " S.security_id like '%<USER>%'  ";
    /**
     * Substring match on the stored url.
     */
    public static final String REQUEST_WHERE_CLAUSE_URL = " S.url like '%<URL>%'  ";

    /**
     * Id expressions used to pick which id column a built query selects: S.id when reading
     * summaries, P.request_id when reading properties.
     */
    public static final String REQUEST_ID = " S.id ";
    public static final String REQUEST_ID_PROP = " P.request_id ";

    
    /**
     * TRUNCATE removes every row whatever the id, and in MySQL it commits implicitly. It cannot be
     * rolled back as part of a surrounding transaction.
     */
    public static final String purgeAllRequestData = "TRUNCATE TABLE requestdata_summary ";
    /**
     * Empties requestdata_exitcall completely.
     */
    public static final String purgeAllRequestExitCalls = "TRUNCATE TABLE requestdata_exitcall ";
    /**
     * Empties requestdata_properties completely.
     */
    public static final String purgeAllRequestProperties = "TRUNCATE TABLE requestdata_properties ";

    /**
     * Copies whole summary rows into the archive table. The insert column list and the SELECT list
     * must stay in the same order, because values are matched by position. A column added to
     * requestdata_summary has to be added to both lists here and to insertRequestData.
     */
    public static final String archiveRequest = "INSERT INTO requestdata_archive_summary (ts_ms, guid, id, node_id, application_component_id, application_id," +
    	" bt_id, first_in_chain, error_occured, error_summary, summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, snapshot_data," +
    	" call_chain, unresolved_call_in_call_chain, async, local_id, request_user_experience, session_guid, deep_dive_policy, delayed_deep_dive, delayed_deep_dive_offset, " +
    	"exit_calls_data_truncated, exit_calls_data_truncated_message, snapshot_exit_sequence, url, session_id, security_id, thread_id, thread_name, warning_threshold," +
    	" critical_threshold, stall_dump, " +
    	"local_time) SELECT ts_ms, guid, id, node_id, application_component_id, application_id, bt_id, first_in_chain, error_occured, error_summary, summary, time_taken_millis, " +
    	"cpu_time_taken_millis, original_length, has_snapshot, snapshot_data, call_chain, unresolved_call_in_call_chain, async, local_id, request_user_experience, session_guid," +
    	" deep_dive_policy, delayed_deep_dive, delayed_deep_dive_offset, exit_calls_data_truncated, exit_calls_data_truncated_message, snapshot_exit_sequence, url, session_id, security_id," +
    	" thread_id, thread_name, warning_threshold, critical_threshold, stall_dump, local_time FROM requestdata_summary WHERE id in <IN> ";

    /**
     * Copies exit-call rows for the given request ids. It filters by request_id, so the <IN> list
     * holds summary ids, not exit-call ids.
     */
    public static final String archiveRequestExitCalls = "INSERT INTO requestdata_archive_exitcall (ts_ms, id, exitpoint_type, custom_exit_point_id, detail_string, properties_string, to_comp_id, time_taken_millis, count, error_count, " +
    		"calling_method, error_details, request_id, snapshot_sequence_counter) " +
    		"SELECT ts_ms, id, exitpoint_type, custom_exit_point_id, detail_string, properties_string, to_comp_id, time_taken_millis, count, error_count, calling_method, error_details," +
    		" request_id, snapshot_sequence_counter FROM requestdata_exitcall WHERE request_id in <IN> ";

    /**
     * Copies property rows for the given request ids into the archive. Its <IN> list is the same
     * one passed to archiveRequest.
     */
    public static final String archiveRequestProperties = "INSERT INTO requestdata_archive_properties (ts_ms, request_id, type, name, value, prop_num, prop_str) " +
    		"SELECT ts_ms, request_id, type, name, value, prop_num, prop_str FROM requestdata_properties WHERE request_id in <IN> ";

    /**
     * Deletes a request's summary row and its matching exit-call and property rows in one
     * multi-table DELETE. The LEFT JOINs still remove a summary row with no children. Child rows
     * are joined on ts_ms as well as request_id, so a child whose ts_ms differs from its parent's
     * is not removed. Run it only after the three archive inserts for the same <IN> list, or the
     * rows are gone before they are copied.
     */
    public static final String deleteArchivedRequest = "DELETE S, E, P FROM requestdata_summary S LEFT JOIN requestdata_exitcall E ON E.request_id = S.id AND E.ts_ms = S.ts_ms " +
    	"LEFT JOIN requestdata_properties P ON P.request_id = S.id AND P.ts_ms = S.ts_ms WHERE S.id in <IN> ";

    /**
     * Unfiltered list of every archived request id. The result grows with the archive table.
     */
    public static final String archivedRequestIds = "SELECT id FROM requestdata_archive_summary ";

    /**
     * Maps guids to ids. The <IN> list holds quoted guid strings. Unknown guids simply yield no
     * row, so the result can be shorter than the list.
     */
    public static final String requestGuidsToIds = "SELECT id FROM requestdata_summary WHERE guid IN <IN> ";
    
    /**
     * MAX over an empty table returns one row holding NULL, not zero rows.
     */
    public static final String latestRequestId = "SELECT max(id) FROM requestdata_summary ";
    // end request
    

    // start process data
    
    // counts
    public static final String countProcSnaps = "SELECT count(*) FROM process_snapshot_summary ";

    /**
     * Unfiltered count of all process snapshot property rows.
     */
    public static final String countProcSnapProperties = "SELECT count(*) FROM process_snapshot_properties ";
    
    /**
     * Oldest and newest ts_ms of process snapshots in one row. Both are NULL when the table is
     * empty.
     */
    public static final String minProcSnapStats = "SELECT min(ts_ms), max(ts_ms) FROM process_snapshot_summary ";

    // lists
    public static final String PROC_SNAP_FROM_CLAUSE = " process_snapshot_summary S  ";
    
    /**
     * Each FROM fragment fixes a table alias (S, P, B, A). The select lists and join conditions
     * below are written against exactly these letters.
     */
    public static final String PROC_SNAP_PROPERTIES_FROM_CLAUSE =  " process_snapshot_properties P ";
    
    /**
     * Binds process_snapshot_bt_calls to alias B, which PROC_SNAP_BT_CALLS_SELECT_LIST and
     * PROC_SNAP_BT_CALLS_JOIN use.
     */
    public static final String PROC_SNAP_BT_CALLS_FROM_CLAUSE =  " process_snapshot_bt_calls B ";

    /**
     * Binds process_snapshot_allocation_data to alias A, which the allocation select list and join
     * use.
     */
    public static final String PROC_SNAP_ALLOC_DATA_FROM_CLAUSE = " process_snapshot_allocation_data A ";
    
    /**
     * Seven property columns under alias P, in the same order as REQUEST_PROPERTIES_SELECT_LIST.
     */
    public static final String PROC_SNAP_PROPERTIES_SELECT_LIST = " P.ts_ms, P.request_id, P.type, P.name, P.value, P.prop_num, P.prop_str   ";
    
    /**
     * Five bt-call columns under alias B.
     */
    public static final String PROC_SNAP_BT_CALLS_SELECT_LIST =  " B.ts_ms, B.request_id, B.bt_id, B.count, B.total_time ";

    /**
     * Eleven summary columns under alias S. Every process-snapshot read appends exactly two more
     * columns after these, either PROC_SNAP_REAL_BLOB or PROC_SNAP_DUMMY_BLOB, so positions 12 and
     * 13 always hold the length and the data.
     */
    public static final String PROC_SNAP_SELECT_PREFIX = "SELECT S.ts_ms, S.guid, S.id, S.node_id," +
    " S.application_component_id, S.application_id, S.summary, S.time_taken_millis, S.cpu_time_taken_millis, S.local_id,S.local_time ";
    
    /**
     * The two column names are unqualified. They resolve to S only while no other table in the
     * same FROM has a column of either name.
     */
    public static final String PROC_SNAP_REAL_BLOB = ", original_length, snapshot_data ";

    /**
     * Four allocation columns under alias A, including the allocation graph blob.
     */
    public static final String PROC_SNAP_ALLOC_DATA_SELECT_LIST = " A.ts_ms, A.request_id, A.allocation_data_length, A.allocation_graph_data ";
    
    /**
     * Puts the constant 0 and the literal 'blob' in the two blob positions. List queries keep the
     * same column layout as the full reads but never fetch snapshot_data.
     */
    public static final String PROC_SNAP_DUMMY_BLOB = ", 0,  'blob' ";

    /**
     * Positional form of the existence check: bind id, start time, end time, in that order, with
     * both bounds inclusive.
     */
    public static final String PROC_SNAP_COUNT = "select count(*) FROM process_snapshot_summary S WHERE S.id = ? AND S.ts_ms >= ? AND S.ts_ms <= ? LIMIT 1";
    
    /**
     * Same check against process_snapshot_archive_summary, with the same three parameters.
     */
    public static final String PROC_SNAP_COUNT_ARCHIVE = "select count(*) FROM process_snapshot_archive_summary S WHERE S.id = ? AND S.ts_ms >= ? AND S.ts_ms <= ? LIMIT 1";

    // join definitions
    public static final String PROC_SNAP_PROPERTIES_JOIN = "  P.request_id = S.id  ";
    
    /**
     * The join conditions carry no AND of their own. Each <BTIME>, <PTIME> or <ATIME> token placed
     * after them must either start with AND, as in " AND B.ts_ms = S.ts_ms ", or be replaced with
     * empty text.
     */
    public static final String PROC_SNAP_BT_CALLS_JOIN =  "  B.request_id = S.id  ";

    /**
     * Links allocation rows to their snapshot by request_id.
     */
    public static final String PROC_SNAP_ALLOC_DATA_JOIN = "  A.request_id = S.id  ";

    /**
     * Selects process snapshot ids matching a <WHERE_CLAUSE> built from the PROC_SNAP_WHERE_CLAUSE
     * fragments against alias S.
     */
    public static final String getProcSnapSummaryIds = "SELECT id FROM process_snapshot_summary S WHERE <WHERE_CLAUSE> ";
    
    /**
     * Leading-AND narrowing to cached ids. It must follow at least one condition already in the
     * WHERE clause.
     */
    public static final String getProcSnapsCachedIds = "  AND S.id IN <INLIST> ";
    /**
     * Leading-AND narrowing of property queries to cached request ids under alias P.
     */
    public static final String getProcSnapRequestCachedIds = "  AND P.request_id IN <INLIST> ";
    /**
     * Finds process snapshot ids through their property rows. The clause must use alias P.
     */
    public static final String getProcSnapPropsIds = "SELECT request_id FROM process_snapshot_properties P WHERE <WHERE_CLAUSE>  ";
    
    /**
     * Row layout is 29 columns: 13 summary (11 plus the real blob pair), then 5 bt-call, 7
     * property and 4 allocation columns. The LEFT JOINs keep a snapshot with no child rows and
     * fill NULLs, but they multiply rows: 2 bt-call rows, 3 property rows and 1 allocation row
     * give 2 × 3 × 1 = 6 result rows for one snapshot. Readers must therefore fold repeated rows
     * together. All three time tokens must be replaced before execution.
     */
    private static final String GET_PROC_SNAP_QUERY_PREFIX = PROC_SNAP_SELECT_PREFIX + PROC_SNAP_REAL_BLOB +", B.ts_ms, B.request_id, B.bt_id, B.count, B.total_time "
        + ", P.ts_ms, P.request_id, P.type, P.name, P.value, P.prop_num, P.prop_str   " + ", A.ts_ms, A.request_id, A.allocation_data_length, A.allocation_graph_data  FROM " +
        PROC_SNAP_FROM_CLAUSE + " LEFT JOIN " + PROC_SNAP_BT_CALLS_FROM_CLAUSE + " ON (" + PROC_SNAP_BT_CALLS_JOIN + " <BTIME> ) LEFT JOIN " +
        PROC_SNAP_PROPERTIES_FROM_CLAUSE + " ON (" + PROC_SNAP_PROPERTIES_JOIN + " <PTIME> ) LEFT JOIN " + PROC_SNAP_ALLOC_DATA_FROM_CLAUSE + " ON (" +
        PROC_SNAP_ALLOC_DATA_JOIN + " <ATIME> )";

    /**
     * Full read of one snapshot with its blob and children. The single ? is the snapshot id.
     */
    public static final String getProcSnapsById = GET_PROC_SNAP_QUERY_PREFIX +" WHERE  S.id = ? ";

    /**
     * Select process snapshot by guid
     */
    public static final String getProcSnapsByGuid = GET_PROC_SNAP_QUERY_PREFIX +" WHERE  S.guid = ? ";
    
    /**
     * List read: no joins and no blob. It returns 13 columns per id in <ID_IN>, one row each.
     */
    public static final String getProcSnapsByFilter = PROC_SNAP_SELECT_PREFIX + PROC_SNAP_DUMMY_BLOB + " FROM " +
    	PROC_SNAP_FROM_CLAUSE + " WHERE  S.id IN <ID_IN> ";
    
    /**
     * List read with properties. Each snapshot repeats once per property row, or appears once with
     * NULL property columns when it has none. <PTIME> must be substituted as for the full read.
     */
    public static final String getProcSnapsByFilterWithProps = PROC_SNAP_SELECT_PREFIX + PROC_SNAP_DUMMY_BLOB + ","
        + PROC_SNAP_PROPERTIES_SELECT_LIST + " FROM " + PROC_SNAP_FROM_CLAUSE + " LEFT JOIN " + PROC_SNAP_PROPERTIES_FROM_CLAUSE + " ON" +
        " (" + PROC_SNAP_PROPERTIES_JOIN + " <PTIME> ) WHERE  S.id IN <ID_IN> ";
    
    /**
     * The process-snapshot WHERE fragments mirror the request ones and use alias S. <TIME_RANGE>
     * and <ENTITY_FILTER> are replaced by complete conditions.
     */
    public static final String PROC_SNAP_WHERE_CLAUSE_TIME = " <TIME_RANGE> ";
    /**
     * Entity condition replaced whole, including any column names and parentheses.
     */
    public static final String PROC_SNAP_WHERE_CLAUSE_ENTITY = " <ENTITY_FILTER> ";
    /**
     * <GUID> takes a parenthesised list of quoted guid strings.
     */
    public static final String PROC_SNAP_WHERE_CLAUSE_GUID = " S.guid IN <GUID>  ";
    /**
     * Inclusive lower bound on execution time in milliseconds.
     */
    public static final String PROC_SNAP_WHERE_CLAUSE_EXECTIME = " S.time_taken_millis >= <TIME>  ";
    
    /**
     * Id expressions for choosing which column a built query selects: S.id for summaries,
     * P.request_id for properties.
     */
    public static final String PROC_SNAP_ID = " S.id ";
    /**
     * Property-side id column, matched against summary ids.
     */
    public static final String PROC_SNAP_ID_REQUEST_ID = " P.request_id ";
   
    /**
     * Copies whole process snapshot summary rows, matched by id, into the archive. Insert and
     * select lists must stay aligned by position.
     */
    public static final String archiveProcSnap = "INSERT INTO process_snapshot_archive_summary (ts_ms, guid, id, node_id, " +
        "application_component_id, application_id, summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot," +
    	" snapshot_data, local_id, local_time) SELECT ts_ms, guid, id, node_id, application_component_id, application_id, summary, time_taken_millis," +
    	" cpu_time_taken_millis, original_length, has_snapshot, snapshot_data, local_id, local_time FROM process_snapshot_summary WHERE id in <IN> ";
    /**
     * Archive copy of property rows, keyed by request_id, so the <IN> list holds snapshot ids.
     */
    public static final String archiveProcSnapProperties = "INSERT INTO process_snapshot_archive_properties (ts_ms, request_id, type, name, value, prop_num, prop_str) " +
    		"SELECT ts_ms, request_id, type, name, value, prop_num, prop_str FROM process_snapshot_properties WHERE request_id in <IN> ";
    /**
     * Archive copy of bt-call rows for the same snapshot ids.
     */
    public static final String archiveProcSnapBtCalls = "INSERT INTO process_snapshot_archive_bt_calls (ts_ms, request_id, bt_id, count, total_time) " +
    		"SELECT ts_ms, request_id, bt_id, count, total_time FROM process_snapshot_bt_calls WHERE request_id in <IN> ";
    /**
     * Unfiltered list of every archived process snapshot id.
     */
    public static final String archivedProcSnapIds = "SELECT id FROM process_snapshot_archive_summary ";
    /**
     * Archive copy of allocation data, including the graph blob, for the same snapshot ids.
     */
    public static final String archiveProcSnapAllocationData = "INSERT INTO process_snapshot_archive_allocation_data (ts_ms, request_id, allocation_data_length, allocation_graph_data) " +
    		"SELECT ts_ms, request_id, allocation_data_length, allocation_graph_data FROM process_snapshot_allocation_data WHERE request_id in <IN> ";
    
    /**
     * Query to map snapshot guids to their ids
     */
    public static final String procSnapGuidsToIds = "SELECT id FROM process_snapshot_summary WHERE guid IN <IN> ";
    
    /**
     * Unlike deleteArchivedRequest, process snapshot data is removed by four separate statements.
     * All four must be run with the same <IN> list to leave no child rows whose summary is gone.
     */
    public static final String deleteProcSnapSummaryByIds = "DELETE FROM process_snapshot_summary WHERE id in <IN> ";
    /**
     * Deletes property rows by request_id, which matches the snapshot id.
     */
    public static final String deleteProcSnapPropertiesByIds = "DELETE FROM process_snapshot_properties WHERE request_id in <IN> ";
    /**
     * Deletes bt-call rows for the same snapshot ids.
     */
    public static final String deleteProcSnapBtCallsByIds = "DELETE FROM process_snapshot_bt_calls WHERE request_id in <IN> ";
    /**
     * Deletes allocation rows for the same snapshot ids.
     */
    public static final String deleteProcSnapAllocsByIds = "DELETE FROM process_snapshot_allocation_data WHERE request_id in <IN> ";
    
    /**
     * NULL when the table is empty.
     */
    public static final String latestProcSnapId = "SELECT max(id) FROM process_snapshot_summary ";
    
    // end process data
    
    // start machine snapshot data
    public static final String MACHINE_SNAPSHOT_STATS = "SELECT min(ts_ms), max(ts_ms) FROM machine_snapshot_summary ";
    
    /**
     * Eight machine snapshot columns under alias M. Like the process snapshots, reads append
     * either the real or the constant blob pair, always giving ten columns.
     */
    public static final String MACHINE_SNAPSHOT_SELECT_PREFIX = "SELECT M.ts_ms, M.id, M.machine_id, M.cpu_usage, M.memory_usage, M.snapshot_type," +
		" M.policy_event_type, M.local_time ";
        
	/**
	 * Real length and data columns, qualified with M.
	 */
	public static final String MACHINE_SNAPSHOT_REAL_BLOB = ", M.original_length, M.snapshot_data ";
	
	/**
	 * Constant 0 and 'blob' in place of the length and data, so filtered lists skip reading
	 * snapshot_data.
	 */
	public static final String MACHINE_SNAPSHOT_DUMMY_BLOB = ", 0,  'blob' ";
	
	/**
	 * Binds machine_snapshot_summary to alias M.
	 */
	public static final String MACHINE_SNAPSHOT_FROM_CLAUSE = " machine_snapshot_summary M ";
	//properties
	public static final String MACHINE_SNAPSHOT_SUMMARY_IDS = "SELECT id FROM machine_snapshot_summary M WHERE <WHERE_CLAUSE> ";
	
    /**
     * Leading-AND narrowing to cached machine snapshot ids. It must follow an existing condition.
     */
    public static final String MACHINE_SNAPSHOT_CACHED_IDS = "  AND M.id IN <INLIST> ";
    
    /**
     * Full read of one machine snapshot, blob included. The single ? is the id.
     */
    public static final String MACHINE_SNAPSHOTS_BY_ID = MACHINE_SNAPSHOT_SELECT_PREFIX + MACHINE_SNAPSHOT_REAL_BLOB + " FROM " + MACHINE_SNAPSHOT_FROM_CLAUSE + " WHERE  M.id = ? "; 
	
    /**
     * List read of the ids in <ID_IN>, without the blob.
     */
    public static final String MACHINE_SNAPSHOTS_BY_FILTER = MACHINE_SNAPSHOT_SELECT_PREFIX + MACHINE_SNAPSHOT_DUMMY_BLOB + " FROM " + MACHINE_SNAPSHOT_FROM_CLAUSE + " WHERE M.id IN <ID_IN> ";

    /**
     * The token is replaced by a complete time condition on M columns.
     */
    public static final String MACHINE_SNAPSHOT_WHERE_CLAUSE_TIME = " <TIME_RANGE> ";
    
    /**
     * Appended after a WHERE clause to return rows in ascending id order.
     */
    public static final String MACHINE_SNAPSHOT_ORDER_BY_ID = " ORDER BY M.id ";
    
    /**
     * Deletes summary rows only; machine snapshots have no child tables here.
     */
    public static final String DELETE_MACHINE_SNAPSHOT_SUMMARY_BY_IDS = "DELETE FROM machine_snapshot_summary WHERE id in <IN> ";

    /**
     * Copies the ten machine snapshot columns into the archive. The two column lists must stay
     * aligned by position.
     */
    public static final String ARCHIVE_MACHINE_SNAPSHOT = "INSERT INTO machine_snapshot_archive_summary (ts_ms, id, machine_id, cpu_usage, memory_usage, "+
    	" snapshot_type, policy_event_type, local_time, original_length, snapshot_data) SELECT ts_ms, id, machine_id, cpu_usage, memory_usage, snapshot_type," +
    	" policy_event_type, local_time,  original_length, snapshot_data FROM machine_snapshot_summary WHERE id IN <IN> ";
    
    /**
     * Unfiltered list of every archived machine snapshot id.
     */
    public static final String ARCHIVED_MACHINE_SNAPSHOT_IDS = "SELECT id FROM machine_snapshot_archive_summary ";
    
    /**
     * NULL when the table is empty.
     */
    public static final String LATEST_MACHINE_SNAPSHOT_ID = "SELECT max(id) FROM machine_snapshot_summary ";
    
    // end machine snapshot data
    
    // start events
    public static final String EVENT_SELECT_LIST = " E.id, E.summary, E.ts_min, E.event_type, E.marked_as_read, E.marked_as_resolved, E.severity, E.end_time, E.sub_type, E.guid, E.triggered_entity_type, E.triggered_entity_id ";

    /**
     * Event select lists: twelve event columns (E), two affected-entity columns (A), two
     * correlation-key columns (C), two detail columns (D), three property columns (P), two type
     * columns.
     */
    public static final String EVENT_AFFECTED_SELECT_LIST = " A.entity_type, A.entity_id ";

    /**
     * Correlation key columns read under alias C.
     */
    public static final String EVENT_CORRELATION_KEY_SELECT_LIST = " C.key_type, C.key_value ";

    /**
     * Detail name/value columns under alias D.
     */
    public static final String EVENT_DETAIL_SELECT_LIST = " D.name, D.value ";

    /**
     * Property columns under alias P. A row carries a long_value and a string_value, read as
     * separate columns.
     */
    public static final String EVENT_PROPERTY_SELECT_LIST = " P.name, P.long_value, P.string_value ";

    /**
     * Type and sub-type of one event, read by getEventType.
     */
    public static final String EVENT_TYPE_SELECT_LIST = " E.event_type, E.sub_type ";

    /**
     * The event FROM fragments fix aliases E, A and C, which the join and WHERE fragments use.
     */
    public static final String EVENT_FROM_CLAUSE = " eventdata_min E  ";

    /**
     * Binds eventdata_affected to alias A.
     */
    public static final String EVENT_AFFECTED_FROM_CLAUSE = " eventdata_affected A ";

    /**
     * Binds eventdata_correlation_key to alias C.
     */
    public static final String EVENT_CORRELATION_KEY_FROM_CLAUSE = " eventdata_correlation_key C ";
    
    /**
     * The whole event filter replaces this token. getEventSummaries already supplies the WHERE
     * keyword.
     */
    public static final String EVENT_WHERE_CLAUSE = " <WHERE_CLAUSE> ";


    //properties
    public static final String EVENT_ID = "E.id  ";

    /**
     * Id column names for choosing what a built event query selects or matches on.
     */
    public static final String EVENT_AFFECTED_ID = "A.event_id  ";

    /**
     * Event guid column under alias E.
     */
    public static final String EVENT_GUID = "E.guid  ";

    /**
     * Start of a subquery that yields event ids through affected entities. The caller appends the
     * join and a WHERE clause.
     */
    public static final String EVENT_AFFECTED_SUBQUERY_SELECT = "SELECT A.event_id FROM eventdata_affected A ";

    /**
     * Joins events in so the subquery can filter on E columns too, such as time or type.
     */
    public static final String EVENT_AFFECTED_SUBQUERY_JOIN_EVENTDATA = "JOIN eventdata_min E on (A.event_id = E.id) ";

    /**
     * Both tokens must be replaced with complete conditions. They are joined by a fixed AND, so
     * neither may be left empty.
     */
    public static final String EVENT_CORRELATION_SUBQUERY  = "SELECT event_id FROM eventdata_correlation_key C WHERE <CORRELATION_KEY_FILTER> AND <TIME_RANGE> ";



    // where clauses
    public static final String EVENT_WHERE_CLAUSE_IN = "E.id   IN <EVENT_IN> ";
    /**
     * Type, sub-type and severity filters take parenthesised lists. Whether values are quoted
     * depends on the column type.
     */
    public static final String EVENT_WHERE_CLAUSE_TYPE = "E.event_type IN <IN> ";
    /**
     * Matches events whose sub_type is in the supplied list.
     */
    public static final String EVENT_WHERE_CLAUSE_SUBTYPE = "E.sub_type IN <IN> ";
    /**
     * Keeps only events already marked as read. No fragment here selects unread ones.
     */
    public static final String EVENT_WHERE_CLAUSE_MARKED_READ = " E.marked_as_read = true  ";
    /**
     * Matches events whose severity is in the supplied list.
     */
    public static final String EVENT_WHERE_CLAUSE_SEVERITY = "E.severity IN <IN> ";
    /**
     * Replaced by a complete time condition on E columns.
     */
    public static final String EVENT_WHERE_CLAUSE_TIME = " <TIME_RANGE> ";    
    /**
     * The type is inserted inside quotes and the id bare, so <ENTITY_ID> must be numeric text.
     */
    public static final String EVENT_WHERE_CLAUSE_TRIGGERED = "(E.triggered_entity_type = '<ENTITY_TYPE>' AND E.triggered_entity_id = <ENTITY_ID>) ";

    // join definitions
    public static final String EVENT_AFFECTED_JOIN = "  E.id = A.event_id <A_TIME_RANGE> ";

    /**
     * The two join conditions carry no AND of their own. <A_TIME_RANGE> and <C_TIME_RANGE> must
     * each begin with AND, as in " AND C.ts_min = E.ts_min ", or be empty.
     */
    public static final String EVENT_CORRELATION_KEY_JOIN = "  E.id = C.event_id  <C_TIME_RANGE> ";


    /**
     * Returns 16 columns. Each event repeats once per pairing of its affected-entity rows with its
     * correlation-key rows: 2 affected and 3 keys give 6 rows, and an event with neither gives one
     * row with NULLs. Readers must group rows by E.id. Both join time tokens and <WHERE_CLAUSE>
     * must be replaced before execution.
     */
    public static final String getEventSummaries = "SELECT " + EVENT_SELECT_LIST + "," + EVENT_AFFECTED_SELECT_LIST +
    "," + EVENT_CORRELATION_KEY_SELECT_LIST + "FROM " + EVENT_FROM_CLAUSE +
    " LEFT JOIN " + EVENT_AFFECTED_FROM_CLAUSE + " ON (" + EVENT_AFFECTED_JOIN + ") " +
    "LEFT JOIN " + EVENT_CORRELATION_KEY_FROM_CLAUSE + " ON (" + EVENT_CORRELATION_KEY_JOIN+") " +
    "WHERE "+EVENT_WHERE_CLAUSE;



    /**
     * One row per detail of the event bound to ?.
     */
    public static final String getEventDetail = "SELECT " + EVENT_DETAIL_SELECT_LIST +  " FROM eventdata_detail D"+
    "  WHERE D.event_id = ? ";

    /**
     * One row per property of the event bound to ?.
     */
    public static final String getEventProperty = "SELECT " + EVENT_PROPERTY_SELECT_LIST +  " FROM eventdata_property P"+
    "  WHERE P.event_id = ? ";

    /**
     * Ends with "E.id = " and has no ? parameter, so the event id must be appended to the string
     * as literal text.
     */
    public static final String getEventType = "SELECT " + EVENT_TYPE_SELECT_LIST +  " FROM " + EVENT_FROM_CLAUSE +
    " WHERE E.id = ";


    /**
     * <FROM_TABLE> names a metric data table, <HINT> holds an optional index hint or empty text,
     * and <IN> holds metric ids. The ? is an inclusive lower bound on ts_min.
     */
    public static final String getLiveNodes = "SELECT distinct node_id FROM <FROM_TABLE> <HINT> WHERE metric_id IN <IN> and ts_min >= ? ";

    /**
     * start jdbc specific queries
     */

    public static final String countMetrics = "SELECT count(*) FROM METRIC ";

    /**
     * Six parameters, in the order name, is_virtual, application_id, time_rollup_type,
     * cluster_rollup_type, id. The version column is always written as 0.
     */
    public static final String addMetric = "INSERT INTO metric(name, is_virtual, application_id, time_rollup_type, cluster_rollup_type, id, version) VALUES (?, ?, ?, ?, ?, ?, 0)";

    /**
     * Returns the highest subpartition position of metricdata_min, or 1 when no matching row has
     * one. The filter is on table name only, so a table of that name in another schema is counted
     * too.
     */
    public static final String findNumberOfMetricDataMinTableSubPartitions = "SELECT ifnull(max(subpartition_ordinal_position), 1) FROM information_schema.partitions WHERE table_name='metricdata_min'";

    /**
     * Per-connection MEMORY table with the same columns as metricdata_min. The primary key is
     * declared USING BTREE on <SORT_COLUMNS>, so it keeps rows ordered, unlike MEMORY's default
     * hash index. Because it is TEMPORARY, creating, loading, copying and dropping must all happen
     * on one connection. Its size is capped by the session limits that setTmpTableSizeLimits sets.
     */
    public static final String createMetricDataTempTable = "CREATE TEMPORARY TABLE `metricdata_min_tmp` (" + 
		"   `ts_min` int(11) NOT NULL," +
		"   `metric_id` int(11) NOT NULL," +
		"   `rollup_type` tinyint(4) NOT NULL," +
		"   `cluster_rollup_type` tinyint(4) NOT NULL," +
                "   `node_id` int(11) NOT NULL," +
                "   `application_component_instance_id` int(11) NOT NULL," +
                "   `application_id` int(11) NOT NULL," +
                "   `count_val` bigint(20) unsigned NOT NULL," +
                "   `sum_val` bigint(20) NOT NULL," +
                "   `min_val` bigint(20) NOT NULL," +
                "   `max_val` bigint(20) NOT NULL," +
                "   `cur_val` bigint(20) NOT NULL," +
				"   PRIMARY KEY USING BTREE (<SORT_COLUMNS>) " +
		") ENGINE=MEMORY DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * The file's field order differs from the table's: sum_val comes before count_val, and
     * node_id, application_component_instance_id and application_id come last. Each line must
     * follow this list, not the table definition. IGNORE skips rows that repeat a primary key
     * already loaded instead of failing the load.
     */
    public static final String insertMetricDataForSort = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt'  IGNORE INTO TABLE metricdata_min_tmp FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_min,metric_id,rollup_type, cluster_rollup_type, sum_val, count_val, min_val,max_val,cur_val,node_id,application_component_instance_id,application_id)  ";

    /**
     * SELECT * with no column list copies columns by position, so metricdata_min_tmp must keep
     * exactly the column order of metricdata_min. When <SORT_COLUMNS> is the same list used in the
     * CREATE, the forced primary index supplies the ORDER BY. INSERT IGNORE skips rows whose key
     * already exists in metricdata_min.
     */
    public static final String copyMetricData = "INSERT IGNORE INTO metricdata_min " +
                                                "  SELECT * " +
                                                "  FROM metricdata_min_tmp FORCE INDEX FOR ORDER BY (PRIMARY) " +
                                                "  ORDER BY <SORT_COLUMNS>";

    /**
     * IF EXISTS keeps this from failing when the temporary table was never created or was already
     * dropped on this connection.
     */
    public static final String dropMetricDataTempTable = "DROP TEMPORARY TABLE IF EXISTS metricdata_min_tmp";

        /*
        *
        * Event Queries
        *
        */
        public static final String insertEventData = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE eventdata_min FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' (ts_min, id, event_type, severity, summary, marked_as_read, marked_as_resolved, end_time, guid, sub_type, triggered_entity_type, triggered_entity_id)  " ;
        /**
         * Event child loads use the same comma-field, semicolon-line format. Each row carries
         * ts_min with event_id so it lines up with the ts_min joins used when deleting events.
         */
        public static final String insertEventDetailData = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE eventdata_detail FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' (ts_min, event_id, name,value)  " ;
        /**
         * Property rows load name, long_value and string_value as separate fields in that order.
         */
        public static final String insertEventPropertyData = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE eventdata_property FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' (ts_min, event_id, name, long_value, string_value)  " ;
        /**
         * Note that entity_id precedes entity_type in the file, which is the reverse of
         * EVENT_AFFECTED_SELECT_LIST's read order.
         */
        public static final String insertEventAffectedData = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE eventdata_affected FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' (ts_min, event_id, entity_id, entity_type)  " ;
        /**
         * Correlation key rows load key_type then key_value.
         */
        public static final String insertEventCorrelationKeyData = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE eventdata_correlation_key FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' (ts_min, event_id, key_type, key_value)  " ;

        /**
         * NULL when eventdata_min is empty.
         */
        public static final String latestEventId = "SELECT max(id) FROM eventdata_min ";
        
        /**
         * Event time bounds use ts_min, not ts_ms as the request tables do.
         */
        public static final String minEventStats = "SELECT min(ts_min), max(ts_min) FROM eventdata_min ";
        
        /**
         * Unfiltered counts, one per event table.
         */
        public static final String countEvents = "SELECT count(*) FROM eventdata_min ";
        /**
         * Whole-table count of eventdata_detail.
         */
        public static final String countEventDetail = "SELECT count(*) FROM eventdata_detail ";
        /**
         * Whole-table count of eventdata_property.
         */
        public static final String countEventProperty = "SELECT count(*) FROM eventdata_property ";
        /**
         * Whole-table count of eventdata_affected.
         */
        public static final String countEventAffected = "SELECT count(*) FROM eventdata_affected ";
        /**
         * Whole-table count of eventdata_correlation_key.
         */
        public static final String countEventCorrelationKey = "SELECT count(*) FROM eventdata_correlation_key ";

                
        // get max ts_min for any metricdata_... table
        public static final String metricDataMaxTsMin = "SELECT max(ts_min) FROM <METRIC_TABLE>";

        // get max ts_min >= start_ts_min for any metricdata_... table
        public static final String metricDataMaxTsMinAtOrAfter = "SELECT max(ts_min) FROM <METRIC_TABLE> WHERE <START_TS_MIN> <= ts_min";

        // get max ts_min >= start_ts_min and < end_ts_min for any metricdata_... table
        public static final String metricDataMaxTsMinInRange = "SELECT max(ts_min) FROM <METRIC_TABLE> WHERE <START_TS_MIN> <= ts_min AND ts_min < <END_TS_MIN>";

        // get min ts_min for any metricdata_... table
        public static final String metricDataMinTsMin = "SELECT min(ts_min) FROM <METRIC_TABLE>";

        // get min ts_min >= start_ts_min and < end_ts_min for any metricdata_... table
        public static final String metricDataMinTsMinInRange = "SELECT min(ts_min) FROM <METRIC_TABLE> WHERE <START_TS_MIN> <= ts_min AND ts_min < <END_TS_MIN>";

        // get max ts_min of metricdata_min
        public static final String minMax = "SELECT max(ts_min) FROM metricdata_min";
                
        /**
         * 
         * Virtual Metric Rollup
         * 
         */
        
        // read last virtual metrics rollup processed for metricdata_min
        public static final String getLastVirtualMetricsRollupTsMin = "SELECT ts_min FROM last_virtual_metrics_rollup WHERE metricdata_table = 'metricdata_min'";

        // update last virtual metrics rollup processed for metricdata_min
        public static final String updateLastVirtualMetricsRollupTsMin = "UPDATE last_virtual_metrics_rollup " +
                                                                         " SET ts_min = <LAST_TS_MIN> " +
                                                                         " WHERE metricdata_table = 'metricdata_min'" +
                                                                         "    AND ts_min < <LAST_TS_MIN>";


        // virtual metrics rollup
        public static final String virtualMetricsRollup = "INSERT IGNORE INTO metricdata_min (ts_min, metric_id, rollup_type, cluster_rollup_type, node_id, application_component_instance_id, application_id, sum_val, count_val, min_val, max_val, cur_val) "
                        + " SELECT MD.ts_min, M.id, IF(M.time_rollup_type = 'SUM', 1, IF (M.time_rollup_type = 'AVERAGE', 0, 2)), IF(M.cluster_rollup_type = 'INDIVIDUAL', 0, 1), "
                        + " MD.node_id, MD.application_component_instance_id, M.application_id, "
                        + " SUM(sum_val), " // sum
                        + " SUM(count_val), " // count
                        + " ifnull(MIN(if(count_val = 0, NULL, min_val)), 0), " // min...we need to ignore 0s for min
                        + "MAX(max_val), " // max
                        + "SUM(cur_val) " // current
                        + "FROM metricdata_min MD, virtual_metric_metric_mapping VM, metric M "
                        + "WHERE ts_min = <TS_MIN> AND "
                        + " MD.metric_id = VM.metric_id AND "
                        + " VM.virtual_metric_id = M.id "
                        + "GROUP BY  MD.ts_min, M.id, MD.node_id, MD.application_component_instance_id ";

        /**
         * Sets both session limits to the same <TMP_TABLE_SIZE>. In MySQL an in-memory internal
         * temporary table is limited by the smaller of the two, and a MEMORY table such as
         * metricdata_min_tmp by max_heap_table_size. The values last only for this session.
         */
        public static final String setTmpTableSizeLimits = "SET SESSION tmp_table_size=<TMP_TABLE_SIZE>, SESSION max_heap_table_size=<TMP_TABLE_SIZE>";
        
        /**
         * Returns both limits to the server's global values. It must run on the same connection as
         * setTmpTableSizeLimits to undo it.
         */
        public static final String restoreDefaultTmpTableSizeLimits = "SET SESSION tmp_table_size=DEFAULT, SESSION max_heap_table_size=DEFAULT";

        /**
         *
         *  Rollup Queries
         *
         */

        // sets the group count of aggregated virtual metrics
        public static final String btgGroupCountUpdate = "update <TABLE_NAME> MDHA,  (select MDH.ts_min, VMM.virtual_metric_id as metric_id, MDH.application_component_instance_id, 100 * count(*) as group_count from <FROM_TABLE_NAME> MDH, virtual_metric_metric_mapping VMM where MDH.ts_min = <TS_MIN> and MDH.metric_id = VMM.metric_id group by VMM.virtual_metric_id, MDH.application_component_instance_id) GC set MDHA.group_count_val = group_count where GC.ts_min = MDHA.ts_min and MDHA.ts_min = <TS_MIN> and GC.metric_id = MDHA.metric_id and GC.application_component_instance_id = MDHA.application_component_instance_id";

        // index names and their columns for a table of the current schema
        public static final String findIndicesForTable = "SELECT INDEX_NAME, group_concat(COLUMN_NAME ORDER BY SEQ_IN_INDEX SEPARATOR ', ') AS indexColumns   FROM information_schema.STATISTICS   WHERE TABLE_SCHEMA = DATABASE()     AND TABLE_NAME = '<TABLE_NAME>'   GROUP BY INDEX_NAME";

        // 10 Min
        public static final String sortedTenMinRollup = "INSERT IGNORE INTO metricdata_ten_min (ts_min, metric_id, rollup_type, cluster_rollup_type,node_id, application_component_instance_id, application_id, sum_val, count_val, min_val, max_val, cur_val, weight_value_square, weight_value)  SELECT  ((ts_min DIV 10) * 10) min_ts, metric_id, MAX(rollup_type) rollup_type, MAX(cluster_rollup_type) cluster_rollup_type,     node_id, application_component_instance_id, MAX(application_id) application_id,    SUM(sum_val) sum_val,   sum(count_val) count_val,   ifnull(min(if(count_val = 0, NULL, min_val)), 0) min_val,   max(max_val) max_val,    ifnull(SUBSTRING_INDEX(GROUP_CONCAT(if(count_val = 0, NULL, CAST(cur_val AS CHAR)) ORDER BY ts_min DESC), ',', 1), 0) as last_val,    SUM(CASE rollup_type WHEN 0 THEN POW(IFNULL(sum_val / count_val,0),2) * count_val WHEN 1 THEN POW(sum_val,2) * count_val WHEN 2 THEN POW(cur_val,2) * count_val ELSE 0 END) weight_value_square,      SUM(CASE rollup_type WHEN 0 THEN IFNULL(sum_val / count_val,0) * count_val WHEN 1 THEN sum_val * count_val WHEN 2 THEN cur_val * count_val ELSE 0 END) weight_value    FROM metricdata_min USE INDEX (PRIMARY)   WHERE (metric_id % <MOD_ID>) = <MOD_POS>     AND <START_TS_MIN> <= ts_min AND ts_min < <END_TS_MIN>   GROUP BY <SORT_COLUMNS>, application_component_instance_id   <ORDER_BY>";

        // Hour
        public static final String sortedHourRollup = "INSERT IGNORE INTO metricdata_hour (ts_min, metric_id, rollup_type, cluster_rollup_type, node_id, application_component_instance_id, application_id, sum_val, count_val,  min_val, max_val, cur_val, weight_value_square, weight_value, hr_of_day, hr_of_week, hr_of_month)  SELECT @hr_starting_min := ((ts_min DIV 60) * 60) min_ts,     metric_id, MAX(rollup_type) rollup_type,  MAX(cluster_rollup_type) cluster_rollup_type,     node_id, application_component_instance_id, MAX(application_id) application_id,     SUM(sum_val) sum_val,    SUM(count_val) count_val,    ifnull(min(if(count_val = 0, NULL, min_val)), 0) min_val,    max(max_val) max_val,     ifnull(SUBSTRING_INDEX(GROUP_CONCAT(if(count_val = 0, NULL, CAST(cur_val AS CHAR)) ORDER BY ts_min DESC), ',', 1 ), 0) as last_val,     SUM(weight_value_square) weight_value_square, SUM(weight_value) weight_value,     @hr := HOUR(@hr_in_default_tz := from_unixtime(@hr_starting_min * 60)),     @hr + (DAYOFWEEK(@hr_in_default_tz) - 1) * 24,     @hr + (DAYOFMONTH(@hr_in_default_tz) - 1) * 24   FROM metricdata_ten_min USE INDEX (PRIMARY)   WHERE <START_TS_MIN> <= ts_min AND ts_min < <END_TS_MIN>   GROUP BY <SORT_COLUMNS>, application_component_instance_id   <ORDER_BY>";

        // component rollups
        public static final String sortedMinCompRollup = "INSERT IGNORE INTO metricdata_min_agg (ts_min, metric_id, application_component_instance_id, application_id,   group_count_val, sum_val, count_val, min_val, max_val, cur_val)  SELECT  ts_min, metric_id,  application_component_instance_id, MAX(application_id),  COUNT(*) * 100,  SUM(sum_val),  SUM(count_val),  ifnull(MIN(if(count_val = 0, NULL, min_val)), 0),   MAX(max_val),   SUM(cur_val) FROM metricdata_min MD USE INDEX (PRIMARY) WHERE ts_min = <TS_MIN> GROUP BY <SORT_COLUMNS> <ORDER_BY>";

        /**
         * Merges the ten-minute rows of one ts_min into per-component rows; <SORT_COLUMNS> decides
         * which rows merge. group_count_val is COUNT(*) × 100, so 3 source rows give 300. The min
         * turns min_val of rows with count_val 0 into NULL: rows (count 0, min 0), (count 2, min
         * 5), (count 1, min 8) give 5, and 0 only if every row has count 0. INSERT IGNORE leaves
         * existing target rows unchanged on a rerun.
         */
        public static final String sortedTenMinCompRollup = "INSERT IGNORE INTO metricdata_ten_min_agg (ts_min, metric_id, application_component_instance_id,  application_id,   group_count_val, sum_val, count_val, min_val, max_val, cur_val)  SELECT  ts_min, metric_id,  application_component_instance_id, MAX(application_id),  COUNT(*) * 100,  SUM(sum_val),   SUM(count_val),   ifnull(MIN(if(count_val = 0, NULL, min_val)), 0),   MAX(max_val),   SUM(cur_val) FROM metricdata_ten_min MD USE INDEX (PRIMARY) WHERE ts_min = <TS_MIN> GROUP BY <SORT_COLUMNS> <ORDER_BY>";

        /**
         * Same merge at hourly level, also summing weight_value_square and weight_value. Every
         * source row has ts_min = <TS_MIN>, so the hr_of_day, hr_of_week and hr_of_month values,
         * which are derived from ts_min in sortedHourRollup, are identical within a group. MAX
         * simply carries that value over.
         */
        public static final String sortedHourCompRollup = "INSERT IGNORE INTO metricdata_hour_agg (ts_min, metric_id, rollup_type, cluster_rollup_type, application_component_instance_id, application_id,   group_count_val, sum_val, count_val, min_val, max_val, cur_val, weight_value_square, weight_value, hr_of_day, hr_of_week, hr_of_month) SELECT  MD.ts_min, MD.metric_id, MAX(MD.rollup_type) rollup_type,  MAX(MD.cluster_rollup_type) cluster_rollup_type,    MD.application_component_instance_id, MAX(MD.application_id),  COUNT(*) * 100,  SUM(MD.sum_val),   SUM(MD.count_val),    ifnull(MIN(if(MD.count_val = 0, NULL, MD.min_val)), 0),   MAX(MD.max_val),   SUM(MD.cur_val),  SUM(MD.weight_value_square), SUM(MD.weight_value),   MAX(MD.hr_of_day), MAX(MD.hr_of_week), MAX(MD.hr_of_month) FROM metricdata_hour MD USE INDEX (PRIMARY) WHERE ts_min = <TS_MIN> GROUP BY <SORT_COLUMNS> <ORDER_BY>";

        // application rollups
        public static final String sortedMinAppRollup = "INSERT IGNORE INTO metricdata_min_agg_app (ts_min, metric_id,  application_id,   group_count_val, sum_val, count_val, min_val, max_val, cur_val)  SELECT ts_min, metric_id, MAX(application_id),  SUM(group_count_val),  SUM(sum_val),   SUM(count_val),   ifnull(MIN(if(count_val = 0, NULL, min_val)), 0),   MAX(max_val),   SUM(cur_val) FROM metricdata_min_agg MD USE INDEX (PRIMARY) WHERE ts_min = <TS_MIN>  GROUP BY <SORT_COLUMNS> <ORDER_BY>";

        /**
         * Rolls component rows up to applications by summing group_count_val rather than counting
         * rows. Two component rows holding 300 and 200 give 500, so the total still reflects the
         * underlying node rows. It reads metricdata_ten_min_agg, so sortedTenMinCompRollup must
         * have run for the same <TS_MIN> first.
         */
        public static final String sortedTenMinAppRollup = "INSERT IGNORE INTO metricdata_ten_min_agg_app (ts_min, metric_id,  application_id,   group_count_val, sum_val, count_val, min_val, max_val, cur_val)  SELECT ts_min, metric_id, MAX(application_id),  SUM(group_count_val),  SUM(sum_val),   SUM(count_val),   ifnull(MIN(if(count_val = 0, NULL, min_val)), 0),   MAX(max_val),   SUM(cur_val) FROM metricdata_ten_min_agg MD USE INDEX (PRIMARY) WHERE ts_min = <TS_MIN> GROUP BY <SORT_COLUMNS> <ORDER_BY>";

        /**
         * Hourly application rollup from metricdata_hour_agg. It must follow sortedHourCompRollup
         * for the same <TS_MIN>, which in turn follows the hourly node rollup.
         */
        public static final String sortedHourAppRollup = "INSERT IGNORE INTO metricdata_hour_agg_app (ts_min, metric_id,  rollup_type, cluster_rollup_type, application_id,   group_count_val, sum_val, count_val, min_val, max_val, cur_val, weight_value_square, weight_value, hr_of_day, hr_of_week, hr_of_month)  SELECT  MD.ts_min, MD.metric_id, MAX(rollup_type) rollup_type, MAX(cluster_rollup_type) cluster_rollup_type,   MAX(MD.application_id),  SUM(MD.group_count_val),  SUM(MD.sum_val),   SUM(MD.count_val),   ifnull(MIN(if(MD.count_val = 0, NULL, MD.min_val)), 0),   MAX(MD.max_val),   SUM(MD.cur_val),  SUM(MD.weight_value_square), SUM(MD.weight_value),   MAX(MD.hr_of_day), MAX(MD.hr_of_week), MAX(MD.hr_of_month) FROM metricdata_hour_agg MD USE INDEX (PRIMARY) WHERE ts_min = <TS_MIN> GROUP BY <SORT_COLUMNS> <ORDER_BY>";

        /*
        *
        * End rollup queries
        *
        */

        // event state updates
        public static final String markEventAsRead = "UPDATE eventdata_min SET marked_as_read = true WHERE id IN <IN> ";

        /**
         * Sets only the resolved flag; the read flag is untouched. Ids already resolved are
         * matched and left resolved.
         */
        public static final String markEventAsResolved = "UPDATE eventdata_min SET marked_as_resolved = true WHERE id IN <IN> ";

        // event archiving
        public static final String archiveEvents = "INSERT INTO eventdata_archive_min (ts_min, id, event_type, severity, summary, marked_as_read, marked_as_resolved, end_time, sub_type, triggered_entity_type, triggered_entity_id, guid) SELECT ts_min, id, event_type, severity, summary, marked_as_read, marked_as_resolved, end_time, sub_type, triggered_entity_type, triggered_entity_id, guid FROM eventdata_min WHERE id in <IN> ";

        /**
         * The event archive inserts copy child rows by event_id. All five statements take the same
         * <IN> list as archiveEvents.
         */
        public static final String archiveEventDetails = "INSERT INTO eventdata_archive_detail (ts_min, event_id, name, value) SELECT ts_min, event_id, name, value FROM eventdata_detail WHERE event_id in <IN> ";

        /**
         * Archive copy of event property rows for the same event ids.
         */
        public static final String archiveEventProperties = "INSERT INTO eventdata_archive_property (ts_min, event_id, name, long_value, string_value) SELECT ts_min, event_id, name, long_value, string_value FROM eventdata_property WHERE event_id in <IN> ";

        /**
         * Archive copy of affected-entity rows for the same event ids.
         */
        public static final String archiveEventAffected = "INSERT INTO eventdata_archive_affected (ts_min, event_id, entity_id, entity_type) SELECT ts_min, event_id, entity_id, entity_type FROM eventdata_affected WHERE event_id in <IN> ";

        /**
         * Archive copy of correlation key rows for the same event ids.
         */
        public static final String archiveEventCorrelationKeys = "INSERT INTO eventdata_archive_correlation_key (ts_min, event_id, key_type, key_value) SELECT ts_min, event_id, key_type, key_value FROM eventdata_correlation_key WHERE event_id in <IN> ";

        /**
         * Removes an event and its affected, property, detail and key rows in one statement.
         * Children are joined on ts_min as well as event_id, so a child whose ts_min differs from
         * its event's stays. Run it only after all five archive inserts for the same list.
         */
        public static final String deleteArchivedEvent = "DELETE E, A, P, D, C FROM eventdata_min E LEFT JOIN eventdata_affected A ON A.event_id = E.id AND A.ts_min = E.ts_min LEFT JOIN eventdata_property P ON P.event_id = E.id AND P.ts_min = E.ts_min LEFT JOIN eventdata_detail D ON D.event_id = E.id AND D.ts_min = E.ts_min LEFT JOIN eventdata_correlation_key C ON C.event_id = E.id AND C.ts_min = E.ts_min WHERE E.id in <IN> ";

        /**
         * Unfiltered list of every archived event id.
         */
        public static final String archivedEventIds = "SELECT id FROM eventdata_archive_min ";

        // event deletion
        public static final String deleteEvents = "DELETE FROM eventdata_min WHERE id in <IN> ";
        /**
         * Per-table deletes by event_id, an alternative to the joined deleteArchivedEvent with no
         * ts_min condition. Running all of them with one list removes every child row of those
         * events.
         */
        public static final String deleteEventDetails = "DELETE FROM eventdata_detail WHERE event_id in <IN> ";
        /**
         * Deletes property rows of the listed events, whatever their ts_min.
         */
        public static final String deleteEventProperties = "DELETE FROM eventdata_property WHERE event_id in <IN> ";
        /**
         * Deletes affected-entity rows of the listed events.
         */
        public static final String deleteEventAffected = "DELETE FROM eventdata_affected WHERE event_id in <IN> ";
        /**
         * Deletes correlation key rows of the listed events.
         */
        public static final String deleteEventCorrelationKeys = "DELETE FROM eventdata_correlation_key WHERE event_id in <IN> ";

        // event purging
        public static final String purgeAllEvents = "TRUNCATE TABLE eventdata_min ";
        /**
         * Each TRUNCATE empties one event table entirely and commits implicitly. Truncating only
         * some of them leaves child rows with no parent or parents with no children.
         */
        public static final String purgeAllEventDetails = "TRUNCATE TABLE eventdata_detail ";
        /**
         * Empties eventdata_property completely.
         */
        public static final String purgeAllEventProperties = "TRUNCATE TABLE eventdata_property ";
        /**
         * Empties eventdata_affected completely.
         */
        public static final String purgeAllEventAffected = "TRUNCATE TABLE eventdata_affected ";
        /**
         * Empties eventdata_correlation_key completely.
         */
        public static final String purgeAllEventCorrelationKeys = "TRUNCATE TABLE eventdata_correlation_key ";

        // reset last virtual metrics rollup processed for metricdata_min
        public static final String resetLastVirtualMetricsRollupTsMin = "UPDATE last_virtual_metrics_rollup SET ts_min = 0 WHERE metricdata_table = 'metricdata_min'";

          /*
          *
          * start purge metricdata methods
          *
          */

         public static final String purgeAllMin = "TRUNCATE TABLE  metricdata_min ";

         /**
          * The metric truncates cover the three levels (node, component "_agg", application
          * "_agg_app") at each of three resolutions. Truncating a source table does not clear
          * rollups already written from it.
          */
         public static final String purgeAllMinComp = "TRUNCATE TABLE  metricdata_min_agg ";

         /**
          * Empties the per-minute application-level table.
          */
         public static final String purgeAllMinApp = "TRUNCATE TABLE  metricdata_min_agg_app ";

         /**
          * Empties the ten-minute node-level table.
          */
         public static final String purgeAllTenMin = "TRUNCATE TABLE  metricdata_ten_min ";

         /**
          * Empties the ten-minute component-level table.
          */
         public static final String purgeAllTenMinComp = "TRUNCATE TABLE  metricdata_ten_min_agg ";

         /**
          * Empties the ten-minute application-level table.
          */
         public static final String purgeAllTenMinApp = "TRUNCATE TABLE  metricdata_ten_min_agg_app ";

         /**
          * Empties the hourly node-level table.
          */
         public static final String purgeAllHour = "TRUNCATE TABLE  metricdata_hour ";

         /**
          * Empties the hourly component-level table.
          */
         public static final String purgeAllHourComp = "TRUNCATE TABLE  metricdata_hour_agg  ";

         /**
          * Empties the hourly application-level table.
          */
         public static final String purgeAllHourApp = "TRUNCATE TABLE  metricdata_hour_agg_app ";

         /*
          *
          * end purge metricdata methods
          *
          */

         /*
          *
          * start partition methods
          *
          */

         // get table description

         public static final String getDescTable = "desc <TABLE_NAME>";
         
         // get list of partitions for a table
         public static final String getPartitionList = "SELECT distinct partition_name FROM information_schema.partitions where table_schema = 'controller' " +
         		" AND table_name = '<FROM_TABLE>'";
         
         // remove old partition
         public static final String partitionDataDrop = "ALTER TABLE <FROM_TABLE> DROP PARTITION <PARTITION> ";

         /**
          * TRUNCATE PARTITION empties the named partition but keeps its definition and range.
          * Dropping a range partition removes its rows and widens the next partition's range to
          * cover them.
          */
         public static final String partitionDataTruncate = "ALTER TABLE <FROM_TABLE> TRUNCATE PARTITION <PARTITION> ";
         
         // create new partition
         public static final String partitionDataCreate = "ALTER TABLE <FROM_TABLE> REORGANIZE PARTITION PARTMAX INTO (" +
	     "   PARTITION <PARTITION> VALUES LESS THAN (<VALUE>)," +
	     "   PARTITION PARTMAX VALUES LESS THAN MAXVALUE" +
	     ")  ";
         
         // number of data in the last partition
         public static final String maxPartitionSize = "SELECT sum(table_rows) FROM information_schema.partitions where partition_name = 'PARTMAX' and table_name = '<FROM_TABLE>'";
         
         
         /*
          *
          * end partition methods
          *
          */

         /*
          *
          * start sizer methods
          *
          */
         
         public static final String minCount = "SELECT count(*) from metricdata_min";

         /**
          * Whole-table row counts, one per metric table and level.
          */
         public static final String tenMinCount = "SELECT count(*) from metricdata_ten_min";
         
         /**
          * Whole-table count of metricdata_hour.
          */
         public static final String hourCount = "SELECT count(*) from metricdata_hour";

         /**
          * Whole-table count of metricdata_min_agg.
          */
         public static final String minCompCount = "SELECT count(*) from metricdata_min_agg";

         /**
          * Whole-table count of metricdata_ten_min_agg.
          */
         public static final String tenMinCompCount = "SELECT count(*) from metricdata_ten_min_agg";
         
         /**
          * Whole-table count of metricdata_hour_agg.
          */
         public static final String hourCompCount = "SELECT count(*) from metricdata_hour_agg";

         /**
          * Whole-table count of metricdata_min_agg_app.
          */
         public static final String minAppCount = "SELECT count(*) from metricdata_min_agg_app";

         /**
          * Whole-table count of metricdata_ten_min_agg_app.
          */
         public static final String tenMinAppCount = "SELECT count(*) from metricdata_ten_min_agg_app";
         
         /**
          * Whole-table count of metricdata_hour_agg_app.
          */
         public static final String hourAppCount = "SELECT count(*) from metricdata_hour_agg_app";

         /**
          * Node tables have no group_count_val column, so the constant 100 fills that position.
          * All six of these reads then share one nine-column layout: ts_min, metric_id, entity id,
          * sum, count, min, max, group count, current. Here <TIME> is a single ts_min value.
          */
         public static final String tenMinNodeData = "SELECT ts_min, metric_id, node_id, sum_val, count_val, min_val, max_val, 100, cur_val FROM metricdata_ten_min use index (PRIMARY) WHERE ts_min = <TIME>";
         
         /**
          * Hourly node rows for one ts_min, with the same constant 100 in the group-count
          * position.
          */
         public static final String hourNodeData = "SELECT ts_min, metric_id, node_id, sum_val, count_val, min_val, max_val, 100, cur_val FROM metricdata_hour use index (PRIMARY) WHERE ts_min = <TIME>";
         
         /**
          * The entity column here is application_component_instance_id, read from the component
          * table's own group_count_val.
          */
         public static final String tenMinCompData = "SELECT ts_min, metric_id, application_component_instance_id, sum_val, count_val, min_val, max_val, group_count_val, cur_val FROM metricdata_ten_min_agg use index (PRIMARY) WHERE ts_min = <TIME>";
         
         /**
          * Hourly component rows for one ts_min.
          */
         public static final String hourCompData = "SELECT ts_min, metric_id, application_component_instance_id, sum_val, count_val, min_val, max_val, group_count_val, cur_val FROM metricdata_hour_agg use index (PRIMARY) WHERE ts_min = <TIME>";
         
         /**
          * The entity column here is application_id.
          */
         public static final String tenMinAppData = "SELECT ts_min, metric_id, application_id, sum_val, count_val, min_val, max_val, group_count_val, cur_val FROM metricdata_ten_min_agg_app use index (PRIMARY) WHERE ts_min = <TIME>";
         
         /**
          * Hourly application rows for one ts_min.
          */
         public static final String hourAppData = "SELECT ts_min, metric_id, application_id, sum_val, count_val, min_val, max_val, group_count_val, cur_val FROM metricdata_hour_agg_app use index (PRIMARY) WHERE ts_min = <TIME>";
         
         /**
          * Unlike the reads above, <TIME> here is a complete condition, for example "ts_min >= 100
          * AND ts_min < 110". <METRIC_IN> is a parenthesised id list.
          */
         public static final String minAppMetricFiltered = "SELECT ts_min, metric_id, application_id, sum_val, count_val, min_val, max_val, group_count_val, cur_val FROM metricdata_min_agg_app use index (PRIMARY) WHERE <TIME> AND metric_id IN <METRIC_IN>";
         
         /**
          * Ten-minute form of the same filtered application read. <TIME> again holds a full
          * condition.
          */
         public static final String tenMinAppMetricFiltered = "SELECT ts_min, metric_id, application_id, sum_val, count_val, min_val, max_val, group_count_val, cur_val FROM metricdata_ten_min_agg_app use index (PRIMARY) WHERE <TIME> AND metric_id IN <METRIC_IN>";
         
         /**
          * Reads the hole handling setting of every metric, unfiltered.
          */
         public static final String getAllHoleHandlingTypes = "SELECT id, hole_handling_type FROM METRIC";
         
         /**
          * Top-N read of merged top-summary-stats rows. The select ends with ", " so
          * <SELECT_APP_COMPONENT_NODE> must be one of the tssSelect fragments, with no trailing
          * comma. <AND_CLAUSE_NODE_OR_TIER>, <STATS_TYPE_CHECK> and <TO_COMPONENT_ITENTIFIER> each
          * carry their own leading AND or are empty. The rsd_ids strings of merged rows are joined
          * with '|'. <ORDER_BY_MAX_COL> and <LIMIT_NUMBER> choose the ranking column and N.
          */
         public static final String queryTSSAppComponentNodeFiveMin = "SELECT t.id, t.type, t.ts_ms, t.detail_string_id, MAX(t.max_time), MIN(t.min_time), SUM(t.total_time),SUM(t.count), t.to_component_type, t.to_component_id, GROUP_CONCAT(DISTINCT t.rsd_ids SEPARATOR '|'), " +
         "<SELECT_APP_COMPONENT_NODE>FROM <FROM_TABLE> t WHERE <TIME_RANGE> " +
         "AND t.application_id IN <APPLICATION_IDS> " +
         "<AND_CLAUSE_NODE_OR_TIER> " +
         "<STATS_TYPE_CHECK> " +
         "<TO_COMPONENT_ITENTIFIER> " +
         "<GROUP_BY_CLAUSE>" +
         "ORDER BY <ORDER_BY_MAX_COL> desc " +
         "LIMIT <LIMIT_NUMBER> ";
         
         /**
          * The grouping in tssSelectGroupByClause omits application, component and node. These
          * columns are wrapped in MAX so the query is valid under strict grouping; when a group
          * spans several nodes, only the largest id of each is reported.
          */
         public static final String tssSelectNode = " MAX(t.application_id), MAX(t.component_id), MAX(t.node_id) ";
         
         /**
          * Component-level form: the largest application and component id in each group.
          */
         public static final String tssSelectComponent = " MAX(t.application_id), MAX(t.component_id) ";
         
         /**
          * Application-level form: only the largest application id in each group.
          */
         public static final String tssSelectApp = " MAX(t.application_id) ";
         
         /**
          * The OR is parenthesised so that, after substitution, it cannot bind across the other
          * AND conditions of the query. Both lists need at least one value.
          */
         public static final String tssAndClauseNodeOrTier = "AND ( t.component_id IN <COMPONENT_LIST>  OR t.node_id IN <NODE_LIST> )";

         /**
          * Tier-only filter; needs a non-empty <COMPONENT_LIST>.
          */
         public static final String tssAndClauseTierOnly = "AND t.component_id IN <COMPONENT_LIST>";
         
         /**
          * Node-only filter; needs a non-empty <NODE_LIST>.
          */
         public static final String tssAndClauseNodeOnly = "AND t.node_id IN <NODE_LIST>";
         
         /**
          * The type goes inside quotes, so <STATS_TYPE> is bare text.
          */
         public static final String tssTypeCheck = "AND t.type = '<STATS_TYPE>' ";
         
         /**
          * Quoted type filter; these two fragments fill <TO_COMPONENT_ITENTIFIER> separately or
          * together.
          */
         public static final String toIdentifierType = " AND t.to_component_type = '<TO_IDENTIFIER_TYPE>' ";
         
         /**
          * Numeric id filter, inserted without quotes.
          */
         public static final String toIdentifierId = " AND t.to_component_id = <TO_IDENTIFIER_ID> ";
         
         /**
          * Ends with a space and precedes the ORDER BY directly. Rows differing only in time,
          * application, component or node are merged into one.
          */
         public static final String tssSelectGroupByClause = "GROUP BY t.type, t.detail_string_id , t.to_component_type, t.to_component_id ";
         
         /**
          * Plain read with no FOR UPDATE, so it reserves nothing. The value can change right after
          * it is read.
          */
         public static final String tssDetailStringSequence = "SELECT seq_value FROM sequence WHERE seq_name = 'top_summary_stats_detail_string_map'";
         
         /**
          * The lower limit is exclusive: 40 returns id 41 onward.
          */
         public static final String queryTSSDetailStringMapRead = "SELECT t.id, t.detail_string, t.create_ts_ms, t.last_modified_ts_ms FROM top_summary_stats_detail_string_map t WHERE t.id > <LOWER_LIMIT> ";

         /**
          * Looks up specific detail strings, highest id first.
          */
         public static final String queryTSSDetailStringMapByID = "SELECT t.id, t.detail_string, t.create_ts_ms, t.last_modified_ts_ms FROM top_summary_stats_detail_string_map t WHERE t.id IN <TSS_DETAIL_STRING_IDS> ORDER BY t.id desc ";

         /**
          * Both return NULL when the map table is empty.
          */
         public static final String queryTSSDetailStringMaxID = "SELECT MAX(t.id) FROM top_summary_stats_detail_string_map t ";
         
         /**
          * Lowest detail string id, or NULL on an empty table.
          */
         public static final String queryTSSDetailStringMinID = "SELECT MIN(t.id) FROM top_summary_stats_detail_string_map t ";

         /**
          * Oldest and newest ts_ms of any top-summary-stats table named by the token.
          */
         public static final String tssStatsDefault = "SELECT min(ts_ms), max(ts_ms) FROM <TSS_TABLE_NAME>";
         
         /**
          * The three group-by fragments decide the level of the tssRollupInsertFiveMin template.
          * <TSS_TIMESTAMP> inside them must be replaced by the same tssTimestamp expression used
          * in that template's select, or rows with different rounded times are grouped differently
          * from how they are labelled.
          */
         public static final String tssRollupGroupByNodeComponentAppClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.node_id, t.component_id, t.application_id ";
         /**
          * Component level: groups by time, target, type, detail string, component and
          * application.
          */
         public static final String tssRollupGroupByComponentAppClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.component_id, t.application_id ";
         /**
          * Application level: groups by time, target, type, detail string and application only.
          */
         public static final String tssRollupGroupByAppClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.application_id ";
         
         /**
          * Select, insert and order-by fragments come in matching triples per level. The insert
          * list and select list pair column by position, so node level must use "node_id,
          * component_id, application_id" with "t.node_id, t.component_id, t.application_id", never
          * a mix of levels.
          */
         public static final String tssRollupSelectNodeComponentAppClause = " t.node_id, t.component_id, t.application_id ";
         /**
          * Component-level select pair for tssRollupInsertComponentApp.
          */
         public static final String tssRollupSelectComponentAppClause = " t.component_id, t.application_id ";
         /**
          * Application-level select pair for tssRollupInsertApp.
          */
         public static final String tssRollupSelectAppClause = " t.application_id ";
         
         /**
          * Insert column list for node level, paired with tssRollupSelectNodeComponentAppClause.
          */
         public static final String tssRollupInsertNodeComponentApp = " node_id, component_id, application_id ";
         /**
          * Insert column list for component level.
          */
         public static final String tssRollupInsertComponentApp = " component_id, application_id ";
         /**
          * Insert column list for application level.
          */
         public static final String tssRollupInsertApp = " application_id ";
         
         /**
          * Node-level sort order; the template then sorts by type and largest max_time.
          */
         public static final String tssRollupOrderByNodeComponentAppClause = " t.node_id, t.application_id, t.component_id ";
         /**
          * Component-level sort order.
          */
         public static final String tssRollupOrderByComponentAppClause = " t.application_id, t.component_id ";
         /**
          * Application-level sort order.
          */
         public static final String tssRollupOrderByAppClause = " t.application_id ";
         
         /**
          * Five-minute level keeps ts_ms unchanged.
          */
         public static final String tssTimestampFiveMin = "t.ts_ms";
         /**
          * Integer division then multiplication floors a millisecond timestamp to its hour:
          * 60*60*1000 is 3,600,000, so 7,250,000 DIV 3,600,000 is 2 and becomes 7,200,000.
          */
         public static final String tssTimestampOneHour = "((t.ts_ms DIV (60*60*1000)) * (60*60*1000))";
         /**
          * Floors to a 43,200,000 ms boundary: 50,000,000 DIV 43,200,000 is 1, giving 43,200,000.
          */
         public static final String tssTimestampHalfDay = "((t.ts_ms DIV (12*60*60*1000)) * (12*60*60*1000))";
         
         public static final String tssReduceTypeNew = "@num := IF(@type = t.composite_key, @num + 1, 1) AS row_number, @type := t.composite_key AS dummy ";
         /**
          * Same numbering but the run breaks only on type, so all rows of one type share one
          * count, whatever their time, entity or target.
          */
         public static final String tssReduceTypeOld = "@num := IF(@type = t.type, @num + 1, 1) AS row_number, @type := t.type AS dummy ";
         
         public static final String tssRollupInsertFiveMin = " INSERT IGNORE INTO <TSS_ROLLUP_TARGET_TABLE> (id, type, rollup_type, ts_ms, detail_string_id,  max_time, min_time, total_time, count, to_component_type, to_component_id, rsd_ids, <TSS_ROLL_UP_INSERT_FIELD>) " +
                 " SELECT MAX(t.id), t.type, MAX(t.rollup_type), <TSS_TIMESTAMP>, t.detail_string_id, " +
                 " MAX(t.max_time), MIN(t.min_time), SUM(t.total_time), SUM(t.count), t.to_component_type, t.to_component_id, MAX(t.rsd_ids), " +
                 " <TSS_ROLLUP_SELECT_APP_COMPONENT_NODE> " +
                 " FROM <TSS_ROLLUP_SOURCE_TABLE> t " +
                 " WHERE <TSS_ROLLUP_TIME_RANGE> " +
                 " GROUP BY <TSS_ROLLUP_GROUP_BY> " +
                 " ORDER BY <TSS_ROLLUP_ORDER_BY>, t.type, MAX(t.max_time) DESC ";
         
         /**
          * Three nested steps. The inner query merges top_summary_stats rows per time, target,
          * type, detail string, component and application, and builds composite_key from time,
          * application, component, target type, type and target id. The middle query sorts by
          * those fields and max_time descending and numbers the rows through <TSS_REDUCE_TYPE>.
          * The outer query keeps row_number ≤ 10, so with the composite-key numbering each key
          * keeps its ten detail strings with the largest max_time.
          */
         public static final String tssRollupTierFiveMins = "INSERT IGNORE INTO top_summary_stats_tier_five_min(id, "
             + "TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, component_id, application_id) "
             + "SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, "
             + "tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.component_id, tss.application_id "
             + "FROM (SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, "
             + "t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t.component_id component_id, t.application_id application_id, <TSS_REDUCE_TYPE>"
             + "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, @rounded_time := tbase.ts_ms ts_ms, "
             + "tbase.detail_string_id, MAX(tbase.max_time) max_time, MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, "
             + "SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, "
             + "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, "
             + "tbase.component_id component_id, tbase.application_id application_id "
             + "FROM top_summary_stats tbase WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, "
             + "tbase.detail_string_id, tbase.component_id, tbase.application_id) t "
             + "ORDER BY t.ts_ms, t.application_id,t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC) tss WHERE tss.row_number <= 10";

         /**
          * Application five-minute rollup read from top_summary_stats_tier_five_min, so
          * tssRollupTierFiveMins must have run for the same range first. The composite key drops
          * component, so detail strings from all tiers of an application compete for the same ten
          * slots.
          */
         public static final String tssRollupAppFiveMins = "INSERT IGNORE INTO top_summary_stats_app_five_min(id, "
             + "TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, application_id) "
             + "SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, "
             + "tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.application_id "
             + "FROM (SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, "
             + "t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t.application_id application_id, <TSS_REDUCE_TYPE>"
             + "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, "
             + "tbase.ts_ms, @rounded_time := tbase.ts_ms rounded_time, tbase.detail_string_id, MAX(tbase.max_time) max_time, "
             + "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, "
             + "SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, "
             + "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, "
             + "tbase.application_id application_id "
             + "FROM top_summary_stats_tier_five_min tbase WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, "
             + "tbase.detail_string_id, tbase.application_id) t "
             + "ORDER BY t.ts_ms, t.application_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC) tss WHERE tss.row_number <= 10";

         /**
          * Hourly node rollup read straight from top_summary_stats. ts_ms is floored to the hour,
          * so the twelve five-minute rows of an hour merge into one per key before the top ten are
          * kept.
          */
         public static final String tssRollupNodeOneHour = "INSERT IGNORE INTO top_summary_stats_one_hour(id, "
             + "TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, node_id, component_id, application_id) "
             + "SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, "
             + "tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.node_id, tss.component_id, tss.application_id "
             + "FROM (SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, "
             + "t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t.node_id node_id, t.component_id component_id, t.application_id application_id, <TSS_REDUCE_TYPE>"
             + "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, "
             + "@rounded_time:= ((tbase.ts_ms DIV (60*60*1000)) * (60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, "
             + "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, "
             + "SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, tbase.node_id node_id, "
             + "CAST(CONCAT(@rounded_time, tbase.application_id, tbase.node_id, tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, "
             + "tbase.component_id component_id, tbase.application_id application_id "
             + "FROM top_summary_stats tbase WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, "
             + "tbase.detail_string_id, tbase.node_id, tbase.component_id, tbase.application_id) t "
             + "ORDER BY t.ts_ms, t.application_id, t.node_id, t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC) tss WHERE tss.row_number <= 10";

         /**
          * Reads top_summary_stats_one_hour, the node-level hourly output of tssRollupNodeOneHour,
          * which therefore must run first for the same range. The key drops node_id, so nodes of
          * one tier merge.
          */
         public static final String tssRollupComponentOneHour = "INSERT IGNORE INTO top_summary_stats_tier_one_hour(id, "
             + "TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, component_id, application_id) "
             + "SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, "
             + "tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.component_id, tss.application_id "
             + "FROM (SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, "
             + "t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t.component_id component_id, t.application_id application_id, <TSS_REDUCE_TYPE>"
             + "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, "
             + "@rounded_time:= ((tbase.ts_ms DIV (60*60*1000)) * (60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, "
             + "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, "
             + "SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, "
             + "CAST(CONCAT(@rounded_time, tbase.application_id, tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, "
             + "tbase.component_id component_id, tbase.application_id application_id "
             + "FROM top_summary_stats_one_hour tbase WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, "
             + "tbase.detail_string_id, tbase.component_id, tbase.application_id) t "
             + "ORDER BY t.ts_ms, t.application_id, t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC) tss WHERE tss.row_number <= 10";

         /**
          * Reads top_summary_stats_tier_one_hour, so the hourly chain runs node, then tier, then
          * application.
          */
         public static final String tssRollupAppOneHour = "INSERT IGNORE INTO top_summary_stats_app_one_hour(id, "
             + "TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, application_id) "
             + "SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, "
             + "tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.application_id "
             + "FROM (SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, "
             + "t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t.application_id application_id, <TSS_REDUCE_TYPE>"
             + "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, "
             + "@rounded_time:= ((tbase.ts_ms DIV (60*60*1000)) * (60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, "
             + "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, "
             + "SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, "
             + "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, "
             + "tbase.application_id application_id "
             + "FROM top_summary_stats_tier_one_hour tbase WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, "
             + "tbase.detail_string_id, tbase.application_id) t "
             + "ORDER BY t.ts_ms, t.application_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC) tss WHERE tss.row_number <= 10";

         /**
          * Half-day node rollup reads the hourly node table rather than raw data, floors ts_ms to
          * 43,200,000 ms boundaries, and keeps ten rows per key.
          */
         public static final String tssRollupNodeHalfDay = "INSERT IGNORE INTO top_summary_stats_half_day(id, "
             + "TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, node_id, component_id, application_id) "
             + "SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, "
             + "tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.node_id, tss.component_id, tss.application_id "
             + "FROM (SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, "
             + "t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t.node_id node_id, t.component_id component_id, t.application_id application_id, <TSS_REDUCE_TYPE>"
             + "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, "
             + "@rounded_time:=((tbase.ts_ms DIV (12*60*60*1000)) * (12*60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, "
             + "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, "
             + "SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, "
             + "CAST(CONCAT(@rounded_time, tbase.application_id, tbase.node_id, tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, "
             + "tbase.node_id node_id, tbase.component_id component_id, tbase.application_id application_id "
             + "FROM top_summary_stats_one_hour tbase WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, "
             + "tbase.detail_string_id, tbase.node_id, tbase.component_id, tbase.application_id) t "
             + "ORDER BY t.ts_ms, t.application_id, t.node_id, t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC) tss WHERE tss.row_number <= 10";

         /**
          * Reads top_summary_stats_half_day, so tssRollupNodeHalfDay must run first for the same
          * range.
          */
         public static final String tssRollupComponentHalfDay = "INSERT IGNORE INTO top_summary_stats_tier_half_day(id, "
             + "TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, component_id, application_id) "
             + "SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, "
             + "tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.component_id, tss.application_id "
             + "FROM (SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, "
             + "t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t.component_id component_id, t.application_id application_id, <TSS_REDUCE_TYPE>"
             + "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, "
             + "@rounded_time := ((tbase.ts_ms DIV (12*60*60*1000)) * (12*60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, "
             + "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, "
             + "SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, "
             + "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, "
             + "tbase.component_id component_id, tbase.application_id application_id "
             + "FROM top_summary_stats_half_day tbase WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, "
             + "tbase.detail_string_id, tbase.component_id, tbase.application_id) t "
             + "ORDER BY t.ts_ms, t.application_id,t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC) tss WHERE tss.row_number <= 10";

         /**
          * Reads top_summary_stats_tier_half_day, completing the half-day chain of node, then
          * tier, then application.
          */
         public static final String tssRollupAppHalfDay = "INSERT IGNORE INTO top_summary_stats_app_half_day(id, "
             + "TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, application_id) "
             + "SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, "
             + "tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.application_id "
             + "FROM (SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, "
             + "t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t.application_id application_id, <TSS_REDUCE_TYPE>"
             + "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, "
             + "@rounded_time := ((tbase.ts_ms DIV (12*60*60*1000)) * (12*60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, "
             + "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, "
             + "SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, "
             + "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, "
             + "tbase.application_id application_id "
             + "FROM top_summary_stats_tier_half_day tbase WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, "
             + "tbase.detail_string_id, tbase.application_id) t "
             + "ORDER BY t.ts_ms, t.application_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC) tss WHERE tss.row_number <= 10";

         /**
          * Empties whichever top-summary-stats table the token names, with the implicit commit of
          * TRUNCATE.
          */
         public static final String truncateTssTable = "TRUNCATE TABLE <TSS_TABLE_NAME> ";

         /**
          * The ids are inserted without quotes, so they must be numeric text.
          */
         public static final String getTssTableRecordCountApp = "SELECT count(*) FROM <TSS_TABLE_NAME> WHERE  application_id = <APP_ID> ";

         /**
          * Count for one application and component of the named table.
          */
         public static final String getTssTableRecordCountAppComponent = "SELECT count(*) FROM <TSS_TABLE_NAME> WHERE  application_id = <APP_ID> AND    component_id = <COMPONENT_ID>";
         
         /**
          * Count for one application, component and node of the named table.
          */
         public static final String getTssTableRecordCountAppComponentNode = "SELECT count(*) FROM <TSS_TABLE_NAME> WHERE  application_id = <APP_ID> AND    component_id = <COMPONENT_ID> AND    node_id = <NODE_ID> ";
         
         /**
          * Each cache fragment is a single bare column. Unlike the tssSelect fragments above, they
          * carry no MAX because the cache query does not group.
          */
         public static final String tssSelectNodeForCache = " t.node_id ";
         
         /**
          * Component column for the cache read.
          */
         public static final String tssSelectComponentForCache = " t.component_id ";
         
         /**
          * With this fragment, application_id appears twice in the result. The cache query's
          * column count stays seven at every level.
          */
         public static final String tssSelectAppForCache = " t.application_id ";
         
         /**
          * The fragment sits between to_component_id and application_id, so column 6 is the node,
          * component or application id and column 7 is always the application id.
          */
         public static final String queryTSSRolledupRecordsForCache = "SELECT t.id, t.type, t.ts_ms, t.to_component_type, t.to_component_id, <SELECT_APP_COMPONENT_NODE>, t.application_id "
             + "FROM <FROM_TABLE> t "
             + "WHERE <TIME_RANGE> ";
         
         /**
          * Same merge and ranking as queryTSSAppComponentNodeFiveMin, but rows are chosen by an
          * explicit id list instead of time and entity filters. The fragment placement and
          * trailing-space rules are the same.
          */
         public static final String queryTSSAppComponentNodeForCache = "SELECT t.id, t.type, t.ts_ms, t.detail_string_id, MAX(t.max_time), MIN(t.min_time), SUM(t.total_time),SUM(t.count), t.to_component_type, t.to_component_id, GROUP_CONCAT(DISTINCT t.rsd_ids SEPARATOR '|'), "
             + "<SELECT_APP_COMPONENT_NODE>"
             + "FROM <FROM_TABLE> t "
             + "WHERE t.id in <ID_IN_CLAUSE> "
             + "<GROUP_BY_CLAUSE>"
             + "ORDER BY <ORDER_BY_MAX_COL> desc "
             + "LIMIT <LIMIT_NUMBER> ";
         
         /**
          * Lists the components of the given applications.
          */
         public static final String queryTSSFindComponentByApplication = "SELECT id FROM application_component "
             + " WHERE application_id IN <APPLICATION_IDS> ";
         
         /**
          * Finds nodes two levels down, from application through component, using a nested IN
          * subquery.
          */
         public static final String queryTSSFindNodeByApplication = "SELECT id FROM application_component_node "
             + " WHERE application_component_id IN "
             + " ( "
             + "  SELECT id FROM application_component "
             + "  WHERE application_id IN <APPLICATION_IDS> "
             + " )";
         
         /**
          * The property type is fixed in the text and the guids are matched against P.name. The
          * three ? are the inclusive start ts_ms, inclusive end ts_ms and the row limit. FORCE
          * INDEX names an index that must exist on requestdata_properties, or MySQL rejects the
          * statement.
          */
         public static final String queryEndToEndDataForRSDs = "SELECT P.name, P.prop_num, P.prop_str FROM requestdata_properties P FORCE INDEX (name_val) WHERE P.type = 'End To End Latency' AND P.name IN <GUID_IN> AND P.ts_ms >= ? AND P.ts_ms <= ? LIMIT ?";
}
