package com.appdynamics.ui.dbmon.impl.util;

import com.appdynamics.dbmon.api.dtos.QueryStatMeasurement;
import com.appdynamics.dbmon.api.dtos.QueryStatType;
import com.appdynamics.dbmon.api.es.WaitTimeField;
import com.appdynamics.ui.api.dbmon.dto.CachedExecutionPlanListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBCorrelationListEntity;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListRequestData;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Reads the query measurements the database collectors wrote (JdbiMeasurementStore) of one
 * database server, or of all servers of one collector: the time the sampled sessions spent waiting
 * in each query (table dbmon_wait_time, in ms), the statistics of each query (table
 * dbmon_query_stat, whose stat_values are JSON keyed by statistic id and whose plan_handles are
 * comma separated decimal numbers) and the transaction snapshots that ran a query (table
 * dbmon_snapshot_query). Query texts and names come from dbmon_sql_query.
 */
public class DbMonQueryStatsDao {

    private static final ObjectMapper JSON = new ObjectMapper();

    private static final TypeReference<Map<Integer, Number>> STAT_VALUES = new TypeReference<Map<Integer, Number>>() {
    };

    /**
     * The statistics that count executions, one per server type.
     */
    private static final QueryStatType[] EXECUTION_STATS = {QueryStatType.EXECUTIONS, QueryStatType.EXECUTION_COUNT,
            QueryStatType.NUM_EXECUTIONS, QueryStatType.COUCHBASE_EXECUTIONS, QueryStatType.CALLS,
            QueryStatType.CASSANDRA_EXECUTIONS};

    /**
     * The statistics that sum the elapsed time of the executions, one per server type, with the
     * number of their units in a second: Oracle and SQL Server report microseconds, the others
     * milliseconds.
     */
    private static final Map<QueryStatType, Double> ELAPSED_STATS = new LinkedHashMap<>();

    static {
        ELAPSED_STATS.put(QueryStatType.ELAPSED_TIME, 1e6);
        ELAPSED_STATS.put(QueryStatType.TOTAL_ELAPSED_TIME, 1e6);
        ELAPSED_STATS.put(QueryStatType.TOTAL_EXEC_TIME, 1e3);
        ELAPSED_STATS.put(QueryStatType.COUCHBASE_ELAPSED_TIME, 1e3);
        ELAPSED_STATS.put(QueryStatType.TOTAL_TIME, 1e3);
        ELAPSED_STATS.put(QueryStatType.CASSANDRA_ELAPSED_TIME, 1e3);
    }

    /**
     * The wait time fields a query list can be filtered by (the term key), with their columns.
     */
    private static final Map<String, String> TERM_COLUMNS = new HashMap<>();

    static {
        TERM_COLUMNS.put(WaitTimeField.QUERY_ID, "query_id");
        TERM_COLUMNS.put(WaitTimeField.SCHEMA_ID, "schema_id");
        TERM_COLUMNS.put(WaitTimeField.NAMESPACE_ID, "namespace_id");
        TERM_COLUMNS.put(WaitTimeField.CLIENT_ID, "client_id");
        TERM_COLUMNS.put(WaitTimeField.SESSION_ID, "session_id");
        TERM_COLUMNS.put(WaitTimeField.DB_USER_ID, "db_user_id");
        TERM_COLUMNS.put(WaitTimeField.WAIT_STATE_ID, "wait_state_id");
        TERM_COLUMNS.put(WaitTimeField.PROGRAM_ID, "program_id");
        TERM_COLUMNS.put(WaitTimeField.APPNAME_ID, "app_name_id");
        TERM_COLUMNS.put(WaitTimeField.MODULE_ID, "module_id");
        TERM_COLUMNS.put(WaitTimeField.GROUP_ID, "group_id");
        TERM_COLUMNS.put(WaitTimeField.COMMAND_TYPE, "command_type");
    }

    private final DBI dbi;

    public DbMonQueryStatsDao(DBI dbi) {
        this.dbi = dbi;
    }

