/*
 * Stores an account's DB servers and their backend mappings; every read goes through select, which
 * runs one query for the server rows and a second for their backend ids, and adds those ids to
 * each server's list. create returns the id of an existing server with the same config id and
 * name, otherwise inserts the server and its mappings in one transaction and then calls modified
 * with the event bus. deleteByIds removes mappings and servers in one transaction. The account id
 * comes from the supplier on each call and appears in every statement.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerRole;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * The DB servers of an account, in table dbmon_server; the backends mapped to a server are in
 * dbmon_server_backend. Changes are recorded for the account and posted on the store event bus.
 */
@Singleton
public class JdbiDBServerStore extends AbstractJdbiStore implements DBServerStore {

    /**
     * Every column is qualified with the alias s, so the clauses that select appends can join
     * dbmon_config c or dbmon_server_backend b without ambiguous names.
     */
    private static final String ALL_COLUMNS = "s.id, s.name, s.internal_name, s.node_id, s.config_id, s.role, s.type,"
            + " s.created_on, s.modified_on";

    private static final String SELECT_SQL = "SELECT " + ALL_COLUMNS + " FROM dbmon_server s";

    private static final String CREATE_SQL =
            "INSERT INTO dbmon_server (account_id, name, internal_name, node_id, config_id, role, type, created_on, modified_on)"
                    + " VALUES (:account_id, :name, :internal_name, :node_id, :config_id, :role, :type, :created_on, :modified_on)";

    /**
     * Ordering by id makes the lookup in create take the lowest id when several rows share config
     * and name.
     */
    private static final String FIND_SQL = "SELECT id FROM dbmon_server"
            + " WHERE account_id = :account_id AND config_id = :config_id AND name = :name ORDER BY id";

    /**
     * INSERT IGNORE skips a mapping row that would duplicate a key, so a repeated backend id does
     * not abort the transaction.
     */
    private static final String CREATE_BACKEND_SQL =
            "INSERT IGNORE INTO dbmon_server_backend (account_id, backend_id, db_server_id)"
                    + " VALUES (:account_id, :backend_id, :db_server_id)";

    /**
     * role and type are read as strings and passed to toEnum, the dates through toDate; backend
     * ids are not columns here and are filled in later by select.
     */
    private static final ResultSetMapper<DBServer> MAPPER = (index, rs, ctx) -> new DBServer(
            rs.getLong("id"),
            rs.getString("name"),
            rs.getString("internal_name"),
            rs.getLong("node_id"),
            rs.getLong("config_id"),
            toEnum(DBServerRole.class, rs.getString("role")),
            toEnum(DBServerType.class, rs.getString("type")),
            toDate(rs, "created_on"),
            toDate(rs, "modified_on"));

    /**
     * Passed to modified and modifiedIfChanged after create and deleteByIds change data.
     */
    private final DBMonStoreEventBus eventBus;

