/*
 * Reads and writes meter configurations over JDBC on the injected controller data source, each
 * call opening its own connection and closing it before it returns. Stored rows never hold a null
 * scope entity id: scopeEntityId turns null into the empty id for lookups and inserts, and query
 * turns the empty id back into null when it rebuilds a MeterReference. createOrUpdate calls
 * getByMeterReference to choose between an update and an insert, while the other getters share
 * query for mapping rows. Each SQLException surfaces as an IllegalStateException that names the
 * meter or id involved.
 */
package com.appdynamics.controller.mds.metering;

import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.services.metering.dto.MeterConfigDto;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

/**
 * The meter configurations of the metering store, kept in mds_metering.meter_config: the soft and
 * hard limits of a meter. A configuration without scope entity id (stored as an empty id) applies
 * to every scope entity of its scope type.
 */
@Singleton
public class MeterConfigResourceBridgeImpl implements MeterConfigResourceBridge {

    /** Scope entity id of a configuration that applies to all scope entities of its type. */
    static final String ANY_SCOPE_ENTITY = "";

    /**
     * Matches all four parts of a meter, so the scope entity id bound here must first pass through
     * scopeEntityId, or a type-wide configuration would not be found.
     */
    private static final String GET_BY_REFERENCE =
            "SELECT id, soft_meter_limit, hard_meter_limit FROM mds_metering.meter_config"
                    + " WHERE entity_type = ? AND scope_entity_type = ? AND scope_entity_id = ? AND meter_type = ?";

    private static final String INSERT =
            "INSERT INTO mds_metering.meter_config"
                    + " (id, name, entity_type, scope_entity_type, scope_entity_id, meter_type, soft_meter_limit, hard_meter_limit)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String UPDATE =
            "UPDATE mds_metering.meter_config SET soft_meter_limit = ?, hard_meter_limit = ? WHERE id = ?";

    private static final String COLUMNS =
            "SELECT id, entity_type, scope_entity_type, scope_entity_id, meter_type, soft_meter_limit, hard_meter_limit"
                    + " FROM mds_metering.meter_config";

    private static final String DELETE = "DELETE FROM mds_metering.meter_config WHERE id = ?";

    /**
     * Left open at the end: getTotalCounts appends an optional scope entity filter and the GROUP
     * BY. It reads meter_count, not meter_config, and adds up the counts of every meter type
     * together.
     */
    private static final String COUNTS_OF_SCOPE_TYPE =
            "SELECT entity_type, SUM(meter_count) FROM mds_metering.meter_count WHERE scope_entity_type = ?";

    private final DataSource dataSource;

    @Inject
    public MeterConfigResourceBridgeImpl(@ControllerDataSource DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public MeterConfigDto getByMeterReference(MeterReference meterReference) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(GET_BY_REFERENCE)) {
            statement.setString(1, meterReference.getEntityType());
            statement.setString(2, meterReference.getScopeEntityType());
            // A reference without scope entity id looks up the type-wide row stored under the
            // empty id.
            statement.setString(3, scopeEntityId(meterReference));
            statement.setString(4, meterReference.getMeterType().name());
            try (ResultSet resultSet = statement.executeQuery()) {
                // No row gives null rather than an exception; if several rows matched, only the
                // first is read.
                if (!resultSet.next()) {
                    return null;
                }
                MeterConfigDto dto = new MeterConfigDto();
                dto.setId(resultSet.getString(1));
                // The caller's reference is reused as is, so its null scope entity id is kept
                // instead of being read back as the empty id.
                dto.setMeterReference(meterReference);
                // A NULL limit column stays null in the DTO, meaning no limit, instead of becoming
                // zero.
                dto.setSoftMeterLimit(intOrNull(resultSet, 2));
                dto.setHardMeterLimit(intOrNull(resultSet, 3));
                return dto;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read the meter configuration of " + meterReference, e);
        }
    }

