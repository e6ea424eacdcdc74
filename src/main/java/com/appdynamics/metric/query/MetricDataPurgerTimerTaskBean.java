/*
 * Schedules three repeating EJB timers for one-, ten- and sixty-minute metric data, each aligned
 * to a grid given by its own run interval and start offset from ControllerFlags. The frequency is
 * stored as the timer's info, and each tick reads it back and asks the metric data writer to
 * process purges for that frequency. A failure while creating one timer is logged and does not
 * stop the others from being created.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

@Stateless
@Local(ISchedulerTimerTask.class)
public class MetricDataPurgerTimerTaskBean extends AScheduleTimerTask
{
    @EJB
    private IMetricDataWriter writer;

    private static final Logger logger = Logger.getLogger("com.appdynamics.METRICS.WRITE");

    @Override
    protected void doInit()
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("creating TIMERS for metricdata PURGERS...");
        }
        int currentMinute = PerfDataUtils.milliToMin(System.currentTimeMillis());
        ControllerFlags.DTO flags = ControllerFlags.getInstance();
        initMetricDataPurgeTimer("One Minute", MetricDataFrequency.ONE_MIN, currentMinute, flags.getMetricDataOneMinPurgerTimerStartMinute(), flags.getMetricDataOneMinPurgerTimerRunInterval());
        initMetricDataPurgeTimer("Ten Minute", MetricDataFrequency.TEN_MIN, currentMinute, flags.getMetricDataTenMinPurgerTimerStartMinute(), flags.getMetricDataTenMinPurgerTimerRunInterval());
        initMetricDataPurgeTimer("Sixty Minute", MetricDataFrequency.SIXTY_MIN, currentMinute, flags.getMetricDataSixtyMinPurgerTimerStartMinute(), flags.getMetricDataSixtyMinPurgerTimerRunInterval());
    }

    private void initMetricDataPurgeTimer(String name, MetricDataFrequency freq, int currentMinute, int startOffset, int runInterval) {
        // next minute after now that lies on the run interval grid shifted by the start offset
        int safeStartOffset = startOffset % runInterval;
        // Worked example: minute 1003, interval 10, offset 3 gives (1003 + 7) / 10 = 101, times 10
        // is 1010, plus 3 is 1013; at minute 1013 the result is 1023, so a start equal to now
        // moves a full interval ahead.
        int startMinute = ((currentMinute + (runInterval - safeStartOffset)) / runInterval) * runInterval + safeStartOffset;
        Date startDate = new Date(PerfDataUtils.minToMilli(startMinute));
        long runIntervalInMillis = PerfDataUtils.minToMilli(runInterval);
        try
        {
            // The frequency passed as timer info is what doProcess casts back to pick the purge.
            Timer timer = createTimer(startDate, runIntervalInMillis, freq);
            logger.info("Starting " + name + " Metric Data Purge Timer at " + startDate + ". It will run once every " + runInterval + " minutes. " + timer.toString());
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Error creating " + name + " Metric Data Purge Timer", ex);
        }
    }

    @Override
    protected void doProcess(Timer timer)
    {
        MetricDataFrequency frequency = (MetricDataFrequency) timer.getInfo();
        // A timer created without info reaches this branch and is logged and skipped.
        if (frequency == null) {
            logger.log(Level.SEVERE, "Invalid metricdata purge timer. No object type is specified");
            return;
        }
        writer.processMetricPurges(frequency, false);
    }

}
