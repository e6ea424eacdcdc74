package com.appdynamics.ui.dbmon.impl.util;

import com.appdynamics.ui.api.dbmon.dto.BTQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBNodeTierAppEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao.Slice;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads the queries of the transaction snapshots the agents correlated with the databases (table
 * dbmon_snapshot_query: the snapshot, its business transaction and node, the backend it called and
 * the query text) for the business transactions that ran queries on a database server, or on the
 * servers of a collector, through the backends mapped to them. The time sessions waited in a
 * snapshot's queries comes from the wait samples of that snapshot (table dbmon_wait_time).
 */
public class DbMonSnapshotDao {

    /**
     * The snapshot queries of the time range that called a backend mapped to the database.
     */
    private static final String MAPPED_SNAPSHOT_QUERIES = " FROM dbmon_snapshot_query sq"
            + " JOIN dbmon_server_backend b ON b.account_id = sq.account_id AND b.backend_id = sq.db_backend_id"
            + " JOIN dbmon_server s ON s.id = b.db_server_id AND s.account_id = b.account_id"
            + " WHERE sq.account_id = :accountId AND s.%s = :dbId AND sq.ts_ms >= :fromTime AND sq.ts_ms < :toTime";

    /**
     * The time waited per snapshot in the time range.
     */
    private static final String SNAPSHOT_WAITS = "(SELECT snapshot_guid, SUM(wait_duration_millis) AS wait_ms FROM dbmon_wait_time"
            + " WHERE account_id = :accountId AND ts_ms >= :fromTime AND ts_ms < :toTime AND snapshot_guid IS NOT NULL"
            + " GROUP BY snapshot_guid)";

    private final DBI dbi;

    public DbMonSnapshotDao(DBI dbi) {
        this.dbi = dbi;
    }

