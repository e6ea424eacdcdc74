/*
 * Registers wait states per account with an exclusion flag and reads them back. create and
 * excludeWaitStatesByName both upsert, so repeating a name and type never adds a row; create
 * leaves an existing flag untouched while excludeWaitStatesByName sets it. The read queries extend
 * SELECT_SQL, which already filters by account, and excludeWaitStates and includeWaitStates set
 * the flag for explicit ids through setExcluded.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBWaitStateStore;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.api.dtos.DBWaitState;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.List;
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * The wait states of an account, one per name and database type, in table dbmon_wait_state; the
 * excluded flag marks the states the account leaves out of its wait time measurements.
 */
@Singleton
public class JdbiDBWaitStateStore extends AbstractJdbiStore implements DBWaitStateStore {

    private static final String SELECT_SQL = "SELECT id, name, db_type FROM dbmon_wait_state WHERE account_id = :account_id";

    /**
     * Registering a known state keeps its row and exclusion.
     */
    private static final String CREATE_SQL = "INSERT INTO dbmon_wait_state (account_id, name, db_type, excluded)"
            + " VALUES (:account_id, :name, :db_type, 0) ON DUPLICATE KEY UPDATE name = VALUES(name)";

    /**
     * On an existing key only excluded changes, to 1; the row keeps its id and name.
     */
    private static final String EXCLUDE_BY_NAME_SQL = "INSERT INTO dbmon_wait_state (account_id, name, db_type, excluded)"
            + " VALUES (:account_id, :name, :db_type, 1) ON DUPLICATE KEY UPDATE excluded = 1";

    /**
     * db_type is read as the raw string and excluded is not selected, so a mapped DBWaitState does
     * not carry the flag.
     */
    private static final ResultSetMapper<DBWaitState> MAPPER =
            (index, rs, ctx) -> new DBWaitState(rs.getLong("id"), rs.getString("name"), rs.getString("db_type"));

    @Inject
    public JdbiDBWaitStateStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBWaitStateStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
    }

    @Override
    public long create(DBWaitState state) {
        final long accountId = accountId();
        return dbi.inTransaction((handle, status) -> {
            // The upsert's generated key is not read; on a duplicate the row is left as it was, so
            // the id is looked up afterwards.
            handle.createStatement(CREATE_SQL)
                    .bind("account_id", accountId)
                    .bind("name", state.getName())
                    .bind("db_type", name(state.getDbType()))
                    .execute();
            // Matching on account, type and name inside the same transaction finds the row whether
            // it was just inserted or already existed.
            return handle.createQuery("SELECT id FROM dbmon_wait_state"
                            + " WHERE account_id = :account_id AND db_type = :db_type AND name = :name")
                    .bind("account_id", accountId)
                    .bind("name", state.getName())
                    .bind("db_type", name(state.getDbType()))
                    .map(LongMapper.FIRST)
                    .first();
        });
    }

    @Override
    public DBWaitState getById(long id) {
        // SELECT_SQL already ends in the account condition, so every further condition is appended
        // with AND.
        return queryFirst(SELECT_SQL + " AND id = :id", MAPPER, q -> q.bind("id", id));
    }

    @Override
    public List<DBWaitState> getAll() {
        return query(SELECT_SQL + " ORDER BY id", MAPPER, q -> { });
    }

    @Override
    public List<DBWaitState> getExcludedWaitStates() {
        return query(SELECT_SQL + " AND excluded = 1 ORDER BY id", MAPPER, q -> { });
    }

    @Override
    public List<DBWaitState> getExcludedWaitStatesForServerType(DBServerType dbType) {
        // dbType goes through name exactly as create stores db_type, so stored and queried values
        // match.
        return query(SELECT_SQL + " AND excluded = 1 AND db_type = :db_type ORDER BY id", MAPPER,
                q -> q.bind("db_type", name(dbType)));
    }

    /**
     * Names not registered yet are registered as excluded states of the type.
     */
    @Override
    public void excludeWaitStatesByName(DBServerType dbType, List<String> statesToExclude) {
        final List<String> names = nonNull(statesToExclude);
        // Empty input returns without opening a transaction.
        if (names.isEmpty()) {
            return;
        }
        final long accountId = accountId();
        dbi.inTransaction((handle, status) -> {
            // One statement per name inside one transaction, so a failure on any name rolls back
            // the names already excluded.
            for (String stateName : names) {
                handle.createStatement(EXCLUDE_BY_NAME_SQL)
                        .bind("account_id", accountId)
                        .bind("name", stateName)
                        .bind("db_type", name(dbType))
                        .execute();
            }
            // inTransaction needs a return value; null stands for none.
            return null;
        });
    }

    @Override
    public int excludeWaitStates(List<Long> ids) {
        return setExcluded(ids, true);
    }

    @Override
    public int includeWaitStates(List<Long> ids) {
        return setExcluded(ids, false);
    }

    /**
     * Shared by excludeWaitStates and includeWaitStates, which differ only in the flag value;
     * empty input returns 0 without a statement.
     */
    private int setExcluded(List<Long> ids, boolean excluded) {
        final List<Long> idList = nonNull(ids);
        if (idList.isEmpty()) {
            return 0;
        }
        // The account condition limits the update to the current account's rows, so ids belonging
        // to other accounts are left untouched.
        return update("UPDATE dbmon_wait_state SET excluded = :excluded WHERE account_id = :account_id AND id IN ("
                + inList("id", idList.size()) + ")", u -> bindList(u, "id", idList).bind("excluded", excluded));
    }
}
