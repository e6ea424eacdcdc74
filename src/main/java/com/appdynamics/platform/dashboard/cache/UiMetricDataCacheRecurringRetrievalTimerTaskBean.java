/*
 * Timer-driven bean that, on a repeating timer with no initial delay, asks the cache manager to
 * schedule its retrieval tasks.
 */
package com.appdynamics.platform.dashboard.cache;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

@Stateless
@Local(ISchedulerTimerTask.class)
public class UiMetricDataCacheRecurringRetrievalTimerTaskBean extends AScheduleTimerTask {

    /** Logger for this class. */
    private static final Logger logger = Logger.getLogger(UiMetricDataCacheRecurringRetrievalTimerTaskBean.class
            .getName());

    @EJB
    private IUiMetricDataCacheManagerInternal uiMetricDataCacheManagerInternal;

    @Override
    protected void doInit() {
        // The flag is in seconds and the timer takes milliseconds, so 30 seconds gives a period of
        // 30000.
        long pollingPeriodInMilliseconds = ControllerFlags.getInstance().getUiCacheTimeJobIntervalInSeconds() * 1000;
        createTimer(0L, pollingPeriodInMilliseconds, null);
    }

    @Override
    protected void doProcess(Timer timer) {
        try {
            uiMetricDataCacheManagerInternal.scheduleDataRetrieveTasks();
        } catch (ServerException ex) {
            logger.info(ex.getMessage());
        }
    }
}
