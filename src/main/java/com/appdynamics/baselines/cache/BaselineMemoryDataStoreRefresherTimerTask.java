package com.appdynamics.baselines.cache;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.agent.db.IMemoryDataStore;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every five minutes refreshes the in-memory baseline store through the memory data store bean,
 * which drops the baseline profiles older than their time to live.
 */
@Singleton
public class BaselineMemoryDataStoreRefresherTimerTask extends ANoTxnScheduleTimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaselineMemoryDataStoreRefresherTimerTask.class);

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final long REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    private final IMemoryDataStore memoryDataStore;

    @Inject
    public BaselineMemoryDataStoreRefresherTimerTask(IMemoryDataStore memoryDataStore) {
        this.memoryDataStore = memoryDataStore;
    }

    @Override
    protected void doInit() {
        // Starts 10 seconds past a minute, two minutes from now, like the other memory data store
        // timer.
        long minutes = System.currentTimeMillis() / MINUTE;
        Date startDate = new Date((minutes + 2L) * MINUTE + TimeUnit.SECONDS.toMillis(10));
        LOGGER.info("Baseline memory data store refresher starts at {}", startDate);
        createTimer(startDate, REFRESH_INTERVAL, null);
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException {
        memoryDataStore.refreshBaselineCache();
    }
}
