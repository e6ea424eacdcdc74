package com.appdynamics.ui.dbmon.impl.util;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads what the database collectors have observed on a database server: the schemas they found
 * (table dbmon_schema) and the command types of the queries they sampled (table dbmon_wait_time).
 */
public class DbMonObservedValuesDao {

    private final DBI dbi;

    public DbMonObservedValuesDao(DBI dbi) {
        this.dbi = dbi;
    }

    /**
     * The names of the schemas of the server, in name order.
     */
    public List<String> getObservedSchemas(long accountId, long serverId) {
        return readStrings("SELECT name AS value FROM dbmon_schema WHERE account_id = :accountId AND db_server_id = :serverId"
                + " ORDER BY name", accountId, serverId);
    }

    /**
     * The distinct command types of the queries sampled on the server, in name order.
     */
    public List<String> getObservedCommandTypes(long accountId, long serverId) {
        return readStrings("SELECT DISTINCT command_type AS value FROM dbmon_wait_time WHERE account_id = :accountId"
                + " AND server_id = :serverId AND command_type IS NOT NULL ORDER BY command_type", accountId, serverId);
    }

    private List<String> readStrings(String sql, long accountId, long serverId) {
        try (Handle handle = dbi.open()) {
            List<String> values = new ArrayList<>();
            for (Map<String, Object> row : handle.createQuery(sql)
                    .bind("accountId", accountId)
                    .bind("serverId", serverId)
                    .list()) {
                values.add((String) row.get("value"));
            }
            return values;
        }
    }
}
