package com.appdynamics.controller.migration.background;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

/**
 * Utility class for reading from and writing to the mds_metering.meter_config table for Migrations
 */
public class MeterConfigUpgradeUtility {
    /**
     * Retrieve configuration value from a name, entity type and scope entity type
     *
     * @param name name of the config value
     * @param entityType entity_type field
     * @param scopeEntityType scope_entity_type field
     * @param connection database connection object
     *
     * @return the hard_meter_limit value, empty if no entry was found
     *
     * @throws SQLException in case of any error during query execution
     */
    public static Optional<Long> getConfigValue(String name, String entityType, String scopeEntityType, Connection connection) throws SQLException {
        Optional<Long> configValue = Optional.empty();
        try (PreparedStatement stmt = connection.prepareStatement("SELECT hard_meter_limit FROM mds_metering.meter_config WHERE name = ? and entity_type = ? and scope_entity_type = ? ")) {
            stmt.setString(1, name);
            stmt.setString(2, entityType);
            stmt.setString(3, scopeEntityType);
            try (ResultSet rs =stmt.executeQuery()) {
                if (rs.next()) {
                    // getLong returns 0 for a SQL NULL, so a NULL hard_meter_limit comes back as
                    // Optional.of(0L) rather than empty.
                    configValue =   Optional.of(rs.getLong(1));
                }
                return configValue;
            }
        }

    }

    /**
     * Update configuration hard_meter_limit value for the given name, entity type and scope entity type
     *
     * @param hardMeterLimit the new configuration value
     * @param name name of the config value
     * @param entityType entity_type field
     * @param scopeEntityType scope_entity_type field
     * @param connection database connection object
     *
     * @return number of rows updated
     *
     * @throws SQLException
     */
    public static int setConfigValue(long hardMeterLimit, String name, String entityType, String scopeEntityType, Connection connection) throws SQLException {
        int rowCount = 0;
        // Updates every row matching the name, entity type and scope entity type together.
        try (PreparedStatement stmt = connection.prepareStatement("UPDATE mds_metering.meter_config SET hard_meter_limit = ? WHERE name = ? and entity_type = ? and scope_entity_type = ? ")) {
            stmt.setLong(1, hardMeterLimit);
            stmt.setString(2, name);
            stmt.setString(3, entityType);
            stmt.setString(4, scopeEntityType);
            rowCount = stmt.executeUpdate();
        } catch (Throwable e) {
            // failures are passed on to the caller
            throw e;
        }
        // Failures are rethrown above, so 0 means no matching row.
        return rowCount;
    }


    /**
     * Update the mds_metering.meter_config with new value for those entries that are currently set to oldHardLimitValue
     *
     * @param newHardLimitValue     value that will set the hard_meter_limit field to
     * @param oldHardLimitValue     original hard limit value
     * @param name                  name of the configuration property
     * @param entityType            entity_type field
     * @param scopeEntityType       scope_entity_type field
     * @param connection            database connection object
     * @return number of rows updated
     * @throws SQLException   in case of any error during query execution
     */
    public static int updateConfigValue(long newHardLimitValue, long oldHardLimitValue, String name, String entityType, String scopeEntityType ,Connection connection) throws SQLException {
        int rowCount = 0;
        // The outer try also catches failures raised while closing the statement.
        try {
            // Only rows whose hard_meter_limit still equals oldHardLimitValue change. Rows already
            // updated, or holding any other limit, are left alone, so reruns update nothing.
            try (PreparedStatement stmt = connection.prepareStatement("UPDATE mds_metering.meter_config SET hard_meter_limit = ? WHERE name = ? and entity_type = ? and scope_entity_type = ? and hard_meter_limit = ?")) {
                stmt.setLong(1, newHardLimitValue);
                stmt.setString(2, name);
                stmt.setString(3, entityType);
                stmt.setString(4, scopeEntityType);
                stmt.setLong(5, oldHardLimitValue);
                rowCount = stmt.executeUpdate();
            }
        } catch (Throwable e) {
            // failures are passed on to the caller
            throw e;
        }
        // As in setConfigValue, 0 means no matching row; failures are rethrown.
        return rowCount;
    }

    /**
     * Delete configuration value for the given name, entity type and scope entity type.
     *
     * @param name name of the config value
     * @param entityType entity_type field
     * @param scopeEntityType scope_entity_type field
     * @param connection   database connection object
     *
     * @return number of row deleted
     *
     * @throws SQLException in case of any error during query execution
     */
    public static int deleteConfig(String name, String entityType, String scopeEntityType, Connection connection) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM mds_metering.meter_config WHERE name = ? and entity_type = ? and scope_entity_type = ? ")) {
            stmt.setString(1, name);
            stmt.setString(2, entityType);
            stmt.setString(3, scopeEntityType);
            // Returns 0 when no row matches.
            return stmt.executeUpdate();
        }
    }

    /**
     *  Insert meter config value into the table with meter_type and reset_interval_sec set to 0 and a generated id.
     *
     * @param hardMeterLimit hard meter limit value
     * @param name name of the config value
     * @param entityType entity type that the config value refers to
     * @param scopeEntityType scope entity type that the config value refers to
     * @param accountId account Id
     * @param connection connection object
     * @return number of row inserted
     *
     * @throws SQLException
     */
    public static int insertConfig(long hardMeterLimit, String name, String entityType, String scopeEntityType, String accountId, Connection connection) throws SQLException {
        StringBuffer sb = new StringBuffer();
        // INSERT IGNORE skips a row that would duplicate a unique key instead of failing, and the
        // call then returns 0.
        sb.append( "INSERT ignore into mds_metering.meter_config (hard_meter_limit, id, name, description, entity_type, account_id, created_on, meter_type, reset_interval_sec, scope_entity_type) ");
        // meter_type and reset_interval_sec are fixed at 0; the eight placeholders are bound in
        // order below.
        sb.append("values (?,?,?,?,?,?,?,0,0,?)" );
        String sql = sb.toString();
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setLong(1, hardMeterLimit);
            // Each call gets a fresh random id, so the id itself never collides; repeated calls
            // are skipped only through other unique keys, if the table has any.
            stmt.setString(2, UUID.randomUUID().toString());
            stmt.setString(3, name);
            stmt.setString(4, "Max limit of " + name);
            stmt.setString(5, entityType);
            stmt.setString(6, accountId);
            // created_on is stored in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
            stmt.setLong(7, System.currentTimeMillis()/1000);
            stmt.setString(8, scopeEntityType);
            return stmt.executeUpdate();
        }
    }
}
