/*
 * Runs the actions of an action schedule when its Quartz cron trigger fires. Quartz calls execute,
 * which reads the ActionSchedule stored in the job data map and passes it to fireActionSchedule.
 * That method hands the work to a SkippingExecutor shared by the whole class, so the trigger
 * thread does not run the actions itself. Failures are only logged: skipped runs become throttled
 * warnings and other errors are logged at error level.
 */
package com.fenvetra.ee.controller.beans.agent.schedule;

import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.LauncherType;
import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.action.IActionExecutor;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionJob implements Job
{

    /**
     * Job data map key for the ActionSchedule; ActionScheduleManager stores the schedule under the
     * literal "schedule", so the two must stay equal.
     */
    public static final String SCHEDULE = "schedule";
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionJob.class);
    /**
     * Throttles the skip warning logged in fireActionSchedule, so many skipped runs do not each
     * produce a log line.
     */
    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.CONTROLLER_BEANS,
            ModuleMarker.AGENT, LOGGER, 2L, 60L, 500L);

    /**
     * Static, so every ActionJob instance shares one thread pool and skip policy, whichever
     * instance the job factory returns for a firing.
     */
    private static final SkippingExecutor SCHEDULE_JOB_EXECUTOR = createScheduleJobExecutor();
    private final IActionExecutor actionExecutor;

    @Inject
    public ActionJob(IActionExecutor actionExecutor)
    {
        this.actionExecutor = actionExecutor;
    }

    private static SkippingExecutor createScheduleJobExecutor()
    {
        // Thread count and skip timeout are passed as suppliers rather than values, so
        // ControllerFlags is read whenever the executor invokes them, not once at class load.
        return SkippingExecutor.create("ScheduleJob",
                () -> ControllerFlags.getInstance().getScheduleJobExecutorThreads(),
                () -> ControllerFlags.getInstance().getScheduleJobSkipTimeoutMillis(),
                ActionJob::reportSkippingExecutorWaitTime
        );
    }

    private static void reportSkippingExecutorWaitTime(long waitTimeMillis)
    {
        LOGGER.debug("ScheduleJob's SkippingExecutor wait time was {} ms.", waitTimeMillis);
    }

    public void fireActionSchedule(ActionSchedule schedule)
    {
        // A schedule with null actions submits nothing, but the debug message below is still
        // logged.
        if (schedule.getActions() != null)
        {
            // The task runs asynchronously, so this method returns before the actions execute and
            // never sees their exceptions directly.
            SCHEDULE_JOB_EXECUTOR.submit(() -> actionExecutor.executeScheduleActions(schedule, LauncherType.SCHEDULE))
                                 .exceptionally(throwable -> {
                                                    // A skip arrives as the cause of the failure, so the
                                                    // cause is tested rather than the throwable itself.
                                                    if (throwable.getCause() instanceof SkippingExecutor.SkippedException)
                                                    {
                                                        REPETITIVE_LOGGER.throttleWithoutArgumentLogWarn(
                                                                "ID000484",
                                                                "Skipping scheduled action [id = {}, name = {}]. {}",
                                                                schedule.getId(), schedule.getName(),
                                                                throwable.getCause().getLocalizedMessage()
                                                        );
                                                    } else
                                                    {
                                                        LOGGER.error(
                                                                "ID000485 Error from scheduled action. [id = {}, name = {}]",
                                                                schedule.getId(), schedule.getName(), throwable
                                                        );
                                                    }
                                                    // Returning null completes the derived future
                                                    // normally, so the failure is not passed on further.
                                                    return null;
                                                }
                                 );
        }
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("action fired for action schedule: {}", schedule.getName());
        }
    }

    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        JobDetail detail = context.getJobDetail();
        JobDataMap dataMap = detail.getJobDataMap();
        // The cast assumes the stored value is an ActionSchedule; a value of another type throws
        // ClassCastException here.
        ActionSchedule schedule = (ActionSchedule) dataMap.get(SCHEDULE);
        fireActionSchedule(schedule);

    }
}
