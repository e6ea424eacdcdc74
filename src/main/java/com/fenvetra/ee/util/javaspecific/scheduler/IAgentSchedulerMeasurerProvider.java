package com.fenvetra.ee.util.javaspecific.scheduler;

/**
 * Provides the measurer of the tasks run by a scheduler (null: no measuring).
 */
public interface IAgentSchedulerMeasurerProvider
{
    IAgentRunnableMeasurer getAgentRunnableMeasurer();
}
