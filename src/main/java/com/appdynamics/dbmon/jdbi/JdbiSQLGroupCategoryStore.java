/*
 * Stores and reads the rows that tie a query hash code to an SQL group, all scoped to the account
 * the store was built for, since every statement filters on or writes account_id. Reads go through
 * one base SELECT with an added condition and one row mapper. getCategoriesByGroup builds on
 * getByGroup, and getGroupDetailByConfig builds on getAll. Writes are an insert-or-keep in create
 * and deletes keyed on group id and hash code, and delete reduces a category to that pair.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.SQLGroupCategoryStore;
import com.appdynamics.dbmon.api.dtos.SQLGroup;
import com.appdynamics.dbmon.api.dtos.SQLGroupCategory;
import com.appdynamics.dbmon.api.dtos.SQLGroupDetail;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * The categories of the SQL groups of an account, in table dbmon_sql_group_category: a category
 * puts the queries of one hash code into a group, once per group and hash code.
 */
@Singleton
public class JdbiSQLGroupCategoryStore extends AbstractJdbiStore implements SQLGroupCategoryStore {

    /**
     * Ends with the account filter, so callers append further conditions with AND and then an
     * ORDER BY; the account_id parameter is not bound in any of the callbacks below.
     */
    private static final String SELECT_SQL = "SELECT c.id, c.group_id, c.query_hash_code FROM dbmon_sql_group_category c"
            + " WHERE c.account_id = :account_id";

    private static final ResultSetMapper<SQLGroupCategory> MAPPER = (index, rs, ctx) -> new SQLGroupCategory(rs.getLong("id"),
            rs.getLong("group_id"), rs.getString("query_hash_code"));

