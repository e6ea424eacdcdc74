/*
 * Enables asynchronous dual-write processing for the MDS machine entity by changing its setting in
 * global_configuration_cluster from 'false' to 'true'. prepare runs the selector and proceeds if
 * any row still reads 'false'. migrateNext runs the matching UPDATE. Both statements come from
 * getStatement, which binds the setting name as parameter 1.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class V20181220183000__APMPLAT10369_EnableMdsMachineDualWriteFlag implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "Flag to enable Async processing mode for MDS Machine entity";
    private static final String MDS_MACHINE_ENTITY_ASYNC_DUAL_WRITE_FLAG = "mds.entity.machine.async.dual.write.enabled";
    /**
     * Matches only rows still 'false'; a missing setting or any other value means nothing to do.
     */
    private static final String MDS_MACHINE_ENTITY_ASYNC_DUAL_WRITE_FLAG_SELECTOR = "SELECT * from global_configuration_cluster WHERE name = ?  AND value = 'false'";
    /**
     * Repeats the selector's filter, so only rows that prepare would see are changed.
     */
    private static final String UPDATE_MDS_MACHINE_ENTITY_ASYNC_DUAL_WRITE_FLAG = "UPDATE global_configuration_cluster SET value = 'true' WHERE name = ? AND value = 'false'";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        try (
                ResultSet resultSet = getStatement(connection, MDS_MACHINE_ENTITY_ASYNC_DUAL_WRITE_FLAG_SELECTOR).executeQuery()
        ){
            // One row is enough to proceed.
            return resultSet.next();
        }
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        try (
                PreparedStatement statement = getStatement(connection, UPDATE_MDS_MACHINE_ENTITY_ASYNC_DUAL_WRITE_FLAG)
        ){
            // Returns the rows switched; 0 on a repeated run.
            return statement.executeUpdate();
        }
    }

    @Override
    public void cleanup(Connection connection) {
    }

    /**
     * Any query passed in must take the setting name as its first and only placeholder.
     */
    private PreparedStatement getStatement(Connection conn, String query) throws Exception {
        PreparedStatement ps = conn.prepareStatement(query);
        ps.setString(1, MDS_MACHINE_ENTITY_ASYNC_DUAL_WRITE_FLAG);
        return ps;
    }

}
