package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.service.backend.BackendMetricResolutionService;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.util.clock.ClockUtils;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Timer task that fixes the metrics for resolved backend calls.
 *
 */
@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class BackendCallResolverTimerTaskBean extends ANoTxnScheduleTimerTask {

    public static final String BACKENDCALL_RESOLVE_POLLING_PERIOD_PROPERTY =
            "backendcall.resolve.polling.period";

    @Inject
    private BackendMetricResolutionService backendMetricResolutionService;

    @EJB
    private IConfigurationManagerInternal configMgr;

    /**
     * Static so all pooled bean instances share one throttle. A value of 0 means the first run is
     * never held back.
     */
    private static volatile long lastRunTS = 0;

    @Override
    protected void doInit() {
        // Period in milliseconds, read from a system property. Defaults to 30000 (30 s); the first
        // run has no delay.
        long pollingPeriod = Long.getLong(BACKENDCALL_RESOLVE_POLLING_PERIOD_PROPERTY, 30000L);
        createTimer(0,  pollingPeriod, null);
    }

    @Override
    protected void doProcess(Timer timer) {
        // we do not want to run if we are running this too close to the current time. At the same time we should guarantee
        // atleast one successful run per backend resolution interval. Hence the two conds

        long resolutionInterval = PerfDataUtils.minToMilli(configMgr.getBackendConfigResolutionInterval()) / 2;

        // a zero interval disables the throttling
        if (resolutionInterval != 0) {
            // Throttles runs to at most one per half resolution interval. For example, a 10-minute
            // interval gives 300000 ms, so there are at least two chances per interval.
            if (lastRunTS + resolutionInterval > ClockUtils.getCurrentTime()) {
                return;
            } else {
                // The time is recorded before the fix runs, so a run that throws still counts
                // toward the throttle.
                lastRunTS = ClockUtils.getCurrentTime();
            }
        }

        backendMetricResolutionService.fixMetricsForResolvedBackendCalls();
    }
}
