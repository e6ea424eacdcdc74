package com.appdynamics.controller.mds.metering.client;

import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.SchedulerConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronises the meter configuration of the metering client with the metering service once a
 * minute while it runs.
 */
@Singleton
public class MdsMeteringClientSchedulerImpl implements MdsMeteringClientScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(MdsMeteringClientSchedulerImpl.class);

    private static final String SCHEDULER_NAME = "mds-metering-client";
    private static final long SYNC_PERIOD_SECONDS = 60L;

    private final MdsMeteringClient meteringClient;
    private ScheduledFuture<?> syncTask;

    @Inject
    public MdsMeteringClientSchedulerImpl(MdsMeteringClient meteringClient) {
        this.meteringClient = meteringClient;
    }

    /**
     * Starts the periodic synchronisation; the first one runs at once. Calling it again while it
     * runs does nothing.
     */
    @Override
    public synchronized void run() {
        if (syncTask != null && !syncTask.isDone()) {
            return;
        }
        ScheduledExecutorService scheduler = ExecutorRegistry.getInstance()
                .registerSchedulerIfAbsent(SCHEDULER_NAME, SchedulerConfig.singleThreadedScheduler()).get();
        syncTask = scheduler.scheduleWithFixedDelay(this::syncMeterConfig, 0L, SYNC_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public synchronized void stop() {
        if (syncTask != null) {
            syncTask.cancel(false);
            syncTask = null;
        }
    }

    private void syncMeterConfig() {
        // An exception would end the periodic task, so failures are only logged.
        try {
            meteringClient.syncMeterConfig();
        } catch (RuntimeException e) {
            LOGGER.warn("Failed to synchronise the meter configuration", e);
        }
    }
}
