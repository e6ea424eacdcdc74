package com.appdynamics.controller.migration.background;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Utility class for reading from and writing to the global_configuration_cluster table during migrations.
 */
public class GlobalConfigUpgradeUtility {
    /**
     * Retrieve configuration value from a name
     *
     * @param name name of the configuration property
     * @param connection database connection object
     *
     * @return the configuration value, empty if no entry exists for the name
     *
     * @throws SQLException in case of any error during query execution
     */
    public static Optional<String> getConfigValue(String name, Connection connection) throws SQLException {
        Optional<String> configValue = Optional.empty();
        try (PreparedStatement stmt = connection.prepareStatement("SELECT value FROM global_configuration_cluster WHERE name = ?")) {
            stmt.setString(1, name);
            try (ResultSet rs =stmt.executeQuery()) {
                // Only the first matching row is read; further rows with the same name are
                // ignored.
                if (rs.next()) {
                    configValue =   Optional.of(rs.getString(1));
                }
                return configValue;
            }
        }

    }

    /**
     * Update configuration value for the given name
     *
     * @param configValue the new configuration value
     * @param name name of the configuration property
     * @param connection database connection object
     *
     * @throws SQLException in case of any error during query execution
     */
    public static void setConfigValue(Optional<String> configValue, String name, Connection connection) throws SQLException {
        // An empty value leaves the table untouched, so the result of getConfigValue can be passed
        // straight back in.
        if (!configValue.isPresent()) {
            return;
        }

        // Every row with this name is updated. When no row exists, nothing is inserted and no
        // error is raised.
        try (PreparedStatement stmt = connection.prepareStatement("UPDATE global_configuration_cluster SET value = ? WHERE name = ?")) {
            stmt.setString(1, configValue.get());
            stmt.setString(2, name);
            stmt.executeUpdate();
        }
    }

    /**
     * Delete configuration value for the given name
     *
     * @param name name of the configuration property
     * @param connection   database connection object
     *
     * @return number of row deleted
     *
     * @throws SQLException in case of any error during query execution
     */
    public static int deleteConfig(String name, Connection connection) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM global_configuration_cluster WHERE name = ? ")) {
            stmt.setString(1, name);
            // Returns 0 when no row had this name.
            return stmt.executeUpdate();
        }
    }

    /**
     * Update the global_configuration_cluster table with new value for those entries that are currently set to the old value.
     *
     * @param name name of the configuration property
     * @param newValue new configuration value to be set
     * @param oldValue value the entry must currently have to be updated
     * @param connection    database connection object
     * @return number of rows updated
     * @throws SQLException   in case of any error during query execution
     */
    public static int updateConfigValue(String name, String newValue, String oldValue, Connection connection) throws SQLException {
        int rowCount = 0;
        // Only rows still holding oldValue change, so a second run does nothing and entries
        // holding other values keep them. A null oldValue matches no row, since SQL equality never
        // matches NULL.
        try (PreparedStatement statement = connection.prepareStatement("UPDATE global_configuration_cluster GCC SET GCC.value = ?" +
                " WHERE GCC.name = ? and GCC.value = ?")) {
            statement.setString(1, newValue);
            statement.setString(2, name);
            statement.setString(3, oldValue);
            rowCount += statement.executeUpdate();
        }
        return rowCount;
    }

}
