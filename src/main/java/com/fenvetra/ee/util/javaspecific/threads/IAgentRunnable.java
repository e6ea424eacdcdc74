package com.fenvetra.ee.util.javaspecific.threads;

/**
 * A task run by the agent schedulers and threads.
 */
public interface IAgentRunnable extends Runnable
{
    @Override
    void run();
}
