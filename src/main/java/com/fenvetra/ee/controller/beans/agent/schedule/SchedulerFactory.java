package com.fenvetra.ee.controller.beans.agent.schedule;

import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.api.dto.RuleSchedule;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Holds the one Quartz scheduler of the controller, which runs the action schedule and health
 * rule schedule jobs in memory, and names the jobs of each schedule. The scheduler is created and
 * started on first use; its jobs are built by {@link ScheduleJobFactory}.
 */
public final class SchedulerFactory
{
    private static final Logger LOGGER = Logger.getLogger(SchedulerFactory.class.getName());

    private static final SchedulerFactory INSTANCE = new SchedulerFactory();

    private static final String SCHEDULER_NAME = "ControllerScheduler";

    private static final String THREAD_COUNT = "5";

    private Scheduler scheduler;

    private SchedulerFactory()
    {
    }

    public static SchedulerFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * @throws IllegalStateException when Quartz cannot create or start the scheduler
     */
    public synchronized Scheduler getScheduler()
    {
        if (scheduler == null)
        {
            try
            {
                Properties properties = new Properties();
                properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, SCHEDULER_NAME);
                properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
                properties.setProperty("org.quartz.threadPool.threadCount", THREAD_COUNT);
                properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
                Scheduler created = new StdSchedulerFactory(properties).getScheduler();
                created.setJobFactory(new ScheduleJobFactory());
                created.start();
                scheduler = created;
            } catch (SchedulerException e)
            {
                throw new IllegalStateException("Could not start the Quartz scheduler", e);
            }
        }
        return scheduler;
    }

    /**
     * Stops the scheduler, if it was started, without waiting for running jobs.
     */
    public synchronized void shutdownScheduler()
    {
        if (scheduler == null)
        {
            return;
        }
        try
        {
            scheduler.shutdown(false);
        } catch (SchedulerException e)
        {
            LOGGER.log(Level.WARNING, "Error shutting down the Quartz scheduler", e);
        } finally
        {
            scheduler = null;
        }
    }

    public String getScheduleName(ActionSchedule actionSchedule)
    {
        return "ActionSchedule_" + actionSchedule.getId();
    }

    public String getStartScheduleName(RuleSchedule ruleSchedule)
    {
        return "RuleSchedule_Start_" + ruleSchedule.getId();
    }

    public String getEndScheduleName(RuleSchedule ruleSchedule)
    {
        return "RuleSchedule_End_" + ruleSchedule.getId();
    }
}
