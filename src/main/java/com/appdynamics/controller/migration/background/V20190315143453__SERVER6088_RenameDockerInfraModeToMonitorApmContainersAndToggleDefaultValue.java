/*
 * Renames the Docker setting sim.docker.infraMode.enabled to sim.docker.monitorAPMContainersOnly
 * in global_configuration_cluster, replacing its description and inverting its value in one
 * UPDATE. prepare checks that a row with the old name exists, and migrateNext then runs the UPDATE
 * with the new name bound first and the old name second. Because the row is renamed, a later
 * prepare finds nothing and the migration does not repeat, which matters because running the
 * inversion twice would flip the value back.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This migration changes the controller setting from
 * sim.docker.infraMode.enabled -> sim.docker.monitorAPMContainersOnly
 * while retaining the previous user selection
 */
public class V20190315143453__SERVER6088_RenameDockerInfraModeToMonitorApmContainersAndToggleDefaultValue implements IncrementalJdbcMigration
{
    private static final String DESCRIPTION = "METADATA-5688: Rename infraMode controller setting to sim.docker.monitorAPMContainersOnly";
    private static final String DOCKER_INFRA_MODE_ENABLED = "sim.docker.infraMode.enabled";
    private static final String MONITOR_APM_CONTAINERS_ONLY = "sim.docker.monitorAPMContainersOnly";
    /**
     * Matches on the literal old name; any row counts, whatever its value.
     */
    private static final String INFRA_MODE_SETTING_EXISTS = "SELECT * from global_configuration_cluster WHERE name = 'sim.docker.infraMode.enabled'";

    /**
     * The CASE carries the old choice over to the new meaning: 'true' becomes 'false', and
     * 'false', null or any other text becomes 'true'.
     */
    private static final String UPDATE_CONTROLLER_SETTING_NAME_DESCRIPTION_AND_DEFAULT_VALUE = "UPDATE global_configuration_cluster GCC " +
            " SET name = ?, " +
            "     description = 'Enable this configuration to monitor only those containers with app agent running. Otherwise, all the containers will be monitored.', " +
            "    value = CASE WHEN value = 'true' THEN 'false' ELSE 'true' END " +
            " WHERE GCC.name = ?";

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(final Connection connection) throws Exception
    {
        // Any matching row is enough; none of the row's columns are read.
        try (final ResultSet resultSet = getStatementForInfraModeFlagExistence(connection).executeQuery())
        {
            //return true only if prev setting name has value set
            return resultSet.next();
        }
    }

    @Override
    public int migrateNext(final Connection connection) throws Exception
    {
        // Returns the UPDATE's row count, one per row that carried the old name, or 0 if such rows
        // were gone by now.
        return updateConfigNameDescriptionAndDefaultValue(connection, DOCKER_INFRA_MODE_ENABLED, MONITOR_APM_CONTAINERS_ONLY);
    }

    @Override
    public void cleanup(final Connection connection)
    {

    }

    private PreparedStatement getStatementForInfraModeFlagExistence(final Connection connection) throws Exception
    {
        return connection.prepareStatement(INFRA_MODE_SETTING_EXISTS);
    }

    /**
     * Binds newName to the SET placeholder and oldName to the WHERE placeholder; swapping the
     * order would rename rows already called newName instead.
     */
    private int updateConfigNameDescriptionAndDefaultValue(final Connection connection, final String oldName, final String newName) throws SQLException
    {
        try (final PreparedStatement inspectFirstSimulationMachine = connection.prepareStatement(UPDATE_CONTROLLER_SETTING_NAME_DESCRIPTION_AND_DEFAULT_VALUE))
        {
            inspectFirstSimulationMachine.setString(1, newName);
            inspectFirstSimulationMachine.setString(2, oldName);
            return inspectFirstSimulationMachine.executeUpdate();
        }
    }
}
