/*
 * Raises the metering limit "Stack Trace Limit per Account" for stack trace entities from 4000 to
 * 60000. A meter value is found by three keys: meter name, entity type and scope entity type.
 * prepare reads the value through MeterConfigUpgradeUtility and reports work only when it is
 * exactly PREVIOUS_LIMIT. migrateNext passes the new and old limits with the same keys, so the
 * update is tied to the value prepare checked. The constants are package-visible so tests can use
 * the same keys and limits.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Update metering for registration limit Stack Trace Limit per Account from 4000 to 60000
 */
public class V20190213092000__METADATA5751_UpdateStackTraceADDRegistrationLimitPerAccount
        implements IncrementalJdbcMigration {
    @VisibleForTesting
    static final long PREVIOUS_LIMIT = 4000;
    @VisibleForTesting
    static final long NEW_LIMIT = 60000;
    @VisibleForTesting
    static final String METER_NAME = "Stack Trace Limit per Account";
    @VisibleForTesting
    static final String ENTITY_TYPE =
            "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.StackTraceEntity";
    /**
     * The scope key is the fully qualified class name of AccountEntity, taken from the class
     * itself at load time instead of written out as text.
     */
    @VisibleForTesting
    static final String SCOPE_ENTITY_TYPE = AccountEntity.class.getName();

    private static final String DESCRIPTION = "METADATA-5751: set value of stack trace registration limit to be" +
            " 60K per account in metering";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<Long> registrationLimit =
                MeterConfigUpgradeUtility.getConfigValue(METER_NAME, ENTITY_TYPE,
                        SCOPE_ENTITY_TYPE, connection);
        // get() returns a Long that is unboxed for == against the long constant, so this compares
        // numbers, not references.
        return registrationLimit.isPresent() &&
                registrationLimit.get() == PREVIOUS_LIMIT;
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        // The new limit comes before the expected old limit; the result is the row count the
        // utility reports.
        return MeterConfigUpgradeUtility.updateConfigValue(NEW_LIMIT, PREVIOUS_LIMIT,
                METER_NAME, ENTITY_TYPE, SCOPE_ENTITY_TYPE, connection);
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }
}
