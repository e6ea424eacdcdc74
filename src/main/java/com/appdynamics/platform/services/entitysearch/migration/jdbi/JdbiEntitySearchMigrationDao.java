/*
 * Reads and writes rows of the entitysearch migration table through JDBI, each row tied to an
 * account and entity type and holding a time window, a try count and a status. Every method takes
 * a Handle from the caller, so connection and transaction handling stay outside this class. Writes
 * share bindMigrationInfo to fill named parameters from a MigrationInfo, and reads share
 * MigrationInfoMapper to turn rows back into MigrationInfo objects. The SQL is built once into
 * static strings, and the pending query selects PENDING and FAILURE rows whose try count is at or
 * below a given limit.
 */
package com.appdynamics.platform.services.entitysearch.migration.jdbi;

import com.appdynamics.platform.services.entitysearch.migration.model.MigrationInfo;
import com.appdynamics.platform.services.entitysearch.migration.model.MigrationStatus;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatch;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.BooleanColumnMapper;

public class JdbiEntitySearchMigrationDao {
    /**
     * Column order here must match the order of the VALUES placeholders in the insert statement.
     */
    private static final String ALL_COLUMNS = JdbiEntitySearchMigrationConstants.ACCOUNT_ID_COLUMN_NAME + ", " +
            JdbiEntitySearchMigrationConstants.ENTITY_TYPE_COLUMN_NAME  + ", " +
            JdbiEntitySearchMigrationConstants.FROM_TIME_COLUMN_NAME  + ", " +
            JdbiEntitySearchMigrationConstants.END_TIME_COLUMN_NAME  + ", " +
            JdbiEntitySearchMigrationConstants.TRIES_COLUMN_NAME  + ", " +
            JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_COLUMN_NAME;
    /**
     * Insert-or-update: when the new row collides with a unique key, the existing row takes the
     * new window, tries and status while its account and entity type stay as they were.
     */
    private static final String INSERT_UPDATE_ON_DUPLICATE_STATEMENT = "INSERT INTO " + JdbiEntitySearchMigrationConstants.ENTITY_SEARCH_MIGRATION_TABLE_NAME +
            	" (" + ALL_COLUMNS + ") VALUES (" +
            	":" + JdbiEntitySearchMigrationConstants.ACCOUNT_ID_SQL_PARAMETER +
            	", :" + JdbiEntitySearchMigrationConstants.ENTITY_TYPE_SQL_PARAMETER +
            	", :" + JdbiEntitySearchMigrationConstants.FROM_TIME_SQL_PARAMETER +
            	", :" + JdbiEntitySearchMigrationConstants.END_TIME_SQL_PARAMETER +
            	", :" + JdbiEntitySearchMigrationConstants.TRIES_SQL_PARAMETER +
            	", :" + JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_SQL_PARAMETER +
            ") ON DUPLICATE KEY UPDATE " +
            	JdbiEntitySearchMigrationConstants.FROM_TIME_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.FROM_TIME_SQL_PARAMETER + ", " +
            	JdbiEntitySearchMigrationConstants.END_TIME_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.END_TIME_SQL_PARAMETER + ", " +
                JdbiEntitySearchMigrationConstants.TRIES_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.TRIES_SQL_PARAMETER + ", " +
            	JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_SQL_PARAMETER;

    /**
     * Overwrites the window, tries and status of the row matching both entity type and account id.
     * Both must be bound, so callers need a MigrationInfo with a non-null account and entity type.
     */
    private static final String UPDATE_STATEMENT = "UPDATE " + JdbiEntitySearchMigrationConstants.ENTITY_SEARCH_MIGRATION_TABLE_NAME + " SET " +
            JdbiEntitySearchMigrationConstants.FROM_TIME_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.FROM_TIME_SQL_PARAMETER + ", " +
            JdbiEntitySearchMigrationConstants.END_TIME_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.END_TIME_SQL_PARAMETER + ", " +
            JdbiEntitySearchMigrationConstants.TRIES_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.TRIES_SQL_PARAMETER + ", " +
            JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_SQL_PARAMETER + " WHERE " +
            JdbiEntitySearchMigrationConstants.ENTITY_TYPE_COLUMN_NAME + " =:" + JdbiEntitySearchMigrationConstants.ENTITY_TYPE_SQL_PARAMETER + " AND " +
            JdbiEntitySearchMigrationConstants.ACCOUNT_ID_COLUMN_NAME + " =:" + JdbiEntitySearchMigrationConstants.ACCOUNT_ID_SQL_PARAMETER;

    private static final String SELECT_ALL_STATEMENT = "SELECT * FROM " + JdbiEntitySearchMigrationConstants.ENTITY_SEARCH_MIGRATION_TABLE_NAME;

    @VisibleForTesting
    public static final int PREPARED_BATCH_SIZE = 100;

