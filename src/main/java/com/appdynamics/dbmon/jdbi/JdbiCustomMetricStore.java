/*
 * Stores an account's custom metrics and the links between each metric and the configs it runs on,
 * filling each returned metric's config id list from the link table. Reads go through select,
 * which runs one query for the metrics and a second for all their links. Writes of a metric and
 * its links share one transaction, so a failure leaves neither half. Every statement on the metric
 * table is limited to the supplier's account, and links are reached only through metrics of that
 * account.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.CustomMetricStore;
import com.appdynamics.dbmon.api.dtos.CustomMetric;
import com.appdynamics.dbmon.api.dtos.DBServerType;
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
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * The custom metrics of an account, in table dbmon_custom_metric; the configs a metric is collected
 * on are in dbmon_custom_metric_config.
 */
@Singleton
public class JdbiCustomMetricStore extends AbstractJdbiStore implements CustomMetricStore {

    private static final String SELECT_SQL = "SELECT m.id, m.name, m.query_text, m.time_interval_in_min,"
            + " m.is_db_type_metric, m.db_server_type, m.is_event FROM dbmon_custom_metric m";

    private static final String CREATE_SQL = "INSERT INTO dbmon_custom_metric (account_id, name, query_text,"
            + " time_interval_in_min, is_db_type_metric, db_server_type, is_event) VALUES (:account_id, :name,"
            + " :query_text, :time_interval_in_min, :is_db_type_metric, :db_server_type, :is_event)";

    /**
     * The account_id condition makes an id of another account update 0 rows.
     */
    private static final String UPDATE_SQL = "UPDATE dbmon_custom_metric SET name = :name, query_text = :query_text,"
            + " time_interval_in_min = :time_interval_in_min, is_db_type_metric = :is_db_type_metric,"
            + " db_server_type = :db_server_type, is_event = :is_event WHERE id = :id AND account_id = :account_id";

    /**
     * Starts each metric with an empty, modifiable config id list, which select fills from the
     * link table.
     */
    private static final ResultSetMapper<CustomMetric> MAPPER = (index, rs, ctx) -> new CustomMetric(
            rs.getLong("id"),
            rs.getString("name"),
            rs.getString("query_text"),
            rs.getInt("time_interval_in_min"),
            rs.getBoolean("is_db_type_metric"),
            toEnum(DBServerType.class, rs.getString("db_server_type")),
            new ArrayList<>(),
            rs.getBoolean("is_event"));

