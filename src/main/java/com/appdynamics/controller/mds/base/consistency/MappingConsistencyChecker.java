/*
 * Subclasses supply a table per entity type. checkConsistency opens one JDBC connection and runs
 * two count queries for each type. It logs a warning and returns false when any count is above
 * zero. Any SQLException ends the whole check as a RuntimeException.
 */
package com.appdynamics.controller.mds.base.consistency;

import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks that the controller entities of some types and their rows in
 * mds_controller_entity_id_mapping agree: every entity has a mapping row, and every mapping row
 * names an existing entity. It connects with the credentials and server URL of the bridge
 * configuration, to the controller schema.
 */
public abstract class MappingConsistencyChecker implements ConsistencyChecker {

    private static final Logger log = LoggerFactory.getLogger(MappingConsistencyChecker.class);

    /** Schema holding both the controller tables and the mapping table. */
    static final String CONTROLLER_SCHEMA = "controller";

    /**
     * %s is filled with the table name by String.format, and ? is bound to the entity type's
     * toString. An entity counts as unmapped when no mapping row has both its id and that type.
     */
    private static final String COUNT_UNMAPPED_ENTITIES =
            "select count(*) from %s t where not exists (select 1 from mds_controller_entity_id_mapping m"
                    + " where m.controller_entity_id = t.id and m.entity_type = ?)";

    /**
     * Counts mapping rows of the type whose controller_entity_id matches no id in the table.
     */
    private static final String COUNT_ORPHAN_MAPPINGS =
            "select count(*) from mds_controller_entity_id_mapping m where m.entity_type = ?"
                    + " and not exists (select 1 from %s t where t.id = m.controller_entity_id)";

    private final BridgeUpgradeConfiguration configuration;

    protected MappingConsistencyChecker(BridgeUpgradeConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * @return the controller table of each checked entity type
     */
    protected abstract Map<EntityType, String> getCheckedTables();

    @Override
    public boolean checkConsistency() {
        boolean consistent = true;
        // One connection serves every type, and try-with-resources closes it even when a query
        // throws.
        try (Connection connection = openConnection()) {
            for (Map.Entry<EntityType, String> checked : getCheckedTables().entrySet()) {
                String entityType = checked.getKey().toString();
                String table = checked.getValue();

                long unmapped = count(connection, String.format(COUNT_UNMAPPED_ENTITIES, table), entityType);
                long orphans = count(connection, String.format(COUNT_ORPHAN_MAPPINGS, table), entityType);
                // Checking continues after a mismatch so that every type gets logged; once set to
                // false, the result stays false.
                if (unmapped > 0 || orphans > 0) {
                    consistent = false;
                    log.warn("ID000352 {} inconsistent with MDS: {} entities without mapping, {} mappings without entity",
                            entityType, unmapped, orphans);
                } else if (log.isDebugEnabled()) {
                    log.debug("ID000352 {} consistent with MDS", entityType);
                }
            }
        } catch (SQLException e) {
            // A failure on any type stops the loop, so later types go unchecked and no boolean is
            // returned.
            throw new RuntimeException("Failed checking controller-mds consistency in " + getClass().getSimpleName(), e);
        }
        return consistent;
    }

    private static long count(Connection connection, String sql, String entityType) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, entityType);
            try (ResultSet resultSet = statement.executeQuery()) {
                // count(*) yields one row; the 0 default covers only an empty result set.
                return resultSet.next() ? resultSet.getLong(1) : 0L;
            }
        }
    }

    private Connection openConnection() throws SQLException {
        Properties connectionProps = new Properties();
        connectionProps.put("user", configuration.getDbUser());
        connectionProps.put("password", configuration.getDbPassword());

        // insert the schema name before any query string of the URL
        String dbUri = configuration.getDbUrl();
        int queryIndex = dbUri.indexOf('?');
        if (queryIndex == -1) {
            dbUri += "/" + CONTROLLER_SCHEMA;
        } else {
            dbUri = dbUri.substring(0, queryIndex) + "/" + CONTROLLER_SCHEMA + dbUri.substring(queryIndex);
        }
        return DriverManager.getConnection(dbUri, connectionProps);
    }
}
