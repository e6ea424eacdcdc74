/*
 * Each write method hands insertBatch one INSERT statement, the measurements and a lambda that
 * binds one measurement's fields to that statement's named parameters. None of the lambdas binds
 * :account_id, which is left to insertBatch. Two helpers turn structured values into text columns:
 * toJson writes statistic value maps as JSON, and join writes plan handle arrays as
 * comma-separated numbers. Apart from the account-id supplier passed to the base class, the only
 * state is one shared ObjectMapper.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.MeasurementStore;
import com.appdynamics.dbmon.api.dtos.BlockStateMeasurement;
import com.appdynamics.dbmon.api.dtos.BucketStatMeasurement;
import com.appdynamics.dbmon.api.dtos.QueryStatMeasurement;
import com.appdynamics.dbmon.api.dtos.SnapshotQueryMeasurement;
import com.appdynamics.dbmon.api.dtos.WaitTimeMeasurement;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * Writes the measurements the collectors take of an account's databases, one table per kind:
 * dbmon_query_stat, dbmon_wait_time, dbmon_block_state, dbmon_snapshot_query and dbmon_bucket_stat.
 * The statistic values of query and bucket stats are kept as JSON keyed by statistic id.
 */
@Singleton
public class JdbiMeasurementStore extends AbstractJdbiStore implements MeasurementStore {

    /**
     * Created once and reused for every toJson call instead of being built per row.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * stat_values takes the text from toJson and plan_handles the text from join.
     */
    private static final String QUERY_STAT_SQL = "INSERT INTO dbmon_query_stat (account_id, ts_ms, query_id, group_id,"
            + " server_id, config_id, stat_values, plan_handles) VALUES (:account_id, :ts_ms, :query_id, :group_id,"
            + " :server_id, :config_id, :stat_values, :plan_handles)";

    /**
     * Twenty columns, each with a parameter of the same name; the lambda in writeWaitTime must
     * bind all of them except account_id.
     */
    private static final String WAIT_TIME_SQL = "INSERT INTO dbmon_wait_time (account_id, ts_ms, query_id, group_id,"
            + " server_id, config_id, schema_id, namespace_id, client_id, session_id, db_user_id, wait_state_id,"
            + " statement_start_offset, statement_end_offset, wait_duration_millis, snapshot_guid, program_id,"
            + " app_name_id, module_id, command_type) VALUES (:account_id, :ts_ms, :query_id, :group_id, :server_id,"
            + " :config_id, :schema_id, :namespace_id, :client_id, :session_id, :db_user_id, :wait_state_id,"
            + " :statement_start_offset, :statement_end_offset, :wait_duration_millis, :snapshot_guid, :program_id,"
            + " :app_name_id, :module_id, :command_type)";

    /**
     * Session, client and user columns come in blocker/blocked pairs whose order differs (blocked
     * first for sessions, blocker first for clients and users), so binding goes by name, not by
     * position.
     */
    private static final String BLOCK_STATE_SQL = "INSERT INTO dbmon_block_state (account_id, ts_ms, server_id,"
            + " config_id, blocked_session_id, blocker_session_id, query_id, blocker_query_id, blocker_client_id,"
            + " blocked_client_id, blocker_user_id, blocked_user_id, block_duration_millis, lock_object_name)"
            + " VALUES (:account_id, :ts_ms, :server_id, :config_id, :blocked_session_id, :blocker_session_id,"
            + " :query_id, :blocker_query_id, :blocker_client_id, :blocked_client_id, :blocker_user_id,"
            + " :blocked_user_id, :block_duration_millis, :lock_object_name)";

    /**
     * This table has no server or config column; the server type is stored as text through name.
     */
    private static final String SNAPSHOT_QUERY_SQL = "INSERT INTO dbmon_snapshot_query (account_id, ts_ms, query_text,"
            + " snapshot_guid, node_id, bt_id, db_backend_id, db_server_type) VALUES (:account_id, :ts_ms, :query_text,"
            + " :snapshot_guid, :node_id, :bt_id, :db_backend_id, :db_server_type)";

    private static final String BUCKET_STAT_SQL = "INSERT INTO dbmon_bucket_stat (account_id, ts_ms, bucket_id,"
            + " server_id, config_id, stat_values) VALUES (:account_id, :ts_ms, :bucket_id, :server_id, :config_id,"
            + " :stat_values)";