    @Inject
    public JdbiCustomMetricStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiCustomMetricStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
    }

    @Override
    public long create(CustomMetric cmetric) {
        final long accountId = accountId();
        return dbi.inTransaction((handle, status) -> {
            // The generated id of the new metric row is needed before its config links can be
            // written.
            long id = bind(handle.createStatement(CREATE_SQL), cmetric)
                    .bind("account_id", accountId)
                    .executeAndReturnGeneratedKeys(LongMapper.FIRST)
                    .first();
            insertConfigs(handle, id, cmetric.getConfigIds());
            return id;
        });
    }

    @Override
    public List<CustomMetric> getByConfig(long configId) {
        // Passes the config id as a one-element list; select binds it as :config_id.
        return select(" JOIN dbmon_custom_metric_config c ON c.custom_metric_id = m.id"
                + " WHERE m.account_id = :account_id AND c.config_id = :config_id", Collections.singletonList(configId));
    }

    @Override
    public Map<Long, Collection<CustomMetric>> getByConfigs(List<Long> configIds) {
        // Every requested id gets an entry, empty when no metric uses it, in request order;
        // duplicate ids collapse into one entry.
        final List<Long> idList = nonNull(configIds);
        Map<Long, Collection<CustomMetric>> result = new LinkedHashMap<>();
        for (Long configId : idList) {
            result.put(configId, new ArrayList<>());
        }
        // With no ids the empty map is returned without querying, since inList would produce an
        // empty IN list.
        if (idList.isEmpty()) {
            return result;
        }
        for (CustomMetric metric : select(" WHERE m.account_id = :account_id AND m.id IN (SELECT custom_metric_id"
                + " FROM dbmon_custom_metric_config WHERE config_id IN (" + inList("config_id", idList.size()) + "))", idList)) {
            // A metric carries all its config ids, including ones not requested; those find no
            // entry and are skipped. Example: for a request of [5, 7], a metric linked to 5 and 9
            // lands under 5 only.
            for (Long configId : metric.getConfigIds()) {
                Collection<CustomMetric> metrics = result.get(configId);
                if (metrics != null) {
                    metrics.add(metric);
                }
            }
        }
        return result;
    }

    @Override
    public List<CustomMetric> getAll() {
        return select(" WHERE m.account_id = :account_id", Collections.emptyList());
    }

    @Override
    public boolean update(long id, CustomMetric cmetric) {
        final long accountId = accountId();
        return dbi.inTransaction((handle, status) -> {
            int updated = bind(handle.createStatement(UPDATE_SQL), cmetric)
                    .bind("id", id)
                    .bind("account_id", accountId)
                    .execute();
            // A metric not found for this account returns false and leaves its config links as
            // they were.
            if (updated == 0) {
                return false;
            }
            // Links are replaced, not merged: all old ones are deleted, then the given list is
            // inserted, so an empty or null list unlinks the metric from every config.
            handle.createStatement("DELETE FROM dbmon_custom_metric_config WHERE custom_metric_id = :id")
                    .bind("id", id)
                    .execute();
            insertConfigs(handle, id, cmetric.getConfigIds());
            return true;
        });
    }

    @Override
    public boolean delete(long id) {
        return deleteByIds(Collections.singletonList(id)) > 0;
    }

    @Override
    public int deleteByIds(List<Long> customMetricIds) {
        final List<Long> idList = nonNull(customMetricIds);
        if (idList.isEmpty()) {
            return 0;
        }
        final long accountId = accountId();
        return dbi.inTransaction((handle, status) -> {
            // Links are deleted first, through a join that limits them to this account's metrics;
            // the returned count is only the metric rows deleted by the second statement.
            bindList(handle.createStatement("DELETE c FROM dbmon_custom_metric_config c"
                    + " JOIN dbmon_custom_metric m ON m.id = c.custom_metric_id"
                    + " WHERE m.account_id = :account_id AND m.id IN (" + inList("id", idList.size()) + ")"), "id", idList)
                    .bind("account_id", accountId)
                    .execute();
            return bindList(handle.createStatement("DELETE FROM dbmon_custom_metric WHERE account_id = :account_id"
                    + " AND id IN (" + inList("id", idList.size()) + ")"), "id", idList)
                    .bind("account_id", accountId)
                    .execute();
        });
    }

    /**
     * Binds the fields shared by create and update; the server type is stored by enum name, and a
     * null type stays null.
     */
    private static Update bind(Update update, CustomMetric cmetric) {
        return update
                .bind("name", cmetric.getName())
                .bind("query_text", cmetric.getQueryText())
                .bind("time_interval_in_min", cmetric.getTimeIntervalInMin())
                .bind("is_db_type_metric", cmetric.getIsDBTypeMetric())
                .bind("db_server_type", name(cmetric.getDbServerType()))
                .bind("is_event", cmetric.getIsEvent());
    }

    private static void insertConfigs(Handle handle, long id, List<Long> configIds) {
        // Null config ids are skipped; INSERT IGNORE lets a link that the table's keys reject be
        // dropped without an error.
        for (Long configId : nonNull(configIds)) {
            handle.createStatement("INSERT IGNORE INTO dbmon_custom_metric_config (custom_metric_id, config_id)"
                            + " VALUES (:custom_metric_id, :config_id)")
                    .bind("custom_metric_id", id)
                    .bind("config_id", configId)
                    .execute();
        }
    }

    /**
     * Metrics of the account matching the clause, with their config ids; the clause binds its
     * values as :config_id (one value) or :config_id0, :config_id1, ...
     */
    private List<CustomMetric> select(String clause, List<Long> configIds) {
        // Binds both the numbered names and a single :config_id (the first value, or null when
        // there is none), so either form of clause finds its values.
        List<CustomMetric> metrics = query(SELECT_SQL + clause + " ORDER BY m.id", MAPPER,
                q -> bindList(q, "config_id", configIds).bind("config_id", configIds.isEmpty() ? null : configIds.get(0)));
        if (metrics.isEmpty()) {
            return metrics;
        }
        Map<Long, CustomMetric> byId = new LinkedHashMap<>();
        for (CustomMetric metric : metrics) {
            byId.put(metric.getId(), metric);
        }
        final List<Long> ids = new ArrayList<>(byId.keySet());
        // One query fetches the links of all returned metrics; ordering by config_id gives each
        // metric its config ids in ascending order.
        for (long[] mapping : query("SELECT custom_metric_id, config_id FROM dbmon_custom_metric_config"
                        + " WHERE custom_metric_id IN (" + inList("id", ids.size()) + ") ORDER BY config_id",
                (index, rs, ctx) -> new long[]{rs.getLong("custom_metric_id"), rs.getLong("config_id")},
                q -> bindList(q, "id", ids))) {
            byId.get(mapping[0]).getConfigIds().add(mapping[1]);
        }
        return metrics;
    }
}