    /**
     * Updates the limits of the configuration of the meter, or creates it.
     */
    @Override
    public void createOrUpdate(MeterConfigDto btDto) {
        // A DTO that carries an id is taken as the existing row without a read; only a DTO without
        // id costs a lookup by meter reference.
        MeterConfigDto existing = btDto.getId() != null ? btDto : getByMeterReference(btDto.getMeterReference());
        try (Connection connection = dataSource.getConnection()) {
            if (existing != null && existing.getId() != null) {
                try (PreparedStatement statement = connection.prepareStatement(UPDATE)) {
                    setIntOrNull(statement, 1, btDto.getSoftMeterLimit());
                    setIntOrNull(statement, 2, btDto.getHardMeterLimit());
                    statement.setString(3, existing.getId());
                    // Returns only when a row changed; an id that matches no row falls through to
                    // the insert below, which then stores the row under that same id.
                    if (statement.executeUpdate() > 0) {
                        return;
                    }
                }
            }
            MeterReference meter = btDto.getMeterReference();
            try (PreparedStatement statement = connection.prepareStatement(INSERT)) {
                // Keeps the caller's id when given, otherwise a fresh random UUID becomes the
                // row's key.
                statement.setString(1, btDto.getId() != null ? btDto.getId() : UUID.randomUUID().toString());
                statement.setString(2, meterName(meter));
                statement.setString(3, meter.getEntityType());
                statement.setString(4, meter.getScopeEntityType());
                statement.setString(5, scopeEntityId(meter));
                statement.setString(6, meter.getMeterType().name());
                setIntOrNull(statement, 7, btDto.getSoftMeterLimit());
                setIntOrNull(statement, 8, btDto.getHardMeterLimit());
                statement.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to write the meter configuration of " + btDto.getMeterReference(), e);
        }
    }

    @Override
    public List<MeterConfigDto> getAll() {
        return query(COLUMNS);
    }

    @Override
    public MeterConfigDto getById(String id) {
        // The id filter is appended to the shared column list, so the row is mapped exactly as in
        // getAll; no match gives null.
        List<MeterConfigDto> configs = query(COLUMNS + " WHERE id = ?", id);
        return configs.isEmpty() ? null : configs.get(0);
    }

    @Override
    public List<MeterConfigDto> getByScope(String scopeEntityType, String scopeEntityId) {
        // A null scope entity id becomes the empty id, so it asks for the type-wide defaults
        // instead of a comparison with NULL that matches nothing.
        return query(COLUMNS + " WHERE scope_entity_type = ? AND scope_entity_id = ?", scopeEntityType,
                scopeEntityId == null ? ANY_SCOPE_ENTITY : scopeEntityId);
    }

    @Override
    public void delete(String id) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(DELETE)) {
            statement.setString(1, id);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to delete the meter configuration " + id, e);
        }
    }

    @Override
    public Map<String, Long> getTotalCounts(String scopeEntityType, String scopeEntityId) {
        // With a null id the query sums each entity type over every scope entity of the type; with
        // an id the extra filter takes the second parameter, which is bound only in that case so
        // the placeholder count always matches the SQL.
        String sql = COUNTS_OF_SCOPE_TYPE + (scopeEntityId == null ? "" : " AND scope_entity_id = ?") + " GROUP BY entity_type";
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, scopeEntityType);
            if (scopeEntityId != null) {
                statement.setString(2, scopeEntityId);
            }
            Map<String, Long> counts = new HashMap<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    counts.put(resultSet.getString(1), resultSet.getLong(2));
                }
            }
            return counts;
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read the meter counts of " + scopeEntityType, e);
        }
    }

    /**
     * Binds the parameters as strings in order, so the caller's SQL must have one placeholder per
     * argument.
     */
    private List<MeterConfigDto> query(String sql, String... parameters) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setString(i + 1, parameters[i]);
            }
            List<MeterConfigDto> configs = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String scopeEntityId = resultSet.getString(4);
                    MeterConfigDto dto = new MeterConfigDto();
                    dto.setId(resultSet.getString(1));
                    // The empty stored id maps back to null, matching how type-wide configurations
                    // are written; an unknown meter_type name makes MeterType.valueOf throw
                    // IllegalArgumentException, which the SQLException handler does not catch.
                    dto.setMeterReference(new MeterReference(resultSet.getString(2), resultSet.getString(3),
                            ANY_SCOPE_ENTITY.equals(scopeEntityId) ? null : scopeEntityId,
                            MeterType.valueOf(resultSet.getString(5))));
                    dto.setSoftMeterLimit(intOrNull(resultSet, 6));
                    dto.setHardMeterLimit(intOrNull(resultSet, 7));
                    configs.add(dto);
                }
            }
            return configs;
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read the meter configurations", e);
        }
    }

    /**
     * Maps a null scope entity id to the empty id stored for type-wide configurations; used on
     * both the lookup and insert paths so they agree on the key.
     */
    static String scopeEntityId(MeterReference meterReference) {
        return meterReference.getScopeEntityId() == null ? ANY_SCOPE_ENTITY : meterReference.getScopeEntityId();
    }

    /**
     * For example "BusinessTransaction Limit" for the business transaction entity type.
     */
    private static String meterName(MeterReference meter) {
        String type = meter.getEntityType();
        // Keeps the text after the last dot, or the whole string when there is none, since
        // lastIndexOf then gives -1; for example com.x.BusinessTransactionEntity gives
        // BusinessTransactionEntity, then BusinessTransaction once the suffix is cut.
        String simpleName = type.substring(type.lastIndexOf('.') + 1);
        if (simpleName.endsWith("Entity")) {
            simpleName = simpleName.substring(0, simpleName.length() - "Entity".length());
        }
        return simpleName + " Limit";
    }

    private static Integer intOrNull(ResultSet resultSet, int column) throws SQLException {
        // getInt returns 0 for SQL NULL, so wasNull is what tells a missing limit from a limit of
        // zero.
        int value = resultSet.getInt(column);
        return resultSet.wasNull() ? null : value;
    }

    private static void setIntOrNull(PreparedStatement statement, int index, Integer value) throws SQLException {
        if (value == null) {
            // Writes an SQL NULL so that a cleared limit is stored as absent rather than as zero.
            statement.setNull(index, Types.INTEGER);
        } else {
            statement.setInt(index, value);
        }
    }
}
