/*
 * Quartz job that, for the RuleSchedule stored under the "schedule" key, cancels incidents through
 * IncidentManager and then drops the schedule from PolicyCache. The cache removal is in a finally
 * block, so it happens and is logged even when cancelling fails; that failure then reaches Quartz
 * wrapped in JobExecutionException.
 */
package com.fenvetra.ee.controller.beans.agent.schedule;

import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndHealthRuleJob implements Job
{

    public static final String SCHEDULE = "schedule";
    private static final Logger LOGGER = LoggerFactory.getLogger(EndHealthRuleJob.class);
    private final PolicyCache cache;
    private final IncidentManager incidentManager;

    @Inject
    public EndHealthRuleJob(PolicyCache cache, IncidentManager incidentManager) {
        this.cache = cache;
        this.incidentManager = incidentManager;
    }

    public void fireEndRuleSchedule(RuleSchedule schedule) throws ServerException
    {
        // The id is read before the try, so a null schedule fails here before any incident or
        // cache work; the finally block also uses it.
        final long scheduleId = schedule.getId();
        try
        {
            incidentManager.cancelIncidentsForHealthRulesWithExpiredCronSchedule(scheduleId);
        }
        finally
        {
            LOGGER.info("ID000614 Removed schedule: {}", scheduleId);
            cache.removeSchedule(scheduleId);
        }
    }

    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        JobDetail detail = context.getJobDetail();
        JobDataMap dataMap = detail.getJobDataMap();
        RuleSchedule schedule = (RuleSchedule) dataMap.get(SCHEDULE);

        try
        {
            fireEndRuleSchedule(schedule);
        } catch (Exception exp)
        {
            // A ServerException or runtime failure from fireEndRuleSchedule is wrapped so that
            // Quartz records it as a job execution failure.
            throw new JobExecutionException(exp);
        }

    }
}