    /**
     * The injected constructor turns the request context provider into the account supplier; the
     * protected one accepts any LongSupplier, so the account can come from somewhere other than a
     * request.
     */
    @Inject
    public JdbiSQLGroupCategoryStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiSQLGroupCategoryStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
    }

    /**
     * Adds the category to its group; a category the group holds already keeps its id.
     */
    @Override
    public long create(SQLGroupCategory sqlGroupCategory) {
        // Read once, outside the transaction, so the insert and the select that follows bind the
        // same account.
        final long accountId = accountId();
        return dbi.inTransaction((handle, status) -> {
            // With ON DUPLICATE KEY UPDATE, a row that collides on a unique key of the table is
            // kept and its hash code is rewritten to the same value, so no second row appears and
            // no error is thrown.
            handle.createStatement("INSERT INTO dbmon_sql_group_category (account_id, group_id, query_hash_code)"
                            + " VALUES (:account_id, :group_id, :query_hash_code)"
                            + " ON DUPLICATE KEY UPDATE query_hash_code = VALUES(query_hash_code)")
                    .bind("account_id", accountId)
                    .bind("group_id", sqlGroupCategory.getGroupId())
                    .bind("query_hash_code", sqlGroupCategory.getQueryHashCode())
                    .execute();
            // The id is looked up by the three bound columns rather than taken from generated
            // keys, so one query serves both a fresh insert and a kept row; because it runs in the
            // same transaction, it sees the row just written.
            return handle.createQuery("SELECT id FROM dbmon_sql_group_category WHERE account_id = :account_id"
                            + " AND group_id = :group_id AND query_hash_code = :query_hash_code")
                    .bind("account_id", accountId)
                    .bind("group_id", sqlGroupCategory.getGroupId())
                    .bind("query_hash_code", sqlGroupCategory.getQueryHashCode())
                    .map(LongMapper.FIRST)
                    .first();
        });
    }

    @Override
    public List<SQLGroupCategory> getByGroup(long groupId) {
        return query(SELECT_SQL + " AND c.group_id = :group_id ORDER BY c.id", MAPPER, q -> q.bind("group_id", groupId));
    }

    @Override
    public List<SQLGroupCategory> getByQueryHashCode(String queryHashCode) {
        return query(SELECT_SQL + " AND c.query_hash_code = :query_hash_code ORDER BY c.id", MAPPER,
                q -> q.bind("query_hash_code", queryHashCode));
    }

    @Override
    public List<SQLGroupCategory> getByQueryHashCodes(List<String> queryHashCodes) {
        // An empty list returns a new empty list before any SQL is built, because an IN list with
        // no entries is not valid SQL; the same prefix, hash, goes to inList and bindList so that
        // placeholders and bound values line up.
        final List<String> hashCodes = nonNull(queryHashCodes);
        if (hashCodes.isEmpty()) {
            return new ArrayList<>();
        }
        return query(SELECT_SQL + " AND c.query_hash_code IN (" + inList("hash", hashCodes.size()) + ") ORDER BY c.id", MAPPER,
                q -> bindList(q, "hash", hashCodes));
    }

    /**
     * The categories of the groups of the config.
     */
    @Override
    public List<SQLGroupCategory> getAll(long configId) {
        // Joining on both id and account keeps groups of other accounts out, and a category counts
        // only when its group belongs to the given config.
        return query("SELECT c.id, c.group_id, c.query_hash_code FROM dbmon_sql_group_category c"
                + " JOIN dbmon_sql_group g ON g.id = c.group_id AND g.account_id = c.account_id"
                + " WHERE c.account_id = :account_id AND g.config_id = :config_id ORDER BY c.id", MAPPER,
                q -> q.bind("config_id", configId));
    }

    @Override
    public List<String> getCategoriesByGroup(long groupId) {
        List<String> names = new ArrayList<>();
        // The names returned are the categories' query hash codes, in category id order as
        // getByGroup sorts them.
        for (SQLGroupCategory category : getByGroup(groupId)) {
            names.add(category.getQueryHashCode());
        }
        return names;
    }

    /**
     * Each group of the config with the names of its categories, in group id order.
     */
    @Override
    public List<SQLGroupDetail> getGroupDetailByConfig(long configId) {
        // LinkedHashMap keeps groups in the id order of the query below, and each group gets an
        // empty list first so a group without categories still appears; for example, groups 3 and
        // 7 with categories (7, a) and (3, b) give [3: [b], 7: [a]].
        Map<Long, SQLGroupDetail> details = new LinkedHashMap<>();
        for (SQLGroup group : query("SELECT id, name, config_id FROM dbmon_sql_group WHERE account_id = :account_id"
                        + " AND config_id = :config_id ORDER BY id",
                (index, rs, ctx) -> new SQLGroup(rs.getLong("id"), rs.getString("name"), rs.getLong("config_id")),
                q -> q.bind("config_id", configId))) {
            details.put(group.getId(), new SQLGroupDetail(group, new ArrayList<>()));
        }
        for (SQLGroupCategory category : getAll(configId)) {
            SQLGroupDetail detail = details.get(category.getGroupId());
            // A category whose group is not in the map is skipped rather than failing.
            if (detail != null) {
                detail.getCategoryNames().add(category.getQueryHashCode());
            }
        }
        return new ArrayList<>(details.values());
    }

    @Override
    public boolean delete(SQLGroupCategory sqlGroupCategory) {
        // Deletes by group id and hash code, so the category's own id plays no part.
        return deleteByGroupAndCategory(sqlGroupCategory.getGroupId(), sqlGroupCategory.getQueryHashCode());
    }

    @Override
    public boolean deleteByGroupAndCategory(long groupId, String categoryName) {
        // True when at least one row was removed; a pair that does not exist gives false.
        return update("DELETE FROM dbmon_sql_group_category WHERE account_id = :account_id AND group_id = :group_id"
                + " AND query_hash_code = :query_hash_code", u -> u
                .bind("group_id", groupId)
                .bind("query_hash_code", categoryName)) > 0;
    }
}
