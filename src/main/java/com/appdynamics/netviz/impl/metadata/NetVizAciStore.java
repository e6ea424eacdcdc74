/*
 * Reads and writes, per account, one APIC connection configuration row and a set of mappings from
 * entities to ACI entities in the controller database through JDBC. Each public method borrows its
 * own connection from the injected data source, runs one prepared statement (batched for the
 * mapping writes) and wraps any SQLException in an IllegalStateException naming the account. The
 * saves are upserts that rely on the tables' unique keys, so saving again for the same account, or
 * the same entity type and id, overwrites the row instead of adding one. Enum values are stored by
 * name and read back with valueOf.
 */
package com.appdynamics.netviz.impl.metadata;

import com.appdynamics.netviz.api.dto.aci.ACIEntity;
import com.appdynamics.netviz.api.dto.aci.ACIEntityMappingType;
import com.appdynamics.netviz.api.dto.aci.ACIEntityType;
import com.appdynamics.netviz.api.dto.aci.APICConfiguration;
import com.appdynamics.netviz.api.dto.aci.AppdACIEntityMapping;
import com.appdynamics.platform.ControllerDataSource;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

/**
 * Keeps, per account, the configuration of the APIC controller of its Cisco ACI fabric and the ACI
 * entities its entities are mapped to, as the users enter them. The controller holds what it is
 * given; no APIC is called. Every value goes in as a statement parameter.
 */
@Singleton
public class NetVizAciStore {

    /**
     * The result is read with a single next(), so if several rows matched only the first one would
     * count.
     */
    private static final String SELECT_CONFIGURATION =
            "SELECT id, url, username, password, enabled FROM netviz_apic_configuration WHERE account_id = ?";
    /**
     * On a duplicate, url, username, password and enabled are all overwritten and the row's id is
     * left as it was.
     */
    private static final String UPSERT_CONFIGURATION =
            "INSERT INTO netviz_apic_configuration (account_id, url, username, password, enabled) VALUES (?, ?, ?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE url = VALUES(url), username = VALUES(username), password = VALUES(password),"
            + " enabled = VALUES(enabled)";

    /**
     * Ordering by entity type name and then id keeps the list in the same order from call to call.
     */
    private static final String SELECT_MAPPINGS =
            "SELECT appd_entity_type, appd_entity_id, appd_entity_name, aci_entity_name, aci_entity_type, aci_apic_id,"
            + " aci_entity_id, mapping_type FROM netviz_aci_entity_mapping WHERE account_id = ?"
            + " ORDER BY appd_entity_type, appd_entity_id";
    /**
     * On a duplicate only the account and the entity type and id are left as they were; every
     * other column is overwritten, so saving a mapping without an ACI entity sets the stored ACI
     * columns back to NULL.
     */
    private static final String UPSERT_MAPPING =
            "INSERT INTO netviz_aci_entity_mapping (account_id, appd_entity_type, appd_entity_id, appd_entity_name,"
            + " aci_entity_name, aci_entity_type, aci_apic_id, aci_entity_id, mapping_type)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE appd_entity_name = VALUES(appd_entity_name),"
            + " aci_entity_name = VALUES(aci_entity_name), aci_entity_type = VALUES(aci_entity_type),"
            + " aci_apic_id = VALUES(aci_apic_id), aci_entity_id = VALUES(aci_entity_id),"
            + " mapping_type = VALUES(mapping_type)";
    /**
     * Matches on the same account, entity type name and entity id that saveMappings writes, so it
     * removes exactly the row a save would have replaced.
     */
    private static final String DELETE_MAPPING =
            "DELETE FROM netviz_aci_entity_mapping WHERE account_id = ? AND appd_entity_type = ? AND appd_entity_id = ?";

    private final DataSource dataSource;