    @Inject
    public JdbiMeasurementStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiMeasurementStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
    }

    @Override
    public void writeQueryStats(Collection<QueryStatMeasurement> measurements) {
        // Each measurement becomes one row; a null value map or plan handle array becomes a null
        // column through toJson and join.
        insertBatch(QUERY_STAT_SQL, measurements, (row, m) -> row
                .bind("ts_ms", m.getTimestamp())
                .bind("query_id", m.getQueryId())
                .bind("group_id", m.getGroupId())
                .bind("server_id", m.getServerId())
                .bind("config_id", m.getConfigId())
                .bind("stat_values", toJson(m.getValues()))
                .bind("plan_handles", join(m.getPlanHandles())));
    }

    @Override
    public void writeWaitTime(Collection<WaitTimeMeasurement> measurements) {
        // Parameter names here must match WAIT_TIME_SQL exactly, one bind per column.
        insertBatch(WAIT_TIME_SQL, measurements, (row, m) -> row
                .bind("ts_ms", m.getTimestamp())
                .bind("query_id", m.getQueryId())
                .bind("group_id", m.getGroupId())
                .bind("server_id", m.getServerId())
                .bind("config_id", m.getConfigId())
                .bind("schema_id", m.getSchemaId())
                .bind("namespace_id", m.getNamespaceId())
                .bind("client_id", m.getClientId())
                .bind("session_id", m.getSessionId())
                .bind("db_user_id", m.getDbUserId())
                .bind("wait_state_id", m.getWaitStateId())
                .bind("statement_start_offset", m.getStatementStartOffset())
                .bind("statement_end_offset", m.getStatementEndOffset())
                .bind("wait_duration_millis", m.getWaitDurationMillis())
                .bind("snapshot_guid", m.getSnapshotGuid())
                .bind("program_id", m.getProgramId())
                .bind("app_name_id", m.getAppNameId())
                .bind("module_id", m.getModuleId())
                .bind("command_type", m.getCommandType()));
    }

    @Override
    public void writeBlockState(Collection<BlockStateMeasurement> measurements) {
        // Binds thirteen parameters; account_id is the fourteenth column, left to insertBatch.
        insertBatch(BLOCK_STATE_SQL, measurements, (row, m) -> row
                .bind("ts_ms", m.getTimestamp())
                .bind("server_id", m.getServerId())
                .bind("config_id", m.getConfigId())
                .bind("blocked_session_id", m.getBlockedSessionId())
                .bind("blocker_session_id", m.getBlockerSessionId())
                .bind("query_id", m.getQueryId())
                .bind("blocker_query_id", m.getBlockerQueryId())
                .bind("blocker_client_id", m.getBlockerClientId())
                .bind("blocked_client_id", m.getBlockedClientId())
                .bind("blocker_user_id", m.getBlockerUserId())
                .bind("blocked_user_id", m.getBlockedUserId())
                .bind("block_duration_millis", m.getBlockDurationMillis())
                .bind("lock_object_name", m.getLockObjectName()));
    }

    @Override
    public void writeSnapshotQuery(Collection<SnapshotQueryMeasurement> measurements) {
        // getDbServerType goes through name, as enum columns do in the other stores.
        insertBatch(SNAPSHOT_QUERY_SQL, measurements, (row, m) -> row
                .bind("ts_ms", m.getTimestamp())
                .bind("query_text", m.getQueryText())
                .bind("snapshot_guid", m.getSnapshotGuid())
                .bind("node_id", m.getNodeId())
                .bind("bt_id", m.getBtId())
                .bind("db_backend_id", m.getDbBackendId())
                .bind("db_server_type", name(m.getDbServerType())));
    }

    @Override
    public void writeBucketStats(Collection<BucketStatMeasurement> measurements) {
        // Uses the same JSON form for stat_values as writeQueryStats, through toJson.
        insertBatch(BUCKET_STAT_SQL, measurements, (row, m) -> row
                .bind("ts_ms", m.getTimestamp())
                .bind("bucket_id", m.getBucketId())
                .bind("server_id", m.getServerId())
                .bind("config_id", m.getConfigId())
                .bind("stat_values", toJson(m.getValues())));
    }

    private static String toJson(Map<Integer, Number> values) {
        // A null map becomes SQL NULL rather than the JSON text null.
        if (values == null) {
            return null;
        }
        try {
            // Integer keys become JSON field names, e.g. a map of 1 to 42 and 7 to 3.5 is written
            // as {"1":42,"7":3.5}.
            return JSON.writeValueAsString(values);
        } catch (JsonProcessingException e) {
            // The checked exception is rethrown as an unchecked IllegalArgumentException with the
            // cause kept, so toJson declares no checked exception.
            throw new IllegalArgumentException("Cannot write statistic values as JSON", e);
        }
    }

    /**
     * Plan handles as comma separated decimal numbers.
     */
    private static String join(BigInteger[] planHandles) {
        // A null array gives a null column, not an empty string.
        if (planHandles == null) {
            return null;
        }
        StringJoiner joiner = new StringJoiner(",");
        for (BigInteger planHandle : planHandles) {
            // Null entries are skipped, e.g. handles 12, null and 300 give "12,300".
            if (planHandle != null) {
                joiner.add(planHandle.toString());
            }
        }
        // An empty array, or one holding only nulls, gives an empty string.
        return joiner.toString();
    }
}