    /**
     * The queries the sessions waited in during the time range, the longest first (at most the
     * requested size, when one is given), with their wait time in ms as duration, its percentage of
     * the wait time of all queries matching the request as weight, and the executions their
     * statistics counted in the time range as hits.
     */
    public <T extends DBQueryListEntry> List<T> getQueries(long accountId, DBQueryListRequestData request, long fromTime,
                                                          long toTime, Supplier<T> factory) {
        WaitTimeFilter filter = new WaitTimeFilter(accountId, request, fromTime, toTime);
        String sql = "SELECT t.query_id, t.duration_ms, q.query_hash_code, q.query_text, q.display_name FROM"
                + " (SELECT w.query_id, SUM(w.wait_duration_millis) AS duration_ms FROM dbmon_wait_time w WHERE"
                + filter.where + " GROUP BY w.query_id ORDER BY duration_ms DESC"
                + (request.getSize() > 0 ? " LIMIT " + request.getSize() : "") + ") t"
                + " LEFT JOIN dbmon_sql_query q ON q.id = t.query_id AND q.account_id = :accountId"
                + " ORDER BY t.duration_ms DESC";
        try (Handle handle = dbi.open()) {
            Number total = (Number) filter.bind(handle.createQuery("SELECT SUM(w.wait_duration_millis) AS total_ms"
                    + " FROM dbmon_wait_time w WHERE" + filter.where)).first().get("total_ms");
            double totalMillis = total == null ? 0 : total.doubleValue();
            List<T> entries = new ArrayList<>();
            for (Map<String, Object> row : filter.bind(handle.createQuery(sql)).list()) {
                T entry = factory.get();
                entry.setId(((Number) row.get("query_id")).longValue());
                entry.setQueryHashCode((String) row.get("query_hash_code"));
                entry.setQueryText((String) row.get("query_text"));
                entry.setDisplayName((String) row.get("display_name"));
                entry.setDuration(((Number) row.get("duration_ms")).doubleValue());
                entry.setWeight(totalMillis > 0 ? entry.getDuration() * 100 / totalMillis : 0);
                entries.add(entry);
            }
            Map<Long, Long> executions = getExecutions(handle, filter, entries);
            for (T entry : entries) {
                Long hits = executions.get(entry.getId());
                entry.setHits(hits == null ? 0 : hits);
            }
            return entries;
        }
    }

