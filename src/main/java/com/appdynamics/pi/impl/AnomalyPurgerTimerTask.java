package com.appdynamics.pi.impl;

import com.appdynamics.platform.ControllerDataSource;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConstants;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every hour resolves the stale anomalies: the anomaly events (opened, upgraded or downgraded)
 * that no close or cancel ended and that started longer ago than the incidents' maximum open
 * period. They leave the list of open anomalies and get the time of the purge as their end.
 */
@Singleton
public class AnomalyPurgerTimerTask extends ANoTxnScheduleTimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnomalyPurgerTimerTask.class);

    private static final long PURGE_INTERVAL = TimeUnit.HOURS.toMillis(1);

    private static final String RESOLVE_STALE_ANOMALIES = "update " + PerfDataConstants.EVENT_DATA_MIN_TABLE
            + " set marked_as_resolved = 1, end_time = ?"
            + " where event_type in (?, ?, ?, ?) and marked_as_resolved = 0 and (end_time is null or end_time = 0)"
            + " and ts_min < ?";

    private final DataSource dataSource;
    private final IConfigurationManagerInternal configurationManager;

    @Inject
    public AnomalyPurgerTimerTask(@ControllerDataSource DataSource dataSource,
                                  IConfigurationManagerInternal configurationManager) {
        this.dataSource = dataSource;
        this.configurationManager = configurationManager;
    }

    @Override
    protected void doInit() {
        // First run a quarter of an hour after init, then hourly.
        createTimer(PURGE_INTERVAL / 4, PURGE_INTERVAL, null);
        LOGGER.info("Stale anomaly purger timer created with interval {} ms", PURGE_INTERVAL);
    }

    @Override
    protected void doProcess(Timer timer) {
        if (!configurationManager.isAnomalyDetectionEnabled()) {
            return;
        }
        long now = ClockUtils.getCurrentTime();
        long maxOpenMillis = TimeUnit.HOURS.toMillis(configurationManager.getIncidentsMaxOpenPeriod());
        // ts_min holds the event time in epoch milliseconds.
        long startedBefore = now - maxOpenMillis;
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(RESOLVE_STALE_ANOMALIES)) {
            statement.setLong(1, now);
            statement.setString(2, EventType.ANOMALY_OPEN_WARNING.name());
            statement.setString(3, EventType.ANOMALY_OPEN_CRITICAL.name());
            statement.setString(4, EventType.ANOMALY_UPGRADED.name());
            statement.setString(5, EventType.ANOMALY_DOWNGRADED.name());
            statement.setLong(6, startedBefore);
            int resolved = statement.executeUpdate();
            if (resolved > 0) {
                LOGGER.info("Resolved {} stale anomalies started before {}", resolved, startedBefore);
            }
        } catch (SQLException e) {
            LOGGER.error("Failed to purge stale anomalies started before {}", startedBefore, e);
        }
    }
}
