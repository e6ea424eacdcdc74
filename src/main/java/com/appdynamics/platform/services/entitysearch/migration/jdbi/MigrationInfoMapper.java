/*
 * Turns one row of the migration table into a MigrationInfo by reading each column by name. A
 * single shared instance is handed out through getInstance, and the private constructor keeps
 * other instances from being made.
 */
package com.appdynamics.platform.services.entitysearch.migration.jdbi;

import com.appdynamics.platform.services.entitysearch.migration.model.MigrationInfo;
import com.appdynamics.platform.services.entitysearch.migration.model.MigrationStatus;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.base.Enums;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class MigrationInfoMapper implements ResultSetMapper<MigrationInfo> {
    private MigrationInfoMapper() {
    }

    private static final MigrationInfoMapper INSTANCE = new MigrationInfoMapper();

    public static MigrationInfoMapper getInstance() {
        return INSTANCE;
    }

    @Override
    public MigrationInfo map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        String accountIdStr = r.getString(JdbiEntitySearchMigrationConstants.ACCOUNT_ID_COLUMN_NAME);
        UuidEntityId accountUUID = EntityId.createEntityId(accountIdStr, UuidEntityId.class);
        String entityType =  r.getString(JdbiEntitySearchMigrationConstants.ENTITY_TYPE_COLUMN_NAME);
        // JDBC getLong and getInt return 0 for SQL NULL, so a missing window bound or try count
        // reads as 0.
        long fromTime =  r.getLong(JdbiEntitySearchMigrationConstants.FROM_TIME_COLUMN_NAME);
        long endTime =  r.getLong(JdbiEntitySearchMigrationConstants.END_TIME_COLUMN_NAME);
        String migrationStatusStr =  r.getString(JdbiEntitySearchMigrationConstants.MIGRATION_STATUS_COLUMN_NAME);
        // Status text that names no MigrationStatus constant falls back to SUCCESS instead of
        // failing the read.
        MigrationStatus migrationStatus  = Enums.getIfPresent(MigrationStatus.class, migrationStatusStr).or(MigrationStatus.SUCCESS);
        int tries = r.getInt(JdbiEntitySearchMigrationConstants.TRIES_COLUMN_NAME);

        return new MigrationInfo(accountUUID, entityType, fromTime, endTime, migrationStatus, tries);
    }
}