    private static final String DELETE_ALL_STATEMENT = "DELETE FROM " + JdbiEntitySearchMigrationConstants.ENTITY_SEARCH_MIGRATION_TABLE_NAME;

    private static final String DELETE_FOR_ACCOUNT_STATEMENT = "DELETE FROM " + JdbiEntitySearchMigrationConstants.ENTITY_SEARCH_MIGRATION_TABLE_NAME +
            " WHERE " + JdbiEntitySearchMigrationConstants.ACCOUNT_ID_COLUMN_NAME + " =:" + JdbiEntitySearchMigrationConstants.ACCOUNT_ID_SQL_PARAMETER;

    /**
     * Has no WHERE clause, so it resets every row in the table to the same values.
     */
    private static final String REINITIALIZE_MIGRATION_INFOS = "UPDATE " + JdbiEntitySearchMigrationConstants.ENTITY_SEARCH_MIGRATION_TABLE_NAME +
            " SET " + JdbiEntitySearchMigrationConstants.FROM_TIME_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.FROM_TIME_SQL_PARAMETER + ", " +
            JdbiEntitySearchMigrationConstants.END_TIME_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.END_TIME_SQL_PARAMETER + ", " +
            JdbiEntitySearchMigrationConstants.TRIES_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.TRIES_SQL_PARAMETER + ", " +
            JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_SQL_PARAMETER;

    /**
     * EXISTS yields 1 or 0, which isMigrationInfoPresentForAccount reads as a boolean.
     */
    private static final String IS_PRESENT_FOR_ACCOUNT = "SELECT ( EXISTS ( SELECT * FROM " + JdbiEntitySearchMigrationConstants.ENTITY_SEARCH_MIGRATION_TABLE_NAME +
            " WHERE " + JdbiEntitySearchMigrationConstants.ACCOUNT_ID_COLUMN_NAME + " = :" + JdbiEntitySearchMigrationConstants.ACCOUNT_ID_SQL_PARAMETER + "))";

    /**
     * The statuses the pending query selects; their order sets the order inside the IN list.
     */
    private static final List<MigrationStatus> STATUSES_TO_SYNC = ImmutableList.of(MigrationStatus.PENDING, MigrationStatus.FAILURE);
    private static final String PENDING_MIGRATIONS;

    static {
        // Built in a static block because the IN list is joined from STATUSES_TO_SYNC, with each
        // status written as a quoted literal from its string form. That text must match the name()
        // text bindMigrationInfo stores. The result has the form SELECT * FROM
        // entitysearch_migration WHERE migration_status IN (two quoted statuses) AND tries <=
        // :tries ORDER BY account_id.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT * FROM ");
        queryBuilder.append(JdbiEntitySearchMigrationConstants.ENTITY_SEARCH_MIGRATION_TABLE_NAME);
        queryBuilder.append(" WHERE ");
        queryBuilder.append(JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_COLUMN_NAME);
        queryBuilder.append(" IN (");

        StringBuilder inclauseBuilder = new StringBuilder();
        Iterator<MigrationStatus> iterator = STATUSES_TO_SYNC.iterator();
        while(iterator.hasNext()) {
            inclauseBuilder.append('\'');
            inclauseBuilder.append(iterator.next());
            inclauseBuilder.append('\'');

            // A separator goes only between items, so two statuses give 'a', 'b' with no trailing
            // comma.
            if(iterator.hasNext()) {
                inclauseBuilder.append(", ");
            }
        }
        queryBuilder.append(inclauseBuilder);
        queryBuilder.append(") AND ");
        queryBuilder.append(JdbiEntitySearchMigrationConstants.TRIES_COLUMN_NAME);
        // The placeholder is named from the column constant, and it lines up with the bind in
        // getPendingMigrationInfos because that bind uses the same constant.
        queryBuilder.append(" <= :");
        queryBuilder.append(JdbiEntitySearchMigrationConstants.TRIES_COLUMN_NAME);
        queryBuilder.append(" ORDER BY ");
        // Ordering by account keeps each account's rows together in the returned list.
        queryBuilder.append(JdbiEntitySearchMigrationConstants.ACCOUNT_ID_COLUMN_NAME);

        PENDING_MIGRATIONS = queryBuilder.toString();
    }

    public boolean addMigrationInfo(Handle handle, MigrationInfo migrationInfo) {
        Update insertStatement = handle.createStatement(INSERT_UPDATE_ON_DUPLICATE_STATEMENT);
        bindMigrationInfo(insertStatement, migrationInfo);

        // Under MySQL's affected-row counting, a new row reports 1 and a changed existing row
        // reports 2, so updating an existing row returns false.
        return (insertStatement.execute() == 1);
    }