    /**
     * Per query, the clients whose sessions waited in it in the time range, the longest first, with
     * their wait time in ms and the number of samples.
     */
    public Map<Long, List<DBCorrelationListEntity>> getClients(long accountId, DBQueryListRequestData request, long fromTime,
                                                               long toTime, Collection<Long> queryIds) {
        WaitTimeFilter filter = new WaitTimeFilter(accountId, request, fromTime, toTime);
        Map<Long, List<DBCorrelationListEntity>> clients = new HashMap<>();
        if (queryIds.isEmpty()) {
            return clients;
        }
        String sql = "SELECT w.query_id, w.client_id AS id, c.name, SUM(w.wait_duration_millis) AS duration_ms,"
                + " COUNT(*) AS hits FROM dbmon_wait_time w LEFT JOIN dbmon_client c ON c.id = w.client_id"
                + " WHERE" + filter.where + " AND w.query_id IN (" + inList("queryId", queryIds.size()) + ")"
                + " GROUP BY w.query_id, w.client_id, c.name ORDER BY duration_ms DESC";
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : bindList(filter.bind(handle.createQuery(sql)), "queryId", queryIds).list()) {
                clients.computeIfAbsent(((Number) row.get("query_id")).longValue(), id -> new ArrayList<>()).add(correlation(row));
            }
        }
        return clients;
    }

    /**
     * The waits in the queries of the time range that belong to a transaction snapshot of the
     * agents, with the node of the snapshot, its tier and its application; one row per query and
     * node, with the wait time in ms and the number of samples.
     */
    public List<Map<String, Object>> getCorrelatedNodes(long accountId, DBQueryListRequestData request, long fromTime,
                                                        long toTime, Collection<Long> queryIds) {
        WaitTimeFilter filter = new WaitTimeFilter(accountId, request, fromTime, toTime);
        if (queryIds.isEmpty()) {
            return new ArrayList<>();
        }
        String sql = "SELECT w.query_id, n.id AS node_id, n.name AS node_name, t.id AS tier_id, t.name AS tier_name,"
                + " a.id AS application_id, a.name AS application_name, SUM(w.wait_duration_millis) AS duration_ms,"
                + " COUNT(*) AS hits FROM dbmon_wait_time w"
                + " JOIN (SELECT DISTINCT snapshot_guid, node_id FROM dbmon_snapshot_query WHERE account_id = :accountId) sq"
                + " ON sq.snapshot_guid = w.snapshot_guid"
                + " JOIN application_component_node n ON n.id = sq.node_id"
                + " JOIN application_component t ON t.id = n.application_component_id"
                + " JOIN application a ON a.id = t.application_id"
                + " WHERE" + filter.where + " AND w.query_id IN (" + inList("queryId", queryIds.size()) + ")"
                + " GROUP BY w.query_id, n.id, n.name, t.id, t.name, a.id, a.name ORDER BY duration_ms DESC";
        try (Handle handle = dbi.open()) {
            return bindList(filter.bind(handle.createQuery(sql)), "queryId", queryIds).list();
        }
    }

    /**
     * The execution plans of the query with the given hash code on the server in the time range,
     * the last used first: per plan the last time a statistic named it, the executions counted and
     * the average elapsed time per execution in seconds.
     */
    public List<CachedExecutionPlanListEntry> getCachedExecutionPlans(long accountId, long serverId, String queryHashCode,
                                                                      long fromTime, long toTime) {
        String sql = "SELECT s.ts_ms, s.query_id, s.stat_values, s.plan_handles FROM dbmon_query_stat s"
                + " JOIN dbmon_sql_query q ON q.id = s.query_id AND q.account_id = s.account_id"
                + " WHERE s.account_id = :accountId AND s.server_id = :serverId AND q.query_hash_code = :queryHashCode"
                + " AND s.ts_ms >= :fromTime AND s.ts_ms < :toTime ORDER BY s.ts_ms";
        Map<String, CachedExecutionPlanListEntry> plans = new LinkedHashMap<>();
        Map<String, Double> elapsedSeconds = new HashMap<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(sql)
                    .bind("accountId", accountId)
                    .bind("serverId", serverId)
                    .bind("queryHashCode", queryHashCode)
                    .bind("fromTime", fromTime)
                    .bind("toTime", toTime)
                    .list()) {
                QueryStatMeasurement stat = readQueryStat(((Number) row.get("ts_ms")).longValue(),
                        ((Number) row.get("query_id")).longValue(), (String) row.get("stat_values"), (String) row.get("plan_handles"));
                for (String planId : stat.collectPlanHandles()) {
                    CachedExecutionPlanListEntry plan = plans.computeIfAbsent(planId, id -> {
                        CachedExecutionPlanListEntry entry = new CachedExecutionPlanListEntry();
                        entry.setPlanId(id);
                        return entry;
                    });
                    plan.setLastUsedTimeInMilliSec(Math.max(plan.getLastUsedTimeInMilliSec(), stat.getTimestamp()));
                    plan.setNumExecutions(plan.getNumExecutions() + executions(stat));
                    elapsedSeconds.merge(planId, elapsedSeconds(stat), Double::sum);
                }
            }
        }
        List<CachedExecutionPlanListEntry> entries = new ArrayList<>(plans.values());
        for (CachedExecutionPlanListEntry entry : entries) {
            entry.setAvgTimeElapsedInSec(entry.getNumExecutions() > 0
                    ? elapsedSeconds.get(entry.getPlanId()) / entry.getNumExecutions() : 0);
        }
        entries.sort((a, b) -> Long.compare(b.getLastUsedTimeInMilliSec(), a.getLastUsedTimeInMilliSec()));
        return entries;
    }

    /**
     * The GUIDs of the transaction snapshots whose queries went to a backend mapped to the server
     * (or to a server of the collector) in the time range, the latest first, at most maxRows when
     * it is positive.
     */
    public List<String> getSnapshotGuids(long accountId, long dbId, boolean isCluster, long fromTime, long toTime, int maxRows) {
        String sql = "SELECT sq.snapshot_guid, MAX(sq.ts_ms) AS last_ms FROM dbmon_snapshot_query sq"
                + " JOIN dbmon_server_backend b ON b.account_id = sq.account_id AND b.backend_id = sq.db_backend_id"
                + " JOIN dbmon_server s ON s.id = b.db_server_id AND s.account_id = b.account_id"
                + " WHERE sq.account_id = :accountId AND s." + (isCluster ? "config_id" : "id") + " = :dbId"
                + " AND sq.ts_ms >= :fromTime AND sq.ts_ms < :toTime AND sq.snapshot_guid IS NOT NULL"
                + " GROUP BY sq.snapshot_guid ORDER BY last_ms DESC" + (maxRows > 0 ? " LIMIT " + maxRows : "");
        try (Handle handle = dbi.open()) {
            List<String> guids = new ArrayList<>();
            for (Map<String, Object> row : handle.createQuery(sql)
                    .bind("accountId", accountId)
                    .bind("dbId", dbId)
                    .bind("fromTime", fromTime)
                    .bind("toTime", toTime)
                    .list()) {
                guids.add((String) row.get("snapshot_guid"));
            }
            return guids;
        }
    }

    /**
     * Whether any backend the agents detected is mapped to the server (or to a server of the
     * collector).
     */
    public boolean isMapped(long accountId, long dbId, boolean isCluster) {
        String sql = "SELECT COUNT(*) AS mapped FROM dbmon_server_backend b"
                + " JOIN dbmon_server s ON s.id = b.db_server_id AND s.account_id = b.account_id"
                + " WHERE b.account_id = :accountId AND s." + (isCluster ? "config_id" : "id") + " = :dbId";
        try (Handle handle = dbi.open()) {
            Number mapped = (Number) handle.createQuery(sql)
                    .bind("accountId", accountId)
                    .bind("dbId", dbId)
                    .first()
                    .get("mapped");
            return mapped != null && mapped.longValue() > 0;
        }
    }

    /**
     * A query statistic row as the measurement store wrote it: the statistic values from their JSON
     * (a plan handle back as a BigInteger, as the collectors send it) and the plan handles from
     * their comma separated decimal numbers.
     */
    public static QueryStatMeasurement readQueryStat(long timestamp, long queryId, String statValues, String planHandles) {
        QueryStatMeasurement stat = new QueryStatMeasurement();
        stat.setTimestamp(timestamp);
        stat.setQueryId(queryId);
        Map<Integer, Number> values = new HashMap<>();
        if (statValues != null && !statValues.isEmpty()) {
            try {
                values.putAll(JSON.readValue(statValues, STAT_VALUES));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the statistic values of query " + queryId, e);
            }
        }
        Number planHandle = values.get(QueryStatType.PLAN_HANDLE.id());
        if (planHandle != null && !(planHandle instanceof BigInteger)) {
            values.put(QueryStatType.PLAN_HANDLE.id(), BigInteger.valueOf(planHandle.longValue()));
        }
        stat.setValues(values);
        if (planHandles != null) {
            List<BigInteger> handles = new ArrayList<>();
            for (String handle : planHandles.split(",")) {
                if (!handle.trim().isEmpty()) {
                    handles.add(new BigInteger(handle.trim()));
                }
            }
            stat.setPlanHandles(handles.toArray(new BigInteger[handles.size()]));
        }
        return stat;
    }

    /**
     * The executions a statistic counted, whatever the server type.
     */
    public static long executions(QueryStatMeasurement stat) {
        long executions = 0;
        for (QueryStatType type : EXECUTION_STATS) {
            executions += stat.statValueAsLong(type);
        }
        return executions;
    }

    private static double elapsedSeconds(QueryStatMeasurement stat) {
        double seconds = 0;
        for (Map.Entry<QueryStatType, Double> elapsed : ELAPSED_STATS.entrySet()) {
            seconds += stat.statValueAsLong(elapsed.getKey()) / elapsed.getValue();
        }
        return seconds;
    }

    /**
     * Per query, the executions the statistics of the matching server(s) counted in the time range.
     */
    private static Map<Long, Long> getExecutions(Handle handle, WaitTimeFilter filter, List<? extends DBQueryListEntry> entries) {
        Map<Long, Long> executions = new HashMap<>();
        if (entries.isEmpty()) {
            return executions;
        }
        List<Long> queryIds = new ArrayList<>();
        for (DBQueryListEntry entry : entries) {
            queryIds.add(entry.getId());
        }
        String sql = "SELECT s.ts_ms, s.query_id, s.stat_values, s.plan_handles FROM dbmon_query_stat s"
                + " WHERE s.account_id = :accountId AND s." + filter.scope + " = :dbId AND s.ts_ms >= :fromTime"
                + " AND s.ts_ms < :toTime AND s.query_id IN (" + inList("queryId", queryIds.size()) + ")";
        Query<Map<String, Object>> query = bindList(handle.createQuery(sql), "queryId", queryIds)
                .bind("accountId", filter.accountId)
                .bind("dbId", filter.dbId)
                .bind("fromTime", filter.fromTime)
                .bind("toTime", filter.toTime);
        for (Map<String, Object> row : query.list()) {
            QueryStatMeasurement stat = readQueryStat(((Number) row.get("ts_ms")).longValue(),
                    ((Number) row.get("query_id")).longValue(), (String) row.get("stat_values"), (String) row.get("plan_handles"));
            executions.merge(stat.getQueryId(), executions(stat), Long::sum);
        }
        return executions;
    }

    private static DBCorrelationListEntity correlation(Map<String, Object> row) {
        return new DBCorrelationListEntity(((Number) row.get("id")).longValue(), (String) row.get("name"),
                ((Number) row.get("duration_ms")).doubleValue(), ((Number) row.get("hits")).longValue());
    }

    private static String inList(String name, int size) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < size; i++) {
            list.append(i == 0 ? ":" : ", :").append(name).append(i);
        }
        return list.toString();
    }

    private static Query<Map<String, Object>> bindList(Query<Map<String, Object>> query, String name, Collection<?> values) {
        int i = 0;
        for (Object value : values) {
            query.bind(name + i++, value);
        }
        return query;
    }

    /**
     * The wait samples of a query list request: of the account, of the server (or of all servers
     * of the collector), in the time range, and with the wait states, query groups, snapshot and
     * term (a wait time field and its value) of the request when it names them.
     */
    private static final class WaitTimeFilter {
        private final long accountId;
        private final long dbId;
        private final long fromTime;
        private final long toTime;
        private final String scope;
        private final String where;
        private final Map<String, Object> values = new HashMap<>();

        WaitTimeFilter(long accountId, DBQueryListRequestData request, long fromTime, long toTime) {
            this.accountId = accountId;
            this.dbId = request.getDbServerId();
            this.fromTime = fromTime;
            this.toTime = toTime;
            this.scope = request.isCluster() ? "config_id" : "server_id";
            StringBuilder where = new StringBuilder(" w.account_id = :accountId AND w.").append(scope)
                    .append(" = :dbId AND w.ts_ms >= :fromTime AND w.ts_ms < :toTime");
            long[] waitStateIds = request.getWaitStateIds();
            if (waitStateIds != null && waitStateIds.length > 0) {
                List<Long> ids = new ArrayList<>();
                for (long id : waitStateIds) {
                    ids.add(id);
                }
                where.append(" AND w.wait_state_id IN (").append(list("waitStateId", ids)).append(")");
            }
            String[] groupIds = request.getGroupIds();
            if (groupIds != null && groupIds.length > 0) {
                where.append(" AND w.group_id IN (").append(list("groupId", Arrays.asList(groupIds))).append(")");
            }
            if (request.getSnapshotGuid() != null && !request.getSnapshotGuid().isEmpty()) {
                where.append(" AND w.snapshot_guid = :snapshotGuid");
                values.put("snapshotGuid", request.getSnapshotGuid());
            }
            String termKey = request.getTermKey();
            if (termKey != null && !termKey.isEmpty() && request.getTermValue() != null) {
                String column = TERM_COLUMNS.get(termKey);
                if (column == null) {
                    throw new IllegalArgumentException("Queries cannot be filtered by " + termKey);
                }
                where.append(" AND w.").append(column).append(" = :termValue");
                boolean text = column.equals("command_type") || column.equals("group_id");
                values.put("termValue", text ? request.getTermValue() : Long.valueOf(request.getTermValue().trim()));
            }
            this.where = where.toString();
        }

        private String list(String name, List<?> ids) {
            for (int i = 0; i < ids.size(); i++) {
                values.put(name + i, ids.get(i));
            }
            return inList(name, ids.size());
        }

        Query<Map<String, Object>> bind(Query<Map<String, Object>> query) {
            query.bind("accountId", accountId)
                    .bind("dbId", dbId)
                    .bind("fromTime", fromTime)
                    .bind("toTime", toTime);
            for (Map.Entry<String, Object> value : values.entrySet()) {
                query.bind(value.getKey(), value.getValue());
            }
            return query;
        }
    }
}