    /**
     * The business transactions whose snapshots ran queries on the database in the time range, the
     * most queries first (at most size, when it is positive): id, name, queries run (hits) and the
     * time sessions waited in their snapshots (duration, ms).
     */
    public List<DBQueryListEntry> getBusinessTransactions(long accountId, long dbId, boolean isCluster, long fromTime, long toTime,
                                                          int size) {
        String sql = "SELECT t.bt_id, bt.name, SUM(t.hits) AS hits, SUM(COALESCE(w.wait_ms, 0)) AS duration_ms FROM"
                + " (SELECT sq.bt_id, sq.snapshot_guid, COUNT(*) AS hits" + String.format(MAPPED_SNAPSHOT_QUERIES, scope(isCluster))
                + " GROUP BY sq.bt_id, sq.snapshot_guid) t LEFT JOIN " + SNAPSHOT_WAITS + " w ON w.snapshot_guid = t.snapshot_guid"
                + " LEFT JOIN abusiness_transaction bt ON bt.id = t.bt_id"
                + " GROUP BY t.bt_id, bt.name ORDER BY hits DESC, t.bt_id" + (size > 0 ? " LIMIT " + size : "");
        try (Handle handle = dbi.open()) {
            return entries(bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime).list(), "bt_id", "name");
        }
    }

    /**
     * Per business transaction (its id) of the given ones and time slice, the queries its
     * snapshots ran on the database.
     */
    public List<Slice> getBusinessTransactionSlices(long accountId, long dbId, boolean isCluster, long fromTime, long toTime,
                                                    long interval, Collection<Long> btIds) {
        List<Slice> slices = new ArrayList<>();
        if (btIds.isEmpty()) {
            return slices;
        }
        String sql = "SELECT sq.bt_id, FLOOR((sq.ts_ms - :fromTime) / :interval) AS slice, COUNT(*) AS hits"
                + String.format(MAPPED_SNAPSHOT_QUERIES, scope(isCluster)) + " AND sq.bt_id IN (" + inList("btId", btIds.size()) + ")"
                + " GROUP BY sq.bt_id, slice ORDER BY slice";
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : bindList(bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime), "btId", btIds)
                    .bind("interval", interval).list()) {
                slices.add(new Slice(String.valueOf(row.get("bt_id")), fromTime + ((Number) row.get("slice")).longValue() * interval,
                        ((Number) row.get("hits")).doubleValue()));
            }
        }
        return slices;
    }

    /**
     * The business transactions (or, byNode, the nodes with their tiers and applications) of the
     * snapshots whose sessions waited in the given queries on the database in the time range, with
     * the time waited (duration_ms) and the wait samples (hits), the longest wait first.
     */
    public List<Map<String, Object>> getCorrelations(long accountId, long dbId, boolean isCluster, long fromTime, long toTime,
                                                     Collection<Long> queryIds, boolean byNode) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (queryIds.isEmpty()) {
            return rows;
        }
        String waits = "(SELECT w.snapshot_guid, SUM(w.wait_duration_millis) AS wait_ms, COUNT(*) AS samples FROM dbmon_wait_time w"
                + " WHERE w.account_id = :accountId AND w." + (isCluster ? "config_id" : "server_id") + " = :dbId"
                + " AND w.ts_ms >= :fromTime AND w.ts_ms < :toTime AND w.query_id IN (" + inList("queryId", queryIds.size()) + ")"
                + " AND w.snapshot_guid IS NOT NULL GROUP BY w.snapshot_guid)";
        String snapshots = "(SELECT DISTINCT snapshot_guid, bt_id, node_id FROM dbmon_snapshot_query WHERE account_id = :accountId)";
        String sql = byNode
                ? "SELECT n.id AS node_id, n.name AS node_name, t.id AS tier_id, t.name AS tier_name, a.id AS application_id,"
                + " a.name AS application_name, SUM(w.wait_ms) AS duration_ms, SUM(w.samples) AS hits FROM " + waits + " w"
                + " JOIN " + snapshots + " sq ON sq.snapshot_guid = w.snapshot_guid"
                + " JOIN application_component_node n ON n.id = sq.node_id"
                + " JOIN application_component t ON t.id = n.application_component_id"
                + " JOIN application a ON a.id = t.application_id"
                + " GROUP BY n.id, n.name, t.id, t.name, a.id, a.name ORDER BY duration_ms DESC"
                : "SELECT sq.bt_id, bt.name, SUM(w.wait_ms) AS duration_ms, SUM(w.samples) AS hits FROM " + waits + " w"
                + " JOIN " + snapshots + " sq ON sq.snapshot_guid = w.snapshot_guid"
                + " LEFT JOIN abusiness_transaction bt ON bt.id = sq.bt_id"
                + " GROUP BY sq.bt_id, bt.name ORDER BY duration_ms DESC";
        try (Handle handle = dbi.open()) {
            return bindList(bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime), "queryId", queryIds).list();
        }
    }

    /**
     * The queries the snapshots of the business transaction ran in the time range (on the given
     * database only, when dbId is positive), one per query text and database server, the most
     * frequent first (at most size, when it is positive), with the backend they called.
     */
    public List<BTQueryListEntry> getQueriesOfBusinessTransaction(long accountId, long btId, long dbId, boolean isCluster,
                                                                  long fromTime, long toTime, int size) {
        String sql = "SELECT sq.query_text, s.id AS server_id, s.config_id, ub.display_name AS backend_name,"
                + " MIN(q.id) AS query_id, MIN(q.query_hash_code) AS query_hash_code, MIN(q.display_name) AS display_name,"
                + " COUNT(*) AS hits FROM dbmon_snapshot_query sq"
                + " LEFT JOIN dbmon_server_backend b ON b.account_id = sq.account_id AND b.backend_id = sq.db_backend_id"
                + " LEFT JOIN dbmon_server s ON s.id = b.db_server_id AND s.account_id = b.account_id"
                + " LEFT JOIN unresolved_backend_call_info ub ON ub.id = sq.db_backend_id"
                + " LEFT JOIN dbmon_sql_query q ON q.account_id = sq.account_id AND q.query_text = sq.query_text"
                + " WHERE sq.account_id = :accountId AND sq.bt_id = :btId AND sq.ts_ms >= :fromTime AND sq.ts_ms < :toTime"
                + (dbId > 0 ? " AND s." + scope(isCluster) + " = :dbId" : "")
                + " GROUP BY sq.query_text, s.id, s.config_id, ub.display_name ORDER BY hits DESC" + (size > 0 ? " LIMIT " + size : "");
        List<BTQueryListEntry> entries = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : bind(handle.createQuery(sql), accountId, dbId, fromTime, toTime).bind("btId", btId).list()) {
                BTQueryListEntry entry = new BTQueryListEntry();
                Number queryId = (Number) row.get("query_id");
                entry.setId(queryId == null ? 0 : queryId.longValue());
                entry.setQueryHashCode((String) row.get("query_hash_code"));
                entry.setQueryText((String) row.get("query_text"));
                entry.setDisplayName((String) row.get("display_name"));
                entry.setHits(((Number) row.get("hits")).longValue());
                entry.setCluster(isCluster);
                Number db = (Number) row.get(isCluster ? "config_id" : "server_id");
                entry.setDbId(db == null ? 0 : db.longValue());
                entry.setBackendName((String) row.get("backend_name"));
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * The node, tier and application of a correlation row of {@link #getCorrelations} by node.
     */
    public static DBNodeTierAppEntry toNodeTierApp(Map<String, Object> row) {
        DBNodeTierAppEntry entry = new DBNodeTierAppEntry();
        entry.setNodeId(((Number) row.get("node_id")).longValue());
        entry.setNodeName((String) row.get("node_name"));
        entry.setTierId(((Number) row.get("tier_id")).longValue());
        entry.setTierName((String) row.get("tier_name"));
        entry.setAppId(((Number) row.get("application_id")).longValue());
        entry.setAppName((String) row.get("application_name"));
        entry.setDuration(((Number) row.get("duration_ms")).doubleValue());
        entry.setHits(((Number) row.get("hits")).longValue());
        return entry;
    }

    /**
     * Business transaction rows as list entries: id, name (as display name and text), hits and
     * duration, with each one's share of the total duration as weight.
     */
    public static List<DBQueryListEntry> entries(List<Map<String, Object>> rows, String idColumn, String nameColumn) {
        double total = 0;
        for (Map<String, Object> row : rows) {
            total += ((Number) row.get("duration_ms")).doubleValue();
        }
        List<DBQueryListEntry> entries = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            DBQueryListEntry entry = new DBQueryListEntry();
            entry.setId(((Number) row.get(idColumn)).longValue());
            entry.setDisplayName((String) row.get(nameColumn));
            entry.setQueryText((String) row.get(nameColumn));
            entry.setHits(((Number) row.get("hits")).longValue());
            entry.setDuration(((Number) row.get("duration_ms")).doubleValue());
            entry.setWeight(total > 0 ? entry.getDuration() * 100 / total : 0);
            entries.add(entry);
        }
        return entries;
    }

    private static String scope(boolean isCluster) {
        return isCluster ? "config_id" : "id";
    }

    private static Query<Map<String, Object>> bind(Query<Map<String, Object>> query, long accountId, long dbId, long fromTime,
                                                   long toTime) {
        return query.bind("accountId", accountId).bind("dbId", dbId).bind("fromTime", fromTime).bind("toTime", toTime);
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
