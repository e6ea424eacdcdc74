package com.fenvetra.ee.util.javaspecific.threads;

/**
 * A task with a result run by the agent schedulers.
 */
public interface IAgentCallable
{
    Object call() throws Exception;
}