    /**
     * Adds all the migration information passed, if an entry already exists for an entity and account id, updates the entry.
     * The list is broken into batches of 100 records per operation.
     *
     * @param handle of type Handle
     * @param migrationInfos of type List<MigrationInfo>
     */
    public void addMigrationInfos(Handle handle, List<MigrationInfo> migrationInfos) {
        PreparedBatch insertBatchStatement = handle.prepareBatch(INSERT_UPDATE_ON_DUPLICATE_STATEMENT);
        // Lists.partition gives views of at most 100 items. For example, 250 infos run as batches
        // of 100, 100 and 50, and an empty list runs none.
        List<List<MigrationInfo>> partitions = Lists.partition(migrationInfos, PREPARED_BATCH_SIZE);
        for(List<MigrationInfo> partition : partitions) {
            for (MigrationInfo migrationInfo : partition) {
                PreparedBatchPart part = insertBatchStatement.add();
                bindMigrationInfo(part, migrationInfo);
            }
            // Each partition is sent with one execute call on the same prepared batch.
            insertBatchStatement.execute();
        }

    }

    public boolean updateMigrationInfo(Handle handle, MigrationInfo migrationInfo) {
        Update updateStatement = handle.createStatement(UPDATE_STATEMENT);
        bindMigrationInfo(updateStatement, migrationInfo);

        return (updateStatement.execute() == 1);
    }

    public void reinitialize(Handle handle, long startTime, long endTime) {
        // Account and entity type are left null so bindMigrationInfo skips them, matching the
        // reinitialize statement, which has no such parameters. For example, reinitialize(h, 1000,
        // 2000) sets every row to the window 1000 to 2000, status PENDING and 0 tries.
        MigrationInfo migrationInfoForBind = new MigrationInfo(null, null, startTime, endTime, MigrationStatus.PENDING, 0);
        Update updateStatement = handle.createStatement(REINITIALIZE_MIGRATION_INFOS);
        bindMigrationInfo(updateStatement, migrationInfoForBind);
        updateStatement.execute();
    }

    public List<MigrationInfo> getAll(Handle handle) {
        return handle.createQuery(SELECT_ALL_STATEMENT).map(getResultSetMapper()).list();
    }

    public List<MigrationInfo> getPendingMigrationInfos(Handle handle, int maxRetries) {
        // maxRetries is inclusive: with 3, rows with 0 to 3 tries and status PENDING or FAILURE
        // come back, ordered by account.
        return handle.createQuery(PENDING_MIGRATIONS).bind(JdbiEntitySearchMigrationConstants.TRIES_COLUMN_NAME, maxRetries).map(getResultSetMapper()).list();
    }

    @VisibleForTesting
    public void deleteAll(Handle handle) {
        Update updateStatement = handle.createStatement(DELETE_ALL_STATEMENT);
        updateStatement.execute();
    }

    public void deleteForAccount(Handle handle, UuidEntityId accountId) {
        Update updateStatement = handle.createStatement(DELETE_FOR_ACCOUNT_STATEMENT).
                bind(JdbiEntitySearchMigrationConstants.ACCOUNT_ID_SQL_PARAMETER, accountId.getIdString());
        updateStatement.execute();
    }

    public boolean isMigrationInfoPresentForAccount(Handle handle, UuidEntityId accountId) {
        return handle.createQuery(IS_PRESENT_FOR_ACCOUNT).
                bind(JdbiEntitySearchMigrationConstants.ACCOUNT_ID_SQL_PARAMETER, accountId.getIdString()).
                map(BooleanColumnMapper.PRIMITIVE).
                first();
    }


    /**
     * Fills the named parameters from a MigrationInfo and returns the same statement. It works for
     * both single updates and batch parts because both are SQLStatement subtypes. Account and
     * entity type are bound only when non-null, so statements without those placeholders can share
     * this method. The status is stored by its enum name, so it must be non-null.
     */
    private <K extends SQLStatement<K>> K bindMigrationInfo(K sqlStatement, MigrationInfo migrationInfo) {
        if (migrationInfo.getAccountId() != null) {
            sqlStatement.bind(JdbiEntitySearchMigrationConstants.ACCOUNT_ID_SQL_PARAMETER, migrationInfo.getAccountId().getIdString());
        }

        if (migrationInfo.getEntityType() != null) {
            sqlStatement.bind(JdbiEntitySearchMigrationConstants.ENTITY_TYPE_SQL_PARAMETER, migrationInfo.getEntityType());
        }

        sqlStatement
            .bind(JdbiEntitySearchMigrationConstants.FROM_TIME_SQL_PARAMETER, migrationInfo.getFromTime())
            .bind(JdbiEntitySearchMigrationConstants.END_TIME_SQL_PARAMETER, migrationInfo.getEndTime())
            .bind(JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_SQL_PARAMETER, migrationInfo.getStatus().name())
            .bind(JdbiEntitySearchMigrationConstants.TRIES_SQL_PARAMETER, migrationInfo.getTries());

        return sqlStatement;
    }

    private ResultSetMapper<MigrationInfo> getResultSetMapper() {
        // Shares the one field-less mapper instance across all queries.
        return MigrationInfoMapper.getInstance();
    }
}
