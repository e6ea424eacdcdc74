/*
 * Quartz job that reads a RuleSchedule and a set of health rule ids from the job data map and
 * registers those ids under the schedule's id in PolicyCache.
 */
package com.fenvetra.ee.controller.beans.agent.schedule;

import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.RuleSchedule;

import java.util.Set;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class StartHealthRuleJob implements Job
{

    public static final String SCHEDULE = "schedule";
    /**
     * Key for the set of health rule ids; whoever builds the job must store a Set under it,
     * because execute casts to Set<Long>.
     */
    public static final String HEALTHRULES = "healthrules";
    private final PolicyCache cache;

    @Inject
    public StartHealthRuleJob(PolicyCache cache) {
        this.cache = cache;
    }

    public void fireBeginRuleSchedule(RuleSchedule schedule, Set<Long> healthRules)
    {
        // A null schedule, a null set or an empty set is ignored, so a job with incomplete data
        // does nothing instead of failing.
        if (schedule == null || healthRules == null || healthRules.isEmpty())
        {
            return;
        }
        long scheduleId = schedule.getId();
        cache.addHealthRulesToSchedule(scheduleId, healthRules);
    }

    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        JobDetail detail = context.getJobDetail();
        JobDataMap dataMap = detail.getJobDataMap();
        RuleSchedule schedule = (RuleSchedule) dataMap.get(SCHEDULE);
        // The cast is unchecked, so a Set holding non-Long values is not detected here.
        Set<Long> healthRules = (Set<Long>) dataMap.get(HEALTHRULES);
        fireBeginRuleSchedule(schedule, healthRules);
    }
}
