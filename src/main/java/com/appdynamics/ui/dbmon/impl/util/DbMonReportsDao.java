package com.appdynamics.ui.dbmon.impl.util;

import com.appdynamics.dbmon.api.dtos.QueryStatMeasurement;
import com.appdynamics.ui.api.dbmon.dto.QueryDetail;
import com.appdynamics.ui.api.dbmon.dto.query.QueryBlockData;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the measurements the database collectors wrote (JdbiMeasurementStore) of one database
 * server, or of all servers of one collector, in a time range, for the reports: the time sessions
 * waited (table dbmon_wait_time, in ms) per wait state, per query and per time slice, the query
 * statistics (table dbmon_query_stat), the sessions that blocked a query (table dbmon_block_state)
 * and the bucket statistics (table dbmon_bucket_stat). A time slice is the interval of the request
 * starting at its start time; a slice's time is its start.
 */
public class DbMonReportsDao {

    private static final ObjectMapper JSON = new ObjectMapper();

    private static final TypeReference<Map<Integer, Number>> STAT_VALUES = new TypeReference<Map<Integer, Number>>() {
    };

    private static final String WAIT_STATE_NAME = "COALESCE(ws.name, CAST(w.wait_state_id AS CHAR))";

    private static final String WAIT_STATE_JOIN = " LEFT JOIN dbmon_wait_state ws ON ws.id = w.wait_state_id"
            + " AND ws.account_id = w.account_id";

    private final DBI dbi;

    public DbMonReportsDao(DBI dbi) {
        this.dbi = dbi;
    }

    /**
     * A value of one key (a wait state name, a query id, ...) in one time slice.
     */
    public static final class Slice {
        private final String key;
        private final long time;
        private final double value;

        public Slice(String key, long time, double value) {
            this.key = key;
            this.time = time;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public long getTime() {
            return time;
        }

        public double getValue() {
            return value;
        }
    }

    /**
     * The time of the range's slices: the range divided by the number of points, in whole minutes,
     * at least one minute.
     */
    public static long interval(long fromTime, long toTime, int maxDataPoints) {
        long minute = 60000L;
        long perPoint = (toTime - fromTime) / Math.max(1, maxDataPoints);
        return Math.max(1, (perPoint + minute - 1) / minute) * minute;
    }

    /**
     * Per wait state (its name) and time slice, the time the sampled sessions waited.
     */
    public List<Slice> getWaitTimeByWaitState(long accountId, long dbId, boolean isCluster, long fromTime, long toTime,
                                              long interval) {
        String sql = "SELECT " + WAIT_STATE_NAME + " AS slice_key, FLOOR((w.ts_ms - :fromTime) / :interval) AS slice,"
                + " SUM(w.wait_duration_millis) AS total FROM dbmon_wait_time w" + WAIT_STATE_JOIN
                + " WHERE" + where("w", isCluster) + " GROUP BY slice_key, slice ORDER BY slice";
        try (Handle handle = dbi.open()) {
            return slices(bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime).bind("interval", interval)
                    .list(), fromTime, interval);
        }
    }

