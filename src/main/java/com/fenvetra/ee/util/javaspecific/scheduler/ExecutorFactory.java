package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.spi.IAgentScheduledThreadPoolExecutor;

import java.util.concurrent.ThreadFactory;

public final class ExecutorFactory
{
    private ExecutorFactory()
    {
    }

    /**
     * @return a scheduler running its tasks on corePoolSize threads made by the factory
     */
    public static IAgentScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory)
    {
        return new AgentScheduledThreadPoolExecutorImpl(new ADScheduledThreadPoolExecutor(corePoolSize, threadFactory), null);
    }
}
