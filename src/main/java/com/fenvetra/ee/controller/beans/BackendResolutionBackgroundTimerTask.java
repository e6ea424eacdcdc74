/*
 * Runs backend-to-node resolution on a recurring EJB timer. doInit creates one timer whose first
 * delay and period both equal the configured interval. Each firing calls doSystemProcess, which
 * checks the async-resolution flag and, only when it is on, hands the work to the injected
 * BackendService.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes backend resolution background tasks.
 *
 */

@Stateless
@Local({ISchedulerTimerTask.class})
@Interceptors({GuiceInterceptor.class})
public class BackendResolutionBackgroundTimerTask extends ANoTxnScheduleSystemTaskTimer
{

    private static final Logger log = LoggerFactory.getLogger(BackendResolutionBackgroundTimerTask.class);
    // Read once when the class loads, so a later change to this flag does not change the schedule
    // of a timer that already exists.
    private static final long INTERVAL_IN_MINUTES = ControllerFlags.getInstance().getResolveBtBackendsInterval();
    // Converts the minute count for createTimer; for example, 5 minutes becomes 300000 ms.
    private static final long INTERVAL_IN_MILLIS = TimeUnit.MINUTES.toMillis(INTERVAL_IN_MINUTES);
    // Only appears in the startup log message; nothing here uses it to size a pool.
    private static final Integer THREAD_COUNT = 1;
    private final String TIMER_TASK_NAME = this.getClass().getSimpleName();
    private BackendService backendService;

    @Inject
    BackendResolutionBackgroundTimerTask(BackendService backendService)
    {
        this.backendService = backendService;
    }

    @Override
    protected void doInit()
    {
        log.debug("Creating timer task for {} background processing with no transactions...", TIMER_TASK_NAME);
        log.debug("{} will fire every {} minute(s)", TIMER_TASK_NAME, INTERVAL_IN_MINUTES);
        log.debug("{} will use {} threads for concurrency performance", TIMER_TASK_NAME, THREAD_COUNT);

        // The first firing comes one full interval after init, not at once, and firings then
        // repeat each interval.
        createTimer(INTERVAL_IN_MILLIS, INTERVAL_IN_MILLIS, null);
    }


    @Override
    protected void doSystemProcess(Timer timer)
    {
        // The flag is read on every firing, so turning it off stops resolution from the next tick
        // on without cancelling the timer.
        if (!ControllerFlags.getInstance().isAsyncBackendResolutionEnabled()) {
            log.trace(TIMER_TASK_NAME + " is not enabled.");
            return;
        }
        log.trace(TIMER_TASK_NAME + ": Resolving backends now.");
        backendService.resolveBackendsToNodes();
    }

}
