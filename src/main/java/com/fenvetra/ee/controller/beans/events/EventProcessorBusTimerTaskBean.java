/*
 * Drives the event processor bus from an EJB timer. Initialization schedules a repeating timer
 * whose first run is 100 after the current clock time, and each tick asks the bus to process its
 * queued events. Cancelling timers normally also drops every queued event and resets the metric
 * browser and metadata caches. A per-thread flag, set and reset through the static methods, limits
 * cancellation to the timers alone.
 */
package com.fenvetra.ee.controller.beans.events;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metricbrowser.api.MetricBrowserAdmin;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Event bus timer task.
 */
@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class EventProcessorBusTimerTaskBean extends ANoTxnScheduleTimerTask {

    public static final String REFRESH_POLLING_PERIOD_PROPERTY =
            "eventprocessorbustimertask.refresh.polling.period";

    private static final Logger logger = Logger.getLogger(EventProcessorBusTimerTaskBean.class.getName());

    @Inject
    private MetricBrowserService metricBrowser;

    @EJB
    private IEventProcessorBus eventProcessor;

    @EJB
    private IApplicationManagerInternal appMgr;

    @Inject
    private MetricBrowserAdmin metricBrowserAdmin;

    @Override
    protected void doInit() {
        // Long.getLong falls back to 5000 when the system property is unset or cannot be parsed as
        // a long.
        long pollingPeriod = Long.getLong(REFRESH_POLLING_PERIOD_PROPERTY, 5000);
        logger.info("event processor polling period: " + pollingPeriod);
        // The first expiration is 100 past the current clock time, and the timer then repeats
        // every pollingPeriod with no info object attached.
        createTimer(new Date(ClockUtils.getCurrentTime() + 100L), pollingPeriod, null);
    }

    @Override
    protected void doProcess(Timer timer) {
        eventProcessor.processEvents();
    }

    /**
     * Being thread-local, the flag affects only cancellation done on the thread that set it.
     * initialValue makes it false for any thread that never set it.
     */
    private static final ThreadLocal<Boolean> ONLY_CANCEL_EXISTING_TIMERS_ON_INIT = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Makes {@link #cancelTimers()} on the current thread only cancel the existing timers, leaving the
     * queued events and the dependent caches untouched.
     */
    public static void setOnlyCancelExistingTimersOnInit() {
        ONLY_CANCEL_EXISTING_TIMERS_ON_INIT.set(Boolean.TRUE);
    }

    /**
     * Counterpart for {@link #setOnlyCancelExistingTimersOnInit()}.
     */
    public static void resetOnlyCancelExistingTimersOnInit() {
        // remove() drops this thread's value so the next get() falls back to initialValue, which
        // is false.
        ONLY_CANCEL_EXISTING_TIMERS_ON_INIT.remove();
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void cancelTimers() {
        super.cancelTimers();
        // The timers are cancelled in both cases. The flag only decides whether queued events and
        // caches are also cleared.
        if (!ONLY_CANCEL_EXISTING_TIMERS_ON_INIT.get()) {
            eventProcessor.clearQueuedEvents();
            clearDependentCaches();
        }
    }

    private void clearDependentCaches() {
        metricBrowserAdmin.clearCaches();
        GuiceEJBInjectorHolder.getInjector().getInstance(CacheAdmin.class).reset();
    }
}
