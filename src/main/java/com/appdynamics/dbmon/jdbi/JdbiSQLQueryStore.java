/*
 * Registers SQL query texts per account and keeps them grouped. create returns an existing row
 * with the same hash code; otherwise it inserts one and gives it a group id taken from an earlier
 * query with the same Java hash code or, failing that, its own id as text. Lookups read by id, by
 * group ids, by hash code, or across the group of one query, all through the account filter and
 * one row mapper. removeLiteral rewrites stored texts in place using the two literal patterns, and
 * setDisplayName changes one column.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.SQLQueryStore;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.api.dtos.SQLQuery;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;
import java.util.regex.Pattern;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;
import org.skife.jdbi.v2.util.StringMapper;

/**
 * The SQL queries of an account, in table dbmon_sql_query, one per query hash code. Queries of the
 * same normalised text (same Java hash code) share a group id; the first query of a group gives the
 * group its id.
 */
@Singleton
public class JdbiSQLQueryStore extends AbstractJdbiStore implements SQLQueryStore {

    private static final String SELECT_SQL = "SELECT id, account_id, query_text, display_name, query_hash_code,"
            + " query_java_hash_code, group_id, db_type FROM dbmon_sql_query WHERE account_id = :account_id";

    /**
     * Binds every column except id, which the database generates and create reads back.
     */
    private static final String CREATE_SQL = "INSERT INTO dbmon_sql_query (account_id, query_text, display_name,"
            + " query_hash_code, query_java_hash_code, group_id, db_type) VALUES (:account_id, :query_text,"
            + " :display_name, :query_hash_code, :query_java_hash_code, :group_id, :db_type)";

    /**
     * Quoted strings, then numbers standing alone, are literals.
     */
    private static final Pattern STRING_LITERAL = Pattern.compile("'(?:[^']|'')*'");
    /**
     * A number matches only with no letter, digit, underscore or dot on either side, so the 1 in
     * t1 and the parts of 1.2.3 stay. For example, name = 'O''Brien' AND id = -42 becomes name = ?
     * AND id = ?.
     */
    private static final Pattern NUMBER_LITERAL = Pattern.compile("(?<![\\w.])-?\\d+(?:\\.\\d+)?(?![\\w.])");

    private static final ResultSetMapper<SQLQuery> MAPPER = (index, rs, ctx) -> {
        // group_id is read as a string; account id and database type are not constructor
        // arguments, so they are set afterwards, with db_type converted through toEnum from its
        // stored name.
        SQLQuery query = new SQLQuery(rs.getLong("id"), rs.getString("query_text"), rs.getString("display_name"),
                rs.getString("query_hash_code"), rs.getString("query_java_hash_code"), rs.getString("group_id"));
        query.setAccountId(rs.getLong("account_id"));
        query.setDbType(toEnum(DBServerType.class, rs.getString("db_type")));
        return query;
    };

