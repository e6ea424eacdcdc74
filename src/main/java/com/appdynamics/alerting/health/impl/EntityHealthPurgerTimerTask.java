package com.appdynamics.alerting.health.impl;

import com.appdynamics.alerting.health.api.EntityHealthManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;

import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every hour deletes the entity health rows older than the entity health retention period, on the
 * controller's timers.
 */
@Singleton
public class EntityHealthPurgerTimerTask extends ANoTxnScheduleTimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(EntityHealthPurgerTimerTask.class);

    private static final long PURGE_INTERVAL = TimeUnit.MINUTES.toMillis(60);

    private final EntityHealthManager entityHealthManager;

    @Inject
    public EntityHealthPurgerTimerTask(EntityHealthManager entityHealthManager) {
        this.entityHealthManager = entityHealthManager;
    }

    @Override
    protected void doInit() {
        // First purge one interval after init, then every interval.
        createTimer(PURGE_INTERVAL, PURGE_INTERVAL, null);
        LOGGER.info("Entity health purger timer created with interval {} ms", PURGE_INTERVAL);
    }

    @Override
    protected void doProcess(Timer timer) {
        entityHealthManager.processEntityHealthPurge(false);
    }
}
