/*
 * Runs an hourly background sweep of backend data outside a transaction. At init it schedules a
 * repeating timer. On each tick it asks BackendService to detect new backend metrics, delete stale
 * backends and, when a flag allows, delete orphaned backend metrics. The delete call returns a
 * maximum unresolved backend id, which is stored in this bean and passed back on the next tick, so
 * consecutive runs are chained through that one field.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;
import javax.security.auth.login.LoginException;

@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class StaleBackendPurgerTimerTaskBean extends ANoTxnScheduleTimerTask {
    private static final Logger logger = Logger.getLogger(StaleBackendPurgerTimerTaskBean.class.getName());

    @Inject
    private BackendService backendService;
    
    /**
     * Starts at 0, so the first purge passes 0; after that it holds the value reported by the
     * previous deleteStaleBackends call.
     */
    private long maxUnresolvedBackendIdFromLastRun = 0L;

    @Override
    protected void doInit() {
        logger.info("Initializing Stale Backend Purger Timer Task");

        // init timer
        long pollingPeriod = 3600000;
        logger.info("Setting up Backend Purger Timer Task with " + pollingPeriod);
        // The period is one hour in milliseconds, and the first start is half a period plus ten
        // minutes ahead: now + 1,800,000 + 600,000 = now + 40 minutes.
        createTimer(new Date(ClockUtils.getCurrentTime() + pollingPeriod/2  + 10 * 60 * 1000),
                pollingPeriod, null);
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException {
        logger.info("Backend Purger started.");
        backendService.detectNewBackendMetrics();
        maxUnresolvedBackendIdFromLastRun = backendService.deleteStaleBackends(maxUnresolvedBackendIdFromLastRun).getMaxUnresolvedBackendIdFromLastRun();
        // A bucket size of 0 or less skips the orphaned-metric purge entirely.
        if (ControllerFlags.getInstance().getOrphanedBackendMetricsBucketSize() > 0) {
            backendService.deleteOrphanedBackendMetrics();
        }
    }
}
