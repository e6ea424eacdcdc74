/*
 * Sets up a repeating container timer at initialization and, each time it fires, delegates to the
 * stale-machine purger manager. In the container the manager arrives by field injection. Outside
 * it, the manager comes through the package-private constructor or setter. One of these must have
 * set it before doProcess runs.
 */
package com.appdynamics.controller.sim.purger;

import com.appdynamics.controller.sim.internal.ISimStaleMachinePurgerManager;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduler timer task for purging stale hardware machines.
 */
@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class SimMachinePurgerTimerTask extends ANoTxnScheduleTimerTask {
    private static final Logger log = LoggerFactory.getLogger(SimMachinePurgerTimerTask.class);

    // We want to check for stale machines every 10 minutes.
    static final long EVICTION_FREQUENCY_MINUTES = TimeUnit.MINUTES.toMillis(10);

    /**
     * Not final, because the public no-argument constructor leaves the field unset until injection
     * or the setter fills it.
     */
    @Inject
    private ISimStaleMachinePurgerManager staleMachinePurgerManager;

    @Override
    protected void doInit() {
        long currentTime = ClockUtils.getCurrentTime();
        // The constant holds milliseconds (600000), so adding it to the millisecond clock delays
        // the first run by ten minutes.
        Date startDate = new Date(currentTime + EVICTION_FREQUENCY_MINUTES);
        // The same 600000 ms value serves as the repeat interval, so runs come ten minutes apart
        // after the first.
        createTimer(startDate, EVICTION_FREQUENCY_MINUTES, null);
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException {
        staleMachinePurgerManager.purgeStaleMachines();
    }

    /**
     * Package-private, so only code in this package can hand in the manager directly, without
     * injection.
     */
    SimMachinePurgerTimerTask(ISimStaleMachinePurgerManager staleMachinePurgerManager) {
        this.staleMachinePurgerManager = staleMachinePurgerManager;
    }

    // Note that we must include a default constructor, otherwise the EJB initialization will fail
    public SimMachinePurgerTimerTask() {}

    /**
     * Replaces the manager used by later doProcess calls.
     */
    void setStaleMachinePurgerManager(ISimStaleMachinePurgerManager staleMachinePurgerManager) {
        this.staleMachinePurgerManager = staleMachinePurgerManager;
    }
}
