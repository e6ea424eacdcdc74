/*
 * Gives every table of named per-server entities one implementation: a subclass passes its table
 * name and an entity factory, and the constructor builds a row mapper that fills a fresh entity
 * per row. create upserts the name and then reads back its id in one transaction, while getById
 * and getByIds run account-scoped selects through the inherited query helpers with that mapper.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.dtos.DBServerSatellite;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * Store of the named entities that belong to one DB server (clients, schemas, sessions, ...), one
 * table each with the columns id, account_id, db_server_id and name. A name is registered once per
 * server: creating it again returns the id it already has.
 */
public abstract class JdbiDBServerSatelliteStore<T extends DBServerSatellite> extends AbstractJdbiStore {

    private final String table;
    private final Supplier<T> factory;
    private final ResultSetMapper<T> mapper;

    protected JdbiDBServerSatelliteStore(DBI dbi, LongSupplier accountIdSupplier, String table, Supplier<T> factory) {
        super(dbi, accountIdSupplier);
        this.table = table;
        this.factory = factory;
        // The mapper reads the factory field on each call, so every row yields a distinct object
        // with id, name and db_server_id set.
        this.mapper = (index, rs, ctx) -> {
            T entity = this.factory.get();
            entity.setId(rs.getLong("id"));
            entity.setName(rs.getString("name"));
            entity.setDbServerId(rs.getLong("db_server_id"));
            return entity;
        };
    }

    public long create(T entity) {
        final long accountId = accountId();
        return dbi.inTransaction((handle, status) -> {
            // On a duplicate key the update only rewrites name with the same value, so an existing
            // row stays as it is and no error is raised; the insert's generated key is not used.
            handle.createStatement("INSERT INTO " + table + " (account_id, db_server_id, name)"
                            + " VALUES (:account_id, :db_server_id, :name)"
                            + " ON DUPLICATE KEY UPDATE name = VALUES(name)")
                    .bind("account_id", accountId)
                    .bind("db_server_id", entity.getDbServerId())
                    .bind("name", entity.getName())
                    .execute();
            // Reading the id by account, server and name in the same transaction finds the row
            // whether it was just inserted or already existed.
            return handle.createQuery("SELECT id FROM " + table
                            + " WHERE account_id = :account_id AND db_server_id = :db_server_id AND name = :name")
                    .bind("account_id", accountId)
                    .bind("db_server_id", entity.getDbServerId())
                    .bind("name", entity.getName())
                    .map(LongMapper.FIRST)
                    .first();
        });
    }

    public T getById(long id) {
        return queryFirst("SELECT id, db_server_id, name FROM " + table + " WHERE id = :id AND account_id = :account_id",
                mapper, q -> q.bind("id", id));
    }

    public Map<Long, T> getByIds(List<Long> ids) {
        final List<Long> idList = nonNull(ids);
        // Empty input returns at once, since an IN () list with no items is not valid SQL.
        if (idList.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, T> result = new LinkedHashMap<>();
        for (T entity : query("SELECT id, db_server_id, name FROM " + table + " WHERE account_id = :account_id AND id IN ("
                + inList("id", idList.size()) + ")", mapper, q -> bindList(q, "id", idList))) {
            // Keys are entity ids in row order; ids with no row for the account are absent from
            // the map.
            result.put(entity.getId(), entity);
        }
        return result;
    }
}
