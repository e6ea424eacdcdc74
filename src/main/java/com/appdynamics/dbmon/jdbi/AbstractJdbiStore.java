package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Provider;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.PreparedBatch;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Base of the database monitoring stores over the controller database. Every row of a store belongs
 * to one account: the stores bound in {@link JDBIModule} take it from the context of the request
 * being served, the account-store adapters are created for a fixed account id.
 */
public abstract class AbstractJdbiStore {

    /**
     * Last time (ms, the database's clock, as the synchronizer's delta requests use it) anything of
     * an account's configs, servers or backend mappings changed.
     */
    private static final String TOUCH_SQL = "INSERT INTO dbmon_account_modification (account_id, modified_on)"
            + " VALUES (:account_id, CAST(ROUND(UNIX_TIMESTAMP(NOW(3)) * 1000) AS SIGNED))"
            + " ON DUPLICATE KEY UPDATE modified_on = GREATEST(modified_on, VALUES(modified_on))";

    protected final DBI dbi;
    private final LongSupplier accountIdSupplier;

    protected AbstractJdbiStore(DBI dbi, LongSupplier accountIdSupplier) {
        this.dbi = dbi;
        this.accountIdSupplier = accountIdSupplier;
    }

    /**
     * Reads the account from the request context on every call, as one store instance serves every
     * request.
     */
    protected static LongSupplier requestAccount(final Provider<DBMonRequestContext> contextProvider) {
        return () -> contextProvider.get().getAccountId();
    }

    protected static LongSupplier fixedAccount(final long accountId) {
        return () -> accountId;
    }

    protected long accountId() {
        return accountIdSupplier.getAsLong();
    }

    /**
     * Records that the account's configs or servers changed and posts the account id on the store
     * event bus, once the change is written, so the controller syncs the account.
     */
    protected void modified(DBMonStoreEventBus eventBus, long accountId) {
        dbi.withHandle(handle -> handle.createStatement(TOUCH_SQL)
                .bind("account_id", accountId)
                .execute());
        eventBus.post(accountId);
    }

    /**
     * {@link #modified} when the given number of changed rows is not 0; returns that number.
     */
    protected int modifiedIfChanged(DBMonStoreEventBus eventBus, int changed) {
        if (changed > 0) {
            modified(eventBus, accountId());
        }
        return changed;
    }

    /**
     * Runs a query of the store's account: binds :account_id, then the values the binder binds.
     */
    protected <T> List<T> query(String sql, ResultSetMapper<T> mapper, Consumer<Query<Map<String, Object>>> binder) {
        final long accountId = accountId();
        return dbi.withHandle(handle -> {
            Query<Map<String, Object>> query = handle.createQuery(sql).bind("account_id", accountId);
            binder.accept(query);
            return query.map(mapper).list();
        });
    }

    /**
     * First row of {@link #query}, or null when there is none.
     */
    protected <T> T queryFirst(String sql, ResultSetMapper<T> mapper, Consumer<Query<Map<String, Object>>> binder) {
        List<T> rows = query(sql, mapper, binder);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Runs a statement on the store's account: binds :account_id, then the values the binder binds;
     * returns the number of rows changed.
     */
    protected int update(String sql, Consumer<Update> binder) {
        final long accountId = accountId();
        return dbi.withHandle(handle -> {
            Update update = handle.createStatement(sql).bind("account_id", accountId);
            binder.accept(update);
            return update.execute();
        });
    }

    /**
     * Inserts one row per item in one batch, each with :account_id bound.
     */
    protected <T> void insertBatch(String sql, Collection<T> items, BiConsumer<PreparedBatchPart, T> binder) {
        final List<T> list = nonNull(items);
        if (list.isEmpty()) {
            return;
        }
        final long accountId = accountId();
        dbi.withHandle(handle -> {
            PreparedBatch batch = handle.prepareBatch(sql);
            for (T item : list) {
                binder.accept(batch.add().bind("account_id", accountId), item);
            }
            return batch.execute();
        });
    }

    /**
     * Placeholders ":name0, :name1, ..." for an IN list of the given size; bind them with
     * {@link #bindList}.
     */
    protected static String inList(String name, int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(':').append(name).append(i);
        }
        return sb.toString();
    }

    protected static <S extends SQLStatement<S>> S bindList(S statement, String name, Collection<?> values) {
        int i = 0;
        for (Object value : values) {
            statement.bind(name + i++, value);
        }
        return statement;
    }

    protected static <T> List<T> nonNull(Collection<T> values) {
        List<T> result = new ArrayList<>();
        if (values != null) {
            for (T value : values) {
                if (value != null) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    protected static Long toMillis(Date date) {
        return date == null ? null : date.getTime();
    }

    protected static Date toDate(ResultSet rs, String column) throws SQLException {
        long millis = rs.getLong(column);
        return rs.wasNull() ? null : new Date(millis);
    }

    protected static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }

    protected static <E extends Enum<E>> E toEnum(Class<E> type, String name) {
        return name == null ? null : Enum.valueOf(type, name);
    }

}
