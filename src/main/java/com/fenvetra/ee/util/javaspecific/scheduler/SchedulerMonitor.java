package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.ILogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Logs the state of a scheduler (see AgentScheduledThreadPoolExecutorImpl.look) every five minutes
 * while debug logging is on, until stopped.
 */
class SchedulerMonitor
{
    private static final long PERIOD_MS = 5L * 60L * 1000L;

    private final Timer timer = new Timer("SchedulerMonitor", true);

    SchedulerMonitor(final AgentScheduledThreadPoolExecutorImpl executor, final ILogger logger)
    {
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (logger.isDebugEnabled())
                {
                    executor.look();
                }
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    void stopMonitoring()
    {
        timer.cancel();
    }
}
