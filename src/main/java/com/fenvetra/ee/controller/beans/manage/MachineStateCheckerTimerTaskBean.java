/*
 * Timer task that starts a repeating timer at init and calls the machine state checker's dummy
 * node cleanup on each tick, with the period read once from a system property.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.beans.ANoTxnScheduleSystemTaskTimer;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

/**
 * Schedules the timer for {@link MachineStateCheckerBean} to clean up dummy state for machines.
 */
@Stateless
@Local({ISchedulerTimerTask.class})
public class MachineStateCheckerTimerTaskBean extends ANoTxnScheduleSystemTaskTimer {

    public static final String REFRESH_POLLING_PERIOD_PROPERTY = "machinestatecheckertimertask.refresh.polling.period";

    @EJB
    private IMachineStateChecker machineStateChecker;

    // Long.getLong reads a JVM system property and falls back to 60000 ms, one minute, when the
    // property is missing or not a valid long.
    public static long getPollingPeriod(){
         long defaultVal = 60000L;
         return Long.getLong(REFRESH_POLLING_PERIOD_PROPERTY, defaultVal);
    }

    @Override
    protected void doInit() {
        long pollingPeriod = getPollingPeriod();
        // The period is read only here, so changing the property later has no effect until doInit
        // runs again.
        createTimer(0, pollingPeriod, null);
    }

    @Override
    protected void doSystemProcess(Timer timer) {
        machineStateChecker.deleteDummyApplicationComponentNodes();
    }
}
