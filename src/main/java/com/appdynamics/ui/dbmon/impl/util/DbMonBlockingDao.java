package com.appdynamics.ui.dbmon.impl.util;

import com.appdynamics.ui.api.dbmon.dto.BlockingTreeItem;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the blocking sessions the database collectors sampled (table dbmon_block_state) of one
 * database server, or of all servers of one collector, as a tree: the sessions that blocked others
 * without being blocked themselves, and under a blocking session the sessions it blocked. Session,
 * user and client names and query texts come from the collectors' name tables.
 */
public class DbMonBlockingDao {

    private static final String NAMES = " LEFT JOIN dbmon_session s ON s.id = b.%1$s_session_id"
            + " LEFT JOIN dbmon_user u ON u.id = b.%1$s_user_id"
            + " LEFT JOIN dbmon_client c ON c.id = b.%1$s_client_id"
            + " LEFT JOIN dbmon_sql_query q ON q.id = b.%2$s";

    private static final String IN_RANGE = " b.account_id = :accountId AND b.%1$s = :dbId AND b.ts_ms >= :fromTime AND b.ts_ms < :toTime";

    private static final String SAMPLED_IN_RANGE = "SELECT 1 FROM dbmon_block_state x WHERE x.account_id = :accountId"
            + " AND x.%1$s = :dbId AND x.ts_ms >= :fromTime AND x.ts_ms < :toTime";

    private final DBI dbi;

    public DbMonBlockingDao(DBI dbi) {
        this.dbi = dbi;
    }

    /**
     * The sessions that blocked others in the time range and were not blocked themselves, one item
     * per session and query, with the first time it blocked and its longest block.
     */
    public List<BlockingTreeItem> getBlockingRoots(long accountId, long dbId, boolean isCluster, long fromTime, long toTime) {
        String scope = scopeColumn(isCluster);
        String sql = "SELECT s.name AS session_name, b.blocker_query_id AS query_id, q.query_text, u.name AS user_name,"
                + " c.name AS client_name, MIN(b.ts_ms) AS start_ms, MAX(b.block_duration_millis) AS duration_ms,"
                + " 1 AS has_children"
                + " FROM dbmon_block_state b" + String.format(NAMES, "blocker", "blocker_query_id")
                + " WHERE" + String.format(IN_RANGE, scope)
                + " AND NOT EXISTS (" + String.format(SAMPLED_IN_RANGE, scope) + " AND x.blocked_session_id = b.blocker_session_id)"
                + " GROUP BY b.blocker_session_id, b.blocker_query_id, s.name, q.query_text, u.name, c.name"
                + " ORDER BY start_ms";
        try (Handle handle = dbi.open()) {
            return read(handle.createQuery(sql), accountId, dbId, fromTime, toTime, null);
        }
    }

    /**
     * The sessions that the named session blocked in the time range (with the given query of the
     * blocking session, when one is given), one item per session and query.
     */
    public List<BlockingTreeItem> getBlockedSessions(long accountId, long dbId, boolean isCluster, long fromTime, long toTime,
                                                     String blockingSessionId, Long blockerQueryId) {
        String scope = scopeColumn(isCluster);
        String sql = "SELECT s.name AS session_name, b.query_id AS query_id, q.query_text, u.name AS user_name,"
                + " c.name AS client_name, MIN(b.ts_ms) AS start_ms, MAX(b.block_duration_millis) AS duration_ms,"
                + " EXISTS (" + String.format(SAMPLED_IN_RANGE, scope) + " AND x.blocker_session_id = b.blocked_session_id) AS has_children"
                + " FROM dbmon_block_state b JOIN dbmon_session bs ON bs.id = b.blocker_session_id"
                + String.format(NAMES, "blocked", "query_id")
                + " WHERE" + String.format(IN_RANGE, scope) + " AND bs.name = :blockingSessionId"
                + (blockerQueryId == null ? "" : " AND b.blocker_query_id = :blockerQueryId")
                + " GROUP BY b.blocked_session_id, b.query_id, s.name, q.query_text, u.name, c.name"
                + " ORDER BY start_ms";
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql).bind("blockingSessionId", blockingSessionId);
            if (blockerQueryId != null) {
                query.bind("blockerQueryId", blockerQueryId);
            }
            return read(query, accountId, dbId, fromTime, toTime, blockingSessionId);
        }
    }

    private static String scopeColumn(boolean isCluster) {
        return isCluster ? "config_id" : "server_id";
    }

    private static List<BlockingTreeItem> read(Query<Map<String, Object>> query, long accountId, long dbId, long fromTime,
                                               long toTime, String blockingSessionId) {
        List<BlockingTreeItem> items = new ArrayList<>();
        for (Map<String, Object> row : query.bind("accountId", accountId)
                .bind("dbId", dbId)
                .bind("fromTime", fromTime)
                .bind("toTime", toTime)
                .list()) {
            BlockingTreeItem item = new BlockingTreeItem();
            item.setSessionId((String) row.get("session_name"));
            item.setBlockingSessionId(blockingSessionId);
            item.setQueryId(((Number) row.get("query_id")).longValue());
            item.setQueryText((String) row.get("query_text"));
            item.setUserName((String) row.get("user_name"));
            item.setClientName((String) row.get("client_name"));
            item.setStartTime(((Number) row.get("start_ms")).longValue());
            item.setDuration(((Number) row.get("duration_ms")).longValue());
            item.setHasChildren(((Number) row.get("has_children")).intValue() != 0);
            items.add(item);
        }
        return items;
    }
}