    @Inject
    public NetVizAciStore(@ControllerDataSource DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The APIC configuration of the account, if one was saved.
     */
    public Optional<APICConfiguration> findConfiguration(long accountId) {
        // try-with-resources closes the statement and then the connection, also when the query or
        // the row mapping throws.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_CONFIGURATION)) {
            statement.setLong(1, accountId);
            try (ResultSet rs = statement.executeQuery()) {
                // With no saved row the caller gets empty, not a configuration filled with
                // defaults.
                if (!rs.next()) {
                    return Optional.empty();
                }
                APICConfiguration configuration = new APICConfiguration();
                configuration.setId(rs.getLong("id"));
                configuration.setUrl(rs.getString("url"));
                configuration.setUsername(rs.getString("username"));
                configuration.setPassword(rs.getString("password"));
                // getBoolean returns false for a NULL column, so such a row reads as disabled.
                configuration.setEnabled(rs.getBoolean("enabled"));
                return Optional.of(configuration);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the APIC configuration of account " + accountId, e);
        }
    }

    /**
     * Saves the account's APIC configuration, replacing the one saved before.
     */
    public void saveConfiguration(long accountId, APICConfiguration configuration) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(UPSERT_CONFIGURATION)) {
            statement.setLong(1, accountId);
            statement.setString(2, configuration.getUrl());
            statement.setString(3, configuration.getUsername());
            statement.setString(4, configuration.getPassword());
            statement.setBoolean(5, configuration.isEnabled());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to save the APIC configuration of account " + accountId, e);
        }
    }

    /**
     * The ACI mappings of the account's entities.
     */
    public List<AppdACIEntityMapping> findMappings(long accountId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_MAPPINGS)) {
            statement.setLong(1, accountId);
            List<AppdACIEntityMapping> mappings = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // A stored entity type name that matches no EntityType constant makes valueOf
                    // throw IllegalArgumentException, which is not an SQLException and so is not
                    // wrapped by the catch below.
                    AppdACIEntityMapping mapping = new AppdACIEntityMapping(
                            new EntityDefinition(EntityType.valueOf(rs.getString("appd_entity_type")),
                                    rs.getLong("appd_entity_id")),
                            rs.getString("appd_entity_name"));
                    // The ACI entity is only built when its type column is set, so a mapping saved
                    // without an ACI entity, whose columns were all written as NULL, reads back
                    // without one; if the type is set but an id column is NULL, getLong reads that
                    // id as 0.
                    String aciType = rs.getString("aci_entity_type");
                    if (aciType != null) {
                        mapping.setAciEntity(new ACIEntity(rs.getString("aci_entity_name"), ACIEntityType.valueOf(aciType),
                                rs.getLong("aci_apic_id"), rs.getLong("aci_entity_id")));
                    }
                    String mappingType = rs.getString("mapping_type");
                    // A NULL mapping type stays null, since valueOf(null) would throw
                    // NullPointerException.
                    mapping.setMappingType(mappingType == null ? null : ACIEntityMappingType.valueOf(mappingType));
                    mappings.add(mapping);
                }
            }
            return mappings;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the ACI mappings of account " + accountId, e);
        }
    }

    /**
     * Saves the mappings, each replacing the one saved before for its entity.
     */
    public void saveMappings(long accountId, Collection<AppdACIEntityMapping> mappings) {
        // One prepared statement is rebound for each mapping and queued with addBatch; an empty
        // collection runs an empty batch and writes nothing.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(UPSERT_MAPPING)) {
            for (AppdACIEntityMapping mapping : mappings) {
                ACIEntity aciEntity = mapping.getAciEntity();
                // All nine parameters are set again for every mapping, because a statement keeps
                // the previous mapping's values for any parameter not set again before addBatch.
                statement.setLong(1, accountId);
                statement.setString(2, mapping.getAppdEntity().getEntityType().name());
                statement.setLong(3, mapping.getAppdEntity().getEntityId());
                statement.setString(4, mapping.getAppdEntityName());
                // With no ACI entity, its name, type, APIC id and id all go in as NULL, the form
                // findMappings reads back as a mapping without an ACI entity.
                statement.setString(5, aciEntity == null ? null : aciEntity.getName());
                setName(statement, 6, aciEntity == null ? null : aciEntity.getType());
                // These conditionals have type Long and may yield null, which the setLong helper
                // binds as NULL instead of unboxing it.
                setLong(statement, 7, aciEntity == null ? null : aciEntity.getApicId());
                setLong(statement, 8, aciEntity == null ? null : aciEntity.getId());
                setName(statement, 9, mapping.getMappingType());
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to save the ACI mappings of account " + accountId, e);
        }
    }

    /**
     * Removes the mappings of the given entities of the account.
     */
    public void deleteMappings(long accountId, Collection<EntityDefinition> entities) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(DELETE_MAPPING)) {
            // Each entity adds one delete to the batch; an entity that has no mapping matches no
            // row and changes nothing.
            for (EntityDefinition entity : entities) {
                statement.setLong(1, accountId);
                statement.setString(2, entity.getEntityType().name());
                statement.setLong(3, entity.getEntityId());
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to delete ACI mappings of account " + accountId, e);
        }
    }

    /**
     * Binds an enum by its name, the form findMappings reads back with valueOf, or a VARCHAR NULL
     * when the value is absent.
     */
    private static void setName(PreparedStatement statement, int index, Enum<?> value) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.VARCHAR);
        } else {
            statement.setString(index, value.name());
        }
    }

    /**
     * Binds a nullable Long, writing a BIGINT NULL for null, where passing null straight to
     * PreparedStatement.setLong would throw NullPointerException on unboxing.
     */
    private static void setLong(PreparedStatement statement, int index, Long value) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.BIGINT);
        } else {
            statement.setLong(index, value);
        }
    }
}
