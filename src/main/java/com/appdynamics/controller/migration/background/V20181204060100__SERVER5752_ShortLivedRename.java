/*
 * Renames three short-lived metric purger settings in global_configuration_cluster to names
 * beginning "shortlived.", keeping their values. prepare checks only for a row under the old name
 * of the enabled flag. If that row exists, migrateNext renames all three through updateConfigName,
 * and each rename is matched by exact old name. Since the enabled flag is among the renamed rows,
 * a later prepare no longer finds it and reports nothing to do. The other two settings are renamed
 * only when the enabled flag was present.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class V20181204060100__SERVER5752_ShortLivedRename implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "SERVER-5752: Consistent naming convention for short-lived Server Visibility properties";
    private static final String SHORT_LIVED_METRIC_PURGING_ENABLED = "metric.purging.short.lived.enabled";
    private static final String SHORT_LIVE_METRIC_PURGER_TIME_INTERVAL_IN_MIN = "short.live.metric.purger.time.interval.in.min";
    private static final String SHORT_LIVE_STALE_METRIC_DURATION_IN_HOUR = "short.live.stale.metric.duration.in.hours";
    private static final String SHORT_LIVED_METRIC_PURGING_SELECTOR = "SELECT * from global_configuration_cluster WHERE name = ?";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        try (
                ResultSet resultSet = getStatement(connection, SHORT_LIVED_METRIC_PURGING_SELECTOR).executeQuery()
        ){
            // Presence of the enabled flag alone decides; the other two old names are not checked
            // here.
            return resultSet.next();
        }
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        int rowCount = 0;
        // The enabled flag is renamed last, so if an earlier update throws, the flag keeps its old
        // name and prepare still reports work.
        rowCount += updateConfigName("shortlived.metric.purger.time.interval.in.min", SHORT_LIVE_METRIC_PURGER_TIME_INTERVAL_IN_MIN, connection);
        rowCount += updateConfigName("shortlived.stale.metric.duration.in.hours", SHORT_LIVE_STALE_METRIC_DURATION_IN_HOUR, connection);
        rowCount += updateConfigName("shortlived.metric.purging.enabled", SHORT_LIVED_METRIC_PURGING_ENABLED, connection);
        // Sum of rows renamed across the three updates, e.g. 3 when each old name has exactly one
        // row.
        return rowCount;
    }

    @Override
    public void cleanup(Connection connection) {
    }

    private PreparedStatement getStatement(Connection conn, String query) throws Exception {
        PreparedStatement ps = conn.prepareStatement(query);
        ps.setString(1, SHORT_LIVED_METRIC_PURGING_ENABLED);
        return ps;
    }

    /**
     * Arguments come new name first, then old name; swapping them would look for rows under the
     * new name. Every row with oldName is renamed.
     */
    private int updateConfigName(String newName, String oldName, Connection connection) throws SQLException {
        int rowCount = 0;
        try(PreparedStatement statement = connection.prepareStatement("UPDATE global_configuration_cluster GCC "
                + "SET name = ? "
                + "WHERE GCC.name = ?")){
            statement.setString(1, newName);
            statement.setString(2, oldName);
            rowCount += statement.executeUpdate();
        }
        return rowCount;
    }
}
