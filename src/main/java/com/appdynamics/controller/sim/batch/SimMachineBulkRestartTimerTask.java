/*
 * Schedules a repeating container timer and, each time it fires, hands control to the injected
 * bulk-restart manager's processBatch. The task keeps no state of its own beyond that manager
 * reference.
 */
package com.appdynamics.controller.sim.batch;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.sim.controller.biz.machines.SimMachineBulkRestartManager;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Interceptors(GuiceInterceptor.class)
public class SimMachineBulkRestartTimerTask extends ANoTxnScheduleTimerTask {

    private static final Logger log = LoggerFactory.getLogger(SimMachineBulkRestartTimerTask.class);

    /**
     * Five minutes in milliseconds, 300000, the unit in which the value is passed to createTimer
     * as the repeat interval.
     */
    private static final long PROCESSING_FREQUENCY = TimeUnit.MINUTES.toMillis(5);

    private final SimMachineBulkRestartManager simMachineBulkRestartManager;

    @Inject
    public SimMachineBulkRestartTimerTask(SimMachineBulkRestartManager simMachineBulkRestartManager) {
        this.simMachineBulkRestartManager = simMachineBulkRestartManager;
    }

    @Override
    protected void doInit() {
        long currentTime = ClockUtils.getCurrentTime();
        Date startDate = new Date(currentTime);
        // The start date is the current clock time, so the first run is due at once, unlike the
        // purger tasks, which wait one full interval first.
        createTimer(startDate, PROCESSING_FREQUENCY, null);
    }

    @Override
    protected void doProcess(Timer timer) {
        simMachineBulkRestartManager.processBatch();
    }
}
