/*
 * Raises the metering limit "Stack Trace Limit" for stack trace entities at controller scope from
 * 40000 to 600000. prepare reads the current value through MeterConfigUpgradeUtility using meter
 * name, entity type and scope, and reports work only when it is exactly PREVIOUS_LIMIT.
 * migrateNext passes the new and old limits with the same keys.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Update metering for registration limit Stack Trace Limit from 40000 to 600000
 */
public class V20190213094000__METADATA5751_UpdateStackTraceADDRegistrationLimitPerController
        implements IncrementalJdbcMigration {
    @VisibleForTesting
    static final long PREVIOUS_LIMIT = 40000;
    @VisibleForTesting
    static final long NEW_LIMIT = 600000;
    @VisibleForTesting
    static final String METER_NAME = "Stack Trace Limit";
    @VisibleForTesting
    static final String ENTITY_TYPE = "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.StackTraceEntity";
    /**
     * At this scope the key is the literal text "Controller", unlike the per-account limit, which
     * uses a class name.
     */
    @VisibleForTesting
    static final String SCOPE_ENTITY_TYPE = "Controller";

    private static final String DESCRIPTION = "METADATA-5751: set value of stack trace registration limit to be" +
            " 600K per controller in metering";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<Long> registrationLimit =
                MeterConfigUpgradeUtility.getConfigValue(METER_NAME, ENTITY_TYPE,
                        SCOPE_ENTITY_TYPE, connection);
        // The Long is unboxed before == compares it with the long constant, so the comparison is
        // numeric; a missing value means no work.
        return registrationLimit.isPresent() &&
                registrationLimit.get() == PREVIOUS_LIMIT;
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        // The argument order is new limit, then expected old limit, then the three lookup keys, as
        // prepare used them.
        return MeterConfigUpgradeUtility.updateConfigValue(NEW_LIMIT, PREVIOUS_LIMIT,
                METER_NAME, ENTITY_TYPE, SCOPE_ENTITY_TYPE, connection);
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }
}
