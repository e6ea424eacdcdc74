/*
 * Inserts and reads an account's clusters in dbmon_cluster. create binds the supplier's account id
 * with the cluster's fields and returns the key the database generates. getById reads a row back
 * through MAPPER and matches on account as well as id, so a cluster of another account is not
 * found.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBClusterStore;
import com.appdynamics.dbmon.api.dtos.DBCluster;
import com.appdynamics.dbmon.api.dtos.DBClusterType;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * The clusters of the configs of an account, in table dbmon_cluster.
 */
@Singleton
public class JdbiDBClusterStore extends AbstractJdbiStore implements DBClusterStore {

    /**
     * The type column holds the enum as text: create writes it through name(cluster.getType()),
     * and this mapper turns it back into a DBClusterType with toEnum.
     */
    private static final ResultSetMapper<DBCluster> MAPPER = (index, rs, ctx) -> new DBCluster(rs.getLong("id"),
            rs.getString("name"), rs.getLong("config_id"), toEnum(DBClusterType.class, rs.getString("type")));

    @Inject
    public JdbiDBClusterStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBClusterStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
    }

    @Override
    public long create(DBCluster cluster) {
        // The account is read once, before the handle opens, and the lambda uses that captured
        // value.
        final long accountId = accountId();
        // The first generated key of the insert becomes the new cluster's id; the id column is not
        // in the insert, so the database assigns it.
        return dbi.withHandle(handle -> handle.createStatement("INSERT INTO dbmon_cluster (account_id, name, config_id, type)"
                        + " VALUES (:account_id, :name, :config_id, :type)")
                .bind("account_id", accountId)
                .bind("name", cluster.getName())
                .bind("config_id", cluster.getConfigId())
                .bind("type", name(cluster.getType()))
                .executeAndReturnGeneratedKeys(LongMapper.FIRST)
                .first());
    }

    @Override
    public DBCluster getById(long id) {
        // The binder sets only id; :account_id is not bound in this lambda, so a row of another
        // account with the same id is not returned.
        return queryFirst("SELECT id, name, config_id, type FROM dbmon_cluster WHERE id = :id AND account_id = :account_id",
                MAPPER, q -> q.bind("id", id));
    }
}