    @Inject
    public JdbiDBServerStore(DBI dbi, DBMonStoreEventBus eventBus, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, eventBus, requestAccount(contextProvider));
    }

    protected JdbiDBServerStore(DBI dbi, DBMonStoreEventBus eventBus, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
        this.eventBus = eventBus;
    }

    /**
     * A server the account already has under the same collector (config) and name keeps its row:
     * its id is returned and nothing is written.
     */
    @Override
    public long create(DBServer dbmonServer) {
        // A match returns immediately: no row is written, the given backend ids are ignored and
        // modified is not called.
        Long existingId = queryFirst(FIND_SQL, LongMapper.FIRST,
                q -> q.bind("config_id", dbmonServer.getConfigId()).bind("name", dbmonServer.getName()));
        if (existingId != null) {
            return existingId;
        }
        final long accountId = accountId();
        // One timestamp serves both dates when the caller left them null, so a new server with
        // both null gets equal created_on and modified_on, e.g. both 1000 when now is 1000.
        final long now = System.currentTimeMillis();
        long id = dbi.inTransaction((handle, status) -> {
            // The generated key is needed before the mappings, since each mapping row stores it as
            // db_server_id.
            long newId = handle.createStatement(CREATE_SQL)
                    .bind("account_id", accountId)
                    .bind("name", dbmonServer.getName())
                    .bind("internal_name", dbmonServer.getInternalName())
                    .bind("node_id", dbmonServer.getNodeId())
                    .bind("config_id", dbmonServer.getConfigId())
                    .bind("role", name(dbmonServer.getRole()))
                    .bind("type", name(dbmonServer.getType()))
                    .bind("created_on", dbmonServer.getCreatedOn() != null ? dbmonServer.getCreatedOn().getTime() : now)
                    .bind("modified_on", dbmonServer.getModifiedOn() != null ? dbmonServer.getModifiedOn().getTime() : now)
                    .executeAndReturnGeneratedKeys(LongMapper.FIRST)
                    .first();
            // Each backend id becomes one mapping row, written in the same transaction so a
            // failing insert also rolls back the server row.
            for (Long backendId : nonNull(dbmonServer.getBackendIds())) {
                handle.createStatement(CREATE_BACKEND_SQL)
                        .bind("account_id", accountId)
                        .bind("backend_id", backendId)
                        .bind("db_server_id", newId)
                        .execute();
            }
            return newId;
        });
        // modified runs only after the transaction has returned, so a failed insert never reaches
        // it.
        modified(eventBus, accountId);
        return id;
    }

    @Override
    public DBServer getById(long id) {
        // first gives null when the account has no server with this id.
        return first(select(" WHERE s.account_id = :account_id AND s.id = :id", q -> q.bind("id", id)));
    }

    @Override
    public Collection<DBServer> getByIds(Collection<Long> ids) {
        final List<Long> idList = nonNull(ids);
        // Returns before querying, since an empty IN () list is not valid SQL.
        if (idList.isEmpty()) {
            return Collections.emptyList();
        }
        return select(" WHERE s.account_id = :account_id AND s.id IN (" + inList("id", idList.size()) + ")",
                q -> bindList(q, "id", idList));
    }

    @Override
    public Collection<DBServer> getByTypeAndIds(DBServerType type, Collection<Long> serverIds) {
        final List<Long> idList = nonNull(serverIds);
        if (idList.isEmpty()) {
            return Collections.emptyList();
        }
        return select(" WHERE s.account_id = :account_id AND s.type = :type AND s.id IN ("
                + inList("id", idList.size()) + ")", q -> bindList(q, "id", idList).bind("type", name(type)));
    }

    @Override
    public Collection<DBServer> getByType(DBServerType type) {
        return select(" WHERE s.account_id = :account_id AND s.type = :type", q -> q.bind("type", name(type)));
    }

    @Override
    public Collection<DBServer> getAll() {
        // The binder adds nothing because this clause only refers to :account_id.
        return select(" WHERE s.account_id = :account_id", q -> { });
    }

    @Override
    public Collection<DBServer> getAllByUpdatableConfigs() {
        // The inner join drops servers whose config_id has no dbmon_config row in the same
        // account.
        return select(" JOIN dbmon_config c ON c.id = s.config_id AND c.account_id = s.account_id"
                + " WHERE s.account_id = :account_id", q -> { });
    }

    @Override
    public DBServer getByNode(long id) {
        // When several servers share the node, the one with the lowest id is returned, because
        // select orders by s.id.
        return first(select(" WHERE s.account_id = :account_id AND s.node_id = :node_id", q -> q.bind("node_id", id)));
    }

    @Override
    public Map<Long, DBServer> getByNodeIds(List<Long> nodeIds) {
        final List<Long> idList = nonNull(nodeIds);
        // Unlike getByIds, empty input returns this mutable LinkedHashMap rather than an immutable
        // empty collection.
        Map<Long, DBServer> result = new LinkedHashMap<>();
        if (idList.isEmpty()) {
            return result;
        }
        for (DBServer server : select(" WHERE s.account_id = :account_id AND s.node_id IN ("
                + inList("node_id", idList.size()) + ")", q -> bindList(q, "node_id", idList))) {
            // putIfAbsent keeps the first server per node; rows come ordered by id, so servers 7
            // and 9 on node 3 map node 3 to server 7.
            result.putIfAbsent(server.getNodeId(), server);
        }
        return result;
    }

    @Override
    public Collection<DBServer> getByConfig(long id) {
        return select(" WHERE s.account_id = :account_id AND s.config_id = :config_id", q -> q.bind("config_id", id));
    }

    @Override
    public Map<Long, Collection<DBServer>> getByConfigs(Collection<Long> ids) {
        final List<Long> idList = nonNull(ids);
        Map<Long, Collection<DBServer>> result = new LinkedHashMap<>();
        // Every requested config id gets an empty list up front, so configs without servers still
        // appear as keys.
        for (Long id : idList) {
            result.put(id, new ArrayList<>());
        }
        if (idList.isEmpty()) {
            return result;
        }
        for (DBServer server : select(" WHERE s.account_id = :account_id AND s.config_id IN ("
                + inList("config_id", idList.size()) + ")", q -> bindList(q, "config_id", idList))) {
            // get never returns null here, as the query only matches config ids taken from idList,
            // all of which were seeded above.
            result.get(server.getConfigId()).add(server);
        }
        return result;
    }

    @Override
    public DBServer getByNameAndConfigName(String name, String configName) {
        // The join matches the config name only within the same account; if several servers match,
        // the lowest id is returned.
        return first(select(" JOIN dbmon_config c ON c.id = s.config_id AND c.account_id = s.account_id"
                        + " WHERE s.account_id = :account_id AND s.name = :name AND c.name = :config_name",
                q -> q.bind("name", name).bind("config_name", configName)));
    }

    @Override
    public DBServer getByBackendId(long backendId) {
        // A backend mapped to several servers yields the one with the lowest id.
        return first(select(" JOIN dbmon_server_backend b ON b.db_server_id = s.id AND b.account_id = s.account_id"
                + " WHERE s.account_id = :account_id AND b.backend_id = :backend_id", q -> q.bind("backend_id", backendId)));
    }

    @Override
    public int deleteByIds(List<Long> ids) {
        final List<Long> idList = nonNull(ids);
        if (idList.isEmpty()) {
            return 0;
        }
        final long accountId = accountId();
        // Mappings and servers go in one transaction, mappings first, so a failure leaves both
        // tables as they were and no mapping of a removed server remains.
        int deleted = dbi.inTransaction((handle, status) -> {
            bindList(handle.createStatement("DELETE FROM dbmon_server_backend WHERE account_id = :account_id"
                    + " AND db_server_id IN (" + inList("id", idList.size()) + ")"), "id", idList)
                    .bind("account_id", accountId)
                    .execute();
            // The count returned is of server rows only; deleted mapping rows are not counted.
            return bindList(handle.createStatement("DELETE FROM dbmon_server WHERE account_id = :account_id"
                    + " AND id IN (" + inList("id", idList.size()) + ")"), "id", idList)
                    .bind("account_id", accountId)
                    .execute();
        });
        // The deleted count goes to modifiedIfChanged, and its return value is what callers
        // receive.
        return modifiedIfChanged(eventBus, deleted);
    }

    private static DBServer first(List<DBServer> servers) {
        return servers.isEmpty() ? null : servers.get(0);
    }

    /**
     * Servers of the account matching the given join/where clause (which uses :account_id), ordered
     * by id, with their backend ids.
     */
    private List<DBServer> select(String clause, Consumer<Query<Map<String, Object>>> binder) {
        // An empty result returns before the mapping query, which would otherwise build an empty
        // IN () list.
        List<DBServer> servers = query(SELECT_SQL + clause + " ORDER BY s.id", MAPPER, binder);
        if (servers.isEmpty()) {
            return servers;
        }
        // The map holds the same objects as servers, so backend ids added through it show up in
        // the returned list; if a join returns a server twice, only the later object gets the ids.
        Map<Long, DBServer> byId = new LinkedHashMap<>();
        for (DBServer server : servers) {
            byId.put(server.getId(), server);
        }
        final List<Long> ids = new ArrayList<>(byId.keySet());
        // One query fetches the mappings of all listed servers, each row as a two-element array of
        // server id and backend id.
        List<long[]> mappings = query("SELECT db_server_id, backend_id FROM dbmon_server_backend"
                        + " WHERE account_id = :account_id AND db_server_id IN (" + inList("id", ids.size()) + ")",
                (index, rs, ctx) -> new long[]{rs.getLong("db_server_id"), rs.getLong("backend_id")},
                q -> bindList(q, "id", ids));
        for (long[] mapping : mappings) {
            // byId.get cannot be null, since the mapping query is limited to ids taken from byId.
            byId.get(mapping[0]).getBackendIds().add(mapping[1]);
        }
        return servers;
    }
}
