/*
 * init records the start of entity health data when no start time can be read.
 * processEntityHealthPurge deletes rows older than the retention cutoff in repeated limited
 * deletes until a batch comes back short. Both read their settings through the configuration
 * manager. The purge takes its own connection from the named entity health data source and closes
 * it at the end of each run.
 */
package com.appdynamics.alerting.health.impl;

import com.appdynamics.alerting.health.api.EntityHealthManager;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConstants;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the entity_health table (health of entities per minute) within its retention period,
 * "entity.health.retention.period" hours, and records when entity health data starts to be
 * available. The purge runs hourly on the controller's timer, EntityHealthPurgerTimerTask.
 */
class EntityHealthManagerImpl implements EntityHealthManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(EntityHealthManagerImpl.class);

    private static final String PURGE = "delete from " + PerfDataConstants.ENTITY_HEALTH_TABLE + " where ts_min < ? limit ?";

    private final DataSource dataSource;
    private final IConfigurationManagerInternal configurationManager;

    @Inject
    EntityHealthManagerImpl(@Named(EntityHealthModule.ENTITY_HEALTH_DATA_SOURCE) DataSource dataSource,
                            IConfigurationManagerInternal configurationManager) {
        this.dataSource = dataSource;
        this.configurationManager = configurationManager;
    }

    /**
     * Synchronized, so concurrent calls on this instance do the read and the write one at a time.
     */
    @Override
    public synchronized void init() {
        // A NumberFormatException from reading the timestamp counts as none recorded yet, so the
        // current time is stored. A failure to write it is only logged.
        try {
            configurationManager.getEntityHealthAvailabilityTimestamp();
        } catch (NumberFormatException e) {
            try {
                configurationManager.setEntityHealthAvailabilityTimestamp(ClockUtils.getCurrentTime());
            } catch (ServerException se) {
                LOGGER.warn("Failed to record the start of entity health data", se);
            }
        }
    }

    /**
     * @param addPartitionsOnly true at startup, when only storage for new data is prepared; the
     *                          table is not partitioned, so nothing is done then
     */
    @Override
    public void processEntityHealthPurge(boolean addPartitionsOnly) {
        if (addPartitionsOnly) {
            return;
        }
        // Cutoff in whole minutes since the epoch, compared against ts_min. With 24 retention
        // hours and a clock of 1,700,000,000,000 ms, 28,333,333 - 1,440 = 28,331,893, and only
        // rows below that minute are deleted.
        long retentionMinutes = TimeUnit.HOURS.toMinutes(configurationManager.getEntityHealthRetentionPeriod());
        long oldestKeptMinute = TimeUnit.MILLISECONDS.toMinutes(ClockUtils.getCurrentTime()) - retentionMinutes;
        // At least 1000 rows per delete, even when the configured buffer size is smaller.
        int batchSize = Math.max(1000, configurationManager.getEntityHealthBufferSize());
        long purged = 0;
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(PURGE)) {
            int deleted;
            // Stops on the first short batch. For example, 2,500 old rows with a batch of 1000
            // delete 1000, 1000, then 500; exactly 2,000 rows take a third delete that removes 0.
            do {
                statement.setLong(1, oldestKeptMinute);
                statement.setInt(2, batchSize);
                deleted = statement.executeUpdate();
                purged += deleted;
            } while (deleted == batchSize);
        } catch (SQLException e) {
            // On an SQL error the run logs the cutoff and returns, skipping the summary log below.
            LOGGER.error("Failed to purge entity health data older than minute {}", oldestKeptMinute, e);
            return;
        }
        if (purged > 0) {
            LOGGER.info("Purged {} entity health rows older than minute {}", purged, oldestKeptMinute);
        }
    }
}
