/*
 * Schedules a repeating one-minute EJB timer whose first tick falls 15 seconds after the next
 * whole minute. Each tick calls the metric data writer's writeMetricData and repeats it at once
 * whenever a call overruns a minute. Any exception from writing is logged inside doProcess, so it
 * does not propagate out of the timer callback.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

/**
 * MetricDataWriterTimerTaskBean class, contains the one minute timer task for {@link IMetricDataWriter}
 */
@Stateless
@Local(ISchedulerTimerTask.class)
public class MetricDataWriterTimerTaskBean extends AScheduleTimerTask
{

    private static final Logger logger = Logger.getLogger("com.appdynamics.AGENT.METRICS_UPLOAD");

    @EJB
    private IConfigurationManagerInternal configMgr;

    @EJB
    private IMetricDataWriter metricDataWriter;

    @Override
    protected void doInit()
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("creating TIMER for ONE MINUTE EVENTS");
        }
        try {
            // Start time is taken from ClockUtils, while doProcess measures overruns with
            // System.currentTimeMillis.
            long mins = ClockUtils.getCurrentTime() / (60 * 1000);
            // Example: at 10:05:42 the first tick is at 10:06:15.
            Date startDate = new Date( (mins + 1) * (60*1000) + 15000);
            logger.info("START TIME for timer service(metricdatawriter) will be: " + startDate);
            createTimer(startDate,60*1000L, null);
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Error creating ONE MINUTE TIMER",ex);
        }
    }

    @Override
    protected void doProcess(Timer timer)
    {
        try {
            // keep looping while the last write overran the one minute interval
            long now = System.currentTimeMillis();
            long deadline;
            // Example: a write taking 70 s leaves the deadline before now, so it runs again; one
            // taking 40 s ends the loop; an exception leaves it through the catch.
            do  {
                deadline = now + 60000; // one minute from now
                this.metricDataWriter.writeMetricData();
                now = System.currentTimeMillis();
            } while (deadline < now);

        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Error executing one minute data writer",ex);
        }
    }


}
