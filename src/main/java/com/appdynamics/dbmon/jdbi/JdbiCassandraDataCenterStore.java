/*
 * Creates and reads Cassandra data center rows scoped to the account given by the supplier; create
 * inserts one row and returns its generated id, and getById reads one back through MAPPER.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.CassandraDataCenterStore;
import com.appdynamics.dbmon.api.dtos.CassandraDataCenter;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * The Cassandra data centers of the DB servers of an account, in table dbmon_cassandra_data_center.
 */
@Singleton
public class JdbiCassandraDataCenterStore extends AbstractJdbiStore implements CassandraDataCenterStore {

    /**
     * Builds a data center from its id, name and owning server id; the account column is not read.
     */
    private static final ResultSetMapper<CassandraDataCenter> MAPPER = (index, rs, ctx) -> new CassandraDataCenter(
            rs.getLong("id"), rs.getString("name"), rs.getLong("db_server_id"));

    @Inject
    public JdbiCassandraDataCenterStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiCassandraDataCenterStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
    }

    @Override
    public long create(CassandraDataCenter newEntity) {
        // The account comes from the supplier, not from the entity; the server id is stored as
        // given.
        final long accountId = accountId();
        return dbi.withHandle(handle -> handle.createStatement("INSERT INTO dbmon_cassandra_data_center"
                        + " (account_id, name, db_server_id) VALUES (:account_id, :name, :db_server_id)")
                .bind("account_id", accountId)
                .bind("name", newEntity.getName())
                .bind("db_server_id", newEntity.getDbServerId())
                .executeAndReturnGeneratedKeys(LongMapper.FIRST)
                .first());
    }

    @Override
    public CassandraDataCenter getById(long id) {
        // Filtering on account_id makes an id from another account return null, just like a
        // missing id.
        return queryFirst("SELECT id, name, db_server_id FROM dbmon_cassandra_data_center WHERE id = :id"
                + " AND account_id = :account_id", MAPPER, q -> q.bind("id", id));
    }
}
