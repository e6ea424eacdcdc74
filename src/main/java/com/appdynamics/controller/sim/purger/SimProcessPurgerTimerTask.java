/*
 * Sets up a repeating container timer at initialization and, each time it fires, delegates to the
 * stale-process purger manager. The manager is field-injected in the container, or else set
 * through the package-private constructor or setter. It must be present before doProcess runs.
 */
package com.appdynamics.controller.sim.purger;

import com.appdynamics.controller.sim.internal.ISimStaleProcessPurgerManager;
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
 * Scheduler timer task for purging stale processes.
 */
@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class SimProcessPurgerTimerTask extends ANoTxnScheduleTimerTask {
    private static final Logger log = LoggerFactory.getLogger(SimProcessPurgerTimerTask.class);

    // We want to check for stale processes every 10 minutes.
    static final long EVICTION_FREQUENCY_MINUTES = TimeUnit.MINUTES.toMillis(10);

    /**
     * Not final, because the public no-argument constructor leaves the field unset until injection
     * or the setter assigns it.
     */
    @Inject
    private ISimStaleProcessPurgerManager staleProcessPurgerManager;

    @Override
    protected void doInit() {
        long currentTime = ClockUtils.getCurrentTime();
        // The constant is in milliseconds (600000), so it adds directly to the millisecond clock
        // and puts the first run ten minutes out.
        Date startDate = new Date(currentTime + EVICTION_FREQUENCY_MINUTES);
        // The same value is the repeat interval, so each later run follows the previous one by ten
        // minutes.
        createTimer(startDate, EVICTION_FREQUENCY_MINUTES, null);
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException {
        staleProcessPurgerManager.purgeStaleProcess();
    }

    /**
     * Package-private, so only code in this package can supply the manager directly, without
     * injection.
     */
    SimProcessPurgerTimerTask(ISimStaleProcessPurgerManager staleProcessPurgerManager) {
        this.staleProcessPurgerManager = staleProcessPurgerManager;
    }

    // Note that we must include a default constructor, otherwise the EJB initialization will fail
    public SimProcessPurgerTimerTask() {
    }

    /**
     * Swaps in the manager that later doProcess calls will use.
     */
    void setStaleProcessPurgerManager(ISimStaleProcessPurgerManager staleProcessPurgerManager) {
        this.staleProcessPurgerManager = staleProcessPurgerManager;
    }
}
