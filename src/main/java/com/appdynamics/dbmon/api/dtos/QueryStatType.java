/*
 * Enumerates the query statistics, each with a numeric id and the DBServerType it belongs to. A
 * static block, run once when the enum loads, builds two lookups. One maps each server type to its
 * stats in declaration order. The other maps an id back to its constant, and valueOf(int) reads
 * it. The ids double as keys of the values map that QueryStatMeasurement stores.
 */
package com.appdynamics.dbmon.api.dtos;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Query statistics collected by DBMon, each tied to the database server type it belongs to.
 */
public enum QueryStatType {
    /**
     * Ids fall in blocks of a hundred per server type: 1–35 Oracle, 101–108 MSSQL, 201–207 DB2,
     * 301–302 Couchbase, 401–407 PostgreSQL and 501–502 Cassandra. Every id must be unique across
     * all constants, or the static block below fails.
     */
    EXECUTIONS(1, DBServerType.ORACLE), CPU_TIME(2, DBServerType.ORACLE), ELAPSED_TIME(3, DBServerType.ORACLE),
    ROWS_PROCESSED(4, DBServerType.ORACLE), BUFFER_GETS(5, DBServerType.ORACLE), DISK_READS(6, DBServerType.ORACLE),
    PARSE_CALLS(7, DBServerType.ORACLE), PLAN_HASH_VALUE(8, DBServerType.ORACLE), DIRECT_WRITES(9, DBServerType.ORACLE), SERIALIZABLE_ABORTS(10, DBServerType.ORACLE),
    FETCHES(11, DBServerType.ORACLE), END_OF_FETCH_COUNT(12, DBServerType.ORACLE), LOADS(13, DBServerType.ORACLE), VERSION_COUNT(14, DBServerType.ORACLE),
    INVALIDATIONS(15, DBServerType.ORACLE), PX_SERVERS_EXECUTIONS(16, DBServerType.ORACLE), PLSQL_EXEC_TIME(17, DBServerType.ORACLE), APPLICATION_WAIT_TIME(18, DBServerType.ORACLE),
    CONCURRENCY_WAIT_TIME(19, DBServerType.ORACLE), CLUSTER_WAIT_TIME(20, DBServerType.ORACLE), USER_IO_WAIT_TIME(21, DBServerType.ORACLE), JAVA_EXEC_TIME(22, DBServerType.ORACLE),
    SORTS(23, DBServerType.ORACLE), SHARABLE_MEM(24, DBServerType.ORACLE), TYPECHECK_MEM(25, DBServerType.ORACLE), IO_CELL_OFFLOAD_ELIGIBLE_BYTES(26, DBServerType.ORACLE),
    IO_INTERCONNECT_BYTES(27, DBServerType.ORACLE), PHYSICAL_READ_REQUESTS(28, DBServerType.ORACLE), PHYSICAL_READ_BYTES(29, DBServerType.ORACLE), PHYSICAL_WRITE_REQUESTS(30, DBServerType.ORACLE),
    PHYSICAL_WRITE_BYTES(31, DBServerType.ORACLE), EXACT_MATCHING_SIGNATURE(32, DBServerType.ORACLE), FORCE_MATCHING_SIGNATURE(33, DBServerType.ORACLE), IO_CELL_UNCOMPRESSED_BYTES(34, DBServerType.ORACLE),
    IO_CELL_OFFLOAD_RETURNED_BYTES(35, DBServerType.ORACLE),
	
	EXECUTION_COUNT(101, DBServerType.MSSQL), TOTAL_WORKER_TIME(102, DBServerType.MSSQL), TOTAL_ELAPSED_TIME(103, DBServerType.MSSQL),
    TOTAL_PHYSICAL_READS(104, DBServerType.MSSQL), TOTAL_LOGICAL_READS(105, DBServerType.MSSQL), TOTAL_LOGICAL_WRITES(106, DBServerType.MSSQL),
    TOTAL_CLR_TIME(107, DBServerType.MSSQL), PLAN_HANDLE(108, DBServerType.MSSQL),

	NUM_EXECUTIONS(201, DBServerType.DB2), TOTAL_EXEC_TIME(202, DBServerType.DB2), TOTAL_USR_CPU_TIME(203, DBServerType.DB2), 
    NUM_COMPILATIONS(204, DBServerType.DB2), ROWS_READ(205, DBServerType.DB2), ROWS_WRITTEN(206, DBServerType.DB2), 
    STMT_SORTS(207, DBServerType.DB2),

    COUCHBASE_EXECUTIONS(301, DBServerType.COUCHBASE), COUCHBASE_ELAPSED_TIME(302, DBServerType.COUCHBASE),

    CALLS(401, DBServerType.POSTGRESQL), TOTAL_TIME(402, DBServerType.POSTGRESQL), 
    ROWS(404, DBServerType.POSTGRESQL), SHARED_BLKS_HIT(405, DBServerType.POSTGRESQL), SHARED_BLKS_READ(406, DBServerType.POSTGRESQL), SHARED_BLKS_WRITTEN(407, DBServerType.POSTGRESQL),
	
	CASSANDRA_EXECUTIONS(501, DBServerType.CASSANDRA), CASSANDRA_ELAPSED_TIME(502, DBServerType.CASSANDRA);


    /**
     * Maps every DBServerType, including one with no stats, to an unmodifiable collection of its
     * stats in declaration order.
     */
    private static Map<DBServerType, Collection<QueryStatType>> serverTypeToStatTypes = new HashMap<>();
    /**
     * Filled only by the static block and read by valueOf(int).
     */
    private static Map<Integer, QueryStatType> idToStatType = new HashMap<>();

    static {
        // The enum constants exist before this block runs, so values() is complete here. Giving
        // each server type a list first lets the get(type).add call below find one.
        Map<DBServerType, Collection<QueryStatType>> typeToStatusTypesMutable = new HashMap<>();
        for (DBServerType serverType : DBServerType.values()) {
            typeToStatusTypesMutable.put(serverType, new LinkedList<QueryStatType>());
        }

        for (QueryStatType statType : QueryStatType.values()) {
            DBServerType type = statType.dbType();
            typeToStatusTypesMutable.get(type).add(statType);
            Integer id = statType.id();
            // A duplicate id aborts class initialization with this exception, so the enum cannot
            // be used at all until the ids are made distinct.
            if (idToStatType.containsKey(id)) {
                throw new IllegalArgumentException("There are multiple QueryStatTypes with the same ID. " +
                        "Both " + idToStatType.get(id) + " and " + statType + " have an ID of " + id + ".");
            }
            idToStatType.put(id, statType);
        }

        for (Map.Entry<DBServerType, Collection<QueryStatType>> entry : typeToStatusTypesMutable.entrySet()) {
            DBServerType type = entry.getKey();
            Collection<QueryStatType> identifiers = entry.getValue();
            // This wraps the list rather than copying it, which is enough because nothing touches
            // the LinkedList after this block.
            Collection<QueryStatType> identifiersUnmodifiable = Collections.unmodifiableCollection(identifiers);
            serverTypeToStatTypes.put(type, identifiersUnmodifiable);
        }
    }

    /**
     * Overloads the built-in valueOf(String) and returns null for an id no constant uses. For
     * example, valueOf(108) gives PLAN_HANDLE and valueOf(403) gives null.
     */
    public static QueryStatType valueOf(int id) {
        return idToStatType.get(id);
    }


    private int id;
    private DBServerType dbType;

    QueryStatType(int id, DBServerType dbType) {
        this.id = id;
        this.dbType = dbType;
    }

    public DBServerType dbType() {
        return dbType;
    }

    public int id() {
        return id;
    }
}
