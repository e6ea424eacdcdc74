/*
 * Answers limit questions for meter references from an in-memory snapshot of configurations, while
 * counts go straight to the database. readMeterConfig replaces the whole snapshot map in one
 * volatile write, and limitsOf resolves a meter against it, first by its own scope entity and then
 * by the type-wide entry. A meter is metered only when its entity type was passed to
 * setSupportedEntityTypes and a configuration resolves. checkLimits and getCount query meter_count
 * per meter, while addCounts hands deltas to LimitManagerResourceBridgeImpl for a batched write.
 * Until both a sync has succeeded and supported types are set, every meter is treated as not
 * metered.
 */
package com.appdynamics.controller.mds.metering.client;

import com.appdynamics.controller.mds.metering.LimitManagerResourceBridgeImpl;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.metering.NotMeteredException;
import com.appdynamics.platform.services.metering.client.LimitCheckResponse;
import com.appdynamics.platform.services.metering.client.MeterStatus;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The controller's client of the metering store. It meters the entity types the controller
 * declares supported and that have a meter configuration; the configurations are read from
 * mds_metering.meter_config by syncMeterConfig (run once a minute by the scheduler) and held in
 * memory, while the counts are read and written in mds_metering.meter_count on every call.
 */
@Singleton
public class MdsMeteringClientImpl implements MdsMeteringClient {

    private static final Logger log = LoggerFactory.getLogger(MdsMeteringClientImpl.class);

    /**
     * Reads every configuration row without a filter, so each sync loads the whole table.
     */
    private static final String GET_CONFIGS =
            "SELECT entity_type, scope_entity_type, scope_entity_id, meter_type, soft_meter_limit, hard_meter_limit"
                    + " FROM mds_metering.meter_config";

    private static final String GET_COUNT =
            "SELECT meter_count FROM mds_metering.meter_count"
                    + " WHERE entity_type = ? AND scope_entity_type = ? AND scope_entity_id = ? AND meter_type = ?";

    /** Scope entity id of a configuration that applies to all scope entities of its type. */
    private static final String ANY_SCOPE_ENTITY = "";

    private final IPersistenceManager persistenceManager;
    private final LimitManagerResourceBridgeImpl limitManagerResourceBridge;

    /**
     * Replaced whole, never changed in place, so a reader that copies the reference sees one
     * consistent snapshot; empty until the first successful sync.
     */
    private volatile Map<ConfigKey, Limits> meterConfigs = Collections.emptyMap();
    /**
     * Empty until setSupportedEntityTypes is called, which leaves every meter unmetered.
     */
    private volatile Set<String> supportedEntityTypes = Collections.emptySet();

    @Inject
    public MdsMeteringClientImpl(IPersistenceManager persistenceManager,
                                 LimitManagerResourceBridgeImpl limitManagerResourceBridge) {
        this.persistenceManager = persistenceManager;
        this.limitManagerResourceBridge = limitManagerResourceBridge;
    }

    @Override
    public LimitCheckResponse checkLimits(Set<MeterReference> meterReferences) {
        Map<MeterReference, MeterStatus> status = new HashMap<>();
        for (MeterReference meterReference : meterReferences) {
            Limits limits = limitsOf(meterReference);
            if (limits == null) {
                status.put(meterReference, MeterStatus.NOT_METERED);
                continue;
            }
            long count = getCount(meterReference);
            // Hard is tested first, so a count at or past both limits reports the hard limit; for
            // example soft 80 and hard 100 give SOFT_LIMIT_REACHED at 90 and HARD_LIMIT_REACHED at
            // 100. A null limit is never reached.
            if (limits.hard != null && count >= limits.hard) {
                status.put(meterReference, MeterStatus.HARD_LIMIT_REACHED);
            } else if (limits.soft != null && count >= limits.soft) {
                status.put(meterReference, MeterStatus.SOFT_LIMIT_REACHED);
            } else {
                status.put(meterReference, MeterStatus.WITHIN_LIMIT);
            }
        }
        return new LimitCheckResponse(status);
    }

    /**
     * @return the stored count of the meter, zero when nothing was counted yet
     */
    @Override
    public long getCount(MeterReference meterReference) {
        // A reference without scope entity id returns zero without a query, since GET_COUNT would
        // otherwise bind a null id.
        if (meterReference.getScopeEntityId() == null) {
            return 0L;
        }
        try (Connection connection = persistenceManager.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(GET_COUNT)) {
            statement.setString(1, meterReference.getEntityType());
            statement.setString(2, meterReference.getScopeEntityType());
            statement.setString(3, meterReference.getScopeEntityId());
            statement.setString(4, meterReference.getMeterType().name());
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getLong(1) : 0L;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read the count of meter " + meterReference, e);
        }
    }

    /**
     * Adds the count to every metered meter; the meters that are not metered are named in the
     * NotMeteredException thrown afterwards.
     */
    @Override
    public void addCounts(Set<MeterReference> meterReferences, long count) throws NotMeteredException {
        Map<MeterReference, Long> deltas = new HashMap<>();
        List<MeterReference> notMetered = new ArrayList<>();
        for (MeterReference meterReference : meterReferences) {
            // Every reference is checked for a configuration even when the count is zero, so a
            // zero count still reports unmetered meters.
            if (limitsOf(meterReference) == null) {
                notMetered.add(meterReference);
            } else if (count != 0L) {
                deltas.put(meterReference, count);
            }
        }
        if (!deltas.isEmpty()) {
            // The bridge skips references without scope entity id and clamps each stored total at
            // zero, so a negative count never drives a meter below zero.
            limitManagerResourceBridge.addTotalMeterCounts(deltas);
        }
        if (!notMetered.isEmpty()) {
            // Metered meters of the same call are already written when this is thrown; the
            // exception does not undo them.
            throw new NotMeteredException("No meter configuration for " + notMetered);
        }
    }

