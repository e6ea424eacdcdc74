/*
 * An EJB timer bean that fires every second and on each tick hands control to the SIM task
 * manager's processTasks, which drains up to one batch of queued tasks on the timer's thread. The
 * container uses the no-argument constructor with the manager field-injected through the Guice
 * interceptor, while tests pass the manager in directly.
 */
package com.appdynamics.controller.sim.background;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.sim.controller.biz.background.ISimBackgroundTaskManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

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
 * This bean constructs a scheduled timer that delegates processing of queued background tasks to
 * the SIM background task manager. The timer starts about 2 minutes after initialization and
 * repeats every second.
 */
@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(value = GuiceInterceptor.class)
@VisibleForTesting
public class SimBackgroundTaskManagerTimerTaskNoTxnBean extends ANoTxnScheduleTimerTask {

    private static final Logger log = LoggerFactory.getLogger(SimBackgroundTaskManagerTimerTaskNoTxnBean.class);

    private static final String TIMER_TASK_NAME = "SIM background processing No Transaction";
    /**
     * Only appears in the startup log message; it sizes no pool.
     */
    private static final Integer THREAD_COUNT = 1;

    @Inject
    private ISimBackgroundTaskManager taskManager;

    SimBackgroundTaskManagerTimerTaskNoTxnBean(ISimBackgroundTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public SimBackgroundTaskManagerTimerTaskNoTxnBean() {
    }

    void setTaskManager(ISimBackgroundTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    protected void doInit() {
        log.debug("Creating timer task for {}...", TIMER_TASK_NAME);
        try {
            // Truncating to whole minutes and adding 2 puts the first firing on a minute boundary
            // between 1 and 2 minutes ahead; at 10:00:45 the timer first fires at 10:02:00, 75
            // seconds later.
            long mins = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
            long startTime = TimeUnit.MINUTES.toMillis(mins + 2);
            log.debug("Start time for timer service({}) will be: {}", TIMER_TASK_NAME, new Date(startTime));
            log.debug("{} will fire every second", TIMER_TASK_NAME);
            log.debug("{} Background Processing will use {} threads for concurrency performance", TIMER_TASK_NAME, THREAD_COUNT);
            // Repeats every 1000 ms; an exception while creating the timer is logged and not
            // rethrown, so initialization continues without a timer.
            createTimer(new Date(startTime), TimeUnit.SECONDS.toMillis(1), null);
        } catch (Exception ex) {
            log.error("Error creating timer task for {}", TIMER_TASK_NAME, ex);
        }
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException {
        // Each tick runs one batch; per-task failures are caught inside processTasks, so only the
        // declared exceptions reach the base class.
        taskManager.processTasks();
    }
}
