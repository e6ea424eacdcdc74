/*
 * Raises the node purge hard and soft delete limits in global_configuration_cluster, from 400 to
 * 4000 and from 1000 to 10000. Each limit changes only while its stored value still equals the old
 * default. prepare reads both values through GlobalConfigUpgradeUtility.getConfigValue.
 * migrateNext applies updateConfigValue once per limit and returns the summed row count. A limit
 * with a custom value stays as it is, even when the other limit is migrated.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Optional;

public class V20181108134500__METADATA5406_ChangeNodePurgerDefaultSoftHardLimit implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "METADATA-5406: set node purger's soft/hard limits to 10k/4k respectively";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<String> hardLimit = GlobalConfigUpgradeUtility.getConfigValue("node.purge.hard.delete.limit", connection);
        Optional<String> softLimit = GlobalConfigUpgradeUtility.getConfigValue("node.purge.soft.delete.limit", connection);

        // Either limit still at its old default is enough to proceed; a missing setting counts as
        // not matching.
        return (softLimit.isPresent() && softLimit.get().equals("1000"))
                || (hardLimit.isPresent() && hardLimit.get().equals("400"));
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        int rowCount = 0;

        rowCount += updateConfigValue("node.purge.hard.delete.limit","4000","400",connection);
        rowCount += updateConfigValue("node.purge.soft.delete.limit", "10000", "1000", connection);
        return rowCount;
    }

    @Override
    public void cleanup(Connection connection) {
        //no cleanup necessary
    }

    /**
     * Compare-and-set on one setting: value becomes newValue only where the name matches and the
     * value equals oldValue. For example, a hard limit of "400" becomes "4000" and returns 1,
     * while "500" stays and returns 0.
     */
    static int updateConfigValue(String name, String newValue, String oldValue, Connection connection) throws SQLException {
        int rowCount = 0;
        try(PreparedStatement statement = connection.prepareStatement("UPDATE global_configuration_cluster GCC "
                + "SET GCC.value = ? "
                + "WHERE GCC.name = ? and GCC.value = ?")){
            statement.setString(1, newValue);
            statement.setString(2, name);
            statement.setString(3, oldValue);
            rowCount += statement.executeUpdate();
        }
        return rowCount;
    }
}