    @Inject
    public JdbiSQLQueryStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiSQLQueryStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
    }

    /**
     * Registers the query, or returns the one already registered with its hash code. A query given
     * without group id joins the group of the queries with its Java hash code.
     */
    @Override
    public SQLQuery create(SQLQuery sqlQuery) {
        // Read once, outside the transaction, so every statement inside binds the same account.
        final long accountId = accountId();
        return dbi.inTransaction((handle, status) -> {
            // FOR UPDATE locks a matching row for the rest of the transaction; when one exists it
            // is returned as stored, and the given query's other fields are ignored.
            SQLQuery existing = handle.createQuery(SELECT_SQL + " AND query_hash_code = :query_hash_code FOR UPDATE")
                    .bind("account_id", accountId)
                    .bind("query_hash_code", sqlQuery.getQueryHashCode())
                    .map(MAPPER)
                    .first();
            if (existing != null) {
                return existing;
            }
            String groupId = sqlQuery.getGroupId();
            // Runs only when the caller gave no group and a Java hash code is present: the group
            // of the lowest-id query with that Java hash code is reused, and no match leaves
            // groupId null.
            if (groupId == null && sqlQuery.getQueryJavaHashCode() != null) {
                groupId = handle.createQuery("SELECT group_id FROM dbmon_sql_query WHERE account_id = :account_id"
                                + " AND query_java_hash_code = :query_java_hash_code AND group_id IS NOT NULL ORDER BY id")
                        .bind("account_id", accountId)
                        .bind("query_java_hash_code", sqlQuery.getQueryJavaHashCode())
                        .map(StringMapper.FIRST)
                        .first();
            }
            long id = handle.createStatement(CREATE_SQL)
                    .bind("account_id", accountId)
                    .bind("query_text", sqlQuery.getQueryText())
                    .bind("display_name", sqlQuery.getDisplayName())
                    .bind("query_hash_code", sqlQuery.getQueryHashCode())
                    .bind("query_java_hash_code", sqlQuery.getQueryJavaHashCode())
                    .bind("group_id", groupId)
                    .bind("db_type", name(sqlQuery.getDbType()))
                    .executeAndReturnGeneratedKeys(LongMapper.FIRST)
                    .first();
            // A query that starts a new group takes its own id as the group id, so later queries
            // with the same Java hash code join it; for example, a first query stored with id 15
            // gets group 15, and the next query with that Java hash code and no group also gets
            // 15.
            if (groupId == null) {
                groupId = String.valueOf(id);
                handle.createStatement("UPDATE dbmon_sql_query SET group_id = :group_id WHERE id = :id")
                        .bind("group_id", groupId)
                        .bind("id", id)
                        .execute();
            }
            // The result is a copy of the input with id, group and account filled in, not a reread
            // of the stored row.
            SQLQuery created = new SQLQuery(sqlQuery);
            created.setId(id);
            created.setGroupId(groupId);
            created.setAccountId(accountId);
            return created;
        });
    }

    @Override
    public SQLQuery getById(long queryId) {
        return queryFirst(SELECT_SQL + " AND id = :id", MAPPER, q -> q.bind("id", queryId));
    }

    /**
     * The queries of each of the given group ids.
     */
    @Override
    public Map<String, List<SQLQuery>> getByIds(List<String> ids) {
        // These are group ids despite the parameter name; the map is keyed by group id, in the
        // order of each group's lowest query id, and a group with no queries has no entry. Empty
        // input returns an empty map without running SQL.
        final List<String> groupIds = nonNull(ids);
        Map<String, List<SQLQuery>> result = new LinkedHashMap<>();
        if (groupIds.isEmpty()) {
            return result;
        }
        for (SQLQuery query : query(SELECT_SQL + " AND group_id IN (" + inList("group_id", groupIds.size()) + ") ORDER BY id",
                MAPPER, q -> bindList(q, "group_id", groupIds))) {
            result.computeIfAbsent(query.getGroupId(), key -> new ArrayList<>()).add(query);
        }
        return result;
    }

    /**
     * The texts of the queries of the given type in the group of the given query.
     */
    @Override
    public List<String> getGroupedQueryTextById(DBServerType dbServerType, long queryId) {
        // Self-join: g is the given query and q is every query of the account sharing its
        // group_id, the given query included when its type matches. A query with a null group_id
        // matches nothing, because NULL = NULL is not true in SQL.
        return query("SELECT q.query_text FROM dbmon_sql_query q"
                + " JOIN dbmon_sql_query g ON g.account_id = q.account_id AND g.group_id = q.group_id"
                + " WHERE g.account_id = :account_id AND g.id = :id AND q.db_type = :db_type ORDER BY q.id",
                StringMapper.FIRST, q -> q.bind("id", queryId).bind("db_type", name(dbServerType)));
    }

    @Override
    public List<Long> findByHashCode(String hashcode) {
        // Lists every id with this hash code in id order, and is empty when there are none.
        return query("SELECT id FROM dbmon_sql_query WHERE account_id = :account_id AND query_hash_code = :query_hash_code"
                + " ORDER BY id", LongMapper.FIRST, q -> q.bind("query_hash_code", hashcode));
    }

    /**
     * Replaces the string and number literals in the stored query texts of the account by '?';
     * returns the number of queries changed.
     */
    @Override
    public int removeLiteral() {
        final long accountId = accountId();
        return dbi.inTransaction((handle, status) -> {
            // All texts of the account are read and locked first, then each changed text is
            // written back within the same transaction.
            List<Map<String, Object>> rows = handle.createQuery("SELECT id, query_text FROM dbmon_sql_query"
                            + " WHERE account_id = :account_id AND query_text IS NOT NULL FOR UPDATE")
                    .bind("account_id", accountId)
                    .list();
            int changed = 0;
            for (Map<String, Object> row : rows) {
                String text = (String) row.get("query_text");
                // String literals are replaced first, so digits inside quotes disappear with the
                // string: 'a 12' becomes one ? instead of 'a ?'.
                String stripped = NUMBER_LITERAL.matcher(STRING_LITERAL.matcher(text).replaceAll("?")).replaceAll("?");
                if (!stripped.equals(text)) {
                    // Only texts that differ are written, and the count sums the update counts, so
                    // unchanged texts do not count. The id is read through Number so that any
                    // numeric type the driver returns works.
                    changed += handle.createStatement("UPDATE dbmon_sql_query SET query_text = :query_text WHERE id = :id")
                            .bind("query_text", stripped)
                            .bind("id", ((Number) row.get("id")).longValue())
                            .execute();
                }
            }
            return changed;
        });
    }

    @Override
    public int setDisplayName(long id, String displayName) {
        // Returns the update count, which is 0 when the id is absent or belongs to another
        // account.
        return update("UPDATE dbmon_sql_query SET display_name = :display_name WHERE account_id = :account_id AND id = :id",
                u -> u.bind("display_name", displayName).bind("id", id));
    }
}
