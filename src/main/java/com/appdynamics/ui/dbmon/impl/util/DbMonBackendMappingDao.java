package com.appdynamics.ui.dbmon.impl.util;

import com.appdynamics.ui.api.dbmon.dto.BackendMappingListItem;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the database backends the agents of the account's applications detected (table
 * unresolved_backend_call_info, exit point type DB) and the database servers they are mapped to
 * (table dbmon_server_backend).
 */
public class DbMonBackendMappingDao {

    static final String DB_EXIT_POINT_TYPE = "DB";

    private final DBI dbi;

    public DbMonBackendMappingDao(DBI dbi) {
        this.dbi = dbi;
    }

    /**
     * The database backends of the account's applications, by application and name, each with the
     * (first) server it is mapped to, or 0.
     */
    public List<BackendMappingListItem> getDBBackends(long accountId) {
        String sql = "SELECT b.id, b.display_name, a.id AS application_id, a.name AS application_name,"
                + " (SELECT MIN(m.db_server_id) FROM dbmon_server_backend m WHERE m.account_id = a.account_id"
                + " AND m.backend_id = b.id) AS db_server_id"
                + " FROM unresolved_backend_call_info b JOIN application a ON a.id = b.application_id"
                + " WHERE a.account_id = :accountId AND b.exit_point_type = :exitPointType ORDER BY a.name, b.display_name, b.id";
        List<BackendMappingListItem> backends = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(sql).bind("accountId", accountId)
                    .bind("exitPointType", DB_EXIT_POINT_TYPE).list()) {
                BackendMappingListItem backend = new BackendMappingListItem();
                backend.setBackendId(((Number) row.get("id")).longValue());
                backend.setBackendName((String) row.get("display_name"));
                backend.setApplicationId(((Number) row.get("application_id")).longValue());
                backend.setApplicationName((String) row.get("application_name"));
                Number serverId = (Number) row.get("db_server_id");
                backend.setDbServerId(serverId == null ? 0 : serverId.longValue());
                backends.add(backend);
            }
        }
        return backends;
    }

    /**
     * Per database server of the account, the backends mapped to it.
     */
    public Map<Long, List<Long>> getMappedBackends(long accountId) {
        Map<Long, List<Long>> mappings = new LinkedHashMap<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery("SELECT db_server_id, backend_id FROM dbmon_server_backend"
                    + " WHERE account_id = :accountId ORDER BY db_server_id, backend_id").bind("accountId", accountId).list()) {
                mappings.computeIfAbsent(((Number) row.get("db_server_id")).longValue(), id -> new ArrayList<>())
                        .add(((Number) row.get("backend_id")).longValue());
            }
        }
        return mappings;
    }
}
