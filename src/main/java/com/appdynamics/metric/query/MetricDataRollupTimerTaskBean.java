/*
 * Runs the one-minute node metric rollup on a 30-second EJB timer and keeps background rollup
 * threads, one for each MetricTable except METRICDATA_MIN. doInit builds the rollup handler from a
 * new PerfDataPersistor, schedules the timer and then starts the threads; doTeardown shuts them
 * down. Each tick calls the writer's one-minute rollup repeatedly until it reports no pending work
 * and the last call ended within its interval.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metric.query.db.MetricDataRollupHandler;
import com.appdynamics.metric.query.db.MetricDataRollupThread;
import com.appdynamics.metric.query.db.MetricTable;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

@Stateless
@Local(ISchedulerTimerTask.class)
public class MetricDataRollupTimerTaskBean extends ANoTxnScheduleTimerTask
{
    private static final Logger logger = Logger.getLogger("com.appdynamics.AGENT.METRICS_UPLOAD");
    /**
     * 30000 ms serves both as the timer period and as the per-pass deadline in doProcess.
     */
    private static final long  INTERVAL_IN_MILLIS = 30000;

    /**
     * Set in doInit before the threads are created, since each thread is given this handler.
     */
    protected MetricDataRollupHandler rollupHandler;

    /**
     * Null before the first init and again after shutdown.
     */
    protected List<MetricDataRollupThread> metricDataRollupThreads = null;

    @EJB
    protected IMetricDataWriter metricDataWriter;

    @Override
    protected void doInit()
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("creating TIMER for ONE MINUTE ROLLUPS");
        }

        PerfDataPersistor qhelper = new PerfDataPersistor();
        rollupHandler = qhelper.getMetricDataRollupHandler();

        try {
            // Whole minutes since the epoch, so the seconds part of now is dropped.
            long mins = System.currentTimeMillis() / (60 * 1000);

            // Example: at 12:00:20 the first tick is at 12:01:40, the start of the next minute
            // plus 40 seconds.
            Date startDate = new Date( (mins + 1) * (60*1000) + 40000);
            logger.info("START TIME for timer service(post process min) will be: " + startDate);
            // Timer info is null here; doProcess does not read it.
            createTimer(startDate, INTERVAL_IN_MILLIS, null);
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Error creating ONE MINUTE ROLLUP TIMER",ex);
        }

        // Runs even when timer creation failed, because the catch lets execution continue.
        initMetricDataRollupThreads();
    }

    @Override
    protected void doTeardown() {
        shutdownMetricDataRollupThreads();
    }

    protected void initMetricDataRollupThreads() {
        logger.info("ID000333 Begin: initializing metricdata MetricDataRollupThreads");

        // Shuts down threads from an earlier init so a repeated doInit does not leave old threads
        // running beside the new ones.
        if (metricDataRollupThreads != null){
            for (MetricDataRollupThread thread : metricDataRollupThreads) {
                if (thread != null){
                    thread.shutdown();
                }
            }
        }

        // Capacity is one less than the number of tables, matching the one source table skipped
        // below.
        metricDataRollupThreads = new ArrayList<MetricDataRollupThread>(MetricTable.values().length - 1);

        for(MetricTable metricTable: MetricTable.values()){
            if (metricTable != MetricTable.METRICDATA_MIN){  // our source table, skip it
                MetricDataRollupThread thread = new MetricDataRollupThread(rollupHandler, metricTable);
                metricDataRollupThreads.add(thread);
                thread.start();
            }
        }

        logger.info("ID000333 End: initializing metricdata MetricDataRollupThreads");
    }

    protected void shutdownMetricDataRollupThreads() {
        logger.info("ID000333 Begin: shutting down metricdata MetricDataRollupThreads");

        if (metricDataRollupThreads != null){
            for (MetricDataRollupThread thread : metricDataRollupThreads) {
                if (thread != null){
                    thread.shutdown();
                }
            }
            // Clearing the list makes a later shutdown skip the loop instead of shutting the same
            // threads down again.
            metricDataRollupThreads = null;
        }

        logger.info("ID000333 End: shutting down metricdata MetricDataRollupThreads");
    }

    @Override
    protected void doProcess(Timer timer)
    {
        // keep looping while there is pending work or the last rollup overran the interval
        long now = System.currentTimeMillis();
        long deadline;
        boolean hasPending;
        // Example: a pass that takes 45 s leaves the deadline before now, so another pass runs at
        // once; a pass reporting pending work also repeats; only a fast pass with nothing pending
        // ends the loop.
        do  {
            deadline = now + INTERVAL_IN_MILLIS;
            hasPending = metricDataWriter.doOneMinNodeMetricDataRollup();
            now = System.currentTimeMillis();
        } while (hasPending || deadline < now);
    }
}
