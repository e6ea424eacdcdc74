/*
 * Creates, lists, renames and deletes the SQL groups of the account the store was built for, with
 * every statement limited by account_id. Reads share one base SELECT and one mapper, and a single
 * delete goes through the list delete.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.SQLGroupStore;
import com.appdynamics.dbmon.api.dtos.SQLGroup;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.List;
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * The SQL groups of the configs of an account, in table dbmon_sql_group.
 */
@Singleton
public class JdbiSQLGroupStore extends AbstractJdbiStore implements SQLGroupStore {

    private static final String SELECT_SQL = "SELECT id, name, config_id FROM dbmon_sql_group WHERE account_id = :account_id";

    private static final ResultSetMapper<SQLGroup> MAPPER =
            (index, rs, ctx) -> new SQLGroup(rs.getLong("id"), rs.getString("name"), rs.getLong("config_id"));

    @Inject
    public JdbiSQLGroupStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiSQLGroupStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
    }

    @Override
    public long create(SQLGroup sqlGroup) {
        final long accountId = accountId();
        // Returns the key the database generated for the new row.
        return dbi.withHandle(handle -> handle.createStatement("INSERT INTO dbmon_sql_group (account_id, name, config_id)"
                        + " VALUES (:account_id, :name, :config_id)")
                .bind("account_id", accountId)
                .bind("name", sqlGroup.getName())
                .bind("config_id", sqlGroup.getConfigId())
                .executeAndReturnGeneratedKeys(LongMapper.FIRST)
                .first());
    }

    @Override
    public List<SQLGroup> getByConfig(long id) {
        return query(SELECT_SQL + " AND config_id = :config_id ORDER BY id", MAPPER, q -> q.bind("config_id", id));
    }

    @Override
    public List<SQLGroup> getAll() {
        // The callback binds nothing, because the base query's only condition is the account.
        return query(SELECT_SQL + " ORDER BY id", MAPPER, q -> { });
    }

    @Override
    public boolean update(long id, SQLGroup sqlGroup) {
        // The account condition keeps an id belonging to another account from being changed; the
        // result is true when the update count is positive.
        return update("UPDATE dbmon_sql_group SET name = :name, config_id = :config_id"
                + " WHERE id = :id AND account_id = :account_id", u -> u
                .bind("name", sqlGroup.getName())
                .bind("config_id", sqlGroup.getConfigId())
                .bind("id", id)) > 0;
    }

    @Override
    public boolean delete(long id) {
        // Wraps the id in a one-element list and reports whether any row was removed.
        return deleteByIds(Collections.singletonList(id)) > 0;
    }

    @Override
    public int deleteByIds(List<Long> sqlGroupIds) {
        final List<Long> idList = nonNull(sqlGroupIds);
        // An empty list returns 0 without running SQL, so no empty IN () is built; otherwise the
        // count returned is the number of rows deleted.
        if (idList.isEmpty()) {
            return 0;
        }
        return update("DELETE FROM dbmon_sql_group WHERE account_id = :account_id AND id IN ("
                + inList("id", idList.size()) + ")", u -> bindList(u, "id", idList));
    }
}
