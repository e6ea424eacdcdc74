/*
 * Lists the query statistics that can be recorded, each with a numeric id and the database server
 * type it belongs to, with the ids grouped into ranges per server type. A static block runs once
 * after all constants exist and builds two lookup maps. One maps id to constant for valueOf(int),
 * and the other maps server type to a read-only list of its constants for
 * queryStatTypesForServerType. The same block rejects duplicate ids, so the class fails to load
 * rather than let two constants share an id. getTotalExeTimeByServerType picks the id of the
 * elapsed or execution time stat for a server type.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@IgnoreProtoGen
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude=true)
public enum QueryStatType {

    // Oracle stats 1...100
    EXECUTIONS(1, DBServerType.ORACLE),
    CPU_TIME(2, DBServerType.ORACLE),
    ELAPSED_TIME(3, DBServerType.ORACLE),
    ROWS_PROCESSED(4, DBServerType.ORACLE),
    BUFFER_GETS(5, DBServerType.ORACLE),
    DISK_READS(6, DBServerType.ORACLE),
    PARSE_CALLS(7, DBServerType.ORACLE),
    PLAN_HASH_VALUE(8, DBServerType.ORACLE),
    DIRECT_WRITES(9, DBServerType.ORACLE),
    SERIALIZABLE_ABORTS(10, DBServerType.ORACLE),
    FETCHES(11, DBServerType.ORACLE),
    END_OF_FETCH_COUNT(12, DBServerType.ORACLE),
    LOADS(13, DBServerType.ORACLE),
    VERSION_COUNT(14, DBServerType.ORACLE),
    INVALIDATIONS(15, DBServerType.ORACLE),
    PX_SERVERS_EXECUTIONS(16, DBServerType.ORACLE),
    PLSQL_EXEC_TIME(17, DBServerType.ORACLE),
    APPLICATION_WAIT_TIME(18, DBServerType.ORACLE),
    CONCURRENCY_WAIT_TIME(19, DBServerType.ORACLE),
    CLUSTER_WAIT_TIME(20, DBServerType.ORACLE),
    USER_IO_WAIT_TIME(21, DBServerType.ORACLE),
    JAVA_EXEC_TIME(22, DBServerType.ORACLE),
    SORTS(23, DBServerType.ORACLE),
    SHARABLE_MEM(24, DBServerType.ORACLE),
    TYPECHECK_MEM(25, DBServerType.ORACLE),
    IO_CELL_OFFLOAD_ELIGIBLE_BYTES(26, DBServerType.ORACLE),
    IO_INTERCONNECT_BYTES(27, DBServerType.ORACLE),
    PHYSICAL_READ_REQUESTS(28, DBServerType.ORACLE),
    PHYSICAL_READ_BYTES(29, DBServerType.ORACLE),
    PHYSICAL_WRITE_REQUESTS(30, DBServerType.ORACLE),
    PHYSICAL_WRITE_BYTES(31, DBServerType.ORACLE),
    EXACT_MATCHING_SIGNATURE(32, DBServerType.ORACLE),
    FORCE_MATCHING_SIGNATURE(33, DBServerType.ORACLE),
    IO_CELL_UNCOMPRESSED_BYTES(34, DBServerType.ORACLE),
    IO_CELL_OFFLOAD_RETURNED_BYTES(35, DBServerType.ORACLE),
    
    
    //MSSQL stats 101...200
    EXECUTION_COUNT(101, DBServerType.MSSQL),
    TOTAL_WORKER_TIME(102, DBServerType.MSSQL),
    TOTAL_ELAPSED_TIME(103, DBServerType.MSSQL),
    TOTAL_PHYSICAL_READS(104, DBServerType.MSSQL),
    TOTAL_LOGICAL_READS(105, DBServerType.MSSQL),
    TOTAL_LOGICAL_WRITES(106, DBServerType.MSSQL),
    TOTAL_CLR_TIME(107, DBServerType.MSSQL),
    PLAN_HANDLE(108, DBServerType.MSSQL),

    //DB2 stats 201...300
    NUM_EXECUTIONS(201, DBServerType.DB2),
    TOTAL_EXEC_TIME(202, DBServerType.DB2),
    TOTAL_USR_CPU_TIME(203, DBServerType.DB2),
    NUM_COMPILATIONS(204, DBServerType.DB2),
    ROWS_READ(205, DBServerType.DB2),
    ROWS_WRITTEN(206, DBServerType.DB2),
    STMT_SORTS(207, DBServerType.DB2),

    // COUCHBASE 301...400
    COUCHBASE_EXECUTIONS(301, DBServerType.COUCHBASE),
    COUCHBASE_ELAPSED_TIME(302, DBServerType.COUCHBASE),
    
    // POSTGRES 401...500
    CALLS(401, DBServerType.POSTGRESQL),
    TOTAL_TIME(402, DBServerType.POSTGRESQL),
    /**
     * Ids only need to be unique across the whole enum, not contiguous; no constant uses 403.
     */
    ROWS(404, DBServerType.POSTGRESQL),
    SHARED_BLKS_HIT(405, DBServerType.POSTGRESQL),
    SHARED_BLKS_READ(406, DBServerType.POSTGRESQL),
    SHARED_BLKS_WRITTEN(407, DBServerType.POSTGRESQL),

    // CASSANDRA 501...600
    CASSANDRA_EXECUTIONS(501, DBServerType.CASSANDRA),
    CASSANDRA_ELAPSED_TIME(502, DBServerType.CASSANDRA);

    private static Map<DBServerType, Collection<QueryStatType>> serverTypeToStatTypes;  // for convenience
    private static Map<Integer, QueryStatType>                  idToStatType;           // for convenience with setter/getter
    static {

        serverTypeToStatTypes = new HashMap<DBServerType, Collection<QueryStatType>>();
        idToStatType = new HashMap<Integer, QueryStatType>() ;

        // Every server type gets a list up front, so a server type with no constants ends up
        // mapped to an empty collection rather than being absent.
        Map<DBServerType, Collection<QueryStatType>> typeToStatusTypesMutable = new HashMap<DBServerType, Collection<QueryStatType>>();
        for (DBServerType serverType : DBServerType.values()) {
            typeToStatusTypesMutable.put(serverType, new LinkedList<QueryStatType>());
        }
        for (QueryStatType statType : QueryStatType.values()) {
            DBServerType type = statType.dbType();
            // Each list keeps declaration order, because values() returns the constants in that
            // order.
            typeToStatusTypesMutable.get(type).add(statType);

            Integer id = statType.id();
            // A repeated id throws during class initialization, which the JVM reports as
            // ExceptionInInitializerError on first use of the enum, so a clash shows up as soon as
            // the class loads.
            if (idToStatType.containsKey(id)) {
                throw new IllegalArgumentException(
                                    "There are multiple QueryStatTypes with the same ID. Both " + 
                                    idToStatType.get(id) + " and " + statType + 
                                    " have an ID of " + id + "."
                                    );
            }
            idToStatType.put(id, statType);
        }
        // Freeze the types in place.
        for (Map.Entry<DBServerType, Collection<QueryStatType>> entry : typeToStatusTypesMutable.entrySet()) {
            DBServerType type = entry.getKey();
            Collection<QueryStatType> identifiers = entry.getValue(); 
            // Callers get a read-only view, and the backing LinkedList is reachable only through
            // it once this block ends, so the lists cannot change.
            Collection<QueryStatType> identifiersUnmodifiable = Collections.unmodifiableCollection(identifiers);
            serverTypeToStatTypes.put(type, identifiersUnmodifiable);
        }
    }

    /**
     * Overloads the built-in name-based valueOf and returns null for an id that no constant has,
     * e.g. valueOf(108) gives PLAN_HANDLE and valueOf(403) gives null.
     */
    public static QueryStatType valueOf(int id) {
        return idToStatType.get(id);
    }
    
    private int                 id;
    private DBServerType        dbType;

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

    /**
     * Returns an unmodifiable view of the stat types for the given server type.
     */
    public static Collection<QueryStatType> queryStatTypesForServerType(DBServerType dbType) {
        // Returns null only for a null argument, because the static block gave every server type
        // an entry, possibly an empty one.
        return serverTypeToStatTypes.get(dbType);
    }
    /**
     * get the total execution time stat Id corresponding to the database type, or -1 if none.
     */
    public static long getTotalExeTimeByServerType(DBServerType dbServerType) {
        // The result is an int id widened to long, e.g. 202 for the case that returns
        // TOTAL_EXEC_TIME.
        long statId = -1;
        // Switching on a null server type throws NullPointerException; any type without a case
        // falls to default and keeps -1.
        switch (dbServerType) {
        case COUCHBASE: // Couchbase
            statId = COUCHBASE_ELAPSED_TIME.id();
            break;
        case DB2: // DB2
            statId = TOTAL_EXEC_TIME.id();
            break;
        case MSSQL: // MSSQL
        // Falls through from the case above, so both server types return TOTAL_ELAPSED_TIME's id,
        // 103.
        case SQLAZURE:
            statId = TOTAL_ELAPSED_TIME.id();
            break;
        case ORACLE: // Oracle
            statId = ELAPSED_TIME.id();
            break;
        case POSTGRESQL:
            statId = TOTAL_TIME.id();
            break;
        case CASSANDRA:
            statId = CASSANDRA_ELAPSED_TIME.id();
            break;
        default:
            break;
        }
        return statId;
    }
    
}