    @Override
    public void addCount(MeterReference meterReference, long arg) throws NotMeteredException {
        addCounts(Collections.singleton(meterReference), arg);
    }

    @Override
    public void syncMeterConfig() {
        // The scheduler's thread has no bean call on its stack, which getDataSource needs.
        persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, this::readMeterConfig);
    }

    private Void readMeterConfig() {
        // Built in a local map and published only at the end, so a failed read leaves the previous
        // snapshot in use.
        Map<ConfigKey, Limits> configs = new HashMap<>();
        try (Connection connection = persistenceManager.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(GET_CONFIGS);
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                // A NULL scope entity id is stored under the empty id so that the type-wide lookup
                // in limitsOf finds it.
                ConfigKey key = new ConfigKey(resultSet.getString(1), resultSet.getString(2),
                        resultSet.getString(3) == null ? ANY_SCOPE_ENTITY : resultSet.getString(3), resultSet.getString(4));
                long soft = resultSet.getLong(5);
                // getLong gives 0 for NULL; wasNull keeps an unset limit null, so it is never
                // reached, instead of becoming a zero limit that every count would meet.
                Long softLimit = resultSet.wasNull() ? null : soft;
                long hard = resultSet.getLong(6);
                Long hardLimit = resultSet.wasNull() ? null : hard;
                configs.put(key, new Limits(softLimit, hardLimit));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read the meter configurations", e);
        }
        // A single volatile write publishes the new map to every calling thread.
        meterConfigs = configs;
        log.debug("ID000315 Read {} meter configurations", configs.size());
        return null;
    }

    @Override
    public Optional<Long> getSoftLimit(MeterReference meterReference) throws NotMeteredException {
        // An empty optional means a configuration without soft limit; no configuration at all
        // throws instead.
        return Optional.ofNullable(requireLimits(meterReference).soft);
    }

    @Override
    public long getHardLimit(MeterReference meterReference) throws NotMeteredException {
        Limits limits = requireLimits(meterReference);
        // A configuration with only a soft limit is reported as not metered here, although
        // checkLimits still meters it by its soft limit.
        if (limits.hard == null) {
            throw new NotMeteredException("No hard limit configured for meter " + meterReference);
        }
        return limits.hard;
    }

    @Override
    public void setSupportedEntityTypes(Set<String> supportedEntityTypes) {
        // Copies the given set, so later changes by the caller have no effect, and replaces the
        // previous set in one write.
        this.supportedEntityTypes = Collections.unmodifiableSet(new HashSet<>(supportedEntityTypes));
    }

    private Limits requireLimits(MeterReference meterReference) throws NotMeteredException {
        Limits limits = limitsOf(meterReference);
        if (limits == null) {
            throw new NotMeteredException("No meter configuration for " + meterReference);
        }
        return limits;
    }

    /**
     * @return the limits of the configuration of the meter's own scope entity, else of all scope
     * entities of its scope type; null when the meter is not metered
     */
    private Limits limitsOf(MeterReference meterReference) {
        // Entity types outside the supported set are unmetered even when a configuration exists.
        if (!supportedEntityTypes.contains(meterReference.getEntityType())) {
            return null;
        }
        // Read once so both lookups below see the same snapshot, even if a sync replaces it
        // meanwhile.
        Map<ConfigKey, Limits> configs = meterConfigs;
        String meterType = meterReference.getMeterType().name();
        // For example, with a type-wide entry of hard limit 100 and an entry for one scope entity
        // of hard limit 500, that scope entity gets 500 and every other one of the type gets 100.
        if (meterReference.getScopeEntityId() != null) {
            Limits own = configs.get(new ConfigKey(meterReference.getEntityType(), meterReference.getScopeEntityType(),
                    meterReference.getScopeEntityId(), meterType));
            if (own != null) {
                return own;
            }
        }
        // A reference without scope entity id goes straight to the type-wide entry.
        return configs.get(new ConfigKey(meterReference.getEntityType(), meterReference.getScopeEntityType(),
                ANY_SCOPE_ENTITY, meterType));
    }

    private static final class Limits {
        /**
         * Null means no limit of this kind.
         */
        private final Long soft;
        private final Long hard;

        Limits(Long soft, Long hard) {
            this.soft = soft;
            this.hard = hard;
        }
    }

    /**
     * Key of the configuration snapshot; equals and hashCode cover all four strings null-safely,
     * so lookups built from a MeterReference match keys read from the database.
     */
    private static final class ConfigKey {
        private final String entityType;
        private final String scopeEntityType;
        private final String scopeEntityId;
        private final String meterType;

        ConfigKey(String entityType, String scopeEntityType, String scopeEntityId, String meterType) {
            this.entityType = entityType;
            this.scopeEntityType = scopeEntityType;
            this.scopeEntityId = scopeEntityId;
            this.meterType = meterType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ConfigKey)) {
                return false;
            }
            ConfigKey that = (ConfigKey) o;
            return Objects.equals(entityType, that.entityType) && Objects.equals(scopeEntityType, that.scopeEntityType)
                    && Objects.equals(scopeEntityId, that.scopeEntityId) && Objects.equals(meterType, that.meterType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(entityType, scopeEntityType, scopeEntityId, meterType);
        }
    }
}
