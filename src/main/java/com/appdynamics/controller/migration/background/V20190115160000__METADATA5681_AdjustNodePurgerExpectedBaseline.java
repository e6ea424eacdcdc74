/*
 * Lowers the cluster-wide setting purger.nodes.expected.baseline from 4000 to 2000, but only while
 * it still holds exactly 4000. prepare reads the current value through GlobalConfigUpgradeUtility,
 * and migrateNext writes the new value with this class's own conditional UPDATE helper.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Optional;

public class V20190115160000__METADATA5681_AdjustNodePurgerExpectedBaseline implements IncrementalJdbcMigration {

    private static final String DESCRIPTION = "METADATA-5681: set value of purger.nodes.expected.baseline from 4000 to 2000.";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<String> baselineNumber = GlobalConfigUpgradeUtility.getConfigValue("purger.nodes.expected.baseline", connection);
        // This is an exact string match, so a missing setting or any other text, such as "2000" or
        // a padded "4000 ", means there is nothing to do.
        return baselineNumber.isPresent() && baselineNumber.get().equals("4000");
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        return updateConfigValue("purger.nodes.expected.baseline", Integer.toString(2000), "4000", connection);
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }

    /**
     * Because the old value is part of the WHERE clause, the update changes nothing if the value
     * moved after prepare ran; the result is the number of rows changed.
     */
    static int updateConfigValue(String name, String newValue, String oldValue, Connection connection) throws SQLException {
        int rowCount = 0;
        try (PreparedStatement statement = connection.prepareStatement(
                "UPDATE global_configuration_cluster GCC SET GCC.value = ? WHERE GCC.name = ? and GCC.value = ?")) {
            statement.setString(1, newValue);
            statement.setString(2, name);
            statement.setString(3, oldValue);
            rowCount += statement.executeUpdate();
        }
        return rowCount;
    }
}
