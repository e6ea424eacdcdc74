package com.appdynamics.controller.mds.metering;

import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TOTAL meters of the metering store: how many entities of a type each scope entity (an
 * account, an application, the controller) holds. They are kept in mds_metering.meter_count, one
 * row per meter; counts never go below zero.
 */
@Singleton
public class LimitManagerResourceBridgeImpl {

    private static final Logger log = LoggerFactory.getLogger(LimitManagerResourceBridgeImpl.class);

    static final String GET_TOTAL_COUNTS =
            "SELECT scope_entity_id, meter_count FROM mds_metering.meter_count"
                    + " WHERE entity_type = ? AND scope_entity_type = ? AND meter_type = ?";

    static final String ADD_COUNT =
            "INSERT INTO mds_metering.meter_count"
                    + " (entity_type, scope_entity_type, scope_entity_id, meter_type, meter_count)"
                    + " VALUES (?, ?, ?, ?, GREATEST(?, 0))"
                    + " ON DUPLICATE KEY UPDATE meter_count = GREATEST(meter_count + ?, 0)";

    private final IPersistenceManager persistenceManager;

    @Inject
    public LimitManagerResourceBridgeImpl(IPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
    }

    /**
     * @return the stored total of every meter of the entity type in scopes of the scope type
     */
    public Map<MeterReference, Long> getTotalMeterCounts(String entityType, String string) {
        Map<MeterReference, Long> counts = new HashMap<>();
        try (Connection connection = persistenceManager.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(GET_TOTAL_COUNTS)) {
            statement.setString(1, entityType);
            statement.setString(2, string);
            statement.setString(3, MeterType.TOTAL.name());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    counts.put(new MeterReference(entityType, string, resultSet.getString(1), MeterType.TOTAL),
                            resultSet.getLong(2));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read the meter counts of " + entityType + " per " + string, e);
        }
        return counts;
    }

    /**
     * Adds each delta to the stored total of its meter; a meter not stored yet starts at zero. A
     * meter without scope entity or without delta is skipped.
     */
    public void addTotalMeterCounts(Map<MeterReference, Long> newCounts) {
        try (Connection connection = persistenceManager.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(ADD_COUNT)) {
            int batched = 0;
            for (Map.Entry<MeterReference, Long> entry : newCounts.entrySet()) {
                MeterReference meter = entry.getKey();
                Long delta = entry.getValue();
                if (meter.getScopeEntityId() == null || delta == null) {
                    log.debug("ID000315 Skipping meter {} without scope entity or count", meter);
                    continue;
                }
                statement.setString(1, meter.getEntityType());
                statement.setString(2, meter.getScopeEntityType());
                statement.setString(3, meter.getScopeEntityId());
                statement.setString(4, meter.getMeterType().name());
                statement.setLong(5, delta);
                statement.setLong(6, delta);
                statement.addBatch();
                batched++;
            }
            if (batched > 0) {
                statement.executeBatch();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to add meter counts", e);
        }
    }
}
