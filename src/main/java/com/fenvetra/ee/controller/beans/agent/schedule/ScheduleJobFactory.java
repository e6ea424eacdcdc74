/*
 * Quartz job factory that gets each job instance from the Guice injector by the job detail's
 * class, so jobs such as ActionJob receive their constructor dependencies through @Inject.
 */
package com.fenvetra.ee.controller.beans.agent.schedule;

import com.appdynamics.platform.GuiceEJBInjectorHolder;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

public class ScheduleJobFactory implements JobFactory
{

    @Override
    public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) throws SchedulerException
    {
        return GuiceEJBInjectorHolder.getInjector().getInstance(bundle.getJobDetail().getJobClass());
    }


}
