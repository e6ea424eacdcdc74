/*
 * Maintains rows of dbmon_server_backend that link an account's backends to its DB servers, for
 * the account supplied on each call. mapMultipleBackendsToDBServer moves a list of backends onto
 * one chosen server, unmapBackend drops all links of one backend, and
 * mapBackendsToMatchingDBServers derives links from each backend's host and port properties. Each
 * public method writes through the private map and unmap helpers and ends in modifiedIfChanged,
 * which records the account's modification time and posts the account id only when at least one
 * row changed.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.BackendMapper;
import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.util.LongMapper;
import org.skife.jdbi.v2.util.StringMapper;

/**
 * Maps the database backends the agents detected to the DB servers of the account, in table
 * dbmon_server_backend. A backend matches the servers of the configs monitoring its host (and its
 * port, when both name one).
 */
@Singleton
public class JdbiBackendMapper extends AbstractJdbiStore implements BackendMapper {

    /**
     * INSERT IGNORE lets a pair that the table's keys reject be skipped without an error; such a
     * row adds 0 to the counts.
     */
    private static final String MAP_SQL = "INSERT IGNORE INTO dbmon_server_backend (account_id, backend_id, db_server_id)"
            + " VALUES (:account_id, :backend_id, :db_server_id)";

    private static final String UNMAP_SQL =
            "DELETE FROM dbmon_server_backend WHERE account_id = :account_id AND backend_id = :backend_id";

    /**
     * The identifying properties of a backend of one of the account's applications.
     */
    private static final String BACKEND_PROPERTIES_SQL = "SELECT b.identifier_properties FROM unresolved_backend_call_info b"
            + " JOIN application a ON a.id = b.application_id WHERE b.id = :backend_id AND a.account_id = :account_id";

    /**
     * Hostnames compare case-insensitively; port 0 on either side means any port, so a backend on
     * 1521 matches configs with port 0 or 1521 but not 1522, and a backend without a port matches
     * every port.
     */
    private static final String MATCHING_SERVERS_SQL = "SELECT s.id FROM dbmon_server s"
            + " JOIN dbmon_config c ON c.id = s.config_id AND c.account_id = s.account_id"
            + " WHERE s.account_id = :account_id AND LOWER(c.hostname) = LOWER(:hostname)"
            + " AND (:port = 0 OR c.port = 0 OR c.port = :port) ORDER BY s.id";

    private final DBMonStoreEventBus eventBus;

    @Inject
    public JdbiBackendMapper(DBI dbi, DBMonStoreEventBus eventBus, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, eventBus, requestAccount(contextProvider));
    }

    /**
     * Takes any account supplier, such as AbstractJdbiStore.fixedAccount for a set account id.
     */
    protected JdbiBackendMapper(DBI dbi, DBMonStoreEventBus eventBus, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
        this.eventBus = eventBus;
    }

    /**
     * Each backend is mapped to the given server instead of the servers it was mapped to.
     */
    @Override
    public int mapMultipleBackendsToDBServer(long dbServerId, List<Long> backendIds) {
        final List<Long> idList = nonNull(backendIds);
        // The account is read once, outside the transaction, so every statement in it uses the
        // same id.
        final long accountId = accountId();
        int mapped = dbi.inTransaction((handle, status) -> {
            Long serverId = handle.createQuery("SELECT id FROM dbmon_server WHERE id = :id AND account_id = :account_id")
                    .bind("id", dbServerId)
                    .bind("account_id", accountId)
                    .map(LongMapper.FIRST)
                    .first();
            // A server id that does not exist or belongs to another account leaves all existing
            // links untouched and returns 0.
            if (serverId == null) {
                return 0;
            }
            int count = 0;
            for (Long backendId : idList) {
                // Unmapping first removes the backend's links to other servers; only inserted rows
                // are counted, so moving 2 backends returns 2 even if 5 old links were deleted.
                unmap(handle, accountId, backendId);
                count += map(handle, accountId, backendId, serverId);
            }
            return count;
        });
        return modifiedIfChanged(eventBus, mapped);
    }

    @Override
    public void unmapBackend(long backendId) {
        final long accountId = accountId();
        // The deleted row count decides whether the modification is recorded and the event posted.
        modifiedIfChanged(eventBus, dbi.withHandle(handle -> unmap(handle, accountId, backendId)));
    }

    @Override
    public int mapBackendsToMatchingDBServers(List<Long> backendIds) {
        final List<Long> idList = nonNull(backendIds);
        final long accountId = accountId();
        int mapped = dbi.inTransaction((handle, status) -> {
            int count = 0;
            for (Long backendId : idList) {
                String properties = handle.createQuery(BACKEND_PROPERTIES_SQL)
                        .bind("backend_id", backendId)
                        .bind("account_id", accountId)
                        .map(StringMapper.FIRST)
                        .first();
                // Backends not found for this account, or whose properties lack a host, are
                // skipped without mapping.
                if (properties == null) {
                    continue;
                }
                Map<String, String> identifiers = NameValuePairConverter.DEFAULT_CONVERTER.parseNameValuePairsAsMap(properties);
                String host = identifiers.get(BackendIdentityOption.HOST);
                if (host == null || host.isEmpty()) {
                    continue;
                }
                // Existing links are not removed here, so a backend keeps its current servers and
                // gains the matches.
                List<Long> serverIds = handle.createQuery(MATCHING_SERVERS_SQL)
                        .bind("account_id", accountId)
                        .bind("hostname", host)
                        .bind("port", port(identifiers.get(BackendIdentityOption.PORT)))
                        .map(LongMapper.FIRST)
                        .list();
                for (Long serverId : serverIds) {
                    count += map(handle, accountId, backendId, serverId);
                }
            }
            return count;
        });
        return modifiedIfChanged(eventBus, mapped);
    }

    private static int map(Handle handle, long accountId, long backendId, long serverId) {
        return handle.createStatement(MAP_SQL)
                .bind("account_id", accountId)
                .bind("backend_id", backendId)
                .bind("db_server_id", serverId)
                .execute();
    }

    private static int unmap(Handle handle, long accountId, long backendId) {
        return handle.createStatement(UNMAP_SQL)
                .bind("account_id", accountId)
                .bind("backend_id", backendId)
                .execute();
    }

    /**
     * Turns the backend's port property into the SQL filter value: null or unparsable text such as
     * "abc" gives 0 (any port), and " 1521 " gives 1521 after trimming.
     */
    private static int port(String port) {
        try {
            return port == null ? 0 : Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
