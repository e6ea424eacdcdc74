/*
 * Sets hole_handling_type to NO_ZEROFILL_COUNTER on metric rows whose names match a fixed set of
 * EUM, Mobile and BTM patterns, updating them in place in batches. prepare reports whether any
 * matching row still has a different value. migrateNext updates up to 100000 of them per call.
 * Updated rows stop matching the != filter, so each call picks up rows that have not been changed
 * yet.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class V20180327145200__APMPLAT6252_UpdateEumZerofillType implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "APMPLAT-6252 Update EUM metric hole handling type to no-zerofill";

    /**
     * The WHERE clause must stay identical to the one in MIGRATE_EUM_HOLE_HANDLING_TYPE so that
     * prepare and the updates agree on which rows remain. Rows whose hole_handling_type is NULL
     * fail the != test and are neither found nor updated.
     */
    private static final String METRICS_NEED_MIGRATING =
            "SELECT * from metric " +
            //all metrics starting with EUM or Mobile
            "WHERE (name like 'EUM%' or name like 'Mobile%' " +
            //top level metrics
            "or name like 'BTM|Application Diagnostic Data|Base Page:%' " +
            "or name like 'BTM|Application Diagnostic Data|IFrame:%' " +
            "or name like 'BTM|Application Diagnostic Data|Virtual Page:%' " +
            "or name like 'BTM|Application Diagnostic Data|AJAX Request:%' " +
            "or name like 'BTM|Application Diagnostic Data|Synthetic Job:%' " +
            "or name like 'BTM|Application Diagnostic Data|MOBILE_REQUEST:%' " +
            //chain metrics
            "or name like 'BTM|EUM Chain Metrics|%') " +
            //only metrics not migrated yet
            " and hole_handling_type != 'NO_ZEROFILL_COUNTER'";

    /**
     * Without an ORDER BY, MySQL chooses which matching rows fall into each batch of 100000. The
     * order does not matter here, because every updated row leaves the match set.
     */
    private static final String MIGRATE_EUM_HOLE_HANDLING_TYPE =
            "UPDATE metric SET hole_handling_type = 'NO_ZEROFILL_COUNTER' " +
            "WHERE (name like 'EUM%' or name like 'Mobile%' " +
            //top level metrics
            "or name like 'BTM|Application Diagnostic Data|Base Page:%' " +
            "or name like 'BTM|Application Diagnostic Data|IFrame:%' " +
            "or name like 'BTM|Application Diagnostic Data|Virtual Page:%' " +
            "or name like 'BTM|Application Diagnostic Data|AJAX Request:%' " +
            "or name like 'BTM|Application Diagnostic Data|Synthetic Job:%' " +
            "or name like 'BTM|Application Diagnostic Data|MOBILE_REQUEST:%' " +
            //chain metrics
            "or name like 'BTM|EUM Chain Metrics|%') " +
            " and hole_handling_type != 'NO_ZEROFILL_COUNTER' " +
            //do it in batches in 100K increments
            "LIMIT 100000";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        try (Statement stmt = connection.createStatement()) {
            try (ResultSet resultSet = stmt.executeQuery(METRICS_NEED_MIGRATING)) {
                //migrate until all metrics have been updated
                return resultSet.next();
            }
        }
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        try (Statement stmt = connection.createStatement()) {
            return stmt.executeUpdate(MIGRATE_EUM_HOLE_HANDLING_TYPE);
        }
    }

    /**
     * Nothing to remove, because the rows are changed in place and no source table is involved.
     */
    @Override
    public void cleanup(Connection connection) {
    }
}