    /**
     * Per query (its id) of the given ones and time slice, the time the sampled sessions waited.
     */
    public List<Slice> getWaitTimeByQuery(long accountId, long dbId, boolean isCluster, long fromTime, long toTime,
                                          long interval, Collection<Long> queryIds) {
        if (queryIds.isEmpty()) {
            return new ArrayList<>();
        }
        String sql = "SELECT w.query_id AS slice_key, FLOOR((w.ts_ms - :fromTime) / :interval) AS slice,"
                + " SUM(w.wait_duration_millis) AS total FROM dbmon_wait_time w WHERE" + where("w", isCluster)
                + " AND w.query_id IN (" + inList("queryId", queryIds.size()) + ") GROUP BY w.query_id, slice ORDER BY slice";
        try (Handle handle = dbi.open()) {
            return slices(bindList(bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime), "queryId", queryIds)
                    .bind("interval", interval).list(), fromTime, interval);
        }
    }

    /**
     * Per query of the given ones, the time the sampled sessions waited in each wait state (its
     * name), in ms.
     */
    public Map<Long, Map<String, Double>> getWaitTimeByQueryAndWaitState(long accountId, long dbId, boolean isCluster,
                                                                         long fromTime, long toTime, Collection<Long> queryIds) {
        Map<Long, Map<String, Double>> waits = new LinkedHashMap<>();
        if (queryIds.isEmpty()) {
            return waits;
        }
        String sql = "SELECT w.query_id, " + WAIT_STATE_NAME + " AS wait_state, SUM(w.wait_duration_millis) AS total"
                + " FROM dbmon_wait_time w" + WAIT_STATE_JOIN + " WHERE" + where("w", isCluster)
                + " AND w.query_id IN (" + inList("queryId", queryIds.size()) + ") GROUP BY w.query_id, wait_state";
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : bindList(bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime),
                    "queryId", queryIds).list()) {
                waits.computeIfAbsent(((Number) row.get("query_id")).longValue(), id -> new LinkedHashMap<>())
                        .put((String) row.get("wait_state"), ((Number) row.get("total")).doubleValue());
            }
        }
        return waits;
    }

    /**
     * Per query, the time the sampled sessions waited in it in the time range, in ms.
     */
    public Map<Long, Double> getWaitTimeByQueryId(long accountId, long dbId, boolean isCluster, long fromTime, long toTime) {
        String sql = "SELECT w.query_id, SUM(w.wait_duration_millis) AS total FROM dbmon_wait_time w WHERE"
                + where("w", isCluster) + " GROUP BY w.query_id";
        Map<Long, Double> totals = new HashMap<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime).list()) {
                totals.put(((Number) row.get("query_id")).longValue(), ((Number) row.get("total")).doubleValue());
            }
        }
        return totals;
    }

    /**
     * The queries sampled in the time range in sessions of clients of the given names.
     */
    public List<Long> getQueryIdsOfClients(long accountId, long dbId, boolean isCluster, long fromTime, long toTime,
                                           Collection<String> clientNames) {
        List<Long> ids = new ArrayList<>();
        if (clientNames.isEmpty()) {
            return ids;
        }
        String sql = "SELECT DISTINCT w.query_id FROM dbmon_wait_time w JOIN dbmon_client c ON c.id = w.client_id"
                + " AND c.account_id = w.account_id WHERE" + where("w", isCluster)
                + " AND c.name IN (" + inList("client", clientNames.size()) + ")";
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : bindList(bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime),
                    "client", clientNames).list()) {
                ids.add(((Number) row.get("query_id")).longValue());
            }
        }
        return ids;
    }

    /**
     * The statistics of the queries (of all queries when queryIds is null) in the time range, in
     * time order.
     */
    public List<QueryStatMeasurement> getQueryStats(long accountId, long dbId, boolean isCluster, long fromTime, long toTime,
                                                    Collection<Long> queryIds) {
        List<QueryStatMeasurement> stats = new ArrayList<>();
        if (queryIds != null && queryIds.isEmpty()) {
            return stats;
        }
        String sql = "SELECT s.ts_ms, s.query_id, s.stat_values, s.plan_handles FROM dbmon_query_stat s WHERE"
                + where("s", isCluster)
                + (queryIds == null ? "" : " AND s.query_id IN (" + inList("queryId", queryIds.size()) + ")")
                + " ORDER BY s.ts_ms";
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime);
            if (queryIds != null) {
                bindList(query, "queryId", queryIds);
            }
            for (Map<String, Object> row : query.list()) {
                stats.add(DbMonQueryStatsDao.readQueryStat(((Number) row.get("ts_ms")).longValue(),
                        ((Number) row.get("query_id")).longValue(), (String) row.get("stat_values"), (String) row.get("plan_handles")));
            }
        }
        return stats;
    }

    /**
     * The ids of the queries with the hash code, or of the queries of the group with that id when
     * group is set.
     */
    public List<Long> getQueryIds(long accountId, String hashCode, boolean group) {
        String sql = "SELECT id FROM dbmon_sql_query WHERE account_id = :accountId AND "
                + (group ? "group_id" : "query_hash_code") + " = :hashCode ORDER BY id";
        List<Long> ids = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(sql).bind("accountId", accountId).bind("hashCode", hashCode).list()) {
                ids.add(((Number) row.get("id")).longValue());
            }
        }
        return ids;
    }

    /**
     * The stored queries of the given ids, by id, with their hash code, text and display name.
     */
    public Map<Long, QueryDetail> getQueries(long accountId, Collection<Long> queryIds) {
        Map<Long, QueryDetail> queries = new LinkedHashMap<>();
        if (queryIds.isEmpty()) {
            return queries;
        }
        String sql = "SELECT id, query_hash_code, query_text, display_name FROM dbmon_sql_query WHERE account_id = :accountId"
                + " AND id IN (" + inList("queryId", queryIds.size()) + ") ORDER BY id";
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : bindList(handle.createQuery(sql).bind("accountId", accountId), "queryId", queryIds)
                    .list()) {
                QueryDetail query = new QueryDetail();
                query.setQueryId(((Number) row.get("id")).longValue());
                query.setQueryHashCode((String) row.get("query_hash_code"));
                query.setQueryText((String) row.get("query_text"));
                query.setDisplayName((String) row.get("display_name"));
                queries.put(query.getQueryId(), query);
            }
        }
        return queries;
    }

    /**
     * The schemas the collectors found on the server, by id, in name order.
     */
    public Map<Long, String> getSchemas(long accountId, long serverId) {
        Map<Long, String> schemas = new LinkedHashMap<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery("SELECT id, name FROM dbmon_schema WHERE account_id = :accountId"
                    + " AND db_server_id = :serverId ORDER BY name").bind("accountId", accountId).bind("serverId", serverId).list()) {
                schemas.put(((Number) row.get("id")).longValue(), (String) row.get("name"));
            }
        }
        return schemas;
    }

    /**
     * The sessions that blocked the given queries in the time range, one per blocking session,
     * client, user and lock object, with the longest time they blocked, the longest first.
     */
    public List<QueryBlockData> getBlockers(long accountId, long dbId, boolean isCluster, long fromTime, long toTime,
                                            Collection<Long> queryIds) {
        List<QueryBlockData> blockers = new ArrayList<>();
        if (queryIds.isEmpty()) {
            return blockers;
        }
        String sql = "SELECT s.name AS session_name, c.name AS client_name, u.name AS user_name, b.lock_object_name,"
                + " MAX(b.block_duration_millis) AS duration_ms FROM dbmon_block_state b"
                + " LEFT JOIN dbmon_session s ON s.id = b.blocker_session_id"
                + " LEFT JOIN dbmon_client c ON c.id = b.blocker_client_id"
                + " LEFT JOIN dbmon_user u ON u.id = b.blocker_user_id"
                + " WHERE" + where("b", isCluster) + " AND b.query_id IN (" + inList("queryId", queryIds.size()) + ")"
                + " GROUP BY s.name, c.name, u.name, b.lock_object_name ORDER BY duration_ms DESC";
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : bindList(bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime),
                    "queryId", queryIds).list()) {
                blockers.add(new QueryBlockData((String) row.get("session_name"), (String) row.get("client_name"),
                        (String) row.get("user_name"), (String) row.get("lock_object_name"),
                        ((Number) row.get("duration_ms")).longValue()));
            }
        }
        return blockers;
    }

    /**
     * A bucket statistics sample: its time, its bucket and the bucket's name (the schema of that
     * id, when one is known) and its values keyed by statistic id.
     */
    public static final class BucketStat {
        private final long time;
        private final long bucketId;
        private final String bucketName;
        private final Map<Integer, Number> values;

        BucketStat(long time, long bucketId, String bucketName, Map<Integer, Number> values) {
            this.time = time;
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.values = values;
        }

        public long getTime() {
            return time;
        }

        public long getBucketId() {
            return bucketId;
        }

        public String getBucketName() {
            return bucketName;
        }

        public Map<Integer, Number> getValues() {
            return values;
        }
    }

    /**
     * The bucket statistics of the time range (of one bucket, when bucketId is given), in time
     * order.
     */
    public List<BucketStat> getBucketStats(long accountId, long dbId, boolean isCluster, long fromTime, long toTime, Long bucketId) {
        String sql = "SELECT b.ts_ms, b.bucket_id, b.stat_values, n.name FROM dbmon_bucket_stat b"
                + " LEFT JOIN dbmon_schema n ON n.id = b.bucket_id AND n.account_id = b.account_id"
                + " WHERE" + where("b", isCluster) + (bucketId == null ? "" : " AND b.bucket_id = :bucketId") + " ORDER BY b.ts_ms";
        List<BucketStat> stats = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime);
            if (bucketId != null) {
                query.bind("bucketId", bucketId);
            }
            for (Map<String, Object> row : query.list()) {
                long id = ((Number) row.get("bucket_id")).longValue();
                stats.add(new BucketStat(((Number) row.get("ts_ms")).longValue(), id,
                        row.get("name") == null ? String.valueOf(id) : (String) row.get("name"),
                        readValues((String) row.get("stat_values"))));
            }
        }
        return stats;
    }

    private static Map<Integer, Number> readValues(String values) {
        if (values == null || values.isEmpty()) {
            return new HashMap<>();
        }
        try {
            return JSON.readValue(values, STAT_VALUES);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the bucket statistic values " + values, e);
        }
    }

    private static String where(String alias, boolean isCluster) {
        return " " + alias + ".account_id = :accountId AND " + alias + "." + (isCluster ? "config_id" : "server_id")
                + " = :dbId AND " + alias + ".ts_ms >= :fromTime AND " + alias + ".ts_ms < :toTime";
    }

    private static Query<Map<String, Object>> bind(Query<Map<String, Object>> query, long accountId, long dbId, long fromTime,
                                                   long toTime) {
        return query.bind("accountId", accountId).bind("dbId", dbId).bind("fromTime", fromTime).bind("toTime", toTime);
    }

    private static List<Slice> slices(List<Map<String, Object>> rows, long fromTime, long interval) {
        List<Slice> slices = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            slices.add(new Slice(String.valueOf(row.get("slice_key")), fromTime + ((Number) row.get("slice")).longValue() * interval,
                    ((Number) row.get("total")).doubleValue()));
        }
        return slices;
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
}
